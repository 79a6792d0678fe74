/*
 * Drives the login screen with real input: logIn submits through the password field's editor
 * action and waits for another screen to come up. toastAfter submits through the button and reads
 * the latest toast once the button is enabled again. setUp starts the platform, commits isFirstIn
 * as false in the app's preferences, and launches the first activity, cast to LoginActivity. One
 * test logs two accounts in and checks the remembered-id dropdown across relaunches. The other
 * walks through four refusals.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;

/** Logging in from the login screen, with each refusal the code gives. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * JUnit builds a fresh instance for each test, so each test gets its own host, created before
	 * setUp runs.
	 */
	AppHost host = new AppHost();
	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		// commit writes synchronously, so the flag is already stored when launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("ckxt_student_app_data", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirstIn", false).commit();
		login = (LoginActivity) host.launch();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Logs in with the keyboard's action on the password field, which the layout makes Done. */
	Activity logIn(String name, String password) {
		login.editName.setText(name);
		login.editPassword.setText(password);
		// Masks the action bits out of the field's imeOptions and passes them to onEditorAction,
		// just as pressing the keyboard's action key would.
		login.editPassword.onEditorAction(login.editPassword.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		return host.waitFor(() -> host.top() != login, 5000);
	}

	String toastAfter(String name, String password) {
		login.editName.setText(name);
		login.editPassword.setText(password);
		login.btnLogin.performClick();
		// The wait ends once the login button is enabled again after the attempt, and the toast is
		// read after that.
		host.waitFor(() -> login.btnLogin.isEnabled(), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void teacherReachesTheConsoleAndIsRemembered() {
		logIn("13800000001", "123456");
		host.waitFor(() -> host.find(InteractionMainActivity.class) != null, 5000);
		assertTrue(host.find(InteractionMainActivity.class) != null);
		assertEquals("13800000001", HDTeacherAccountManager.singleton.getAccount().username);

		// A later login screen offers the id in its dropdown and prefills it.
		host.close();
		login = (LoginActivity) host.launch();
		AutoCompleteTextView name = login.findViewById(R.id.edit_name);
		assertEquals("13800000001", name.getAdapter().getItem(0));
		assertEquals("13800000001", name.getText().toString());

		// A second teacher's id comes first, the earlier one next.
		logIn("1", "1");
		host.waitFor(() -> host.find(InteractionMainActivity.class) != null, 5000);
		host.close();
		name = host.launch().findViewById(R.id.edit_name);
		// Dropdown order is newest first: the id that logged in last is item 0.
		assertEquals("1 13800000001", name.getAdapter().getItem(0) + " " + name.getAdapter().getItem(1));
	}

	@Test
	public void refusals() {
		ToastMsg.setContext(null);
		assertEquals("请输入登录账号（身份证号或手机号）", toastAfter("", "123456"));
		assertEquals("请输入登录密码", toastAfter("13800000001", ""));
		assertEquals("用户名或密码错误", toastAfter("13800000001", "wrong"));
		// Account 1001 passes the password check but is refused because it is not a teacher.
		assertEquals("只有教师可以登录教师客户端", toastAfter("1001", "1"));
		// None of the four refusals leaves the login screen.
		assertTrue(host.top() == login);
	}
}
