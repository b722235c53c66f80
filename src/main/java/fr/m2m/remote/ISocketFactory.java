package fr.m2m.remote;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Socket factory of the library.
 * 
 * @see SocketFactoryUDP
 */
public interface ISocketFactory {

	/**
	 * SocketFactoryUDP reports SocketType.UDP, as the tests check.
	 */
	SocketType getSocketType();

	ISocket createSocket(InetAddress serverAddr, int port) throws IOException;

	IServerSocket createSocketServer(InetAddress addr, int port) throws IOException;

}
