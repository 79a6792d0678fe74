/*
 * Shows live and final statistics for a choice question the teacher has sent to an interaction
 * session, and lets the teacher start shared-whiteboard commentary on a student's answer. onCreate
 * binds the interaction server service, looks up the sent QuestionMsg by the questionId extra,
 * snapshots the online members and registers a receiver. Answer and member broadcasts then drive
 * updateView, which refreshes the counts and calls stopAnsweringQuestion once the number of
 * answers equals the number of expected members. updateChart sorts answers into per-option buckets
 * for the column chart. Taps on the chart, the counts and the dialogs lead to startSyncDraw, whose
 * sync screen can hand the next student back through onActivityResult. mComment records which
 * kinds of commentary happened and is written to the course operation log on close.
 */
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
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
 * 互动统计(选择题)
 */
public class InteractionStatisticsChoiceActivity extends InteractionActivityBase {

    /**
     * Assigned only in the bind callback, so it stays null until the service has connected.
     */
    private InteractionServerService mInteractionServer;
    private ServiceConnection mServiceConnection;
    /**
     * Looked up from the server's send history by the questionId extra; null until the bind
     * callback runs, and several handlers return early or skip work while it is null.
     */
    private QuestionMsg mQuestionMsg;
    private AnswerMemberAdapter mAdapter;
    private GridView mGridView;
    private ColumnChartView mChart;// 柱状图表
    private ImageView mQuestionImageView;
    /**
     * Members expected to answer. It starts as the members online at bind time and gains whoever
     * is online at each online-member broadcast; no code removes members from it, so its size
     * never shrinks, and updateView shows that size as the sent count.
     */
    private List<InteractionMember> mMaxPushMembersList;
    /**
     * Recomputed in updateChart as the expected members minus one match per answer's sender; it is
     * only refreshed when the chart has an unanswered column to draw.
     */
    private List<InteractionMember> mMaxNoSendMembersList;
    private List<InteractionMember> mAllOnlineMembersList;
    // 每个选项的答案
    private List<QuestionAnsMsg>[] mChoices = new List[12];
    /**
     * Parallel to mColumnChartViewItem: entry k is the answer bucket drawn as chart column k, so a
     * column tap can be mapped back to its answers; the unanswered column has no entry here.
     */
    private ArrayList<List<QuestionAnsMsg>> mColumnChartViewChoices = new ArrayList<List<QuestionAnsMsg>>();
    /**
     * Option index of chart column k; for example, if only B and D were chosen this holds [1, 3].
     */
    private ArrayList<Integer> mColumnChartViewItem = new ArrayList<Integer>();

    private TextView mSubmit;
    private TextView mNoSubmit;
    private TextView mTvReceive;
    private TextView mTvOther;

    private LinearLayout mSubmitLayout;
    private LinearLayout mNoSubmitLayout;

    private Context mContext;
    /**
     * True from onCreate until stopAnsweringQuestion; updateView only does work while it is true.
     */
    private boolean mChronometerIsStart = false;

    private ImageButton mOpenDetailsShowLayoutBtn;// 试题信息按钮
    private RelativeLayout mDetailsShowLayout;// 试题信息布局

    /**
     * Taken from the "radio" extra; closeActivityUtil picks the single-choice log type when it is
     * "1" and the multiple-choice type otherwise.
     */
    private String mRadio = "";
    /**
     * Accumulates the kinds of commentary given; closeActivityUtil collapses it before logging.
     */
    private String mComment = "";// 讲评
    /**
     * The receiver is registered only after the question is found, and Android throws
     * IllegalArgumentException when unregistering a receiver that was never registered, so
     * onDestroy checks this flag first.
     */
    private boolean mReceiverRegistered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_statistics_choice);

        mSubmit = (TextView) findViewById(R.id.submit);
        mNoSubmit = (TextView) findViewById(R.id.nosubmit);
        mTvReceive=(TextView)findViewById(R.id.tvReceive);
        mTvOther=(TextView)findViewById(R.id.tvOther);
        mSubmitLayout = (LinearLayout)findViewById(R.id.submit_layout);
        mNoSubmitLayout = (LinearLayout)findViewById(R.id.nosubmit_layout);
        mSubmitLayout.setOnClickListener(mOnSubmitLayoutClick);
        mNoSubmitLayout.setOnClickListener(mOnNoSubmitLayoutClick);
        mContext = this;
        mChart = (ColumnChartView) findViewById(R.id.chart);
        mGridView = (GridView) findViewById(R.id.groupList_gridView);
        // The stop-state layout stays hidden until stopAnsweringQuestion shows it.
        findViewById(R.id.layoutStop).setVisibility(View.GONE);

        // 计时
        ((Chronometer) findViewById(R.id.chronometer)).start();
        // Must stay in step with the running chronometer, because updateView uses this flag to
        // decide whether live counting is still going on.
        mChronometerIsStart = true;

        // 停止按钮
        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
        // 关闭按钮
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);

        // 试题信息
        mDetailsShowLayout = (RelativeLayout) findViewById(R.id.details_show_layout);
        // 关闭试题信息按钮
        ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);
        // The close and open buttons toggle each other, so exactly one of them is visible while
        // the details panel is closed or open.
        mCloseDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsShowLayout.setVisibility(View.GONE);
                mOpenDetailsShowLayoutBtn.setVisibility(View.VISIBLE);
            }
        });

        // 显示试题信息按钮
        mOpenDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnOpenShowLayout);
        mOpenDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailsShowLayout.setVisibility(View.VISIBLE);
                mOpenDetailsShowLayoutBtn.setVisibility(View.GONE);
            }
        });

        // 题目图片
        mQuestionImageView = (ImageView) findViewById(R.id.imgQuestion);
        mQuestionImageView.setOnClickListener(mOnQuestionImageViewClick);

        // -1 is the default when the extra is missing, and in that case the screen closes straight
        // away.
        final int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
        } else {
            mRadio = getIntent().getStringExtra("radio");// 为了区分是单选题还是多选题
            // Binding is asynchronous: everything that needs the server or the question happens
            // inside onResult, and onCreate returns before it runs.
            mServiceConnection = InteractionService.bindService(InteractionStatisticsChoiceActivity.this
                    , InteractionServerService.class
                    , new InteractionService.OnBindResultListener() {
                @Override
                public void onResult(InteractionService service) {
                    mInteractionServer = (InteractionServerService) service;
                    // A null result means the id is not in the send history, and the screen
                    // closes.
                    mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
                    if (mQuestionMsg == null) {
                        ToastMsg.show("未找到相关问题");
                        finish();
                    } else {
                        ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionStatisticsChoiceActivity.this);
                        imageAsyncHelper.display(mQuestionImageView, mQuestionMsg.mDescribe);

                        // A new ArrayList copy is taken, so the receiver's later removeAll and
                        // addAll change this screen's list and not the server's.
                        mMaxPushMembersList = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());//获取所有在线,要继续发送信息的人
                        // The first refresh happens before any broadcast arrives; with no members
                        // online and no answers yet, the difference is 0 and stopAnsweringQuestion
                        // runs at once.
                        updateView();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
                        intentFilter.addAction(InteractionService.BROADCAST_RECEIVE_ANSWER);
                        // Registered only after mMaxPushMembersList exists, because the receiver
                        // reads and changes that list.
                        registerReceiver(mReceiver, intentFilter);
                        mReceiverRegistered = true;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // 仅在已注册时取消注册
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        // The connection is null when the questionId check finished the activity before binding.
        if(mServiceConnection != null){
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /*
     * 刷新视图
     */
    private void updateView() {
        // No refresh happens after answering has stopped or before the question is loaded.
        if (mChronometerIsStart && mQuestionMsg != null) {
            // For example, 30 expected members and 27 answers show 30, 27 and 3.
            int maxSendNum = mMaxPushMembersList.size();//这些人考试的时候拥有的所有
            int receiveNum = mQuestionMsg.mAnswers.size();//收到的进来的答案
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(maxSendNum));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receiveNum));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(maxSendNum - receiveNum));

            // The adapter is rebuilt from a fresh copy of the answers on each refresh, but only
            // while the grid is on screen.
            if (mGridView.isShown()) {
                mAdapter = new AnswerMemberAdapter(InteractionStatisticsChoiceActivity.this
                        , mMaxPushMembersList, new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers));
                mGridView.setAdapter(mAdapter);
            }
            // Answering stops automatically when every expected member has answered; after that,
            // mChronometerIsStart is false and later calls return without doing anything.
            if(maxSendNum - receiveNum == 0){
                stopAnsweringQuestion();
            }
            if (mChart.isShown()) {
                updateChart();
            }
        }
    }

    /*
     * 刷新视图（停止答题后）
     */
    private void updateTestView() {
        if (mQuestionMsg != null) {
            // The sent count is read back from tvSend, so it is the figure updateView last
            // displayed and not the current size of the member list.
            int maxSendNum = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());
            int receiveNum = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(maxSendNum));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receiveNum));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(maxSendNum - receiveNum));

            if (mGridView.isShown()) {
                mAdapter = new AnswerMemberAdapter(InteractionStatisticsChoiceActivity.this
                        , mMaxPushMembersList, new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers));
                mGridView.setAdapter(mAdapter);
            }
            // If the counts are equal, stopAnsweringQuestion runs again and sends another
            // lock-screen message.
            if(maxSendNum - receiveNum == 0){
                stopAnsweringQuestion();
            }
            if (mChart.isShown()) {
                updateChart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The question is still null on the first resume because binding is asynchronous, so the
        // chart is only redrawn on later resumes, such as returning from the sync screen.
        if (mQuestionMsg != null) {
            updateChart();
        }
    }

    // 停止按钮
    View.OnClickListener mOnStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On confirmation, answering stops first and then updateTestView refreshes the
            // figures, since updateView no longer runs once the flag is cleared.
            new AlertDialog.Builder(InteractionStatisticsChoiceActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("确定停止学生答题吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAnsweringQuestion();
                            updateTestView();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }
    };

    // 提交按钮单击
    View.OnClickListener mOnSubmitLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getsubmit();
        }
    };

    // 未提交按钮单击
    View.OnClickListener mOnNoSubmitLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getnosubmit();
        }
    };

    View.OnClickListener mOnQuestionImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The image viewer gets a one-element list holding the question image path, starting
            // at position 0.
            Intent intent = new Intent(mContext, ImageDetailsActivity.class);
            ArrayList<String> array = new ArrayList<>();
            array.add(mQuestionMsg.mDescribe);
            intent.putExtra("images", array);
            intent.putExtra("image_position", 0);
            mContext.startActivity(intent);
        }
    };

    // 评讲按钮
    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Teacher commentary needs an active interaction; the teacher's account userid is sent
            // as the controller id and "老师" as the name.
            if (mInteractionServer != null && mInteractionServer.isInteracting()) {
                AccountEntity account = DataDictionary.singleton.getAccount();
                startSyncDraw(mQuestionMsg.mDescribe, account.userid, "老师", null);

                // 记录操作日志
                String comment = "教师讲评";
                // The label is appended unless mComment already equals it exactly; for example, ""
                // becomes "教师讲评", and "学生讲评" becomes "学生讲评教师讲评".
                if(!mComment.equals(comment)) {
                    mComment += comment;
                }
            } else {
                ToastMsg.show("未加入互动");
            }
        }
    };

    // 关闭按钮
    View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivityUtil();
        }
    };

    /**
     * 动态注册广播接收者
     * 应该放在Activity或者application中使用
     * 而且要在onDestroy（）中取消注册
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        // A new answer only triggers a refresh, and that refresh does nothing once answering has
        // stopped.
        if(intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_ANSWER)){
            updateView();
        }
            if (intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER)) {
                // The member is looked up by the broadcast's memberId, and the list changes only
                // when that member has a socket, that is, when they are connected.
                InteractionMember member = mInteractionServer.findMemberById(intent.getStringExtra("memberId"));
                if (member.mSocket != null) {
                    mAllOnlineMembersList = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());
                    // removeAll followed by addAll keeps each online member once and moves them to
                    // the end; for example, [a, b] with online [b, c] becomes [a, b, c], and
                    // offline members stay in the list.
                    mMaxPushMembersList.removeAll(mAllOnlineMembersList);
                    mMaxPushMembersList.addAll(mAllOnlineMembersList);
                    updateView();
                }
            }
        }
    };

    /**
     * 更新统计图表
     */
    private void updateChart() {
        int i = 0;

        // The buckets are created on the first call and cleared on later calls, so each redraw
        // starts from empty counts.
        for (i = 0; i < mChoices.length; i++) {
            if (mChoices[i] == null) {
                mChoices[i] = new LinkedList<QuestionAnsMsg>();
            } else {
                mChoices[i].clear();
            }
        }

        // 把答题分类，多选按照|分开处理
        for (QuestionAnsMsg item : mQuestionMsg.mAnswers) {
            String mAnswer = item.mAnswer;
            // "0|2" adds the answer to buckets 0 and 2, "3" adds it to bucket 3, and indices
            // outside 0 to 11 are ignored.
            if (mAnswer.contains("|")) {
                String[] splitAnswer = mAnswer.split("\\|");
                for (String itemSplitStr : splitAnswer) {
                    int ans = Integer.valueOf(itemSplitStr);
                    if (ans >= 0 && ans < mChoices.length) {
                        mChoices[ans].add(item);
                    }
                }
            } else {
                int ans = Integer.valueOf(item.mAnswer);
                if (ans >= 0 && ans < mChoices.length) {
                    mChoices[ans].add(item);
                }
            }
        }

        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisXs = new LinkedList<AxisValue>();
        int pos = 0;
        int total;
        // The percentage denominator is the sent count shown in tvSend.
        total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());

        mColumnChartViewItem.clear();
        mColumnChartViewChoices.clear();

        // The pattern gives one decimal place, so 66 is shown as "66.0" and 0 as ".0".
        final DecimalFormat df = new DecimalFormat(".0");

        for (i = 0; i < mChoices.length; i++) {
            List<QuestionAnsMsg> choice = mChoices[i];
            if (!choice.isEmpty()) {
                mColumnChartViewItem.add(i);
                mColumnChartViewChoices.add(mChoices[i]);

                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                // The division is done in integers before the result becomes a float, so 2 answers
                // out of 3 sent gives 200 / 3 = 66, shown as 66.0%.
                float mIntValue = choice.size() * 100 / total;
                // The colour cycles through the first five ChartUtils colours by column position,
                // not by option letter.
                values.add(new SubcolumnValue(mIntValue, ChartUtils.COLORS[pos % 5]));

                Column column = new Column(values);
                column.setHasLabels(true);
                column.setFormatter(new ColumnChartValueFormatter(){
                    @Override
                    public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
                        // The label is written at the end of the chart's buffer, and the returned
                        // length tells the chart how many trailing characters to draw.
                        char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
                        System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
                        return tmp.length;
                    }
                });
                columns.add(column);

                // The axis position is the column index, but the label comes from the option
                // index, so unchosen options leave no gap; if A and C were chosen, columns 0 and 1
                // are labelled A and C.
                AxisValue value = new AxisValue(pos);
                value.setLabel(String.valueOf((char) ('A' + i)));
                axisXs.add(value);

                pos++;
            }
        }

        // The unanswered column is added only when there are fewer answers than sent; for example,
        // 30 sent and 27 answers gives 90 / 30 = 10, shown as 10.0%.
        if (total - mQuestionMsg.mAnswers.size() > 0) {
            float mIntValue = (total - mQuestionMsg.mAnswers.size()) * 100 / total;
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            values.add(new SubcolumnValue(mIntValue, ChartUtils.DEFAULT_COLOR));

            Column column = new Column(values);
            column.setHasLabels(true);
            column.setFormatter(new ColumnChartValueFormatter(){
                @Override
                public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
                    char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
                    System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
                    return tmp.length;
                }
            });
            columns.add(column);

            AxisValue value = new AxisValue(pos);
            value.setLabel("未作答");
            axisXs.add(value);

            List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
            // The unanswered list is rebuilt from a copy of the expected members, leaving
            // mMaxPushMembersList untouched.
            mMaxNoSendMembersList = new ArrayList<InteractionMember>();
            for(InteractionMember val : mMaxPushMembersList)
            {
                mMaxNoSendMembersList.add(val);
            }

            // Each answer removes the first member whose id matches its sender; the loop breaks
            // immediately after the removal, so the for-each iterator is never advanced over the
            // changed list.
            while (!answersList.isEmpty()) {
                QuestionAnsMsg removeItem = answersList.remove(0);
                for(InteractionMember val : mMaxNoSendMembersList)
                {
                    if(removeItem.mSenderId.equals(val.mId))
                    {
                        mMaxNoSendMembersList.remove(val);
                        break;
                    }
                }
            }
        }

        List<AxisValue> axisYs = new LinkedList<AxisValue>();
        // Fixed Y-axis labels at 25%, 50%, 75% and 100%.
        for (i = 1; i <= 4; i++) {
            AxisValue value = new AxisValue(25 * i);
            value.setLabel(25 * i + "%");
            axisYs.add(value);
        }

        ColumnChartData data = new ColumnChartData(columns);

        Axis axisX = new Axis(axisXs);
        data.setAxisXBottom(axisX);

        Axis axisY = new Axis(axisYs).setHasLines(true);
        data.setAxisYLeft(axisY);

        // 设置颜色
        axisX.setTextColor(Color.parseColor("#000000"));
        axisY.setTextColor(Color.parseColor("#000000"));

        mChart.setColumnChartData(data);
        // 禁用图表可缩放手势
        mChart.setZoomEnabled(false);

        // 图表单击事件
        mChart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(final int columnIndex, final int subcolumnIndex, final SubcolumnValue value) {
                // Option columns come first, so an index below the number of recorded buckets is
                // an option column, and any other index is the trailing unanswered column.
                if(columnIndex < mColumnChartViewChoices.size()) {
                    String[] studentNames = new String[mColumnChartViewChoices.get(columnIndex).size()];
                    for (int i = 0; i < studentNames.length; i++) {
                        // Names are listed in the bucket's answer order, so dialog row `which`
                        // below maps to the same answer.
                        studentNames[i] = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(i).mSenderId).mName;
                    }
                    // Converts the column's option index back to its letter for the dialog title.
                    String item = getItem(mColumnChartViewItem.get(columnIndex));
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setTitle("选择" + item + "选项的学生共"
                                    + mColumnChartViewChoices.get(columnIndex).size()
                                    + "人(点击本人点评并广播)")
                            .setItems(studentNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The student is looked up again when the row is tapped, and
                                    // the socket check decides whether the student is still in the
                                    // interaction.
                                    String name = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(which).mSenderId).mName;
                                    String studentId = mColumnChartViewChoices.get(columnIndex).get(which).mSenderId;
                                    String path = mQuestionMsg.mDescribe;
                                    // 判断当前用户是否存在
                                    InteractionMember member = mInteractionServer.findMemberById(studentId);
                                    // Only a connected student can be given control of the shared
                                    // board; otherwise a toast says the student has left.
                                    if (member.mSocket != null) {
                                        startSyncDraw(path, studentId, name, null);

                                        // 记录操作日志
                                        String comment = "学生讲评";
                                        if(!mComment.equals(comment)) {
                                            mComment += comment;
                                        }
                                    } else {
                                        ToastMsg.show(member.mName + "已经离开互动");
                                    }
                                }
                            }).create();
                    dialog.show();
                }
                else {
                    if(mMaxNoSendMembersList.size() > 0) {
                        String studentName = mMaxNoSendMembersList.get(0).mName;
                        if (mMaxNoSendMembersList.size() > 1) {
                            for (int i = 1; i < mMaxNoSendMembersList.size(); i++) {
                                studentName += "  " + mMaxNoSendMembersList.get(i).mName;
                            }
                        }
                    }
                    // Built from mMaxNoSendMembersList as last computed by updateChart, in the
                    // same order the dialog rows use.
                    String[] studentNames = new String[mMaxNoSendMembersList.size()];
                    for (int i = 0; i < studentNames.length; i++) {
                        studentNames[i] = mMaxNoSendMembersList.get(i).mName;
                    }

                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setTitle("未作答的学生共"
                                    + (mMaxNoSendMembersList.size())
                                    + "人(点击本人点评并广播)")
                            .setItems(studentNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String name = mMaxNoSendMembersList.get(which).mName;
                                    // The member id is used directly here, while the option-column
                                    // rows go through the answer's sender id.
                                    String studentId = mMaxNoSendMembersList.get(which).mId;
                                    String path = mQuestionMsg.mDescribe;
                                    // 判断当前用户是否存在
                                    InteractionMember member = mInteractionServer.findMemberById(studentId);
                                    if (member.mSocket != null) {
                                        startSyncDraw(path, studentId, name, null);
                                    } else {
                                        ToastMsg.show(member.mName + "已经离开互动");
                                    }
                                }
                            }).create();
                    dialog.show();
                }
            }

            @Override
            public void onValueDeselected() {
            }
        });
    }

    /**
     * Maps an option index to its letter by adding 65 ('A'), so 0 gives "A" and 2 gives "C".
     */
    private String getItem(Integer integer) {
        Character character = (char) (65 + integer);
        return character.toString();
    }

    private void stopAnsweringQuestion() {
        // Switches the screen from answering mode to results mode: the stop button and the live
        // timer label are hidden, and the stop layout, statistics and chart are shown.
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
        findViewById(R.id.statistics).setVisibility(View.VISIBLE);
        findViewById(R.id.chart).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTime).setVisibility(View.GONE);
        findViewById(R.id.tvTime1).setVisibility(View.VISIBLE);
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        // Clearing the flag makes updateView a no-op from here on, so the counts freeze.
        mChronometerIsStart = false;

        findViewById(R.id.listMember).setVisibility(View.GONE);

        // Every member receives a lock-screen message whose lock state comes from the "locking"
        // extra, which defaults to true.
        boolean locking = getIntent().getBooleanExtra("locking", true);
        LockScreenMsg lockScreenMsg = new LockScreenMsg("全体人员", locking);
        mInteractionServer.sendPackage(lockScreenMsg, null);
    }

    /**
     * While answering is live, shows the names of students who have submitted; after stopping,
     * shows each student's answer letters and lets the teacher open commentary on one of them.
     */
    public void getsubmit() {
        if (mQuestionMsg == null) {
            return;
        }
        if (mChronometerIsStart) {
            // Each use takes a fresh ArrayList copy of mAnswers rather than reading the list
            // directly.
            if ((new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).size() > 0) {
                // Names are joined with two spaces into a single dialog message.
                String studentName = mInteractionServer.findMemberById(new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(0).mSenderId).mName;
                if ((new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).size() > 1) {
                    for (int x = 1; x < new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size(); x++) {
                        studentName += "  " + mInteractionServer.findMemberById(new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(x).mSenderId).mName;
                    }
                }
                new AlertDialog.Builder(mContext)
                        .setTitle("已交卷的学生")
                        .setMessage("共" + (new ArrayList(mQuestionMsg.mAnswers)).size() + "人：" + studentName)
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                ToastMsg.show("无学生提交答案");
            }
        } else {
            // Each row reads like "name：A C ", using answerUtil to turn the stored indices into
            // letters.
            if ((new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).size() != 0) {
                String[] studentNames = new String[(new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size())];
                for (int i = 0; i < (new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).size(); i++) {
                    String sendNameAndAnswer = mInteractionServer.findMemberById((new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).get(i).mSenderId).mName + "：" + answerUtil((new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers)).get(i).mAnswer);
                    studentNames[i] = sendNameAndAnswer;
                }
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("学生回答详情(点击本人点评并广播)")
                        .setItems(studentNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The tapped index is resolved against a new copy of the answers
                                // in the same order that was used to build the rows.
                                String name = mInteractionServer.findMemberById(new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(which).mSenderId).mName;
                                String studentId = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(which).mSenderId;
                                String path = mQuestionMsg.mDescribe;
                                // 判断当前用户是否存在
                                InteractionMember member = mInteractionServer.findMemberById(studentId);
                                if(member.mSocket != null) {
                                    startSyncDraw(path, studentId, name, null);

                                    // 记录操作日志
                                    String comment = "学生讲评";
                                    // Uses the same append rule as the teacher commentary button,
                                    // with the label "学生讲评".
                                    if(!mComment.equals(comment)) {
                                        mComment += comment;
                                    }
                                } else {
                                    ToastMsg.show(member.mName + "已经离开互动");
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                ToastMsg.show("无学生提交答案");
            }
        }
    }

    /**
     * Lists expected members who have no answer yet, working on copies so that neither
     * mMaxPushMembersList nor mAnswers is changed.
     */
    public void getnosubmit() {
        if (mQuestionMsg == null) {
            return;
        }
        List<InteractionMember> maxPushMembersList = new ArrayList<InteractionMember>();
        for(InteractionMember val : mMaxPushMembersList)
        {
            maxPushMembersList.add(val);
        }
        List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);

        // Uses the same one-removal-per-answer matching as updateChart, breaking immediately after
        // the removal to leave the for-each loop.
        while (!answersList.isEmpty()) {
            QuestionAnsMsg removeItem = answersList.remove(0);
            for(InteractionMember val : maxPushMembersList)
            {
                if(val.mId.equals(removeItem.mSenderId))
                {
                    maxPushMembersList.remove(val);
                    break;
                }
            }
        }
        // Names are joined with two spaces; when the list is empty, a toast reports that everyone
        // has submitted.
        if (maxPushMembersList.size() > 0) {
            String studentName = maxPushMembersList.get(0).mName;
            if (maxPushMembersList.size() > 1) {
                for (int x = 1; x < maxPushMembersList.size(); x++) {
                    studentName += "  " + maxPushMembersList.get(x).mName;
                }
            }
            new AlertDialog.Builder(mContext)
                    .setTitle("未交卷的学生")
                    .setMessage("共" + (maxPushMembersList.size()) + "人：" + studentName)
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a stored answer into letters separated by spaces, with a trailing space; for example,
     * "0|2" gives "A C " and "1" gives "B ".
     */
    private String answerUtil(String mAnswer) {
        String[] x = mAnswer.split("\\|");
        String[] y = new String[x.length];
        String z = "";
        for (int i = 0; i < x.length; i++) {
            y[i] = getItem(Integer.parseInt(x[i]));
        }
        for (String item : y) {
            z = z + item + " ";
        }
        return z;
    }

    /**
     * 获取广播地址
     */
    private String getBroadcastAddress() {
        // Returns null when Wi-Fi is disabled, and that null becomes the message's IP in
        // startSyncDraw.
        WifiManager myWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        String broadcastAddress = null;

        if (myWifiManager.isWifiEnabled()) {
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            int ip = myWifiInfo.getIpAddress();// 取得IP地址
            broadcastAddress = "224."
                    + ((ip >> 8) & 0xFF) + "."
                    + ((ip >> 16) & 0xFF) + "."
                    + ((ip >> 24) & 0xFF);
        }
        return broadcastAddress;
    }

    /**
     * 开始同步画板
     *
     * @param path
     * @param id
     * @param name
     */
    private void startSyncDraw(final String path, final String id, final String name, final String actionColor) {
        // Loads the image at path, then sends an ActionControlMsg to every member to start a
        // shared board on it; when the send succeeds, InteractionSyncActivity opens with request
        // code 1.
        try {
            ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(this);
            imageAsyncHelper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    // With no bitmap, the board size cannot be set, so the user is told to choose
                    // again and any loading indicator is hidden.
                    if(bitmap == null) {
                        Log.e("startSyncDraw", "Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    } else {
                        // The board area takes the bitmap's pixel size; the controller id and name
                        // say which user drives the board, and actionColor is null for a first
                        // launch.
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
                        msg.mIP = getBroadcastAddress();
                        msg.mName = name;
                        // The port is fixed, and the IP comes from getBroadcastAddress.
                        msg.mPort = 18000;
                        msg.mActionColor = actionColor;
                        mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                // The sent message is passed on to the sync screen, and request
                                // code 1 is the code onActivityResult handles.
                                Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
                                intent.putExtra("msg", msg);
                                startActivityForResult(intent, 1);
                            }

                            /**
                             * 错误回调
                             *
                             * @param errorText 错误提示
                             */
                            @Override
                            public void onFailed(String errorText) {
                                // The loading indicator shown by onActivityResult is hidden here
                                // too, so a failed hand-off does not leave it on screen.
                                LoadingJumpHelper.instance.hide();
                                ToastMsg.show("错误原因：" + errorText);
                            }
                        });
                    }
                }
            });
        } catch (NullPointerException e) {
            ToastMsg.show("请重新选择");
            LoadingJumpHelper.instance.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the sync screen is handled; a null data intent is ignored.
        switch (requestCode) {
            case 1:
                if(data != null) {
                    // The loading indicator stays on until startSyncDraw's send fails or the
                    // bitmap cannot be loaded.
                    LoadingJumpHelper.instance.show(this);
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String actionColor = data.getExtras().getString("actionColor");
                    // The returned comment is appended after "、" unless mComment already equals
                    // it.
                    String comment = data.getExtras().getString("comment");// 讲评学生姓名
                    if(!mComment.equals(comment)) {
                        mComment += "、" + comment;
                    }

                    // The next sync session, for the id, name, path and colour the sync screen
                    // returned, starts after a 1000 ms delay through a Handler on the main thread.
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

    // 退出按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes only when no interaction is active; otherwise a toast says the
        // interaction has not ended.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断键盘值是否是返回键
            if (mInteractionServer.isInteracting()) {
                ToastMsg.show("互动未结束");
            }else{
                closeActivityUtil();
            }
        }
        // Returns false for every key.
        return false;
    }

    // 关闭操作
    private void closeActivityUtil() {
        // Asks for confirmation, writes the course operation log and then finishes, so onDestroy
        // unregisters the receiver and unbinds the service.
        new AlertDialog.Builder(mContext)
                .setTitle("确定是否退出？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录操作日志
                        if(mComment.length() > 6) {
                            mComment = "教师讲评、学生讲评";
                        }
                        String type = "";
                        // The log type depends on mRadio: "1" selects single-choice and any other
                        // value selects multiple-choice.
                        if(mRadio.equals("1"))
                            type = getResources().getString(R.string.opertype_qtdanxt);
                        else
                            type = getResources().getString(R.string.opertype_qtduoxt);

                        InsertCourseOperLog.singleton.sendInsertCourseOperLog(
                                mContext,
                                type,
                                mComment,
                                InsertCourseOperLog.singleton.getOperLogNumb(mContext),
                                3);

                        finish();
                    }
                }).setNegativeButton("取消",null).create().show();
    }
}
