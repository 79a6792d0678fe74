/*
 * Each test logs in, starts class "1" with three simulated students, and pushes a multi-question
 * set through the console's push screen. Students answer by sending a QuestionAnsMsg through their
 * simulator, with items separated by "&DFJY&", multi-choice letters joined by "|", and "N" counted
 * among the unanswered. Time passes only when tick advances the main looper one second at a time,
 * and ShadowToneGenerator records the countdown beeps. Result and detail screens are read back
 * through their list adapters' row views and the chart's data.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.teacherapp.common.Anticlockwise;

/** A multi-question set from the console, its live view with countdown, race mode, results and details. */
@RunWith(RobolectricTestRunner.class)
public class MoreQuestionsTest {
	private AppHost host;
	private List<AppHost.Student> students;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		host = new AppHost();
		host.loginAsTeacher();
		// The students carry ids 1001–1003, and the list keeps that order, so index 0 is 1001.
		students = host.startClass("1", 1001, 1002, 1003);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void settingsSendTheSetAndTheLiveViewCountsDownWithSounds() {
		Activity live = push("全体答题", "单选题", 3, "12");
		QuestionMsg q = students.get(0).last(QuestionMsg.class);
		assertEquals(QuestionMsg.QuestionType.moreQuestion, q.mType);
		// The description's fields are joined by "&HDKT&". Fields 3 and 4 carry the size, 3, and
		// the time, 12. Field 0 is a .png name and field 5 an http link.
		String[] d = q.mDescribe.split("&HDKT&");
		assertEquals("0 0 3 12", d[1] + " " + d[2] + " " + d[3] + " " + d[4]);
		assertTrue(d[0].endsWith(".png") && d[5].startsWith("http"));
		Anticlockwise clock = (Anticlockwise) live.findViewById(R.id.anticlockwise);
		showWindow(live);
		// Once the window is shown, the clock already reads one second below the 12 that was set.
		assertEquals("00:11", clock.getText().toString());

		ShadowToneGenerator.reset();
		// Two one-second ticks take the clock from 00:11 to 00:09, with one beep per second.
		tick(2);
		assertEquals("00:09", clock.getText().toString());
		assertEquals(2, tones(ToneGenerator.TONE_PROP_BEEP));
		answer(0, "A&DFJY&B&DFJY&C");
		host.waitFor(() -> text(live, R.id.tvReceive).equals("1"), 5000);
		// Sent 3, received 1, and the remaining 2 counted as other.
		assertEquals("3 1 2", text(live, R.id.tvSend) + " " + text(live, R.id.tvReceive) + " " + text(live, R.id.tvOther));

		live.findViewById(R.id.togglebutton).performClick(); // sound off
		ShadowToneGenerator.reset();
		// Three muted seconds take the clock to 00:06 and play no tone.
		tick(3);
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		live.findViewById(R.id.togglebutton).performClick(); // sound on
		tick(6);
		assertEquals("00:00", clock.getText().toString());
		// The counts run from the reset above. The six sounded seconds give five plain beeps and
		// one second tone as the clock reaches 00:00.
		assertEquals(5, tones(ToneGenerator.TONE_PROP_BEEP));
		assertEquals(1, tones(ToneGenerator.TONE_PROP_BEEP2));
		// One more second past zero ends answering: a toast appears and the result screen opens.
		tick(1);
		assertEquals("答题时间结束", ShadowToast.getTextOfLatestToast());
		Activity result = host.waitFor(() -> host.top() instanceof InteractionMoreQuestionsObjectiveAnswerResultActivity, 5000);
		host.waitFor(() -> ((ListView) result.findViewById(R.id.answer_result_list)).getAdapter() != null, 5000);
		assertEquals("1 A：1 人 未作答：2 人", row(result, 0, "A：", "未作答："));
	}

	@Test
	public void settingsClampTooLargeNumbers() {
		InteractionMainActivity console = host.find(InteractionMainActivity.class);
		console.findViewById(R.id.btnPushQuestion).performClick();
		console.findViewById(R.id.btnMoreQuestionsPush).performClick();
		Activity set = host.waitFor(() -> host.top() instanceof InteractionMoreQuestionsPushActivity, 10000);
		set.findViewById(R.id.question_time).performClick();
		EditText size = set.findViewById(R.id.question_size_ed);
		EditText time = set.findViewById(R.id.question_time_ed);
		// typed, so the fields' own text changes in place
		size.getText().replace(0, size.length(), "200");
		time.getText().replace(0, time.length(), "999999");
		// Both fields clamp as they are typed: size 200 becomes 20, and time 999999 becomes 86400,
		// that is 24 × 3600 seconds.
		assertEquals("20 86400", size.getText() + " " + time.getText());
	}

	@Test
	public void inRaceModeTheFirstAnswerEndsTheQuestion() {
		push("全体抢答", "单选题", 3, null);
		long locks = locks(students.get(2));
		// Student index 1 answers first, which ends the race question for everyone.
		answer(1, "B&DFJY&B&DFJY&N");
		Activity result = host.waitFor(() -> host.top() instanceof InteractionMoreQuestionsObjectiveAnswerResultActivity, 5000);
		host.waitFor(() -> ((ListView) result.findViewById(R.id.answer_result_list)).getAdapter() != null, 5000);
		assertEquals("1 B：1 人 未作答：2 人", row(result, 0, "B：", "未作答："));
		// The winner left item 3 as "N", so all three students count as not answering it.
		assertEquals("3 B：0 人 未作答：3 人", row(result, 2, "B：", "未作答："));
		host.waitFor(() -> locks(students.get(2)) > locks, 5000);
		// Exactly one new lock-screen message goes to student index 2 once the question ends.
		assertEquals(locks + 1, locks(students.get(2)));

		// A later answer stays in the question's history after the winner's details are shown.
		QuestionMsg sent = (QuestionMsg) host.service(InteractionServerService.class)
				.findHistoryById(InteractionService.HistoryType.send, students.get(0).last(QuestionMsg.class).mId);
		answer(0, "A&DFJY&A&DFJY&A");
		host.waitFor(() -> sent.mAnswers.size() == 2, 5000);
		// The history holds two answers, yet the details chart still counts only the winner.
		// Percentages are truncated: 1/3 shows 33 and 2/3 shows 66.
		assertEquals("1/3 B:33 未作答:66", chart(details(result, "1")));
		assertEquals(2, sent.mAnswers.size());
	}

	@Test
	public void resultScreensTakeTheKeyAndShowRatesAndDetails() {
		// Each round returns to the console, and the bound count must match this starting value.
		int bound = AppHost.bound();
		Activity r = answeredSet("单选题", "A&DFJY&B&DFJY&C", "A&DFJY&C&DFJY&N", "A&DFJY&D&DFJY&C");
		assertEquals("离散率 1:0 2:33 3:0", rates(r));
		key(r, R.id.a_btn, R.id.b_btn, R.id.c_btn);
		// Rows re-sort by error rate, and the list rounds up. Item 2 has C and D against key B, so
		// 2/3 gives 67. Item 3 has N against key C, so 1/3 gives 34. Item 1 is all correct, giving
		// 0.
		assertEquals("错误率 2:67 3:34 1:0", rates(r));
		Activity d = details(r, "2");
		assertEquals("2/3 B:33 C:33 D:33", chart(d));
		d.findViewById(R.id.next_page).performClick();
		// Item 3's answers C, N, C give C at 66 and unanswered at 33.
		assertEquals("3/3 C:66 未作答:33", chart(d));
		// Next is disabled on the last page.
		assertTrue(!d.findViewById(R.id.next_page).isEnabled());
		d.findViewById(R.id.previous_page).performClick();
		assertEquals("2/3 B:33 C:33 D:33", chart(d));
		back(d, r);
		back(r, host.find(InteractionMainActivity.class));
		assertEquals(bound, AppHost.bound());

		r = answeredSet("多选题", "A|B&DFJY&C&DFJY&A|C|D", "A|B&DFJY&D&DFJY&A|C", "A&DFJY&B&DFJY&N");
		assertEquals("离散率 1:1 2:3 3:1", rates(r));
		// the first item's letters typed out of order
		key(r, R.id.b_btn, R.id.a_btn, R.id.point_btn, R.id.c_btn, R.id.point_btn, R.id.a_btn, R.id.c_btn, R.id.d_btn);
		// Item 2 is C, D, B against C, and item 3 is A|C|D, A|C, N against A|C|D, so each has two
		// wrong and shows 67. Item 1 has only the lone A wrong against A|B, giving 34.
		assertEquals("错误率 2:67 3:67 1:34", rates(r));
		// A is chosen by all three students (100), and B by two (66).
		assertEquals("1/3 A:100 B:66", chart(details(r, "1")));
		back(host.top(), r);
		back(r, host.find(InteractionMainActivity.class));
		assertEquals(bound, AppHost.bound());

		r = answeredSet("判断题", "对&DFJY&错&DFJY&对", "对&DFJY&对&DFJY&N", "错&DFJY&对&DFJY&对");
		assertEquals("离散率 1:50 2:50 3:0", rates(r));
		key(r, R.id.true_btn, R.id.false_btn, R.id.true_btn);
		// Item 2 is 错, 对, 对 against 错, so two are wrong (67). Items 1 and 3 each have one wrong
		// (34), listed in item order.
		assertEquals("错误率 2:67 1:34 3:34", rates(r));
		assertEquals("1/3 对:66 错:33", chart(details(r, "1")));
		back(host.top(), r);
		back(r, host.find(InteractionMainActivity.class));
		assertEquals(bound, AppHost.bound());
	}

	@Test
	public void aStopWithAnHourLeftGivesTheTimeUsed() {
		// For both the photo and subjective types, a 3700-second set is stopped and confirmed, and
		// the clock reads 00:00 afterwards. Closing and confirming returns to the console, which
		// the next round's push needs.
		for (String type : new String[] {"拍照题", "主观题"}) {
			Activity live = push("全体答题", type, 1, "3700");
			live.findViewById(R.id.btnStop).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertEquals(type, "00:00", text(live, R.id.anticlockwise));
			live.findViewById(R.id.btnClose).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.waitFor(() -> host.top() instanceof InteractionMainActivity, 5000);
		}
	}

	@Test
	public void anInvalidKeyIsRefused() {
		Activity r = answeredSet("单选题", "A&DFJY&B&DFJY&C", "A&DFJY&C&DFJY&N", "A&DFJY&D&DFJY&C");
		// Two letters for three items are refused with a toast, and the list keeps its dispersion
		// rates.
		key(r, R.id.a_btn, R.id.b_btn);
		assertEquals("答案数量与题目数量不符", ShadowToast.getTextOfLatestToast());
		assertEquals("离散率 1:0 2:33 3:0", rates(r));
		back(r, host.find(InteractionMainActivity.class));

		r = answeredSet("多选题", "A|B&DFJY&C&DFJY&A|C|D", "A|B&DFJY&D&DFJY&A|C", "A&DFJY&B&DFJY&N");
		// A key with only two items, in the multi-choice format, is refused the same way.
		key(r, R.id.a_btn, R.id.b_btn, R.id.point_btn, R.id.c_btn);
		assertEquals("请按照示例格式输入答案", ShadowToast.getTextOfLatestToast());
		assertEquals("离散率 1:1 2:3 3:1", rates(r));
	}

	/** A normal-mode set of three items that the three students answer; returns its result screen. */
	private Activity answeredSet(String type, String... answers) {
		push("全体答题", type, 3, null);
		for (int i = 0; i < answers.length; i++) answer(i, answers[i]);
		Activity r = host.waitFor(() -> host.top().getClass().getSimpleName().endsWith("AnswerResultActivity"), 5000);
		host.waitFor(() -> ((ListView) r.findViewById(R.id.answer_result_list)).getAdapter() != null, 5000);
		return r;
	}

	/** Types the key on the result screen's keypad and sends it. */
	private static void key(Activity r, int... keys) {
		for (int k : keys) r.findViewById(k).performClick();
		r.findViewById(R.id.teacher_right_answer_send_btn).performClick();
	}

	/** The rate column's header, then each row's item number and rate, in list order. */
	private static String rates(Activity r) {
		StringBuilder b = new StringBuilder(text(r, R.id.question_percent_tv));
		ListView list = (ListView) r.findViewById(R.id.answer_result_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(' ').append(((TextView) row.findViewById(R.id.question_id_tv)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.question_percent_tv)).getText().toString().replace("%", ""));
		}
		return b.toString();
	}

	/** Opens the details of the item with the given number from the result list. */
	private Activity details(Activity r, String item) {
		ListView list = (ListView) r.findViewById(R.id.answer_result_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.question_id_tv)).getText().toString().equals(item)) list.performItemClick(row, i, i);
		}
		Activity d = host.waitFor(() -> host.top().getClass().getSimpleName().endsWith("DeatilsActivity"), 5000);
		host.waitFor(() -> ((ColumnChartView) d.findViewById(R.id.chart)).getColumnChartData().getColumns().size() > 0, 5000);
		return d;
	}

	/** The details page number, then each chart column's label and value. */
	private static String chart(Activity d) {
		ColumnChartData data = ((ColumnChartView) d.findViewById(R.id.chart)).getColumnChartData();
		StringBuilder b = new StringBuilder(text(d, R.id.page_num));
		for (int i = 0; i < data.getColumns().size(); i++) {
			b.append(' ').append(data.getAxisXBottom().getValues().get(i).getLabelAsChars()).append(':')
					.append((int) data.getColumns().get(i).getValues().get(0).getValue());
		}
		return b.toString();
	}

	/** The back key on the screen, then waits until the given screen is on top. */
	private void back(Activity screen, Activity to) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(() -> host.top() == to, 5000);
	}

	/** One result row's item number and the counts that start with the given labels. */
	private static String row(Activity result, int position, String... labels) {
		ListView list = (ListView) result.findViewById(R.id.answer_result_list);
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder b = new StringBuilder(((TextView) row.findViewById(R.id.question_id_tv)).getText());
		for (String label : labels) {
			for (View v : all(row)) {
				if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(label)) b.append(' ').append(((TextView) v).getText());
			}
		}
		return b.toString();
	}

	/** Pushes a set from the console with the given settings; once every student has it, returns the live view. */
	private Activity push(String mode, String type, int size, String time) {
		List<QuestionMsg> before = new ArrayList<>();
		for (AppHost.Student s : students) before.add(s.last(QuestionMsg.class));
		InteractionMainActivity console = host.find(InteractionMainActivity.class);
		console.findViewById(R.id.btnPushQuestion).performClick();
		console.findViewById(R.id.btnMoreQuestionsPush).performClick();
		Activity set = host.waitFor(() -> host.top() instanceof InteractionMoreQuestionsPushActivity, 10000);
		radio(set, mode).performClick();
		radio(set, type).performClick();
		for (int i = 1; i < size; i++) set.findViewById(R.id.size_increase).performClick();
		if (time != null) {
			set.findViewById(R.id.question_time).performClick();
			((EditText) set.findViewById(R.id.question_time_ed)).setText(time);
		}
		set.findViewById(R.id.yes_button).performClick();
		for (int i = 0; i < students.size(); i++) {
			AppHost.Student s = students.get(i);
			QuestionMsg old = before.get(i);
			// The comparison is by reference, so a student who had no question before (null) also
			// passes once one arrives.
			host.waitFor(() -> s.last(QuestionMsg.class) != old, 10000);
			assertTrue(s.last(QuestionMsg.class) != old);
		}
		return host.waitFor(() -> host.top().getClass().getSimpleName().startsWith("InteractionStatistics"), 10000);
	}

	private void answer(int student, String answer) {
		AppHost.Student s = students.get(student);
		// The answer names the id of the last question that student received.
		s.sim.SendPackage(new QuestionAnsMsg(null, s.last(QuestionMsg.class).mId, answer));
	}

	/**
	 * Searches the whole decor view for a radio button with exactly this text, and fails with the
	 * label as its message if there is none.
	 */
	private static RadioButton radio(Activity a, String label) {
		for (View v : all(a.getWindow().getDecorView())) {
			if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(label)) return (RadioButton) v;
		}
		throw new AssertionError(label);
	}

	/**
	 * Pre-order traversal: the view itself comes first, then each child's subtree in child order.
	 */
	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper one second per step, so work posted each second runs in turn
	 * instead of in a single jump.
	 */
	private static void tick(int seconds) {
		for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** What the device's window manager tells the views when the screen comes up: their window is visible. */
	private static void showWindow(Activity a) {
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		AppHost.idle();
	}

	private static long locks(AppHost.Student s) {
		return s.received.stream().filter(m -> m instanceof LockScreenMsg).count();
	}

	private static long tones(int type) {
		return ShadowToneGenerator.getPlayedTones().stream().filter(t -> t.type() == type).count();
	}
}
