package ckxt.tomorrow.teacherapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.teacherapp.adapter.AnswerMemberAdapter;
import ckxt.tomorrow.teacherapp.common.Anticlockwise;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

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
 * Holds the state of one answering round: the question message, the expected members, per-option
 * answer buckets and the timer flag, shared by the views, the broadcast receiver and the chart and
 * dialog listeners.
 */
public class InteractionStatisticsChoiceMoreQuestionsActivity extends InteractionActivityBase {
    private TextView mSubmit, mNoSubmit,mTvReceive,mTvOther;
    private Context mContext;

    private GridView mGridView;

    private AnswerMemberAdapter mAdapter;

    private ColumnChartView mChart;

    /**
     * One bucket per option index 0 to 11, shown as letters A to L; updateChart refills every slot
     * from the question's answers, so a multi-choice answer lands in several buckets. The raw
     * element type is needed because Java does not allow creating arrays of a generic type.
     */
    private List<QuestionAnsMsg> mChoices[] = new List[12];

    /**
     * Members expected to answer: first the online members at bind time, then merged with members
     * coming online. It never shrinks, so a member who leaves still counts in the total and in the
     * not-submitted lists.
     */
    private List<InteractionMember> mMaxPushMembersList;
    /**
     * Expected members without an answer, rebuilt by updateChart only when at least one is
     * missing; the chart's last column and its dialog read it.
     */
    private List<InteractionMember> mMaxNoSendMembersList;

    /**
     * Assigned only in the bind callback, so it stays null until the service connection reports
     * back.
     */
    private InteractionServerService mInteractionServer;

    private ServiceConnection mServiceConnection;

    private List<InteractionMember> mAllOnlineMembersList;

    private LinearLayout mSubmitLayout, mNoSubmitLayout;

    private RelativeLayout mDetailsShowLayout;

    private ImageButton mOpenDetailsShowLayoutBtn;

    /**
     * Parallel lists indexed by chart column: for each non-empty bucket, its option index and its
     * answers. When a not-submitted column exists it sits at index size() of these lists, which is
     * how onValueSelected tells it apart.
     */
    private ArrayList<List<QuestionAnsMsg>> mColumnChartViewChoices = new ArrayList<>();
    private ArrayList<Integer> mColumnChartViewItem = new ArrayList<>();

    private Anticlockwise mAnticlockwise;

    private QuestionMsg mQuestionMsg;

    /**
     * True while answers are still being collected. stopAnsweringQuestion clears it, after which
     * updateView does nothing and getsubmit switches from the name message to the clickable answer
     * list.
     */
    private boolean mChronometerIsStart = false;

    /**
     * Taken from the intent, default 0. Value 1 ends the round on the first answer and makes the
     * receiver unregister itself on the first answer broadcast.
     */
    private int mQuestionMode;

    /**
     * Default 1; only passed on unchanged to the result activity.
     */
    private int mQuestionSize;

    /**
     * Time limit in seconds; 0 means an open-ended count-up chronometer. stopAnsweringQuestion
     * subtracts the remaining countdown seconds from it to report the time used.
     */
    private int mQuestionTime;

    /**
     * Chooses the result activity in stopAnsweringQuestion: 0, 1 or 2. Any other value opens none
     * and this activity stays open.
     */
    private int mQuestionType;

    /**
     * Question image path, taken from the question description once bound; used for the image
     * view, the detail screen and as background of every sync session.
     */
    private String mQuestionUrlImg = "";

    private ImageView mQuestionImageView;

  private ToggleButton mTogglebutton;

    /**
     * Whether countdown beeps play; loaded from saved preferences when a time limit is set and
     * updated by the toggle.
     */
    private boolean isPlaySound = true;

    /**
     * Wires views and listeners, validates the intent, sets up the timer, then binds to the
     * server; the question itself only becomes available in the bind callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_statistics_choice_more_questions);

        mSubmit = (TextView) findViewById(R.id.submit);
        mNoSubmit = (TextView) findViewById(R.id.nosubmit);
        mTvReceive = (TextView) findViewById(R.id.tvReceive);
        mTvOther = (TextView) findViewById(R.id.tvOther);
        mSubmitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        mNoSubmitLayout = (LinearLayout) findViewById(R.id.nosubmit_layout);
        mSubmitLayout.setOnClickListener(mOnSubmitLayoutClick);
        mNoSubmitLayout.setOnClickListener(mOnNoSubmitLayoutClick);
        mContext = this;
        mChart = (ColumnChartView) findViewById(R.id.chart);
        mGridView = (GridView) findViewById(R.id.groupList_gridView);
        // The stop-result area stays hidden until stopAnsweringQuestion makes it visible.
        findViewById(R.id.layoutStop).setVisibility(View.GONE);
        ((Chronometer) findViewById(R.id.chronometer)).start();
        // Set before the service binds, so the first updateView after binding is not skipped.
        mChronometerIsStart = true;
        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);

        mDetailsShowLayout = (RelativeLayout) findViewById(R.id.details_show_layout);
        ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);
        // The close and open buttons swap visibility, so either the details panel or the button
        // that reopens it is on screen.
        mCloseDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsShowLayout.setVisibility(View.GONE);
                mOpenDetailsShowLayoutBtn.setVisibility(View.VISIBLE);
            }
        });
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

        // -1 marks a missing questionId; a valid id is later used to find the question in the
        // server's sent history.
        final int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
        } else {
            mQuestionMode = getIntent().getIntExtra("questionMode", 0);
            mQuestionSize = getIntent().getIntExtra("questionSize", 1);
            mQuestionTime = getIntent().getIntExtra("questionTime", 0);
            mQuestionType = getIntent().getIntExtra("questionType", 0);
            mAnticlockwise = (Anticlockwise) findViewById(R.id.anticlockwise);
            mTogglebutton = (ToggleButton) findViewById(R.id.togglebutton);
            // With no time limit the count-up chronometer runs; otherwise the countdown view
            // replaces it and its completion callback ends the round.
            if (mQuestionTime == 0) {
                ((Chronometer) findViewById(R.id.chronometer)).start();
            } else {
                // The limit is also stored as a string in the shared DataDictionary.
                DataDictionary.singleton.setCountdown("" + mQuestionTime);
                findViewById(R.id.chronometer).setVisibility(View.GONE);
                mAnticlockwise.setVisibility(View.VISIBLE);
                mAnticlockwise.initTime(mQuestionTime);
                mAnticlockwise.start();
                // Reaching zero ends the round with timeComplete true, so the reported time is the
                // countdown's own final text.
                mAnticlockwise.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
                    @Override
                    public void onTimeComplete() {
                        ToastMsg.show("答题时间结束");
                        stopAnsweringQuestion(true);
                    }

                    @Override
                    public void onShowTime(Chronometer chronometer) {
                        // Beeps follow the displayed text: the end sound at 00:00, a tick every
                        // second from 00:10 down to 00:01, and every other second from 00:30 down
                        // to 00:12. For example 00:13 and 00:11 play nothing, 00:12 plays a tick.
                        String ss = chronometer.getText().toString();
                        if (isPlaySound) {
                            switch (ss) {
                                case "00:00":
                                    playVoiceEnd();
                                    break;
                                case "00:01":
                                case "00:02":
                                case "00:03":
                                case "00:04":
                                case "00:05":
                                case "00:06":
                                case "00:07":
                                case "00:08":
                                case "00:09":
                                case "00:10":
                                    playVoiceing();
                                    break;
                                case "00:12":
                                case "00:14":
                                case "00:16":
                                case "00:18":
                                case "00:20":
                                case "00:22":
                                case "00:24":
                                case "00:26":
                                case "00:28":
                                case "00:30":
                                    playVoiceing();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The current sound setting is copied to DataDictionary on every tick, so
                        // it follows toggle changes made during the countdown.
                        DataDictionary.singleton.setVoicePrompt(isPlaySound);
                    }
                });
                mTogglebutton.setVisibility(View.VISIBLE);
                findViewById(R.id.tvTime).setVisibility(View.GONE);
                // Each change is saved to preferences, so the choice carries over to later rounds,
                // and the background image shows the state.
                mTogglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
//                            开
                            isPlaySound = true;
                            mTogglebutton.setBackgroundResource(R.mipmap.img01);
                            DataSharedPreferencesUtil.savePromptWarningState(mContext,isPlaySound);
                        } else {
//                          关
                            isPlaySound = false;
                            mTogglebutton.setBackgroundResource(R.mipmap.img02);
                            DataSharedPreferencesUtil.savePromptWarningState(mContext,isPlaySound);
                        }
                    }
                });

                // The listener is attached before setChecked, so restoring a saved state that
                // differs from the current one runs it. ToggleButton fires no change event when
                // the state is unchanged, so the background is also set explicitly below for that
                // case.
                isPlaySound = DataSharedPreferencesUtil.getPromptWarningState(mContext);
                mTogglebutton.setChecked(isPlaySound);
                if(isPlaySound){
//                            开
                    mTogglebutton.setBackgroundResource(R.mipmap.img01);
                }else{
//                          关
                    mTogglebutton.setBackgroundResource(R.mipmap.img02);
                }

            }
            // All server work waits for this callback. Until it arrives mQuestionMsg is null, so
            // updateView, onResume's chart refresh, getsubmit and getnosubmit do nothing.
            mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
                @Override
                public void onResult(InteractionService service) {
                    mInteractionServer = (InteractionServerService) service;

                    // The question is looked up among messages already sent, by the id from the
                    // intent; its mAnswers list grows as answers arrive and drives every count and
                    // chart here.
                    mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);

                    if (mQuestionMsg != null) {
                        // The description is split on the literal "&HDKT&" and the sixth field is
                        // used as the image path.
                        mQuestionUrlImg = mQuestionMsg.mDescribe.split("&HDKT&")[5];//获取图片路径

                        ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionStatisticsChoiceMoreQuestionsActivity.this);
                        imageAsyncHelper.display(
                                mQuestionImageView,
                                mQuestionUrlImg);

                        // Copied into a new list, fixing the expected answerers at this moment;
                        // afterwards only the online-member broadcast adds to it.
                        mMaxPushMembersList = new ArrayList<>(mInteractionServer.getAllOnlineMembers());

                        // Draws counts and chart once before any broadcast arrives; if everyone
                        // already answered, this can end the round at once.
                        updateView();
                        // The receiver is registered only when the question was found, so it may
                        // never be registered when onDestroy runs.
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
                        filter.addAction(InteractionService.BROADCAST_RECEIVE_ANSWER);
                        registerReceiver(mReceiver, filter);
                    } else {
                        ToastMsg.show("未找到相关问题");
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens when the question was not found, the bind never finished, or
        // mode 1 already unregistered it; that case is ignored.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {

        }
        // Null when the activity finished before binding, for example on a missing questionId.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the counts from the expected-member list and the answers received. Example: 30
     * expected and 28 answered shows 30, 28 and 2.
     */
    private void updateView() {
        if (mChronometerIsStart && mQuestionMsg != null) {
            int total = mMaxPushMembersList.size();
            int receive = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(total));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(total - receive));

            // The grid adapter is rebuilt from a copy of the answers, and only while the grid is
            // on screen; isShown is false when the view or any ancestor is hidden.
            if (mGridView.isShown()) {

                mAdapter = new AnswerMemberAdapter(this, mMaxPushMembersList, new ArrayList<>(mQuestionMsg.mAnswers));
                mGridView.setAdapter(mAdapter);
            }
            // Only an exact zero stops the round. stopAnsweringQuestion clears
            // mChronometerIsStart, so the mode-1 check below then sees false and falls through to
            // the chart update.
            if (total - receive == 0) {
                stopAnsweringQuestion(false);
                StringBuilder x = new StringBuilder();
                for (InteractionMember y : mMaxPushMembersList) {
                    x.append(y.mId).append("|");
                }
            }
            // In mode 1 the first answer ends the round; otherwise the chart is redrawn while it
            // is shown.
            if (mQuestionMode == 1 && receive > 0 && mChronometerIsStart) {
                stopAnsweringQuestion(false);
            } else if (mChart.isShown()) {
                updateChart();
            }
        }
    }
    /**
     * Same refresh as updateView, but it ignores mChronometerIsStart and takes the total from the
     * tvSend text instead of the member list. It runs right after a manual stop, when updateView
     * would return early.
     */
    private void updateTestView(){
        if (mQuestionMsg != null) {
            int total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString() );
            int receive = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(total));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(total - receive));

            if (mGridView.isShown()) {

                mAdapter = new AnswerMemberAdapter(this, mMaxPushMembersList, new ArrayList<>(mQuestionMsg.mAnswers));
                mGridView.setAdapter(mAdapter);
            }
            if (total - receive == 0) {
                stopAnsweringQuestion(false);
            }
            if (mChart.isShown()) {
                updateChart();
            }
        }
    }

    /**
     * Redraws the chart when the screen comes back into the foreground, so it reflects the answers
     * as they are now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mQuestionMsg != null && mChart.isShown()) {
            updateChart();
        }
    }

    /**
     * Rebuilds the whole chart: refills the option buckets, makes one column per non-empty option
     * plus a not-submitted column when anyone is missing, and installs a listener that lists the
     * students behind a tapped column.
     */
    private void updateChart() {
        // Buckets are allocated on the first call and cleared on later ones.
        for (int i = 0; i < mChoices.length; i++) {
            if (mChoices[i] == null) {
                mChoices[i] = new LinkedList<>();
            } else {
                mChoices[i].clear();
            }
        }
        // Each answer is one option index or several joined by '|'. Example: "0|2" adds the
        // message to buckets 0 and 2, "1" to bucket 1. A part that is not a number or lies outside
        // 0 to 11 is skipped without dropping the rest.
        for (QuestionAnsMsg msg : mQuestionMsg.mAnswers) {
            String mAnswer = msg.mAnswer;
            if (mAnswer.contains("|")) {
                String[] answerSplit = mAnswer.split("\\|");
                for (String anAnswerSplit : answerSplit) {
                    int ans;
                    try {
                        ans = Integer.valueOf(anAnswerSplit);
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
                    ans = Integer.valueOf(msg.mAnswer);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (ans < 0 || ans >= mChoices.length)
                    continue;
                mChoices[ans].add(msg);
            }
        }
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisXs = new LinkedList<>();

        int pos = 0;
        // The percentage base is the expected total as displayed in tvSend, so a column's height
        // is its share of all expected members, not of those who answered.
        int total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());

        mColumnChartViewItem.clear();
        mColumnChartViewChoices.clear();

        // The pattern ".0" prints one decimal place and only the integer digits needed, so 23.0
        // prints as "23.0".
        DecimalFormat df = new DecimalFormat(".0");

        for (int i = 0; i < mChoices.length; i++) {
            List<QuestionAnsMsg> choice = mChoices[i];

            // Empty options get no column, so positions are compacted: with answers only for A and
            // C, column 0 is A and column 1 is C. Labels therefore come from the bucket index i,
            // and pos counts only the columns made.
            if (!choice.isEmpty()) {

                mColumnChartViewItem.add(i);
                mColumnChartViewChoices.add(mChoices[i]);

                List<SubcolumnValue> values = new ArrayList<>();

                // Computed in int arithmetic and then widened to float: 7 of 30 gives 700 / 30 =
                // 23, shown as 23.0%.
                float percent = choice.size() * 100 / total;

                // Colours cycle through the first five entries of ChartUtils.COLORS by column
                // position.
                values.add(new SubcolumnValue(percent, ChartUtils.COLORS[pos % 5]));

                Column column = new Column(values);
                column.setHasLabels(true);
                // Writes the percent label into the tail of the char buffer passed in and returns
                // its length.
                column.setFormatter(new ColumnChartValueFormatter() {
                    @Override
                    public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
                        char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
                        System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
                        return tmp.length;
                    }
                });
                columns.add(column);

                AxisValue value = new AxisValue(pos);
                // Letter by offset from 'A': bucket 0 is A, bucket 11 is L.
                value.setLabel(Character.valueOf((char) ('A' + i)).toString());
                axisXs.add(value);

                ++pos;
            }
        }

        // Added only when some expected members have not answered; its height is the missing
        // share, e.g. 2 of 30 gives 200 / 30 = 6.
        if (total - mQuestionMsg.mAnswers.size() > 0) {
            float percent = (total - mQuestionMsg.mAnswers.size()) * 100 / total;
            List<SubcolumnValue> values = new ArrayList<>();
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

            AxisValue value = new AxisValue(pos);
            value.setLabel("未提交");
            axisXs.add(value);

            // Derives the missing members: copy the expected list, then for each answer remove the
            // first member whose id equals the sender id. A sender not in the list, or a second
            // answer from the same sender, removes nothing.
            List<QuestionAnsMsg> answersList = new ArrayList<>(mQuestionMsg.mAnswers);

            mMaxNoSendMembersList = new ArrayList<>();

            for (InteractionMember val : mMaxPushMembersList) {
                mMaxNoSendMembersList.add(val);
            }

            while (!answersList.isEmpty()) {

                QuestionAnsMsg msg = answersList.remove(0);

                for (InteractionMember val : mMaxNoSendMembersList) {

                    if (msg.mSenderId.equals(val.mId)) {
                        // The break right after the removal stops the for-each before its iterator
                        // advances over the changed list.
                        mMaxNoSendMembersList.remove(val);
                        break;
                    }
                }
            }
        }

        // Fixed left-axis labels at 25, 50, 75 and 100 percent.
        List<AxisValue> axisYs = new LinkedList<>();
        for (int i = 1; i <= 4; ++i) {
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
        // Column indexes below mColumnChartViewChoices.size() are option columns; the index equal
        // to it is the not-submitted column.
        mChart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                String item;
                String[] studentNames;

                if (columnIndex < mColumnChartViewChoices.size()) {
                    // Names are resolved through the server from each sender id when the column is
                    // tapped.
                    studentNames = new String[mColumnChartViewChoices.get(columnIndex).size()];
                    for (int i = 0; i < studentNames.length; ++i) {
                        studentNames[i] = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(i).mSenderId).mName;
                    }

                    item = getItem(mColumnChartViewItem.get(columnIndex));
                    // The row click reads a copy of this column's answers, so a later updateChart
                    // clearing the shared buckets does not change which student a row points to.
                    final List<QuestionAnsMsg> choices = new ArrayList<>(mColumnChartViewChoices.get(columnIndex));

                    new AlertDialog.Builder(mContext).setTitle("选择" + item + "选项的学生共" + mColumnChartViewChoices.get(columnIndex).size() + "人(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name;
                            String controllerID;
                            String picturePath;
                            InteractionMember member;
                            // A row starts a sync session for that student only if the member
                            // still has a socket; otherwise a toast names the member who has left.
                            name = mInteractionServer.findMemberById(choices.get(which).mSenderId).mName;
                            controllerID = choices.get(which).mSenderId;
                            picturePath = mQuestionUrlImg;
                            member = mInteractionServer.findMemberById(controllerID);
                            if (member.mSocket != null) {
                                startSyncDraw(picturePath, controllerID, name, null);
                            } else {
                                ToastMsg.show(member.mName + "已经离开互动");
                            }
                        }
                    }).create().show();

                } else {

                    if (mMaxNoSendMembersList.size() > 0) {
                        String student = mMaxNoSendMembersList.get(0).mName;
                        if (mMaxNoSendMembersList.size() > 1) {
                            for (int j = 1; j < mMaxNoSendMembersList.size(); j++) {
                                student = student + "  " + mMaxNoSendMembersList.get(j).mName;
                            }
                        }
                    }

                    // Built from mMaxNoSendMembersList as the last updateChart left it; this
                    // branch is reached only when that column exists, so the list is non-empty
                    // then.
                    studentNames = new String[mMaxNoSendMembersList.size()];
                    for (int i = 0; i < studentNames.length; ++i) {
                        studentNames[i] = mMaxNoSendMembersList.get(i).mName;
                    }

                    new AlertDialog.Builder(mContext).setTitle("未提交答案的学生共" + mMaxNoSendMembersList.size() + "人(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name;
                            String controllerID;
                            String picturePath;
                            InteractionMember member;
                            // The row index is applied to the same list that produced the names,
                            // read at click time.
                            name = mMaxNoSendMembersList.get(which).mName;
                            controllerID = mMaxNoSendMembersList.get(which).mId;
                            picturePath = mQuestionUrlImg;
                            member = mInteractionServer.findMemberById(controllerID);
                            if (member.mSocket != null) {
                                startSyncDraw(picturePath, controllerID, name, null);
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
     * Maps an option index to its letter by offset from 'A': 0 gives "A", 3 gives "D".
     */
    private String getItem(Integer integer) {
        Character item = (char) (integer + 'A');
        return item.toString();
    }

    /**
     * Ends the round: swaps the stop button for the result area, stops whichever timer runs, sends
     * the lock message, stores the expected members, then opens the result activity for
     * mQuestionType and finishes. timeComplete says whether the countdown ran out, which decides
     * how the time used is reported.
     */
    private void stopAnsweringQuestion(boolean timeComplete) {
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
        findViewById(R.id.statistics).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTime).setVisibility(View.GONE);
        findViewById(R.id.tvTime1).setVisibility(View.VISIBLE);
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        // Cleared here so later broadcasts neither refresh the views nor stop the round again.
        mChronometerIsStart = false;
        // The countdown is visible only when a time limit was set in onCreate; the sound toggle is
        // hidden with it.
        if (mAnticlockwise.getVisibility() == View.VISIBLE) {
            mAnticlockwise.stop();
            mTogglebutton.setVisibility(View.GONE);
        }
        //发送教师锁屏
        boolean locking = getIntent().getBooleanExtra("locking", true);
        LockScreenMsg lockScreenMsg = new LockScreenMsg("全体人员", locking);
        mInteractionServer.sendPackage(lockScreenMsg, null);
        //公共变量添加
        DataDictionary.singleton.setMaxPushMembersList(mMaxPushMembersList);
        switch (mQuestionType) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(mContext, InteractionMoreQuestionsObjectiveAnswerResultActivity.class);
                intent.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
                intent.putExtra("questionUrlImg", mQuestionUrlImg);
                intent.putExtra("questionSize", mQuestionSize);
                intent.putExtra("questionType", mQuestionType);
                intent.putExtra("questionMode", mQuestionMode);
                int maxStudentSize = mMaxPushMembersList.size();
                intent.putExtra("maxStudentSize", maxStudentSize);
                String time;
                // With no countdown, the chronometer text is reported as shown. When the countdown
                // ran out, its own text is passed. After an early stop, the remaining mm:ss or
                // hh:mm:ss is turned into seconds and subtracted from the limit: a 120-second
                // limit stopped at "01:15" gives 120 - 75 = 45 seconds, formatted by
                // DateUtil.secToTime. Text of any other shape is passed unchanged.
                if (mAnticlockwise.getVisibility() == View.GONE) {
                    time = ((Chronometer) findViewById(R.id.chronometer)).getText().toString();
                } else {
                    if (timeComplete) {
                        time = mAnticlockwise.getText().toString();
                    } else {
                        time = mAnticlockwise.getText().toString();
                        String[] timeArr = time.split(":");
                        int timeInt;
                        int useTime;
                        if (timeArr.length == 2) {
                            int mi = Integer.parseInt(timeArr[0]);
                            int ss = Integer.parseInt(timeArr[1]);
                            timeInt = mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time = DateUtil.secToTime(useTime);
                        } else if (timeArr.length == 3) {
                            int hh = Integer.parseInt(timeArr[0]);
                            int mi = Integer.parseInt(timeArr[1]);
                            int ss = Integer.parseInt(timeArr[2]);
                            timeInt = hh * 60 * 60 + mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time = DateUtil.secToTime(useTime);
                        }
                    }
                }
                intent.putExtra("answerQuestionsTime", time);
                startActivity(intent);
                finish();

                break;
            case 1:
                Intent intent1 = new Intent();
                intent1.setClass(mContext, InteractionMoreQuestionsMultipleChoiceObjectiveAnswerResultActivity.class);
                intent1.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
                intent1.putExtra("questionUrlImg", mQuestionUrlImg);
                intent1.putExtra("questionSize", mQuestionSize);
                intent1.putExtra("questionType", mQuestionType);
                intent1.putExtra("questionMode", mQuestionMode);
                int maxStudentSize1 = mMaxPushMembersList.size();
                intent1.putExtra("maxStudentSize", maxStudentSize1);
                String time1;
                // Same extras and time calculation as type 0, aimed at the multiple-choice result
                // activity.
                if (mAnticlockwise.getVisibility() == View.GONE) {
                    time1 = ((Chronometer) findViewById(R.id.chronometer)).getText().toString();
                } else {
                    if (timeComplete) {
                        time1 = mAnticlockwise.getText().toString();
                    } else {
                        time1 = mAnticlockwise.getText().toString();
                        String[] timeArr = time1.split(":");
                        int timeInt;
                        int useTime;
                        if (timeArr.length == 2) {
                            int mi = Integer.parseInt(timeArr[0]);
                            int ss = Integer.parseInt(timeArr[1]);
                            timeInt = mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time1 = DateUtil.secToTime(useTime);
                        } else if (timeArr.length == 3) {
                            int hh = Integer.parseInt(timeArr[0]);
                            int mi = Integer.parseInt(timeArr[1]);
                            int ss = Integer.parseInt(timeArr[2]);
                            timeInt = hh * 60 * 60 + mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time1 = DateUtil.secToTime(useTime);
                        }
                    }
                }
                intent1.putExtra("answerQuestionsTime", time1);
                startActivity(intent1);
                finish();
                break;
            case 2:
                Intent intent2 = new Intent();
                // Same extras and time calculation as type 0 for the recognized-answer result
                // activity; questionMode is added after the time here.
                intent2.setClass(mContext, InteractionMoreQuestionsRecognizedObjectiveAnswerResultActivity.class);
                intent2.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
                intent2.putExtra("questionUrlImg", mQuestionUrlImg);
                intent2.putExtra("questionSize", mQuestionSize);
                intent2.putExtra("questionType", mQuestionType);
                int maxStudentSize2 = mMaxPushMembersList.size();
                intent2.putExtra("maxStudentSize", maxStudentSize2);
                String time2;
                if (mAnticlockwise.getVisibility() == View.GONE) {
                    time2 = ((Chronometer) findViewById(R.id.chronometer)).getText().toString();
                } else {
                    if (timeComplete) {
                        time2 = mAnticlockwise.getText().toString();
                    } else {
                        time2 = mAnticlockwise.getText().toString();
                        String[] timeArr = time2.split(":");
                        int timeInt;
                        int useTime;
                        if (timeArr.length == 2) {
                            int mi = Integer.parseInt(timeArr[0]);
                            int ss = Integer.parseInt(timeArr[1]);
                            timeInt = mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time2 = DateUtil.secToTime(useTime);
                        } else if (timeArr.length == 3) {
                            int hh = Integer.parseInt(timeArr[0]);
                            int mi = Integer.parseInt(timeArr[1]);
                            int ss = Integer.parseInt(timeArr[2]);
                            timeInt = hh * 60 * 60 + mi * 60 + ss;
                            useTime = mQuestionTime - timeInt;
                            time2 = DateUtil.secToTime(useTime);
                        }
                    }
                }
                intent2.putExtra("answerQuestionsTime", time2);
                intent2.putExtra("questionMode", mQuestionMode);
                startActivity(intent2);
                finish();
                break;
        }
    }

    /**
     * Asks for confirmation; on yes the round ends as an early stop, then updateTestView refreshes
     * the counts, because updateView returns early once mChronometerIsStart is false.
     */
    View.OnClickListener mOnStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(InteractionStatisticsChoiceMoreQuestionsActivity.this).setTitle("温馨提示").setMessage("确定停止学生答题吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAnsweringQuestion(false);
                            updateTestView();
                        }
                    }).setNegativeButton("否", null).show();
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
    /**
     * Sets a DataDictionary flag, then opens ImageDetailsActivity with a one-element image list
     * starting at position 0.
     */
    View.OnClickListener mOnQuestionImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DataDictionary.singleton.setTestQuestionsImg(true);
            Intent intent = new Intent(mContext, ImageDetailsActivity.class);
            ArrayList<String> array = new ArrayList<>();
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
     * Starts the teacher's own sync session, with the account's user id as controller and the
     * question image as background; it needs a bound server that reports an active interaction.
     */
    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInteractionServer != null && mInteractionServer.isInteracting()) {
                AccountEntity mAccount = DataDictionary.singleton.getAccount();
                startSyncDraw(mQuestionUrlImg, mAccount.userid, "老师", null);
            } else {
                ToastMsg.show("未加入互动");
            }
        }
    };

    /**
     * While collecting, shows a plain message with the names of all answerers joined by two
     * spaces. After the stop, shows a clickable list of "name：letters" rows that start a sync
     * session for the chosen student. Each access copies mAnswers into a new ArrayList, reading it
     * as it is at that moment.
     */
    public void getsubmit(){
        if (mQuestionMsg == null) {
            return;
        }
        if (mChronometerIsStart) {//正在计时
            if (new ArrayList<>(mQuestionMsg.mAnswers).size() > 0) {
                String student = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(0).mSenderId).mName + "";
                if (new ArrayList<>(mQuestionMsg.mAnswers).size() > 1) {
                    for (int m = 1; m < new ArrayList<>(mQuestionMsg.mAnswers).size(); m++) {
                        String students = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(m).mSenderId).mName + "";
                        student = student + "  " + students;
                    }
                }
                //小弹框
                new AlertDialog.Builder(mContext).setTitle("已交卷的学生").setMessage("共" + new ArrayList(mQuestionMsg.mAnswers).size() + "人：" + student).setPositiveButton("确定", null).show();
            } else {
                ToastMsg.show("无学生提交答案");
            }
        } else {//计时结束
            if (new ArrayList<>(mQuestionMsg.mAnswers).size() != 0) {
                {
                    final String[] studentNames = new String[new ArrayList<>(mQuestionMsg.mAnswers).size()];
                    for (int i = 0; i < new ArrayList<>(mQuestionMsg.mAnswers).size(); i++) {
                        // Example row: a student who answered "0|2" shows as name：A C with a
                        // trailing space.
                        String sendNameAndAnswer = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(i).mSenderId).mName + "：" + answerUtil(new ArrayList<>(mQuestionMsg.mAnswers).get(i).mAnswer);
                        studentNames[i] = sendNameAndAnswer;
                    }
                    new AlertDialog.Builder(mContext).setTitle("学生回答详情(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name;
                            String controllerID;
                            String picturePath;
                            InteractionMember member;
                            // The row index is applied to mAnswers as it is at click time, and the
                            // name is looked up again from the sender id.
                            name = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(which).mSenderId).mName;
                            controllerID = new ArrayList<>(mQuestionMsg.mAnswers).get(which).mSenderId;
                            picturePath = mQuestionUrlImg;
                            member = mInteractionServer.findMemberById(controllerID);
                            if (member.mSocket != null) {
                                startSyncDraw(picturePath, controllerID, name, null);
                            } else {
                                ToastMsg.show(member.mName + "已经离开互动");
                            }
                        }
                    }).create().show();
                }

            } else {
                ToastMsg.show("无学生提交答案");
            }
        }
    }

    /**
     * Same set difference as updateChart's missing list, but on a local copy: expected members
     * minus answer senders, matched by id. Shows the remaining names joined by two spaces, or a
     * toast when none are missing.
     */
    public void getnosubmit(){
        if (mQuestionMsg == null) {
            return;
        }
        List<InteractionMember> maxPushMembersList = new ArrayList<>();
        for (InteractionMember member : mMaxPushMembersList) {
            maxPushMembersList.add(member);
        }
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
        if(maxPushMembersList.size() > 0){
            String student = maxPushMembersList.get(0).mName + "";
            if (maxPushMembersList.size() > 1) {
                for (int m = 1; m < maxPushMembersList.size(); m++) {
                    String students = maxPushMembersList.get(m).mName;
                    student = student + "  " + students;
                }
            }
            //小弹框
            new AlertDialog.Builder(mContext).setTitle("未交卷的学生").setMessage("共" + maxPushMembersList.size() + "人：" + student).setPositiveButton("确定", null).show();
        }else {
             Toast.makeText(mContext,"全部提交了哦",Toast.LENGTH_SHORT).show();
        }
    }

    //学生回答结果由数字转为字母
    private String answerUtil(String mAnswer) {
        //分割学生回答
        String[] x = mAnswer.split("\\|");
        //存放字母
        String[] y = new String[x.length];
        //显示回答
        String z = "";
        //数字转字母
        for (int i = 0; i < x.length; i++) {
            // Example: "0|3" becomes "A D " with a trailing space; a part that is not a number,
            // such as "x", is kept as written.
            try {
                y[i] = getItem(Integer.parseInt(x[i]));
            } catch (NumberFormatException e) {
                y[i] = x[i];
            }
        }
        //连接字母
        for (String item : y) {
            z += item + " ";
        }
        return z;
    }


    /**
     * Handles the two actions registered in the bind callback; both paths end in updateView.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_ANSWER)) {
                // In mode 1 the first answer broadcast unregisters the receiver, since that answer
                // ends the round in updateView.
                if (mQuestionMode == 1) {
                    unregisterReceiver(mReceiver);
                }
                updateView();
            }
            if (intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER)) {
                // Only a member that has a socket triggers a merge of the online list.
                InteractionMember member = mInteractionServer.findMemberById(intent.getStringExtra("memberId"));
                if (member.mSocket != null) {
                    mAllOnlineMembersList = new ArrayList<>(mInteractionServer.getAllOnlineMembers());

                    // removeAll then addAll re-adds the current online members without duplicates,
                    // matched by their equals, and keeps anyone already listed who has since gone
                    // offline, so the expected total never shrinks.
                    mMaxPushMembersList.removeAll(mAllOnlineMembersList);
                    mMaxPushMembersList.addAll(mAllOnlineMembersList);
                    updateView();
                }
            }
        }
    };

    //由WiFi IP生成组播地址
    private String getBroadcastAddress() {
        String brodcastAdress = null;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is off, and that null is sent as the IP of the sync message.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ip = wifiinfo.getIpAddress();
            brodcastAdress = "224." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        return brodcastAdress;
    }

    //点评
    private void startSyncDraw(final String path, final String id, final String name, final String actionColor) {
        try{
            ImageAsyncHelper helper = new ImageAsyncHelper(this);
            // Loads the image at path asynchronously; the rest runs in the callback. A null bitmap
            // ends the attempt with a toast and hides the loading overlay.
            helper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap == null) {
                        Log.e("startSyncDraw","Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                        return;
                    }
                    // Builds the sync package with the same target string as the lock message:
                    // state 1, the image as background, its pixel size as the drawing area, the
                    // chosen controller, the address from getBroadcastAddress, port 18000 and the
                    // action colour, which is null when started from the dialogs.
                    final ActionControlMsg msg = new ActionControlMsg("全体人员");
                    try{
                        msg.mState = 1;
                        msg.mBackground = path;
                        msg.mAreaWidth = bitmap.getWidth();
                        msg.mAreaHeight = bitmap.getHeight();
                    }catch (java.lang.NullPointerException e){
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    }
                    msg.mControllerId = id;
                    msg.mIP = getBroadcastAddress();
                    msg.mName = name;
                    msg.mPort = 18000;
                    msg.mActionColor = actionColor;
                    // The sync screen opens only after the server reports the package sent, with
                    // request code 1, which onActivityResult matches.
                    mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                        @Override
                        public void onSuccess() {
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
        }catch (java.lang.NullPointerException e){
            ToastMsg.show("请重新选择");
            LoadingJumpHelper.instance.hide();
        }
    }

    /**
     * When the sync screen returns data, a new session starts a second later with the id, name,
     * path and colour it returned, behind the loading overlay; a null result does nothing and ends
     * the chain.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    LoadingJumpHelper.instance.show(InteractionStatisticsChoiceMoreQuestionsActivity.this);
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String actionColor = data.getExtras().getString("actionColor");
                    // A Handler created here on the main thread runs the restart on that thread
                    // after 1000 ms.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an interaction is running, the back key only shows a toast instead of the exit
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInteractionServer.isInteracting()) {
                ToastMsg.show("互动未结束");
            } else {
                closeActivityUtil();
            }
        }
        return false;
    }

    /**
     * Shared by the close button and the back key: finishes only after the user confirms; cancel
     * leaves the round running.
     */
    private void closeActivityUtil() {
        new AlertDialog.Builder(mContext).setTitle("确定是否退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", null).create().show();
    }
}
