/*
 * Keeps a table of UDP sockets addressed by integer handles, each a non-blocking DatagramChannel
 * bound to a local address and paired with a Selector registered for reads. create opens and
 * registers the channel and returns its handle, start connects it to the stored peer, then send,
 * wait and receive work through it, and stop, destroy or close release it. Failures are logged and
 * reported as false or -1 instead of thrown. wait blocks on the slot's selector until a datagram
 * is readable or abort wakes it, and hands the abort flag back through a one-element array.
 */
package fr.pelnenia.tools;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/*  ============================================================================= */
/*                File:  strmsckt.java                                               */
/*  ----------------------------------------------------------------------------- */
/*   Description:  UDP backend of Sockets, over java.nio DatagramChannel           */
/*  ============================================================================= */

public class strmsckt {

	private final Logger logger = Logger.getLogger(this.getClass().getName());

	/* 
	 * ===============================================
	 * one socket: its channel, the selector that wait blocks on, its peer
	 */
	private static final class Slot {
		private final DatagramChannel   channel;
		private final Selector          selector;
		private final InetSocketAddress remote;
		/**
		 * Written by abort and read by wait, which may run on different threads, hence volatile.
		 */
		private volatile boolean        aborted;

		private Slot( DatagramChannel channel, Selector selector, InetSocketAddress remote ) {
			this.channel  = channel;
			this.selector = selector;
			this.remote   = remote;
			this.aborted  = false;
		}
	}

	/**
	 * Live sockets by handle; a concurrent map lets abort reach a slot while another thread is
	 * inside wait.
	 */
	private final Map<Integer, Slot> slots = new ConcurrentHashMap<>();
	/**
	 * Handles count up from 0 and are never handed out twice, so a destroyed handle is not reused.
	 */
	private final AtomicInteger      next  = new AtomicInteger();

	/**
	 * Nothing to set up here, so this always reports success.
	 */
	public boolean open() {
		return true;
	}

	public void close() {
		// The map's key view tolerates destroy removing entries while the loop runs.
		for ( Integer handle : this.slots.keySet() ) {
			this.destroy( handle );
		}
	}

	/**
	 * Returns the new handle, or -1 when resolving a name, binding, or opening or registering
	 * fails; the channel opened so far is closed in that case.
	 */
	public int create( String name_local, int port_local, String name_remote, int port_remote ) {
		DatagramChannel channel = null;
		try {
			final InetSocketAddress remote = new InetSocketAddress( InetAddress.getByName( name_remote ), port_remote );
			channel = DatagramChannel.open();
			channel.bind( new InetSocketAddress( InetAddress.getByName( name_local ), port_local ) );
			// A channel must be non-blocking before it can be registered with a selector; register
			// throws otherwise.
			channel.configureBlocking( false );
			final Selector selector = Selector.open();
			channel.register( selector, SelectionKey.OP_READ );
			/* */
			final int handle = this.next.getAndIncrement();
			this.slots.put( handle, new Slot( channel, selector, remote ) );
			return handle;
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
			this.release( channel );
			return -1;
		}
	}

	public void destroy( int handle ) {
		// Removing before closing makes a second destroy of the same handle do nothing.
		final Slot slot = this.slots.remove( handle );
		if ( null != slot ) {
			this.release( slot.selector );
			this.release( slot.channel );
		}
	}

	public boolean start( int handle ) {
		try {
			final Slot slot = this.slot( handle );
			// Connecting fixes the peer, so later writes go only to it and receive accepts only
			// its datagrams.
			slot.channel.connect( slot.remote );
			return true;
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
			return false;
		}
	}

	public void stop( int handle ) {
		try {
			this.slot( handle ).channel.disconnect();
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
		}
	}

	public void abort( int handle ) {
		final Slot slot = this.slots.get( handle );
		if ( null != slot ) {
			// The flag is set before wakeup so the woken wait already sees it.
			slot.aborted = true;
			slot.selector.wakeup();
		}
	}

	public boolean send( int handle, ByteBuffer buffer, int expected, int[] sent ) {
		try {
			final Slot slot = this.slot( handle );
			// The bytes from the buffer's position up to index expected form one datagram; sent[0]
			// gets the count write reports.
			buffer.limit( expected );
			sent[0] = slot.channel.write( buffer );
			return true;
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
			return false;
		}
	}

	public boolean wait( int handle, boolean[] aborted ) {
		try {
			final Slot slot = this.slot( handle );
			// Blocks until a datagram is readable or abort calls wakeup; clearing the selected
			// keys lets the next select block again instead of returning at once.
			slot.selector.select();
			slot.selector.selectedKeys().clear();
			aborted[0] = slot.aborted;
			return true;
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
			return false;
		}
	}

	public boolean receive( int handle, ByteBuffer buffer, int[] expected, int[] received ) {
		try {
			// On a non-blocking channel receive returns null when nothing is waiting, which counts
			// as a failure; otherwise both outputs get the buffer's new position, e.g. 5 after a
			// 5-byte datagram into an empty buffer.
			if ( null == this.slot( handle ).channel.receive( buffer ) ) {
				logger.warning("no datagram to receive");
				return false;
			}
			received[0] = buffer.position();
			expected[0] = received[0];
			return true;
		} catch ( Exception e ) {
			logger.warning("Exception = " + e.toString());
			return false;
		}
	}

	/* 
	 * ===============================================
	 * helpers
	 */
	private Slot slot( int handle ) throws IOException {
		// An unknown or destroyed handle becomes an IOException, which each public caller catches
		// and logs.
		final Slot slot = this.slots.get( handle );
		if ( null == slot ) {
			throw new IOException("no socket for handle " + handle);
		}
		return slot;
	}

	/**
	 * Null is accepted because create may fail before the channel is opened.
	 */
	private void release( Closeable closeable ) {
		try {
			if ( null != closeable ) {
				closeable.close();
			}
		} catch ( IOException e ) {
			logger.warning("Exception = " + e.toString());
		}
	}
}
