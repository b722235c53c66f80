package fr.m2m.remote;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Objects;

/**
 * UDP socket factory.
 * 
 * @see SocketUDP
 * @see SocketServerUDP
 */
public class SocketFactoryUDP implements ISocketFactory {

	@Override
	public SocketType getSocketType() {
		return SocketType.UDP;
	}

	@Override
	public ISocket createSocket(InetAddress serverAddr, int port) throws IOException {
		final boolean isLocalHost = serverAddr.getHostAddress().startsWith("127.0.0.1");
		// The client binds port + 10000, which is the remote port SocketServerUDP expects. For
		// example, 5000 gives 15000, so port must not exceed 55535.
		final int port2 = port + 10000;
		final InetAddress addr = isLocalHost ? InetAddress.getByName("127.0.0.2") : Objects.requireNonNullElse(SocketUDP.getSystemEthernetAddress(), InetAddress.getByName("0.0.0.0")); // any interface when no eth* one
		final int sxTxBufSize = 2*1024*1024;     // overide basic buffer capacity
		// The receive buffer is 128 MiB and the send buffer 2 MiB. The 16 MiB defaults apply only
		// on the server side.
		final int sxRxBufSize = 128*1024*1024;   // overide basic buffer capacity
		return new SocketUDP(sxRxBufSize, sxTxBufSize, addr, port2, serverAddr, port);
	}

	@Override
	public IServerSocket createSocketServer(InetAddress addr, int port) throws IOException {
		// No socket is bound here; binding happens on each accept.
		return new SocketServerUDP(addr, port);
	}

}
