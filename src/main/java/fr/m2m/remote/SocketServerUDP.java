package fr.m2m.remote;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Objects;

/**
 * <p>
 * This class defined a server socket for UDP communications.
 * </p>
 * 
 * @see SocketUDP
 * @see SocketFactoryUDP
 */
public class SocketServerUDP implements IServerSocket {

	private final int localPort;
	private final InetAddress localAddress;
	private final int remotePort;
	private final InetAddress remoteAddress;
	
	public SocketServerUDP(InetAddress addr, int basePort) throws IOException {
		final boolean isLocalHost = addr.getHostAddress().startsWith("127.0.0.1");
		localPort = basePort;
		localAddress = isLocalHost ? InetAddress.getByName("127.0.0.1") : Objects.requireNonNullElse(SocketUDP.getSystemEthernetAddress(), InetAddress.getByName("0.0.0.0")); // any interface when no eth* one
		remotePort = basePort + 10000;
		remoteAddress = isLocalHost ? InetAddress.getByName("127.0.0.2") : addr;
	}
	
	@Override
	public ISocket accept() throws IOException {
		// Every call binds a new socket on the same local port without waiting for a peer. Each
		// returned socket must be closed on its own.
		return new SocketUDP(localAddress,localPort,remoteAddress,remotePort);
	}

	@Override
	public void close() throws IOException {
		// nothing to release
	}

}
