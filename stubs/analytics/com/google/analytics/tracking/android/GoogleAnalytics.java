/*
 * Stand-in for the Google Analytics SDK, which no registry here serves. It holds trackers by id
 * and sends nothing; see Tracker.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance = null;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	private Tracker mDefaultTracker = null;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}

	public void setDefaultTracker(Tracker tracker) {
		mDefaultTracker = tracker;
	}
}
