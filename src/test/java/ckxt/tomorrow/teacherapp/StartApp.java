package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app under Robolectric as its host against the stand-in
 * school platform, from the launcher on. With -Dapp.user and -Dapp.password it leaves the intro of
 * the first run and logs in on the login screen. It prints the visible texts of the screen it ends on and writes it to
 * target/screen.png. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		AppHost.startPlatform();
		AppHost host = new AppHost();
		Activity screen = host.launch();
		String user = System.getProperty("app.user");
		if (user != null && screen instanceof IntroduceActivity) {
			((IntroduceActivity) screen).mGuideBtn.performClick();
			screen = host.settle();
		}
		if (user != null && screen instanceof LoginActivity) {
			((EditText) screen.findViewById(R.id.edit_name)).setText(user);
			((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("app.password", ""));
			((Button) screen.findViewById(R.id.btn_login)).performClick();
			final Activity login = screen;
			screen = host.waitFor(() -> host.top() != login, 10000);
		}
		screen = host.waitFor(() -> false, 1000);
		System.out.println("== screen: " + screen.getClass().getName());
		for (String text : AppHost.texts(screen)) System.out.println("   " + text);
		File png = new File("target/screen.png");
		AppHost.screenshot(screen, png);
		System.out.println("== written: " + png.getAbsolutePath());
	}
}
