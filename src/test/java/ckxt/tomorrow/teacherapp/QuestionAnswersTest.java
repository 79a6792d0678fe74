/*
 * Drives the teacher app under Robolectric against the platform that AppHost simulates. setUp logs
 * the teacher in, starts a class of three simulated students and uploads two coloured answer
 * images. Each test then pushes a question from the console, has students 1001 and 1002 answer
 * through their sims while 1003 stays silent, and checks a statistics, details, contrast,
 * explanation or sync screen. The helpers share the host, console and students fields, and they
 * must run in order: pushAndAnswer, then stop, then close. The pixel helpers draw views into
 * bitmaps so that assertions compare the colours actually drawn.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.activity.SyncActionView;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * From the app's start: the teacher pushes questions from the console to a class of three students, two answer differently, and the statistics, image details, contrast,
 * explanation and synchronized drawing screens work on their answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionAnswersTest {
	/**
	 * Each test instance gets its own host, which owns the activities and the simulated platform
	 * for that test.
	 */
	AppHost host = new AppHost();
	InteractionMainActivity console;
	/**
	 * The tests treat index 0, 1 and 2 as students 1001, 1002 and 1003; answers, locks and control
	 * messages are read from these sims.
	 */
	List<AppHost.Student> students;
	/** The answer images the students 1001 and 1002 uploaded: a blue and a green square. */
	String blue, green;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		// The device's Wi-Fi address; the drawing sync's multicast group is derived from it.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The shadow WifiInfo reports the loopback address, so the sync screens find a connected
		// Wi-Fi with a fixed address.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);

		console = host.loginAsTeacher();
		// Class id "1" with three members; pushAndAnswer later expects the send count to be 3
		// because of this.
		students = host.startClass("1", 1001, 1002, 1003);
		// Both uploads happen before any test body runs, so the platform's event log already holds
		// two SaveImage entries; uploads() is therefore only compared against a count taken
		// earlier.
		blue = upload(Color.BLUE);
		green = upload(Color.GREEN);
	}

	@After
	public void tearDown() {
		// the students leave first, so no member broadcast reaches a screen after the class ended
		for (AppHost.Student s : students) s.sim.leaveInteraction();
		// Waits up to 5 s for the server side to report no online members before the host is
		// closed.
		host.waitFor(() -> host.service(InteractionServerService.class).getOnlineMemberTotal() == 0, 5000);
		host.close();
	}

	@Test
	public void pushEachQuestionTypeAndWatchTheAnswers() throws Exception {
		// Each row holds the console button, the expected question type, the answers of 1001 and
		// 1002, the operation code expected in the session log, and the statistics screen class.
		// The image rows swap blue and green, so the colour check proves that each cell follows
		// its sender and not its position.
		Object[][] types = {
				{R.id.btnChoice, QuestionMsg.QuestionType.choice, "0", "2", "qtdanxt", InteractionStatisticsChoiceActivity.class},
				{R.id.btnMultiChoice, QuestionMsg.QuestionType.multiChoice, "0|1", "1|2", "qtduoxt", InteractionStatisticsChoiceActivity.class},
				{R.id.btnShortAnswer, QuestionMsg.QuestionType.shortAns, blue, green, "qtzg", InteractionStatisticsSubjectiveTopicActivity.class},
				{R.id.btnCapture, QuestionMsg.QuestionType.capture, green, blue, "qtpz", InteractionStatisticsTakingPicturesActivity.class}};
		for (Object[] t : types) {
			Activity stat = pushAndAnswer((int) t[0], (Class<?>) t[5], (String) t[2], (String) t[3]);
			// Student 1003 is read because it never answers; pushAndAnswer has already waited
			// until every student received this question id.
			QuestionMsg question = students.get(2).last(QuestionMsg.class);
			assertEquals(t[1], question.mType);
			// the whiteboard was captured and uploaded; the screen shows it from its URL
			ImageView source = stat.findViewById(R.id.imgQuestion);
			// mDescribe carries the URL of the captured whiteboard; the width test only rules out
			// an empty or tiny image.
			Bitmap captured = fetch(question.mDescribe);
			assertTrue(captured.getWidth() > 100);
			// Not every statistics layout has imgQuestion, so a missing view skips the comparison.
			if (source != null) {
				host.waitFor(() -> loaded(source) != null && loaded(source).getWidth() == captured.getWidth(), 5000);
				assertEquals(captured.getWidth(), loaded(source).getWidth());
			}
			stop(stat);
			// Three students were sent the question and each answer counts one third. For choice,
			// "0" and "2" give A and C at 33 each, and 1003 gives 33 unanswered. For multi-choice,
			// "0|1" and "1|2" give A=1, B=2, C=1, which is 33, 66 and 33, plus 33 unanswered.
			if (t[1] == QuestionMsg.QuestionType.choice) {
				assertChart(stat, new String[]{"A", "C", "未作答"}, new float[]{33, 33, 33});
			} else if (t[1] == QuestionMsg.QuestionType.multiChoice) {
				assertChart(stat, new String[]{"A", "B", "C", "未作答"}, new float[]{33, 66, 33, 33});
			} else {
				Map<String, Integer> shown = new HashMap<>();
				GridView grid = stat.findViewById(R.id.gridMember);
				// Waits until both answer cells exist and both images have finished loading, or
				// the pixel read below would hit a null bitmap.
				host.waitFor(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(1).findViewById(R.id.imgAnswer)) != null
						&& loaded(grid.getChildAt(0).findViewById(R.id.imgAnswer)) != null, 5000);
				for (int i = 0; i < grid.getChildCount(); i++) {
					View cell = grid.getChildAt(i);
					Bitmap answer = loaded(cell.findViewById(R.id.imgAnswer));
					// The pixel (30, 20) lies inside the coloured square that upload draws (x
					// 20–39, y 10–29), so it yields the answer's colour.
					shown.put(((TextView) cell.findViewById(R.id.tvName)).getText().toString(), answer.getPixel(30, 20));
				}
				Map<String, Integer> expected = new HashMap<>();
				// Reference comparison works because the row stores the very String objects held
				// in blue and green.
				expected.put(name("1001"), t[2] == blue ? Color.BLUE : Color.GREEN);
				expected.put(name("1002"), t[2] == blue ? Color.GREEN : Color.BLUE);
				assertEquals(expected, shown);
			}
			close(stat);
			// The operation code appears quoted in the log's JSON text once close has logged the
			// question.
			assertTrue(t[4] + " logged", opers().toString().contains("\"" + t[4] + "\""));
		}
	}

	@Test
	public void zoomAndSaveAnAnswerImage() throws Exception {
		// stoppedShortAnswer leaves two cells laid out, so cell 0 exists for the tap.
		GridView grid = stoppedShortAnswer().findViewById(R.id.gridMember);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity details = host.waitFor(() -> host.top() instanceof ImageDetailsActivity, 5000);
		View image = details.findViewById(R.id.zoom_image_view);
		// Width 60 is the answer image's width, so it tells a loaded answer apart from any
		// placeholder.
		host.waitFor(() -> loaded(image) != null && loaded(image).getWidth() == 60, 5000);
		int color = loaded(image).getPixel(30, 20);
		// The number of square-coloured pixels on screen before zooming is the baseline.
		int before = count(image, color);
		long t = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		// The first finger lands 20 px left of centre. The pointer-down event adds a second finger
		// as index 1, 20 px right of centre. The fingers then spread to 40 px each side, which
		// doubles their distance and about quadruples the square's area, hence more than 3 times
		// the baseline.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
		image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 20));
		image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, x, y, 20));
		image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, x, y, 40));
		assertTrue("zoomed in", count(image, color) > 3 * before);

		// a press released after the tap time but before the long-press time offers no save
		Dialog shown = ShadowAlertDialog.getLatestDialog();
		t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(150);
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper for a second runs any pending long-press callback; if it had run,
		// a new dialog would now be the latest one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown, ShadowAlertDialog.getLatestDialog());
		assertFalse(image.isPressed());

		image.performLongClick();
		// Item 0 of the long-press menu saves the image.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		String url = (String) image.getTag();
		// The tag holds the image URL; the saved file is named after its last path segment inside
		// CKApplication.ImageDetailsPath.
		File saved = new File(CKApplication.ImageDetailsPath + url.substring(url.lastIndexOf('/') + 1));
		host.waitFor(saved::exists, 5000);
		try (InputStream in = new FileInputStream(saved)) {
			// The saved file keeps the original pixels, not the zoomed view, so the same point
			// gives the same colour.
			assertEquals(color, BitmapFactory.decodeStream(in).getPixel(30, 20));
		}
	}

	@Test
	public void compareTwoAnswersAndExplainThem() throws Exception {
		Activity stat = stoppedShortAnswer();
		GridView grid = stat.findViewById(R.id.gridMember);
		// After this button, item taps mark answers for the contrast rather than opening details.
		stat.findViewById(R.id.choice).performClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// as the grid scrolls it binds the chosen cell to another answer, which a tap there chooses
		grid.performItemClick(grid.getAdapter().getView(1, grid.getChildAt(0), grid), 1, 1);
		stat.findViewById(R.id.contrast).performClick();
		Activity contrast = host.waitFor(() -> host.top() instanceof InteractionContrastActivity, 5000);
		ImageView first = contrast.findViewById(R.id.image1);
		host.waitFor(() -> loaded(first) != null && loaded(first).getWidth() == 60, 5000);
		String firstName = ((TextView) contrast.findViewById(R.id.text_name1)).getText().toString();
		String secondName = ((TextView) contrast.findViewById(R.id.text_name2)).getText().toString();
		// Rotating turns the 60x40 image on its side, so the shown width becomes 40.
		contrast.findViewById(R.id.text_rotate1).performClick();
		assertEquals(40, loaded(first).getWidth());

		// tapping an answer saves and uploads the rotated images, then explains from the first
		int uploads = uploads();
		first.performClick();
		Activity explain = host.waitFor(() -> host.top() instanceof InteractionMultiTopicExplanationActivity, 8000);
		assertEquals(uploads + 2, uploads());
		// The list extra carries the URLs of the uploaded, rotated images in order; entry 0 is the
		// first answer, now 40x60.
		ArrayList<String> list = explain.getIntent().getStringArrayListExtra("list");
		Bitmap rotated = fetch(list.get(0));
		assertEquals(40, rotated.getWidth());
		assertEquals(60, rotated.getHeight());
		assertEquals(firstName, text(explain, R.id.text_hint));
		assertEquals("1/2", text(explain, R.id.sum_display));

		// strokes on the first answer are kept (uploaded) when moving on to the second, and back
		SyncActionView board = explain.findViewById(R.id.syncActionView);
		// The board first draws its white background; stroking before that would draw onto an
		// empty view.
		host.waitFor(() -> count(board, Color.WHITE) > 0, 5000);
		// The stroke is later found by counting red pixels, on the board and in the uploaded
		// image.
		stroke(board);
		explain.findViewById(R.id.next).performClick();
		assertEquals(secondName, text(explain, R.id.text_hint));
		assertEquals("2/2", text(explain, R.id.sum_display));
		// the screen's list now gives the first answer as uploaded with the strokes on it
		String rotatedUrl = list.get(0);
		// Polls the screen's list until entry 0 is replaced, which marks the third upload, the
		// first answer with its strokes.
		host.waitFor(() -> !list.get(0).equals(rotatedUrl), 5000);
		assertEquals(uploads + 3, uploads());
		assertTrue(count(fetch(list.get(0)), Color.RED) > 0);
		// The second answer starts with a clean board, and going back brings the first answer's
		// strokes back.
		host.waitFor(() -> count(board, Color.RED) == 0, 5000);
		assertEquals(0, count(board, Color.RED));
		explain.findViewById(R.id.front).performClick();
		assertEquals("1/2", text(explain, R.id.sum_display));
		host.waitFor(() -> count(board, Color.RED) > 0, 5000);
		assertTrue(count(board, Color.RED) > 0);

		explain.findViewById(R.id.img_exit).performClick();
		// Exiting returns to the contrast screen and sends student 1003 a control message with
		// state 0.
		host.waitFor(() -> host.top() == contrast && closedSync(students.get(2)), 5000);
		assertTrue(closedSync(students.get(2)));
	}

	@Test
	public void commentOnAnAnswerWithSynchronizedDrawing() throws Exception {
		Activity stat = stoppedShortAnswer();
		GridView grid = stat.findViewById(R.id.gridMember);
		// The tag of an answer image is its URL; it is resent below so the question's answer order
		// changes.
		String answer = (String) grid.getChildAt(0).findViewById(R.id.imgAnswer).getTag();
		// The binding count from AppHost is recorded here and must be the same again after the
		// student tablet screen is destroyed.
		int bound = AppHost.bound();
		// its student sends the answer again after the stop, which moves it last in the question
		QuestionMsg q = (QuestionMsg) host.service(InteractionServerService.class)
				.findHistoryById(InteractionService.HistoryType.send, stat.getIntent().getIntExtra("questionId", -1));
		// The head of mAnswers is the earliest answer; its sender is found here so that the same
		// sim resends it.
		String first = q.mAnswers.peek().mSenderId;
		students.get(first.equals("1001") ? 0 : 1).sim.SendPackage(new QuestionAnsMsg(null, q.mId, answer));
		host.waitFor(() -> !q.mAnswers.peek().mSenderId.equals(first), 5000);
		// The long-click listener is called directly on cell 0; menu item 1 opens the dialog for
		// choosing whom to sync with, which must list all three students.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Activity pick = host.waitFor(() -> host.top() instanceof InteractionSyncTeacherDialog
				&& ((GridView) host.top().findViewById(R.id.gridSync)).getCount() == 3, 5000);
		assertEquals(3, ((GridView) pick.findViewById(R.id.gridSync)).getCount());
		pick.findViewById(R.id.btnComment).performClick();
		Activity sync = host.waitFor(() -> host.top() instanceof InteractionSyncActivity, 8000);
		// Student 1001 receives the open message, state 1, carrying the answer as background, the
		// teacher as controller and the multicast address.
		ActionControlMsg open = students.get(0).last(ActionControlMsg.class);
		assertEquals(1, open.mState);
		assertEquals(answer, open.mBackground);
		assertEquals(DataDictionary.singleton.getAccount().userid, open.mControllerId);
		assertEquals("224.0.0.1", open.mIP);

		// student 1001's tablet opens its sync screen with the message it received
		AccountEntity teacher = DataDictionary.singleton.getAccount();
		AccountEntity me = new AccountEntity();
		me.userid = "1001";
		me.usertype = AccountEntity.UserType.Student;
		// The account is switched to student 1001 only while the second sync screen is set up,
		// then restored, so that one process hosts both the teacher's and the student's side.
		DataDictionary.singleton.setAccount(me);
		ActivityController<InteractionSyncActivity> tablet = Robolectric.buildActivity(InteractionSyncActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InteractionSyncActivity.class).putExtra("msg", open)).setup();
		DataDictionary.singleton.setAccount(teacher);
		SyncActionView mine = sync.findViewById(R.id.syncActionView);
		SyncActionView theirs = tablet.get().findViewById(R.id.syncActionView);
		host.waitFor(() -> count(mine, Color.WHITE) > 0 && count(theirs, Color.WHITE) > 0, 5000);
		assertEquals(0, count(theirs, Color.RED));
		stroke(mine);
		// The student's view shows the teacher's stroke once its red pixel count matches the
		// teacher's.
		host.waitFor(() -> count(theirs, Color.RED) == count(mine, Color.RED), 5000);
		assertTrue(count(theirs, Color.RED) > 0);
		assertEquals(count(mine, Color.RED), count(theirs, Color.RED));

		// closing ends it on both sides
		sync.findViewById(R.id.img_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(() -> host.top() == stat && closedSync(students.get(0)), 5000);
		assertTrue(closedSync(students.get(0)));
		// what the tablet's InteractionClientService does with the control message it receives
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(InteractionService.BROADCAST_ACTION_CONTROL)
				.putExtra("msg", students.get(0).last(ActionControlMsg.class)));
		AppHost.idle();
		assertTrue(tablet.get().isFinishing());
		// Driving the tablet screen to destroy releases what it bound, so the binding count
		// returns to its earlier value.
		tablet.pause().stop().destroy();
		assertEquals(bound, AppHost.bound());

		close(stat);
		assertTrue(opers().toString().contains("直接讲评=教师讲评"));
	}

	/** Pushes a question from the console's menu; students 1001 and 1002 answer, 1003 does not. */
	Activity pushAndAnswer(int button, Class<?> screen, String answer1, String answer2) {
		console.findViewById(R.id.btnPushQuestion).performClick();
		console.findViewById(button).performClick();
		// Waits up to 10 s for the chosen statistics screen to come on top; its intent carries the
		// new question id.
		Activity stat = host.waitFor(() -> screen.isInstance(host.top()), 10000);
		assertEquals(screen, stat.getClass());
		int id = stat.getIntent().getIntExtra("questionId", -1);
		for (AppHost.Student s : students) {
			host.waitFor(() -> s.last(QuestionMsg.class) != null && s.last(QuestionMsg.class).mId == id, 5000);
			assertEquals(id, s.last(QuestionMsg.class).mId);
		}
		students.get(0).sim.SendPackage(new QuestionAnsMsg(null, id, answer1));
		students.get(1).sim.SendPackage(new QuestionAnsMsg(null, id, answer2));
		// The receive count turns to "2" once both answers arrive; 3 were sent and 1003 counts as
		// other.
		host.waitFor(() -> text(stat, R.id.tvReceive).equals("2"), 8000);
		assertEquals("3", text(stat, R.id.tvSend));
		assertEquals("2", text(stat, R.id.tvReceive));
		assertEquals("1", text(stat, R.id.tvOther));
		return stat;
	}

	/** Stops the answering; every student's screen is locked. */
	void stop(Activity stat) {
		// Lock messages are counted before stopping, because earlier questions already locked the
		// students; each stop adds one per student.
		int locks = locks();
		stat.findViewById(R.id.btnStop).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(() -> locks() == locks + 3, 5000);
		assertEquals(locks + 3, locks());
		for (AppHost.Student s : students) assertEquals(1, s.last(LockScreenMsg.class).mLock);
	}

	int locks() {
		int n = 0;
		for (AppHost.Student s : students) for (Object m : s.received) if (m instanceof LockScreenMsg) n++;
		return n;
	}

	/**
	 * Returns the short-answer statistics screen after stopping, with both answer cells laid out.
	 */
	Activity stoppedShortAnswer() {
		Activity stat = pushAndAnswer(R.id.btnShortAnswer, InteractionStatisticsSubjectiveTopicActivity.class, blue, green);
		stop(stat);
		GridView grid = stat.findViewById(R.id.gridMember);
		host.waitFor(() -> grid.getChildCount() == 2, 5000);
		return stat;
	}

	/** Closes the statistics screen, which logs the question. */
	void close(Activity stat) {
		// The log's length before closing lets the wait tell when this question's entry has been
		// appended.
		int logged = opers().length();
		stat.findViewById(R.id.btnClose).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(() -> host.top() == console && opers().length() > logged, 5000);
		assertEquals(console, host.top());
	}

	static boolean closedSync(AppHost.Student s) {
		// Returns false when the student never got a control message, and also when its last one
		// still has state 1 (open).
		return s.last(ActionControlMsg.class) != null && s.last(ActionControlMsg.class).mState == 0;
	}

	void assertChart(Activity stat, String[] labels, float[] percents) {
		ColumnChartView chart = stat.findViewById(R.id.chart);
		assertTrue(chart.isShown());
		ColumnChartData data = chart.getColumnChartData();
		List<Column> columns = data.getColumns();
		assertEquals(labels.length, columns.size());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], new String(data.getAxisXBottom().getValues().get(i).getLabelAsChars()));
			// The expected percentages are whole numbers, so values within 0.01 of 33 or 66 pass
			// and the formatted label reads "33.0%" or "66.0%".
			assertEquals(percents[i], columns.get(i).getValues().get(0).getValue(), 0.01);
			// the chart draws the last n chars of its 64-char buffer, n being what the formatter returns
			char[] label = new char[64];
			int n = columns.get(i).getFormatter().formatChartValue(label, columns.get(i).getValues().get(0));
			assertEquals((int) percents[i] + ".0%", new String(label, 64 - n, n));
		}
	}

	String name(String id) {
		return host.service(InteractionServerService.class).findMemberById(id).mName;
	}

	/** The class session's operation log on the platform. */
	JSONArray opers() {
		// The session id comes from the console's preferences; optJSONArray gives null when the
		// session has no "oper" entry.
		return AppHost.platform.course(DataSharedPreferencesPublicUtil.getHdcourseid(console)).optJSONArray("oper");
	}

	int uploads() {
		int n = 0;
		// Counts every SaveImage event on the platform, including the two uploads from setUp.
		for (JSONObject e : AppHost.platform.events()) if ("SaveImage".equals(e.optString("action"))) n++;
		return n;
	}

	/** A student's tablet uploads an answer photo: a square of the colour on white, 60x40. */
	String upload(int color) throws Exception {
		// A 60x40 white image with a 20x20 square at x 20–39 and y 10–29 in the given colour.
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int x = 20; x < 40; x++) for (int y = 10; y < 30; y++) b.setPixel(x, y, color);
		File f = File.createTempFile("answer", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AtomicReference<String> url = new AtomicReference<>();
		// Only success sets the URL; on failure it stays null, so the wait times out and the
		// assertion fails.
		BaseInfoInterface.uploadImage(f.getPath(), new WebInterfaceGetResult(null) {
			protected void onSuccess(WebInterfaceResult r) {
				url.set(r.ResultObject(FileUrlEntity.class).url);
			}

			protected void onFailure(int code, String errInfo) {
			}
		});
		host.waitFor(() -> url.get() != null, 5000);
		assertNotNull(url.get());
		return url.get();
	}

	static Bitmap fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// BitmapFactory returns null when the bytes are not an image.
			return BitmapFactory.decodeStream(in);
		}
	}

	static Bitmap loaded(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Null until the ImageView holds a BitmapDrawable, which is how the waits detect that
		// loading has finished.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** How many of the view's drawn pixels have the colour. */
	static int count(View v, int color) {
		// The view is drawn at its current size; createBitmap rejects a width or height of 0, so
		// the view must be laid out first.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return count(b, color);
	}

	static int count(Bitmap b, int color) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		// Only exact ARGB matches count, so anti-aliased edge pixels are left out.
		for (int p : px) if (p == color) n++;
		return n;
	}

	/** A finger drawn across the middle of the view. */
	static void stroke(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// Goes down at x=10, moves every 20 px from x=30 to near the right edge, and lifts 10 px
		// from the edge, all with one timestamp.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 30; x < v.getWidth() - 10; x += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 10, y, 0));
	}

	/** Two fingers half apart either side of (x, y). */
	static MotionEvent pinch(long t, int action, float x, float y, float half) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The two pointers need distinct ids, 0 and 1, to be treated as two fingers.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x - half;
		coords[1].x = x + half;
		coords[0].y = coords[1].y = y;
		coords[0].pressure = coords[1].pressure = 1;
		// Builds a two-pointer event with precision 1 in x and y, on device 0 and with no flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
