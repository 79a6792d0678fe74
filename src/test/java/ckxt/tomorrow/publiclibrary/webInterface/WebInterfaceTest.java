/*
 * Tests the app's web calls against the platform server AppHost starts on loopback, reached
 * through the JVM's HTTP proxy setting. Each call gets an anonymous WebInterfaceGetResult that
 * appends "ok" or "code:text" to mReplies. answer() runs the main looper until a reply arrives,
 * and lastCall() reads the newest request the server recorded. setUp clears the stored account so
 * each test starts logged out, and calls that need a session must come after login().
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.entity.GroupEntity;
import ckxt.tomorrow.teacherapp.AppHost;

/** The web layer (WebInterfaceCore, WebInterfaceGetResult) against the stand-in platform on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebInterfaceTest {
	/**
	 * Replies in arrival order; answer() removes the oldest, so a reply left unread would be taken
	 * by the next answer().
	 */
	private final List<String> mReplies = new ArrayList<>();
	/**
	 * Holds the latest success only; a failure leaves it as it was.
	 */
	private WebInterfaceResult mResult;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		// With no account stored, the first request carries no session, as the missing userid in
		// the first test shows.
		DataDictionary.singleton.setAccount(null);
	}

	/** Records each answer as "ok" or "code:text"; a success keeps its result. */
	private WebInterfaceGetResult listener(Context context) {
		return new WebInterfaceGetResult(context) {
			@Override
			protected void onSuccess(WebInterfaceResult result) {
				mResult = result;
				mReplies.add("ok");
			}

			@Override
			protected void onFailure(int code, String errInfo) {
				mReplies.add(code + ":" + errInfo);
			}
		};
	}

	private String answer() {
		// Callbacks run on the main looper, so it must be idled while waiting. After 10 s with no
		// reply this returns "no answer", so the assertion fails with that text instead of
		// hanging.
		new AppHost().waitFor(() -> !mReplies.isEmpty(), 10000);
		return mReplies.isEmpty() ? "no answer" : mReplies.remove(0);
	}

	private JSONObject lastCall() {
		List<JSONObject> events = AppHost.platform.events();
		// The newest event is last; this throws if the server has recorded nothing.
		return events.get(events.size() - 1);
	}

	private void login() {
		AccountInterface.login("13800000001", "123456", listener(null));
		assertEquals("ok", answer());
	}

	@Test
	public void aFailureCodeGivesTheResultTextAndNoSessionIsSentWithoutLogin() {
		AccountInterface.login("13800000001", "wrong", listener(null));
		assertEquals("100:用户名或密码错误", answer());
		assertFalse(lastCall().has("userid"));
		// the app's own log of the call keeps the password out
		assertTrue(ShadowLog.getLogsForTag("MTServiceCore").get(0).msg.contains("userpass=***"));
	}

	@Test
	public void aListDecodesWithAllcountAndTheCallCarriesTheSession() throws Exception {
		login();
		TeacherGroupInterface.getMyGroups("0", "1", "1", listener(null));
		assertEquals("ok", answer());
		// allcount is 2 while the list holds one entry, so allcount is the server's total and not
		// the size of the decoded list.
		assertEquals(2, mResult.allcount);
		assertEquals("八年级(1)班", mResult.ResultList(GroupEntity.class).get(0).name);
		assertEquals(1, mResult.resultList.size());
		assertEquals("100", lastCall().getString("userid"));
	}

	@Test
	public void aNewerLoginOfTheAccountSendsTheOlderSessionBackToLogin() throws Exception {
		login();
		// Logging in again replaces the server's session, and restoring the older account makes
		// the next call send the replaced one.
		AccountEntity older = DataDictionary.singleton.getAccount();
		login();
		DataDictionary.singleton.setAccount(older);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TeacherGroupInterface.getMyGroups("0", "1", "20", listener(activity));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		new AppHost().waitFor(() -> !sent.isEmpty(), 10000);
		assertEquals(101, lastCall().getInt("code"));
		assertEquals(CKApplication.BROADCAST_LOGIN, sent.get(0).getAction());
		assertEquals("100", sent.get(0).getStringExtra("userid"));
		// The stale session reaches no onFailure: it becomes a login broadcast carrying the
		// userid, and mReplies stays empty.
		assertTrue(mReplies.isEmpty());
	}

	@Test
	public void anUploadedImageIsServedBackAtTheAnsweredUrl() throws Exception {
		login();
		byte[] bytes = new byte[1000];
		// i*7 wraps into a byte, e.g. i=40 gives 280, stored as 24, so a truncated or altered
		// download fails the byte-by-byte comparison.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		File file = File.createTempFile("answer", ".png");
		Files.write(file.toPath(), bytes);
		BaseInfoInterface.uploadImage(file.getPath(), listener(null));
		assertEquals("ok", answer());
		try (InputStream in = new URL(mResult.ResultObject(FileUrlEntity.class).url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
