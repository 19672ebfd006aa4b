/*
 * Stand-in for the Google Analytics SDK's tracker: each page view and event is written to the
 * Android log under the tag "GoogleAnalytics" and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public static final String TAG = "GoogleAnalytics";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendView(String appScreen) {
		Log.i(TAG, mTrackingId + " view: " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, mTrackingId + " event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
