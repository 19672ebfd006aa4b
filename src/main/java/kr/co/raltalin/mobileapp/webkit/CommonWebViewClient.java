/*
 * Decides, for an AbsBrowserPage's WebView, whether each URL is loaded in the WebView or handed to
 * another activity, and forwards page events to an optional listener. shouldOverrideUrlLoading
 * first asks getUriScheme to turn non-http URLs into an Intent and launches it through a runner
 * chosen by API level. It then tries WebIntentHelper.findIntentPolicy, then
 * SBSMobilePolicy.findSBSMobilePolicy, then a plain ACTION_VIEW for any URL not starting with
 * "http". m_Page is the Context for every launch, popup and package lookup. An Intent that names a
 * package that is not installed is replaced by a market link for that package.
 */
package kr.co.raltalin.mobileapp.webkit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.Set;

import kr.co.raltalin.library.common.trace.LOG;
import kr.co.raltalin.library.common.utility.DeviceInfo;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.listeners.OnPageLoadingListener;
import kr.co.raltalin.mobileapp.pages.Page;

/**
 * Built with the owning page; m_BrowseListener is attached later through setBrowseEventListener
 * and may stay null, so every callback checks it before use.
 */
public class CommonWebViewClient extends WebViewClient {
    AbsBrowserPage m_Page = null;
    OnPageLoadingListener m_BrowseListener = null;

    public CommonWebViewClient(AbsBrowserPage _page) {
        m_Page = _page;
    }

    final String SCHEME_BROWSER = "browser::";
    /**
     * Compared with startsWith against the parsed Intent scheme, so any scheme beginning with
     * these letters takes the browser branch.
     */
    final String SCHEME_BROWSER_FROM_INTENT = "browser";
    final String SCHEME_INTENT = "intent:";
    final String SCHEME_HTTP = "http";
    final String SCHEME_MARKET = "market";
    final String SCHEME_ISPMOBILE = "ispmobile";
    /**
     * getUriScheme parses a non-http URL as an intent: URI only when it contains this marker and
     * starts with "intent:".
     */
    final String INTENT_FLAG = "#Intent";

    public boolean mDebugScript = false;

    /**
     * 앱 파일업로더
     */
    CommonChromeClientFileChooser   mAppFileUploader;

    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean is_return = true;

        LOG.error(">> shouldOverrideUrlLoading url=" + url);

        // With no network the URL is claimed (true) after the popup, so the WebView loads nothing
        // and the user stays on the current page.
        if (!DeviceInfo.isEnableNetwork(m_Page))
        {
            // 네트워크가 불안정 할 때 루프 시킴
            m_Page.showSimplePopup(m_Page, R.string.str_confirm_title, R.string.pop_msg_network_tmp_fail, 0, true);
            return is_return;
        }

        // A null URL skips all handling and is still reported as handled.
        if( url != null) {
            try {
                Intent uri_intent = getUriScheme(url);
                if (uri_intent != null) {
                    // After the KitKat-and-above runner the URL is always claimed; below KitKat
                    // the runner can return false, and then the URL continues into the policy
                    // chain below.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        LOG.info("-- Above KITKAT!!! ");
                        runUriScheme_AboveKitkat(uri_intent, url);
                        return is_return;
                    }
                    else
                    {
                        LOG.info("-- Under KITKAT!!! ");
                        boolean bResult = runUriScheme_UnderKitkat(uri_intent, url);
                        if(bResult == true)
                        {
                            return is_return;
                        }
                    }
                }

                LOG.info("-- Continue !!!!! ");
                // Removes the 7-character "intent:" prefix when it is not followed by "//", e.g.
                // "intent:tel:123" becomes "tel:123", so the policies see the inner URL.
                if (url.startsWith(SCHEME_INTENT) && url.startsWith("intent://") == false) {
                    url = url.substring(7);
                }

                LOG.debug("++ url = [%s]", url);

                // The listener is only told about the URL; its result does not change what this
                // method returns.
                if (m_BrowseListener != null) {
                    m_BrowseListener.shouldOverrideUrlLoading(view, url);
                }

                // 인텐트 스킴 예외처리 정책
                if (WebIntentHelper.findIntentPolicy(m_Page, url)) {
                    LOG.debug(" returns true");
                }
                else {
                    LOG.debug("returns false");
                    // SBS 전용스킴 정책
                    if (SBSMobilePolicy.findSBSMobilePolicy(m_Page, url)) {
                        LOG.debug(" returns true");
                    } else {
                        LOG.debug("returns false");
                        // Non-http URLs claimed by neither policy go to any activity that handles
                        // ACTION_VIEW; if that launch throws, false lets the WebView try the URL.
                        // "https" also passes the "http" prefix test and is loaded by the WebView.
                        if(!url.startsWith(SCHEME_HTTP )) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                m_Page.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                is_return = false;
                            }
                        }else{
                            is_return = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Both policy helpers declare throws Exception, and the runners can throw from
                // their package and market branches; any such failure ends here and the WebView is
                // left to load the URL.
                LOG.error(e);
                is_return = false;
            }
        }
        return is_return;
    }

    /**
     *
     * @description 간단한 확장스킴 허용 함수
     *
     * */
    private Intent getUriScheme(String url) {
        LOG.debug(">> getUriScheme");
        LOG.debug("++ url: [%s]", url);

        Intent uri_intent = null;
        if (url.startsWith(SCHEME_HTTP)) {
            LOG.info("-- 'http' Scheme !!");
        } else {
            LOG.info("-- 'Uri' Scheme !!");
            if(url.contains(INTENT_FLAG) == true)
            {
                if(url.startsWith(SCHEME_INTENT) == true)
                {
                    LOG.info("-- Normal Uri Scheme!!");
                    try {
                        uri_intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // BROWSABLE plus a cleared component and selector means the Intent
                        // resolves only through intent filters, not to a class or selector named
                        // inside the URL.
                        uri_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        uri_intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            uri_intent.setSelector(null);
                        }
                    } catch (Exception e) {
                        // A malformed intent: URI leaves the result null, so the caller falls
                        // through to the policy chain.
                        LOG.error(e);
                    }
                }
            }
            else
            {
                LOG.info("-- Custom Uri Scheme!!");
                try {
                    Uri getUri = Uri.parse(url);
                    if(getUri != null)
                    {
                        uri_intent = new Intent(Intent.ACTION_VIEW, getUri);
                        if(uri_intent != null)
                        {
                            String custom_scheme = uri_intent.getScheme();
                            LOG.info("++ scheme = [%s]", custom_scheme);
                            if(custom_scheme != null && custom_scheme.length() > 0)
                            {
                                LOG.info("-- Custom Uri Scheme ==> Exgist!!");
                            }
                            else
                            {
                                // A URI without a scheme cannot be routed by scheme, so null sends
                                // it down the normal path.
                                uri_intent = null;
                                LOG.info("-- Custom Uri Scheme ==> Not Exgist!!");
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    LOG.info("-- Custom Intent Scheme Exception!!");
                    uri_intent = null;
                }
            }
        }

        return uri_intent;
    }

    /**
     *
     * @description 간단한 확장스킴 허용 함수 (마시멜로 제어)
     *
     * */
    private void runUriScheme_AboveKitkat(Intent uri_intent, String strUrl) {
        // Returns nothing, so the caller claims the URL even when a launch in the final branch
        // fails and is swallowed; exceptions from the package and market branches are not caught
        // here and reach the caller's catch, which then returns false.
        LOG.debug(">> runUriScheme_AboveKitkat");
        LOG.debug("++ intent: [%s]", uri_intent );

        if (uri_intent != null) {
            String pkg = uri_intent.getPackage();
            String act = uri_intent.getAction();
            Set<String> set_cat = uri_intent.getCategories();
            ComponentName componentName = uri_intent.getComponent();
            String scheme = uri_intent.getScheme();

            LOG.info("++ pkg: [%s]", pkg);
            LOG.info("++ act: [%s]", act);
            if(set_cat != null)
            {
                for(String cat : set_cat)
                {
                    LOG.info("++ cat: [%s]", cat);
                }
            }
            LOG.info("++ componentName: [%s]", componentName);
            LOG.info("++ scheme: [%s]", scheme);

            if (m_Page != null)
            {
                // Branch order matters. Any scheme starting with "browser" is checked first, then
                // an explicit package, then market, then everything else. Every launch uses
                // request code REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW.
                if(scheme != null && scheme.startsWith(SCHEME_BROWSER_FROM_INTENT) )
                {
                    LOG.info("-- Browser!!!");
                    showInternalBrowser(uri_intent.getDataString());
                }
                else if (pkg != null && pkg.length() > 0)
                {
                    // 1. package 정보가 있으면, 폴로우 점용
                    //  - 정보 있음. 미설치
                    //  - 정보 있음. 설치됨.
                    boolean isInstalled = isInstalledPackage(uri_intent);
                    LOG.info("++ isInstalled: [%d]", isInstalled);
                    // If the named package is missing, the market details page for it is opened
                    // instead of the Intent.
                    if (isInstalled == false)
                    {
                        installPackage(pkg);
                    }
                    else
                    {
                        m_Page.startActivityForResult(uri_intent, Page.REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW);
                    }
                }
                else if( scheme != null && scheme.equals(SCHEME_MARKET) )
                {
                    LOG.info("-- scheme market !!!");
                    m_Page.startActivityForResult(uri_intent, Page.REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW);
                }
                else
                {
                    LOG.info("-- scheme else !!!");
                    try {
                        m_Page.startActivityForResult(uri_intent, Page.REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW);
                    }
                    catch(Exception e)
                    {
                        LOG.info("-- Exception !!!");
                    }
                }
            }
        }
    }

    /**
     *
     * @description 간단한 확장스킴 허용 함수 (마시멜로 제어)
     *
     * @return true -  매핑된 정책 없기 때문에, 통학시킴다
     *          false - 매핑된 정책이 있기 때문에, false해야 함
     * */
    private boolean runUriScheme_UnderKitkat(Intent uri_intent, String strUrl) {
        // Routes the Intent like runUriScheme_AboveKitkat but with plain startActivity. On a
        // failed launch in the final branch it returns true only for the "ispmobile" scheme, so
        // that URL stays claimed; e.g. an unhandled "foo:" scheme returns false, and the caller
        // then retries it through the policies and ACTION_VIEW.
        LOG.debug(">> runUriScheme_UnderKitkat");
        LOG.debug("++ intent: [%s]", uri_intent );

        if (uri_intent != null) {
            String pkg = uri_intent.getPackage();
            String act = uri_intent.getAction();
            Set<String> set_cat = uri_intent.getCategories();
            ComponentName componentName = uri_intent.getComponent();
            String scheme = uri_intent.getScheme();
            Uri u = uri_intent.getData();

            LOG.info("++ pkg: [%s]", pkg);
            LOG.info("++ act: [%s]", act);
            if(set_cat != null)
            {
                for(String cat : set_cat)
                {
                    LOG.info("++ cat: [%s]", cat);
                }
            }
            LOG.info("++ componentName: [%s]", componentName);
            LOG.info("++ scheme: [%s]", scheme);
            LOG.info("++ getUri: [%s]", u);

            if (m_Page != null)
            {
                if(scheme != null && scheme.startsWith(SCHEME_BROWSER_FROM_INTENT) )
                {
                    LOG.info("-- Browser!!!");
                    showInternalBrowser(uri_intent.getDataString());
                }
                else if (pkg != null && pkg.length() > 0)
                {
                    // 1. package 정보가 있으면, 폴로우 점용
                    //  - 정보 있음. 미설치
                    //  - 정보 있음. 설치됨.
                    boolean isInstalled = isInstalledPackage(uri_intent);
                    LOG.info("++ isInstalled: [%d]", isInstalled);
                    if (isInstalled == false)
                    {
                        installPackage(pkg);
                    }
                    else
                    {
                        m_Page.startActivity(uri_intent);
                    }
                }
                else if( scheme != null && scheme.equals(SCHEME_MARKET) )
                {
                    LOG.info("-- scheme market !!!");
                    m_Page.startActivity(uri_intent);
                }
                else
                {
                    LOG.info("-- scheme else !!!");
                    try {
                        m_Page.startActivity(uri_intent);
                    }
                    catch(Exception e)
                    {
                        LOG.info("-- Exception !!!");
                        return SCHEME_ISPMOBILE.equals(scheme);     // 실패해도 Pass시킴. ISP정책 때 문제생겨요
                    }
                }
            }
        }
        // Reached after every branch except a failed final-branch launch, including when m_Page is
        // null.
        return true;
    }

    /**
     *
     * @description UriScheme SBS자체 브라우저
     *
     * @param strUrl - "browser::http://시작"로 시작이면 SBS자체 브라우저로 띄워줌
     *
     */
    private void showInternalBrowser(String strUrl) {
        // Opens the address with a plain ACTION_VIEW in whichever app handles it; the "browser::"
        // prefix is removed first when present, and other data strings are used as they are.
        LOG.debug(">> showInternalBrowser");
        LOG.info("++ strUrl: [%s]", strUrl);
        String strBrowserUrl = strUrl.startsWith(SCHEME_BROWSER) ? strUrl.substring(SCHEME_BROWSER.length(), strUrl.length()) : strUrl;
        LOG.info("++ strBrowserUrl: [%s]", strBrowserUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strBrowserUrl));
        m_Page.startActivity(intent);
    }

    /**
     *
     * @description 간단한 확장스킴 허용 함수
     *
     * Launches Google Play with a particular app preselected:
     *
     * market://details?id=PACKAGE_NAME
     *
     * */
    private void installPackage(String pkg) {
        LOG.debug(">> installPackage");
        LOG.info("++ pkg: [%s]", pkg);

        try
        {
            String url_market = "market://details?id="+pkg;
            Uri uri = Uri.parse(url_market);
            if(uri != null)
            {
                Intent intent_market = new Intent(Intent.ACTION_VIEW, uri);
                if(intent_market != null && m_Page != null)
                {
                    LOG.info("++ go to market.");
                    m_Page.startActivityForResult(intent_market, Page.REQUSET_ACTIVITY_NO_RELOAD_WEBVIEW);
                }
            }
        }
        catch(Exception e)
        {
            LOG.error(e);
        }
    }

    /**
     *
     * @description 간단한 확장스킴 허용 함수
     *
     * */
    private boolean isInstalledPackage(Intent uri_intent) {
        // Scans the full installed-package list for an exact name match. It returns false for a
        // null Intent, a null or empty package, a null page, or any exception from the package
        // manager.
        LOG.debug(">> isInstalledPackage");
        if(uri_intent != null) {
            LOG.info("++ intent: [%s]", uri_intent.toString());

            String pkg = uri_intent.getPackage();
            try {
                if (TextUtils.isEmpty(pkg) == false)
                {
                    if (m_Page != null) {
                        List<PackageInfo> list_info = m_Page.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

                        if (list_info != null) {
                            for (PackageInfo info : list_info) {
                                if (info != null) {
                                    if (info.packageName != null) {
                                        if (info.packageName.equals(pkg)) {
                                            LOG.info("++ pkg: [%s]", pkg);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error(e);
            }
        }
        return false;
    }

    public void setBrowseEventListener(OnPageLoadingListener listener) {
        m_BrowseListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LOG.debug("onPageFinished url=" + url);

        super.onPageFinished(view, url);
        // Writes the WebView's cookies to persistent storage after each finished load, before the
        // listener hears of it.
        CookieSyncManager.getInstance().sync();

        if (m_BrowseListener != null) {
            m_BrowseListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LOG.debug("onPageStarted..url=" + url);
        super.onPageStarted(view, url, favicon);
        if (m_BrowseListener != null) {
            m_BrowseListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.debug("onReceivedError url=" + failingUrl);

        // When the failing URL converts to an Intent (a non-http scheme), the error is neither
        // passed to the listener nor to the default handling, so only http(s) load errors are
        // reported.
        Intent failIntent = getUriScheme(failingUrl);    // Context은 특별형 시키기면 써야하는거 아닙니다. 생성자에서 선언되어 있어요.
        if(failIntent == null)                          // 0. Intent 넘어왔으면 통과,
        {
            if (m_BrowseListener != null) {
                m_BrowseListener.onReceivedError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Cancelling makes the WebView abandon the load; the listener is told afterwards and
        // receives the already-cancelled handler.
        handler.cancel();
        if (m_BrowseListener != null) {
            m_BrowseListener.onReceivedSslError(view, handler, error);
        }
    }
}
