/*
 * Logs a teacher in, taps the prepare button to reach the console, and then drives one action of
 * the settings dialog per test: clear cache, change password or log out. Each action is opened
 * through openSettings and accepted through confirm. The tests then check effects beyond the
 * screen: the files left in storage, what the server answers to a login from elsewhere, the
 * account singletons, and the platform's recorded ServiceEnd events. setUp starts the platform
 * before building the host, and tearDown closes the host after every test.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.stream.Stream;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;

/** The console's settings from the app's start: clear cache, change password, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSettingsTest {
	private AppHost host;
	private InteractionMainActivity console;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		host = new AppHost();
		// loginAsTeacher hands back the console activity, which openSettings later taps. The
		// prepare button, however, is taken from whatever screen is on top at this point.
		console = host.loginAsTeacher();
		host.top().findViewById(R.id.btnPrepare).performClick();
		host.settle();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Taps menu, then setting, on the console. Returns whatever waitFor yields after waiting up to
	 * 5000 ms for the settings dialog activity to come to the top.
	 */
	private Activity openSettings() {
		console.findViewById(R.id.btnMenu).performClick();
		console.findViewById(R.id.btnSetting).performClick();
		return host.waitFor(() -> host.top() instanceof InteractionMainSettingDialogActivity, 5000);
	}

	/**
	 * Presses the positive button of the most recently shown alert, so it must come right after
	 * the tap that opens that alert.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void clearCacheShowsTheSizeAndEmptiesTheStorage() throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(CKApplication.FilePath + "lesson.bin", "rw")) {
			// Sets the length to 3 × 1048576 = 3,145,728 bytes, which is 3 MiB, so the size label
			// has to begin with "共3.".
			f.setLength(3 * 1048576);
		}
		// Records the count AppHost.bound reports before clearing, so the test can show that
		// clearing the cache leaves that count unchanged.
		int bound = AppHost.bound();
		Activity settings = openSettings();
		assertTrue(((TextView) settings.findViewById(R.id.memorysize_tv)).getText().toString().startsWith("共3."));
		settings.findViewById(R.id.clearcache_linearlayout).performClick();
		confirm();
		assertTrue(host.settle() == console);
		assertEquals(bound, AppHost.bound());
		// Walks the storage tree recursively. Only regular files are counted, so empty directories
		// may remain.
		try (Stream<java.nio.file.Path> files = Files.walk(new File(CKApplication.StoragePath).toPath())) {
			assertEquals(0, files.filter(Files::isRegularFile).count());
		}
		// A freshly opened settings dialog disables the clear-cache row once nothing is left to
		// clear.
		assertFalse(openSettings().findViewById(R.id.clearcache_linearlayout).isEnabled());
	}

	/** The stand-in's login, as another device calls it. */
	private static JSONObject login(String password) throws Exception {
		// The server's JSON reply to a login from another client. A "code" of 0 means accepted and
		// 100 means refused, as the assertions below use them.
		return ClassSessionTest.loginElsewhere("13800000001", password);
	}

	@Test
	public void changePasswordChangesItOnTheServer() throws Exception {
		// The finally block runs even when an assertion fails, because the server keeps the
		// changed password for later tests in the same JVM.
		try {
			openSettings().findViewById(R.id.changepassword_linearlayout).performClick();
			Activity change = host.waitFor(() -> host.top() instanceof InteractionMainChangePasswordDialogActivity, 5000);
			((EditText) change.findViewById(R.id.old_password_ed)).setText("123456");
			((EditText) change.findViewById(R.id.new_password_ed)).setText("654321");
			((EditText) change.findViewById(R.id.new_password_again_ed)).setText("654321");
			// The change dialog's confirm control reuses the changepassword_linearlayout id from
			// the settings row.
			change.findViewById(R.id.changepassword_linearlayout).performClick();
			confirm();
			host.waitFor(() -> host.top() == console, 10000);
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			// After the change, the old password is refused with 100 and the new one is accepted
			// with 0.
			assertEquals(100, login("123456").getInt("code"));
			assertEquals(0, login("654321").getInt("code"));
		} finally {
			// The stand-in lives as long as the JVM: give the account its password back.
			JSONObject session = login("654321");
			// The password is changed back only if the new one still logs in. The session id from
			// that login is sent as validateCode, and the response stream is opened and closed
			// unread.
			if (session.getInt("code") == 0) {
				String sid = session.getJSONObject("result").getString("sessionid");
				new URL("http://www.edu-service.example/HDAPP/Public/ChangePassword?oldpassword=654321&newpassword=123456&validateCode="
						+ sid).openStream().close();
			}
		}
	}

	@Test
	public void logOutReturnsToLoginWithTheAccountRemoved() {
		// Precondition: setUp's login left an account in the manager.
		assertNotNull(HDTeacherAccountManager.singleton.getAccount());
		// Counts ServiceEnd events before logging out, so that exactly one new event can be
		// required afterwards.
		int ended = ends();
		openSettings().findViewById(R.id.cancellation_linearlayout).performClick();
		confirm();
		Activity login = host.waitFor(() -> host.top() instanceof LoginActivity, 5000);
		assertTrue(login instanceof LoginActivity);
		assertTrue(console.isDestroyed());
		assertNull(HDTeacherAccountManager.singleton.getAccount());
		assertNull(DataDictionary.singleton.getAccount());
		assertEquals("", ((TextView) login.findViewById(R.id.edit_name)).getText().toString());
		// The event can arrive later, so the test waits first and then asserts exactly one more,
		// which also catches a duplicate.
		host.waitFor(() -> ends() > ended, 5000);
		assertEquals(ended + 1, ends());
	}

	private static int ends() {
		// optString returns "" when "action" is missing, so events without that key are skipped
		// instead of throwing.
		return (int) AppHost.platform.events().stream().filter(e -> e.optString("action").equals("ServiceEnd")).count();
	}
}
