/*
 * Manages one TCP client connection. connect opens the socket, starts a receiver and a heartbeat
 * sender on an executor, and reports onConnect. send frames each Packet with a 4-byte length and
 * writes it on a new thread. If either worker reports that its socket died, disconnect closes the
 * socket, stops the workers and reports onDisconnect. The connect listener must be set before
 * connect or disconnect is called.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpClientUtils {

	private Socket mSocket;
	private ExecutorService mExecutor;
	private TcpReceiveListener mTcpReceiveListener;

	public void setOnReceiveListener(TcpReceiveListener tcpReceiveListener) {
		mTcpReceiveListener = tcpReceiveListener;
	}

	public boolean connect(String ip, int port) {
		// Replacing an open connection first closes it, which also fires onDisconnect for the old
		// one.
		disconnect();
		try {
			mSocket = new Socket(ip, port);
			mExecutor = Executors.newCachedThreadPool();
			mExecutor.execute(new TcpReceiver(mSocket, mTcpReceiveListener,
					new TcpDisconnectListener() {

						@Override
						public void onDisconnect(Socket socket) {
							// Each worker passes its own socket, so a worker left over from an
							// earlier connection cannot close a newer one.
							disconnectIfCurrent(socket);
						}
					}));
			mExecutor.execute(new TcpHeartBeatSender(mSocket,
					new TcpDisconnectListener() {

						@Override
						public void onDisconnect(Socket socket) {
							disconnectIfCurrent(socket);
						}
					}));
			// onConnect runs on the connecting thread after both workers have started.
			mConnectListener.onConnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mSocket = null;
		}
		return false;
	}

	/**
	 * Synchronized with disconnect, so two workers that fail together close the connection and
	 * report onDisconnect only once.
	 */
	private synchronized void disconnectIfCurrent(Socket socket) {
		if (socket == mSocket) {
			disconnect();
		}
	}

	public synchronized void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
			if (mExecutor != null) {
				mExecutor.shutdownNow();
				mExecutor = null;
			}
			// mSocket is already null at this point, so the listener sees isConnected return
			// false.
			mConnectListener.onDisconnect();
		}
	}

	public boolean isConnected() {
		return (mSocket != null && !mSocket.isClosed());
	}

	private ByteBuffer mSendBuf;
	private int mSendLen;

	public boolean send(Packet packet) {
		if (!isConnected()) {
			return false;
		}
		updateBuf(packet);
		return sendBuf();
	}

	private boolean sendBuf() {
		boolean result = false;
		if (mSocket.isConnected()) {
			try {
				// Copies the frame because mSendBuf is reused by the next send before this thread
				// may have written it.
				final byte[] buf = Arrays.copyOf(mSendBuf.array(), mSendLen);
				new Thread() {
					@Override
					public void run() {
						try {
							OutputStream output = mSocket.getOutputStream();
							// Locking the stream makes concurrent send threads write whole frames
							// one after another.
							synchronized (output) {
								output.write(buf, 0, buf.length);
								output.flush();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// true means only that the write thread started; a failed write is printed, not
				// returned.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// frame layout: 4-byte total length (including itself) followed by the marshalled packet
	private void updateBuf(Packet packet) {
		if (mSendBuf == null) {
			// The frame must fit in 128 KiB, which is also the receiver's buffer size. For
			// example, a 60-byte marshalled packet gives mSendLen 64, written big-endian as 00 00
			// 00 40.
			mSendBuf = ByteBuffer.allocate(128 * 1024);
		}
		Parcel p = Parcel.obtain();
		packet.writeToParcel(p, 0);
		byte[] data = p.marshall();
		p.recycle();
		mSendLen = data.length + 4;
		mSendBuf.position(0);
		mSendBuf.putInt(mSendLen);
		mSendBuf.put(data);
	}
	
	private ConnectListener mConnectListener;
	
	public void setConnectListener(ConnectListener listener) {
		mConnectListener = listener;
	}
	
	public interface ConnectListener {
		void onConnect();
		void onDisconnect();
	}
}
