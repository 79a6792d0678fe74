/*
 * Shows the teacher the live results of one subjective question that was sent to the class, then
 * lets the teacher review the answers. onCreate starts a count-up or countdown timer and binds to
 * InteractionServerService. The bind callback looks up the question by id, counts the online
 * members and builds the grid of answer images. Answer broadcasts only raise a flag; a background
 * thread polls it and runs updateViewTest on the UI thread at most once every two seconds.
 * Answering stops on timeout, on the Stop button, on the first answer in race mode or when
 * everyone has answered. After that the teacher can compare two to four answers or start a
 * synchronized comment session, whose results return through onActivityResult; closing writes an
 * operation log.
 */
package ckxt.tomorrow.teacherapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.PublicUtils;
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
import ckxt.tomorrow.teacherapp.adapter.AnswerMemberSubjectiveTopicAdapter;
import ckxt.tomorrow.teacherapp.common.Anticlockwise;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问题统计
 */
public class InteractionStatisticsSubjectiveTopicActivity extends InteractionActivityBase {

    /**
     * Countdown view, shown only when a question time is given. Its visibility is what
     * stopAnsweringQuestion and the close handler check to tell countdown mode from count-up mode.
     */
    private Anticlockwise mAnticlockwise;
    private GridView mSubjectiveTopicGridView;
    /**
     * True while answering is open. updateView and updateViewTest do nothing once it is false, and
     * long-press and the choice button work only when it is false.
     */
    private boolean mChronometerIsStart = false;
    /**
     * Null until the service bind completes; the click handlers, the receiver and
     * stopAnsweringQuestion all use it without a null check.
     */
    private InteractionServerService mInteractionServer;
    /**
     * Set by every long press. The item click that follows a long press in normal mode then skips
     * opening the detail view and clears the flag again.
     */
    private boolean mJumping = false;
    /**
     * The sent question found by id in the server's send history; its mAnswers list drives the
     * counts and is copied into mMsgList.
     */
    private QuestionMsg mQuestionMsg;
    /**
     * The copy of the answers the grid shows. Position-based handlers index into it, so it must be
     * the same list the adapter holds.
     */
    private List<QuestionAnsMsg> mMsgList = new ArrayList<QuestionAnsMsg>();
    /**
     * Members counted as "sent": the members online when the bind completed, plus any who come
     * online later. The code shown only ever adds to it, so a member who goes offline still
     * counts.
     */
    private List<InteractionMember> mMaxPushMembersList;
    private List<InteractionMember> mAllOnlineMembersList;
    private AnswerMemberSubjectiveTopicAdapter mSubjectiveTopicAdapter;
    private ImageView mQuestionImageView;
    private ServiceConnection mServiceConnection;
    private ToggleButton mTogglebutton;
    private ImageView mselector;
    private Context mContext;
    /**
     * Answer image path of the last long-pressed item, used when the teacher dialog returns with
     * request code 1.
     */
    private String mPath = null;


    /**
     * Drawable resource id set in onCreate, used to reset a tapped answer cell's background while
     * selecting answers to compare.
     */
    private int  imageviewback = 0;


    private Button mContrast;
    private Button mCancel;
    private ImageButton mOpenDetailsShowLayoutBtn;
    private Button mChoice;
    /**
     * 0 in normal mode, 1 while the teacher selects answers to compare; the drawer open and close
     * buttons ignore taps while it is 1.
     */
    private int ContrastState = 0;
    List<String> contrastlist = new ArrayList<String>(); // the chosen answers' image paths
    /**
     * Flat list holding an image path and then a sender name for each selected answer, in pairs,
     * passed whole to InteractionContrastActivity. Removal is by value, so each call drops the
     * first matching entry.
     */
    ArrayList<String> mContrastList = new ArrayList<String>();
    int contrastsum = 1;
    /**
     * Refresh mode read from preferences in onCreate; 20 selects scrolling refresh, and any other
     * value selects static refresh.
     */
    private int refreshtype;

    /**
     * 1 means race mode, where only the first answer is kept; 0 means every member answers.
     */
    private int mQuestionMode = 0;


    /**
     * Countdown length in seconds; 0 selects the count-up chronometer instead.
     */
    private int mQuestionTime = 0;
    //是否播报
    private boolean isPlaySound = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_statistics_subjective_topic);
        mContext = this;
        mSubjectiveTopicGridView = (GridView) findViewById(R.id.gridMember);
        ((Chronometer) findViewById(R.id.chronometer)).start();

        imageviewback = R.drawable.shape_question_imageview;
        mChronometerIsStart = true;
        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnComment).setOnClickListener(mOnCommentClick);
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);
        findViewById(R.id.static_refresh).setOnClickListener(mOnStaticClick);
        findViewById(R.id.scroll_refresh).setOnClickListener(mOnScrollClick);

        mContrast = (Button) findViewById(R.id.contrast);
        mCancel = (Button) findViewById(R.id.cancel);
        mChoice = (Button) findViewById(R.id.choice);
        mContrast.setOnClickListener(mOnContrastClick);
        mCancel.setOnClickListener(mOnCancelClick);
        mChoice.setOnClickListener(mOnChoiceClick);

        // A missing id finishes the activity before the bind, so the receiver is never registered
        // and mServiceConnection stays null; onDestroy allows for both.
        final int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
        } else {
            mQuestionMode = getIntent().getIntExtra("questionMode", 0);
            mQuestionTime = getIntent().getIntExtra("questionTime", 0);
            mAnticlockwise  = (Anticlockwise) findViewById(R.id.anticlockwise);
             mTogglebutton = (ToggleButton) findViewById(R.id.togglebutton);
            // A zero question time keeps the count-up chronometer. Any other value hides it and
            // runs the countdown from that many seconds.
            if(mQuestionTime == 0){//正计时
                ((Chronometer) findViewById(R.id.chronometer)).start();

            }else{//倒计时
                findViewById(R.id.chronometer).setVisibility(View.GONE);
                mAnticlockwise.setVisibility(View.VISIBLE);
                mAnticlockwise.initTime(mQuestionTime);
                mAnticlockwise.start();
                //倒计时监听
                mAnticlockwise.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
                    @Override
                    public void onTimeComplete() {
                        ToastMsg.show("答题时间结束");
                        stopAnsweringQuestion(true);
                    }

                    @Override
                    public void onShowTime(Chronometer chronometer) {
                        // Ticks play each second over the last ten seconds and every two seconds
                        // from 00:30 down to 00:12, with the end sound at 00:00. For example,
                        // "00:15" plays nothing and "00:14" plays a tick.
                        String  ponit = chronometer.getText().toString();
                        if (isPlaySound) {
                            switch (ponit) {
                                case "00:10":
                                case "00:09":
                                case "00:08":
                                case "00:07":
                                case "00:06":
                                case "00:05":
                                case "00:04":
                                case "00:03":
                                case "00:02":
                                case "00:01":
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

                                case "00:00":
                                    playVoiceEnd();
                                    break;


                            }

                        }
                        // Runs on every tick, so the close log always sees the latest state of the
                        // sound toggle.
                        DataDictionary.singleton.setVoicePrompt(isPlaySound);
                    }
                });
                mTogglebutton.setVisibility(View.VISIBLE);
                findViewById(R.id.tvTime).setVisibility(View.GONE);

                mTogglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change of the toggle is saved, so the choice carries over to the
                        // next question.
                        if (isChecked) {
                            isPlaySound = true;
                            mTogglebutton.setBackgroundResource(R.mipmap.img01);
                         DataSharedPreferencesUtil.savePromptWarningState(mContext,isPlaySound);
                        } else {
                            isPlaySound = false;
                            mTogglebutton.setBackgroundResource(R.mipmap.img02);
                            DataSharedPreferencesUtil.savePromptWarningState(mContext,isPlaySound);
                        }



                    }
                });
                // The listener is attached before setChecked, so a change of state is saved again.
                // setChecked with an unchanged value does not fire the listener, so the background
                // is also set directly below.
                isPlaySound = DataSharedPreferencesUtil.getPromptWarningState(mContext);
                mTogglebutton.setChecked(isPlaySound);
                if (isPlaySound) {
                    mTogglebutton.setBackgroundResource(R.mipmap.img01);
                } else {
                    mTogglebutton.setBackgroundResource(R.mipmap.img02);
                }

            }
            // Read before the bind so that the adapter built in updateView gets the mode.
            getrefreshtype();
            // The callback fills in the server, the question and the member snapshot. The receiver
            // is registered only here, so no broadcast is handled before mInteractionServer and
            // mMaxPushMembersList exist.
            mServiceConnection = InteractionService.bindService(mContext, InteractionServerService.class, new InteractionService.OnBindResultListener() {
                @Override
                public void onResult(InteractionService service) {
                    mInteractionServer = (InteractionServerService) service;
                    mQuestionMsg = (QuestionMsg)mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
                    mMaxPushMembersList = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());
                    mSubjectiveTopicGridView.setNumColumns(2);
                    updateView();

                    // mQuestionImageView is looked up inside updateView, which only runs when the
                    // question was found. That is also the only case in which the image is loaded
                    // here.
                    if (mQuestionMsg != null) {
                        ImageAsyncHelper helper = new ImageAsyncHelper(InteractionStatisticsSubjectiveTopicActivity.this);
                        helper.display(mQuestionImageView, mQuestionMsg.mDescribe);
                    }

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(InteractionService.BROADCAST_RECEIVE_ANSWER);
                    filter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
                    registerReceiver(mReceiver, filter);

                }
            });

            // Closing the side panel posts what 0, so the handler widens the grid to three columns
            // and shows the open button again.
            ImageButton mCloseDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnCloseShowLayout);//关闭侧边栏
            mCloseDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContrastState == 0) {
                        findViewById(R.id.drawerlayout).setVisibility(View.GONE);
                        final Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }

                }
            });


            // Opening the panel hides its own button and posts what 1, so the handler narrows the
            // grid back to two columns.
            mOpenDetailsShowLayoutBtn = (ImageButton) findViewById(R.id.btnOpenShowLayout);//显示侧边栏
            mOpenDetailsShowLayoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContrastState == 0) {
                        findViewById(R.id.drawerlayout).setVisibility(View.VISIBLE);
                        mOpenDetailsShowLayoutBtn.setVisibility(View.GONE);
                        final Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }

                }
            });
            displayview();

        }
    }

    /**
     * Shows the button for switching to the other mode. In scroll mode the grid's transcript mode
     * keeps it scrolled to the newest answer; the static branch leaves the transcript mode as it
     * is.
     */
    public void displayview(){
        if(refreshtype == 20){
            findViewById(R.id.scroll_refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.static_refresh).setVisibility(View.GONE);
            mSubjectiveTopicGridView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }else{
            findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
            findViewById(R.id.static_refresh).setVisibility(View.VISIBLE);
        }
    }



    /**
     * Reads the mode stored under "参数", with 1 as the default. The click handlers write 10 or 20
     * to the same key but do not update this field.
     */
    public void getrefreshtype(){
        SharedPreferences sp = getSharedPreferences("itcast", MODE_PRIVATE);
        sp.getString("name", "");
        refreshtype = sp.getInt("参数", 1);
    }

    /**
     * 集合对象初始化数据
     */
    private List<QuestionAnsMsg> initData() {
        // Replaces mMsgList with a fresh copy instead of refilling it. Callers must hand the
        // returned list to the adapter, or the grid and the position-based handlers would index
        // different lists.
        mMsgList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
        return mMsgList;
    }

    /**
     * 更新页面
     */
    private void updateViewTest() {
        // Runs on the UI thread from the polling thread. Once answering has stopped it returns at
        // once, so answers that arrive later never reach the grid.
        if (mChronometerIsStart) {
            // The sent count is read back from the text that updateView wrote, not from the member
            // list.
            int sendSize = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());
            final int receiveSize = mQuestionMsg.mAnswers.size();

            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(sendSize));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receiveSize));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(sendSize - receiveSize));

            mSubjectiveTopicAdapter.mMsgList = initData();
            mSubjectiveTopicAdapter.notifyDataSetChanged();
            findViewById(R.id.layout_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String submitStudent = "";
                    if (mMsgList.size() > 0) {
                        // Names are looked up by sender id in the same order as the grid,
                        // separated by two spaces. With no answers yet the dialog shows a count of
                        // 0 and no names.
                        submitStudent = mInteractionServer.findMemberById(mMsgList.get(0).mSenderId).mName;
                        if (mMsgList.size() > 1) {
                            for (int i = 1; i < mMsgList.size(); i++) {
                                submitStudent += ("  " + mInteractionServer.findMemberById(mMsgList.get(i).mSenderId).mName);
                            }
                        }
                    }

                    new AlertDialog.Builder(mContext)
                            .setTitle("已提交答案的学生")
                            .setMessage("共" + mMsgList.size() + "人：" + submitStudent)
                            .setPositiveButton("确定", null)
                            .show();
                }
            });

            // 如果问题是抢答，收到答案后则自动停止
            if (mQuestionMode == 1) {

                // 停止答题
                stopAnsweringQuestion(false);
                // In race mode the first refresh after any answer stops answering and keeps only
                // the earliest answer. For example, answers [A, B, C] copy to otherAnswers, which
                // becomes [B, C] after the removal, so removeAll leaves mAnswers as [A].
                List<QuestionAnsMsg> otherAnswers = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
                // 删除其他人的答案
                if (otherAnswers.size() > 1) {
                    otherAnswers.remove(0);
                    mQuestionMsg.mAnswers.removeAll(otherAnswers);
                }
                // The adapter gets a new copy of the trimmed list. With 30 sent, the counts then
                // read 1 submitted and 29 not submitted.
                mSubjectiveTopicAdapter.mMsgList = initData();
                mSubjectiveTopicAdapter.notifyDataSetChanged();
                // 重新计算数值
                int remainSize = mQuestionMsg.mAnswers.size();
                // 已提交
                ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(remainSize));
                // 未提交
                ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(sendSize - remainSize));
            } else if (sendSize - receiveSize == 0) {
                // 如果问题是非抢答，并所有在线人员答题完成，则自动停止
                stopAnsweringQuestion(false);
            }
        }
    }

    /**
     * 停止答题
     */
    private void stopAnsweringQuestion(boolean timeComplete) {
        // Swaps the Stop button for the stopped layout and the live time label for the final one.
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.layoutStop).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTime1).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTime).setVisibility(View.GONE);
        // 停止记时
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        // A visible countdown means countdown mode, where the used time is worked out and the
        // sound toggle is hidden.
        if(mAnticlockwise.getVisibility() == View.VISIBLE) {
            //停止倒计时
            mAnticlockwise.stop();
            mTogglebutton.setVisibility(View.GONE);
            String testTime="";
            if(timeComplete){
                testTime = mAnticlockwise.getText().toString();
            }else {
                String[] strings = mAnticlockwise.getText().toString().split(":");
                int minute = Integer.parseInt(strings[0]);
                int second = Integer.parseInt(strings[1]);
                int i = minute * 60 + second;
                // From an hour up the countdown reads "hh:mm:ss", so the fields are hours, minutes
                // and seconds.
                if (strings.length == 3) {
                    i = i * 60 + Integer.parseInt(strings[2]);
                }
                // The countdown shows the time remaining, so the time used is the total minus the
                // remaining seconds. With mQuestionTime 120 and the display at "01:15", remaining
                // is 75 and 45 seconds are reported as used. When the timer itself ran out
                // (timeComplete true), the displayed text is kept as it is.
                int usetime = mQuestionTime - i;
                // DateUtil.secToTime formats the seconds used for display on the stopped
                // countdown.
                testTime = DateUtil.secToTime(usetime);
            }
            // The text is posted through mAnticlockwiseHandler, so it is applied after this call
            // returns and replaces what the stopped countdown last showed.
            Message  msg = new Message();
            msg.what = 1;
            msg.obj = testTime;
            mAnticlockwiseHandler.sendMessage(msg);
        }
        mChronometerIsStart = false;
        // 锁屏
        boolean locking = getIntent().getBooleanExtra("locking",true);
        // The intent extra "locking", which defaults to true, is sent to every member, addressed
        // as "全体人员", in a LockScreenMsg.
        LockScreenMsg lockSceenMsg = new LockScreenMsg("全体人员", locking);
        mInteractionServer.sendPackage(lockSceenMsg, null);
        // The answer-selection button appears only after stopping, matching the check in
        // mOnChoiceClick.
        mChoice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Interrupting ends the polling loop, including during a sleep. Interrupting a thread that
        // was never started has no effect.
        mThread.interrupt();
        try {
            // Throws IllegalArgumentException when the bind never completed, because registration
            // happens only in the bind callback.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // 广播未注册（未绑定到服务即退出）
        }
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * 更新页面
     */
    private void updateView() {
        // Does nothing before the question is found or after answering has stopped. After
        // stopping, the calls from the drawer handler and from the refresh and choice buttons
        // therefore leave the grid and its listeners as they are.
        if (mChronometerIsStart && mQuestionMsg != null) {
            // The sent count is the size of the member list, which only grows as members come
            // online.
            int sendSize = mMaxPushMembersList.size();
            int receiveSize = mQuestionMsg.mAnswers.size();

            // 人数
            // 发送
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(sendSize));
            // 已提交
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receiveSize));
            // 未提交
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(sendSize - receiveSize));

            // 图片
            mQuestionImageView = (ImageView) findViewById(R.id.imgQuestion);
            mQuestionImageView.setOnClickListener(mOnQuestionImageViewClick);

            // 已提交回答的学生
            initData();
            // Lists the names of members who submitted, or shows a toast when none have.
            findViewById(R.id.layout_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgList.size() == 0) {
                        ToastMsg.show("无学生提交答案");
                    } else {
                        String submitStudent = "";
                        if(mMsgList.size() > 0){
                            submitStudent = mInteractionServer.findMemberById(mMsgList.get(0).mSenderId).mName;
                            if (mMsgList.size() > 1) {
                                for (int i = 1; i < mMsgList.size(); i++) {
                                    submitStudent += ("  " + mInteractionServer.findMemberById(mMsgList.get(i).mSenderId).mName);
                                }
                            }
                        }

                        new AlertDialog.Builder(mContext)
                                .setTitle("已提交答案的学生")
                                .setMessage("共" + mMsgList.size() + "人：" + submitStudent)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            });

            // 未提交回答的学生
            findViewById(R.id.layout_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the members, then removes each member who has an answer, matching on
                    // member id against sender id. The inner loop breaks straight after a removal,
                    // because continuing a for-each over a list it has just changed would throw.
                    // For example, members A, B and C with an answer from B list A and C.
                    List<InteractionMember> maxPushMembersList = new ArrayList<InteractionMember>();
                    for(InteractionMember memberMsg : mMaxPushMembersList){
                        maxPushMembersList.add(memberMsg);
                    }
                    List<QuestionAnsMsg> answersList = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers);
                    while (!answersList.isEmpty()){
                        final QuestionAnsMsg questionAnsMsg = answersList.remove(0);
                        for(InteractionMember memberMsg : maxPushMembersList){
                            if(memberMsg.mId.equals(questionAnsMsg.mSenderId)){
                                maxPushMembersList.remove(memberMsg);
                                break;
                            }
                        }
                    }
                    if(maxPushMembersList.size() > 0){
                        String noSubmitStudent = maxPushMembersList.get(0).mName;
                        if(maxPushMembersList.size() > 1){
                            for(int i = 1;i < maxPushMembersList.size();i ++){
                                noSubmitStudent += ("  " + maxPushMembersList.get(i).mName);
                            }
                        }
                        new AlertDialog.Builder(mContext)
                                .setTitle("未交卷的学生")
                                .setMessage("共" + maxPushMembersList.size() + "人：" + noSubmitStudent)
                                .setPositiveButton("确定", null)
                                .show();
                    }else{
                        Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 适配器
            mSubjectiveTopicAdapter = new AnswerMemberSubjectiveTopicAdapter(mContext, mInteractionServer, mMsgList,refreshtype);
            // The adapter shares contrastlist itself, so the selections made in the click handler
            // show up on the next notifyDataSetChanged.
            mSubjectiveTopicAdapter.mSelected = contrastlist;
            mSubjectiveTopicGridView.setAdapter(mSubjectiveTopicAdapter);
            mSubjectiveTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In normal mode a tap opens the answer in the detail view, unless it is a
                    // fast double tap or follows a long press. While selecting, a tap toggles the
                    // answer by the image path stored in the view's tag.
                    QuestionAnsMsg msg = mMsgList.get(position);
                    InteractionMember member = mInteractionServer.findMemberById(msg.mSenderId);
                    View imgAnswer = view.findViewById(R.id.imgAnswer);

                    if (ContrastState == 0) {
                        if (!PublicUtils.isFastDoubleClick()) {
                            if (!mJumping) {
                                getImageDetails((String) (view.findViewById(R.id.imgAnswer)).getTag(), member.mName, String.valueOf(position + 1));
                            }
                            mJumping = false;
                        }

                    } else {
                        if (contrastlist.contains(imgAnswer.getTag())) {
                            contrastlist.remove(imgAnswer.getTag());
                            mContrastList.remove((String) (view.findViewById(R.id.imgAnswer)).getTag());
                            mContrastList.remove(member.mName);
                        } else {
                            // At most four answers can be selected; a fifth tap only shows a
                            // toast, and both lists stay unchanged.
                            if (contrastlist.size() < 4) {
                                contrastlist.add((String) imgAnswer.getTag());
                                // The path and the sender name are added together, keeping
                                // mContrastList in path-then-name pairs.
                                mContrastList.add((String) (view.findViewById(R.id.imgAnswer)).getTag());
                                mContrastList.add(member.mName);
                            } else {
                                ToastMsg.show("最多选4个答案进行对比");
                            }

                        }


                        // The tapped view is reset first, and then the adapter highlights every
                        // answer still selected again, so a deselected item loses its highlight.
                        imgAnswer.setBackgroundResource(imageviewback);
                        setBackground();

                    }

                }
            });
            mSubjectiveTopicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Works only after answering has stopped and outside selection mode. Option 0
                    // opens the answer; option 1 opens InteractionSyncTeacherDialog to choose who
                    // comments on it, and the result returns with request code 1.
                    if (!mChronometerIsStart) {
                        if (ContrastState == 0) {
                            // Names and paths are taken from mMsgList, the answers the grid shows,
                            // which stay as they were when answering stopped.
                            String SenderName = mInteractionServer.findMemberById(mMsgList.get(position).mSenderId).mName;
                            String imgURL = mMsgList.get(position).mAnswer;
                            // Saved for onActivityResult, because the dialog's result does not
                            // carry the image path.
                            mPath = imgURL;

                            final String studentId = mMsgList.get(position).mSenderId;
                            String[] items = getResources().getStringArray(R.array.answer_gridview_longclick);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(SenderName);
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            QuestionAnsMsg msg = mMsgList.get(position);
                                            InteractionMember member = mInteractionServer.findMemberById(msg.mSenderId);
                                            getImageDetails((String) (view.findViewById(R.id.imgAnswer)).getTag(), member.mName, String.valueOf(position + 1));
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, InteractionSyncTeacherDialog.class);
                                            intent.putExtra("id", studentId);
                                            intent.putExtra("activityid", 1);
                                            startActivityForResult(intent, 1);
                                            break;
                                    }
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        ToastMsg.show("答题未结束");
                    }
                    // Returning false while setting mJumping lets the following item click know
                    // that it came from a long press.
                    mJumping = true;
                    return false;
                }
            });


            // 如果所有在线人员答题完成，则自动停止
            if (sendSize - receiveSize == 0) {
                // Also fires when both counts are 0. With no members online at bind time,
                // answering stops as soon as the grid is built.
                stopAnsweringQuestion(false);
            }
        }
    }

    /**
     * 接受消息的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Answer broadcasts only mark a refresh as pending and start the polling thread the
            // first time. Broadcasts that arrive while a refresh is already pending are covered by
            // it.
            if (intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_ANSWER)) {
                if (mNeedRefresh) {
                    return;
                }
                mNeedRefresh = true;
                if (!mThread.isAlive())
                    mThread.start();
            }
            if (intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER)) {
                String memberId = intent.getStringExtra("memberId");
                // When a member comes online, the current online list is merged in without
                // duplicates: removing the online members first means addAll does not add them
                // twice.
                InteractionMember member = mInteractionServer.findMemberById(memberId);
                if (member.mSocket != null) {
                    mAllOnlineMembersList = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());
                    mMaxPushMembersList.removeAll(mAllOnlineMembersList);
                    mMaxPushMembersList.addAll(mAllOnlineMembersList);
                    updateView();
                }
            }
        }
    };
    /**
     * Time in milliseconds when the last refresh was posted; the polling thread compares it with
     * the current time.
     */
    private long mLastUpdate = 0;
    /**
     * Written by the receiver and by the posted refresh on the UI thread, and read by the polling
     * thread.
     */
    private boolean mNeedRefresh = false;
    private Thread mThread = new Thread(new Runnable() {

        int updateTime = 2000;

        @Override
        public void run() {
            // Posts a refresh only when one is pending and more than 2000 ms have passed since the
            // last one; otherwise it sleeps 200 ms and checks again. For example, with the last
            // post at 1000 ms and an answer at 1500 ms, the refresh is posted at the first check
            // after 3000 ms.
            while (!Thread.interrupted()) {

                long time = new Date().getTime();

                if (mNeedRefresh && time - mLastUpdate > updateTime) {
                    mLastUpdate = new Date().getTime();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            updateViewTest();
                            // Cleared only after the view has updated, so answers that arrived
                            // meanwhile are in the copy just made. A broadcast after this point
                            // starts a new cycle.
                            mNeedRefresh = false;
                        }
                    });
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // sleep clears the interrupt flag when it throws, so the flag is set again
                        // to end the loop.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    });


    public void setBackground() {
        // The adapter marks each cell by the answer bound to it, as cells are reused while the
        // grid scrolls.
        mSubjectiveTopicAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection that the adapter shares, so no answer stays highlighted.
     */
    public void setNoBackground() {
        contrastlist.clear();
        mSubjectiveTopicAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the teacher dialog after a long press and uses the saved answer
        // path. Request 2 comes back from InteractionSyncActivity with its own path and starts the
        // next session after a 1000 ms delay. Both show the loading overlay first.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    toJumpSynchronizationActivity();
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String  actionColor = data.getExtras().getString("actionColor");
                    setComment(mPath, id, name,actionColor);
                }
                break;
            case 2:
                if (data != null) {
                    toJumpSynchronizationActivity();
                    final String id = data.getExtras().getString("id");
                    final String name = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String  actionColor = data.getExtras().getString("actionColor");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setComment(path, id, name,actionColor);
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * 设置讲评内容
     */
    private void setComment(String path, String id, String name,String actionColor) {
        // A session for the teacher's own account starts at once. A student's session starts only
        // if that member still has a socket; otherwise a toast names the student and the loading
        // overlay is hidden.
        AccountEntity accountEntity = DataDictionary.singleton.getAccount();
        String userid = accountEntity.userid;
        if (!(id.equals(userid))) {
            InteractionMember member = mInteractionServer.findMemberById(id);
            if (member.mSocket != null) {
                startSyncDraw(path, id, name,actionColor);
            } else {
                ToastMsg.show(member.mName + "已经离开互动");
                LoadingJumpHelper.instance.hide();
            }
        } else {
            startSyncDraw(path, id, name,actionColor);
        }
    }


    private void getComment(String path) {
        // Starts a whole-class comment on the question image, with the teacher's account as
        // controller, "老师" as the name and no color. It needs a bound server that is still
        // interacting.
        if (mInteractionServer != null && mInteractionServer.isInteracting()) {
            AccountEntity accountEntity = DataDictionary.singleton.getAccount();
            startSyncDraw(path, accountEntity.userid, "老师", null);
        } else {
            ToastMsg.show("未加入互动");
        }
    }


    /**
     * Leaves selection mode and clears the selection. The refresh buttons come back according to
     * refreshtype as read in onCreate.
     */
    public void cancel() {
        ContrastState = 0;
        mChoice.setVisibility(View.VISIBLE);
        mContrast.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        setNoBackground();
        displayview();
    }

    View.OnClickListener mOnChoiceClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Enters selection mode only after answering has stopped. It hides both refresh
            // buttons, empties both selection lists, stores mode 10 and stops auto-scrolling so
            // the grid holds still while answers are picked.
            if(!mChronometerIsStart){
                ContrastState = 1;
                mChoice.setVisibility(View.GONE);
                mContrast.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                findViewById(R.id.static_refresh).setVisibility(View.GONE);
                findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
                contrastlist.clear();
                mContrastList.clear();
                SharedPreferences sp = getSharedPreferences("itcast", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("name", "刷新");
                editor.putInt("参数", 10);
                editor.commit();
                mSubjectiveTopicGridView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                updateView();
            }else{
                ToastMsg.show("答题未结束");
            }



        }

    };

    View.OnClickListener mOnContrastClick = new View.OnClickListener() {
        public void onClick(View v) {
            // At least two answers are needed; with 0 or 1 selected only a toast is shown.
            if(contrastlist.size() <= 1){
                ToastMsg.show("最少选择两个答案进行对比");
            }else {

                // Marks the comparison for the close log before opening the comparison screen with
                // the path and name pairs, then leaves selection mode.
                DataDictionary.singleton.setPictureContrast(true);
                Intent intent = new Intent();
                intent.setClass(mContext, InteractionContrastActivity.class);
                intent.putStringArrayListExtra("list",mContrastList);
                startActivity(intent);
                cancel();

            }
        }
    };

    View.OnClickListener mOnCancelClick = new View.OnClickListener() {
        public void onClick(View v) {
            cancel();
        }
    };

    /**
     * Switches from static to scrolling refresh: stores 20 and makes the grid follow new answers.
     */
    View.OnClickListener mOnStaticClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sp = getSharedPreferences("itcast", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", "刷新");
            editor.putInt("参数", 20);
            editor.commit();
            findViewById(R.id.static_refresh).setVisibility(View.GONE);
            findViewById(R.id.scroll_refresh).setVisibility(View.VISIBLE);
            mSubjectiveTopicGridView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            updateView();
        }
    };

    /**
     * Switches back to static refresh: stores 10 and stops the grid from following new answers.
     */
    View.OnClickListener mOnScrollClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sp = getSharedPreferences("itcast", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", "刷新");
            editor.putInt("参数", 10);
            editor.commit();
            findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
            findViewById(R.id.static_refresh).setVisibility(View.VISIBLE);
            mSubjectiveTopicGridView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            updateView();
        }
    };

    /**
     * 停止按钮监听
     */
    View.OnClickListener mOnStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stopping asks for confirmation first, since it locks every student's screen.
            new AlertDialog.Builder(InteractionStatisticsSubjectiveTopicActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("确定停止学生答题吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 停止答题
                            stopAnsweringQuestion(false);
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();

        }
    };

    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 全体学生讲评
            getComment(mQuestionMsg.mDescribe);
        }
    };

    /**
     * 关闭按钮监听
     */
    View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(mContext)
                    .setTitle("确定是否退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出
                            String  jumpActivity = DataDictionary.singleton.getJumpActivity();

                            // The remark is a run of key=value entries separated by "|". Question
                            // details are included only when the stored jump value is "1" or "2";
                            // otherwise only the comparison entries are written.
                            StringBuilder remake = new StringBuilder();
                            if (jumpActivity.equals("1") || jumpActivity.equals("2")) {
                                if (mQuestionMode == 0) {
                                    remake.append("答题模式=全体答题|");
                                } else {
                                    remake.append("答题模式=全体抢答|");
                                }

                                remake.append("题目数量=1|");
                                String ponit = String.valueOf(mQuestionTime);
                                // Timer and sound entries appear only in countdown mode; the sound
                                // state is what the countdown tick last recorded.
                                if (!ponit.equals("0")) {
                                    remake.append("倒计时=" + DateUtil.secToTime(Integer.parseInt(ponit)) + "|");
                                    boolean voice = DataDictionary.singleton.getVoicePrompt();
                                    if (voice) {
                                        remake.append("提示声=开启|");
                                    } else {
                                        remake.append("提示声=未开启|");
                                    }
                                }

                                String pointTime = "";
                                // In count-up mode the chronometer text is logged. In countdown
                                // mode the countdown text is logged, which after stopping is the
                                // used time posted by stopAnsweringQuestion.
                                if (mAnticlockwise.getVisibility() == View.GONE) {
                                    final Chronometer mChronometer = (Chronometer) findViewById(R.id.chronometer);
                                    pointTime = mChronometer.getText().toString();
                                } else {
                                    pointTime = mAnticlockwise.getText().toString();
                                }
                                remake.append("答题用时=" + pointTime + "|");
                                remake.append(pictureContrastUtil());

                                boolean result = DataDictionary.singleton.getTestQuestionsImg();
                                if (result) {
                                    remake.append("试题查看=查看|");
                                } else {
                                    remake.append("试题查看=未查看|");
                                }


                            }else{
                                remake.append(pictureContrastUtil());
                            }

                            String evaluationRecords = DataDictionary.singleton.getEvaluationRecords();
                            String teacher = "0";
                            String student = "0";
                            // Each session appends "0" for the teacher or "1" for a student, so
                            // the record string gives two flags. For example, "010" gives "11",
                            // logged as both teacher and student comments.
                            if (evaluationRecords.contains("0")) {
                                teacher = "1";

                            }
                            if (evaluationRecords.contains("1")) {
                                student = "1";
                            }
                            String concat = teacher + student;
                            switch (concat) {
                                case "10":
                                    remake.append("直接讲评=教师讲评");
                                    break;
                                case "01":
                                    remake.append("直接讲评=学生讲评");
                                    break;
                                case "11":
                                    remake.append("直接讲评=教师、学生讲评");
                                    break;
                                case "00":
                                    remake.append("");
                                    break;
                            }

    String ResourceType = "";
    // Only jump values "0", "1" and "2" pick a resource type; any other value leaves it empty and
    // no log is sent.
    if(jumpActivity.equals("0")){
        ResourceType = getResources().getString(R.string.opertype_qtzg);
    }else if(jumpActivity.equals("1")){
        ResourceType = getResources().getString(R.string.opertype_qtdt_tkt);
    }else if(jumpActivity.equals("2")){
        ResourceType = getResources().getString(R.string.opertype_qtdt_zgt);
    }



                            if(ResourceType.length()!= 0) {
                                InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, ResourceType, remake.toString(),
                                        InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
                            }
                            // Cleared before finishing, so the next question's log starts empty.
                            DataDictionary.singleton.clearRemake();
                            finish();

                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    };
    /**
     * Builds the comparison part of the remark from the same two-flag scheme, using the comparison
     * comment records; unlike the direct-comment entry, each entry here ends with "|".
     */
    private String pictureContrastUtil() {
        StringBuilder remake = new StringBuilder();
        boolean pictureContrast = DataDictionary.singleton.getPictureContrast();
        if(pictureContrast){
            remake.append("答案对比=答案对比|");
        }
        String evaluationRecords = DataDictionary.singleton.getPictureContrastEvaluationRecords();
        String teacher = "0";
        String student = "0";
        if (evaluationRecords.contains("0")) {
            teacher = "1";

        }
        if (evaluationRecords.contains("1")) {
            student = "1";
        }
        String concat = teacher + student;
        switch (concat) {
            case "10":
                remake.append("对比讲评=教师讲评|");
                break;
            case "01":
                remake.append("对比讲评=学生讲评|");
                break;
            case "11":
                remake.append("对比讲评=教师、学生讲评|");
                break;
            case "00":
                remake.append("");
                break;
        }

        return remake.toString();
    }

    private void startSyncDraw(final String path,
                               final String id, final String name,final String actionColor) {
        // The comment is recorded before the image loads, so a session that fails to load still
        // counts in the close log.
        StringBuilder evaluationRecords = new StringBuilder();
        String evaluationRecord = DataDictionary.singleton.getEvaluationRecords();
        evaluationRecords.append(evaluationRecord);
        AccountEntity accountEntity = DataDictionary.singleton.getAccount();
        if (accountEntity.userid.equals(id)) {
            evaluationRecords.append("0");
        } else {
            evaluationRecords.append("1");
        }
        DataDictionary.singleton.setEvaluationRecords(evaluationRecords.toString());

        try {
            ImageAsyncHelper helper = new ImageAsyncHelper(this);
            // The bitmap is loaded only to size the drawing area; the path itself is what goes out
            // in the message.
            helper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap == null) {
                        Log.e("startSyncDraw", "Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    } else {
                        // Sends an ActionControlMsg to every member with state 1, the image as
                        // background, its width and height, the controller id, the address from
                        // getBroadcastAddress, port 18000 and the color. Once it is sent,
                        // InteractionSyncActivity opens with request code 2.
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
                        msg.mPort = 18000;
                        msg.mActionColor = actionColor;
                        mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
                                intent.putExtra("msg", msg);
                                startActivityForResult(intent, 2);
                            }

                            @Override
                            public void onFailed(String message) {
                                ToastMsg.show(message);
                                LoadingJumpHelper.instance.hide();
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

    /**
     * 获取广播地址
     */
    private String getBroadcastAddress() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ip = null;
        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = "224."
                    + ((ipAddress >> 8) & 0xFF)
                    + "."
                    + ((ipAddress >> 16) & 0xFF)
                    + "."
                    + ((ipAddress >> 24) & 0xFF);
        }
        return ip;
    }

    View.OnClickListener mOnQuestionImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the question image without a name or order. Like opening an answer, this marks
            // the question image as viewed for the close log.
            if (!PublicUtils.isFastDoubleClick()) {
                getImageDetails(mQuestionMsg.mDescribe, null, null);
            }
        }
    };

    private void getImageDetails(String imgURL, String name, String order) {
        // Set for every image opened here, answers included, and read by the close handler.
        DataDictionary.singleton.setTestQuestionsImg(true);
        Intent intent = new Intent(mContext, ImageDetailsActivity.class);
        ArrayList<String> urlList = new ArrayList<String>();
        urlList.add(imgURL);
        intent.putExtra("images", urlList);
        intent.putExtra("name", name);
        intent.putExtra("order", order);
        intent.putExtra("image_position", 0);
        mContext.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit dialog is offered only when the server reports no interaction in progress;
            // the server must already be bound.
            if (!mInteractionServer.isInteracting()) {
                new AlertDialog.Builder(mContext)
                        .setTitle("确定是否退出？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
        return false;
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a finished activity
     * alive. what 0 means the panel was closed, giving three columns and showing the open button;
     * what 1 means it was opened, giving two columns. Both then call updateView.
     */
    static class MyHandler extends Handler {
        WeakReference<InteractionStatisticsSubjectiveTopicActivity> mActivity;

        public MyHandler(InteractionStatisticsSubjectiveTopicActivity activity) {
            mActivity = new WeakReference<InteractionStatisticsSubjectiveTopicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final InteractionStatisticsSubjectiveTopicActivity theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case 0:
                        theActivity.mSubjectiveTopicGridView.setNumColumns(3);
                        theActivity.mOpenDetailsShowLayoutBtn.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        theActivity.mSubjectiveTopicGridView.setNumColumns(2);
                        break;
                }
                theActivity.updateView();

            }
        }
    }

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Sets the used time on the stopped countdown view, as posted by stopAnsweringQuestion with
     * what 1.
     */
    private Handler mAnticlockwiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           switch (msg.what){
               case 1:
                   String useTime = (String) msg.obj;
                   InteractionStatisticsSubjectiveTopicActivity.this.mAnticlockwise.setText(useTime);
                   break;
           }

        }
    };

    /**
     * Shows the loading overlay before a session starts; the failure paths in setComment and
     * startSyncDraw hide it again.
     */
    private void toJumpSynchronizationActivity() {
        LoadingJumpHelper.instance.show(this);
    }
}
