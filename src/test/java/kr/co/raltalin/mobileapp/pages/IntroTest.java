/*
 * Runs MainPage's launch check against JSON served through Intro and asserts the outcome: home
 * page loaded, notice page started, upgrade dialog, or tablet layout. Each test serves its JSON
 * before launch and waits with Intro.await; tearDown stops the server.
 */
package kr.co.raltalin.mobileapp.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.analytics.tracking.android.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@After
	public void tearDown() {
		Intro.stop();
	}

	private static String loadedUrl(MainPage page) {
		return shadowOf((WebView) page.findViewById(R.id.MAIN_WV_MAIN)).getLastLoadedUrl();
	}

	@Test
	public void launchShowsIntroTracksPageAndLoadsHomeWhenServiceIsUp() throws Exception {
		// Service up with version 1.0.0 and an update URL; the test expects the home page rather
		// than an upgrade prompt.
		Intro.serve("{\"service_available\":\"yes\",\"version\":\"1.0.0\",\"update_url\":\"market://details?id=x\"}");
		MainPage page = Intro.launch().get();
		View intro = page.findViewById(R.id.MAIN_V_INTRO);
		// Intro and progress bar show right after launch, before the check answers, and the first
		// Tracker entry ends with the main screen's name.
		assertEquals(View.VISIBLE, intro.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.MAIN_PROGRESSBAR).getVisibility());
		assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg.endsWith("01. 메인화면"));

		Intro.await(page);
		assertEquals(Feature.HOME_URL, loadedUrl(page));
		WebView browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		// Loading alone does not hide the intro; the finished callback for HOME_URL does.
		shadowOf(browser).getWebViewClient().onPageFinished(browser, Feature.HOME_URL);
		assertEquals(View.GONE, intro.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.MAIN_PROGRESSBAR).getVisibility());
	}

	@Test
	public void serviceDownOpensNoticeAndFinishesOnItsResult() throws Exception {
		Intro.serve("{\"service_available\":\"no\"}");
		MainPage page = Intro.launch().get();
		Intro.await(page);
		Intent notice = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(NoticePage.class.getName(), notice.getComponent().getClassName());
		// Feeding the notice result back to MainPage makes it finish.
		shadowOf(page).receiveResult(notice, Page.RESPONSE_ACTIVITY_NOTICE, null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void newerVersionAsksToUpgradeAndOkOpensTheUpdateUrl() throws Exception {
		// 1.0.1 draws the upgrade dialog where 1.0.0 did not; OK opens update_url through
		// ACTION_VIEW and finishes the page.
		Intro.serve("{\"service_available\":\"yes\",\"version\":\"1.0.1\",\"update_url\":\"market://details?id=up\"}");
		MainPage page = Intro.launch().get();
		Intro.await(page);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.popup_msg_upgrade), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=up", market.getDataString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void sameOlderOrUnparsableVersionLoadsHome() throws Exception {
		// JSON without service_available still counts as available, and equal, lower, two-part and
		// non-numeric versions all skip the upgrade. The latest dialog persists across passes, so
		// null proves none of them showed one.
		for (String version : new String[] { "1.0.0", "0.9.9", "1.0", "x.1" }) {
			Intro.serve("{\"version\":\"" + version + "\",\"update_url\":\"market://details?id=up\"}");
			MainPage page = Intro.launch().get();
			Intro.await(page);
			assertEquals(version, Feature.HOME_URL, loadedUrl(page));
			assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void unreachableServerOrBadJsonStillLoadsHome() throws Exception {
		// null leaves the intro server unreachable; either failure must fall through to the home
		// page.
		for (String json : new String[] { null, "not json" }) {
			Intro.serve(json);
			MainPage page = Intro.launch().get();
			Intro.await(page);
			assertEquals(Feature.HOME_URL, loadedUrl(page));
		}
	}

	/**
	 * An extra-large landscape configuration must lock the page to landscape and use the wide
	 * intro drawable.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletRunsLandscapeWithTheWideIntro() throws Exception {
		Intro.serve("{\"service_available\":\"yes\"}");
		MainPage page = Intro.launch().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals(R.drawable.intro_hor, shadowOf(page.findViewById(R.id.MAIN_V_INTRO).getBackground()).getCreatedFromResId());
	}
}
