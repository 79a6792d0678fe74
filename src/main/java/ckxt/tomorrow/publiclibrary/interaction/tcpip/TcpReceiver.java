/*
 * Reads length-prefixed Packet frames from a socket into a 128 KiB buffer and passes each one that
 * is not a heartbeat to the receive listener. A read can deliver several frames or part of one, so
 * leftover bytes are moved to the front of the buffer and completed by the next read. A closed
 * stream, a read error, a timeout, a bad length or an overfull buffer ends the loop. The
 * disconnect listener is then called.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class TcpReceiver implements Runnable {
	public TcpReceiver(Socket socket, TcpReceiveListener receiveListener,
			TcpDisconnectListener disconnectListener) {
		mSocket = socket;
		mReceiveListener = receiveListener;
		mDisconnectListener = disconnectListener;
		try {
			mInputStream = socket.getInputStream();
			// With no data for 60 s, read throws and the connection is ended. Heartbeats from the
			// peer keep the timeout from firing.
			socket.setSoTimeout(60 * 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Socket mSocket;
	private InputStream mInputStream = null;
	private TcpReceiveListener mReceiveListener;
	private TcpDisconnectListener mDisconnectListener;

	int mBufSize = 128 * 1024;
	byte[] mBuf;
	int mReadCount = 0;

	@Override
	public void run() {
		mBuf = new byte[mBufSize];
		while (!Thread.interrupted()) {
			try {
				// If the buffer is full and still holds no complete frame, the frame cannot fit,
				// so the connection is dropped.
				if (mReadCount >= mBufSize) {
					Log.e("readCount", "frame larger than buffer");
					break;
				}
				int count = mInputStream
						.read(mBuf, mReadCount, mBufSize - mReadCount);
				if (count < 0) {
					break;
				} else if (count == 0) {
					continue;
				}
				mReadCount += count;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			Log.e("readCount", "Len：" + mReadCount);
			Parcel p = Parcel.obtain();
			int pos = 0;
			// each frame starts with a big-endian length that includes the 4 header bytes
			while (mReadCount > 0) {
				if (mReadCount < 4) {
					// A partial length header is moved to the front so that the next read appends
					// the rest of it.
					System.arraycopy(mBuf, pos, mBuf, 0, mReadCount);
					break;
				}
				int sz = ((mBuf[pos] & 0xff) << 24)
						+ ((mBuf[pos + 1] & 0xff) << 16)
						+ ((mBuf[pos + 2] & 0xff) << 8)
						+ (mBuf[pos + 3] & 0xff);
				// A length below 4 cannot even cover its own header. Interrupting ends the outer
				// loop and with it the connection.
				if (sz < 4) {
					Log.e("readCount", "sz < 4");
					Thread.currentThread().interrupt();
					break;
				}
				// For example, if 70 bytes are buffered and the first frame says 64, that frame is
				// parsed and pos becomes 64. If the next length says 100 but only 6 bytes remain,
				// those 6 bytes move to the front and reading continues.
				if (sz > mReadCount) {
					Log.e("readCount", "sz > readCount");
					System.arraycopy(mBuf, pos, mBuf, 0, mReadCount);
					break;
				}
				mReadCount -= sz;
				Log.e("bag size", sz + "");
				p.unmarshall(mBuf, pos + 4, sz - 4);
				pos += sz;
				p.setDataPosition(0);
				Packet packet = null;
				try {
					packet = new Packet(p);
				} catch (Exception e) {
					Log.e("packet", "packet = new FramePacket(p)");
					// A frame that fails to parse also discards all bytes still buffered after it.
					mReadCount = 0;
					break;
				}
				// Heartbeats only keep the connection active, so the listener never receives them.
				if (!(packet.msg instanceof HeartBeatMsg)) {
					receivePacket(packet);
				}
			}
			p.recycle();
		}
		mDisconnectListener.onDisconnect(mSocket);
	}

	void receivePacket(Packet packet) {
		if (mReceiveListener != null) {
			mReceiveListener.onReceive(mSocket, packet);
		}
	}
}
