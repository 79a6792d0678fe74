/*
 * Base class for the interaction services. It defines the broadcast action names, the TCP port,
 * the result listener and the abstract send to all students, and it owns a BroadcastUtils that
 * sends gzipped action data to one host and port. bindService binds a concrete subclass and hands
 * the running service back through OnBindResultListener when its binder implements IServiceBinder.
 * startBroadcast must run before setBroadcastReceiveListener or sendActions can act, since both
 * use the broadcaster it creates.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionDataMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.BroadcastUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.GZipPacket;

import java.util.ArrayList;

/**
 * 数字化互动服务（基类）
 */
public abstract class InteractionService extends Service {
    /**
     * Intent actions that subclasses pass to sendBroadcast to announce joins, raised hands,
     * pictures, answers and other events.
     */
    public static String BROADCAST_ONLINE_MEMBER = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_ONLINE_MEMBER";
    public static String BROADCAST_HAND_UP = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_HAND_UP";
    public static String BROADCAST_RECEIVE_PICTURE = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_RECEIVE_PICTURE";
    public static String BROADCAST_RECEIVE_QUESTION = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_RECEIVE_QUESTION";
    public static String BROADCAST_RECEIVE_ANSWER = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_RECEIVE_ANSWER";
    public static String BROADCAST_DISCONNECT = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_DISCONNECT";
    public static String BROADCAST_ACTION_CONTROL = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_ACTION_CONTROL";
    public static String BROADCAST_ACTION_LOCK = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_ACTION_LOCK";
    public static String BROADCAST_WELCOME = "ckxt.tomorrow.publiclibrary.interaction.BROADCAST_WELCOME";

    /**
     * Port that the server subclass listens on in initTcpServer.
     */
    protected static final int TCP_SERVER_PORT = 18000;

    private BroadcastUtils mBroadcast;        //广播发送工具

    public enum HistoryType {
        send, receive
    }

    public interface OnResultListener {
        void onSuccess();

        void onFailed(String erroInfo);
    }

    /**
     * 发给所有学生
     */
    public abstract void sendPackage(InteractionMsgBase msg, OnResultListener onResultListener);

    /**
     * 开始动作数据广播
     */
    public void startBroadcast(String broadcastIP,int port) {
        if (mBroadcast == null) {
            mBroadcast = new BroadcastUtils(broadcastIP,port);
        } else {
            // An existing broadcaster is kept when host and port both match; otherwise it is
            // stopped and replaced, so only one exists at a time.
            if (!mBroadcast.mHost.equals(broadcastIP) || mBroadcast.mPort != port) {
                stopBroadcast();
                mBroadcast = new BroadcastUtils(broadcastIP,port);
            }
        }

        // start is skipped when the broadcaster is already running, so repeated calls with the
        // same address do nothing.
        if (!mBroadcast.isStart()) {
            mBroadcast.start();
        }
    }

    public void setBroadcastReceiveListener(BroadcastUtils.BroadcastReceiveListener broadcastReceiveListener) {
        // Does nothing before startBroadcast, and a listener set here stays on the old object when
        // the broadcaster is replaced or stopped.
        if (mBroadcast != null) {
            mBroadcast.setReceiveListener(broadcastReceiveListener);
        }
    }

    /**
     * 停止动作数据广播
     */
    public void stopBroadcast() {
        if (mBroadcast != null) {
            mBroadcast.stop();
            // Clearing the reference lets the next startBroadcast create a fresh broadcaster.
            mBroadcast = null;
        }
    }

    /**
     * 全体人员广播发送动作数据
     */
    public void sendActions(ArrayList<ActionData> actions) {
        // All actions travel in one ActionDataMsg, gzipped before sending. Without a started
        // broadcaster, the NullPointerException is caught and printed, and the actions are
        // dropped.
        ActionDataMsg msg = new ActionDataMsg("全体人员", actions);
        //发广播
        try {
            mBroadcast.sendPacket(new GZipPacket(msg));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * service binder
     */
    public interface IServiceBinder {
        InteractionService getService();
    }

    public interface OnBindResultListener {
        /**
         * 绑定动作数据服务结果
         *
         * @param service 绑定成功的服务; 若绑定失败，则service为null
         */
        void onResult(InteractionService service);
    }

    /**
     * 绑定服务
     *
     * @return 绑定服务的连接对象；若为null表示绑定失败
     */
    public static ServiceConnection bindService(Context context, Class<? extends InteractionService> interactionService, final OnBindResultListener listener) {
        Intent intent = new Intent(context, interactionService);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // A binder that is not an IServiceBinder gives the listener null; the listener is
                // called without a null check, so it must be supplied.
                if (iBinder instanceof IServiceBinder) {
                    InteractionService service = ((IServiceBinder) iBinder).getService();
                    listener.onResult(service);
                } else {
                    listener.onResult(null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only a toast is shown; the listener is not told that the service went away.
                ToastMsg.show("互动服务断开连接");
            }
        };
        // A null return means the system made no binding.
        if (!context.bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
            serviceConnection = null;
        }
        return serviceConnection;
    }
}
