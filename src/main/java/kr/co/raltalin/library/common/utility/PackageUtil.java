/*
 * Static helpers that ask the PackageManager whether a package is installed and start activities
 * that open a store page for an app, by a market URI or by the T store app's launch intent.
 */
package kr.co.raltalin.library.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import kr.co.raltalin.mobileapp.Feature;

public class PackageUtil {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters: flags 0 asks for no extra detail, and
			// NameNotFoundException means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the market page of the package.
	 */
	public static void goMarket(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Opens the T store app on the given product.
	 */
	public static void goTstore(Activity activity, String productId) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(Feature.TSTORE_PACKAGE_NAME);
		intent.putExtra("PRODUCT_ID", productId);
		activity.startActivity(intent);
	}
}
