/*
 * Drives BrowserPage and NoticePage under Robolectric, with Intro supplying the home-loaded
 * MainPage, the network switch and dialog clicks. Results are read from shadows: last loaded URL,
 * started intents, result codes and the count of child WebViews. tearDown stops any intro server a
 * test started, so the next test begins with none.
 */
package kr.co.raltalin.mobileapp.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {

	@After
	public void tearDown() {
		Intro.stop();
	}

	/**
	 * Runs the messages already queued on the main looper without advancing its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView browser(Activity page) {
		return (WebView) page.findViewById(R.id.BROWER_PAGE_WV_MAIN);
	}

	@Test
	public void replyLinkOpensBrowserPageWithTitleAndUrlAndCloseFinishes() throws Exception {
		MainPage main = Intro.home();
		WebView mainBrowser = (WebView) main.findViewById(R.id.MAIN_WV_MAIN);
		String reply = "http://livere.co.kr/reply?id=1";
		// A true return means the app, not the WebView, handles the reply link, by starting
		// BrowserPage with an intent the page is then built from.
		assertTrue(shadowOf(mainBrowser).getWebViewClient().shouldOverrideUrlLoading(mainBrowser, reply));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserPage.class.getName(), intent.getComponent().getClassName());

		BrowserPage page = Robolectric.buildActivity(BrowserPage.class, intent).setup().get();
		assertEquals(main.getString(R.string.reply_activity_title), ((TextView) page.findViewById(R.id.share_title)).getText().toString());
		assertEquals(reply, shadowOf(browser(page)).getLastLoadedUrl());

		WebView.WebViewTransport window = browser(page).new WebViewTransport();
		// The Message wraps the transport, so after onCreateWindow the transport holds the child
		// WebView that onCloseWindow then receives.
		shadowOf(browser(page)).getWebChromeClient().onCreateWindow(browser(page), false, true, new Handler(Looper.getMainLooper()).obtainMessage(1, window));
		shadowOf(browser(page)).getWebChromeClient().onCloseWindow(window.getWebView());
		// A second of looper time lets delayed work from closing run before the child count must
		// read zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, page.getBrowserViewCount());

		page.findViewById(R.id.share_top_right).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void retryLoadsTheIntentUrlAndCancelWithoutUrlExits() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserPage.class)
				.putExtra(Feature.EXTRA_SHARE_URL, "http://livere.co.kr/r").putExtra(Feature.EXTRA_SHARE_TITLE, "t");
		// The network is off only while the page is created, so its start shows the retry dialog;
		// the positive click then finds the network back and loads the intent's URL.
		Intro.network(false);
		BrowserPage page = Robolectric.buildActivity(BrowserPage.class, intent).setup().get();
		Intro.network(true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://livere.co.kr/r", shadowOf(browser(page)).getLastLoadedUrl());

		Intro.network(false);
		// A second page is built with the network off, and the negative button finishes it.
		page = Robolectric.buildActivity(BrowserPage.class, intent).setup().get();
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void openersMessageDeliversEachPagesWebView() {
		// Both page classes must take the opener Message from DataManager; since getmMessage
		// clears it, each pass stores a fresh one.
		for (Class<? extends Activity> pageClass : new Class[] { BrowserPage.class, BrowserPage_Test.class }) {
			final List<Message> delivered = new ArrayList<Message>();
			Handler opener = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					delivered.add(msg);
				}
			};
			WebView.WebViewTransport transport = new WebView(RuntimeEnvironment.getApplication()).new WebViewTransport();
			DataManager.getInstance().setmMessage(opener.obtainMessage(7, transport));

			Activity page = Robolectric.buildActivity(pageClass).setup().get();
			// Delivery of the Message is queued, so idle runs it before the transport and the
			// delivery count are checked.
			idle();
			assertSame(pageClass.getName(), browser(page), transport.getWebView());
			assertEquals(pageClass.getName(), 1, delivered.size());
		}
	}

	@Test
	public void noticePlayStoreButtonOpensMarketAndReturns40000() {
		NoticePage page = Robolectric.buildActivity(NoticePage.class).setup().get();
		page.findViewById(R.id.notice_ib_playstore).performClick();
		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store URL carries an hl=ko query, and the page both sets RESPONSE_ACTIVITY_NOTICE as
		// its result and finishes.
		assertEquals("market://details?id=com.example.videoplayer&hl=ko", market.getDataString());
		assertEquals(Page.RESPONSE_ACTIVITY_NOTICE, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}
}
