/*
 * Writes a framed heartbeat Packet to the socket every 10 s until it is interrupted or a write
 * fails. In every case it then reports the socket through the disconnect listener.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class TcpHeartBeatSender implements Runnable {
	public TcpHeartBeatSender(Socket socket, TcpDisconnectListener listener) {
		mSocket = socket;
		mListener = listener;
	}

	private Socket mSocket;
	private TcpDisconnectListener mListener;

	@Override
	public void run() {
		final int SEND_SPAN = 10 * 1000;
		Packet packet = new Packet(new HeartBeatMsg());
		Parcel p = Parcel.obtain();
		packet.writeToParcel(p, 0);
		byte[] data = p.marshall();
		p.recycle();
		// Builds the same framing as TcpClientUtils: a 4-byte big-endian total length including
		// itself, then the marshalled packet. The frame is built once and reused for every send.
		int len = data.length + 4;
		ByteBuffer sendBuf = ByteBuffer.allocate(len);
		sendBuf.position(0);
		sendBuf.putInt(len);
		sendBuf.put(data);
		OutputStream stream = null;
		try {
			stream = mSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			mListener.onDisconnect(mSocket);
			return;
		}
		while (!Thread.interrupted()) {
			try {
				stream.write(sendBuf.array(), 0, len);
				stream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			try {
				Thread.sleep(SEND_SPAN);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		// Reached after a write error or an interrupt, so an executor shutdown also sends this
		// callback. The owner ignores it when the socket is no longer current.
		mListener.onDisconnect(mSocket);
	}

}
