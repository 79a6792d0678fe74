/*
 * Client-side Android service that joins an interaction session over TCP, sends messages, and
 * turns received messages into broadcasts. joinInteraction connects on a new thread. Once
 * connected, the client announces itself with a StudentJoinedMsg; on disconnect, leaveInteraction
 * broadcasts BROADCAST_DISCONNECT. Received questions and pictures are kept in a receive history
 * and sent pictures in a send history. Callers bound through ServiceBinder can search, read or
 * clear both histories.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.StudentJoinedMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.WelcomeToJoinMsg;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.Packet;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpClientUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpReceiveListener;

import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class InteractionClientService extends InteractionService {
    /**
     * Lets bound components reach this service instance directly.
     */
    public class ServiceBinder extends Binder implements IServiceBinder {
        @Override
        public InteractionService getService() {
            return InteractionClientService.this;
        }
    }

    private ServiceBinder mServiceBinder;

    private TcpClientUtils mTcpClient;
    private String mServerAddress;
    /**
     * Holds only PictureMsg messages whose send succeeded.
     */
    private List<InteractionMsgBase> mSendHistory;
    /**
     * Holds the QuestionMsg and PictureMsg messages received from the server.
     */
    private List<InteractionMsgBase> mReceiveHistory;

    private TcpClientUtils.ConnectListener mConnectListener = new TcpClientUtils.ConnectListener() {
        @Override
        public void onConnect() {
            // Sent as soon as the connection is up, to announce this client to the server.
            StudentJoinedMsg msg = new StudentJoinedMsg(null);
            sendPackage(msg, null);
        }

        @Override
        public void onDisconnect() {
            leaveInteraction();
        }
    };

    private TcpReceiveListener mTcpReceiveListener = new TcpReceiveListener() {
        @Override
        public void onReceive(Socket socket, Packet packet) {
            // Packets whose payload is not an InteractionMsgBase are logged and dropped.
            if (socket != null && packet != null && packet.msg instanceof InteractionMsgBase) {
                onMsgReceived((InteractionMsgBase) packet.msg);
            } else {
                Log.d("InteractionServer", "收到非互动包，抛弃包");
            }
        }
    };

    public InteractionClientService() {
        mTcpClient = new TcpClientUtils();
        mSendHistory = new LinkedList<>();
        mReceiveHistory = new LinkedList<>();
    }

    public void joinInteraction(String ipAddress,
                                final OnResultListener onResultListener) {
        if (isInteracting()) {
            // When already connected to the same address, the method returns without calling
            // onResultListener; a different address first drops the old session and both
            // histories.
            if (mServerAddress != null && mServerAddress.equals(ipAddress)) {
                return;
            } else {
                leaveInteraction();
                mReceiveHistory.clear();
                mSendHistory.clear();
            }
        }
        mServerAddress = ipAddress;
        mTcpClient.setConnectListener(mConnectListener);
        mTcpClient.setOnReceiveListener(mTcpReceiveListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection attempt runs off the caller's thread, so onResultListener is
                // called from this new thread.
                boolean result = mTcpClient.connect(mServerAddress, TCP_SERVER_PORT);
                if (result) {
                    if (onResultListener != null) {
                        onResultListener.onSuccess();
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onFailed("连接失败");
                    }
                }
            }
        }).start();
    }

    private void onMsgReceived(InteractionMsgBase msg) {
        if (msg instanceof QuestionMsg) {
            QuestionMsg tmp = (QuestionMsg) msg;
            mReceiveHistory.add(tmp);
            // Question and picture broadcasts carry only the message id; receivers look the
            // message up with findHistoryById.
            Intent intent = new Intent(BROADCAST_RECEIVE_QUESTION);
            intent.putExtra("id", tmp.mId);
            sendBroadcast(intent);
        } else if (msg instanceof PictureMsg) {
            PictureMsg tmp = (PictureMsg) msg;
            mReceiveHistory.add(tmp);
            Intent intent = new Intent(BROADCAST_RECEIVE_PICTURE);
            intent.putExtra("id", tmp.mId);
            sendBroadcast(intent);
        } else if (msg instanceof LockScreenMsg) {
            if(((LockScreenMsg) msg).mLock == 1) {
                Log.d("InteractionServer", "屏幕锁定");
            } else {
                Log.d("InteractionServer", "解锁屏幕");
            }
            // Lock, control and welcome broadcasts carry the message itself under "msg", and these
            // messages are not stored.
            Intent intent = new Intent(BROADCAST_ACTION_LOCK);
            intent.putExtra("msg", msg);
            sendBroadcast(intent);
        } else if (msg instanceof ActionControlMsg) {
            Intent intent = new Intent(BROADCAST_ACTION_CONTROL);
            intent.putExtra("msg", msg);
            sendBroadcast(intent);
        }  else if (msg instanceof WelcomeToJoinMsg) {
            Intent intent = new Intent(BROADCAST_WELCOME);
            intent.putExtra("msg", msg);
            sendBroadcast(intent);
        } else {
            Log.d("InteractionServer", "收到未知类型互动包，抛弃包");
        }
    }

    public void leaveInteraction() {
        if (isInteracting()) {
            mTcpClient.disconnect();
        }

        // The disconnect broadcast is sent even when no connection was open.
        sendBroadcast(new Intent(BROADCAST_DISCONNECT));
    }

    public boolean isInteracting() {
        return mTcpClient.isConnected();
    }

    @Override
    public void sendPackage(InteractionMsgBase msg, OnResultListener onResultListener) {
        if (!isInteracting()) {
            if (onResultListener != null) {
                onResultListener.onFailed("未加入互动");
            }
            return;
        }

        // Only pictures are recorded, and only after the send succeeded.
        if (mTcpClient.send(new Packet(msg))) {
            if (msg instanceof PictureMsg) {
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
    }

    public InteractionMsgBase findHistoryById(HistoryType type, int id) {
        List<InteractionMsgBase> history = (type == HistoryType.send) ?
                mSendHistory : mReceiveHistory;
        // A linear scan returns the first message with a matching id, or null when none matches.
        for (InteractionMsgBase msg : history) {
            if (msg.mId == id) {
                return msg;
            }
        }
        return null;
    }

    public List<InteractionMsgBase> getHistory(HistoryType type) {
        // Returns the stored list itself, so any change the caller makes affects the history.
        return (type == HistoryType.send) ?
                mSendHistory : mReceiveHistory;
    }

    public void clearHistory(HistoryType type) {
        // Any type other than send, including null, clears the receive history.
        if (type == HistoryType.send) {
            mSendHistory.clear();
        } else {
            mReceiveHistory.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceBinder = new ServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }
}
