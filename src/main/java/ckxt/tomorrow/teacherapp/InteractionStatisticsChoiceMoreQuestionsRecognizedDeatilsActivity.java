/*
 * Shows statistics for one question of a sent question message: how many pushed members answered
 * it, a column chart of the share choosing each option, and lists of who submitted and who did
 * not. From these the teacher can start a synchronized drawing session on the question image.
 * onCreate reads the intent extras, wires the views and binds the interaction server. The bind
 * callback looks the question up in the server's send history, loads its image, switches the
 * screen to the stopped state and calls updateView, which fills the counters and, while the chart
 * is visible, calls updateChart. The page buttons move mTestId between 1 and mQuestionSize, and
 * answerAt picks that question's part out of each answer string. Chart taps, the submitted list
 * and the comment button all lead to startSyncDraw, and onActivityResult calls startSyncDraw again
 * when the sync activity returns data.
 */
package ckxt.tomorrow.teacherapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import lecho.lib.hellocharts.formatter.ColumnChartValueFormatter;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 统计
 */
public class InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity extends InteractionActivityBase {

	private Context mContext;

	/**
	 * Indexed by option number 0..11; each list holds the answer messages that picked that option
	 * for the current question, and updateChart clears and refills all twelve on every call.
	 */
	private List<QuestionAnsMsg>[] mChoices = new List[12]; // 学生答案选择

	/**
	 * Upper bound for mTestId when paging; it defaults to 1 when the extra is missing.
	 */
	private int mQuestionSize;// 测试题数量

	private ColumnChartView mChart;

	/**
	 * Parallel to mColumnChartViewItem: entry k holds the answers behind chart column k, for the
	 * non-empty options in ascending order, so the tap handler can map a column index back to
	 * students; the unanswered column comes after the last entry.
	 */
	private ArrayList<List<QuestionAnsMsg>> mColumnChartViewChoices = new ArrayList<List<QuestionAnsMsg>>();

	/**
	 * Option number behind chart column k; e.g. if only options 0 and 2 were picked this holds [0,
	 * 2].
	 */
	private ArrayList<Integer> mColumnChartViewItem = new ArrayList<Integer>();

	private ServiceConnection mServiceConnection;
	private InteractionServerService mInteractionServer;
	/**
	 * Null until the service bind callback finds the question; updateView, onResume, getsubmit and
	 * getnosubmit skip their work while it is null.
	 */
	private QuestionMsg mQuestionMsg;

	private LinearLayout mSubmitLayout;// 已交半部分
	private LinearLayout mNoSubmitLayout;// 未交半部分

	private List<InteractionMember> mMaxPushMembersList;// 发送列表信息
	/**
	 * Rebuilt by updateChart only when the unanswered column is drawn, and read by the tap handler
	 * for that column.
	 */
	private List<InteractionMember> mMaxNoSendMembersList;// 未交列表信息
	private String mAnswerQuestionsTime;// 答题时间
	private int mQuestionMode;// 测试题类型
	/**
	 * 1-based index of the question shown; answerAt subtracts 1 to pick the matching part of each
	 * answer.
	 */
	private int mTestId;// 每一个题目的位置
	/**
	 * Compared with each answer's mId in mode 1 to keep only the answers of one send.
	 */
	private int mSendId;// 发送列表位置
	/**
	 * Set from the sixth separator field of the question description in the bind callback; used by
	 * the image view, the full-screen view and every sync drawing session.
	 */
	private String mQuestionUrlImg=""; //题目的url图片

	private RelativeLayout mDetailsShowLayout;// 细节部分
	private ImageButton mOpenDetailsShowLayoutBtn;// 打开细节按钮
	private Button mPreviousPageBtn,mNextPageBtn;
	private TextView mPageNumTv;
	private ImageView mQuestionImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_statistics_choice_more_questions_recognized_details);

		// Runs before the view setup because mTestId and mQuestionSize are needed for the page
		// label and button states at the end of onCreate.
		getIntentUtil();

		mSubmitLayout = (LinearLayout) findViewById(R.id.submit_layout);
		mNoSubmitLayout = (LinearLayout) findViewById(R.id.nosubmit_layout);
		mSubmitLayout.setOnClickListener(mOnSubmitLayoutClick);
		mNoSubmitLayout.setOnClickListener(mOnNoSubmitLayoutClick);

		mContext = InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.this;

		mChart = (ColumnChartView) findViewById(R.id.chart);

		// The stop controls start hidden and the chronometer runs until stopAnsweringQuestion
		// stops it.
		findViewById(R.id.layoutStop).setVisibility(View.GONE);
		((Chronometer) findViewById(R.id.chronometer)).start();

		findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
		findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
		findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);
		
		mDetailsShowLayout = (RelativeLayout) findViewById(R.id.details_show_layout);
		ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);
		// The close and open buttons toggle each other, so after either tap exactly one of the
		// details layout and the open button is visible.
		mCloseDetailsShowLayoutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDetailsShowLayout.setVisibility(View.GONE);
				mOpenDetailsShowLayoutBtn.setVisibility(View.VISIBLE);
			}
		});
		mOpenDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnOpenShowLayout);
		mOpenDetailsShowLayoutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDetailsShowLayout.setVisibility(View.VISIBLE);
				mOpenDetailsShowLayoutBtn.setVisibility(View.GONE);
			}
		});
		mQuestionImageView = (ImageView) findViewById(R.id.imgQuestion);
		mQuestionImageView.setOnClickListener(mOnQuestionImageViewClick);
		
		// Without a question id there is nothing to look up, so the activity closes before binding
		// the service, and mServiceConnection stays null.
		int intExtra = getIntent().getIntExtra("questionId", -1);
		if (intExtra == -1) {
			ToastMsg.show("问题ID不存在");
			finish();
			return;
		}
		final int questionId = intExtra;
		// All question-dependent drawing starts from this callback, which runs once the service is
		// bound, not from onCreate itself.
		mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {

			@Override
			public void onResult(InteractionService service) {
				mInteractionServer = (InteractionServerService) service;
				mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
				if (mQuestionMsg == null) {
					ToastMsg.show("未找到相关问题");
					finish();
				} else {
					// The description is split on a fixed separator and its sixth field is used as
					// the image path; fewer than six fields would throw
					// ArrayIndexOutOfBoundsException.
					String[] descriptions = mQuestionMsg.mDescribe.split("&HDKT&");
					mQuestionUrlImg = descriptions[5];
					ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.this);
					imageAsyncHelper.display(mQuestionImageView, mQuestionUrlImg);
					// stopAnsweringQuestion makes the chart visible first, so the mChart.isShown()
					// check inside updateView can pass and the chart gets drawn.
					stopAnsweringQuestion();
					updateView(mTestId);
					((Chronometer) findViewById(R.id.chronometer)).setText(mAnswerQuestionsTime);
				}
			}
		});
		mPreviousPageBtn = (Button) findViewById(R.id.previous_page);
		mNextPageBtn = (Button) findViewById(R.id.next_page);
		mPageNumTv = (TextView) findViewById(R.id.page_num);
		// Steps back one question, redraws, and updates the label; the button is disabled at
		// question 1 and the next button at mQuestionSize, each greyed while disabled. These
		// enabled states are what keep mTestId within 1..mQuestionSize.
		mPreviousPageBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTestId--;
				updateView(mTestId);
				mPageNumTv.setText(mTestId+"/"+mQuestionSize);
				if (mTestId==1) {
					mPreviousPageBtn.setEnabled(false);
					mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
				}else {
					mPreviousPageBtn.setEnabled(true);
					mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
				}
				if (mTestId==mQuestionSize) {
					mNextPageBtn.setEnabled(false);
					mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
				}else {
					mNextPageBtn.setEnabled(true);
					mNextPageBtn.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
		// Mirrors the previous-page handler going forward; e.g. with 3 questions, going from 2 to
		// 3 disables next and enables previous.
		mNextPageBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTestId++;
				updateView(mTestId);
				mPageNumTv.setText(mTestId+"/"+mQuestionSize);
				if (mTestId==mQuestionSize) {
					mNextPageBtn.setEnabled(false);
					mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
				}else {
					mNextPageBtn.setEnabled(true);
					mNextPageBtn.setTextColor(Color.parseColor("#333333"));
				}
				if (mTestId==1) {
					mPreviousPageBtn.setEnabled(false);
					mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
				}else {
					mPreviousPageBtn.setEnabled(true);
					mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
		// The initial state only disables buttons; with mQuestionSize 1 and mTestId 1 both start
		// disabled.
		mPageNumTv.setText(mTestId+"/"+mQuestionSize);
		if (mTestId==mQuestionSize) {
			mNextPageBtn.setEnabled(false);
			mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
		}
		if (mTestId==1) {
			mPreviousPageBtn.setEnabled(false);
			mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
		}
	}

	// 获取数据
	private void getIntentUtil() {
		// Defaults are mode 0, one question and question 1. The send id comes as a string extra
		// and is parsed, so a missing or non-numeric value throws NumberFormatException and
		// onCreate fails.
		mQuestionMode = getIntent().getIntExtra("questionMode", 0);
		mQuestionSize = getIntent().getIntExtra("questionSize", 1);
		mAnswerQuestionsTime = getIntent().getStringExtra("answerQuestionsTime");
		mTestId = getIntent().getIntExtra("testId", 1);
		// The pushed-member list is shared from DataDictionary; its size is the total behind every
		// count and percentage on this screen.
		mMaxPushMembersList = DataDictionary.singleton.getMaxPushMembersList();
		mSendId = Integer.parseInt(getIntent().getStringExtra("answerSendId"));
	}

	// 点击监听事件

	OnClickListener mOnStopClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirming only changes this screen's views and stops the chronometer; nothing is
			// sent to students here.
			new AlertDialog.Builder(InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.this).setTitle("温馨提示").setMessage("确定停止学生答题吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopAnsweringQuestion();
				}
			}).setNegativeButton("否", null).show();
		}
	};

	OnClickListener mOnSubmitLayoutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getsubmit();
		}
	};

	OnClickListener mOnNoSubmitLayoutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getnosubmit();
		}
	};

	OnClickListener mOnQuestionImageViewClick =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DataDictionary.singleton.setTestQuestionsImg(true);
			Intent intent = new Intent(mContext,ImageDetailsActivity.class);
			ArrayList<String> array = new ArrayList<String>();
			array.add(mQuestionUrlImg);
			intent.putExtra("images", array);
			intent.putExtra("image_position", 0);
			mContext.startActivity(intent);
		}
	};
	/** 关闭 **/
	OnClickListener mOnCloseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			closeActivityUtil();
		}
	};

	/** 评论 **/
	OnClickListener mOnCommentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Commenting needs a bound server with an active interaction; otherwise a toast is
			// shown and nothing is sent.
			if (mInteractionServer == null || !mInteractionServer.isInteracting()) {
				ToastMsg.show("未加入互动");
				return;
			}
			AccountEntity account =  DataDictionary.singleton.getAccount();
			
			// Passing the teacher's own user id makes startSyncDraw append "0" to the evaluation
			// records instead of "1".
			startSyncDraw(mQuestionUrlImg,account.userid,"老师",null);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onDestroy() {
		// Null when onCreate finished early for a missing question id, in which case nothing was
		// bound.
		if (mServiceConnection != null)
			unbindService(mServiceConnection);
		super.onDestroy();
	}

	// 更新视图
	private void updateView(int testId) {
		// A no-op if called before the bind callback has set the question.
		if (mQuestionMsg == null)
			return;
		int totalMember = mMaxPushMembersList.size();
		// In mode 1, this screen's copy of mAnswers is filtered to answers whose mId equals
		// mSendId, so the counts and the chart cover only that send and the service's history
		// keeps every answer.
		if (mQuestionMode == 1) {
			QuestionMsg shown = new QuestionMsg(mQuestionMsg.mReceiver, mQuestionMsg.mType, mQuestionMsg.mDescribe, mQuestionMsg.mChoiceTotal);
			shown.mAnswers.addAll(mQuestionMsg.mAnswers);
			mQuestionMsg = shown;
			for (QuestionAnsMsg x : mQuestionMsg.mAnswers) {
				if (x.mId != mSendId)
					mQuestionMsg.mAnswers.remove(x);
			}
		}
		// Received counts answer messages after any mode 1 filtering; e.g. 30 pushed members and
		// 28 answers show 30, 28 and 2.
		int receiveMember = mQuestionMsg.mAnswers.size();
		((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(totalMember));
		((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receiveMember));
		((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(totalMember - receiveMember));

		// Once every pushed member has answered, the screen switches to its stopped state without
		// the stop button.
		if (totalMember - receiveMember == 0)
			stopAnsweringQuestion();

		// The chart is only rebuilt while visible; onResume redraws it when the screen comes back.
		if (mChart.isShown())
			updateChart(testId);
	}

	protected void onResume() {
		super.onResume();
		// Redraws the current question on return to this screen, but only once the question has
		// been loaded.
		if (mQuestionMsg != null)
			if (mChart.isShown())
				updateChart(mTestId);
	}

	@SuppressWarnings("rawtypes")
	private void updateChart(int testId) {
		// The twelve lists are reused across calls; clearing them first keeps the previous
		// question's answers out of the counts.
		for (int i = 0; i < mChoices.length; i++) {
			if (mChoices[i] == null)
				mChoices[i] = new LinkedList();
			else
				mChoices[i].clear();
		}
		// Each answer is tallied under every option it names for this question; e.g. part "0|2"
		// adds the message to lists 0 and 2, "对" counts as 0 and "错" as 1, and "N", non-numbers
		// and options outside 0..11 are skipped.
		for (QuestionAnsMsg msg : mQuestionMsg.mAnswers) {
			String answer = answerAt(msg.mAnswer, testId);

			if (answer.equals("N")) {
				continue;
			}
			answer = answer.replace("对", "0");
			answer = answer.replace("错", "1");

			if (answer.contains("|")) {
				String[] answers = answer.split("\\|");
				for (String curAns : answers) {
					int ans;
					try {
						ans = Integer.valueOf(curAns);
					} catch (NumberFormatException e) {
						continue;
					}
					if (ans < 0 || ans >= mChoices.length)
						continue;
					mChoices[ans].add(msg);
				}
			} else {
				int ans;
				try {
					ans = Integer.valueOf(answer);
				} catch (NumberFormatException e) {
					continue;
				}
				if (ans < 0 || ans >= mChoices.length)
					continue;
				mChoices[ans].add(msg);
			}
		}

		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> axisXs = new LinkedList<AxisValue>();

		int j = 0;
		// The percentage base is read back from the tvSend text that updateView wrote, so
		// updateView must run first; a total of zero makes the integer divisions below throw
		// ArithmeticException.
		int total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());
		mColumnChartViewItem.clear();
		mColumnChartViewChoices.clear();
		final DecimalFormat df = new DecimalFormat(".0");

		for (int i = 0; i < mChoices.length; i++) {
			List<QuestionAnsMsg> choice = mChoices[i];
			if (choice.isEmpty())
				continue;

			mColumnChartViewItem.add(i);
			mColumnChartViewChoices.add(mChoices[i]);
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			// The integer arithmetic happens before the float conversion, so it truncates: 2 of 3
			// gives 200 / 3 = 66, labelled "66.0%".
			float percent = choice.size() * 100 / total;

			// Colours cycle through the first five chart colours by drawn column position, not by
			// option number.
			values.add(new SubcolumnValue(percent, ChartUtils.COLORS[j % 5]));

			Column column = new Column(values);
			column.setHasLabels(true);
			column.setFormatter(new ColumnChartValueFormatter() {

				@Override
				public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
					// The label text is written at the end of the chart's buffer and its length
					// returned, e.g. 50 becomes "50.0%".
					char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
					System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
					return tmp.length;
				}
			});

			columns.add(column);

			// The x position j counts only drawn columns, while the label comes from the option
			// number: option 0 shows "对", 1 shows "错", 2 shows "C" and so on.
			AxisValue value = new AxisValue(j);
			String item = String.valueOf((char) ('A' + i));
			item = item.replace("A", "对");
			item = item.replace("B", "错");
			value.setLabel(item);
			axisXs.add(value);
			j++;
			
		}

		// 未作答的学生人数统计
		ConcurrentLinkedQueue<QuestionAnsMsg> x = new ConcurrentLinkedQueue<QuestionAnsMsg>();
		for (QuestionAnsMsg msg : mQuestionMsg.mAnswers) {
			x.add(msg);
		}
		for (QuestionAnsMsg msg : x) {
			String answer = answerAt(msg.mAnswer, testId);
			if (answer.equals("N")) {
				x.remove(msg);
			}
		}
		// The extra column appears only when someone is missing; e.g. a total of 30 with 27 real
		// answers gives 3 * 100 / 30 = 10, labelled "10.0%".
		if (total - x.size() > 0) {
			float percent = (total - x.size()) * 100 / total;
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			values.add(new SubcolumnValue(percent, ChartUtils.DEFAULT_COLOR));

			Column column = new Column(values);
			column.setHasLabels(true);
			column.setFormatter(new ColumnChartValueFormatter() {

				@Override
				public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
					char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
					System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
					return tmp.length;
				}
			});
			columns.add(column);
			AxisValue value = new AxisValue(j);
			value.setLabel("未作答");
			axisXs.add(value);
			List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(x);
			// Starts from all pushed members and removes the first member matching each remaining
			// sender, leaving those who sent nothing or only "N" for this question.
			mMaxNoSendMembersList = new ArrayList<InteractionMember>();
			for (InteractionMember val : mMaxPushMembersList) {
				mMaxNoSendMembersList.add(val);
			}
			while (!answersList.isEmpty()) {
				QuestionAnsMsg msg = answersList.remove(0);
				for (InteractionMember val : mMaxNoSendMembersList) {
					if (msg.mSenderId.equals(val.mId)) {
						mMaxNoSendMembersList.remove(val);
						break;
					}
				}
			}
		}

		List<AxisValue> axisYs = new LinkedList<AxisValue>();

		// The y labels are fixed at 25, 50, 75 and 100 percent, whatever the data.
		for (int i = 1; i <= 4; i++) {
			AxisValue value = new AxisValue(i * 25);
			value.setLabel(i * 25 + "%");
			axisYs.add(value);
		}

		ColumnChartData data = new ColumnChartData(columns);

		Axis axisX = new Axis(axisXs);
		data.setAxisXBottom(axisX);

		Axis axisY = new Axis(axisYs).setHasLines(true);
		data.setAxisYLeft(axisY);
		axisX.setTextColor(Color.parseColor("#000000"));
		axisY.setTextColor(Color.parseColor("#000000"));
		mChart.setColumnChartData(data);
		mChart.setZoomEnabled(false);

		// Column indices below mColumnChartViewChoices.size() are option columns; the only other
		// index is the unanswered column appended last.
		mChart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {

			@Override
			public void onValueSelected(final int columnIndex, int subcolumnIndex, final SubcolumnValue value) {
				if (columnIndex < mColumnChartViewChoices.size()) {
					String[] studentNames = new String[mColumnChartViewChoices.get(columnIndex).size()];

					for (int i = 0; i < studentNames.length; i++) {
						// Names are looked up from the server by sender id in the same order as
						// that option's answer list, so the dialog's which index maps straight
						// back to the list.
						studentNames[i] = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(i).mSenderId).mName;
					}

					// The title shows option 0 as "√" and option 1 as "×", and letters for the
					// other options.
					String item = getItem(mColumnChartViewItem.get(columnIndex)).replace("A", "√").replace("B", "×");
					new AlertDialog.Builder(mContext).setTitle("选择" + item + "选项的学生共" + mColumnChartViewChoices.get(columnIndex).size() + "人(点击本人点评并广播)")

					.setItems(studentNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String name = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(which).mSenderId).mName;
							String studentId = mColumnChartViewChoices.get(columnIndex).get(which).mSenderId; 
							String path = mQuestionUrlImg;
							
							InteractionMember member = mInteractionServer.findMemberById(studentId);
							// A member with a null socket gets a toast saying they have left
							// instead of a session.
							if (member.mSocket != null) {
								startSyncDraw(path,studentId,name,null);
							} else {
								ToastMsg.show(member.mName + "已经离开互动");
							}
						}
					}).create().show();
				} else {
					if (mMaxNoSendMembersList.size() > 0) {
						String student = mMaxNoSendMembersList.get(0).mName;
						if (mMaxNoSendMembersList.size() > 1) {
							for (int m = 1; m < mMaxNoSendMembersList.size(); m++) {
								student += "  " + mMaxNoSendMembersList.get(m).mName;
							}
						}
					}
					// Names come from the list built by the last updateChart call, in the same
					// order the click handler indexes.
					String[] studentNames = new String[mMaxNoSendMembersList.size()];

					for (int i = 0; i < studentNames.length; i++) {
						studentNames[i] = mMaxNoSendMembersList.get(i).mName;
					}
					new AlertDialog.Builder(mContext).setTitle("未作答的学生共" + mMaxNoSendMembersList.size() + "人(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String name = mMaxNoSendMembersList.get(which).mName;
							String studentId = mMaxNoSendMembersList.get(which).mId; 
							String path = mQuestionUrlImg; 
							InteractionMember member = mInteractionServer.findMemberById(studentId);
							if (member.mSocket != null) {
								startSyncDraw(path,studentId,name,null);
							} else {
								ToastMsg.show(member.mName + "已经离开互动");
							}
						}
					}).create().show();
				}
			}

			@Override
			public void onValueDeselected() {

			}
		});

	}

	/**
	 * Maps an option number to a letter by adding the character code of 'A'; e.g. 0 gives "A" and
	 * 2 gives "C".
	 */
	private String getItem(Integer integer) {
		Character ch = ((char) (integer + 65));
		return ch.toString();
	}

	/**
	 * Answer strings hold one part per question joined by a fixed separator; e.g. with parts "0"
	 * and "1|2", testId 2 returns "1|2". A null string or a testId past the last part returns "N",
	 * which the callers treat as unanswered.
	 */
	private String answerAt(String answers, int testId) {
		if (answers == null)
			return "N";
		String[] parts = answers.split("&DFJY&");
		int index = testId - 1;
		if (index < 0 || index >= parts.length)
			return "N";
		return parts[index];
	}

	/**
	 * Switches to the stopped state: it hides the stop button and running-time text, shows the
	 * statistics and chart, and stops the chronometer. Repeated calls leave the same state; it is
	 * called from the bind callback, the stop dialog and updateView when everyone has answered.
	 */
	private void stopAnsweringQuestion() {
			findViewById(R.id.btnStop).setVisibility(View.GONE);
			findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
			findViewById(R.id.statistics).setVisibility(View.VISIBLE);
			findViewById(R.id.tvTime).setVisibility(View.GONE);
			findViewById(R.id.tvTime1).setVisibility(View.VISIBLE);
			((Chronometer) findViewById(R.id.chronometer)).stop();

			findViewById(R.id.chart).setVisibility(View.VISIBLE);
			findViewById(R.id.listMember).setVisibility(View.GONE);
	}

	/**
	 * Lists each answer message as the sender's name with this question's answer in letters; a tap
	 * copies mAnswers again and uses the same index to find the student for a session.
	 */
	public void getsubmit() {
		if (mQuestionMsg == null) {
			return;
		}
		List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
		if (answersList.size() != 0) {
			String[] studentNames = new String[answersList.size()];
			for (int i = 0; i < answersList.size(); i++) {
				// answerUtil turns e.g. "0|2" into "A C ", and the replacements then show A as "对"
				// and B as "错".
				String sendNameAndAnswer = mInteractionServer.findMemberById(answersList.get(i).mSenderId).mName + "：" + answerUtil(answerAt(answersList.get(i).mAnswer, mTestId));
				sendNameAndAnswer = sendNameAndAnswer.replace("A", "对");
				sendNameAndAnswer = sendNameAndAnswer.replace("B", "错");
				studentNames[i] = sendNameAndAnswer;
			}

			new AlertDialog.Builder(mContext).setTitle("学生回答详情(点击本人点评并广播)")

			.setItems(studentNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
					String name = mInteractionServer.findMemberById(answersList.get(which).mSenderId).mName;
					String studentId = answersList.get(which).mSenderId; 
					String path = mQuestionUrlImg;
					InteractionMember member = mInteractionServer.findMemberById(studentId);
					if (member.mSocket != null){
						startSyncDraw(path,studentId,name,null);
					} else {
						ToastMsg.show(member.mName + "已经离开互动");
				    }
					}
			}).create().show();
		} else
			ToastMsg.show("无学生提交答案");
	}

	/**
	 * Finds the pushed members with no answer message at all by removing, from a copy of the list,
	 * the first member matching each answer's sender. Unlike the chart, a student who answered "N"
	 * for this question counts as submitted here.
	 */
	public void getnosubmit() {
		if (mQuestionMsg == null) {
			return;
		}
		List<InteractionMember> maxPushMembersList = new ArrayList<InteractionMember>();
		for (InteractionMember val : mMaxPushMembersList) {
			maxPushMembersList.add(val);
		}

		List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);

		while (!answersList.isEmpty()) {
			QuestionAnsMsg msg = answersList.remove(0);
			for (InteractionMember val : maxPushMembersList) {
				if (val.mId.equals(msg.mSenderId)) {
					maxPushMembersList.remove(val);
					break;
				}
			}
		}

		// Names are joined with two spaces into a single dialog message, prefixed with the count.
		if (maxPushMembersList.size() > 0) {
			String student = maxPushMembersList.get(0).mName;
			if (maxPushMembersList.size() > 1) {
				for (int m = 1; m < maxPushMembersList.size(); m++) {
					student += "  " + maxPushMembersList.get(m).mName;
				}
			}

			new AlertDialog.Builder(mContext).setTitle("未交卷的学生").setMessage("共" + maxPushMembersList.size() + "人：" + student).setPositiveButton("确定", null).show();
		} else
			Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Turns one question's part into option letters, each followed by a space. "对" and "错" become
	 * 0 and 1 first, and each "|" piece becomes one letter; "N" or non-numeric pieces become
	 * "未作答". E.g. "0|2" gives "A C " and "N" gives "未作答".
	 */
	private String answerUtil(String mAnswer) {
		String ques = mAnswer.replace("对", "0");
		ques = ques.replace("错", "1");
		String[] x = ques.split("\\|");
		String[] y = new String[x.length];
		String z = "";
		for (int i = 0; i < x.length; i++) {
			if (x[i].equals("N")) {
				y[i] = "";
			} else {
				try {
					y[i] = getItem(Integer.parseInt(x[i]));
				} catch (NumberFormatException e) {
					y[i] = "";
				}
			}
		}
		for (String item : y) {
			if (item.length() != 0) {
				z += item + " ";
			} else {
				z += "未作答";
			}
		}
		return z;
	}
	
	/**
	 * Builds a dotted address from the literal first octet "224" and bits 8-15, 16-23 and 24-31 of
	 * the Wi-Fi IPv4 int; it returns null when Wi-Fi is off, and that null goes into the control
	 * message as is.
	 */
	private String getBroadcastAddress() {
	    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    String address = null;
	    if (wifiManager.isWifiEnabled()) {
	      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	      int ipAdr = wifiInfo.getIpAddress();// 得到IPV4地址
	      address = "224" + "." + ((ipAdr >> 8) & 0xFF) + "." + ((ipAdr >> 16) & 0xFF) + "." + (ipAdr >> 24 & 0xFF);// 得到广播地址;
	    }
	    return address;
	  }
	
	/**
	 * Records an evaluation mark, then loads the image at path asynchronously to size the drawing
	 * area and sends a control message through the server. InteractionSyncActivity opens only
	 * after the server reports success. Each failure path hides the shared loading indicator and
	 * shows a toast.
	 */
	private void startSyncDraw(final String path, final String id, final String name, final String actionColor){
		StringBuilder evaluationRecords = new StringBuilder();
		evaluationRecords.append(DataDictionary.singleton.getEvaluationRecords());
		
		AccountEntity user = DataDictionary.singleton.getAccount();
		// Appends "0" when the session is for the teacher's own id and "1" otherwise, so the
		// record string grows by one character per call.
		if(user.userid.equals(id)) evaluationRecords.append("0");
    	else evaluationRecords.append("1");
		DataDictionary.singleton.setEvaluationRecords(evaluationRecords.toString());
		
		try {
			
			ImageAsyncHelper helper = new ImageAsyncHelper(InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.this);
		

		helper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {

			@Override
			public void onResult(Bitmap result) {
				if (result == null){
					Log.e("startSyncDraw", "Bitmap == null");
					ToastMsg.show("请重新选择");
					LoadingJumpHelper.instance.hide();
					
				}else {
					
					final ActionControlMsg msg = new ActionControlMsg("全体人员");
					try {
						// The message carries the image as its path and the drawing area as the
						// bitmap's width and height in pixels.
						msg.mState = 1;
						msg.mBackground = path;
						msg.mAreaWidth = result.getWidth();
						msg.mAreaHeight = result.getHeight();
						
						}catch (NullPointerException e){
							ToastMsg.show("请重新选择");
							LoadingJumpHelper.instance.hide();
						} 
					
					msg.mControllerId = id;
					msg.mIP = getBroadcastAddress();
					msg.mName = name;
					msg.mPort = 18000;
					msg.mActionColor = actionColor;
					mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {

			            @Override
			            public void onSuccess() {
				            // The message object goes to the sync activity as an extra, and that
				            // activity's result returns through onActivityResult with
				            // REQUEST_SYNC.
				            Intent intent = new Intent(getBaseContext(),InteractionSyncActivity.class);
				            intent.putExtra("msg", msg);
				            startActivityForResult(intent,REQUEST_SYNC);
			            }

			            @Override 
			            public void onFailed(String error) {
			            	LoadingJumpHelper.instance.hide();
			            	ToastMsg.show("错误原因："+error);
			            }
			        });
			    }
				
			}
		});
		}catch (NullPointerException e){
			ToastMsg.show("请重新选择");
			LoadingJumpHelper.instance.hide();
		} 

		
		
	}
	
	private static final int REQUEST_SYNC = 0x01;  
	   @Override  
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        // When the sync activity returns data, a new session starts for the id, name, path and
	        // colour it hands back. The loading indicator shows first, and the restart waits one
	        // second through a Handler on the main thread.
	        switch (requestCode) {  
	        case REQUEST_SYNC:  
	        	if (data != null){
		        	LoadingJumpHelper.instance.show(InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.this);
	        		final String id = data.getExtras().getString("id");
	        		final String name = data.getExtras().getString("name");
	        		final String path = data.getExtras().getString("path");
	        		final String actionColor = data.getExtras().getString("actionColor");
	        		Handler handler = new Handler();
	            	Runnable task = new Runnable() {
	            	    public void run() {
	            	    	startSyncDraw(path,id,name,actionColor);
	            	    }
	            	};
	            	handler.postDelayed(task, 1000);
	        	}
	        }  
	  
	    }

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the activity through closeActivityUtil; the method returns false for
			// every key, back included.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeActivityUtil();
			}
			return false;
		}
		
		private void closeActivityUtil() {
			finish();
		}
	  
	  
}
