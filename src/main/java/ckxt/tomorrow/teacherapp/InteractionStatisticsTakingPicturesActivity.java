/*
 * Shows the photo answers that students send back for one question. It lets the teacher stop
 * answering, open photos, compare two to four of them, and start a synchronized drawing session on
 * one photo. onCreate reads the question id, time and mode from the intent, starts a count-up
 * chronometer or a countdown, and binds to InteractionServerService. Once the service is bound,
 * the sent question and the online members feed updateView, which fills the counts, the photo grid
 * and its handlers. Answer broadcasts set mNeedRefresh, and a polling thread turns that into one
 * updateViewTest on the UI thread at most every two seconds. Stopping answering sends a
 * lock-screen package and unlocks review actions, and closing writes an operation log built from
 * shared DataDictionary records.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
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
import ckxt.tomorrow.teacherapp.adapter.AnswerMemberTakingPicturesAdapter;
import ckxt.tomorrow.teacherapp.common.Anticlockwise;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * mChronometerIsStart splits the screen into an answering phase and a review phase. While it is
 * true, long presses and compare mode are refused and the views keep refreshing. It becomes false
 * only in stopAnsweringQuestion.
 */
public class InteractionStatisticsTakingPicturesActivity extends InteractionActivityBase {
    /**
     * Returned by InteractionService.bindService and handed back to unbindService in onDestroy.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Assigned in the bind callback in onCreate. Every member lookup and package send in this
     * screen goes through it, so those paths expect binding to have finished.
     */
    private InteractionServerService mInteractionServer;
    private Context mContext;

    /**
     * The sent question, found by id in the service's send history. Its mAnswers list is the live
     * set of answers from which the counts and the grid are copied.
     */
    private QuestionMsg mQuestionMsg;

    /**
     * Refreshed from the service on each online-member broadcast whose member has a socket.
     */
    private List<InteractionMember> mAllOnlineMembersList;//所有在线学生列表
    /**
     * Starts as a copy of the members online at bind time and only grows. Each online-member
     * broadcast removes the current online members and adds them back, which merges them in
     * without duplicates. Students who later drop out stay counted as sent to.
     */
    private List<InteractionMember> mMaxPushMembersList;//最大答卷组
    private AnswerMemberTakingPicturesAdapter mTakingPicturesAdapter;
    private GridView mAnswerMemberTakingPicturesGridView;
    private ImageView mselector;
    /**
     * True while answering is open. updateView and updateViewTest do nothing once it is false.
     */
    private boolean mChronometerIsStart = false;
    /**
     * Set at the end of every long press and cleared by the next normal-mode click. The click that
     * may follow a long press therefore does not also open the photo viewer.
     */
    private boolean mJumping = false;
    /**
     * Snapshot of mQuestionMsg.mAnswers made by initData. Grid positions index into it, so it must
     * stay in step with the list the adapter shows.
     */
    private List<QuestionAnsMsg> mMsgList = new ArrayList<>();
    /**
     * Photo path of the last long-pressed answer. It is kept for onActivityResult request 1, when
     * the teacher-picker dialog returns.
     */
    private String mPath = null;
    /**
     * Drawable resource put on a clicked cell in compare mode before the adapter re-marks the
     * selection.
     */
    private int imageviewback = 0;
    /**
     * 0 is normal mode, where a click opens the photo; 1 is selection mode, where a click toggles
     * the answer. mOnChoiceClick sets it to 1 and cancel sets it back to 0.
     */
    private int ContrastState = 0;
    /**
     * This is the same list object the adapter holds as mSelected, so changes show after
     * notifyDataSetChanged. The grid click handler keeps it at four entries or fewer.
     */
    List<String> contrastlist = new ArrayList<>(); // the chosen answers' image paths
    /**
     * Flat list of path and name pairs in selection order, for example [pathA, nameA, pathB,
     * nameB]. It is passed to InteractionContrastActivity as the "list" extra.
     */
    ArrayList<String> mContrastList = new ArrayList<>();
    int contrastsum = 1;
    /**
     * Refresh mode read from the "itcast" preferences under the key 参数. The value 20 makes the
     * grid scroll to the newest answer; any other value, such as 10 or the default 1, keeps it
     * still.
     */
    private int refreshtype;
    private Button mChoice;
    private Button mContrast;
    private Button mCancel;
    private Anticlockwise mAnticlockwise;
    private ToggleButton mTogglebutton;
    /**
     * The questionMode extra. Mode 1 makes updateViewTest stop answering on its first run and keep
     * only the first answer. Mode 0 waits until everyone has answered, and the close log labels
     * the two modes differently.
     */
    private int mQuestionMode = 0;
    /**
     * Countdown length in seconds from the intent. 0 means no countdown, and the chronometer
     * counts up instead.
     */
    private int mQuestionTime = 0;
    /**
     * Whether countdown ticks play voice prompts. It is loaded from DataSharedPreferencesUtil when
     * a countdown is set, and copied into DataDictionary on each tick for the close log.
     */
    private boolean isPlaySound = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_statistics_taking_pictures);
        mContext = this;
        mAnswerMemberTakingPicturesGridView = (GridView) findViewById(R.id.gridMember);
        ((Chronometer) findViewById(R.id.chronometer)).start();
        imageviewback = R.drawable.shape_question_imageview;
        mChronometerIsStart = true;
        findViewById(R.id.btnStop).setOnClickListener(mOnStopClick);
        findViewById(R.id.btnClose).setOnClickListener(mOnCloseClick);
        findViewById(R.id.static_refresh).setOnClickListener(mOnStaticClick);
        findViewById(R.id.scroll_refresh).setOnClickListener(mOnScrollClick);
        mContrast = (Button) findViewById(R.id.contrast);
        mCancel = (Button) findViewById(R.id.cancel);
        mChoice = (Button) findViewById(R.id.choice);
        mContrast.setOnClickListener(mOnContrastClick);
        mCancel.setOnClickListener(mOnCancelClick);
        mChoice.setOnClickListener(mOnChoiceClick);
        // -1 marks a missing extra. The activity then finishes before binding the service or
        // registering the receiver, and onDestroy copes with both being absent.
        final int questionId = getIntent().getIntExtra("questionId", -1);
        if (questionId == -1) {
            ToastMsg.show("问题ID不存在");
            finish();
            return;
        }
        mQuestionMode = getIntent().getIntExtra("questionMode", 0);
        mQuestionTime = getIntent().getIntExtra("questionTime", 0);
        mAnticlockwise = (Anticlockwise) findViewById(R.id.anticlockwise);
        mTogglebutton = (ToggleButton) findViewById(R.id.togglebutton);
        if (mQuestionTime == 0) {//未设置倒计时,倒计时相关内容全部隐藏,用正计时
            ((Chronometer) findViewById(R.id.chronometer)).start();
        } else {//已设置倒计时,倒计时相关内容全部显示,用倒计时
            findViewById(R.id.chronometer).setVisibility(View.GONE);

            mAnticlockwise.setVisibility(View.VISIBLE);
            mAnticlockwise.initTime(mQuestionTime);
            mAnticlockwise.start();

            // When the countdown runs out, answering ends through stopAnsweringQuestion(true), so
            // the remaining-time text is logged as shown.
            mAnticlockwise.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
                @Override
                public void onTimeComplete() {
                    ToastMsg.show("答题时间结束");
                    stopAnsweringQuestion(true);
                }

                @Override
                public void onShowTime(Chronometer chronometer) {
                    // Plays a tick sound on each of the last ten seconds and on every other second
                    // from 30 down to 12, then the end sound at 00:00. Matching is on the exact
                    // mm:ss text of the countdown.
                    String timetext = chronometer.getText().toString();
                    if (isPlaySound) {//是否开启语音提示
                        switch (timetext) {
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
                        }
                    }
                    // Written on every tick, so the close log reports the toggle state as of the
                    // last tick.
                    DataDictionary.singleton.setVoicePrompt(isPlaySound);
                }
            });
            mTogglebutton.setVisibility(View.VISIBLE);
            findViewById(R.id.tvTime).setVisibility(View.GONE);
            // Each change is also persisted, so the next countdown question starts with the same
            // setting.
            mTogglebutton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {//按钮打开，亮
                        isPlaySound = true;
                        mTogglebutton.setBackgroundResource(R.mipmap.img01);
                        DataSharedPreferencesUtil.savePromptWarningState(mContext, isPlaySound);
                    } else {//按钮关闭，暗
                        isPlaySound = false;
                        mTogglebutton.setBackgroundResource(R.mipmap.img02);
                        DataSharedPreferencesUtil.savePromptWarningState(mContext, isPlaySound);
                    }
                }
            });
            // setChecked fires the listener only when the state actually changes, so the
            // background is also set directly below to cover the unchanged case.
            isPlaySound = DataSharedPreferencesUtil.getPromptWarningState(mContext);
            mTogglebutton.setChecked(isPlaySound);
            if (isPlaySound) {
                mTogglebutton.setBackgroundResource(R.mipmap.img01);
            } else {
                mTogglebutton.setBackgroundResource(R.mipmap.img02);
            }
        }
        // refreshtype must be read before the service binds, because updateView passes it to the
        // adapter. displayview then shows the matching refresh button.
        getrefreshtype();
        // Everything that needs the service happens in this callback, in order: look up the
        // question, seed the sent list, build the view, and only then register the receiver.
        // Answer and member broadcasts therefore only arrive after mQuestionMsg has been assigned.
        mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
            @Override
            public void onResult(InteractionService service) {
                mInteractionServer = (InteractionServerService) service;
                // The question must already be in the send history under this id. While the lookup
                // result is null, updateView skips all work.
                mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, questionId);
                // Wrapped in a new list, so later merges change only this screen's list.
                mMaxPushMembersList = new ArrayList<>(mInteractionServer.getAllOnlineMembers());
                updateView();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(InteractionService.BROADCAST_RECEIVE_ANSWER);
                intentFilter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
                registerReceiver(mReceiver, intentFilter);
            }
        });
        displayview();
    }

    /**
     * Chooses between the two refresh buttons from refreshtype. At 20 the scroll button is shown
     * and the grid always scrolls to its end as items are added. Otherwise the static button is
     * shown.
     */
    public void displayview() {
        if (refreshtype == 20) {
            findViewById(R.id.scroll_refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.static_refresh).setVisibility(View.GONE);
            mAnswerMemberTakingPicturesGridView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
            findViewById(R.id.static_refresh).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // 接收器尚未注册
        }
        // Stays null when the activity finished early on a missing question id, before binding.
        if (mServiceConnection != null) unbindService(mServiceConnection);
        // Interrupting ends the polling loop at its next check. A thread that was never started is
        // not affected.
        mThread.interrupt();
        super.onDestroy();
    }

    private void updateView() {
        // Guards two cases: a stopped question, and a question id not found in history. Once
        // answering stops, the grid and handlers built last stay in place.
        if (mChronometerIsStart && mQuestionMsg != null) {
            // Sent is the size of the merged member list, and the unanswered count is sent minus
            // received. For example, 30 sent and 27 answers show 3 unanswered.
            int send = mMaxPushMembersList.size();
            int receive = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(send));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(send - receive));
            // Refreshes mMsgList so the dialogs and the grid positions match the adapter built
            // below.
            initData();
            findViewById(R.id.layout_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists the senders of the current answers by name in answer order, separated
                    // by two spaces, with the total count in front.
                    if (mMsgList.size() == 0) {
                        ToastMsg.show("无学生提交答案");
                    } else {
                        String studentName = "";
                        if ((mMsgList == null) || (mMsgList.size() <= 0)) {

                        } else {
                            // Each sender must still be known to the service, because the name is
                            // read directly from the member returned by the lookup.
                            studentName = mInteractionServer.findMemberById(mMsgList.get(0).mSenderId).mName;//姓名
                            if (mMsgList.size() <= 1) {

                            } else {
                                for (int i = 1; i < mMsgList.size(); i++) {
                                    studentName = studentName + "  " + mInteractionServer.findMemberById(mMsgList.get(i).mSenderId).mName;//姓名
                                }
                            }
                        }
                        new AlertDialog.Builder(mContext)
                                .setTitle("已提交答案的学生")
                                .setMessage("共" + mMsgList.size() + "人：" + studentName)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            });
            // Works out who has not answered. Each answer removes the first sent member with the
            // same id. A second answer from one student finds no match, and an answer from someone
            // not in the list removes nothing.
            findViewById(R.id.layout_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<InteractionMember> AllSend = new ArrayList<>();
                    for (InteractionMember member : mMaxPushMembersList) {
                        AllSend.add(member);
                    }
                    // Copied, so removing processed answers leaves the question's own list
                    // unchanged.
                    List<QuestionAnsMsg> AllReceive = new ArrayList<>(mQuestionMsg.mAnswers);
                    while (!AllReceive.isEmpty()) {
                        QuestionAnsMsg answerMsg = AllReceive.remove(0);
                        for (InteractionMember member : AllSend) {
                            if (member.mId.equals(answerMsg.mSenderId)) {
                                // Removing inside the for-each works only because the loop breaks
                                // immediately afterwards.
                                AllSend.remove(member);
                                break;
                            }
                        }
                    }
                    // An empty list means every member in the sent list has answered.
                    if (AllSend.size() > 0) {
                        String studentName = "";
                        studentName = AllSend.get(0).mName;
                        if (AllSend.size() <= 1) {

                        } else {
                            for (int i = 1; i < AllSend.size(); i++) {
                                studentName = studentName + "  " + AllSend.get(i).mName;
                            }
                        }
                        new AlertDialog.Builder(mContext)
                                .setTitle("未交卷的学生")
                                .setMessage("共" + (AllSend.size()) + "人：" + studentName)
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        Toast.makeText(mContext, "全部提交了哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The adapter gets its own copy of the answers and the refresh mode. Later,
            // updateViewTest swaps in a new list instead of building a new adapter.
            mTakingPicturesAdapter = new AnswerMemberTakingPicturesAdapter(mContext, mInteractionServer, new ArrayList<>(mQuestionMsg.mAnswers), refreshtype);

            // Sharing the list object lets selections made in this screen show in the adapter's
            // cells.
            mTakingPicturesAdapter.mSelected = contrastlist;
            mAnswerMemberTakingPicturesGridView.setAdapter(mTakingPicturesAdapter);
            mAnswerMemberTakingPicturesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Positions match mMsgList because both it and the adapter's list were copied
                    // from the same answers in the same updateView call.
                    QuestionAnsMsg questionAnsMsg = mMsgList.get(position);
                    InteractionMember member = mInteractionServer.findMemberById(questionAnsMsg.mSenderId);
                    final View view1 = view.findViewById(R.id.imgAnswer);
                    // In normal mode a click opens the photo, debounced by isFastDoubleClick. A
                    // click that follows a long press only clears mJumping.
                    if (ContrastState == 0) {
                        if (!PublicUtils.isFastDoubleClick()) {
                            if (!mJumping) getImageDetails((String) view.findViewById(R.id.imgAnswer).getTag(), member.mName, String.valueOf(position + 1));
                            mJumping = false;
                        }
                    } else {
                        // The cell's image view carries the photo path as its tag, and that path
                        // identifies the answer in both selection lists.
                        if (contrastlist.contains(view1.getTag())) {
                            contrastlist.remove(view1.getTag());
                            mContrastList.remove((String) view.findViewById(R.id.imgAnswer).getTag());
                            mContrastList.remove(member.mName);
                        } else {
                            // A fifth selection is refused. For example, with four answers chosen,
                            // clicking a new one only shows a toast.
                            if (contrastlist.size() < 4) {
                                contrastlist.add((String) view1.getTag());
                                mContrastList.add((String) view.findViewById(R.id.imgAnswer).getTag());
                                mContrastList.add(member.mName);
                            } else {
                                ToastMsg.show("最多选4个答案进行对比");
                            }
                        }
                        // The clicked cell is first reset to the normal background. setBackground
                        // then has the adapter re-mark every answer still selected, so a deselected
                        // cell ends up plain.
                        view1.setBackgroundResource(imageviewback);
                        setBackground();
                    }
                }
            });
            // A long press opens an options menu only after answering stops and outside compare
            // mode. Item 0 opens the photo. Item 1 lets the teacher pick who draws, through
            // InteractionSyncTeacherDialog as request 1.
            mAnswerMemberTakingPicturesGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                    if (!mChronometerIsStart) {
                        if (ContrastState == 0) {
                            // The grid shows mMsgList, which stays as it was when answering stopped.
                            String studentName = mInteractionServer.findMemberById(mMsgList.get(position).mSenderId).mName;
                            String photoUrl = mMsgList.get(position).mAnswer;
                            // Kept for onActivityResult, which starts drawing on this photo when
                            // the dialog returns.
                            mPath = photoUrl;
                            final String studentId = mMsgList.get(position).mSenderId;
                            String[] strings = getResources().getStringArray(R.array.answer_gridview_longclick);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(studentName);
                            builder.setItems(strings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case 0:
                                            QuestionAnsMsg questionAnsMsg = mMsgList.get(position);
                                            InteractionMember member = mInteractionServer.findMemberById(questionAnsMsg.mSenderId);
                                            getImageDetails((String) view.findViewById(R.id.imgAnswer).getTag(), member.mName, String.valueOf(position + 1));
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, InteractionSyncTeacherDialog.class);
                                            intent.putExtra("id", studentId);
                                            intent.putExtra("activityid", 2);
                                            startActivityForResult(intent, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        ToastMsg.show("答题未结束");
                    }
                    // Set even when no menu opens. Returning false leaves the press unconsumed, so
                    // a following click can arrive, and the mJumping check swallows it.
                    mJumping = true;
                    return false;
                }
            });

            // Stops as soon as every sent member has an answer, for example 30 sent and 30
            // received.
            if (send - receive == 0) {
                stopAnsweringQuestion(false);
            }
        }
    }

    /**
     * 设置选中背景
     */
    public void setBackground() {
        // The adapter marks each cell by the answer bound to it, as cells are reused while the
        // grid scrolls.
        mTakingPicturesAdapter.notifyDataSetChanged();
    }

    /**
     * 设置取消背景
     */
    public void setNoBackground() {
        // Clears the selection the adapter reads, then redraws so no cell stays marked.
        // mContrastList is cleared only when compare mode is entered again.
        contrastlist.clear();
        mTakingPicturesAdapter.notifyDataSetChanged();
    }

    View.OnClickListener mOnChoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compare mode is allowed only after answering stops. It hides both refresh buttons,
            // resets both selection lists and stops the grid from auto-scrolling.
            if (!mChronometerIsStart) {
                ContrastState = 1;
                mChoice.setVisibility(View.GONE);
                mContrast.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                findViewById(R.id.static_refresh).setVisibility(View.GONE);
                findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
                contrastlist.clear();
                mContrastList.clear();
                // Persists refresh mode 10 for the next time onCreate reads the preferences. The
                // refreshtype field itself is not changed here.
                SharedPreferences sp = getSharedPreferences("itcast", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("name", "刷新");
                editor.putInt("参数", 10);
                editor.commit();
                mAnswerMemberTakingPicturesGridView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
                updateView();
            } else {
                ToastMsg.show("答题未结束");
            }
        }
    };

    /**
     * 对比
     */
    View.OnClickListener mOnContrastClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs at least two selected answers. The upper bound of four is enforced in the grid
            // click handler.
            if (contrastlist.size() <= 1) {
                ToastMsg.show("最少选择两个答案进行对比");
            } else {
                // Flags the comparison in DataDictionary so that pictureContrastUtil adds it to
                // the close log.
                DataDictionary.singleton.setPictureContrast(true);
                Intent intent = new Intent();
                intent.setClass(mContext, InteractionContrastActivity.class);
                intent.putStringArrayListExtra("list", mContrastList);
                startActivity(intent);
                // Leaves compare mode right after the launch, so coming back shows the normal
                // grid.
                cancel();
            }
        }
    };

    /**
     * 取消对比
     */
    public void cancel() {
        // Also brings back the refresh button chosen by refreshtype, which mOnChoiceClick had
        // hidden.
        ContrastState = 0;
        mChoice.setVisibility(View.VISIBLE);
        mContrast.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        setNoBackground();
        displayview();
    }

    View.OnClickListener mOnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes back from the teacher-picker dialog, and request 2 from
        // InteractionSyncActivity. In both cases a null Intent means nothing was chosen and
        // nothing happens.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Shows the loading overlay. startSyncDraw hides it again on each failure
                    // path.
                    toJumpSynchronizationActivity();
                    String id = data.getExtras().getString("id");
                    String studentName = data.getExtras().getString("name");
                    String actionColor = data.getExtras().getString("actionColor");
                    // Draws on the photo saved at the long press, using the returned controller
                    // id, name and pen colour.
                    startSyncDraw(mPath, id, studentName, actionColor);//教师　同步
                }
                break;
            case 2:
                if (data != null) {
                    toJumpSynchronizationActivity();
                    final String id = data.getExtras().getString("id");
                    final String studentName = data.getExtras().getString("name");
                    final String path = data.getExtras().getString("path");
                    final String actionColor = data.getExtras().getString("actionColor");
                    // Waits one second before starting the next session on the returned path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startSyncDraw(path, id, studentName, actionColor);//学生 同步
                        }
                    }, 1000);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached from the stop button, the countdown end, the all-answered checks and question mode
     * 1. Each call stops the timers and sends the lock-screen package.
     */
    private void stopAnsweringQuestion(boolean isAutoStop) {
        findViewById(R.id.tvTime).setVisibility(View.VISIBLE);
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        // Turning this flag off is what freezes updateView and updateViewTest and unlocks long
        // press and compare mode.
        mChronometerIsStart = false;
        // The countdown is visible only when a question time was set in onCreate.
        if (mAnticlockwise.getVisibility() == View.VISIBLE) {
            mAnticlockwise.stop();
            mTogglebutton.setVisibility(View.GONE);
            String time;
            int useTime;
            if (isAutoStop) {
                // On an automatic stop the countdown has reached its end, and its text is used as
                // it stands.
                time = mAnticlockwise.getText().toString();
            } else {
                // On a manual stop, the countdown text "mm:ss" ("hh:mm:ss" from an hour up) shows
                // the time left, so the time used is the set time minus that. For example, a set
                // time of 90 s with "00:30" remaining gives 60 s used. The result is formatted with
                // DateUtil.secToTime.
                String timerStr = mAnticlockwise.getText().toString();
                String[] timersO = timerStr.split(":");
                int i = Integer.parseInt(timersO[0]);
                int j = Integer.parseInt(timersO[1]);
                int countTimer = i * 60 + j;
                if (timersO.length == 3) {
                    countTimer = countTimer * 60 + Integer.parseInt(timersO[2]);
                }
                useTime = mQuestionTime - countTimer;
                time = DateUtil.secToTime(useTime);
            }
            // Sent as a Message with what 1 carrying the string, so the handler sets the text
            // after the countdown has stopped.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = time;
            mAnticlockwiseHandler.sendMessage(msg);
        }

        // The locking extra defaults to true, and the package is addressed to all members.
        boolean locking = getIntent().getBooleanExtra("locking", true);
        LockScreenMsg lockScreenMsg = new LockScreenMsg("全体人员", locking);
        mInteractionServer.sendPackage(lockScreenMsg, null);
        // The button that enters compare mode appears only after answering ends.
        mChoice.setVisibility(View.VISIBLE);
    }

    View.OnClickListener mOnStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks for confirmation before a manual stop, which reports the time used rather than
            // the time left.
            new AlertDialog.Builder(InteractionStatisticsTakingPicturesActivity.this)
                    .setTitle("温馨提示").setMessage("确定停止学生答题吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAnsweringQuestion(false);
                        }
                    })
                    .setNegativeButton("否", null) .show();
        }
    };

    View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(mContext).setTitle("确定是否退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds a log remark of key=value entries ending in "|". It is sent with an
                    // operation type when the jump activity is 3 or 4; any other value sends no
                    // log.
                    String mJumpActivity = DataDictionary.singleton.getJumpActivity();
                    StringBuilder remake = new StringBuilder();

                    // For jump activity 4 the remark records the mode, one question, and the
                    // countdown and prompt state if a countdown was set. It then adds the time
                    // shown and the comparison part.
                    if (mJumpActivity.equals("4")) {//全体答题
                        if (mQuestionMode == 0) {
                            remake.append("答题模式=全体答题|");
                        } else {
                            remake.append("答题模式=全体抢答|");
                        }
                        remake.append("题目数量=1|");

                        String questiontimer = String.valueOf(mQuestionTime);
                        if (!questiontimer.equals("0")) {
                            remake.append("倒计时=" + DateUtil.secToTime(Integer.parseInt(questiontimer)) + "|");
                            if (DataDictionary.singleton.getVoicePrompt()) {
                                remake.append("提示声=开启|");
                            } else {
                                remake.append("提示声=未开启|");
                            }
                        }
                        String tvTime;
                        // Uses whichever timer ran: the chronometer when there was no countdown,
                        // otherwise the countdown text. After a manual stop, that text already
                        // holds the time used.
                        if (mAnticlockwise.getVisibility() == View.GONE) {
                            tvTime = ((Chronometer) findViewById(R.id.chronometer)).getText().toString();
                        } else {
                            tvTime = mAnticlockwise.getText().toString();
                        }
                        remake.append("答题用时=" + tvTime + "|");
                        remake.append(pictureContrastUtil());
                    } else {
                        remake.append(pictureContrastUtil());
                    }

                    String evaluation = DataDictionary.singleton.getEvaluationRecords();//直接讲评操作记录,教师讲评:0代表,学生讲评:1代表
                    String mTeacherEvaluation = "0";//老师
                    String mStudentEvaluation = "0";//学生
                    // Any 0 in the record counts as a teacher review and any 1 as a student
                    // review. This gives a two-digit code, such as "10" for teacher only or "11"
                    // for both.
                    if (evaluation.contains("0")) mTeacherEvaluation = "1";//老师
                    if (evaluation.contains("1")) mStudentEvaluation = "1";//学生
                    switch (mTeacherEvaluation + mStudentEvaluation) {
                        case "00":
                            remake.append("");
                            break;
                        case "10":
                            remake.append("直接讲评=教师讲评");
                            break;
                        case "01":
                            remake.append("直接讲评=学生讲评");
                            break;
                        case "11":
                            remake.append("直接讲评=教师、学生讲评");
                            break;

                        default:
                            break;
                    }


                    String operType = "";
                    if (mJumpActivity.equals("3")) {
                        operType = getResources().getString(R.string.opertype_qtpz);
                    } else if (mJumpActivity.equals("4")) {
                        operType = getResources().getString(R.string.opertype_qtdt_pzt);
                    }
                    // With an empty type no log is sent, but the remark store is still cleared and
                    // the screen still closes.
                    if (operType.length() != 0)
                        InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, operType, remake.toString(), InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
                    DataDictionary.singleton.clearRemake();
                    finish();
                }
            }).setNegativeButton("取消", null).show();
        }
    };

    /**
     * 查看学生答案图片
     */
    private void getImageDetails(String imgpath, String name, String no) {
        // Opens the viewer with a one-photo list, the student's name and the 1-based grid position
        // as the order label. For example, position 0 shows as "1".
        Intent intent = new Intent(mContext, ImageDetailsActivity.class);
        ArrayList<String> array = new ArrayList<String>();
        array.add(imgpath);
        intent.putExtra("images", array);
        intent.putExtra("name", name);
        intent.putExtra("order", no + "");
        intent.putExtra("image_position", 0);
        mContext.startActivity(intent);
    }

    private void getComment(String photoUrl) {
        // Refuses unless the service exists and reports an active interaction. Otherwise the
        // logged-in teacher becomes the drawing controller.
        if ((mInteractionServer == null) || (!mInteractionServer.isInteracting())) {
            ToastMsg.show("未加入互动");
            return;
        }
        AccountEntity mAccount = DataDictionary.singleton.getAccount();//用户信息
        startSyncDraw(photoUrl, mAccount.userid, "老师", null);
    }

    /**
     * 开启同步
     */
    private void startSyncDraw(final String path, final String id, final String mName, final String actionColor) {
        // Appends 0 when the controller is the logged-in teacher and 1 otherwise, so the close log
        // can tell the two kinds of review apart. For example, "0" followed by a student session
        // becomes "01".
        StringBuilder evaluation = new StringBuilder();//直接讲评操作记录,教师讲评:0代表,学生讲评:1代表
        evaluation.append(DataDictionary.singleton.getEvaluationRecords());//直接讲评操作记录
        AccountEntity mAccount = DataDictionary.singleton.getAccount();//用户信息
        if (mAccount.userid.equals(id)) {
            evaluation.append("0");
        } else {
            evaluation.append("1");
        }
        DataDictionary.singleton.setEvaluationRecords(evaluation.toString());

        //先发送下位机开始同步指令,然后再同步画板
        try {
            // The photo is loaded first because its pixel size becomes the drawing area. The start
            // package is sent only after that.
            ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(this);
            imageAsyncHelper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    // A failed load hides the overlay and asks the teacher to choose again.
                    if (bitmap == null) {
                        Log.e("startSyncDraw", "Bitmap == null");
                        ToastMsg.show("请重新选择");
                        LoadingJumpHelper.instance.hide();
                    } else {
                        final ActionControlMsg msg = new ActionControlMsg("全体人员");
                        //已验证非空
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
                        // The group address is derived from this device's Wi-Fi IP and paired with
                        // port 18000.
                        msg.mIP = getBroadcastAddress();
                        msg.mName = mName;
                        msg.mPort = 18000;
                        msg.mActionColor = actionColor;//设置画笔颜色
                        // InteractionSyncActivity opens as request 2 only after the package is
                        // sent. On failure, the error is shown and the overlay is hidden.
                        mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
                                intent.putExtra("msg", msg);
                                startActivityForResult(intent, 2);
                            }

                            @Override
                            public void onFailed(String error) {
                                ToastMsg.show(error);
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

    private String getBroadcastAddress() {
        WifiManager myWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String str = null;
        //取得状态
        if (myWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            str = "224." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
        }
        return str;
    }

    /**
     * Created with the activity on the main thread, so it runs there. It handles only what 1, the
     * final countdown text.
     */
    private Handler mAnticlockwiseHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String tvTime = (String) msg.obj;
                    mAnticlockwise.setText(tvTime);
                    break;
            }
        }
    };

    /**
     * Builds the comparison part of the close remark. It adds an entry if a comparison was made,
     * then one for who reviewed it, read from the comparison review record (0 for teacher, 1 for
     * student). For example, "01" gives student only.
     */
    private String pictureContrastUtil() {
        StringBuilder remake = new StringBuilder();
        if (DataDictionary.singleton.getPictureContrast()) {
            remake.append("答案对比=答案对比|");
        }
        String mPicContrast = DataDictionary.singleton.getPictureContrastEvaluationRecords();
        String mTeacherEvaluation = "0";//老师
        String mStudentEvaluation = "0";//学生
        if (mPicContrast.contains("0")) mTeacherEvaluation = "1";//老师
        if (mPicContrast.contains("1")) mStudentEvaluation = "1";//学生
        switch (mTeacherEvaluation + mStudentEvaluation) {
            case "00":
                remake.append("");
                break;
            case "10":
                remake.append("对比讲评=教师讲评|");
                break;
            case "01":
                remake.append("对比讲评=学生讲评|");
                break;
            case "11":
                remake.append("对比讲评=教师、学生讲评|");
                break;

            default:
                break;
        }
        return remake.toString();
    }

    /**
     * Refresh run by the polling thread. The sent count is read back from the screen rather than
     * recomputed, and the existing adapter gets a new answer list instead of being rebuilt.
     */
    private void updateViewTest() {
        if (mChronometerIsStart) {
            int send = Integer.parseInt(((TextView) findViewById(R.id.tvSend)).getText().toString());

            int receive = mQuestionMsg.mAnswers.size();
            ((TextView) findViewById(R.id.tvSend)).setText(String.valueOf(send));
            ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
            ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(send - receive));

            mTakingPicturesAdapter.mMsgList = initData();
            mTakingPicturesAdapter.notifyDataSetChanged();

            // In mode 1 the first answer ends answering. Every answer after the first is deleted
            // from the question's own list, so three answers arriving in one refresh window leave
            // only the first.
            if (mQuestionMode == 1) {
                stopAnsweringQuestion(false);
                Iterator<QuestionAnsMsg> answerIt = mQuestionMsg.mAnswers.iterator();
                // Skips the first element, so the iterator's remove deletes only the later ones.
                if (answerIt.hasNext()) answerIt.next();
                while (answerIt.hasNext()) {
                    answerIt.next();
                    answerIt.remove();
                }
                mTakingPicturesAdapter.mMsgList = initData();
                mTakingPicturesAdapter.notifyDataSetChanged();
                receive = mQuestionMsg.mAnswers.size();
                ((TextView) findViewById(R.id.tvReceive)).setText(String.valueOf(receive));
                ((TextView) findViewById(R.id.tvOther)).setText(String.valueOf(send - receive));
            } else {
                // Mode 0 stops only when no sent member is left unanswered.
                if (send - receive == 0) {
                    stopAnsweringQuestion(false);
                }
            }
        }
    }


    /**
     * Switches to scroll mode: saves 20, swaps the buttons and makes the grid follow new answers.
     * The refreshtype field keeps its earlier value.
     */
    View.OnClickListener mOnStaticClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sp = getSharedPreferences("itcast", Context.MODE_PRIVATE);// 刷新按钮状态引用
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", "刷新");
            editor.putInt("参数", 20);
            editor.commit();
            findViewById(R.id.static_refresh).setVisibility(View.GONE);
            findViewById(R.id.scroll_refresh).setVisibility(View.VISIBLE);
            mAnswerMemberTakingPicturesGridView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            updateView();
        }
    };
    /**
     * Switches back to static mode: saves 10, swaps the buttons and turns off transcript
     * scrolling.
     */
    View.OnClickListener mOnScrollClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences sp = getSharedPreferences("itcast", Context.MODE_PRIVATE);// 刷新按钮状态引用
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", "刷新");
            editor.putInt("参数", 10);
            editor.commit();
            findViewById(R.id.scroll_refresh).setVisibility(View.GONE);
            findViewById(R.id.static_refresh).setVisibility(View.VISIBLE);
            mAnswerMemberTakingPicturesGridView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
            updateView();
        }
    };

    /**
     * Time of the last refresh that was posted, read and written only by the polling thread.
     */
    private long mLastUpdate = 0;
    /**
     * Set by an answer broadcast and cleared after the UI refresh runs. While it is set, further
     * answer broadcasts return early.
     */
    private boolean mNeedRefresh = false;
    /**
     * Checks every 200 ms. When a refresh is pending and more than 2000 ms have passed since the
     * last one, it posts updateViewTest to the UI thread, so a burst of answers gives about one
     * refresh every two seconds. It loops until interrupted in onDestroy.
     */
    private Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            int updateTime = 2000;
            while (!Thread.interrupted()) {
                long now = new Date().getTime();
                if (mNeedRefresh && now - mLastUpdate > updateTime) {
                    mLastUpdate = new Date().getTime();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateViewTest();
                            mNeedRefresh = false;
                        }
                    });
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Sets the interrupt flag again after the sleep cleared it, so the loop
                        // condition sees it and ends.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    });

    /**
     * Reads the saved refresh mode. On first run it defaults to 1, which displayview treats as
     * static.
     */
    public void getrefreshtype() {
        SharedPreferences sp = getSharedPreferences("itcast", Context.MODE_PRIVATE);// 刷新按钮状态引用
        String mName = sp.getString("name", "");
        refreshtype = sp.getInt("参数", 1);
    }

    /**
     * Answer broadcasts only flag a refresh, and the first one starts the polling thread.
     * Online-member broadcasts for a member with a socket merge the current online members into
     * the sent list and rebuild the view.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_ANSWER)) {
                if (!mNeedRefresh) {
                    mNeedRefresh = true;
                } else {
                    return;
                }
                // Started by the first answer broadcast, and it keeps running until onDestroy.
                if (!mThread.isAlive())
                    mThread.start();

            }
            if (intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER)) {
                InteractionMember interactionMember = mInteractionServer.findMemberById(intent.getStringExtra("memberId"));
                if (interactionMember.mSocket != null) {
                    mAllOnlineMembersList = new ArrayList<>(mInteractionServer.getAllOnlineMembers());
                    mMaxPushMembersList.removeAll(mAllOnlineMembersList);
                    mMaxPushMembersList.addAll(mAllOnlineMembersList);
                    updateView();
                }
            }
        }
    };

    /**
     * Copies the answers so the grid works on a snapshot, and returns the copy so updateViewTest
     * can hand it to the adapter.
     */
    private List<QuestionAnsMsg> initData() {
        mMsgList = new ArrayList<>(mQuestionMsg.mAnswers);
        return mMsgList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: during an interaction it only shows a toast, otherwise it asks
        // before finishing. The method returns false for every key without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInteractionServer.isInteracting()) {
                ToastMsg.show("互动未结束");
            } else {
                new AlertDialog.Builder(mContext).setTitle("确定是否退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
            }
        }
        return false;
    }

    /**
     * Shows the loading overlay while a drawing session is starting.
     */
    private void toJumpSynchronizationActivity() {//跳转到同步
        LoadingJumpHelper.instance.show(this);
    }

}
