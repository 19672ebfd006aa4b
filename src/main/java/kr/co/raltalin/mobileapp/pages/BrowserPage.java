/*
 * Activity that shows a web page handed in by intent, or hosts a window that another WebView asks
 * to open. onCreate inflates the layout, binds the views and hands this WebView to any pending
 * window-creation message from DataManager. It then gives the views and itself, as progress and
 * click listener, to initBrowser. Page-load callbacks reset, fill and hide the progress bar, and
 * the close button finishes the page with a slide-out animation. Retry popup answers reload the
 * last browsed URL or the intent URL.
 */
package kr.co.raltalin.mobileapp.pages;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.ScreenUtil;
import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.listeners.OnProgessChangedListener;
import kr.co.raltalin.mobileapp.webkit.AbsBrowserPage;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserPage extends AbsBrowserPage implements OnProgessChangedListener, View.OnClickListener {
    /**
     * These views are bound in setLayout and handed to initBrowser; they stay null until onCreate
     * has run setLayout.
     */
    WebView browser = null;
    RelativeLayout rlRoot = null;
    LinearLayout llVideo = null;
    LinearLayout llChildren = null;
    private ImageView imageView = null;
    private TextView textView = null;
    private ProgressBar progressBar = null;
    /**
     * These stay empty when the intent has no share URL; intentUrl is the reload fallback in
     * onHandleMessage.
     */
    private String intentUrl = "";
    private String intentTitle = "";
    /**
     * Read in onCreate; onProgressChanged applies progress only while this is positive, so
     * progress that arrives while it is still 0 is dropped.
     */
    int m_ScreenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.info("onCreate");
        setContentView(R.layout.page_browser);

        setLayout();

        // When an opener has put its Message in DataManager, it carries a WebViewTransport;
        // attaching this WebView and sending the message back gives the opener the WebView to load
        // the new window into. This must run after setLayout, or browser is still null.
        Message message = DataManager.getInstance().getmMessage();
        if (message != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
            transport.setWebView(browser);
            message.sendToTarget();
        }

        // Runs before initUi, so browseUrl in initUi is called only after the views and listeners
        // have been handed over.
        initBrowser(browser, rlRoot, llVideo, llChildren, this, this);
        
    	m_ScreenWidth = ScreenUtil.getWidthOfLCDSize(this);
        initUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_top_right: // 상단닫기 클릭
        	finish();
        	// 좌->우: 홀드/아래로: 슬라이드
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
            break;
        default:
            break;
        }
    }

    /**
     * Binds the views from page_browser; anything that uses browser or progressBar has to run
     * after this.
     */
    private void setLayout() {
        imageView = findViewById(R.id.share_top_right);
        textView = findViewById(R.id.share_title);

        rlRoot = findViewById(R.id.BROWER_PAGE_RL_ROOT);
        browser = findViewById(R.id.BROWER_PAGE_WV_MAIN);
        llVideo = findViewById(R.id.BROWER_PAGE_RL_VIDEO);
        llChildren = findViewById(R.id.BROWER_PAGE_LL_CHILDREN);

        progressBar = findViewById(R.id.BROWER_PAGE_PB_PROGRESS);
    }

    private void initUi() {
        imageView.setOnClickListener(this);

        // The reply link opens this page with the URL and title to show.
        if (getIntent().hasExtra(Feature.EXTRA_SHARE_URL)) {
            // The title extra is read without its own check; if it is missing, getStringExtra
            // gives null, which setText shows as empty text.
            intentUrl = getIntent().getStringExtra(Feature.EXTRA_SHARE_URL);
            intentTitle = getIntent().getStringExtra(Feature.EXTRA_SHARE_TITLE);
            textView.setText(intentTitle);
            browseUrl(intentUrl);
        }

        // Logged once for each page creation, whether or not a URL was given.
        AnalyticsManager.getInstance(BrowserPage.this).trackPageView("02. 브라우저화면");
    }

    // OnProgessChangedListener
    @Override
    public void onProgressChanged(WebView webview, int progress) {
        LOG.info("onProgressChanged progress=" + progress);
    	if (m_ScreenWidth > 0) {
    		if (progressBar != null) {
				progressBar.setProgress(progress);
			}
    	}

    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // OnPageLoadingListener
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onLoadResource(WebView webview, String urls) {
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (progressBar != null) {
            progressBar.setProgress(100);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    public class WebViewChromeClientClass extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            result.confirm();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            System.out.println("onProgressChanged : " + newProgress);
            super.onProgressChanged(view, newProgress);
            // progressBar must already be bound when this client receives progress, or this call
            // throws.
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 상태 저장
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (m_browser != null)
            m_browser.saveState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (m_browser != null)
            m_browser.restoreState(savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message _message) {
        super.onHandleMessage(_message);
        int nMsg = _message.what;
        // Both cases treat null and "" in the same way. For example, when getBrowseUrl returns "",
        // a retry loads intentUrl again.
        String browseUrl = getBrowseUrl();

        switch (nMsg) {
        // MODE_POPUP_RETRY_SELECTED loads the browse URL, and falls back to intentUrl when that is
        // null or empty.
        case MODE_POPUP_RETRY_SELECTED: { // load page
            if (browseUrl != null && !"".equals(browseUrl)) {
                browseUrl(browseUrl);
            } else {
                browseUrl(intentUrl);
            }
        }
            break;
        case MODE_POPUP_RETRY_CANCELED: { // go back; without a browse url, go home
            // When a browse URL exists, this case does nothing here; only a null or empty one
            // sends ID_EXIT_CONFIRM.
            if (browseUrl != null && !"".equals(browseUrl)) {

            } else
                sendMessage(ID_EXIT_CONFIRM);
        }
            break;
        default:
            break;
        }
    }

}
