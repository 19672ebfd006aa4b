/*
 * Robolectric tests for MainPage's WebView: child windows made through
 * CommonChromeClient.onCreateWindow and shown as BrowserView entries, handing media to a player,
 * fullscreen custom views, the file chooser, downloads and the database quota. setUp gets the home
 * page from Intro and takes the chrome client and view client from the main WebView's shadow.
 * tearDown calls Intro.stop after every test. Tests read the page's mAlChildBrowser list to
 * inspect the newest child. They call settle() before asserting on work that the page posts to the
 * main looper, such as removing a closed child or reacting to a broadcast.
 */
package kr.co.raltalin.mobileapp.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.pages.Intro;
import kr.co.raltalin.mobileapp.pages.MainPage;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewAndMediaTest {

	/**
	 * These fields are assigned again in setUp for each test, so no test sees another's page.
	 */
	private MainPage page;
	private WebView browser;
	private CommonChromeClient chrome;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		page = Intro.home();
		browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		// The cast makes setUp fail unless the main WebView's chrome client is a
		// CommonChromeClient.
		chrome = (CommonChromeClient) shadowOf(browser).getWebChromeClient();
		client = shadowOf(browser).getWebViewClient();
	}

	@After
	public void tearDown() {
		Intro.stop();
	}

	private static void settle() {
		// Running the main looper for one simulated second executes tasks posted with delays of up
		// to a second. Closing a child and the download-complete receiver are checked only after
		// this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** window.open: the page's WebView asks its chrome client for a window. */
	private WebView openWindow() {
		// WebViewTransport is an inner class bound to browser. onCreateWindow must put the new
		// WebView into it and return true for the window to count as accepted.
		WebView.WebViewTransport transport = browser.new WebViewTransport();
		assertTrue(chrome.onCreateWindow(browser, false, true, new Handler(Looper.getMainLooper()).obtainMessage(1, transport)));
		return transport.getWebView();
	}

	private BrowserView top() {
		List<BrowserView> children = ((AbsBrowserPage) page).mAlChildBrowser;
		// The newest child window is the last entry in the list.
		return children.get(children.size() - 1);
	}

	@Test
	public void windowOpenAddsAChildWithTitleProgressAndClose() {
		WebView child = openWindow();
		assertEquals(1, page.getBrowserViewCount());
		BrowserView view = top();
		assertSame(child, view.mWebView);
		// The child reuses the main WebView's view client, so link routing applies to it as well.
		assertSame(client, shadowOf(child).getWebViewClient());

		WebViewClient childClient = shadowOf(child).getWebViewClient();
		childClient.onPageStarted(child, "http://news.example.com/a", null);
		assertEquals(View.VISIBLE, view.mProgressBar.getVisibility());
		shadowOf(child).getWebChromeClient().onProgressChanged(child, 70);
		assertEquals(70, view.mProgressBar.getProgress());
		childClient.onPageFinished(child, "http://news.example.com/a");
		assertEquals(View.GONE, view.mProgressBar.getVisibility());
		assertEquals("news.example.com", view.mTvTitle.getText().toString());
		child.loadUrl("http://news.example.com/b");
		childClient.onPageFinished(child, null);
		// With a null URL, the title falls back to the WebView's last loaded URL, shown in full
		// rather than as a host.
		assertEquals("http://news.example.com/b", ((TextView) view.findViewById(R.id.BROWSER_PAGE_TV_TITLE)).getText().toString());

		view.findViewById(R.id.BROWSER_PAGE_LL_CLOSE).performClick();
		settle();
		assertEquals(0, page.getBrowserViewCount());
		assertEquals(View.GONE, view.getVisibility());
		assertNull(view.getParent());
		// After the close button and one settle, the child is gone from the list, hidden, detached
		// from its parent, and its WebView is destroyed.
		assertTrue(shadowOf(child).wasDestroyCalled());
	}

	@Test
	public void childTitleFallsBackToAppNameAndWindowCloseDropsIt() {
		page.m_llChildren = null;
		WebView child = openWindow();
		BrowserView view = top();
		shadowOf(child).getWebViewClient().onPageFinished(child, null);
		// With no URL and nothing loaded, the title falls back to the app name.
		assertEquals(page.getString(R.string.app_name), view.mTvTitle.getText().toString());

		page.createNewBrowserView(chrome, browser, false, true, new Handler(Looper.getMainLooper()).obtainMessage(1, browser.new WebViewTransport()));
		assertEquals(2, page.getBrowserViewCount());
		// Windows are closed newest first. Both closes leave the count at zero.
		chrome.onCloseWindow(top().mWebView);
		settle();
		chrome.onCloseWindow(child);
		settle();
		assertEquals(0, page.getBrowserViewCount());
	}

	@Test
	public void mediaStartedInAChildGoesToThePlayer() {
		WebView child = openWindow();
		// A media URL starting in a child is handed to a player activity, typed by its extension,
		// and the child's progress bar stays hidden.
		shadowOf(child).getWebViewClient().onPageStarted(child, "http://cdn.example.com/v/clip.mp4", null);
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals("video/mp4", player.getType());
		assertEquals(View.GONE, top().mProgressBar.getVisibility());
		top().startVideo(null, "http://cdn.example.com/song.mp3?x=1");
		assertEquals("audio/mp3", shadowOf(page).getNextStartedActivity().getType());
	}

	@Test
	public void fullscreenVideoHidesTheBrowserAndItsCompletionLeaves() {
		// Portrait is set first so the test can check that it comes back once the video is done.
		page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FrameLayout custom = new FrameLayout(page);
		VideoView video = new VideoView(page);
		custom.addView(video);
		final int[] hidden = { 0 };
		chrome.onShowCustomView(custom, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0]++;
			}
		});
		View container = page.findViewById(R.id.MAIN_RL_VIDEO);
		assertEquals(View.GONE, browser.getVisibility());
		assertEquals(View.VISIBLE, container.getVisibility());
		// While the custom view is shown, the browser is hidden, the MAIN_RL_VIDEO container is
		// visible, and the orientation is USER.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, page.getRequestedOrientation());

		// Completing the VideoView found inside the custom view restores the browser, empties the
		// container, puts portrait back and calls the hidden callback exactly once.
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(0, ((ViewGroup) container).getChildCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertEquals(1, hidden[0]);
		// The chrome client itself is registered as the video's error listener.
		assertSame(chrome, shadowOf(video).getOnErrorListener());
	}

	@Test
	public void fileChooserDeliversThePickOrNullOnce() {
		final List<Uri> picked = new ArrayList<Uri>();
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				picked.add(value);
			}
		};
		// The chooser wraps an ACTION_GET_CONTENT intent that keeps the requested type.
		chrome.openFileChooser(callback, "image/*");
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		Uri photo = Uri.parse("content://media/1");
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		// A second result for the same chooser must not reach the callback again. The count of 2
		// below includes one call from each of the next two choosers' outcomes.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

		chrome.openFileChooser(callback);
		chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// A canceled chooser still calls the callback once, with null.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		chrome.openFileChooser(callback, "");
		chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Trace: the first pick gives photo, the repeated result adds nothing, the cancel adds
		// null, and the third chooser never gets a result, so there are 2 entries.
		assertEquals(2, picked.size());
		assertEquals(photo, picked.get(0));
		assertNull(picked.get(1));
	}

	@Test
	public void downloadsGoToThePlayerOrTheDownloadManagerAndCompletionShowsThem() {
		// An HLS playlist opens in a player with its mime type rather than in DownloadManager, so
		// the request count below counts only the pdf.
		page.onDownloadStart("http://vod.example.com/a.m3u8", "ua", null, "application/x-mpegurl", 10);
		assertEquals("application/x-mpegurl", shadowOf(page).getNextStartedActivity().getType());

		CookieManager.getInstance().setCookie("http://files.example.com/", "sid=42");
		page.onDownloadStart("http://files.example.com/doc/report.pdf", "ua", null, "application/pdf", 10);
		DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
		assertEquals("report.pdf", request.getTitle().toString());
		// The cookie set in CookieManager for the file's site is sent with the download as a
		// Cookie header. The title is the last segment of the path.
		assertTrue(request.getRequestHeaders().toString(), request.getRequestHeaders().contains(android.util.Pair.create("Cookie", "sid=42")));
		assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("/Download/report.pdf"));
		// The encoded path parts in the Content-Disposition filename are dropped, and the file
		// still lands directly in Download as notes.txt.
		page.onDownloadStart("http://files.example.com/get?id=1", "ua", "attachment; filename=\"..%2F..%2Fnotes.txt\"", "text/plain", 10);
		assertTrue(shadowOf(shadowOf(dm).getRequest(1)).getDestination().toString().endsWith("/Download/notes.txt"));
		page.onDownloadStart("http://files.example.com/get?id=2", "ua", "attachment; filename=\"100%.txt\"", "text/plain", 10);
		// A % that does not start an escape is kept as is in the title.
		assertEquals("100%.txt", shadowOf(shadowOf(dm).getRequest(2)).getTitle().toString());

		page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		settle();
		assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		// The download-complete broadcast shows a toast and opens the system downloads list.
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void databaseQuotaIsTwiceTheEstimateAndConsoleGoesToTheLog() {
		final long[] granted = { 0 };
		chrome.onExceededDatabaseQuota("http://m.broadcaster.example", "db", 0, 5000, 0, new WebStorage.QuotaUpdater() {
			@Override
			public void updateQuota(long newQuota) {
				granted[0] = newQuota;
			}
		});
		// The quota granted is twice the estimated size: 5000 gives 10000. The current and total
		// quotas passed here are 0.
		assertEquals(10000, granted[0]);
		chrome.onConsoleMessage("hello", 3, "main.js");
		// Console messages go to the log under the tag "InappWebView".
		assertTrue(ShadowLog.getLogsForTag("InappWebView").get(0).msg.contains("hello"));
	}
}
