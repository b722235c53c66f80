package fr.m2m.remote;

/**
 * Type of the sockets made by an {@link ISocketFactory}.
 */
public enum SocketType {
	/**
	 * The only constant, so getSocketType can report no other type.
	 */
	UDP
}
