/*
 * Robolectric tests for the Page activity base: starting other pages with extras and a request
 * code, sending each popup button's message code to onHandleMessage, what deleteDir leaves in a
 * cache tree, and what AnalyticsManager writes to the tracker log. Each test builds its own page.
 * The popup test uses RecordingPage, which collects the codes in arrival order, so one assertion
 * at the end checks the whole sequence of clicks.
 */
package kr.co.raltalin.mobileapp.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.raltalin.mobileapp.R;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

	/** A page that records the messages its popups send. */
	public static class RecordingPage extends Page {
		/**
		 * Codes in the order the buttons were clicked; a code delivered twice would appear twice.
		 */
		final List<Integer> handled = new ArrayList<Integer>();

		@Override
		protected void onHandleMessage(Message _message) {
			// The code is recorded before super runs, so the list keeps every delivered code
			// whatever the base handler then does with the message.
			handled.add(_message.what);
			super.onHandleMessage(_message);
		}
	}

	@Test
	public void showAndShowForResultStartPagesWithExtrasAndRequestCode() {
		// setup() drives the activity through create, start and resume, so the page can start
		// other activities from the first line.
		Page page = Robolectric.buildActivity(NoticePage.class).setup().get();
		Bundle extras = new Bundle();
		extras.putString("k", "v");
		page.show(BrowserPage.class, extras);
		Intent shown = shadowOf(page).getNextStartedActivity();
		assertEquals(BrowserPage.class.getName(), shown.getComponent().getClassName());
		assertEquals("v", shown.getStringExtra("k"));

		// Null extras must still start the page, with the request code kept unchanged.
		page.showForResult(NoticePage.class, null, Page.REQUEST_ACTIVITY_NOTICE);
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(NoticePage.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(Page.REQUEST_ACTIVITY_NOTICE, forResult.requestCode);
	}

	@Test
	public void eachPopupRoutesItsButtonsToOnHandleMessage() {
		// Each popup is answered right after it is shown, so one dialog is open at a time and each
		// click adds exactly one code.
		RecordingPage page = Robolectric.buildActivity(RecordingPage.class).setup().get();
		page.showPopup(page, "t", "m", 11, R.string.str_ok, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showPopup(page, R.string.str_confirm_title, R.string.str_exit_message, 12, R.string.str_ok, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showSimplePopup(page, "t", "m", 13, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showSimplePopup(page, R.string.str_confirm_title, R.string.str_exit_message, 14, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showRetryPopup(page, "t", "m", 15, 16, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showRetryPopup(page, R.string.str_confirm_title, R.string.str_exit_message, 17, 18, true);
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		page.showSimpleConfirmPopup(page, "t", "m", 19, 20, true);
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		page.showSimpleConfirmPopup(page, R.string.str_confirm_title, R.string.str_exit_message, 21, 22, true);
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		page.showConfirmPopup(page, "t", "m", 23, 24, R.string.str_ok, R.string.str_cancel, true);
		Intro.click(AlertDialog.BUTTON_NEGATIVE);
		page.showConfirmPopup(page, R.string.str_confirm_title, R.string.str_exit_message, 25, 26, R.string.popup_btn_retry, R.string.str_cancel, true);
		// The positive button's label comes from the first of the two button string ids, here
		// popup_btn_retry rather than str_ok.
		assertEquals(page.getString(R.string.popup_btn_retry), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		// The positive button sends the first code and the negative button the second: retry 15/16
		// positive gives 15, 17/18 negative gives 18, confirm 19/20 negative gives 20, 21/22
		// positive gives 21, 23/24 negative gives 24, and 25/26 positive gives 25.
		assertEquals(Arrays.asList(11, 12, 13, 14, 15, 18, 20, 21, 24, 25), page.handled);
		// None of these codes closes the page. Only the exit popup's positive button finishes it,
		// as the next lines check.
		assertFalse(page.isFinishing());

		page.showExitPopup();
		Intro.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void deleteDirEmptiesTheTreeAndKeepsTheFolders() throws Exception {
		Page page = Robolectric.buildActivity(NoticePage.class).setup().get();
		File dir = new File(page.getCacheDir(), "web");
		File sub = new File(dir, "sub");
		assertTrue(sub.mkdirs());
		assertTrue(new File(dir, "a.txt").createNewFile());
		assertTrue(new File(sub, "b.txt").createNewFile());
		// deleteDir returns true here. It removes every file under dir at any depth but keeps the
		// directories, including dir and sub.
		assertTrue(page.deleteDir(page.getCacheDir(), dir));
		assertTrue(sub.isDirectory());
		assertEquals(0, sub.list().length);
		// a.txt is gone and only the empty folder sub remains in dir.
		assertEquals(Arrays.asList("sub"), Arrays.asList(dir.list()));
	}

	@Test
	public void analyticsSendsPageViewsAndEventsButNoNullPage() {
		AnalyticsManager analytics = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication());
		// A null page name must produce no log entry, which is why only two entries are counted
		// below.
		analytics.trackPageView(null);
		analytics.trackPageView("02. 브라우저화면");
		analytics.tracEvent("video", "play", "clip", 3);
		// Tracker writes each view and event with Log.i under Tracker.TAG, and ShadowLog keeps
		// those entries for the test to read.
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(Tracker.TAG);
		assertEquals(2, sent.size());
		// endsWith is used because each message starts with the tracking id. The int 3 passed to
		// tracEvent is logged as "/3".
		assertTrue(sent.get(0).msg.endsWith("view: 02. 브라우저화면"));
		assertTrue(sent.get(1).msg.endsWith("event: video/play/clip/3"));
	}
}
