package kr.co.raltalin.mobileapp.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.raltalin.mobileapp.R;

/**
 * Starts the app as a device would: the intro stand-in serves the file named by -Dintro.file,
 * MainPage starts from the launcher intent, and what the intro check brought is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String file = System.getProperty("intro.file", "stubs/intro/intro.json");
		Intro.serve(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		try {
			MainPage page = Intro.launch().get();
			Intro.await(page);
			String url = shadowOf((WebView) page.findViewById(R.id.MAIN_WV_MAIN)).getLastLoadedUrl();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			Intent started = shadowOf(page).getNextStartedActivity();
			if (url != null) {
				System.out.println("MainPage loaded " + url);
			} else if (dialog != null) {
				System.out.println("MainPage shows the dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
			} else {
				System.out.println("MainPage started " + started.getComponent().getShortClassName());
			}
		} finally {
			Intro.stop();
		}
	}
}
