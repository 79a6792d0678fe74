/*
 * Each test drives the teacher console's class session from the launcher, through AppHost, which
 * runs the app's activities and services under Robolectric against the loopback platform and FTP
 * servers. Students are InteractionClientSimulator instances wrapped in AppHost.Student, and the
 * tests poll the messages they keep through waitFor. setUp must call startPlatform before creating
 * the host so that storage is emptied and the proxy points at this sandbox. tearDown closes
 * students, screens and services so that the next test can bind the same ports. Native graphics
 * mode lets views be drawn and bitmaps read, which the QR and push-screen tests need.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;

/**
 * The class session from the console, each job from the app's start: what's new, start a class
 * with students joining, the join QR code, the roster, lock, push screen, end, kicked out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassSessionTest {
	private AppHost host;
	/**
	 * Set only by classWithTwo or by a test that fetches it itself; null otherwise.
	 */
	private InteractionServerService server;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// Without this the interaction service keeps its port and the students stay connected into
		// the next test.
		host.close();
	}

	/** Logs in, starts a class of group 1 with students 1001 and 1002 joined; returns the console. */
	private InteractionMainActivity classWithTwo() {
		InteractionMainActivity console = host.loginAsTeacher();
		host.startClass("1", 1001, 1002);
		// The service exists once provideServices ran during launch, so it can only be fetched
		// after login.
		server = host.service(InteractionServerService.class);
		return console;
	}

	private static List<String> events(String action) {
		List<String> out = new ArrayList<>();
		for (JSONObject e : AppHost.platform.events()) {
			// optString gives "" when a request has no action field, so such requests never match
			// a named action.
			if (e.optString("action").equals(action)) out.add(e.toString());
		}
		return out;
	}

	@Test
	public void whatsNewShowsGetVersionsTextOnce() {
		host.login("13800000001", "123456");
		// On the first login of a fresh sandbox the seen flag is unset, so the what's-new prompt
		// comes up.
		Activity tip = host.waitFor(() -> host.top() instanceof NewVersionFunctionPromptsActivity, 10000);
		assertEquals("互动课堂(教师端)1.2.0版本更新内容", ((TextView) tip.findViewById(R.id.version_title)).getText().toString());
		assertTrue(((TextView) tip.findViewById(R.id.version_info)).getText().toString().startsWith("新版功能：\n1. 课堂互动支持多题连发与抢答；"));
		tip.findViewById(R.id.close).performClick();
		assertTrue(host.settle() instanceof InteractionWelcomeActivity);

		// Records how many version requests the first login made, so the relogin can be checked
		// for adding none.
		int asked = events("GetVersion").size();
		host.close();
		// A new host in the same sandbox keeps SharedPreferences, so the prompt counts as already
		// seen.
		host = new AppHost();
		host.login("13800000001", "123456");
		// The condition is never true, so this just runs the app for 1.5 s, giving a prompt time
		// to appear if it would.
		host.waitFor(() -> false, 1500);
		assertTrue(host.top() instanceof InteractionWelcomeActivity);
		assertEquals(asked, events("GetVersion").size());
	}

	@Test
	public void startClassLetsTheGroupJoinAndRefusesAStranger() throws Exception {
		InteractionMainActivity console = host.loginAsTeacher();
		host.top().findViewById(R.id.btnStart).performClick();
		Activity start = host.waitFor(() -> host.top() instanceof InteractionStartActivity
				&& ((GridView) host.top().findViewById(R.id.gridview)).getCount() == 2, 10000);
		List<String> names = AppHost.texts(start);
		assertTrue(names.toString(), names.contains("八年级(1)班") && names.contains("八年级(2)班") && names.contains("共6人"));
		GridView grid = (GridView) start.findViewById(R.id.gridview);
		// Cell 0 is the first group, the one the assertions below expect.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		host.waitFor(() -> host.top() == console && console.findViewById(R.id.btnClose).isShown(), 10000);
		assertEquals("八年级(1)班", ((TextView) console.findViewById(R.id.btnGroup)).getText().toString());
		server = host.service(InteractionServerService.class);
		assertTrue(server.isInteracting());
		// The member total is the group's full roster of 6, not the number online.
		assertEquals(6, server.getMemberTotal());
		String course = DataSharedPreferencesPublicUtil.getHdcourseid(console);
		assertEquals("1", AppHost.platform.course(course).getString("groupid"));

		AppHost.Student zhang = host.join(1001);
		host.join(1002);
		// Student 1008 is outside the group, so the server refuses it and its simulator stops
		// interacting.
		AppHost.Student stranger = host.join(1008);
		// The service's count and the platform's online record update separately, so all three
		// conditions are awaited together.
		host.waitFor(() -> server.getOnlineMemberTotal() == 2 && !stranger.sim.isInteracting()
				&& AppHost.platform.course(course).optJSONObject("online").length() == 2, 10000);
		assertEquals(2, server.getOnlineMemberTotal());
		assertFalse(stranger.sim.isInteracting());
		JSONObject online = AppHost.platform.course(course).getJSONObject("online");
		assertTrue(online.toString(), online.has("1001") && online.has("1002"));

		zhang.sim.leaveInteraction();
		// Leaving must clear the student from both the service's count and the platform's online
		// record.
		host.waitFor(() -> server.getOnlineMemberTotal() == 1 && !AppHost.platform.course(course).optJSONObject("online").has("1001"), 10000);
		assertEquals(1, server.getOnlineMemberTotal());
		JSONObject left = AppHost.platform.course(course).getJSONObject("online");
		assertTrue(left.toString(), left.has("1002") && left.length() == 1);
	}

	@Test
	public void qrCodeHoldsTheAddressStudentsJoinAt() throws Exception {
		InteractionMainActivity console = classWithTwo();
		console.findViewById(R.id.btnQrCode).performClick();
		Activity qr = host.settle();
		assertTrue(qr instanceof ShowQRCodeActivity);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView_QRCode)).getDrawable();
		// The console shows its first non-loopback IPv4 address: the host must have one.
		assertNotNull("no address to show: the host has no non-loopback IPv4 address", image);
		Bitmap code = image.getBitmap();
		// The pixels are copied out because ZXing reads an int array of colours, not an Android
		// Bitmap.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String address = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// The decoded text must be a dotted IPv4 address outside 127.x, and the caption must end
		// with that same address.
		assertTrue(address, address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !address.startsWith("127."));
		assertTrue(((TextView) qr.findViewById(R.id.textView_QRCode)).getText().toString().endsWith("IP：" + address));

		// Built directly rather than through host.join, so close() does not know it; it leaves on
		// its own at the end.
		AppHost.Student scanned = new AppHost.Student(1003);
		scanned.sim.joinInteraction(address);
		// Three online: the two joined by classWithTwo plus the one that used the scanned address.
		host.waitFor(() -> server.getOnlineMemberTotal() == 3, 10000);
		assertEquals(3, server.getOnlineMemberTotal());
		scanned.sim.leaveInteraction();
		qr.findViewById(R.id.close_QRCode).performClick();
		assertTrue(host.settle() == console);
	}

	/** The roster's members shown as online, by name. */
	private static List<String> shownOnline(Activity roster) {
		GridView grid = (GridView) roster.findViewById(R.id.groupList_gridView);
		// Online members are drawn in white, so text colour is how a cell is judged online.
		int white = roster.getResources().getColor(R.color.white);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			// getView with no recycled view builds a fresh cell from the adapter's current data,
			// not the cell on screen.
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.memberList_name);
			if (cell.getCurrentTextColor() == white) out.add(cell.getText().toString());
		}
		return out;
	}

	@Test
	public void rosterShowsWhoIsOnlineAndRefreshes() {
		InteractionMainActivity console = classWithTwo();
		console.findViewById(R.id.btnMenu).performClick();
		console.findViewById(R.id.btnMember).performClick();
		Activity roster = host.waitFor(() -> host.top() instanceof InteractionMemberActivity
				&& ((TextView) host.top().findViewById(R.id.onlineMember)).getText().toString().equals("2"), 10000);
		assertEquals("八年级(1)班", ((TextView) roster.findViewById(R.id.className)).getText().toString());
		assertEquals("6", ((TextView) roster.findViewById(R.id.groupMember)).getText().toString());
		assertEquals(6, ((GridView) roster.findViewById(R.id.groupList_gridView)).getCount());
		assertEquals(List.of("张明", "刘洋"), shownOnline(roster));

		host.join(1003);
		host.waitFor(() -> ((TextView) roster.findViewById(R.id.onlineMember)).getText().toString().equals("3"), 10000);
		assertEquals("3", ((TextView) roster.findViewById(R.id.onlineMember)).getText().toString());
		// The join toast reports the new total, 3.
		assertEquals("陈静加入互动 互动总数3", ShadowToast.getTextOfLatestToast());

		// Counts member-list requests so the wait below can tell when the refresh has reached the
		// platform.
		int asked = events("GetGroupTeamMember").size();
		roster.findViewById(R.id.image_Renovate).performClick();
		host.waitFor(() -> events("GetGroupTeamMember").size() > asked, 10000);
		// The request having been made is not enough; settling lets the reply be applied before
		// the cells are read.
		host.settle();
		// The third student shows as online only once the list has been refreshed.
		assertEquals(List.of("张明", "刘洋", "陈静"), shownOnline(roster));
		assertEquals("3", ((TextView) roster.findViewById(R.id.onlineMember)).getText().toString());
		roster.findViewById(R.id.quit).performClick();
		assertTrue(host.settle() == console);
	}

	/** Waits until every student's last lock message is the given state. */
	private void awaitLock(List<AppHost.Student> students, int lock) {
		// Each student's latest lock message decides; 1 is the state sent when the class starts
		// and 0 the state after an unlock press.
		host.waitFor(() -> students.stream().allMatch(st -> st.last(LockScreenMsg.class) != null
				&& st.last(LockScreenMsg.class).mLock == lock), 10000);
		// Asserted after the wait so that a timeout fails here with the student's actual state.
		for (AppHost.Student st : students) assertEquals(lock, st.last(LockScreenMsg.class).mLock);
	}

	@Test
	public void lockButtonLocksAndUnlocksTheStudents() {
		InteractionMainActivity console = host.loginAsTeacher();
		List<AppHost.Student> students = host.startClass("1", 1001, 1002);
		awaitLock(students, 1);
		Button lock = (Button) console.findViewById(R.id.btnLockScreen);
		// With the students locked, the button offers the opposite action, and its label flips
		// after each send.
		assertEquals("全体解锁", lock.getText().toString());
		console.findViewById(R.id.btnMenu).performClick();

		lock.performClick();
		awaitLock(students, 0);
		host.waitFor(() -> lock.getText().toString().equals("全体锁屏"), 5000);
		assertEquals("全体锁屏", lock.getText().toString());
		assertEquals("发送解锁完成", ShadowToast.getTextOfLatestToast());

		lock.performClick();
		awaitLock(students, 1);
		host.waitFor(() -> lock.getText().toString().equals("全体解锁"), 5000);
		assertEquals("发送锁屏完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushScreenSendsTheUploadedCapture() throws Exception {
		InteractionMainActivity console = host.loginAsTeacher();
		List<AppHost.Student> students = host.startClass("1", 1001, 1002);
		console.findViewById(R.id.btnMenu).performClick();
		console.findViewById(R.id.btnPushScreen).performClick();
		// Both students must get the picture message, and the two must carry one and the same URL.
		host.waitFor(() -> students.stream().allMatch(st -> st.last(PictureMsg.class) != null), 10000);
		String url = students.get(0).last(PictureMsg.class).mPicture;
		assertEquals(url, students.get(1).last(PictureMsg.class).mPicture);

		// The captures are sorted by name and the last one is taken as the capture that was
		// pushed.
		File[] shots = new File(CKApplication.ImagePath).listFiles((d, n) -> n.endsWith(".png"));
		Arrays.sort(shots);
		byte[] shot = Files.readAllBytes(shots[shots.length - 1].toPath());
		// The file served at the URL must equal the local capture byte for byte, so the upload
		// stored it unchanged.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(shot, in.readAllBytes());
		}
		Bitmap served = BitmapFactory.decodeByteArray(shot, 0, shot.length);
		View source = console.getWhiteboard().findViewById(R.id.slateView);
		// The capture has the pixel size of the whiteboard's slate view.
		assertEquals(source.getWidth() + "x" + source.getHeight(), served.getWidth() + "x" + served.getHeight());
		// The push button comes back enabled once the push has completed.
		host.waitFor(() -> console.findViewById(R.id.btnPushScreen).isEnabled(), 5000);
		assertTrue(console.findViewById(R.id.btnPushScreen).isEnabled());
	}

	@Test
	public void closeEndsTheClassAndCleansTheSessionFiles() throws Exception {
		InteractionMainActivity console = host.loginAsTeacher();
		List<AppHost.Student> students = host.startClass("1", 1001, 1002);
		String course = DataSharedPreferencesPublicUtil.getHdcourseid(console);
		// Both session files exist while the class is open; closing must delete them.
		assertTrue(new File(CKApplication.HdktFilePath).exists());
		assertTrue(new File(CKApplication.HdktTimeFilePath).exists());

		console.findViewById(R.id.btnClose).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定关闭互动？", shadowOf(ask).getMessage().toString());
		// Closing goes through the confirmation dialog; its positive button ends the class.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits both for the platform to record an end time and for the app to delete its session
		// file.
		host.waitFor(() -> !AppHost.platform.course(course).optString("endtime").isEmpty()
				&& !new File(CKApplication.HdktFilePath).exists(), 10000);
		assertFalse(AppHost.platform.course(course).getString("endtime").isEmpty());
		host.waitFor(() -> students.stream().noneMatch(st -> st.sim.isInteracting()), 5000);
		assertFalse(students.get(0).sim.isInteracting() || students.get(1).sim.isInteracting());
		assertFalse(host.service(InteractionServerService.class).isInteracting());
		assertFalse(new File(CKApplication.HdktFilePath).exists() || new File(CKApplication.HdktTimeFilePath).exists());
		// Ending resets the stored course id to "0".
		assertEquals("0", DataSharedPreferencesPublicUtil.getHdcourseid(console));
		assertTrue(console.findViewById(R.id.btnOpen).isShown() && !console.findViewById(R.id.btnClose).isShown());
	}

	/** The account logs in on another device: the stand-in's login, as the app calls it. */
	static JSONObject loginElsewhere(String user, String password) throws Exception {
		// Goes through the JVM proxy setting, so the request reaches the loopback platform server
		// like the app's own calls.
		URL login = new URL("http://www.edu-service.example/HDAPP/Public/login?username=" + user + "&userpass=" + password);
		try (InputStream in = login.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aLoginElsewhereSendsTheConsoleBackToLogin() throws Exception {
		InteractionMainActivity console = host.loginAsTeacher();
		List<AppHost.Student> students = host.startClass("1", 1001);
		// Code 0 means the second login succeeded, and the console's session is now the older one.
		assertEquals(0, loginElsewhere("13800000001", "123456").getInt("code"));

		console.findViewById(R.id.btnMenu).performClick();
		// Pushing the screen makes the console call the platform with its replaced session, which
		// sends the app back to login.
		console.findViewById(R.id.btnPushScreen).performClick();
		Activity login = host.waitFor(() -> host.top() instanceof LoginActivity, 10000);
		assertTrue(login instanceof LoginActivity);
		// Once the login screen is up the console is either still finishing or already destroyed;
		// either state passes.
		assertTrue(console.isFinishing() || console.isDestroyed());
		assertEquals("当前用户在其他设备上登录", ShadowToast.getTextOfLatestToast());
		// With the console gone, the student's session ends as well.
		host.waitFor(() -> !students.get(0).sim.isInteracting(), 5000);
		assertFalse(students.get(0).sim.isInteracting());
	}
}
