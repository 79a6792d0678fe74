/*
 * Shows the answer statistics for one sub-question of a multiple-answer question that was sent to
 * students, and lets the teacher start a shared drawing session with a chosen student. onCreate
 * reads the extras and binds to InteractionServerService. The service callback then looks up the
 * sent question in the send history, shows its image, switches the screen to result mode and calls
 * updateView. updateView fills the sent/received counters and calls updateChart, which counts
 * answers per letter and rebuilds the column chart together with the parallel lists that the
 * chart's touch listener reads. Tapping a student in any list calls startSyncDraw, which loops
 * with onActivityResult while the sync screen keeps returning a next controller.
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
import java.util.Iterator;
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
 * 多选题回答详细信息
 */
public class InteractionStatisticsChoiceMoreQuestionsDeatilsActivity extends InteractionActivityBase {


    /**
     * Slot n holds the answer records that picked letter 'A'+n for the current sub-question.
     * updateChart clears and refills all 12 slots on each call. A record that picked several
     * letters appears in several slots.
     */
    private List<QuestionAnsMsg> mChoices[] = new List[12]; // 各选项的答案记录
    /**
     * Parallel to mColumnChartViewItem and to the chart's letter columns. Chart column i shows the
     * records in this list's entry i. The unanswered column is never added here, so a touched
     * column index equal to this list's size means that column.
     */
    private ArrayList<List<QuestionAnsMsg>> mColumnChartViewChoices = new ArrayList<>(); // 柱状图可点击项
    /**
     * Chart column index to letter index. For example, if only B and D were chosen, this holds [1,
     * 3].
     */
    private ArrayList<Integer> mColumnChartViewItem = new ArrayList<>(); // 柱状图各列对应的选项
    private ServiceConnection mServiceConnection; // 服务连接器
    private Context mContext; // Activity上下文
    private InteractionServerService mInteractionServer; // 服务器
    /**
     * The sent question that the service callback looks up by the "questionId" extra. It stays
     * null until the bind result arrives, and every reader checks for that. In mode 1, updateView
     * replaces it with a filtered copy.
     */
    private QuestionMsg mQuestionMsg;
    private ColumnChartView mChart; // 图表
    private List<InteractionMember> mMaxPushMembersList; // 推送的成员列表
    /**
     * Pushed members who gave no non-"N" answer to the current sub-question. updateChart reassigns
     * it only when it adds the unanswered column, and the touch listener reads it for that column.
     */
    private List<InteractionMember> mMaxNoSendMembersList; // 未交卷学生
    private String mAnswerQuestionsTime; // 答题时间
    private int mQuestionSize; // 问题数量
    /**
     * Value 1 makes updateView keep only the answer records whose mId equals mSendId.
     */
    private int mQuestionMode;
    private int mSendId;
    /**
     * 1-based index of the sub-question being shown. The answer for it is field testId - 1 of each
     * record's mAnswer after splitting on "&DFJY&".
     */
    private int mTestId; // 题号
    private String mQuestionUrlImg = ""; // 问题图片URL
    private ImageView mQuestionImageView;
    private Button mPreviousPageBtn; // 上一题按钮
    private Button mNextPageBtn; // 下一题按钮
    private TextView mPageNumTv; // 页码
    private RelativeLayout mDetailsShowLayout; // 详细信息页面
    private ImageButton mOpenDetailsShowLayoutBtn; // 打开详细信息的按钮
    private LinearLayout mSubmitLayout; // 已交卷
    private LinearLayout mNoSubmitLayout; // 未交卷

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentUtil runs before any listener is set, because the paging code below reads
        // mTestId and mQuestionSize.
        setContentView(R.layout.activity_interaction_statistics_choice_more_questions_details);
        getIntentUtil();
        mSubmitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        mNoSubmitLayout = (LinearLayout) findViewById(R.id.nosubmit_layout);

        mSubmitLayout.setOnClickListener(mOnSubmitLayoutClick);
        mNoSubmitLayout.setOnClickListener(mOnNoSubmitLayoutClick);

        mContext = this;
        mChart = (ColumnChartView) this.findViewById(R.id.chart);

        // Until the service returns the question, the stop layout stays hidden and the chronometer
        // runs. stopAnsweringQuestion later reverses both.
        findViewById(R.id.layoutStop).setVisibility(View.GONE);
        ((Chronometer) findViewById(R.id.chronometer)).start();

        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);

        mDetailsShowLayout = (RelativeLayout) findViewById(R.id.details_show_layout);
        ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);
        // The close and open buttons swap visibility, so exactly one way to toggle the details
        // panel is shown.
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


        mQuestionImageView = (ImageView) this.findViewById(R.id.imgQuestion);
        mQuestionImageView.setOnClickListener(mOnQuestionImageViewClick);

        // -1 is the default used when the extra is missing. In that case nothing is bound and
        // mServiceConnection stays null.
        final int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
        }
        else {
            // Binding is asynchronous. Everything that needs mQuestionMsg runs inside onResult,
            // not after this call.
            mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
                @Override
                public void onResult(InteractionService service) {
                    mInteractionServer = (InteractionServerService) service;
                    // 查找
                    mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
                    if (mQuestionMsg == null) {
                        ToastMsg.show("未找到相关问题");
                        finish();
                    }
                    else {
                        // Field 5 of the description split on "&HDKT&" is used as the question
                        // image URL, both for display here and as the drawing background in
                        // startSyncDraw.
                        mQuestionUrlImg = mQuestionMsg.mDescribe.split("&HDKT&")[5];
                        ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionStatisticsChoiceMoreQuestionsDeatilsActivity.this);
                        imageAsyncHelper.display(mQuestionImageView, mQuestionUrlImg);
                        // stopAnsweringQuestion makes the chart visible first, so the
                        // mChart.isShown() check inside updateView passes and the chart is drawn
                        // right away. The chronometer text is set after its stop so it shows the
                        // passed answering time.
                        stopAnsweringQuestion();
                        updateView(mTestId);
                        ((Chronometer) findViewById(R.id.chronometer)).setText(mAnswerQuestionsTime);
                    }
                }
            });

            // The paging buttons step mTestId between 1 and mQuestionSize and redraw through
            // updateView. The label reads "testId/size". At either end, that button is disabled
            // and greyed.
            mPreviousPageBtn = (Button) this.findViewById(R.id.previous_page);
            mNextPageBtn = (Button) this.findViewById(R.id.next_page);
            mPageNumTv = (TextView) this.findViewById(R.id.page_num);

            mPreviousPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with mQuestionSize 3 and mTestId 2: the value becomes 1, the chart
                    // is redrawn for field 0 of each answer, the label reads "1/3", previous is
                    // disabled and next is re-enabled.
                    mTestId--;
                    updateView(mTestId);
                    mPageNumTv.setText(mTestId + "/" + mQuestionSize);

                    if (mTestId == 1) {
                        mPreviousPageBtn.setEnabled(false);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    }
                    else {
                        mPreviousPageBtn.setEnabled(true);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
                    }

                    if (mTestId == mQuestionSize) {
                        mNextPageBtn.setEnabled(false);
                        mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    }
                    else {
                        mNextPageBtn.setEnabled(true);
                        mNextPageBtn.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            mNextPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with mQuestionSize 3 and mTestId 2: the value becomes 3, the label
                    // reads "3/3", next is disabled and previous stays enabled.
                    mTestId++;
                    updateView(mTestId);
                    mPageNumTv.setText(mTestId + "/" + mQuestionSize);

                    if (mTestId == mQuestionSize) {
                        mNextPageBtn.setEnabled(false);
                        mNextPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    }
                    else {
                        mNextPageBtn.setEnabled(true);
                        mNextPageBtn.setTextColor(Color.parseColor("#333333"));
                    }

                    if (mTestId == 1) {
                        mPreviousPageBtn.setEnabled(false);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#c1c1c1"));
                    }
                    else {
                        mPreviousPageBtn.setEnabled(true);
                        mPreviousPageBtn.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            // Initial button state. It only disables, so with a single sub-question (1/1) both
            // buttons start disabled.
            mPageNumTv.setText(mTestId + "/" + mQuestionSize);

            if (mTestId == mQuestionSize) {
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
     * Defaults: mode 0, one sub-question, sub-question 1. The pushed member list comes from the
     * shared DataDictionary singleton.
     */
    private void getIntentUtil() {
        mQuestionMode = getIntent().getIntExtra("questionMode", 0);
        mQuestionSize = getIntent().getIntExtra("questionSize", 1);
        mAnswerQuestionsTime = getIntent().getStringExtra("answerQuestionsTime");
        mTestId = getIntent().getIntExtra("testId", 1);
        mMaxPushMembersList = DataDictionary.singleton.getMaxPushMembersList();
        // "answerSendId" must hold a decimal integer string, since Integer.parseInt throws
        // NumberFormatException on null or non-numeric text.
        mSendId = Integer.parseInt(getIntent().getStringExtra("answerSendId"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The check skips unbinding when the question id was missing and no bind was made.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * 更新统计数据
     *
     */
    private void updateView(int testId) {
        // Before the service result arrives, mQuestionMsg is null and this call does nothing.
        if (mQuestionMsg != null) {
            // total is the number of pushed members. It is later written to tvSend, which
            // updateChart parses back as its percentage base.
            int total = mMaxPushMembersList.size();
            //判断模式
            if (mQuestionMode == 1) {
                QuestionMsg shown = new QuestionMsg(mQuestionMsg.mReceiver, mQuestionMsg.mType, mQuestionMsg.mDescribe, mQuestionMsg.mChoiceTotal);
                shown.mAnswers.addAll(mQuestionMsg.mAnswers);
                mQuestionMsg = shown;
                Iterator<QuestionAnsMsg> iterator = mQuestionMsg.mAnswers.iterator();
                while (iterator.hasNext()) {
                    QuestionAnsMsg tmp = iterator.next();
                    // In mode 1 this screen's copy of the message is filtered, so only answers
                    // whose mId equals mSendId stay here, and the service's history keeps them all.
                    if (tmp.mId != mSendId)
                        mQuestionMsg.mAnswers.remove(tmp);
                }
            }
            // receive counts answer records, not distinct senders. Example: 30 pushed and 24
            // records show 30, 24 and 6.
            int receive = mQuestionMsg.mAnswers.size();
            //填入数据
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(total));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(total - receive));
            //全部作答后停止答题
            if (total - receive == 0) {
                stopAnsweringQuestion();
            }
            //判断是否统计
            if (mChart.isShown()) {
                //显示问题统计
                updateChart(testId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return from another screen, for example the sync drawing screen. The
        // mQuestionMsg check skips the first resume, which happens before the bind result.
        if (mQuestionMsg != null && mChart.isShown()) {
            updateChart(mTestId);
        }
    }

    /**
     * 更新统计图
     */
    private void updateChart(int testId) {
        // 重置
        for (int i = 0; i < mChoices.length; ++i) {
            // Lists are created on first use and cleared afterwards, so the same 12 lists are
            // reused between redraws.
            if (mChoices[i] == null) {
                mChoices[i] = new LinkedList<QuestionAnsMsg>();
            }
            else {
                mChoices[i].clear();
            }
        }
        // 统计
        for (QuestionAnsMsg iAns : mQuestionMsg.mAnswers) {
            // Each record's mAnswer holds one field per sub-question joined by "&DFJY&". "N" marks
            // no answer. Otherwise the field holds letters, several of them joined by "|".
            String i[] = iAns.mAnswer.split("&DFJY&");
            String ans = i[testId - 1];
            if (ans.equals("N") == false) {
                // 转换
                ans = ans.replace("A", "0");
                ans = ans.replace("B", "1");
                ans = ans.replace("C", "2");
                ans = ans.replace("D", "3");
                ans = ans.replace("E", "4");
                ans = ans.replace("F", "5");
                if (ans.contains("|")) {
                    String tmpAns[] = ans.split("\\|");
                    for (String itemAns : tmpAns) {
                        Integer value = Integer.valueOf(itemAns);
                        if (value >= 0 && value < mChoices.length) {
                            mChoices[value].add(iAns);
                        }
                    }
                }
                else {
                    Integer value = Integer.valueOf(ans);
                    if (value >= 0 && value < mChoices.length) {
                        mChoices[value].add(iAns);
                    }
                }
            }
        }

        //新建数据集和坐标集
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisXs = new LinkedList<>();
        int pos = 0;
        // Uses the pushed member count that updateView wrote to tvSend, so this method depends on
        // updateView having run first.
        int total = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());
        mColumnChartViewItem.clear();
        mColumnChartViewChoices.clear();
        // Pattern ".0" prints whole percentages with one decimal, so 33 becomes "33.0".
        final DecimalFormat df = new DecimalFormat(".0");
        for (int i = 0; i < mChoices.length; ++i) {
            List<QuestionAnsMsg> choice = mChoices[i];
            // Only letters with at least one record get a column. pos counts the columns added so
            // far, and that count is also the column's x position.
            if (choice.isEmpty() == false) {
                mColumnChartViewItem.add(i);
                mColumnChartViewChoices.add(mChoices[i]);
                //更新图表内容
                List<SubcolumnValue> values = new ArrayList<>();
                // The arithmetic is integer before the float conversion. Example: 1 of 3 members
                // gives 100 / 3 = 33, shown as 33.0%. Because one record can count for several
                // letters, the columns can sum to more than 100.
                float percents = choice.size() * 100 / total;
                // Colours cycle through the first five chart colours by column position, not by
                // letter.
                values.add(new SubcolumnValue(percents, ChartUtils.COLORS[pos % 5]));
                Column column = new Column(values);
                column.setHasLabels(true);
                //增加注释
                column.setFormatter(new ColumnChartValueFormatter() {
                    @Override
                    public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
                        // This writes a label such as "33.0%" at the end of the chart's buffer and
                        // returns its length.
                        char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
                        System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
                        return tmp.length;
                    }
                });
                columns.add(column);

                AxisValue axisValue = new AxisValue(pos);
                // The axis label is the letter, so answers only for B and D give columns labelled
                // B and D at positions 0 and 1.
                axisValue.setLabel(String.valueOf((char) ('A' + i)));
                axisXs.add(axisValue);
                pos += 1;
            }
        }
        // 检查没答题
        ConcurrentLinkedQueue<QuestionAnsMsg> x = new ConcurrentLinkedQueue<>();
        for (QuestionAnsMsg item : mQuestionMsg.mAnswers) {
            x.add(item);
        }

        // 去掉答案为N的
        for (QuestionAnsMsg item : x ) {
            String i[] = item.mAnswer.split("&DFJY&");
            String ans = i[testId - 1];
            if (ans.equals("N")) {
                x.remove(item);
            }
        }

        // After the loop, x holds only records with a real answer to this sub-question. total -
        // x.size() counts pushed members who either sent nothing or sent "N" here.
        if ((total - x.size()) > 0) {
            // 更新图表内容
            float percents = (total - x.size()) * 100 / total;
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(percents, ChartUtils.DEFAULT_COLOR));
            Column column = new Column(values);
            column.setHasLabels(true);
            // 增加注释
            column.setFormatter(new ColumnChartValueFormatter() {
                @Override
                public int formatChartValue(char[] formattedValue, SubcolumnValue value) {
                    char[] tmp = (df.format(value.getValue()) + "%").toCharArray();
                    System.arraycopy(tmp, 0, formattedValue, formattedValue.length - tmp.length, tmp.length);
                    return tmp.length;
                }
            });
            columns.add(column);
            AxisValue axisValue = new AxisValue(pos);
            axisValue.setLabel("未作答");
            axisXs.add(axisValue);
            // Only real answers are subtracted, so members who answered "N" stay in the unanswered
            // list.
            List<QuestionAnsMsg> answersList = new ArrayList<>(x);

            // 求出未提交答案的成员
            mMaxNoSendMembersList = new ArrayList<>();
            for (InteractionMember val : mMaxPushMembersList) {
                mMaxNoSendMembersList.add(val);
            }

            // Each answer removes at most one member with a matching id. The break leaves the
            // for-each loop right after the removal, so its iterator never advances over the
            // changed list.
            while(answersList.isEmpty() == false) {
                QuestionAnsMsg member = answersList.remove(0);
                for (InteractionMember val : mMaxNoSendMembersList) {
                    if (member.mSenderId.equals(val.mId)) {
                        mMaxNoSendMembersList.remove(val);
                        break;
                    }
                }
            }
        }

        //设置Y坐标
        List<AxisValue> axisYs = new LinkedList<>();
        // Fixed Y labels at 25, 50, 75 and 100 percent, matching the percentage values of the
        // columns.
        for (int i = 1; i <= 4; ++i) {
            AxisValue axisValue = new AxisValue(i * 25);
            axisValue.setLabel(i * 25 + "%");
            axisYs.add(axisValue);
        }

        ColumnChartData data = new ColumnChartData(columns);
        //X坐标
        Axis axisX = new Axis(axisXs);
        data.setAxisXBottom(axisX);
        //Y坐标
        Axis axisY = new Axis(axisYs).setHasLines(true);
        data.setAxisYLeft(axisY);
        axisX.setTextColor(Color.parseColor("#000000"));
        axisY.setTextColor(Color.parseColor("#000000"));
        //添加数据
        mChart.setColumnChartData(data);
        mChart.setZoomEnabled(false);
        //回调
        mChart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(final int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                // Letter columns come first and have indexes below the size of
                // mColumnChartViewChoices. Any other index is the unanswered column.
                if (columnIndex < mColumnChartViewChoices.size()) {
                    String[] studentNames = new String[mColumnChartViewChoices.get(columnIndex).size()];
                    for (int i = 0; i < studentNames.length; ++i) {
                        // Names are resolved through the service by each record's sender id, in
                        // the same order as the records, so the dialog's which index maps back to
                        // the same record.
                        studentNames[i] = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(i).mSenderId).mName;
                    }
                    final String item = getItem(mColumnChartViewItem.get(columnIndex));
                    new AlertDialog.Builder(mContext).setTitle("选择" + item + "选项的学生共" + mColumnChartViewChoices.get(columnIndex).size() + "人(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = mInteractionServer.findMemberById(mColumnChartViewChoices.get(columnIndex).get(which).mSenderId).mName;
                            String studentId = mColumnChartViewChoices.get(columnIndex).get(which).mSenderId;
                            String path = mQuestionUrlImg;

                            InteractionMember member = mInteractionServer.findMemberById(studentId);
                            // A member without a socket is reported as gone instead of starting a
                            // session.
                            if (member.mSocket != null) {
                                startSyncDraw(path, studentId, name, null);
                            } else {
                                ToastMsg.show(member.mName + "已经离开互动");
                            }
                        }
                    }).create().show();
                }
                else {   // 未作答的列
                    if (mMaxNoSendMembersList.size() > 0) {
                        String student = mMaxNoSendMembersList.get(0).mName;

                        if (mMaxNoSendMembersList.size() > 1) {
                            for (int m = 1; m < mMaxNoSendMembersList.size(); m++) {
                                student += "  " + mMaxNoSendMembersList.get(m).mName;
                            }
                        }
                    }

                    // The dialog rows follow the order of mMaxNoSendMembersList, so which indexes
                    // that list directly.
                    String[] studentNames = new String[mMaxNoSendMembersList.size()];
                    for (int i = 0; i < studentNames.length; ++i) {
                        studentNames[i] = mMaxNoSendMembersList.get(i).mName;
                    }

                    new AlertDialog.Builder(mContext).setTitle("未作答的学生共" + mMaxNoSendMembersList.size() + "人(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
                    }).create().show();
                }
            }

            @Override
            public void onValueDeselected() {
            }
        });
    }

    /**
     * Item转换
     */
    private String getItem(Integer integer) {
        // Maps an offset to a letter. Example: 0 gives "A" and 2 gives "C".
        Character ch = (char) ('A' + integer);
        return ch.toString();
    }

    /**
     * 停止问题
     */
    private void stopAnsweringQuestion() {
        // Switches the screen from answering mode to result mode: it hides the stop button and
        // member list, shows the stop layout, statistics and chart, and stops the chronometer.
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
        findViewById(R.id.statistics).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTime).setVisibility(View.GONE);
        findViewById(R.id.tvTime1).setVisibility(View.VISIBLE);
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        findViewById(R.id.chart).setVisibility(View.VISIBLE);
        findViewById(R.id.listMember).setVisibility(View.GONE);
    }

    View.OnClickListener mOnStopClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Result mode is entered only after the "是" button is confirmed. "否" just closes the
            // dialog.
            new AlertDialog.Builder(InteractionStatisticsChoiceMoreQuestionsDeatilsActivity.this).setTitle("温馨提示").setMessage("确定停止学生答题吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopAnsweringQuestion();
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

    View.OnClickListener mOnQuestionImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets the shared question-image flag and then opens the image viewer with a list
            // holding only the question image, starting at position 0.
            DataDictionary.singleton.setTestQuestionsImg(true);
            Intent intent = new Intent(mContext, ImageDetailsActivity.class);
            ArrayList<String> array = new ArrayList<String>();
            array.add(mQuestionUrlImg);
            intent.putExtra("images",array);
            intent.putExtra("image_position",0);
            mContext.startActivity(intent);
        }
    };

    /**
     * 交卷人数
     */
    public void getsubmit() {
        // Lists one row per answer record as the member name, "：" and the readable answer to the
        // current sub-question. Tapping a row starts a session with that sender.
        if (mQuestionMsg == null) {
            return;
        }
        if (new ArrayList<>(mQuestionMsg.mAnswers).size() != 0) {
            String[] studentNames = new String[new ArrayList<>(mQuestionMsg.mAnswers).size()];
            for (int i = 0; i < new ArrayList<>(mQuestionMsg.mAnswers).size(); ++i) {
                // answerUtil turns the raw field into letters or "未作答".
                String sendAnswer = answerUtil(new ArrayList<>(mQuestionMsg.mAnswers).get(i).mAnswer.split("&DFJY&")[mTestId - 1]);
                String sendNameAndAnswer = mInteractionServer.findMemberById(new ArrayList<>(mQuestionMsg.mAnswers).get(i).mSenderId).mName + "：" + sendAnswer;
                studentNames[i] = sendNameAndAnswer;
            }

            new AlertDialog.Builder(mContext).setTitle("学生回答详情(点击本人点评并广播)").setItems(studentNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A fresh copy of the answers is taken in the same order as when the rows were
                    // built, so which selects the same record.
                    String name =
                            mInteractionServer.findMemberById
                                    (new ArrayList<> (mQuestionMsg.mAnswers).get(which).mSenderId).mName;
                    String studentId =
                            new ArrayList<> (mQuestionMsg.mAnswers).get(which).mSenderId;
                    String path = mQuestionUrlImg;

                    InteractionMember member = mInteractionServer.findMemberById(studentId);
                    if (member.mSocket != null) {
                        startSyncDraw(path, studentId, name, null);
                    } else {
                        ToastMsg.show(member.mName + "已经离开互动");
                    }
                }
            }).create().show();
        } else {
            ToastMsg.show("无学生提交答案");
        }
    }

    /**
     * 未交卷人数
     */
    public void getnosubmit() {
        // Unlike updateChart, this subtracts every record, including ones with "N", so it lists
        // only members who sent nothing at all.
        if (mQuestionMsg == null) {
            return;
        }
        List<InteractionMember> maxPushMembersList = new ArrayList<>();

        for (InteractionMember val : mMaxPushMembersList) {
            maxPushMembersList.add(val);
        }

        List<QuestionAnsMsg> answersList = new ArrayList<>(mQuestionMsg.mAnswers);

        while(answersList.isEmpty() == false) {
            QuestionAnsMsg member = answersList.remove(0);
            for (InteractionMember val : maxPushMembersList) {
                if (val.mId.equals(member.mSenderId)) {
                    maxPushMembersList.remove(val);
                    break;
                }
            }
        }

        // Names are joined with two spaces and shown in one message dialog. When every member has
        // a record, a short toast is shown instead.
        if (maxPushMembersList.size() > 0) {
            String student = maxPushMembersList.get(0).mName;

            if (maxPushMembersList.size() > 1) {
                for (int m = 1; m < maxPushMembersList.size(); m++) {
                    student += "  " + maxPushMembersList.get(m).mName;
                }
            }

            new AlertDialog.Builder(mContext).setTitle("未交卷的学生").setMessage("共" + maxPushMembersList.size() + "人：" + student).setPositiveButton("确定", null).show();
        } else {
            Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将答案转换为以空格分隔的选项字母
     *
     * @param mAnswer 答案
     * @return 显示用的答案
     */
    private String answerUtil(String mAnswer) {
        // Example: "A|C" becomes "0|2", is split into ["0", "2"] and ends as "A C " with a
        // trailing space.
        String x[] = mAnswer.replace("A", "0").replace("B", "1").replace("C", "2").replace("D", "3").replace("E", "4").replace("F", "5").split("\\|");

        String y[] = new String[x.length];
        String z = "";

        for (int i = 0; i < x.length; i++) {
            // An "N" field becomes an empty entry, which the next loop prints as "未作答".
            if (x[i].equals("N")) {
                y[i] = "";
            } else {
                y[i] = getItem(Integer.parseInt(x[i]));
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
     * 获取组播地址
     *
     * @return 地址，WiFi未开启时为null
     */
    private String getBroadcastAddress() {
        // Returns null when Wi-Fi is off. Otherwise it builds a 224.x.y.z multicast address from
        // the device IPv4 address.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String address = null;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            address = "224." + (ipAddress >> 8 & 0xFF) + "." + (ipAddress >> 16 & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
        }
        return address;
    }

    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The teacher can start a session only while the service reports an active
            // interaction. In that case the teacher's own account id is the controller.
            if (mInteractionServer != null && mInteractionServer.isInteracting()) {
                AccountEntity account = DataDictionary.singleton.getAccount();
                startSyncDraw(mQuestionUrlImg, account.userid, "老师", null);
            }
            else {
                ToastMsg.show("未加入互动");
            }
        }
    };

    /**
     * Records whether this session is led by the teacher ("0") or a student ("1"). It then loads
     * the image at path to size the drawing area and sends a control package to everyone. On
     * success it opens the sync drawing screen.
     */
    private void startSyncDraw(final String path, final String id, final String name, final String actionColor) {
        StringBuilder evaluationRecords = new StringBuilder();
        evaluationRecords.append(DataDictionary.singleton.getEvaluationRecords());
        AccountEntity account = DataDictionary.singleton.getAccount();
        // One character is appended per call to the shared evaluation record string in
        // DataDictionary.
        if (account.userid.equals(id)) {
            evaluationRecords.append("0");
        } else {
            evaluationRecords.append("1");
        }

        DataDictionary.singleton.setEvaluationRecords(evaluationRecords.toString());

        try {
            ImageAsyncHelper helper = new ImageAsyncHelper(this);
            // The bitmap is only needed for its width and height. A null result hides the loading
            // indicator and asks the user to choose again.
            helper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap == null) {
                        Log.e("startSyncDraw", "Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    }
                    else {
                        // 控制包
                        final ActionControlMsg msg = new ActionControlMsg("全体人员");
                        try {
                            // State 1 is sent together with the background path and the bitmap
                            // size, so all receivers use the same drawing area.
                            msg.mState = 1;
                            msg.mBackground = path;
                            msg.mAreaWidth = bitmap.getWidth();
                            msg.mAreaHeight = bitmap.getHeight();
                        } catch (NullPointerException nullP) {
                            ToastMsg.show("请重新选择");
                            LoadingJumpHelper.instance.hide();
                        }
                        msg.mControllerId = id;
                        // The multicast address and fixed port 18000 tell receivers where the
                        // drawing data will be sent. The address is null when Wi-Fi is off.
                        msg.mIP = getBroadcastAddress();
                        msg.mName = name;
                        msg.mPort = 18000;
                        msg.mActionColor = actionColor;

                        // The sync screen opens only after the package was sent. On failure, the
                        // loading indicator is hidden and the error text is shown.
                        mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
                                intent.putExtra("msg", msg);
                                // Request code 1 is the one onActivityResult handles to start the
                                // next session.
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onFailed(String error) {
                                LoadingJumpHelper.instance.hide();
                                ToastMsg.show("错误原因：" + error);
                            }
                        });

                    }
                }
            });
        }
        catch (NullPointerException nullP) {
            ToastMsg.show("请重新选择");
            LoadingJumpHelper.instance.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A null result (the sync screen closed without data) ends the loop. Otherwise a
                // loading indicator is shown and a new session starts with the returned id, name,
                // path and colour.
                if (data != null) {
                    LoadingJumpHelper.instance.show(this);
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String actionColor = data.getExtras().getString("actionColor");
                    // The new session starts after a 1000 ms delay rather than immediately.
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

    View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeActivityUtil();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen the same way as the close button. The method returns
            // false for every key.
            case KeyEvent.KEYCODE_BACK:
                closeActivityUtil();
                break;
        }
        return false;
    }

    private void closeActivityUtil() {
        finish();
    }
}
