/*
 * Wraps a WebView supplied by an AbsBrowserPage in an inflated layout with a title bar, a close
 * button, a progress bar and a content area, and forwards navigation, URL loading and state
 * save/restore to that WebView. The public onPageStarted, onPageFinished and onProgressChanged
 * callbacks, called from outside this class, drive the progress bar and title. onPageStarted sends
 * http(s) links to .mp3/.mp4 files to an external player through startVideo. finish destroys the
 * WebView and nulls it, after which every null-guarded forwarding method does nothing.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.mobileapp.R;

//################################################################
// BrowserPage
//### BrowserView
public class BrowserView extends RelativeLayout implements View.OnClickListener {

    //########################################
    // Variable
    //########################################

    // Base
    AbsBrowserPage  mPage   =    null;

    // UI
    TextView            mTvTitle        =   null;
    LinearLayout        mLlClose        =   null;
    ProgressBar         mProgressBar    =   null;
    WebView             mWebView        =   null;
    RelativeLayout      mRlContents     =   null;

    //WebView Client
    CommonChromeClient m_crClient = null;

    //########################################
    // Constructor
    //########################################

    //========================================
    public BrowserView( AbsBrowserPage _page , WebView _child){
        // The page serves as this view's Context, and is also kept in mPage for system services,
        // startActivity and the close action.
        super(_page);
        mPage       =   _page;
        mWebView    =   _child;
        init();
    }




    //########################################
    // Default Method Override
    //########################################

    //========================================
    private void init() {
        // Inflation has to run first, because it fills mRlContents, which receives the WebView on
        // the next line.
        onCreateLayout();

        mRlContents.addView(mWebView);
        mRlContents.requestLayout();

        // The web view keeps the client it was given (the page's), which hands its page events
        // through the page to the progress bar and title updates further down in this class.
    }

    //========================================
    private void onCreateLayout() {
        LOG.info(">> onCreateLayout()");

        LayoutInflater inflater = (LayoutInflater) mPage.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true this RelativeLayout becomes the parent of the inflated views, so
        // the findViewById calls below search them.
        inflater.inflate(R.layout.view_browser, this, true);

        mTvTitle        =   findViewById(R.id.BROWSER_PAGE_TV_TITLE);
        mLlClose        =   findViewById(R.id.BROWSER_PAGE_LL_CLOSE);
        mProgressBar    =   findViewById(R.id.BROWSER_PAGE_PB_PROGRESS);
        mRlContents     =   findViewById(R.id.BROWSER_PAGE_RL_CONTENTS);

        mLlClose.setOnClickListener(this);
    }

    //========================================
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch(id) {
            case R.id.BROWSER_PAGE_LL_CLOSE:			// 닫기
                // Closing is left to the page, which owns showing and hiding this child browser.
                mPage.hideChildBrowser(false);
                break;
            default:
                break;
        }
    }




    //########################################
    // User Define Method
    //########################################

    public boolean  canGoBack() {

        // The navigation queries answer false once finish has nulled the WebView, so callers may
        // still ask after teardown.
        boolean rtn = false;

        if(mWebView != null) {
            rtn = mWebView.canGoBack();
        }

        return rtn;
    }

    //========================================
    public boolean  canGoForward() {

        boolean rtn = false;

        if(mWebView != null) {
            rtn = mWebView.canGoForward();
        }

        return rtn;
    }

    //========================================
    public void     goBack() {

        if(mWebView != null) {
            mWebView.goBack();
        }
    }

    //========================================
    public void     goForward() {

        if(mWebView != null) {
            mWebView.goForward();
        }
    }

    //========================================
    public String   getUrl() {

        String rtn = null;

        if(mWebView != null) {
            rtn = mWebView.getUrl();
        }

        return rtn;
    }

    //========================================
    public void finish() {

        if(mWebView != null) {
            // Views are detached before the WebView is destroyed, and nulling the field makes a
            // second finish and every later forwarding call do nothing.
            this.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    //========================================
    public void loadUrl(String _url) {

        if(mWebView != null) {
            mWebView.loadUrl(_url);
        }
    }

    //========================================
    /**
     * WebView 의 상태를 저장한다
     * @param _outState
     */
    public void saveState(Bundle _outState) {

        if(mWebView != null) {
            // Pairs with restoreState, which reads back the WebView history this writes into the
            // same Bundle.
            mWebView.saveState(_outState);
        }
    }

    //========================================
    /**
     * WebView 의 상태를 복원한다
     * @param _savedInstanceState
     */
    public void restoreState(Bundle _savedInstanceState) {

        if(mWebView != null) {
            mWebView.restoreState(_savedInstanceState);
        }
    }

    //========================================
    public void onPageFinished(WebView _view, String _url) {

        LOG.debug(">> onPageFinished() url="+_url);

        mProgressBar.setVisibility(View.GONE);

        String title = mWebView.getTitle();

        // An empty page title falls back to the URL's host. A URL whose path is /a/b yields only
        // its host, never the path.
        if((title == null || "".equals(title)) && _url != null) {
            Uri uri = Uri.parse(_url);
            if(uri != null) {
                title = uri.getHost();
            }
        }

        // The app name is the last fallback, for a null URL or one without a host.
        if(title == null || "".equals(title)) {
            title = getResources().getString(R.string.app_name);
        }
        mTvTitle.setText(title);
    }

    //========================================
    public void onPageStarted(WebView _view, String _url) {

        LOG.debug(">> onPageStarted() url="+_url);

        // When startVideo returns true, the load was stopped and handed to another app, so the bar
        // is hidden instead of shown.
        if(startVideo(_view, _url)) {
            if(mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //========================================
    public void onProgressChanged(WebView _view, int _newProgress) {

        if(mProgressBar != null) {
            // Only the value changes here. Visibility is handled by onPageStarted and
            // onPageFinished.
            mProgressBar.setProgress(_newProgress);
        }
    }

    //========================================
    public boolean startVideo(WebView _view, String _url) {
        LOG.debug(">> startVideo(WebView [%s], String [%s])", _view, _url);
        boolean result = false;

        Uri uri = Uri.parse(_url);
        if(uri != null) {
            String scheme = uri.getScheme();
            String ext = uri.getLastPathSegment();

            // A URL with no scheme or no last path segment, such as one ending in '/', is never
            // treated as media.
            if(TextUtils.isEmpty(scheme) || TextUtils.isEmpty(ext)) return false;

            // contains("http") matches both http and https. The last path segment leaves out the
            // query, so a path ending clip.mp4 with a query string still matches.
            if(scheme.contains("http")
                    && (ext.endsWith(".mp3")
                    || ext.endsWith(".mp4")))
            {
                if(_view != null) {
                    // The WebView stops loading so it does not also fetch the file itself.
                    _view.stopLoading();
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type follows the extension: .mp3 gives audio/mp3, and anything else
                // reaching here gives video/mp4.
                intent.setDataAndType(uri, ext.endsWith(".mp3") ? "audio/mp3" : "video/mp4");

                mPage.startActivity(intent);
                result = true;

            }
            else {
                result = false;
            }
        }

        return result;
    }
}
