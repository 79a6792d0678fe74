/*
 * Runs the teacher-side TCP server for one classroom interaction session. startInteraction fetches
 * the group from the web interface, builds the member and team lists through updateMembers, then
 * starts the server, whose connect and receive listeners drive all later state. A student counts
 * as online only after sending a StudentJoinedMsg with a group member id: that binds the socket to
 * the member, replays the welcome, lock and last message, and reports the join to the web backend
 * and by broadcast. Later packets are matched to a member by socket and become answers, uploaded
 * pictures or raised hands, each announced with an Android broadcast, and endInteraction stops the
 * server and resets the session state.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.entity.GroupDetailEntity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.HoldUpHandMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.StudentJoinedMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.WelcomeToJoinMsg;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.Packet;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpReceiveListener;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpServerUtils;
import ckxt.tomorrow.publiclibrary.webInterface.StudentInteractInterface;
import ckxt.tomorrow.publiclibrary.webInterface.TeacherGroupInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数字化互动教学 - 服务器端
 */

public class InteractionServerService extends InteractionService {

    /**
     * One server object serves every session; startInteraction restarts it through initTcpServer,
     * which attaches the listeners again each time.
     */
    private TcpServerUtils mTcpServer = new TcpServerUtils();

    private List<InteractionMember> mMembers = new LinkedList<>();            //群组成员（原始数据，未随时改变）
    /**
     * Holds the same InteractionMember objects that mMembers holds, so a socket or ip written
     * through either collection is seen through both.
     */
    private ConcurrentLinkedQueue<InteractionMember> mOnlineMembers = new ConcurrentLinkedQueue<>();  //在线成员（随时改变）
    private List<InteractionTeam> mTeams = new LinkedList<>();                //群组分班（原始数据，未随时改变）

    /**
     * Answers are not stored here; onMsgReceived attaches each one to the QuestionMsg it answers.
     */
    private ConcurrentLinkedQueue<InteractionMsgBase> mSendHistory = new ConcurrentLinkedQueue<>();    //发出的图片和问题
    private ConcurrentLinkedQueue<InteractionMsgBase> mReceiveHistory = new ConcurrentLinkedQueue<>();//收回的图片和答案

    /**
     * A member appears at most once, because a repeated HoldUpHandMsg is ignored until
     * clearHoldUpHands empties the list.
     */
    private List<InteractionMember> mHoldUpHands = new LinkedList<>();        //举手的成员

    private String mGroupId;
    private WelcomeToJoinMsg mWelcomeToJoinMsg;

    /**
     * Set only by the broadcast sendPackage, for picture, question, lock-screen and action-control
     * messages; sending to a single member leaves it unchanged.
     */
    private InteractionMsgBase mLastMsg;        //最后寄出的消息，用于新成员登录时自动发送
    private InteractionMsgBase mLastLockMsg;    //最后寄出的锁屏消息，用于新成员登录时自动发送

    private ServiceBinder mServiceBinder;

    /**
     * 群组数据更新
     */
    public void updateMembers(GroupDetailEntity groupDetailEntity) {
        // Kept for the join and leave reports made in onMemberChanged.
        mGroupId = groupDetailEntity.id;

        // Members are rebuilt before teams because the team loop below looks up each member id in
        // this list.
        mMembers.clear();
        for (GroupDetailEntity.Student student : groupDetailEntity.students) {
            // Null students are skipped, and each kept student becomes a new object, so sockets
            // and history from a previous group are not carried over.
            if (student != null) {
                InteractionMember member = new InteractionMember();
                member.mId = student.id;
                member.mName = student.name;
                member.mSex = student.sex;
                member.mPic = student.pic;
                mMembers.add(member);
            }
        }

        mTeams.clear();
        for (GroupDetailEntity.Team team : groupDetailEntity.teams) {
            // Teams with no member ids are left out, and ids with no matching student are skipped,
            // so a team can end up with fewer members than ids.
            if (team != null && team.memberIds != null && !team.memberIds.isEmpty()) {
                InteractionTeam iaTeam = new InteractionTeam();
                iaTeam.mId = team.id;
                iaTeam.mName = team.name;
                for (String memberId : team.memberIds) {
                    InteractionMember member = findMemberById(memberId);
                    if (member != null) {
                        // A member listed in two teams is added to both member lists, but its
                        // mTeam points at whichever of those teams is processed last.
                        member.mTeam = iaTeam;
                        iaTeam.mMembers.add(member);
                    }
                }
                mTeams.add(iaTeam);
            }
        }
    }

    /**
     * 通过ID查询成员
     */
    public InteractionMember findMemberById(String memberID) {
        // Linear search over the group list that returns the first match, or null for an unknown
        // id, including after endInteraction has emptied the list.
        for (InteractionMember member : mMembers) {
            if (member.mId.equals(memberID)) {
                return member;
            }
        }
        return null;
    }

    /**
     * 启动Tcp服务器
     */
    private boolean initTcpServer() {
        // The listeners are attached before start so they are in place from the first connection;
        // returns false when the server cannot start on TCP_SERVER_PORT.
        mTcpServer.setConnectListener(mConnectListener);
        mTcpServer.setOnReceiveListener(mTcpReceiveListener);
        return mTcpServer.start(TCP_SERVER_PORT);
    }

    /**
     * 监听客户端连接情况
     */
    private TcpServerUtils.ConnectListener mConnectListener = new TcpServerUtils.ConnectListener() {
        @Override
        public void onConnect(Socket client) {

        }

        @Override
        public void onDisconnect(Socket client) {
            //客服端断开连接，此处只记录最后网络连接状态
            //将断开的连接清掉
            InteractionMember member = findOnlineMember(client);
            // Only members that completed a join carry an ip, so sockets that never joined are
            // ignored. The leave is reported before the socket reference is dropped and before the
            // member is removed from the online queue.
            if (member != null && member.mIp != null) {
                onMemberChanged(member.mId, member.mIp, false);
                member.mSocket = null;
                mOnlineMembers.remove(member);

                member = findMemberById(member.mId);
                // Gone when the class ended while this socket was closing.
                if (member != null) member.mSocket = null;
            }

        }
    };

    /**
     * 根据socket找所连接的在线成员
     */
    private InteractionMember findOnlineMember(Socket clientSocket) {
        // Matches by socket identity, so a member whose mSocket was replaced by a newer connection
        // no longer matches its old socket, and a disconnect of that old socket leaves the member
        // online.
        InteractionMember mm = null;
        for (InteractionMember m : mOnlineMembers) {
            if (m.mSocket == clientSocket) {
                mm = m;
                break;
            }
        }
        return mm;
    }

    /**
     * 接收监听
     */
    private TcpReceiveListener mTcpReceiveListener = new TcpReceiveListener() {
        /**
         * 收到数据包
         */
        @Override
        public void onReceive(Socket client, Packet pkg) {
            // A null client, a missing packet, or a payload that is not an InteractionMsgBase
            // falls to the discard branch at the bottom.
            if (client != null && pkg != null && pkg.msg instanceof InteractionMsgBase) {
                if (client.getInetAddress() == null) {
                    Log.d("InteractionServer", "socket address为空，抛弃");
                    return;
                }
                if (pkg.msg instanceof StudentJoinedMsg) {
                    //手机登入包
                    StudentJoinedMsg joinedMsg = (StudentJoinedMsg) pkg.msg;
                    InteractionMember member = findMemberById(joinedMsg.mSenderId);
                    if (member == null) {
                        //接收的包不属于成员
                        Log.d("InteractionServer", "收到学生加入包，不属于成员，关闭客户端");
                        mTcpServer.closeClient(client);
                        return;
                    }
                    // A member reconnecting from a new socket has the previous socket closed, so
                    // each member keeps at most one connection.
                    if (member.mSocket != null) {
                        mTcpServer.closeClient(member.mSocket);       //删除重复的连接
                    }
                    member.mSocket = client;
                    // The contains check prevents a second queue entry when a member who is
                    // already online joins again.
                    if (!mOnlineMembers.contains(member)) {
                        mOnlineMembers.add(member);
                    }

                    // Replayed messages go out before the ip is recorded and the join is reported.
                    if (mWelcomeToJoinMsg != null) {
                        sendPackage(member, mWelcomeToJoinMsg, null);
                    }
                    if (mLastLockMsg != null) {
                        //先发锁屏
                        sendPackage(member, mLastLockMsg, null);
                    }
                    // The identity check stops the lock message from being sent twice when the
                    // lock was also the last message sent.
                    if (mLastMsg != null && mLastMsg != mLastLockMsg) {
                        //再发后续消息
                        sendPackage(member, mLastMsg, null);
                    }
                    // mIp stores InetAddress.toString(); onDisconnect requires it to be non-null
                    // before it reports a leave.
                    if (client.getInetAddress() != null) {
                        //拿到连接的地址信息, 更新android客户端ip,开始互动
                        member.mIp = client.getInetAddress().toString();
                        onMemberChanged(member.mId, member.mIp, true);
                    } else {
                        Log.d("socket.getInetAddress()", "is null");
                    }


                } else {
                    //普通数据包
                    InteractionMember member = null;
                    // Non-join packets are matched by socket against the full group list, so only
                    // a socket bound by an earlier StudentJoinedMsg is accepted, and any other
                    // socket is closed.
                    for (InteractionMember m : mMembers) {
                        if (m.mSocket == client) {
                            member = m;
                            break;
                        }
                    }
                    if (member == null) {
                        //接收的包不属于成员
                        Log.d("InteractionServer", "收到包不属于在线成员，关闭客户端");
                        mTcpServer.closeClient(client);
                        return;
                    }

                    onMsgReceived(member, (InteractionMsgBase) pkg.msg);
                }
            } else {
                Log.d("InteractionServer", "收到非互动包，抛弃包");
            }
        }
    };

    /**
     * 在线成员变更，向我后台提交变化
     */
    private void onMemberChanged(final String memberID, final String ip, final boolean isAdd) {
        // Both web callbacks are empty, so a failed report neither blocks nor undoes the join or
        // leave.
        WebInterfaceGetResult resultInterface = new WebInterfaceGetResult(null) {
            @Override
            protected void onSuccess(WebInterfaceResult resultObj) {

            }

            @Override
            protected void onFailure(int errorCode, String errorInfo) {

            }
        };
        if (isAdd) {
            // The course id is read from shared preferences at each report rather than taken from
            // the group data.
            StudentInteractInterface.joinInteraction(memberID, ip, mGroupId, DataSharedPreferencesPublicUtil.getHdcourseid(this), resultInterface);
        } else {
            StudentInteractInterface.leaveInteraction(memberID, ip, mGroupId, DataSharedPreferencesPublicUtil.getHdcourseid(this), resultInterface);
        }

        // The same action and memberId extra are broadcast for both joins and leaves.
        Intent intent = new Intent(BROADCAST_ONLINE_MEMBER);
        intent.putExtra("memberId", memberID);
        sendBroadcast(intent);
    }

    /**
     * 收到消息
     */
    private void onMsgReceived(InteractionMember member, InteractionMsgBase msg) {
        // Each answer is linked to the sent QuestionMsg with the same id; an answer whose question
        // id matches nothing in the send history is dropped without a broadcast.
        if (msg instanceof QuestionAnsMsg) {
            //回答问题
            QuestionAnsMsg ansMsg = (QuestionAnsMsg) msg;
            for (InteractionMsgBase history : mSendHistory) {
                if (history instanceof QuestionMsg) {
                    QuestionMsg question = (QuestionMsg) history;
                    // Example: a student who answers question 7 twice leaves only the second
                    // answer in question 7's mAnswers, while that member's own history keeps both
                    // entries.
                    if (question.mId == ansMsg.mQuestionId) {
                        ansMsg.mQuestion = question;

                        //如果已经回答则替换答案
                        for (QuestionAnsMsg answer : question.mAnswers) {
                            if (answer.mSenderId.equals(ansMsg.mSenderId)) {
                                question.mAnswers.remove(answer);
                                // The loop breaks right after remove so it does not keep iterating
                                // a list it has just changed.
                                break;
                            }
                        }
                        question.mAnswers.add(ansMsg);
                        member.mHistory.add(ansMsg);

                        Intent intent = new Intent(BROADCAST_RECEIVE_ANSWER);
                        intent.putExtra("id", question.mId);
                        sendBroadcast(intent);
                    }
                }
            }

        } else if (msg instanceof PictureMsg) {
            //上传图片
            PictureMsg pictureMsg = (PictureMsg) msg;
            // Each picture is stored both in the shared receive history and in the sender's own
            // history; clearHistory(receive) empties both.
            mReceiveHistory.add(pictureMsg);
            member.mHistory.add(pictureMsg);

            Intent intent = new Intent(BROADCAST_RECEIVE_PICTURE);
            intent.putExtra("id", pictureMsg.mId);
            sendBroadcast(intent);

        } else if (msg instanceof HoldUpHandMsg) {
            //举手
            if (!mHoldUpHands.contains(member)) {
                // Only the first raise is recorded and broadcast; further raises from the same
                // member are ignored until the list is cleared.
                mHoldUpHands.add(member);

                Intent intent = new Intent(BROADCAST_HAND_UP);
                intent.putExtra("memberId", member.mId);
                sendBroadcast(intent);
            }
        } else {
            Log.d("InteractionServer", "收到未知类型互动包，抛弃包");
        }
    }

    /**
     * 开始互动
     */
    public void startInteraction(String groupId, final OnResultListener onResultListener) {
        // The group request is asynchronous. The listener hears success only after the members are
        // rebuilt and the server has started, and it hears failure for a missing entity, a failed
        // start or a failed request.
        TeacherGroupInterface.getGroupDetail(groupId, new WebInterfaceGetResult(null) {
            @Override
            protected void onSuccess(WebInterfaceResult resultObj) {
                GroupDetailEntity entity = resultObj.ResultObject(GroupDetailEntity.class);
                if (entity == null) {
                    if (onResultListener != null) {
                        onResultListener.onFailed("群组信息为空");
                    }
                } else {
                    updateMembers(entity);

                    // Built once per session and sent to each member when that member joins.
                    mWelcomeToJoinMsg = new WelcomeToJoinMsg("欢迎加入", entity.name, entity.id);

                    if (initTcpServer()) {
                        if (onResultListener != null) {
                            onResultListener.onSuccess();
                        }
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onFailed("监听服务启动失败");
                        }
                    }
                }

            }

            @Override
            protected void onFailure(int errorCode, String errorInfo) {
                if (onResultListener != null) {
                    onResultListener.onFailed("获取群组信息失败, 原因:" + errorInfo);
                }
            }
        });
    }

    /**
     * 结束互动
     */
    public void endInteraction() {
        // end is called only while the server is running, so a second call skips it.
        if (mTcpServer.isRunning()) {
            mTcpServer.end();
        }

        // Replay state and history are cleared together, so the next startInteraction begins with
        // no leftover messages, members or hands.
        mHoldUpHands.clear();
        mReceiveHistory.clear();
        mSendHistory.clear();
        mOnlineMembers.clear();
        mMembers.clear();
        mTeams.clear();
        mLastMsg = null;
        mLastLockMsg = null;
        mWelcomeToJoinMsg = null;
    }

    /**
     * 是否在互动中
     */
    public boolean isInteracting() {
        return mTcpServer.isRunning();
    }

    /**
     * 只关闭互动，断开连接.
     */
    public void closeInteract(Socket socket) {
        // Only closes the socket; the member leaves the online queue if the server then reports
        // the disconnect through mConnectListener.
        mTcpServer.closeClient(socket);
    }

    /**
     * 查询所有分班情况
     */
    public List<InteractionTeam> getAllTeams() {
        // Returns the live list rather than a copy, so callers see later rebuilds and clears; the
        // other getters below behave the same way.
        return mTeams;
    }

    /**
     * 人数总数
     */
    public int getMemberTotal() {
        return mMembers.size();
    }

    /**
     * 所有成员
     */
    public List<InteractionMember> getAllMembers() {
        return mMembers;
    }

    /**
     * 在线成员对象
     */
    public ConcurrentLinkedQueue<InteractionMember> getAllOnlineMembers() {
        return mOnlineMembers;
    }

    /**
     * 在线人数总数
     */
    public int getOnlineMemberTotal() {
        return mOnlineMembers.size();
    }

    @Override
    public void sendPackage(final InteractionMsgBase msg, final OnResultListener onResultListener) {
        // Sends on a new thread so socket writes stay off the caller's thread; the listener is
        // therefore called from that thread.
        new Thread() {
            @Override
            public void run() {
                int succeed = 0;
                // Tracking is updated before anything is sent, so a student who joins during the
                // send still gets this message replayed; other message types leave mLastMsg as it
                // was.
                if (msg instanceof PictureMsg || msg instanceof QuestionMsg) {
                    mSendHistory.add(msg);
                    mLastMsg = msg;
                } else if (msg instanceof LockScreenMsg) {
                    mLastMsg = msg;
                    mLastLockMsg = msg;
                } else if (msg instanceof ActionControlMsg) {
                    mLastMsg = msg;
                }

                if (!mOnlineMembers.isEmpty()) {
                    //给所有在线成员发送
                    for (InteractionMember member : mOnlineMembers) {
                        if (mTcpServer.send(member.mSocket, new Packet(msg))) {
                            succeed++;
                        }
                    }
                }

                // Example: with 5 online members and 3 successful writes, the listener gets
                // "消息未能发送给2个成员". With nobody online both counts are 0 and it reports success. The
                // size is read again after the loop, so joins or leaves during the send change the
                // result.
                if (mOnlineMembers.size() == succeed) {
                    if (onResultListener != null) {
                        onResultListener.onSuccess();
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onFailed("消息未能发送给" + (mOnlineMembers.size() - succeed) + "个成员");
                    }
                }
            }
        }.start();
    }

    /**
     * 向单个成员发送报文
     */
    public void sendPackage(InteractionMember member, InteractionMsgBase msg, OnResultListener onResultListener) {
        // Reports "成员未加入互动" when the member is null or has not joined on a socket.
        if (member != null && member.mSocket != null) {
            if (mTcpServer.send(member.mSocket, new Packet(msg))) {
                // Pictures and questions enter the send history only after a successful write and
                // only once, so replaying mLastMsg at join time adds no duplicate.
                if ((msg instanceof PictureMsg || msg instanceof QuestionMsg) && !mSendHistory.contains(msg)) {
                    mSendHistory.add(msg);
                }
                if (onResultListener != null) {
                    onResultListener.onSuccess();
                }
            } else {
                if (onResultListener != null) {
                    onResultListener.onFailed("消息发送失败");
                }
            }
        } else {
            if (onResultListener != null) {
                onResultListener.onFailed("成员未加入互动");
            }
        }
    }

    /**
     * 在发送或收取历史记录中找寻ID一样的
     */
    public InteractionMsgBase findHistoryById(HistoryType type, int id) {
        ConcurrentLinkedQueue<InteractionMsgBase> history;
        // Any type other than send, including null, searches the receive history; the first
        // message with the id is returned, or null if none has it.
        if (type == HistoryType.send) {
            history = mSendHistory;
        } else {
            history = mReceiveHistory;
        }
        for (InteractionMsgBase msg : history) {
            if (msg.mId == id) {
                return msg;
            }
        }
        return null;
    }

    /**
     * 获取消息历史记录
     *
     * @param type 发送的or接收的
     */
    public ConcurrentLinkedQueue<InteractionMsgBase> getHistory(HistoryType type) {
        if (type == HistoryType.send) {
            return mSendHistory;
        } else {
            return mReceiveHistory;
        }
    }

    /**
     * 删除历史记录
     *
     * @param type 发送的or接收的
     */
    public void clearHistory(HistoryType type) {
        if (type == HistoryType.send) {
            mSendHistory.clear();
        } else {
            mReceiveHistory.clear();
            // Clearing received data also empties each member's own history, which holds that
            // member's answers and pictures.
            for (InteractionMember member : mMembers) {
                member.mHistory.clear();
            }
        }
    }

    /**
     * @return 举手成员
     */
    public List<InteractionMember> getHoldUpHands() {
        return mHoldUpHands;
    }

    /**
     * 清理举手数据
     */
    public void clearHoldUpHands() {
        mHoldUpHands.clear();
        // Unlike the broadcast for a new raise, this one carries no memberId extra.
        sendBroadcast(new Intent(BROADCAST_HAND_UP));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder per service instance, returned for every bind.
        mServiceBinder = new ServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }

    /**
     * Lets InteractionService.bindService reach this instance through IServiceBinder.
     */
    public class ServiceBinder extends Binder implements IServiceBinder {
        @Override
        public InteractionService getService() {
            return InteractionServerService.this;
        }
    }
}
