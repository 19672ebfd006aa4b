/*
 * Caches one SharedPrefManager, opened in private mode on a single preferences name. The
 * synchronized getInstance reuses it while the name matches and otherwise builds a new one, so
 * alternating between two names reopens the preferences on every call.
 */
package kr.co.raltalin.library.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One manager over the named SharedPreferences; asking for another name replaces it.
 */
public class SharedPrefManager {

	private static SharedPrefManager sInstance = null;

	private final String mName;
	private final SharedPreferences mPrefs;

	private SharedPrefManager(Context context, String name) {
		mName = name;
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPrefManager getInstance(Context context, String name) {
		if (sInstance == null || !sInstance.mName.equals(name)) {
			sInstance = new SharedPrefManager(context, name);
		}
		return sInstance;
	}
}
