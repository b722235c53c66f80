package fr.m2m.remote;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Socket of the library, as returned by {@link ISocketFactory}.
 * 
 * @see SocketUDP
 */
public interface ISocket {

	InetAddress getInetAddress();

	InetAddress getRemoteInetAddress();

	/**
	 * Blocks until the whole array is filled; it may span several datagrams or take part of one.
	 */
	void read(byte[] arr) throws IOException;

	void write(byte[] arr) throws IOException;

	void write(ByteBuffer serialized) throws IOException;

}
