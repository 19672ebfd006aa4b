/*
 * Browser page built on Page rather than AbsBrowserPage; it configures its WebView itself and
 * makes no load call of its own. setLayout binds the views and hands the WebView to any pending
 * window-creation message from DataManager. It also enables JavaScript and DOM storage and
 * installs a logging WebViewClient and a chrome client that accepts window requests without
 * opening one. Progress reaches the bar through that chrome client, and the close button finishes
 * the page with a slide-out animation.
 */
package kr.co.raltalin.mobileapp.pages;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.ScreenUtil;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.listeners.OnProgessChangedListener;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserPage_Test extends Page implements OnProgessChangedListener, View.OnClickListener {
    WebView browser = null;
    RelativeLayout rlRoot = null;
    LinearLayout llVideo = null;
    LinearLayout llChildren = null;
    private ImageView imageView = null;
    private TextView textView = null;
    private ProgressBar progressBar = null;
    private String intentUrl = "";
    private String intentTitle = "";
    int m_ScreenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before the first LOG call here, so that line already uses this tag and mode.
        LOG.setLogTag("sbs-home");
        LOG.setReleaseMode(true);
        LOG.info("onCreate");

        setContentView(R.layout.page_browser_test);

        setLayout();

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

    private void setLayout() {
        imageView = findViewById(R.id.share_top_right);
        textView = findViewById(R.id.share_title);

        rlRoot = findViewById(R.id.BROWER_PAGE_RL_ROOT);
        browser = findViewById(R.id.BROWER_PAGE_WV_MAIN);
        
		// Runs after browser is bound, so the opener gets this WebView to load the new window
		// into, before any of the settings below are applied.
		Message message = DataManager.getInstance().getmMessage();
		if (message != null) {
			WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
			transport.setWebView(browser);
			message.sendToTarget();
		}
        
        WebSettings setting = browser.getSettings();
        setting.setJavaScriptEnabled(true);
        // With multiple windows off, window.open targets this same WebView and onCreateWindow
        // below is not called; scripts may still call it without a user gesture.
        setting.setSupportMultipleWindows(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setBuiltInZoomControls(false);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        
        browser.setWebViewClient(new WebViewClient() {

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.error(">> shouldOverrideUrlLoading");
                LOG.debug("++ url = [%s]", url);
                
                return false;
	        }
	        
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LOG.info(">> shouldInterceptRequest");
                LOG.debug("++ url = [%s]", url);
            	return super.shouldInterceptRequest(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            }
        });
        
        // This anonymous subclass keeps the alert and progress handling of
        // WebViewChromeClientClass and adds onCreateWindow.
        browser.setWebChromeClient(new WebViewChromeClientClass() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
                LOG.info(">> onCreateWindow");
                // Returns true without giving resultMsg a WebView or sending it.
                return true;
            }
        });
        
        
        llVideo = findViewById(R.id.BROWER_PAGE_RL_VIDEO);

        progressBar = findViewById(R.id.BROWER_PAGE_PB_PROGRESS);
    }

    private void initUi() {
        imageView.setOnClickListener(this);
    }

    // OnProgessChangedListener
    @Override
    public void onProgressChanged(WebView webview, int progress) {
        LOG.info("onProgressChanged progress=" + progress);
    }

    /**
     * Confirms each JavaScript alert at once and copies load progress into progressBar, which
     * setLayout binds just after installing this client.
     */
    public class WebViewChromeClientClass extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            result.confirm();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message _message) {
        super.onHandleMessage(_message);
    }

}
