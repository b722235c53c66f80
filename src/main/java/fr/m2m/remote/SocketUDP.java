/*
 * Wraps a datagram endpoint from fr.pelnenia.tools.SocketUDP behind ISocket. The constructor first
 * makes sure the shared Sockets singleton is open, then builds the endpoint bound to a local
 * address and port and aimed at a remote one. Reads drain the endpoint's receive buffer and pull
 * the next datagram through receive() whenever that buffer is empty, until the caller's array is
 * filled. Writes copy the whole payload into the transmit buffer and send it as a single datagram.
 * A static helper picks a local IPv4 address from an interface whose name starts with eth.
 */
package fr.m2m.remote;

import fr.pelnenia.tools.Sockets;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Enumeration;

/**
 * UDP Socket wrapper over the native {@link Sockets} backend.
 * 
 * @see SocketFactoryUDP for creation
 * @see ISocket for available operations
 */
public class SocketUDP implements ISocket {

    	private final fr.pelnenia.tools.SocketUDP socket;
    	public final InetAddress localAddr;
    	public final InetAddress remoteAddr;

	/**
	 * Sets both native buffers to 16 MiB (16*1024*1024 = 16777216 bytes); SocketServerUDP.accept
	 * uses this form, while SocketFactoryUDP passes 128 MiB for receive and 2 MiB for transmit.
	 */
	public SocketUDP(InetAddress addr,int port,InetAddress addr2,int port2) throws IOException {
		this(16*1024*1024,16*1024*1024,addr,port,addr2,port2);
	}
	
	public SocketUDP(int sxRxBufSize, int sxTxBufSize, InetAddress addr, int port, InetAddress addr2, int port2) throws IOException {
		localAddr = addr;
		remoteAddr = addr2;
		// Sockets.open only reaches the backend until it first succeeds, so every new socket can
		// call it; failure here is thrown unchecked, not as IOException.
		if( ! Sockets.instance().open() ) {
			throw new RuntimeException("Fail to open Sockets !");
		}
		try {
			// A failed buffer allocation, create or start inside the backend constructor is
			// wrapped as an IOException carrying the cause.
			socket = new fr.pelnenia.tools.SocketUDP(sxRxBufSize, sxTxBufSize, addr.getHostAddress(),port,addr2.getHostAddress(),port2);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns the first IPv4 address of an up, non-loopback, non-virtual interface
	 * whose name starts with "eth".
	 * @return null if no address found
	 */
	static public InetAddress getSystemEthernetAddress() { 
		final Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()) {
				final NetworkInterface ni = interfaces.nextElement();
				if( ! ni.isUp() ) {
					continue;
				}
				if( ni.isLoopback() ) {
					continue;
				}
				if( ni.isVirtual() ) {
					continue;
				}
				if( ! ni.getName().startsWith("eth") ) {
					continue;
				}
				final Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while(addresses.hasMoreElements()) {
					final InetAddress addr = addresses.nextElement();
					// Takes the first IPv4 address of the first matching interface and skips IPv6
					// addresses on it; null comes back when nothing matches, so callers fall back
					// to 0.0.0.0.
					if( addr instanceof Inet4Address ) {
						return addr;
					}
				}
			}
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	@Override
	public InetAddress getInetAddress() {
            		return localAddr;
	}

	@Override
	public InetAddress getRemoteInetAddress() {
		return remoteAddr;
	}

	@Override
	public void read(byte[] arr) throws IOException {
		// Each pass either copies from the datagram still held in bufferRX or, once that is
		// drained, blocks in receive() for the next one; an empty array returns at once.
		int missing = arr.length;
		int idx = 0;
		while( missing > 0 ) {
			if( socket.bufferRX().remaining() > 0 ) {
				final int remaining = socket.bufferRX().remaining();
				socket.bufferRX().get(arr,idx,Math.min(missing, remaining));
				missing -= remaining;
				idx += remaining;
			} else {
				// receive() returns false when the socket is closed, the wait is aborted or a
				// datagram arrives short, and that stops the loop so a partial read ends in the
				// IOException below.
				if( ! socket.receive() ) {
					break;
				}
			}
		}
		if( missing > 0 ) {
			throw new IOException("Fail to get all data !");
		}
	}

	@Override
	public void write(byte[] arr) throws IOException {
            // clear() drops any earlier payload so the datagram holds exactly arr; a payload
            // larger than the transmit buffer makes put throw BufferOverflowException.
            socket.bufferTX().clear();
            socket.bufferTX().put(arr);
            if( ! socket.send() ) {
		throw new IOException("Fail to send all data !");
            }	
	}

	@Override
	public void write(ByteBuffer serialized) throws IOException {
		socket.bufferTX().clear();
            	// Works like the array form; put consumes serialized and leaves its position at
            	// its limit.
            	socket.bufferTX().put(serialized);
            	if( ! socket.send() ) {
			throw new IOException("Fail to send all data !");
		}
    	}


	public boolean isClosed() {
		return socket.isClosed();
	}
	public void close() throws IOException {
		socket.close();
	}

}
