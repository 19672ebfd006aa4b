package kr.co.raltalin.mobileapp.listeners;

import android.webkit.WebView;

/**
 * BrowserPage passes progress straight to ProgressBar.setProgress.
 */
public interface OnProgessChangedListener {
	void onProgressChanged(WebView webview, int progress);
}
