package kr.co.raltalin.library.common.utility;

import android.content.Context;

public class ScreenUtil {

	/**
	 * The display width in pixels.
	 */
	public static int getWidthOfLCDSize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
