/*
 * Shows a teacher the results of one multi-page multiple-choice quiz, one question page at a time,
 * as a column chart of the share of students who picked each option plus a column for those who
 * gave no answer. The question arrives by id in the intent and is looked up in the history of the
 * bound interaction server service; paging, the quiz size and the answer time also come from the
 * intent. Each answer string holds every page's reply joined by "&DFJY&", so each page's chart and
 * list are built from one slice of it. Tapping a column, a submitted student or an unanswered
 * student starts a synchronized drawing session for that student through startSyncDraw; each
 * finished session reports back and the next one starts.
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

public class InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity extends InteractionActivityBase {

    private ColumnChartView mChart;
    private Context mContext;
    private InteractionServerService mInteractionServer;
    private ServiceConnection mServiceConnection;
    private LinearLayout mSubmitLayout;
    private LinearLayout mNoSubmitLayout;
    /**
     * Option buckets indexed by choice number, where A is 0 and B is 1; updateChart refills all 12
     * for each page it draws, so entries above 5 can only come from answers that already hold
     * digits.
     */
    @SuppressWarnings("unchecked")
    private List<QuestionAnsMsg>[] mChoices = new List[12];
    /**
     * Together with mColumnChartViewItem, maps a chart column index to its data: this list holds
     * the answers behind the column, and the other holds the option index used for the letter.
     * Only non-empty buckets get a column, so column 0 may be option C.
     */
    private ArrayList<List<QuestionAnsMsg>> mColumnChartViewChoices = new ArrayList<>();
    private ArrayList<Integer> mColumnChartViewItem = new ArrayList<>();
    private QuestionMsg mQuestionMsg;
    private Button mPreviousPageBtn;
    private Button mNextPageBtn;
    private TextView mPageNumTv; //题目页数
    /**
     * 1 keeps only the answers from the student in mSendId; any other value shows every answer.
     */
    private int mQuestionMode;
    private int mQuestionSize; //题目多少页
    private String mAnswerQuestionsTime; //答题时间
    private int mTestId; //第多少道题
    private RelativeLayout mDetailsShowLayout; //隐藏主界面详细信息的布局
    private ImageButton mOpenDetailsShowLayoutBtn; //隐藏主界面详细信息的按钮
    /**
     * Every student the question was pushed to; its size is the total used for percentages and for
     * the not-answered count.
     */
    private List<InteractionMember> mMaxPushMembersList; //学生详细信息
    private List<InteractionMember> mMaxNoSendMembersList; //没有回答该题目的学生信息
    /**
     * Compared against QuestionAnsMsg.mId, not mSenderId, when mQuestionMode is 1.
     */
    private int mSendId;
    private ImageView mQuestionImageView;
    /**
     * Sixth "&HDKT&" field of the question description, set once the service binds; it is both the
     * displayed picture and the background of every drawing session.
     */
    private String mQuestionUrlImg = ""; //题目图片路径

    /**
     * The service binds asynchronously, so the view setup below runs first and mQuestionMsg stays
     * null until the bind callback fires; the click handlers guard on that or on
     * mInteractionServer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_statistics_choice_more_questions_details);
        getIntentUtil();
        mSubmitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        mNoSubmitLayout = (LinearLayout) findViewById(R.id.nosubmit_layout);
        mSubmitLayout.setOnClickListener(mOnSubmitLayoutClick);
        mNoSubmitLayout.setOnClickListener(mOnNoSubmitLayoutClick);

        mContext = this;
        mChart = (ColumnChartView) findViewById(R.id.chart);

        // The stop controls start hidden and the chronometer runs until stopAnsweringQuestion
        // stops it and the bind callback overwrites its text with the time from the intent.
        findViewById(R.id.layoutStop).setVisibility(View.GONE);
        ((Chronometer) findViewById(R.id.chronometer)).start();
        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);

        mDetailsShowLayout = (RelativeLayout) findViewById(R.id.details_show_layout);
        ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);
        mCloseDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsShowLayout.setVisibility(View.GONE);
                mOpenDetailsShowLayoutBtn.setVisibility(View.VISIBLE);
            }
        });
        // The close listener above reads this field, which is safe only because it runs on a click
        // after onCreate has assigned it.
        mOpenDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnOpenShowLayout);
        mOpenDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsShowLayout.setVisibility(View.VISIBLE);
                mOpenDetailsShowLayoutBtn.setVisibility(View.GONE);
            }
        });

        mQuestionImageView = (ImageView) findViewById(R.id.imgQuestion);
        mQuestionImageView.setOnClickListener(mOnQuestionImageViewClick);

        // Without a question id there is nothing to look up, so the screen closes before binding
        // the service.
        int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
        } else {
            mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
                @Override
                public void onResult(InteractionService service) {
                    mInteractionServer = (InteractionServerService) service;
                    // The result screen only reads results, so it fetches the sent question from
                    // history instead of waiting for new answers.
                    mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
                    if (mQuestionMsg != null) {
                        // The description is split on "&HDKT&" and field index 5 is taken; a
                        // description with fewer than six fields would throw here.
                        mQuestionUrlImg = mQuestionMsg.mDescribe.split("&HDKT&")[5];
                        ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity.this);
                        imageAsyncHelper.display(mQuestionImageView, mQuestionUrlImg); //添加题目图片
                        // Must run before updateView: it sets the chart to VISIBLE, and updateView
                        // draws the chart only when the chart is shown.
                        stopAnsweringQuestion(); //停止答题
                        updateView(mTestId);
                        ((Chronometer) findViewById(R.id.chronometer)).setText(mAnswerQuestionsTime);
                    } else {
                        ToastMsg.show("未找到相关问题");
                        finish();
                    }
                }
            });

            //对返回的答案进行分页处理
            mPreviousPageBtn = (Button) findViewById(R.id.previous_page);
            mNextPageBtn = (Button) findViewById(R.id.next_page);
            mPageNumTv = (TextView) findViewById(R.id.page_num);

            // Pages are 1-based, from 1 to mQuestionSize; the buttons are disabled at the ends, so
            // mTestId never leaves that range through these handlers.
            mPreviousPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTestId--;
                    updateView(mTestId);
                    mPageNumTv.setText(mTestId + "/" + mQuestionSize);

                    if (mTestId == 1) { //如果是答案的第一页则"上一页"按钮灰色不可点击
                        mPreviousPageBtn.setEnabled(false);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    } else {
                        mPreviousPageBtn.setEnabled(true);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
                    }

                    if (mTestId == mQuestionSize) { //如果是答案的最后一页则"下一页"按钮灰色不可点击
                        mNextPageBtn.setEnabled(false);
                        mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    } else {
                        mNextPageBtn.setEnabled(true);
                        mNextPageBtn.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            mNextPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTestId++;
                    updateView(mTestId);
                    mPageNumTv.setText(mTestId + "/" + mQuestionSize);

                    if (mTestId == mQuestionSize) { //如果是答案的最后一页则"下一页"按钮灰色不可点击
                        mNextPageBtn.setEnabled(false);
                        mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    } else {
                        mNextPageBtn.setEnabled(true);
                        mNextPageBtn.setTextColor(Color.parseColor("#333333"));
                    }

                    if (mTestId == 1) { //如果是答案的第一页则"上一页"按钮灰色不可点击
                        mPreviousPageBtn.setEnabled(false);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    } else {
                        mPreviousPageBtn.setEnabled(true);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            // Sets the first label and button states from the intent's page before any click, e.g.
            // testId 1 of 1 disables both buttons.
            mPageNumTv.setText(mTestId + "/" + mQuestionSize);
            if (mTestId == mQuestionSize) { //如果是答案的最后一页则"下一页"按钮灰色不可点击
                mNextPageBtn.setEnabled(false);
                mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
            }
            if (mTestId == 1) {
                mPreviousPageBtn.setEnabled(false);
                mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
            }
        }
    }

    /**
     * Confirms before stopping; stopping here only changes the views and the chronometer in this
     * activity.
     */
    View.OnClickListener mOnStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("确定停止学生答题吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAnsweringQuestion();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }
    };
    View.OnClickListener mOnSubmitLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getsubmit();
        }
    };
    View.OnClickListener mOnNoSubmitLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getnosubmit();
        }
    };
    View.OnClickListener mOnQuestionImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets a shared flag so the image viewer knows it was opened from a question picture.
            DataDictionary.singleton.setTestQuestionsImg(true);//题目菜单进入图片查看详情
            Intent intent = new Intent(mContext, ImageDetailsActivity.class);
            ArrayList<String> array = new ArrayList<String>();
            array.add(mQuestionUrlImg);
            intent.putExtra("images", array);
            intent.putExtra("image_position", 0);
            mContext.startActivity(intent);
        }
    };
    View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivityUtil();
        }
    };

    /**
     * Starts a drawing session controlled by the teacher's own account, which makes startSyncDraw
     * record "0" in the evaluation records.
     */
    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInteractionServer != null && mInteractionServer.isInteracting()) {
                //为了显示这个测验ID的图片
                AccountEntity account = DataDictionary.singleton.getAccount();
                startSyncDraw(mQuestionUrlImg, account.userid, "老师", null);
            } else {
                ToastMsg.show("未加入互动");
            }
        }
    };

    private void getIntentUtil() {
        //获取问题模式
        mQuestionMode = getIntent().getIntExtra("questionMode", 0);  //获取问题模式如果是"0"则获取题目的所有人，如果是"1"则只获取指定人的答案
        // Default 1 means a single page, which also makes the first and last page the same.
        mQuestionSize = getIntent().getIntExtra("questionSize", 1); //多少道题
        mAnswerQuestionsTime = getIntent().getStringExtra("answerQuestionsTime"); //获取答题时间
        mTestId = getIntent().getIntExtra("testId", 1); //第多少道题
        mMaxPushMembersList = DataDictionary.singleton.getMaxPushMembersList(); //获取互动的人数
        // The caller must put answerSendId as a numeric string, since Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric extra even when mQuestionMode is not
        // 1.
        mSendId = Integer.parseInt(getIntent().getStringExtra("answerSendId")); //只获取题目指定人的ID
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unbinds only when a bind was attempted, that is when a question id was present.
     */
    @Override
    protected void onDestroy() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Fills the sent, received and not-received counts, then redraws the chart for page testId.
     */
    private void updateView(int testId) {
        if (mQuestionMsg != null) {
            // The total comes from the pushed-member list, not from the answers, so students who
            // never replied still count.
            int total = mMaxPushMembersList.size(); //最大答题人数
            // In mode 1 only answers whose mId equals mSendId are kept. They are removed from this
            // screen's copy of the message, so the service's history keeps every answer.
            if (mQuestionMode == 1) { //只显示指定学生的答案
                // Copies the message into a new QuestionMsg with the same answers, then filters
                // the copy, which becomes mQuestionMsg for the rest of this screen.
                QuestionMsg shown = new QuestionMsg(mQuestionMsg.mReceiver, mQuestionMsg.mType, mQuestionMsg.mDescribe, mQuestionMsg.mChoiceTotal);
                shown.mAnswers.addAll(mQuestionMsg.mAnswers);
                mQuestionMsg = shown;
                for (QuestionAnsMsg questionAnsMsg : mQuestionMsg.mAnswers) { //循环遍历所有人的答案信息
                    if (questionAnsMsg.mId != mSendId) {
                        mQuestionMsg.mAnswers.remove(questionAnsMsg); //删除不需要获取的答案信息
                    }
                }
            }
            // Counts answer messages, not answers for the current page; a student who skipped this
            // page but sent the message is still counted as received.
            int receive = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(total));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(total - receive));
            // Once everyone has sent an answer message the answering is stopped, e.g. total 30 and
            // receive 30 gives 0.
            if (total - receive == 0) {
                stopAnsweringQuestion(); //学生全部答完后停止答题
            }

            if (mChart.isShown()) {
                updateChart(testId);
            }
        }
    }

    /**
     * Redraws on return from another screen, such as the image viewer or a drawing session, when
     * the question is already loaded and the chart is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mQuestionMsg != null && mChart.isShown()) {
            updateChart(mTestId);
        }
    }

    /**
     * Buckets this page's answers by option, builds one column per non-empty option and a final
     * not-answered column, then installs a touch listener that lists the students behind a column.
     */
    private void updateChart(int testId) {
        // Reusing the bucket lists keeps them empty at the start of each draw, so paging never
        // mixes counts from two pages.
        for (int i = 0; i < mChoices.length; ++i) {
            if (mChoices[i] == null) {
                mChoices[i] = new LinkedList<QuestionAnsMsg>();
            } else {
                mChoices[i].clear();
            }
        }
        // A multi-select answer like "A|C" adds the same message to both buckets, so column shares
        // can add up to more than 100 percent.
        for (QuestionAnsMsg msg : mQuestionMsg.mAnswers) {
            String answer = getAnswerPart(msg, testId);
            // "N" means no reply for this page, from a null answer or a missing slice.
            if (!answer.equals("N")) {
                answer = answer.replace("A", "0");
                answer = answer.replace("B", "1");
                answer = answer.replace("C", "2");
                answer = answer.replace("D", "3");
                answer = answer.replace("E", "4");
                answer = answer.replace("F", "5");
                // Letters are first turned into digits, e.g. "B|D" becomes "1|3" and fills buckets
                // 1 and 3; a part that is not a number parses to -1 and is skipped.
                if (answer.contains("|")) {
                    String[] answerArray = answer.split("\\|");
                    for (String anAnswerArray : answerArray) {
                        int ans = parseChoice(anAnswerArray);
                        if (ans >= 0 && ans < mChoices.length) {
                            mChoices[ans].add(msg);
                        }
                    }
                } else {
                    int ans = parseChoice(answer);
                    if (ans >= 0 && ans < mChoices.length) {
                        mChoices[ans].add(msg);
                    }
                }
            }
        }
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisXs = new LinkedList<>();
        int pos = 0;
        // Reads the total back from the tvSend text, so updateView must have filled it before this
        // runs.
        int total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());
        mColumnChartViewItem.clear();
        mColumnChartViewChoices.clear();
        // The pattern ".0" keeps one decimal, e.g. 66 prints as "66.0".
        final DecimalFormat df = new DecimalFormat(".0");
        for (int i = 0; i < mChoices.length; i++) {
            List<QuestionAnsMsg> choice = mChoices[i];
            if (!choice.isEmpty()) {
                mColumnChartViewItem.add(i);
                mColumnChartViewChoices.add(mChoices[i]);
                List<SubcolumnValue> values = new ArrayList<>();
                // The division is done in int before the float conversion, so 2 of 3 students
                // gives 200 / 3 = 66, shown as 66.0%.
                float percent = choice.size() * 100 / total;
                values.add(new SubcolumnValue(percent, ChartUtils.COLORS[pos % 5]));
                Column column = new Column(values);
                column.setHasLabels(true);
                // The formatter writes the label into the tail of the chart's char buffer and
                // returns its length, as hellocharts formatters must.
                column.setFormatter(new ColumnChartValueFormatter() {
                    @Override
                    public int formatChartValue(char[] charArray, SubcolumnValue subcolumnValue) {
                        char[] array = (df.format(subcolumnValue.getValue()) + "%").toCharArray();
                        System.arraycopy(array, 0, charArray, charArray.length - array.length, array.length);
                        return array.length;
                    }
                });
                columns.add(column);
                // Axis positions count only the columns shown, while the label uses the option
                // index, so the second column can read "C".
                AxisValue value = new AxisValue(pos);
                value.setLabel(String.valueOf((char) ('A' + i)));
                axisXs.add(value);
                pos++;
            }
        }

        // Keeps only answers that hold a reply for this page; removing while iterating a
        // ConcurrentLinkedQueue is allowed by its weakly consistent iterator.
        final ConcurrentLinkedQueue<QuestionAnsMsg> x = new ConcurrentLinkedQueue<>();
        for (QuestionAnsMsg msg : mQuestionMsg.mAnswers) {
            x.add(msg);
        }
        for (QuestionAnsMsg msg : x) {
            String answer = getAnswerPart(msg, testId);
            if (answer.equals("N")) {
                x.remove(msg); //将没有完成的题目删除
            }
        }

        // Not-answered covers both students with no message and those whose message lacks this
        // page, e.g. 30 pushed and 24 replies gives 6 and 6 * 100 / 30 = 20%.
        if (total - x.size() > 0) {
            // As in the option columns, the int division drops the fraction before the float
            // conversion.
            float percent = (total - x.size()) * 100 / total;
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(percent, ChartUtils.DEFAULT_COLOR));
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setFormatter(new ColumnChartValueFormatter() {
                @Override
                public int formatChartValue(char[] charArray, SubcolumnValue subcolumnValue) {
                    char[] array = (df.format(subcolumnValue.getValue()) + "%").toCharArray();
                    System.arraycopy(array, 0, charArray, charArray.length - array.length, array.length);
                    return array.length;
                }
            });
            columns.add(column);
            AxisValue value = new AxisValue(pos);
            value.setLabel("未作答");
            axisXs.add(value);

            //显示未作答的学生名字
            List<QuestionAnsMsg> answersList;
            answersList = new ArrayList<>(x);
            // Starts from every pushed member and strips those who replied on this page; this list
            // is only rebuilt when the not-answered column exists.
            mMaxNoSendMembersList = new ArrayList<>();
            for (InteractionMember val : mMaxPushMembersList) {
                mMaxNoSendMembersList.add(val);
            }
            // Each reply removes at most one member whose mId matches its mSenderId, and the break
            // leaves the inner loop before the removal can disturb it.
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
        List<AxisValue> axisYs = new LinkedList<>();
        // Fixed Y labels at 25, 50, 75 and 100 percent.
        for (int i = 1; i <= 4; i++) {
            AxisValue value = new AxisValue(i * 25);
            value.setLabel((i * 25) + "%");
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
        // Columns at an index inside mColumnChartViewChoices are option columns; the only column
        // past them is the not-answered one, so the else branch handles it.
        mChart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                if (columnIndex < mColumnChartViewChoices.size()) {
                    String[] studentNames = new String[mColumnChartViewChoices.get(columnIndex).size()];//声明数组
                    for (int i = 0; i < studentNames.length; i++) {
                        studentNames[i] = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(i).mSenderId).mName;
                    }
                    // Turns the stored option index back into its letter for the dialog title.
                    String item = getItem(mColumnChartViewItem.get(columnIndex));
                    new AlertDialog.Builder(mContext)
                            .setTitle("选择" + item + "选项的学生共" + mColumnChartViewChoices.get(columnIndex).size() + "人(点击本人点评并广播)")
                            .setItems(studentNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String name = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(which).mSenderId).mName;
                                    String studentId = mColumnChartViewChoices.get(columnIndex).get(which).mSenderId;
                                    String path = mQuestionUrlImg;
                                    InteractionMember member = mInteractionServer.findMemberById(studentId);
                                    // A member with no socket is no longer connected, so no
                                    // drawing session is started for them.
                                    if (member.mSocket != null) {
                                        startSyncDraw(path, studentId, name, null);
                                    } else {
                                        ToastMsg.show(member.mName + "已经离开互动");
                                    }
                                }
                            })
                            .create().show();
                } else {
                    //显示未作答的学生的名字
                    if (mMaxNoSendMembersList.size() > 0) {
                        String studentName = mMaxNoSendMembersList.get(0).mName;
                        if (mMaxNoSendMembersList.size() > 1) {
                            for (int j = 1; j < mMaxNoSendMembersList.size(); j++) {
                                studentName = studentName + "  " + mMaxNoSendMembersList.get(j).mName;
                            }
                        }
                    }
                    // Built from the list made by the last updateChart, so the names match the
                    // page that is drawn.
                    String[] studentNames = new String[mMaxNoSendMembersList.size()];//声明数组
                    for (int i = 0; i < studentNames.length; i++) {
                        studentNames[i] = mMaxNoSendMembersList.get(i).mName;
                    }
                    new AlertDialog.Builder(mContext)
                            .setTitle("未作答的学生共" + mMaxNoSendMembersList.size() + "人(点击本人点评并广播)")
                            .setItems(studentNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String name = mMaxNoSendMembersList.get(which).mName;
                                    String studentId = mMaxNoSendMembersList.get(which).mId;
                                    String path = mQuestionUrlImg;
                                    InteractionMember member = mInteractionServer.findMemberById(studentId);
                                    if (member.mSocket != null) {
                                        startSyncDraw(path, studentId, name, null);
                                    } else {
                                        ToastMsg.show(member.mName + "已经离开互动");
                                    }
                                }
                            })

                            .create().show();
                }
            }

            @Override
            public void onValueDeselected() {

            }

        });
    }

    /**
     * Maps 0 to "A", 1 to "B" and so on by adding to the character code.
     */
    private String getItem(Integer integer) {
        Character ch = (char) ('A' + integer);
        return ch.toString();
    }

    /**
     * Returns page testId's slice of a student's answer, or "N" when the answer is null or has no
     * such slice.
     */
    private String getAnswerPart(QuestionAnsMsg msg, int testId) {
        if (msg.mAnswer == null) {
            return "N";
        }
        // e.g. "A&DFJY&B|C" with testId 2 gives index 1 and returns "B|C"; with testId 3 the index
        // is out of range and "N" comes back.
        String[] parts = msg.mAnswer.split("&DFJY&");
        int index = testId - 1;
        if (index < 0 || index >= parts.length) {
            return "N";
        }
        return parts[index];
    }

    /**
     * Turns anything that is not a plain integer into -1, which every caller treats as no valid
     * option.
     */
    private int parseChoice(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    //停止答题
    private void stopAnsweringQuestion() {
        // Switches the screen from answering to results: hides the stop button and member list,
        // shows the statistics and chart, and stops the chronometer; it only touches views, so
        // calling it again leaves the same state.
        findViewById(R.id.btnStop).setVisibility(View.GONE); //停止答题的按钮
        findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
        findViewById(R.id.statistics).setVisibility(View.VISIBLE); //答题结果
        findViewById(R.id.tvTime).setVisibility(View.GONE); //答题时间
        findViewById(R.id.tvTime1).setVisibility(View.VISIBLE); //答题时间
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        findViewById(R.id.chart).setVisibility(View.VISIBLE); // 直状统计图
        findViewById(R.id.listMember).setVisibility(View.GONE); //答题学生详细名单
    }

    /**
     * Lists each answer message as "name：letters" for the current page; tapping a row starts a
     * drawing session for that student.
     */
    public void getsubmit() {
        if (mQuestionMsg == null) {
            return;
        }
        // Works on a copy so that building the rows reads a fixed list of answers.
        List<QuestionAnsMsg> submits = new ArrayList<>(mQuestionMsg.mAnswers); //答案信息
        if (submits.size() != 0) {
            String[] studentNames = new String[submits.size()];//声明数组
            for (int i = 0; i < submits.size(); i++) {
                // findMemberById must find each sender, since its mName is read directly.
                String sendNameAndAnswer = mInteractionServer.findMemberById(submits.get(i).mSenderId).mName + "：" + answerUtil(getAnswerPart(submits.get(i), mTestId));
                studentNames[i] = sendNameAndAnswer;
            }
            new AlertDialog.Builder(mContext)
                    .setTitle("学生回答详情(点击本人点评并广播)")
                    .setItems(studentNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes a fresh copy of mAnswers, matching the dialog rows
                            // while the answers keep the order they had when the dialog was built.
                            String name = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(which).mSenderId).mName;
                            String studentId = new ArrayList<>(mQuestionMsg.mAnswers).get(which).mSenderId;
                            String path = mQuestionUrlImg;
                            InteractionMember member = mInteractionServer.findMemberById(studentId);
                            if (member.mSocket != null) {
                                startSyncDraw(path, studentId, name, null);
                            } else {
                                ToastMsg.show(member.mName + "已经离开互动");
                            }
                        }
                    })
                    .create().show();
        } else {
            ToastMsg.show("无学生提交答案");
        }

    }

    /**
     * Shows the pushed members who sent no answer message at all; unlike the chart's not-answered
     * column it ignores whether the current page was answered.
     */
    public void getnosubmit() {
        if (mQuestionMsg == null) {
            return;
        }
        // Copies the members so removing repliers leaves the shared DataDictionary list unchanged.
        List<InteractionMember> maxPushMembersList = new ArrayList<>();
        for (InteractionMember member : mMaxPushMembersList) {
            maxPushMembersList.add(member);
        }
        // Each answer removes the first member whose mId equals its mSenderId; the break ends the
        // inner loop right after the removal.
        List<QuestionAnsMsg> answersList = new ArrayList<>(mQuestionMsg.mAnswers);
        while (!answersList.isEmpty()) {
            QuestionAnsMsg msg = answersList.remove(0);
            for (InteractionMember member : maxPushMembersList) {
                if (member.mId.equals(msg.mSenderId)) {
                    maxPushMembersList.remove(member);
                    break;
                }
            }
        }
        // Names are joined with two spaces, e.g. three students give "共3人：" and then three names.
        if (maxPushMembersList.size() > 0) {
            String student = maxPushMembersList.get(0).mName;
            if (maxPushMembersList.size() > 1) {
                for (int m = 1; m < maxPushMembersList.size(); m++) {
                    student = student + "  " + maxPushMembersList.get(m).mName;
                }
            }
            new AlertDialog.Builder(mContext)
                    .setTitle("未交卷的学生")
                    .setMessage("共" + maxPushMembersList.size() + "人：" + student)
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
        }
    }


    //ABCD四个答案转化为文字
    private String answerUtil(String mAnswer) {
        // Turns one page's reply into letters for display: "A|C" becomes "0|2", then parts "0" and
        // "2", and the result is "A C ".
        String x = mAnswer.replace("A", "0");
        x = x.replace("B", "1");
        x = x.replace("C", "2");
        x = x.replace("D", "3");
        x = x.replace("E", "4");
        x = x.replace("F", "5");
        // A reply with no "|" gives one part; "N" or a part that is not a number gives an empty
        // item.
        String[] x_s = x.split("\\|");
        String[] y_s = new String[x_s.length];
        String z = "";
        for (int i = 0; i < x_s.length; i++) {
            if (x_s[i].equals("N")) {
                y_s[i] = "";
            } else {
                int ans = parseChoice(x_s[i]);
                y_s[i] = ans >= 0 ? getItem(ans) : "";
            }

        }
        // Each empty item appends "未作答" with no trailing space, so "N" shows as just "未作答".
        for (String item : y_s) {
            if (item.length() != 0) {
                z = z + item + " ";
            } else {
                z += "未作答";

            }
        }
        return z;
    }

    /**
     * Builds a multicast address for the drawing session from the Wi-Fi IP, or returns null when
     * Wi-Fi is off.
     */
    private String getBroadcastAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // WifiManager gives the IPv4 address with its first octet in the low byte, so a.b.c.d
            // becomes "224.b.c.d": the first octet is replaced and the other three are kept in
            // order.
            return "224." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                    + "." + (ipAddress >> 24 & 0xFF);
        } else {
            return null;
        }
    }

    /**
     * Starts a drawing session over the question picture for the member with this id; the session
     * screen reports back in onActivityResult, which calls this again, so sessions can follow one
     * after another.
     */
    private void startSyncDraw(String path, String id, String name, String actionColor) {
        StringBuilder evaluationRecords = new StringBuilder();
        evaluationRecords.append(DataDictionary.singleton.getEvaluationRecords());
        AccountEntity account = DataDictionary.singleton.getAccount();
        // Records "0" when the teacher controls the session and "1" for a student, appended to the
        // shared record string.
        if (account.userid.equals(id)) {
            evaluationRecords.append("0");
        } else {
            evaluationRecords.append("1");
        }
        DataDictionary.singleton.setEvaluationRecords(evaluationRecords.toString());

        try {
            ImageAsyncHelper helper = new ImageAsyncHelper(this);
            // The bitmap is loaded asynchronously; a null result stops here and hides the loading
            // view shown by onActivityResult.
            helper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(final Bitmap bitmap) {
                    if (bitmap == null) {
                        Log.e("startSyncDraw", "Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                        return;
                    }
                    // Sent to everyone, with the picture's own width and height as the drawing
                    // area.
                    final ActionControlMsg msg = new ActionControlMsg("全体人员");
                    try {
                        msg.mState = 1;
                        msg.mBackground = path;
                        msg.mAreaWidth = bitmap.getWidth();
                        msg.mAreaHeight = bitmap.getHeight();
                    } catch (NullPointerException e) {
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    }
                    msg.mControllerId = id;
                    // Null when Wi-Fi is off, and it is sent as is.
                    msg.mIP = getBroadcastAddress();
                    msg.mName = name;
                    // Fixed session port that pairs with the multicast address above.
                    msg.mPort = 18000;
                    msg.mActionColor = actionColor;
                    // The session screen opens only after the control package was sent, with
                    // request code 1 so its result comes back to onActivityResult.
                    mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                        @Override
                        public void onSuccess() {
                            // The sent message is passed as an extra so the session screen uses
                            // the same settings.
                            Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
                            intent.putExtra("msg", msg);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onFailed(String error) {
                            LoadingJumpHelper.instance.hide();
                            ToastMsg.show("错误原因：" + error);
                        }
                    });
                }
            });
        } catch (NullPointerException e) {
            ToastMsg.show("请重新选择");
            LoadingJumpHelper.instance.hide();
        }
    }


    /**
     * Request code 1 is the drawing session; when it returns data naming the next controller, a
     * new session starts for them after a one second delay, with the loading view shown meanwhile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    LoadingJumpHelper.instance.show(this);
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String actionColor = data.getExtras().getString("actionColor");
                    // The delay gives the finished session time before the next control package is
                    // sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startSyncDraw(path, id, name, actionColor);
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * The back key closes the screen through closeActivityUtil.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivityUtil();
        }
        // Returns false for every key, so the event is reported as not handled.
        return false;
    }

    //退出activity的操作
    private void closeActivityUtil() {
        // The close button and the back key share this path.
        finish();
    }
}
