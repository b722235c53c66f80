package fr.m2m.remote;

import java.io.IOException;

/**
 * Server socket of the library, as returned by {@link ISocketFactory}.
 * 
 * @see SocketServerUDP
 */
public interface IServerSocket {

	/**
	 * In the tests, a second server on a port already bound fails here with IOException.
	 */
	ISocket accept() throws IOException;

	void close() throws IOException;

}
