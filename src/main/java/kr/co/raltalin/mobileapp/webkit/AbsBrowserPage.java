/*
 * An Android page base that hosts a WebView, configures it and wires it to a web view client and a
 * chrome client. The chrome client handles full-screen video, file choosing and new windows. New
 * windows become child BrowserView overlays kept in a stack. addChild pushes a child,
 * hideChildBrowser pops one after a slide-out animation, and page-start, page-finish and progress
 * events go to the top child. Back presses first leave video, then close children, then walk
 * history or exit. Downloads go to a player app or to DownloadManager, and a completion receiver
 * is registered only between onResume and onPause. initBrowser must run before any method that
 * touches m_browser.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.DeviceInfo;
import kr.co.raltalin.library.common.utility.SharedPrefManager;
import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.listeners.OnPageLoadingListener;
import kr.co.raltalin.mobileapp.listeners.OnProgessChangedListener;
import kr.co.raltalin.mobileapp.pages.MainPage;
import kr.co.raltalin.mobileapp.pages.Page;

/**
 * Page activity that acts as download, page-loading and progress listener for the WebView clients
 * it creates in initBrowser.
 */
public class AbsBrowserPage extends Page implements DownloadListener, OnPageLoadingListener, OnProgessChangedListener {
	/**
	 * Created lazily on the first file-chooser request and then reused; onActivityResult forwards
	 * results only once it exists.
	 */
	CommonChromeClientFileChooser mFileUploader;

	/**
	 * Set by initBrowser and nulled by onDestroy; most methods use it without a null check, so
	 * they need initBrowser first.
	 */
	protected WebView m_browser = null;
	protected CommonWebViewClient m_wbClient = null;
	protected CommonChromeClient m_crClient = null;
	protected RelativeLayout m_rlRoot = null;
	protected LinearLayout m_llVideo = null;
	protected LinearLayout m_llChildren = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.info(">> onCreate()");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the layout references the clients and child-window code use, then builds both
	 * clients, applies settings and attaches the clients to the browser.
	 */
	protected void initBrowser(WebView browser, RelativeLayout rlRoot, LinearLayout llVideo, LinearLayout llChildren, OnProgessChangedListener progressListener, OnPageLoadingListener loadingListener) {
		m_browser = browser;
		m_rlRoot = rlRoot;
		m_llVideo = llVideo;
		m_llChildren = llChildren;

		m_wbClient = new CommonWebViewClient(this); // web browser 설정
		m_crClient = new CommonChromeClient(m_browser);
		m_crClient.setRootLayout(m_rlRoot);
		m_crClient.setVideoContainer(m_llVideo);
		m_crClient.setProgressChangedListener(progressListener);
		m_crClient.setActivity(this);
		// Both overloads share one lazily created uploader, so a later result reaches whichever
		// request started it.
		m_crClient.setFileChooseListener(new CommonChromeClientFileChooser.FileChooserListener() {
			@Override
			public void uploadFile(ValueCallback uploadMsg) {
				if (mFileUploader == null)
					mFileUploader = new CommonChromeClientFileChooser(AbsBrowserPage.this);
				mFileUploader.uploadFile(uploadMsg);
			}

			@Override
			public void uploadFile(ValueCallback uploadMsg, String mimeType) {
				if (mFileUploader == null)
					mFileUploader = new CommonChromeClientFileChooser(AbsBrowserPage.this);
				mFileUploader.uploadFile(uploadMsg, mimeType);
			}
		});

		// Runs before the clients are attached; it also makes this page the browser's download
		// listener.
		setDefaultWebSettings();

		m_browser.setWebViewClient(m_wbClient);
		m_browser.setWebChromeClient(m_crClient);

		m_wbClient.setBrowseEventListener(AbsBrowserPage.this);
	}

	public void setDefaultWebSettings() {
		WebSettings webSettings = m_browser.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);

		// Used only when a page declares no charset of its own.
		webSettings.setDefaultTextEncodingName("EUC-KR");

		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setNeedInitialFocus(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getCacheDir().getAbsolutePath() + "/database");
		webSettings.setLoadsImagesAutomatically(true);

		// The cache lives under the app cache dir and is capped at 1024*1024*20 = 20,971,520
		// bytes.
		if(isSupportWebCache()) {
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setAppCacheMaxSize(1024 * 1024 * 20); // 20mb
			webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
		} else {
			webSettings.setAppCacheEnabled(false);
		}

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webSettings.setLightTouchEnabled(false);
		webSettings.setSaveFormData(true);
		m_browser.setVerticalScrollbarOverlay(true);
		m_browser.setHorizontalScrollbarOverlay(true);

		// Lets pages ask for new windows; createNewBrowserView answers such a request through its
		// Message.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Appends to the engine's own user agent, so the default prefix servers match on is kept.
		String ua = webSettings.getUserAgentString();
		webSettings.setUserAgentString(ua + " SBSMobile");
		LOG.error("# userAgent=" + webSettings.getUserAgentString());

		m_browser.setDownloadListener(this);

		// The static debugging switch exists only from API 19, so older devices skip the call.
		if (android.os.Build.VERSION.SDK_INT >= 19)
			WebView.setWebContentsDebuggingEnabled(false);//remove debug
	}

	/**
	 * API 11 is the threshold for turning on the app cache in setDefaultWebSettings.
	 */
	public boolean isSupportWebCache(){
		return android.os.Build.VERSION.SDK_INT >= 11;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroyed after super so the WebView releases its resources; nulling it stops later use
		// of a dead view.
		if (m_browser != null) {
			m_browser.destroy();
			m_browser = null;
		}
	}

	/**
	 * Resolution order: leave full-screen video, close the top child window, handle the home path,
	 * walk history, and finally exit or close the page.
	 */
	@Override
	public void onBackPressed() {
		LOG.debug("onBackPressed()");
		// A GONE browser marks full-screen video; the browser is shown again, the chrome client
		// drops its custom view and the video container is hidden.
		if (m_browser.getVisibility() == View.GONE) { // 전체화면
			m_browser.setVisibility(View.VISIBLE);
			m_crClient.onHideCustomView();
			m_llVideo.setVisibility(View.GONE);
		} else {
			// Open child windows take priority, and the child's own history is tried before it is
			// closed.
			if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
				hideChildBrowser(true);
			} else {
				String curUrl = m_browser.getUrl();
				LOG.debug("curUrl=" + curUrl);
				if (m_browser != null && curUrl != null) {
					Uri uri = Uri.parse(curUrl);
					Uri uriHome = Uri.parse(Feature.HOME_URL);
					if (uri != null) {
						String path = uri.getPath();
						// An opaque or path-less URL gives a null path, so it is turned into an
						// empty string for the home comparison.
						if (path == null)
							path = "";
						LOG.debug("# path=" + path);
						LOG.debug("# HOME_URL_PATH=" + uriHome.getPath());

						if (path.equals(uriHome.getPath())) { // 메인에서는 앱 종료 팝업
							// The exact class name is compared, so only MainPage offers the exit
							// popup and every other subclass gets the default back handling.
							if (getClass().getName().equals(MainPage.class.getName())) {
								showExitPopup();
								return;
							} else
								super.onBackPressed();
						}

						if (m_browser.canGoBack()) {
							m_browser.goBack();
							return;
						}
					}
					// With no history left, the main page reloads the home URL instead of exiting,
					// so a second back at home reaches the exit popup.
					if (getClass().getName().equals(MainPage.class.getName())) {
						browseUrl(Feature.HOME_URL);
						return;
					}
				}

				// Reached when there is no current URL; secondary pages close with the slide-out
				// animation.
				if (getClass().getName().equals(MainPage.class.getName()))
					showExitPopup();
				else {
					finish();
					overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
				}
			}
		}
	}

	/**
	 * Same as hideChildBrowser(true) but without the 300 ms start offset.
	 */
	@Deprecated
	private void hideChildBrowser() {
		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
			final BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size() - 1);
			if (browserView.canGoBack())
				browserView.goBack();
			else {
				browserView.setAnimation(AnimationUtils.loadAnimation(AbsBrowserPage.this, R.anim.slide_out_to_bottom));
				browserView.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						browserView.finish();
						if (browserView.getParent() == m_llChildren)
							m_llChildren.removeView(browserView);
						else
							m_rlRoot.removeView(browserView);

						mAlChildBrowser.remove(mAlChildBrowser.size() - 1);
						if (mAlChildBrowser.size() == 0 && m_llChildren != null)
							m_llChildren.setVisibility(View.GONE);
					}
				});
				browserView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pops the top child window. With historyBack true a child that can go back only steps back;
	 * otherwise it slides out.
	 */
	void hideChildBrowser(boolean historyBack) {
		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
			final BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size() - 1);
			if (historyBack && browserView.canGoBack())
				browserView.goBack();
			else {
				// The 300 ms offset delays the slide-out before the view leaves.
				Animation anim = AnimationUtils.loadAnimation(AbsBrowserPage.this, R.anim.slide_out_to_bottom);
				anim.setStartOffset(300);
				browserView.setAnimation(anim);
				browserView.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// Teardown waits for the animation, so mAlChildBrowser still counts the
					// closing child until then.
					@Override
					public void onAnimationEnd(Animation animation) {
						browserView.finish();
						// Children normally sit in m_rlRoot (see addChild), but one placed in
						// m_llChildren is removed from there.
						if (browserView.getParent() == m_llChildren)
							m_llChildren.removeView(browserView);
						else
							m_rlRoot.removeView(browserView);

						// The last entry is removed, which relies on no other child having been
						// pushed while the animation ran.
						mAlChildBrowser.remove(mAlChildBrowser.size() - 1);
						if (mAlChildBrowser.size() == 0 && m_llChildren != null)
							m_llChildren.setVisibility(View.GONE);
					}
				});
				browserView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * OK dismisses the dialog and finishes this page; Cancel only dismisses it. cancelable
	 * controls whether back or an outside tap can close it.
	 */
	public void showConfirmPopup(String _title, String _message, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(_title);
		alert.setMessage(_message);

		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				AbsBrowserPage.this.finish();
			}
		});

		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LOG.debug("onConfigurationChanged");
		LOG.debug(newConfig.toString());
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the WebView's back/forward state with the activity state, so
		// onRestoreInstanceState can rebuild the history.
		m_browser.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		m_browser.restoreState(savedInstanceState);
	}

	/**
	 * Video and HLS playlist types are first offered to a viewer app. For example,
	 * "application/vnd.apple.mpegurl" opens a player, while "application/pdf" goes straight to
	 * DownloadManager.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		LOG.debug("onDownloadStart");
		LOG.debug("mimetype=" + mimeType);
		if (mimeType != null && (mimeType.startsWith("video/") || mimeType.contains("x-mpegurl") || mimeType.contains("vnd.apple.mpegurl"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimeType);

			// If no app can play the content, ActivityNotFoundException drops through to a normal
			// download.
			try {
				if (mimeType != null && mimeType.indexOf("application/vnd.android.package-archive") >= 0) {
					startActivity(intent);
				} else
					startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				// 재생할 앱이 없으면 다운로드로 진행
				LOG.error(e);
			}
		}

		// The name is guessed from Content-Disposition, the URL and the mime type.
		String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
		try {
			// Percent-escapes are decoded, e.g. "my%20file.pdf" becomes "my file.pdf".
			filename = URLDecoder.decode(filename);
		} catch (IllegalArgumentException e) {
			// A '%' that starts no escape leaves the name as the server sent it.
		}
		// Only the name is kept, so a decoded path separator cannot leave the downloads folder.
		filename = new File(filename).getName();

		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri Download_Uri = Uri.parse(url);
		// 새로운 다운로드 요청 생성
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		request.setTitle(filename);
		request.setDescription("Downloading " + filename);

		//쿠기 설정...
		String strCookie = CookieManager.getInstance().getCookie(url);
		// Copies the WebView's cookies for this URL, so DownloadManager fetches with the same
		// session as the page.
		request.addRequestHeader("Cookie", strCookie);

		// Both Wi-Fi and mobile data may carry the download.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setVisibleInDownloadsUi(true);

		request.setMimeType(mimeType);

		LOG.error("Path=" + Environment.getExternalStorageDirectory() + "/Download/" + filename);
		// Saves under the public Downloads folder with the reduced file name; the log above prints
		// the same location.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

		// The returned id is not kept, so the completion receiver reacts to every finished
		// download while it is registered.
		downloadManager.enqueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a started file chooser can be waiting, so results are forwarded only if the
		// uploader exists; super still sees every result.
		if(mFileUploader != null){
			mFileUploader.onResult(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so completion toasts appear only while this
		// page is in the foreground.
		unregisterReceiver(completeReceiver);
	}

	@Override
	protected void onResume() {
		// Registered before super.onResume, so the receiver is active by the time the page
		// resumes.
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (android.os.Build.VERSION.SDK_INT >= 33) // the completion comes from another app, the download manager
			registerReceiver(completeReceiver, completeFilter, Context.RECEIVER_EXPORTED);
		else
			registerReceiver(completeReceiver, completeFilter);
		super.onResume();
	}

	/************************* download complete receiver *************************/
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		// Shows a short toast and opens the system downloads list.
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = "다운로드가 완료되었습니다.";
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
		}
	};

	/************************* [WebView 다중처리] BrowserView 관련 내용 (시작) *************************/

	private String mBrowseUrl = null;				// 실제 처리하는 URL 기본
	/**
	 * Stack of child windows with the newest last; null until addChild first runs.
	 */
	ArrayList<BrowserView> mAlChildBrowser = null;

	public String getBrowseUrl() {
		return mBrowseUrl;
	}

	/**
	 * When offline, a retry popup is shown and mBrowseUrl is left unchanged; it is set only when a
	 * load is actually started.
	 */
	public void browseUrl(String url) {
		SharedPrefManager.getInstance(this, Feature.SHARED_PREF_FILENAME);

		if (!DeviceInfo.isEnableNetwork(this)) {
			LOG.debug("-- Error popup3 !!!");
			showRetryPopup(this, R.string.str_confirm_title, R.string.pop_msg_network_tmp_fail, MODE_POPUP_RETRY_SELECTED, MODE_POPUP_RETRY_CANCELED, true);
		} else {
			mBrowseUrl = url;

			m_browser.loadUrl(url);
		}
	}

	/**
	 * Codes handed to showRetryPopup to tell a retry choice from a cancel.
	 */
	public static final int MODE_POPUP_RETRY_SELECTED = 4001;
	public static final int MODE_POPUP_RETRY_CANCELED = 4002;



	/**
	 * A page closing its own window removes the top child directly and skips its history.
	 */
	public void onCloseWindow(WebView window) {
		LOG.debug("## onCloseWindow(WebView [%s])", window);

		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0)
			hideChildBrowser(false);
	}

	public WebViewClient getWebViewClient() {
		return m_wbClient;
	}

	/**
	 * Pushes a child onto the stack and adds it over the main browser with a push-up animation;
	 * focus moves to it so input goes to the new window.
	 */
	public void addChild(WebView newWebView) {
		LOG.info(">> addChild()");

		if (mAlChildBrowser == null) {
			mAlChildBrowser = new ArrayList<BrowserView>();
		}

		final BrowserView browserView = new BrowserView(this, newWebView);

		Animation anim = AnimationUtils.loadAnimation(AbsBrowserPage.this, R.anim.push_up_in);
		browserView.setAnimation(anim);

		mAlChildBrowser.add(browserView);
		m_rlRoot.addView(browserView);

		browserView.requestFocus();
		browserView.requestLayout();
	}

	@Override
	public void onLoadResource(WebView webView, String url) {
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		LOG.info(">> onPageFinished() URL=" + url);

		// Page events go only to the top child, whichever WebView raised them.
		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
			BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size() - 1);
			browserView.onPageFinished(webView, url);
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
			BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size() - 1);
			browserView.onPageStarted(webView, url);
		}
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {
		if (mAlChildBrowser != null && mAlChildBrowser.size() > 0) {
			BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size() - 1);
			browserView.onProgressChanged(webView, progress);
		}
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		LOG.info(">> shouldOverrideUrlLoading");

		// Returning false lets the WebView load every URL itself.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		LOG.info(">> onNewIntent()");
		// Loads only intents with the BROWSABLE category and an http or https URL. Intents without
		// categories or data throw NullPointerException and are ignored.
		try {
			Uri uri = intent.getData();
			Set<String> categorySet = intent.getCategories();
			for (String category : categorySet) {
				if (category.equals(Intent.CATEGORY_BROWSABLE)) {
					String url = uri.toString();
					if (URLUtil.isNetworkUrl(url))
						m_browser.loadUrl(url);
					break;
				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Builds the WebView for a window request. It gets the chrome client's settings, the same
	 * chrome client and this page's web view client, and is stacked before being handed back.
	 */
	public boolean createNewBrowserView(CommonChromeClient client, WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
		LOG.info(">> createNewBrowserView()");

		final WebView newWebView = new WebView(this);
		client.setDefaultWebSettings(newWebView);
		newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		newWebView.setWebChromeClient(client);
		newWebView.setWebViewClient(getWebViewClient());
		addChild(newWebView);

		// The transport in message.obj receives the new view, and sendToTarget completes the
		// request so the content loads into it.
		WebView.WebViewTransport trans = (WebView.WebViewTransport) message.obj;
		trans.setWebView(newWebView);
		message.sendToTarget();

		return true;
	}

	public int getBrowserViewCount() {
		// Zero when no child was ever added and the list is still null.
		int count = 0;

		if (mAlChildBrowser != null)
			count = mAlChildBrowser.size();

		return count;
	}

	/************************* [WebView 다중처리] BrowserView 관련 내용 (끝) *************************/
}
