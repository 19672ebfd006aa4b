/*
 * Callbacks for the stages of a WebView page load: whether to override a URL, each resource load,
 * page start and finish, and plain or SSL load errors.
 */
package kr.co.raltalin.mobileapp.listeners;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface OnPageLoadingListener {

	boolean shouldOverrideUrlLoading(WebView view, String url);
	
	void onLoadResource(WebView view, String url);
	
	void onPageStarted(WebView view, String url, Bitmap favicon);
	
	void onPageFinished(WebView view, String url);
	
	void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl);
	
	void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
