package kr.co.raltalin.library.common.utility;

import android.os.Build;

public class OS {

	/**
	 * The API level of the running device.
	 */
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
}
