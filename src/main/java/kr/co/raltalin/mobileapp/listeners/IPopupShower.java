package kr.co.raltalin.mobileapp.listeners;

import android.content.Context;

/**
 * Each popup variant comes as a String overload and a resource-id overload. The ids after the
 * message are the messages that the buttons send, then the string resources of the button labels.
 */
public interface IPopupShower {
	void showPopup(Context context, String title, String message, int returnID, int idOKString, boolean cancelable);
	void showRetryPopup(Context context, String title, String message, int idOK, int idCancel, boolean cancelable);
	void showSimplePopup(Context context, String title, String message, int returnID, boolean cancelable);
	void showSimpleConfirmPopup(Context context, String title, String message, int idOK, int idCancel, boolean cancelable);
	void showPopup(Context context, int titleId, int messageId, int returnID, int idOKString, boolean cancelable);
	void showRetryPopup(Context context, int titleId, int messageId, int idOK, int idCancel, boolean cancelable);
	void showSimplePopup(Context context, int titleId, int messageId, int returnID, boolean cancelable);
	void showSimpleConfirmPopup(Context context, int titleId, int messageId, int idOK, int idCancel, boolean cancelable);

	/**
	 * The button labels are ints, so they are passed as resource ids even in the String overload.
	 */
	void showConfirmPopup(Context context, String title, String message, int idOK, int idCancel, int idOKString, int idCancelString, boolean cancelable);
	void showConfirmPopup(Context context, int titleId, int messageId, int idOK, int idCancel, int idOKString, int idCancelString, boolean cancelable);
}
