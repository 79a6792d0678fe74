package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.interaction.InteractionClientService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.simulator.InteractionClientSimulator;
import ckxt.tomorrow.teacherapp.TestInteraction.InteractionClientActivity;
import ckxt.tomorrow.teacherapp.TestInteraction.InteractionServerActivity;

/**
 * The test bench opened as the host opens it, its server screen (test teacher 1/1,
 * group 1) over loopback with a student, and the send and receive history of the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class TestBenchTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AppHost host = new AppHost();
	private Activity bench;
	private InteractionServerActivity server;
	/**
	 * Only the history test sets this, so close() makes it leave only when it exists.
	 */
	private InteractionClientSimulator student;

	@Before
	public void openServer() throws Exception {
		AppHost.startPlatform();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		bench = host.launch("互动测试");
		bench.findViewById(R.id.btnServer).performClick();
		server = (InteractionServerActivity) host.settle();
		// get(1) depends on the order of the screen's visible texts, with the address as the
		// second one.
		assertEquals("127.0.0.1", AppHost.texts(server).get(1));
		// The screen binds the interaction service and logs in as the test teacher 1.
		waitFor(() -> "互动服务连接".equals(ShadowToast.getTextOfLatestToast())
				&& DataDictionary.singleton.getAccount() != null && "1".equals(DataDictionary.singleton.getAccount().userid));
		// The interaction counts as started only when the start button's label changes, which the
		// next wait polls.
		server.findViewById(R.id.btnStart).performClick();
		waitFor(() -> text(server, R.id.btnStart).equals("关闭互动"));
	}

	@After
	public void close() {
		// The simulator and the bench's client service leave only if they joined, and the server
		// service is ended after them, before the host closes.
		if (student != null) student.leaveInteraction();
		InteractionClientService client = host.service(InteractionClientService.class);
		if (client.isInteracting()) client.leaveInteraction();
		host.service(InteractionServerService.class).endInteraction();
		host.close();
	}

	@Test
	public void studentScreenJoinsGetsQuestionAnswersIsLockedAndFollowsDrawing() throws Exception {
		bench.findViewById(R.id.btnClient).performClick();
		InteractionClientActivity client = (InteractionClientActivity) host.settle();
		((EditText) client.findViewById(R.id.editServer)).setText("127.0.0.1");
		((EditText) client.findViewById(R.id.editId)).setText("1001");
		// The wait needs both the client's button label and the server's member count of 1, so it
		// ends only after both sides have seen the join.
		client.findViewById(R.id.btnStart).performClick();
		waitFor(() -> text(client, R.id.btnStart).equals("离开互动")
				&& host.service(InteractionServerService.class).getOnlineMemberTotal() == 1);
		server.findViewById(R.id.btnOnlineMember).performClick();
		// The toast lists the one joined student's name and a total of 1.
		assertEquals("在线人员包括: 张明 合计人数:1", ShadowToast.getTextOfLatestToast());

		// A choice question with the default 4 choices reaches the student, whose answer comes back.
		InteractionServerService service = host.service(InteractionServerService.class);
		// The waits below read this list again without fetching it anew, so they rely on it being
		// the service's live receive history.
		List<InteractionMsgBase> got = host.service(InteractionClientService.class).getHistory(InteractionService.HistoryType.receive);
		pickPicture(server, R.id.btnQuestion);
		waitFor(() -> got.size() == 1);
		QuestionMsg question = (QuestionMsg) got.get(0);
		assertEquals(QuestionMsg.QuestionType.choice, question.mType);
		assertEquals(4, question.mChoiceTotal);
		client.findViewById(R.id.btnAnswerQuestion).performClick();
		// The answer is found through the question's id in the server's send history, and the wait
		// ends once one answer is attached there.
		waitFor(() -> ((QuestionMsg) service.findHistoryById(InteractionService.HistoryType.send, question.mId)).mAnswers.size() == 1);

		server.findViewById(R.id.btnLockScreen).performClick();
		// Every broadcast sent so far is scanned, so the wait passes as soon as any of them is a
		// lock broadcast whose LockScreenMsg has mLock 1.
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (InteractionService.BROADCAST_ACTION_LOCK.equals(i.getAction())
						&& ((LockScreenMsg) i.getParcelableExtra("msg")).mLock == 1) return true;
			}
			return false;
		});

		// The server's action simulator draws over multicast; the student screen counts the actions.
		client.findViewById(R.id.btnSyncSimulate).performClick();
		// Both screens' sync buttons toggle between a start label and a stop label, and the
		// assertions check the label after each press.
		server.findViewById(R.id.btnSyncSimulate).performClick();
		assertEquals("停止同步模拟", text(server, R.id.btnSyncSimulate));
		// actionsSeen starts at 0 here, so any higher value means at least one drawing action
		// reached the student screen.
		waitFor(() -> actionsSeen(client) > 0);
		server.findViewById(R.id.btnSyncSimulate).performClick();
		assertEquals("开始同步模拟", text(server, R.id.btnSyncSimulate));
		client.findViewById(R.id.btnSyncSimulate).performClick();
		assertEquals("开始同步模拟", text(client, R.id.btnSyncSimulate));

		// Ending the interaction drops the student.
		server.findViewById(R.id.btnStart).performClick();
		// The client notices the end only when its button returns to the join label, and the
		// server's button returns to the start label.
		waitFor(() -> text(client, R.id.btnStart).equals("加入互动"));
		assertEquals("开启互动", text(server, R.id.btnStart));
	}

	@Test
	public void historyShowsWhatWasSentAndReceived() throws Exception {
		// The simulator joins as id 1002 without any screen; keeping it in the field lets close()
		// make it leave.
		student = new InteractionClientSimulator(1002);
		student.joinInteraction("127.0.0.1");
		waitFor(() -> host.service(InteractionServerService.class).getOnlineMemberTotal() == 1);
		InteractionServerService service = host.service(InteractionServerService.class);
		pickPicture(server, R.id.btnPicture);
		waitFor(() -> service.getHistory(InteractionService.HistoryType.send).size() == 1);
		// The picture message sent back by the student becomes the server's only received message,
		// which the receive-history toast then counts.
		student.SendPackage(new PictureMsg(null, "http://img.example/Upload/answer.jpg"));
		waitFor(() -> service.getHistory(InteractionService.HistoryType.receive).size() == 1);
		server.findViewById(R.id.btnReceiveHistory).performClick();
		assertEquals("已接收1个消息", ShadowToast.getTextOfLatestToast());

		server.findViewById(R.id.btnSendHistory).performClick();
		// The send history is opened by the button, and the receive history is opened directly
		// with a bare Intent; the asserted labels tell the two screens apart.
		Activity sent = host.settle();
		assertTrue(sent instanceof InteractionHistoryActivity);
		waitFor(() -> grid(sent).getCount() == 1);
		assertTrue(AppHost.texts(sent).containsAll(Arrays.asList("接收人:", "全体人员")));

		Activity received = host.open(new Intent(app, InteractionHistoryActivity.class));
		waitFor(() -> grid(received).getCount() == 1);
		assertTrue(AppHost.texts(received).containsAll(Arrays.asList("发送人:", "刘洋")));
		// Deleting on the receive screen empties only its own grid, and the send screen's grid
		// keeps its one entry.
		received.findViewById(R.id.delete).performClick();
		assertEquals(0, grid(received).getCount());
		assertEquals(1, grid(sent).getCount());
	}

	/**
	 * Both history screens use this same grid id.
	 */
	private static GridView grid(Activity history) {
		return (GridView) history.findViewById(R.id.gridviewreceive);
	}

	/** The last action id the student screen has seen in the drawing broadcast. */
	private static int actionsSeen(InteractionClientActivity client) {
		try {
			// The field is private, so it is read through reflection; if the field is missing, an
			// IllegalStateException is thrown rather than 0 returned.
			java.lang.reflect.Field f = InteractionClientActivity.class.getDeclaredField("mCurrentActionId");
			f.setAccessible(true);
			return f.getInt(client);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Presses the button, chooses the gallery and picks a picture. */
	private static void pickPicture(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// clickOnItem(1) takes the dialog's second choice, and a blank 64 by 48 PNG in the cache
		// directory is then handed back as the picker's result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File file = new File(screen.getCacheDir(), "board.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppHost.answerPicker(screen, file);
	}

	private static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/**
	 * host.waitFor returns the top screen when it stops after up to 10 seconds, so the condition
	 * is asserted again to turn a timeout into a failure that shows the latest toast and that
	 * screen's texts.
	 */
	private void waitFor(BooleanSupplier condition) {
		Activity top = host.waitFor(condition, 10000);
		assertTrue("toast " + ShadowToast.getTextOfLatestToast() + " on " + AppHost.texts(top), condition.getAsBoolean());
	}
}
