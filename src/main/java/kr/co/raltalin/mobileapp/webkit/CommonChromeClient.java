/*
 * Chrome client for the browser WebViews. It relays load progress to a listener, turns window.open
 * popups into new WebViews added to the page, passes file-chooser requests to a
 * FileChooserListener, answers database quota requests, and swaps full-screen custom views such as
 * HTML5 video in and out. setActivity must supply the page before any window, settings, quota-free
 * or custom-view callback runs. setVideoContainer and setRootLayout must be called before the
 * custom-view callbacks, which use those fields directly. onShowCustomView hides the browser,
 * saves orientation and callback, and shows the custom view in the video container.
 * onHideCustomView, also reached through onCompletion, undoes those steps.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.mobileapp.listeners.OnProgessChangedListener;

@SuppressWarnings({ "deprecation", "unused" })
@SuppressLint("NewApi")
public class CommonChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public Context mContext = null;
	// The field is static, so each constructor call replaces it for every instance, and the
	// custom-view methods toggle whichever WebView was stored last.
	private static WebView browser = null;

	private View mCustomView							=	null;

	public OnProgessChangedListener 					mProgessChangedListener	=	null;

	FrameLayout mCustomViewContainer					=	null;
	WebChromeClient.CustomViewCallback mCustomViewCallback	=	null;

	VideoView mVideoView;
	WebChromeClient.CustomViewCallback mCustomVallCallback;
	FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	// -1 means no orientation was saved. onHideCustomView restores the orientation only when a
	// real value was stored.
	int mlastOrientation =	-1;
	RelativeLayout rootLayout;
	LinearLayout videoContainer;

	private ValueCallback<Uri> mUploadMessage;

	/** GeoLocation */
	public GeolocationPermissions.Callback mCallback;
	public String mOrigin;

	CommonChromeClientFileChooser.FileChooserListener mFileChooseListener = null;

	//########################################
	// Constructor
	//########################################
	public CommonChromeClient( WebView _browser ) {
		super();
		browser = _browser;
	}

	//========================================
	public static CommonChromeClient newInstance( Context context) {
		// The new instance reuses the static browser, which is non-null only if some earlier
		// constructor received a WebView.
		CommonChromeClient cc = new CommonChromeClient(browser);
		cc.mContext = context;
		return cc;
	}

	//========================================
	public void finish() {
		// Only the context is cleared. The page, layouts and listeners stay referenced.
		mContext = null;
	}

	//========================================
	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	//========================================
	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}

	//========================================
	public void invokeGeoCallBack( boolean isAllow ) {
		if( mCallback != null ) {
			// Answers the stored geolocation request for mOrigin. With retain false the answer is
			// not remembered, so the origin is asked again next time.
			mCallback.invoke(mOrigin, isAllow, false);
		}
	}

	/**
	 * Web Javascript Console Log.
	 */
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Log.d("InappWebView", "Log : " + message + "line :" + lineNumber + "SourceID : " + sourceID);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	//========================================
	@Override
	public void onCloseWindow(WebView window) {
		mBrowserPage.onCloseWindow(window);
	}

	//========================================
	@Override
	public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		LOG.info(">> onCreateWindow()");
		LOG.debug("# resultMsg="+resultMsg);

		// Each popup gets its own WebView with the default settings, this chrome client and the
		// page's WebViewClient, so popups behave like the main browser and can open further
		// popups.
		final WebView newWebView = new WebView(webView.getContext());
		setDefaultWebSettings(newWebView);
		newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		newWebView.setWebChromeClient(this);
		newWebView.setWebViewClient(mBrowserPage.getWebViewClient());
		mBrowserPage.addChild(newWebView);

		// The popup loads into the new WebView only after it is handed to the transport and
		// resultMsg is sent. Returning true tells WebView the window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();
		return true;
	}

	//========================================
	public void setDefaultWebSettings(WebView browser) {

		// WebView 기본설정
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		// This encoding applies only to pages that declare no charset.
		webSettings.setDefaultTextEncodingName("EUC-KR");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setNeedInitialFocus(true);

		// Html5 - Web Storaga(Sessison storage / Local Storage) 활성화
		webSettings.setDomStorageEnabled(true);

		// FILE SYSTEM 접근 설정.
		webSettings.setAllowFileAccess(true);

		// HTML5 geolocation 설정
		webSettings.setGeolocationEnabled(true);

		webSettings.setDatabaseEnabled(true);
		// The database files live under the page's cache directory in a database subfolder.
		webSettings.setDatabasePath(mBrowserPage.getCacheDir().getAbsolutePath() + "/database");

		// 캐시기능을 사용
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MB app cache limit.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20);

		webSettings.setAppCachePath(mBrowserPage.getCacheDir().getAbsolutePath());

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		browser.setVerticalScrollbarOverlay(true);
		browser.setHorizontalScrollbarOverlay(true);

		//window.open를 true로 오픈해준다.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		String sUserAgent = webSettings.getUserAgentString();
		// Servers see this extra token at the end of the User-Agent header of every request from
		// WebViews set up here.
		sUserAgent = sUserAgent + " SBSMobile";
		webSettings.setUserAgentString(sUserAgent);

		// WebView 외부 설정
		browser.setInitialScale(100);

		// Downloads go to the page, which therefore implements WebView's DownloadListener.
		browser.setDownloadListener(mBrowserPage);
	}

	//========================================
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// The quota is set to twice the size the database wants: an estimate of 5,000 bytes grants
		// 10,000.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	//========================================
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {


		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	//========================================
	private Button findViewById(int popupBtLeftButton) {
		return null;
	}

	/**
	 * WebView의 JavaScript prompt 대화상자 표시.<br>
	 * super.onJsPrompt() 에 그대로 위임한다.
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}



	/**
	 * 자바스크립트 타임아웃 후 메소드 호출.<br>
	 * @return true이면 자바스크립트를 계속 실행한다.
	 */
	@Override
	public boolean onJsTimeout() {
		return super.onJsTimeout();
	}

	//========================================
	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		if(mProgessChangedListener != null) {
			// The listener is told before the default handling runs.
			mProgessChangedListener.onProgressChanged(view, newProgress);
		}

		super.onProgressChanged(view, newProgress);
	}

	//========================================
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	//========================================
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	//========================================
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	//========================================
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback ) {
		LOG.debug("onShowCustomView");

		// The current orientation is saved so onHideCustomView can restore it, and the user may
		// rotate freely while the custom view is shown.
		mlastOrientation	=	mBrowserPage.getRequestedOrientation();
		mBrowserPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		browser.setVisibility(View.GONE);
		mCustomViewContainer = (FrameLayout) view;
		mCustomViewCallback = callback;
		// A VideoView in the custom view tells this client when playback ends or fails.
		if (mCustomViewContainer.getChildAt(0) instanceof VideoView) {
			mVideoView = (VideoView) mCustomViewContainer.getChildAt(0);
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnErrorListener(this);
		}

		// The custom view replaces the hidden browser inside the video container.
		videoContainer.addView(view);
		videoContainer.setVisibility(View.VISIBLE);
	}

	//========================================
	@Override
	public void onHideCustomView() {
		LOG.debug("onShowCustomView");
		if(mlastOrientation != -1){
			mBrowserPage.setRequestedOrientation(mlastOrientation);
		}
		browser.setVisibility(View.VISIBLE);
		videoContainer.removeAllViews();
		videoContainer.setVisibility(View.GONE);
		mCustomViewContainer.setVisibility(View.GONE);
		// The callback tells WebView the custom view is gone, so it can resume inline rendering.
		mCustomViewCallback.onCustomViewHidden();
		rootLayout.setVisibility(View.VISIBLE);

		try{
			// WebView.onPause is called on the browser by reflection, and any exception is ignored
			// so hiding still completes.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(browser, (Object[]) null);
		}catch (Exception e){}
	}

	// These overloads are not part of WebChromeClient's public API, hence no @Override. Without a
	// listener, the request is dropped and uploadMsg is never answered.
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {

		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg, acceptType);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		if (mFileChooseListener != null) {
			// The capture argument is not passed on, only the accept type.
			mFileChooseListener.uploadFile(uploadMsg, acceptType);
		}
	}

	public void setContext(Context context) {
		mContext = context;

	}
	public void setRootLayout(RelativeLayout rlRoot) {

		rootLayout	=	rlRoot;
	}

	// Must be set through setActivity before any callback that uses the page.
	AbsBrowserPage mBrowserPage;
	public void setActivity(AbsBrowserPage act) {
		mBrowserPage = act;
	}


	public void setProgressChangedListener(OnProgessChangedListener listener) {
		mProgessChangedListener = listener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LOG.debug("onCompletion");
		// The player is stopped and the custom view is torn down through onHideCustomView before
		// the root layout becomes the content view again.
		mp.stop();
		mCustomViewContainer.setVisibility(View.GONE);
		onHideCustomView();
		mBrowserPage.setContentView(rootLayout);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {		LOG.debug("onShowCustomView");
		mBrowserPage.setContentView(rootLayout);
		// Returning false reports the error as not handled.
		return false;
	}

	public void setVideoContainer(LinearLayout container) {
		videoContainer = container;

	}

	public void setFileChooseListener(CommonChromeClientFileChooser.FileChooserListener fileChooserListener) {
		mFileChooseListener = fileChooserListener;
	}
}
