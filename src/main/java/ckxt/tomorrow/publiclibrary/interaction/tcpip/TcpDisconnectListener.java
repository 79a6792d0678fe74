/*
 * Defines a callback for a worker to report that its socket has failed or that it has stopped; the
 * socket argument identifies which connection ended.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import java.net.Socket;

public interface TcpDisconnectListener {
	void onDisconnect(Socket socket);
}
