/*
 * Runs a TCP server: start opens a listening socket and a cached thread pool, and a background
 * accept loop hands each new client to bind. bind records the socket in a shared concurrent queue,
 * notifies the connect listener, then starts a TcpReceiver and a TcpHeartBeatSender on the same
 * pool, and each of them reports a lost connection through closeClient. send frames a Packet as a
 * 4-byte length followed by its Parcel bytes in one reused buffer. end closes every client, then
 * the listening socket, then the pool.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tcp服务端类
 * 监听端口，接受客户端连接并收发数据
 */
public class TcpServerUtils {
    private TcpReceiveListener mTcpReceiveListener;//接收数据监听
    private ConnectListener mConnectListener;//连接监听器
    /**
     * Shared by the accept thread, the worker callbacks and end(); a concurrent queue lets
     * closeClient remove entries while end() is iterating it.
     */
    private ConcurrentLinkedQueue<Socket> mSocketList=new ConcurrentLinkedQueue<>();
    private ExecutorService mExecutor;
    private ServerSocket mSocket;

    public void setOnReceiveListener(TcpReceiveListener tcpReceiveListener){
        mTcpReceiveListener=tcpReceiveListener;
    }

    public interface ConnectListener {
        void onConnect(Socket socket);
        void onDisconnect(Socket socket);
    }
    public void setConnectListener(ConnectListener connectListener){
        mConnectListener=connectListener;
    }
    public boolean start(int port) {
        try {
            mSocket = new ServerSocket(port);
            // The pool is created only after the port is bound, so a failed bind returns false
            // without starting any thread.
            mExecutor = Executors.newCachedThreadPool();
            mExecutor.execute(acceptTask);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private Runnable acceptTask =new Runnable() {
        @Override
        public void run() {
            // accept blocks, so an interrupt alone does not stop it; closing mSocket in end()
            // makes accept throw, and the break ends the loop.
            while (!Thread.interrupted()) {
                try {
                    Socket client = mSocket.accept();
                    bind(client);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };
    private void bind(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added before the workers start, so a disconnect reported straight away still finds the
        // socket in the queue.
        mSocketList.add(socket);
        if (mConnectListener!=null){
            mConnectListener.onConnect(socket);
        }
        mExecutor.execute(new TcpReceiver(socket, mTcpReceiveListener, new TcpDisconnectListener() {
            @Override
            public void onDisconnect(Socket socket) {
                closeClient(socket);
            }
        }));
        mExecutor.execute(new TcpHeartBeatSender(socket, new TcpDisconnectListener() {
            @Override
            public void onDisconnect(Socket socket) {
                closeClient(socket);
            }
        }));
    }
    public void end() {
        for (Socket client:mSocketList){
            closeClient(client);
        }
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mExecutor.shutdownNow();
        mExecutor = null;
    }
    public void closeClient(Socket client) {
        // remove returns true only for the first caller, so the socket is closed and onDisconnect
        // fires at most once, even when the receiver, the heartbeat sender and end() all report
        // it.
        if (mSocketList.remove(client)) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mConnectListener!=null){
                mConnectListener.onDisconnect(client);
            }
        }
    }
    public boolean isRunning() {
        return mSocket != null && !mSocket.isClosed();
    }
    private ByteBuffer mSendBuf;
    private int mSendLen;
    /**
     * Synchronized because every client shares mSendBuf and mSendLen, so the buffer is filled and
     * written as one step.
     */
    public synchronized boolean send(Socket client,Packet packet){
        updateBuf(packet);
        return sendBuf(client);
    }
    private boolean sendBuf(Socket socket) {
        // Returns false without writing if the socket never connected; a write error is printed
        // and also gives false.
        if (socket.isConnected()) {
            try {
                OutputStream output = socket.getOutputStream();
                output.write(mSendBuf.array(), 0, mSendLen);
                output.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    private void updateBuf(Packet packet) {
        if (mSendBuf == null) {
            mSendBuf = ByteBuffer.allocate(1024 * 128);
        }
        Parcel p = Parcel.obtain();
        packet.writeToParcel(p, 0);
        byte[] data = p.marshall();
        p.recycle();
        // 包长度（含4字节长度头）+ 包数据
        mSendLen = data.length + 4;
        // The buffer is rewritten from the start each time; with 131072 bytes of capacity, a
        // payload of up to 131068 bytes fits after the header. For example, a 100-byte parcel
        // gives mSendLen 104, written as a big-endian int and followed by the 100 bytes.
        mSendBuf.position(0);
        mSendBuf.putInt(mSendLen);
        mSendBuf.put(data);
    }
}
