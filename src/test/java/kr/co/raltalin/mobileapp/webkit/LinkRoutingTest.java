/*
 * Tests for which links leave the WebView, through MainPage's WebViewClient, SBSMobilePolicy and
 * WebIntentHelper. When shouldOverrideUrlLoading returns true, the page has started an activity in
 * place of the load; when it returns false, the WebView loads the URL itself. route() asserts the
 * override and returns the intent that was started. started() also checks that no second intent
 * was queued, so each routed link starts exactly one activity. Packages are installed through the
 * shadow PackageManager between calls to switch a link from the market to the app.
 */
package kr.co.raltalin.mobileapp.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.raltalin.mobileapp.Feature;
import kr.co.raltalin.mobileapp.R;
import kr.co.raltalin.mobileapp.pages.Intro;
import kr.co.raltalin.mobileapp.pages.MainPage;
import kr.co.raltalin.mobileapp.pages.NoticePage;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

	private MainPage page;
	private WebView browser;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		page = Intro.home();
		browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		client = shadowOf(browser).getWebViewClient();
	}

	@After
	public void tearDown() {
		Intro.stop();
	}

	private void install(String packageName) {
		// Only the package name is set. The routes below look packages up by name alone.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(page.getPackageManager()).installPackage(info);
	}

	/** The intent the page started last, for a result or not. */
	private Intent started() {
		ShadowActivity shadow = shadowOf(page);
		Intent intent = shadow.getNextStartedActivity();
		// This also fails the test if one link started more than one activity.
		assertNull(shadow.getNextStartedActivity());
		return intent;
	}

	private Intent route(String url) {
		assertTrue(url, client.shouldOverrideUrlLoading(browser, url));
		return started();
	}

	@Test
	public void linksRouteToAppsPlayersAndPoliciesAndWebPagesStay() {
		// With the target package missing, an intent: URL opens that package's market details
		// page.
		assertEquals("market://details?id=com.example.app",
				route("intent://open/item#Intent;scheme=exampleapp;package=com.example.app;end").getDataString());
		install("com.example.app");
		Intent app = route("intent://open/item#Intent;scheme=exampleapp;package=com.example.app;end");
		assertEquals("com.example.app", app.getPackage());
		assertEquals("exampleapp://open/item", app.getDataString());
		assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

		assertEquals("http://www.example.com/x", route("browser::http://www.example.com/x").getDataString());
		// The "browser::" prefix is removed with or without the intent: wrapper and its
		// #Intent;end suffix, and the rest opens as a plain link.
		assertEquals("http://www.example.com/y", route("intent:browser::http://www.example.com/y#Intent;end").getDataString());
		for (String other : new String[] { "tel:0212345678", "sms:010", "market://details?id=a.b", "kakaolink://send?msg=1" }) {
			Intent view = route(other);
			// These schemes open through ACTION_VIEW with the URL unchanged.
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(other, view.getDataString());
		}

		assertEquals("audio/*", route("http://cdn.example.com/a/song.mp3").getType());
		assertEquals("video/mp4", route("https://cdn.example.com/clip.mp4?x=1").getType());
		// A youtube /v/ link becomes a vnd.youtube: URL carrying the video id.
		assertEquals("vnd.youtube:abc123", route("http://www.youtube.com/v/abc123").getDataString());
		assertEquals("video/*", route("http://live.media.example/ch/1").getType());
		// This URL is started with its data unchanged.
		assertEquals("http://www/partner.example/ad", route("http://www/partner.example/ad").getDataString());
		Intent reply = route("http://livere.co.kr/comment?x=1");
		// A livere comment link starts an activity that carries the link in EXTRA_SHARE_URL.
		assertEquals(Feature.EXTRA_SHARE_URL, "http://livere.co.kr/comment?x=1", reply.getStringExtra(Feature.EXTRA_SHARE_URL));

		// The broadcaster's own page is loaded by the WebView, and nothing is started.
		assertFalse(client.shouldOverrideUrlLoading(browser, "http://m.broadcaster.example/news.do"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void replyLinkOpensThePageOnlyFromMainPage() throws Exception {
		NoticePage notice = Robolectric.buildActivity(NoticePage.class).setup().get();
		// For the livere link the result depends on the caller: false with a NoticePage, true with
		// null. An empty URL on MainPage also gives true, and none of the three starts anything.
		assertFalse(SBSMobilePolicy.findSBSMobilePolicy(notice, "http://livere.co.kr/comment"));
		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(null, "http://livere.co.kr/comment"));
		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(page, ""));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void intentHelperComposesDialsAndLeavesOtherPages() throws Exception {
		// The scheme is matched without regard to case: "SMS:" starts ACTION_SENDTO.
		assertTrue(WebIntentHelper.findIntentPolicy(page, "SMS:010-1234"));
		assertEquals(Intent.ACTION_SENDTO, started().getAction());
		assertTrue(WebIntentHelper.findIntentPolicy(page, "mailto:a@example.com"));
		assertEquals("mailto:a@example.com", started().getDataString());
		assertTrue(WebIntentHelper.findIntentPolicy(page, "tel:112"));
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		// WebIntentHelper returns false for youtube and for a media file even with an uppercase
		// extension, leaving them to other handlers.
		assertFalse(WebIntentHelper.findIntentPolicy(page, "http://www.youtube.com/watch?v=1"));
		assertFalse(WebIntentHelper.findIntentPolicy(page, "http://cdn.example.com/CLIP.MP4"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void kakaoLinkPrefersKakaoTalkThenTstoreThenTheMarket() throws Exception {
		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(page, "kakaolink://send?msg=1"));
		// With neither KakaoTalk nor T store installed, a kakaolink opens KakaoTalk's market page.
		assertEquals("market://details?id=" + Feature.KAKAOTALK_PACKAGE_NAME, started().getDataString());

		install(Feature.TSTORE_PACKAGE_NAME);
		ComponentName tstore = new ComponentName(Feature.TSTORE_PACKAGE_NAME, Feature.TSTORE_PACKAGE_NAME + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(tstore);
		// T store is installed with a MAIN/LAUNCHER activity. With it present but KakaoTalk still
		// missing, the link starts an activity in T store's package.
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(tstore, launcher);
		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(page, "kakaolink://send?msg=1"));
		assertEquals(Feature.TSTORE_PACKAGE_NAME, started().getComponent().getPackageName());

		install(Feature.KAKAOTALK_PACKAGE_NAME);
		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(page, "kakaolink://send?msg=1"));
		// Once KakaoTalk is installed, the kakaolink itself is opened, ahead of T store.
		assertEquals("kakaolink://send?msg=1", started().getDataString());

		assertTrue(SBSMobilePolicy.findSBSMobilePolicy(page, "market://details?id=a.b"));
		// A market link opens unchanged whatever apps are installed.
		assertEquals("market://details?id=a.b", started().getDataString());
	}
}
