/*
 * Drives the teacher side of a classroom interaction: it binds to InteractionServerService, then
 * turns button clicks into messages sent to students, and turns service broadcasts into toasts.
 * Every send first lets the teacher pick an image, uploads it through BaseInfoInterface, and then
 * puts the returned URL into a message for sendPackage. The field mInteractionServer is null until
 * the asynchronous bind finishes, so each handler checks it before use, and most also require
 * isInteracting() to be true. A sync-simulation mode replays actions through ActionSimulator and
 * watches multicast ActionDataMsg packets for gaps in action ids.
 */
package ckxt.tomorrow.teacherapp.TestInteraction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.ImageInputHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionTeam;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionDataMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.simulator.ActionSimulator;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.BroadcastUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.GZipPacket;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.InteractionHistoryActivity;
import ckxt.tomorrow.teacherapp.InteractionMemberActivity;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Test screen for the interaction server; it keeps no state beyond the fields below, and all of
 * those are touched only from UI callbacks and the registered receiver.
 */
public class InteractionServerActivity extends Activity {
    private Button mBtnStart;
    /**
     * Returned by InteractionService.bindService and kept only so onDestroy can pass it to
     * unbindService.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Stays null until the bind listener in onCreate runs, which happens after onCreate returns,
     * so early clicks and broadcasts must not assume it is set.
     */
    private InteractionServerService mInteractionServer;
    private EditText mEdtQuestion;
    /**
     * Launches the image picker and receives its result through onActivityResult below, so that
     * forwarding is needed for any onResult callback to fire.
     */
    private ImageInputHelper mImageInputHelper;
    private ImageView mIvReceive;
    private Button mBtnSyncSimulate;
    /**
     * Non-null exactly while sync simulation runs; the simulate button uses this to choose between
     * starting and stopping.
     */
    private ActionSimulator mActionSimulator;
    /**
     * Last action id covered by received ActionDataMsg packets; it starts at 0, which turns off
     * the gap check until the first packet arrives.
     */
    private int mCurrentActionId;
    /**
     * Lock state sent with the next LockScreenMsg; it starts false, so the first click sends true.
     */
    private boolean mLocking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_server);


        // Runs before the bind call so mImageInputHelper exists before any click listener can use
        // it.
        initEnvironment();

        // The bind is asynchronous: the listener fires later, and until then every handler sees
        // mInteractionServer as null and shows the "not connected" or "not joined" toast.
        mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
            @Override
            public void onResult(InteractionService service) {
                // The downcast is valid because the bind was requested for
                // InteractionServerService.class, so the service handed back is of that class.
                mInteractionServer = (InteractionServerService)service;
                ToastMsg.show("互动服务连接");
            }
        });

        TextView tvServer = (TextView)findViewById(R.id.tvServer);
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The address is read once at creation; later wifi changes do not update this label.
        if(wifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            tvServer.setText((ip & 0xFF) + "." +(ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF));
        }else {
            tvServer.setText("无线网络未开启");
        }


        mBtnStart = (Button)findViewById(R.id.btnStart);
        Button mBtnMember = (Button)findViewById(R.id.btnMember);
        Button mBtnOnlineMember = (Button)findViewById(R.id.btnOnlineMember);
        Button mBtnTeam = (Button)findViewById(R.id.btnTeam);
        Button mBtnPicture = (Button)findViewById(R.id.btnPicture);
        Button mBtnSinglePicture = (Button)findViewById(R.id.btnSinglePicture);
        Button mBtnShortAnswer = (Button)findViewById(R.id.btnShortAnswer);
        Button mBtnQuestion = (Button)findViewById(R.id.btnQuestion);
        Button mBtnMultiQuestion = (Button)findViewById(R.id.btnMultiQuestion);
        mEdtQuestion = (EditText)findViewById(R.id.editQuestion);
        Button mBtnSendHistory = (Button)findViewById(R.id.btnSendHistory);
        Button mBtnReceiveHistory = (Button)findViewById(R.id.btnReceiveHistory);
        Button mBtnClearHistory = (Button)findViewById(R.id.btnClearHistory);
        Button mBtnHoldUpHand = (Button)findViewById(R.id.btnHoldUpHand);
        Button mBtnClearHoldUpHand = (Button)findViewById(R.id.btnClearHoldUpHand);
        Button mBtnLockScreen = (Button)findViewById(R.id.btnLockScreen);
        mIvReceive = (ImageView)findViewById(R.id.ivReceive);
        mBtnSyncSimulate = (Button)findViewById(R.id.btnSyncSimulate);
        Button mBtnSyncDraw = (Button)findViewById(R.id.btnSyncDraw);
        Button mBtnStudentSyncDraw = (Button)findViewById(R.id.btnStudentSyncDraw);
        // Each button gets one of the listener fields declared further down; those fields are
        // instance initializers, so they already exist by the time onCreate runs.
        mBtnStart.setOnClickListener(mOnStartClick);
        mBtnMember.setOnClickListener(mOnMemberClick);
        mBtnOnlineMember.setOnClickListener(mOnOnlineMemberClick);
        mBtnTeam.setOnClickListener(mOnTeamClick);
        mBtnPicture.setOnClickListener(mOnPictureClick);
        mBtnSinglePicture.setOnClickListener(mOnSinglePictureClick);
        mBtnShortAnswer.setOnClickListener(mOnShortAnswerClick);
        mBtnQuestion.setOnClickListener(mOnQuestionClick);
        mBtnMultiQuestion.setOnClickListener(mOnMultiQuestionClick);
        mBtnSendHistory.setOnClickListener(mOnSendHistoryClick);
        mBtnReceiveHistory.setOnClickListener(mOnReceiveHistoryClick);
        mBtnClearHistory.setOnClickListener(mOnClearHistoryClick);
        mBtnHoldUpHand.setOnClickListener(mOnHoldUpHandClick);
        mBtnClearHoldUpHand.setOnClickListener(mOnClearHoldUpHandClick);
        mBtnLockScreen.setOnClickListener(mOnLockScreenClick);
        mBtnSyncSimulate.setOnClickListener(mOnSyncSimulateClick);
        mBtnSyncDraw.setOnClickListener(mOnSyncDrawClick);
        mBtnStudentSyncDraw.setOnClickListener(mOnStudentSyncDrawClick);

        // Listens for the four events the service broadcasts: online membership changes, hand
        // raises, received pictures and received answers.
        IntentFilter filter = new IntentFilter();
        filter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
        filter.addAction(InteractionService.BROADCAST_HAND_UP);
        filter.addAction(InteractionService.BROADCAST_RECEIVE_PICTURE);
        filter.addAction(InteractionService.BROADCAST_RECEIVE_ANSWER);
        // Registered here and unregistered first thing in onDestroy, so the receiver's lifetime
        // matches the activity's.
        registerReceiver(mReceiver, filter);

        // Opens InteractionHistoryActivity for the send side, passing isSender = true as an extra.
        mBtnSendHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InteractionServerActivity.this, InteractionHistoryActivity.class);
                intent.putExtra("isSender", true);
                startActivity(intent);
            }
        });
    }

    // Multicast address built from "224." and the last three octets of the wifi IP
    private String getBroadcastAddress(){
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            return "224." +(ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
        }
        // With wifi off the caller receives null, and startSyncDraw copies that null into msg.mIP
        // unchanged.
        return null;
    }

    /**
     * Shared by both sync-draw buttons; they differ only in controllerId, which is the teacher's
     * account id in one case and the first online member's id in the other.
     */
    private void startSyncDraw(String imageUrl, String controllerId){
        // The message is final because the anonymous success listener below captures it and hands
        // it on to the sync activity.
        final ActionControlMsg msg = new ActionControlMsg("全体人员");
        // The message carries a fixed state of 1, a fixed 800 by 600 drawing area, and port 18000,
        // which is the same port the sync simulation uses.
        msg.mState = 1;
        msg.mBackground = imageUrl;
        msg.mAreaWidth = 800;
        msg.mAreaHeight = 600;
        msg.mControllerId = controllerId;
        msg.mIP = getBroadcastAddress();
        msg.mPort = 18000;

        // InteractionSyncActivity opens only after the message has been sent successfully; on
        // failure the error text is shown and nothing else happens.
        mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(InteractionServerActivity.this, InteractionSyncActivity.class);
                // The whole message object goes in as an extra; Intent.putExtra takes objects only
                // as Serializable or Parcelable, so ActionControlMsg must be one of these for this
                // call to compile.
                intent.putExtra("msg", msg);
                startActivity(intent);
            }

            @Override
            public void onFailed(String error) {
                ToastMsg.show(error);
            }
        });
    }

    private View.OnClickListener mOnStudentSyncDrawClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This guard runs before the picker opens; a session that ends while the upload is
            // still running is not checked again afterwards.
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // Callback chain: the picker returns a local path, uploadImage sends it, and only a
            // successful upload with a URL goes on to startSyncDraw.
            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                            // The controller is whichever member is at the head of the online
                            // queue when the upload finishes; an empty queue stops the flow with a
                            // toast instead of sending.
                            InteractionMember controller = mInteractionServer.getAllOnlineMembers().peek();
                            if(controller == null){
                                ToastMsg.show("没有成员加入互动");
                                return;
                            }
                            startSyncDraw(fileUrlEntity.url, controller.mId);
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnSyncDrawClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                            // The teacher controls the drawing, so the controller id comes from
                            // the account stored in DataDictionary rather than from a member.
                            AccountEntity account = DataDictionary.singleton.getAccount();
                            startSyncDraw(fileUrlEntity.url, account.userid);
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnSyncSimulateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the service binding is needed here, not an active interaction, because the
            // simulation works through the broadcast channel.
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
                return;
            }
            if(mActionSimulator == null){
                mInteractionServer.startBroadcast("224.0.0.1", 18000);
                // The listener counts lost actions: each packet's first id is compared with the
                // last id already seen.
                mInteractionServer.setBroadcastReceiveListener(new BroadcastUtils.BroadcastReceiveListener() {
                    @Override
                    public void onReceive(GZipPacket msg) {
                        // Other packet types arriving on the same channel are ignored, and so are
                        // empty action lists, which leave mCurrentActionId unchanged.
                        if(msg.msg instanceof ActionDataMsg){
                            ActionDataMsg actionMsg = (ActionDataMsg)msg.msg;
                            if(!actionMsg.mActions.isEmpty()){
                                int firstActionId = actionMsg.mActions.get(0).mId;
                                int actionTotal = actionMsg.mActions.size();
                                // mCurrentActionId holds the id of the last action seen. The check
                                // is skipped while it is 0 or below, so the first packet never
                                // reports a gap. A packet whose first id is at most one above
                                // the current one is not reported.
                                if(mCurrentActionId > 0 && firstActionId > mCurrentActionId + 1){
                                    ToastMsg.show("丢" + (firstActionId - mCurrentActionId - 1) + "个动作");
                                }
                                // Example: a packet whose first id is 10 and that holds 5 actions
                                // sets the current id to 14; if the next packet starts at 17, the
                                // toast reports 17 - 14 - 1 = 2 lost actions.
                                mCurrentActionId = firstActionId + actionTotal - 1;
                            }
                        }
                    }
                });
                // The simulator gets the service and is started with start(), then stopped with
                // interrupt() on the next click or in onDestroy.
                mActionSimulator = new ActionSimulator(mInteractionServer);
                mActionSimulator.start();
                mBtnSyncSimulate.setText("停止同步模拟");
            }else{
                // Stops the simulator before leaving the broadcast group; nulling the field
                // returns the button to its start state.
                mActionSimulator.interrupt();
                mActionSimulator = null;
                mInteractionServer.stopBroadcast();
                mBtnSyncSimulate.setText("开始同步模拟");
            }
        }
    };

    private View.OnClickListener mOnHoldUpHandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
                return;
            }
            // Only the number of raised hands is shown; who raised them is reported one at a time
            // through BROADCAST_HAND_UP.
            List<InteractionMember> lst = mInteractionServer.getHoldUpHands();
            ToastMsg.show("共" + lst.size() + "个同学举手");
        }
    };

    private View.OnClickListener mOnClearHoldUpHandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
                return;
            }
            // No toast here: the receiver reports the clear when BROADCAST_HAND_UP arrives with no
            // memberId.
            mInteractionServer.clearHoldUpHands();
        }
    };

    private View.OnClickListener mOnLockScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // The flag flips before the send, so the next click sends the opposite state whether
            // this send succeeded or failed.
            mLocking = !mLocking;
            // The message goes to the same all-members recipient name that the other whole-class
            // sends use.
            mInteractionServer.sendPackage(new LockScreenMsg("全体人员", mLocking), new InteractionService.OnResultListener() {
                @Override
                public void onSuccess() {
                    ToastMsg.show("发送锁屏完成");
                }

                @Override
                public void onFailed(String error) {
                    ToastMsg.show("消息发送失败, 原因:" + error);
                }
            });
        }
    };

    private View.OnClickListener mOnClearHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
                return;
            }
            // Both histories are cleared, the receive one first and then the send one.
            mInteractionServer.clearHistory(InteractionService.HistoryType.receive);
            mInteractionServer.clearHistory(InteractionService.HistoryType.send);
            ToastMsg.show("历史清除");
        }
    };

    private View.OnClickListener mOnReceiveHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
                return;
            }
            // Only the size of the queue is read and shown as a count.
            ConcurrentLinkedQueue<InteractionMsgBase> history = mInteractionServer.getHistory(InteractionService.HistoryType.receive);
            ToastMsg.show("已接收" + history.size() + "个消息");
        }
    };

    private View.OnClickListener mOnSendHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConcurrentLinkedQueue<InteractionMsgBase> history = mInteractionServer.getHistory(InteractionService.HistoryType.send);
            ToastMsg.show("已发送" + history.size() + "个消息");
        }
    };

    /**
     * Single-choice question: the picture is the question, and the option count comes from the
     * text field when the upload finishes, not when the button is clicked.
     */
    private View.OnClickListener mOnQuestionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);

                            int answerTotal;
                            try {
                                // The text is read inside the upload callback, so edits made while
                                // the upload runs are used; empty or non-numeric input throws
                                // NumberFormatException and falls back to 4.
                                answerTotal = Integer.valueOf(mEdtQuestion.getText().toString());
                            } catch (NumberFormatException e) {
                                answerTotal = 4;
                            }
                            // Valid counts are 1 through 8; for example "3" stays 3, while "0",
                            // "-2" and "10" all become 4.
                            if(answerTotal <= 0 || answerTotal > 8){
                                answerTotal = 4;
                            }
                            // The sendPackage call without a member argument sends to all members,
                            // with QuestionType.choice selecting single choice.
                            mInteractionServer.sendPackage(new QuestionMsg("全体人员", QuestionMsg.QuestionType.choice, fileUrlEntity.url, answerTotal), new InteractionService.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    ToastMsg.show("试题发送成功");
                                }

                                @Override
                                public void onFailed(String error) {
                                    ToastMsg.show("消息发送失败, 原因:" + error);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnMultiQuestionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);

                            int answerTotal;
                            try {
                                answerTotal = Integer.valueOf(mEdtQuestion.getText().toString());
                            } catch (NumberFormatException e) {
                                answerTotal = 4;
                            }
                            if(answerTotal <= 0 || answerTotal > 8){
                                answerTotal = 4;
                            }
                            // Same as the single-choice handler, including the option-count rule
                            // of 1 to 8 with a default of 4; only QuestionType.multiChoice
                            // differs.
                            mInteractionServer.sendPackage(new QuestionMsg("全体人员", QuestionMsg.QuestionType.multiChoice, fileUrlEntity.url, answerTotal), new InteractionService.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    ToastMsg.show("试题发送成功");
                                }

                                @Override
                                public void onFailed(String error) {
                                    ToastMsg.show("消息发送失败, 原因:" + error);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnShortAnswerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                            // Short answer uses the two-argument QuestionMsg constructor, so no
                            // option count or question type is given and the text field is not
                            // read.
                            mInteractionServer.sendPackage(new QuestionMsg("全体人员", fileUrlEntity.url), new InteractionService.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    ToastMsg.show("简答题发送成功");
                                }

                                @Override
                                public void onFailed(String error) {
                                    ToastMsg.show("消息发送失败, 原因:" + error);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnSinglePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // This check is made early, before the picker opens, so an empty class fails fast; the
            // member lookup after the upload is still needed because members can leave during the
            // upload.
            if(mInteractionServer.getOnlineMemberTotal() <= 0){
                ToastMsg.show("没有成员加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                            ConcurrentLinkedQueue<InteractionMember> members = mInteractionServer.getAllOnlineMembers();
                            // peek takes the head of the online queue without removing it, so the
                            // receiver is whichever member is first in that queue at this moment.
                            InteractionMember member = members.peek();
                            if(member == null){
                                ToastMsg.show("没有成员加入互动");
                                return;
                            }
                            // Sends to one member: that member is passed as the target and also
                            // named in the PictureMsg, in place of the all-members recipient.
                            mInteractionServer.sendPackage(member, new PictureMsg(member.mName, fileUrlEntity.url), new InteractionService.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    ToastMsg.show("图片发送成功");
                                }

                                @Override
                                public void onFailed(String error) {
                                    ToastMsg.show("消息发送失败, 原因:" + error);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
                @Override
                public void onResult(String path) {
                    BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionServerActivity.this) {
                        @Override
                        protected void onSuccess(WebInterfaceResult result) {
                            FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                            // Whole-class version of the picture send, with no member check, since
                            // the all-members recipient needs no one online at send time.
                            mInteractionServer.sendPackage(new PictureMsg("全体人员", fileUrlEntity.url), new InteractionService.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    ToastMsg.show("图片发送成功");
                                }

                                @Override
                                public void onFailed(String error) {
                                    ToastMsg.show("消息发送失败, 原因:" + error);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, String errInfo) {
                            ToastMsg.show("图片上传失败，原因：" + errInfo);
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnMemberClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // getAllMembers is the full roster, offline members included, while
            // getAllOnlineMembers is used in the next handler.
            List<InteractionMember> members = mInteractionServer.getAllMembers();
            StringBuilder info = new StringBuilder();
            info.append("互动人员包括:");
            for(InteractionMember member : members){
                info.append(" ").append(member.mName);
            }
            info.append(" 合计人数:").append(members.size());
            ToastMsg.show(info.toString());

            // The roster toast is shown first, and then InteractionMemberActivity opens.
            Intent intent = new Intent(InteractionServerActivity.this, InteractionMemberActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mOnOnlineMemberClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // The member count shown here is the size of the online queue at the time of the
            // click.
            ConcurrentLinkedQueue<InteractionMember> members = mInteractionServer.getAllOnlineMembers();
            StringBuilder info = new StringBuilder();
            info.append("在线人员包括:");
            for(InteractionMember member : members){
                info.append(" ").append(member.mName);
            }
            info.append(" 合计人数:").append(members.size());
            ToastMsg.show(info.toString());
        }
    };

    private View.OnClickListener mOnTeamClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInteractionServer == null || !mInteractionServer.isInteracting()){
                ToastMsg.show("未加入互动");
                return;
            }

            // Only team names are listed; no count is appended, unlike the two member handlers.
            List<InteractionTeam> teams = mInteractionServer.getAllTeams();
            StringBuilder info = new StringBuilder();
            info.append("小组包括:");
            for(InteractionTeam team : teams){
                info.append(" ").append(team.mName);
            }
            ToastMsg.show(info.toString());
        }
    };

    private View.OnClickListener mOnStartClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Three-way toggle: not bound shows a toast, bound but idle starts a session, and an
            // active session ends it.
            if(mInteractionServer == null){
                ToastMsg.show("互动服务未连接");
            }else if(!mInteractionServer.isInteracting()){
                // Starts a session with the fixed argument "1"; the button text changes only in
                // onSuccess, so on failure the button still reads as a start button.
                mInteractionServer.startInteraction("1", new InteractionService.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                // The member and team totals are read after startInteraction
                                // succeeds, when the service has set up the session.
                                ToastMsg.show("互动开启，共" + mInteractionServer.getMemberTotal() + "个成员分" + mInteractionServer.getAllTeams().size() + "个组参与");
                                mBtnStart.setText("关闭互动");
                            }

                            @Override
                            public void onFailed(String error) {
                                ToastMsg.show("互动开启失败，原因：" + error);
                            }
                        });
            }else{
                // Ending is immediate, with no callback, so the button text is reset right away.
                mInteractionServer.endInteraction();
                mBtnStart.setText("开启互动");
            }
        }
    };

    /**
     * Runs on the main thread for the four actions registered in onCreate, and reads each payload
     * from the service by the id carried in the intent.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A member whose mSocket is null is reported as leaving and any other member as
            // joining; the count is read after the change.
            if(intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER)){
                InteractionMember member = mInteractionServer.findMemberById(intent.getStringExtra("memberId"));
                // Ending the interaction clears the roster before the leave broadcasts arrive.
                if(member != null)
                    ToastMsg.show(member.mName + (member.mSocket == null ? "离开互动" : "加入互动") +" 互动总数" + mInteractionServer.getOnlineMemberTotal());
            }else if(intent.getAction().equals(InteractionService.BROADCAST_HAND_UP)){
                // A missing memberId is the signal that all hands were cleared, which matches
                // clearHoldUpHands in the button handler.
                String id = intent.getStringExtra("memberId");
                if(id == null){
                    ToastMsg.show("举手已全部清除");
                }else{
                    InteractionMember member = mInteractionServer.findMemberById(id);
                    ToastMsg.show(member.mName + "同学举手");
                }
            }else if(intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_PICTURE)){
                // The intent carries only the history id, with -1 when the extra is missing; the
                // picture itself is fetched from the receive history.
                int id = intent.getIntExtra("id", -1);

                // The entry is cast straight to PictureMsg, because this broadcast action is taken
                // to refer to a picture entry in the receive history.
                PictureMsg msg = (PictureMsg)mInteractionServer.findHistoryById(InteractionService.HistoryType.receive, id);
                ToastMsg.show("收到图片:" + msg.mPicture);
                ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionServerActivity.this);
                // A new ImageAsyncHelper is made for each received picture and loads the URL into
                // mIvReceive.
                imageAsyncHelper.display(mIvReceive, msg.mPicture);
            }else if(intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_ANSWER)){
                int id = intent.getIntExtra("id", -1);
                // The answer refers to a question this side sent, so the lookup uses the send
                // history, and mAnswers holds the answers received so far.
                QuestionMsg msg = (QuestionMsg)mInteractionServer.findHistoryById(InteractionService.HistoryType.send, id);
                ToastMsg.show("收到问题" + msg.mId + "的回答, 截止目前共" + msg.mAnswers.size() + "个回答");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results come back to the activity, not to the helper, so they must be forwarded
        // for the helper's onResult callbacks to run.
        mImageInputHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once from onCreate before the service bind.
     */
    private void initEnvironment(){
        mImageInputHelper = new ImageInputHelper(this);
        // Logs in with fixed arguments and a null callback, so nothing here waits for or checks
        // the login result.
        AccountInterface.login("1", "1", null);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no broadcast can reach handlers that use the service
        // after it is unbound.
        unregisterReceiver(mReceiver);
        if(mActionSimulator != null){
            mActionSimulator.interrupt();
            mActionSimulator = null;
            // The broadcast is stopped while the service is still bound, which is why this block
            // comes before unbindService.
            mInteractionServer.stopBroadcast();
        }
        // The connection is null only if bindService returned null.
        if(mServiceConnection != null){
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
