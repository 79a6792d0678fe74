/*
 * Acts as a simulated student client for an interaction server over TCP port 18000.
 * joinInteraction installs two listeners on a TcpClientUtils and connects on a background thread.
 * When the connection comes up, a join message is sent with this client's id as sender. Incoming
 * packets are checked for InteractionMsgBase and logged by message type. Disconnects reported by
 * the TCP layer are routed back through leaveInteraction.
 */
package ckxt.tomorrow.publiclibrary.interaction.simulator;

import android.util.Log;

import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.StudentJoinedMsg;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.Packet;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpClientUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpReceiveListener;

import java.net.Socket;

public class InteractionClientSimulator {
	private int mId;
	private TcpClientUtils mTcpClient = new TcpClientUtils();
	private String mServerAddress;
	private static final int TCP_SERVER_PORT = 18000;

	private TcpClientUtils.ConnectListener mConnectListener = new TcpClientUtils.ConnectListener() {
		
		@Override
		public void onDisconnect() {
			// TcpClientUtils clears its socket before calling this, so leaveInteraction finds no
			// connection and does not call disconnect again.
			leaveInteraction();
		}
		
		@Override
		public void onConnect() {
			// onConnect runs inside connect after the socket is set, so SendPackage sees a live
			// connection here.
			SendPackage(new StudentJoinedMsg(null));
		}
	};

	private TcpReceiveListener mTcpReceiveListener = new TcpReceiveListener() {

		@Override
		public void onReceive(Socket socket, Packet packet) {
			if (socket != null && packet != null
					&& packet.msg instanceof InteractionMsgBase) {
				onMsgReceived((InteractionMsgBase) packet.msg);
			} else {
				Log.d("InteractionServer", "收到非互动包，抛弃包");
			}
		}
	};

	public InteractionClientSimulator(int id) {
		mId = id;
	}

	public void joinInteraction(String serverAddress) {
		// Joining the same address while connected does nothing; joining a different address first
		// closes the current connection.
		if (isInteracting()) {
			if (mServerAddress != null && mServerAddress.equals(serverAddress)) {
				return;
			} else {
				leaveInteraction();
			}
		}
		mServerAddress = serverAddress;
		// Both listeners must be set before connect, because connect and disconnect call the
		// connect listener directly.
		mTcpClient.setConnectListener(mConnectListener);
		mTcpClient.setOnReceiveListener(mTcpReceiveListener);
		// Opening the socket blocks until the connection succeeds or fails, so it runs off the
		// caller's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mTcpClient.connect(mServerAddress, TCP_SERVER_PORT);
			}
		}).start();
	}

	private void onMsgReceived(InteractionMsgBase msg) {
		if (msg instanceof QuestionMsg) {
			Log.d("InteractionServer", "收到QuestionMsg");
		} else if (msg instanceof PictureMsg) {
			Log.d("InteractionServer", "收到PictureMsg");
		} else {
			Log.d("InteractionServer", "收到未知类型互动包，抛弃包");
		}
	}

	public void leaveInteraction() {
		if (isInteracting()) {
			mTcpClient.disconnect();
		}
	}

	public boolean isInteracting() {
		return mTcpClient.isConnected();
	}

	public void SendPackage(InteractionMsgBase msg) {
		if (isInteracting()) {
			// Overwrites any sender id already on the message. When not connected, the message is
			// silently dropped.
			msg.mSenderId = String.valueOf(mId);
			mTcpClient.send(new Packet(msg));
		}
	}
}
