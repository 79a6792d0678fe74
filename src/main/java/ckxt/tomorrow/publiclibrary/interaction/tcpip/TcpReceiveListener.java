/*
 * Defines a callback for each non-heartbeat Packet that TcpReceiver decodes, together with the
 * socket it arrived on.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import java.net.Socket;

public interface TcpReceiveListener {
	void onReceive(Socket socket, Packet packet);
}
