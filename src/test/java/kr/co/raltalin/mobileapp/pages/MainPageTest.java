/*
 * Tests MainPage's browsing behaviour after the launch check by calling the WebView's clients and
 * shadows directly. start() builds a fresh page with the intro server unreachable so the home URL
 * loads, then settles; calling it again replaces controller, page and browser. visit records a URL
 * in the shadow history, and open adds the start and progress callbacks a real load would send.
 */
package kr.co.raltalin.mobileapp.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/**
	 * A sample page off home on which the home button appears once loading is far enough along.
	 */
	private static final String NEWS = "http://m.broadcaster.example/news/list.do";

	private ActivityController<MainPage> controller;
	private MainPage page;
	private WebView browser;

	@After
	public void tearDown() {
		Intro.stop();
	}

	private void start() throws Exception {
		Intro.serve(null);
		controller = Intro.launch();
		page = controller.get();
		Intro.await(page);
		browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		settle();
	}

	/** Lets queued messages and view animations run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private WebViewClient client() {
		return shadowOf(browser).getWebViewClient();
	}

	private WebChromeClient chrome() {
		return shadowOf(browser).getWebChromeClient();
	}

	private int homeButton() {
		return page.findViewById(R.id.main_iv_bottom_home).getVisibility();
	}

	/** A page the WebView loads, as its engine records it. */
	private void visit(String url) {
		browser.loadUrl(url);
		// The pushed entry is what the shadow's back history and canGoBack read.
		shadowOf(browser).pushEntryToHistory(url);
	}

	private void open(String url, int progress) {
		visit(url);
		// Callbacks come in engine order: page started, then progress, then settle so posted UI
		// updates run.
		client().onPageStarted(browser, url, null);
		chrome().onProgressChanged(browser, progress);
		settle();
	}

	@Test
	public void browsingShowsProgressAndHomeButtonOffTheHiddenPages() throws Exception {
		start();
		ProgressBar progress = (ProgressBar) page.findViewById(R.id.MAIN_PAGE_PB_PROGRESS);
		assertEquals(View.GONE, homeButton());
		open(NEWS, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		// At 40 percent off home the button stays hidden and at 80 it shows, so its visibility
		// follows progress.
		assertEquals(View.GONE, homeButton());
		chrome().onProgressChanged(browser, 80);
		settle();
		assertEquals(View.VISIBLE, homeButton());
		client().onPageFinished(browser, NEWS);
		assertEquals(View.GONE, progress.getVisibility());

		page.findViewById(R.id.main_iv_bottom_home).performClick();
		// The home button loads HOME_URL, and reaching 100 there hides the button again.
		assertEquals(Feature.HOME_URL, browser.getUrl());
		chrome().onProgressChanged(browser, 100);
		settle();
		assertEquals(View.GONE, homeButton());
	}

	@Test
	public void homeButtonStaysHiddenOnLoginMemberAndPdNotePages() throws Exception {
		start();
		// Each of these pages keeps the button hidden even when fully loaded.
		for (String url : new String[] { Feature.LOGIN_URL, Feature.MEMBER_URL + "join.do", Feature.PDNOTE_DETAIL_URL + "?no=1",
				Feature.PDNOTE_ALLTHUMB_URL }) {
			open(url, 100);
			assertEquals(url, View.GONE, homeButton());
		}
	}

	@Test
	public void optionsMenuGoesHomeAndExits() throws Exception {
		start();
		browser.loadUrl(NEWS);
		// Menu item 0 loads home without finishing; item 1 finishes the page.
		shadowOf(page).clickMenuItem(0);
		assertEquals(Feature.HOME_URL, browser.getUrl());
		assertFalse(page.isFinishing());
		shadowOf(page).clickMenuItem(1);
		assertTrue(page.isFinishing());
	}

	@Test
	public void backAtHomeAsksToExitCancelStaysOkLeaves() throws Exception {
		start();
		// At home, back asks before leaving: Cancel keeps the page, OK finishes it.
		page.onBackPressed();
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());
		page.onBackPressed();
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void backElsewhereGoesBackOrHome() throws Exception {
		start();
		visit(Feature.HOME_URL);
		visit(NEWS);
		visit(NEWS + "?page=2");
		// With history home, NEWS, NEWS page 2, back steps to NEWS without an exit dialog.
		page.onBackPressed();
		assertEquals(NEWS, browser.getUrl());
		assertNull(ShadowDialog.getLatestDialog());

		// On a fresh page with only NEWS visited, back ends at HOME_URL.
		start();
		visit(NEWS);
		page.onBackPressed();
		assertEquals(Feature.HOME_URL, browser.getUrl());
	}

	@Test
	public void backGoesBackInAChildWindowThenClosesItAndLeavesFullscreen() throws Exception {
		start();
		WebView.WebViewTransport transport = browser.new WebViewTransport();
		// onCreateWindow puts a child WebView in the transport. Back acts on the child first,
		// stepping from b.do to a.do, then closes it and leaves the main browser on home.
		chrome().onCreateWindow(browser, false, true, new Handler(Looper.getMainLooper()).obtainMessage(1, transport));
		WebView child = transport.getWebView();
		shadowOf(child).pushEntryToHistory("http://m.broadcaster.example/a.do");
		shadowOf(child).pushEntryToHistory("http://m.broadcaster.example/b.do");
		page.onBackPressed();
		assertEquals("http://m.broadcaster.example/a.do", child.getUrl());
		assertEquals(1, page.getBrowserViewCount());
		page.onBackPressed();
		settle();
		assertEquals(0, page.getBrowserViewCount());
		assertEquals(Feature.HOME_URL, browser.getUrl());

		final boolean[] hidden = { false };
		// A custom fullscreen view hides the browser; back must restore it, hide the video
		// container, call onCustomViewHidden and show no dialog.
		chrome().onShowCustomView(new FrameLayout(page), new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertEquals(View.GONE, browser.getVisibility());
		page.onBackPressed();
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.MAIN_RL_VIDEO).getVisibility());
		assertTrue(hidden[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loadErrorOffersRetryOfTheLastUrl() throws Exception {
		start();
		page.browseUrl(NEWS);
		// After the error the WebView sits on another URL, here about:blank, so the retry must use
		// the URL remembered from browseUrl.
		client().onReceivedError(browser, WebViewClient.ERROR_HOST_LOOKUP, "down", NEWS);
		browser.loadUrl("about:blank");
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(NEWS, browser.getUrl());
		assertEquals(View.GONE, page.findViewById(R.id.MAIN_PAGE_PB_PROGRESS).getVisibility());
	}

	@Test
	public void noNetworkAtStartOffersRetryAndCancelExits() throws Exception {
		// With the network off at launch no URL loads and a retry dialog appears; OK after
		// reconnecting loads HOME_URL, and Cancel finishes.
		Intro.network(false);
		page = Intro.launch().get();
		browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		Intro.await(page);
		assertNull(shadowOf(browser).getLastLoadedUrl());
		Intro.network(true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Feature.HOME_URL, browser.getUrl());

		Intro.network(false);
		page = Intro.launch().get();
		Intro.await(page);
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void linkWithoutNetworkShowsTheSimplePopup() throws Exception {
		start();
		Intro.network(false);
		// Without network the link click is consumed and a one-button popup shows the
		// temporary-failure message.
		assertTrue(client().shouldOverrideUrlLoading(browser, NEWS));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.pop_msg_network_tmp_fail), shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void jsBridgeHidesHomeButtonWhileTheMenuIsOpenOffHome() throws Exception {
		start();
		// The bridge is registered under the name android. At home the button stays hidden
		// whatever setPullToRefresh is given.
		MainPage.MenuShowHideBridge bridge = (MainPage.MenuShowHideBridge) shadowOf(browser).getJavascriptInterface("android");
		bridge.setPullToRefresh(false);
		settle();
		assertEquals(View.GONE, homeButton());
		bridge.setPullToRefresh(true);
		settle();
		assertEquals(View.GONE, homeButton());

		open(NEWS, 80);
		assertEquals(View.VISIBLE, homeButton());
		bridge.setPullToRefresh(false);
		settle();
		assertEquals(View.GONE, homeButton());
		// While the flag is false, further progress does not bring the button back; setting it
		// true does.
		chrome().onProgressChanged(browser, 90);
		settle();
		assertEquals(View.GONE, homeButton());
		bridge.setPullToRefresh(true);
		settle();
		assertEquals(View.VISIBLE, homeButton());
	}

	@Test
	public void rotationKeepsTheWebViewState() throws Exception {
		start();
		visit(Feature.HOME_URL);
		visit(NEWS);
		Bundle state = new Bundle();
		// State is saved while home and NEWS are in history, then the activity is torn down fully.
		controller.saveInstanceState(state).pause().stop().destroy();

		start();
		// Restoring into a fresh page brings back NEWS along with its back history, as after a
		// rotation.
		page.onRestoreInstanceState(state);
		assertEquals(NEWS, browser.getUrl());
		assertTrue(browser.canGoBack());
	}

	@Test
	public void newBrowsableIntentLoadsItsWebUrlOnly() throws Exception {
		start();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(NEWS)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Only a browsable VIEW intent with a web URL loads; a tel: link and a non-browsable
		// intent leave NEWS in place.
		controller.newIntent(link);
		assertEquals(NEWS, browser.getUrl());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")).addCategory(Intent.CATEGORY_BROWSABLE));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Feature.LOGIN_URL)));
		assertEquals(NEWS, browser.getUrl());
	}
}
