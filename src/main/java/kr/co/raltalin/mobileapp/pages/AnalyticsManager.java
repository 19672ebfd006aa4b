/*
 * Keeps one lazily created Google Analytics tracker for the app and sends page views and events
 * through it. getInstance builds the instance on first use, checking once, locking, then checking
 * again. The constructor's init fetches the tracker for Feature.ANALYTICS_ID and makes it the
 * default tracker if none is set yet. release drops the instance, so the next getInstance call
 * builds a new one.
 */
package kr.co.raltalin.mobileapp.pages;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.mobileapp.Feature;

public class AnalyticsManager {
	
    private static AnalyticsManager m_Instance = null;
    
    public static AnalyticsManager getInstance(Context context) {
        if (null == m_Instance) {
            synchronized (AnalyticsManager.class) {
                if (null == m_Instance) {
                    m_Instance = new AnalyticsManager(context);
                }
            }
        }

        return m_Instance;
    }
    
    private AnalyticsManager(Context context) {
    	init(context);
    }
    
    public static void release() {
    	LOG.info(">> release()");
        synchronized (AnalyticsManager.class) {
            if (null != m_Instance) m_Instance = null;
        }
    }
	
    private GoogleAnalytics mGaInstance;
    protected Tracker mTracker;
    
    private void init(Context context) {
    	// Analytics 계정
        if (mGaInstance == null) {
        	mGaInstance = GoogleAnalytics.getInstance(context);
        	mTracker = mGaInstance.getTracker(Feature.ANALYTICS_ID);
        }
        
        // Only an empty default slot is filled, so a default tracker that is already set is kept.
        if (mGaInstance.getDefaultTracker() == null) {
        	mGaInstance.setDefaultTracker(mTracker);
        }
    }
    
    /**
     * A null page name or a null tracker sends nothing.
     */
    public void trackPageView(String pageName) {
        if (pageName != null && mTracker != null) {
        	mTracker.sendView(pageName);
        }
    }
    
    public void tracEvent(String category, String action, String label, long value) {
        if (mTracker != null) {
	         mTracker.sendEvent(category,  
	             action,  
	             label,	//label 
	             value);
        }
    }
}
