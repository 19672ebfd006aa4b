package kr.co.raltalin.library.common.trace;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * App log under one tag. A message with arguments is a String.format pattern; arguments that do
 * not fit it are appended as they are. Release mode silences debug and info.
 */
public class LOG {

	private static String sTag = "LOG";
	private static boolean sReleaseMode = false;

	public static void setLogTag(String tag) {
		sTag = tag;
	}

	public static void setReleaseMode(boolean releaseMode) {
		sReleaseMode = releaseMode;
	}

	public static void debug(String format, Object... args) {
		if (!sReleaseMode) Log.d(sTag, format(format, args));
	}

	public static void debug(Throwable e) {
		if (!sReleaseMode) Log.d(sTag, String.valueOf(e), e);
	}

	public static void info(String format, Object... args) {
		if (!sReleaseMode) Log.i(sTag, format(format, args));
	}

	public static void info(Throwable e) {
		if (!sReleaseMode) Log.i(sTag, String.valueOf(e), e);
	}

	public static void warning(String format, Object... args) {
		Log.w(sTag, format(format, args));
	}

	public static void warning(Throwable e) {
		Log.w(sTag, String.valueOf(e), e);
	}

	public static void error(String format, Object... args) {
		Log.e(sTag, format(format, args));
	}

	public static void error(Throwable e) {
		Log.e(sTag, String.valueOf(e), e);
	}

	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) return String.valueOf(format);
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + " " + Arrays.toString(args);
		}
	}
}
