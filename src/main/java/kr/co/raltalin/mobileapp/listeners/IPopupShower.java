package kr.co.raltalin.mobileapp.listeners;

import android.content.Context;

/**
 * Each popup variant comes as a String overload and a resource-id overload, with the same width,
 * height and showCancel arguments.
 */
public interface IPopupShower {
	void showPopup(Context context, String title, String message, int width, int height, boolean showCancel);
	void showRetryPopup(Context context, String title, String message, int width, int height, boolean showCancel);
	void showSimplePopup(Context context, String title, String message, int width, boolean showCancel);
	void showSimpleConfirmPopup(Context context, String title, String message, int width, int height, boolean showCancel);
	void showPopup(Context context, int titleResId, int messageResId, int width, int height, boolean showCancel);
	void showRetryPopup(Context context, int titleResId, int messageResId, int width, int height, boolean showCancel);
	/**
	 * Unlike its String form, this resource-id showSimplePopup takes a height and no title.
	 */
	void showSimplePopup(Context context, int messageResId, int width, int height, boolean showCancel);
	void showSimpleConfirmPopup(Context context, int titleResId, int messageResId, int width, int height, boolean showCancel);

	/**
	 * The button labels are ints, so they are passed as resource ids even in the String overload.
	 */
	void showConfirmPopup(Context context, String title, String message, int positiveButtonString, int negativeButtonString, int width, int height, boolean showCancel);
	void showConfirmPopup(Context context, int titleResId, int messageResId, int positiveButtonString, int negativeButtonString, int width, int height, boolean showCancel);
}
