/*
 * Sends and receives GZipPacket objects as UDP multicast datagrams on one group address and port.
 * start opens a MulticastSocket, joins the group and runs a receive loop on an executor. The loop
 * unmarshals each datagram into a Parcel and passes every GZipPacket it can read to the listener.
 * sendPacket marshals one packet per datagram on a new thread. stop closes the socket and
 * interrupts the loop.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;
import android.util.Log;

import ckxt.tomorrow.publiclibrary.common.ToastMsg;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BroadcastUtils {
	public String mHost = "224.0.0.1";
	public int mPort = 18000;

	public BroadcastUtils(String host, int port) {
		mHost = host;
		mPort = port;
	}

	private ExecutorService mExecutor;
	private MulticastSocket mSocket;

	public boolean start() {
		// Calling stop first means a second start replaces the earlier socket and receive loop
		// instead of running two of them.
		stop();
		try {
			mSocket = new MulticastSocket(mPort);
			InetAddress receiveAddress = InetAddress.getByName(mHost);
			Log.i("getLoopbackMode",
					String.valueOf(mSocket.getLoopbackMode()));
			Log.i("getTimeToLive", String.valueOf(mSocket.getTimeToLive()));
			Log.i("getSendBufferSize",
					String.valueOf(mSocket.getSendBufferSize()));
			Log.i("getReceiveBufferSize",
					String.valueOf(mSocket.getReceiveBufferSize()));
			Log.i("getTrafficClass",
					String.valueOf(mSocket.getTrafficClass()));
			Log.i("getSoTimeout",
					String.valueOf(mSocket.getSoTimeout()));
			mSocket.joinGroup(receiveAddress);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to join on the IPv6 loopback gets a generic network message; any other
			// failure shows the exception's own message.
			if (e.getMessage().equals("Not a multicast group: localhost/::1")) {
				ToastMsg.show("连接失败，请检查当前网络~");
			} else {
				ToastMsg.show(e.getMessage());
			}
			stop();
			return false;
		}
		// The receive loop starts only after the group is joined, so mSocket is set while the loop
		// runs.
		mExecutor = Executors.newCachedThreadPool();
		mExecutor.execute(receiveTask);
		return true;
	}

	public void stop() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
			if (mExecutor != null) {
				// shutdownNow interrupts the receive thread, and closing the socket makes its
				// pending receive throw. The loop then sees the interrupt and exits.
				mExecutor.shutdownNow();
				mExecutor = null;
			}
		}
	}

	public boolean isStart() {
		return (mSocket != null && !mSocket.isClosed());
	}

	private Runnable receiveTask = new Runnable() {

		@Override
		public void run() {
			// The buffer is 64 KiB, enough for the largest UDP datagram.
			DatagramPacket dp = new DatagramPacket(new byte[65536], 65536);
			while (!Thread.interrupted()) {
				try {
					mSocket.receive(dp);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Parcel p = Parcel.obtain();
				p.unmarshall(dp.getData(), 0, dp.getLength());
				p.setDataPosition(0);
				if (mListener != null) {
					// A datagram may hold several packets back to back. Reading continues while
					// bytes remain and stops at the first one that fails to parse. If no listener
					// is set, the datagram is discarded unread.
					do {
						GZipPacket packet = null;
						try {
							packet = new GZipPacket(p);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						mListener.onReceive(packet);
					} while (p.dataAvail() > 0);
				}
				p.recycle();
			}
		}
	};

	public void sendPacket(final GZipPacket packet) {

		// Each send runs on its own thread, so calls return at once and datagrams may leave in any
		// order. A failure is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Parcel p = Parcel.obtain();
					packet.writeToParcel(p, 0);
					byte[] data = p.marshall();
					p.recycle();
					InetAddress address = InetAddress.getByName(mHost);
					DatagramPacket dataPacket = new DatagramPacket(data,
							data.length, address, mPort);
					mSocket.send(dataPacket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public interface BroadcastReceiveListener {
		void onReceive(GZipPacket gzipPacket);
	}

	private BroadcastReceiveListener mListener;

	public void setReceiveListener(BroadcastReceiveListener listener) {
		mListener = listener;
	}
}
