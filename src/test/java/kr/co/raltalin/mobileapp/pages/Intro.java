package kr.co.raltalin.mobileapp.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import kr.co.raltalin.mobileapp.R;
import stub.IntroServer;

/**
 * Starts MainPage from the launcher intent with the intro check answered by the intro stand-in
 * (reached through the JVM's HTTPS proxy settings, trusting its certificate in place of the device's), and waits for what the check brings.
 */
public final class Intro {

	private static IntroServer server;

	/** Serves the given JSON, or with null leaves the intro server unreachable. */
	public static void serve(String json) throws Exception {
		stop();
		int port;
		if (json == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		} else {
			Path file = Files.createTempFile("intro", ".json");
			Files.write(file, json.getBytes(StandardCharsets.UTF_8));
			server = IntroServer.start(file, 0);
			port = server.port();
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		HttpsURLConnection.setDefaultSSLSocketFactory(IntroServer.sslContext().getSocketFactory());
	}

	public static void stop() {
		if (server != null) server.stop();
		server = null;
	}

	public static ActivityController<MainPage> launch() {
		Context context = RuntimeEnvironment.getApplication();
		// A device's first WebView allows CookieSyncManager.getInstance(); Robolectric's does not.
		CookieSyncManager.createInstance(context);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MainPage.class, launcher).setup();
	}

	/** Turns the device's network off or back on. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** MainPage after its intro check, with HOME_URL loaded (the intro server unreachable). */
	public static MainPage home() throws Exception {
		serve(null);
		MainPage page = launch().get();
		await(page);
		return page;
	}

	/** Clicks a button of the latest dialog and lets queued messages and view animations run. */
	public static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until the intro check has loaded a URL, shown a dialog or started a page. */
	public static void await(Activity page) throws InterruptedException {
		WebView browser = (WebView) page.findViewById(R.id.MAIN_WV_MAIN);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(browser).getLastLoadedUrl() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog
					|| shadowOf(page).peekNextStartedActivity() != null) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the intro check brought nothing");
	}

	private Intro() {
	}
}
