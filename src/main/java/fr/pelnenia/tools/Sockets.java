/*
 * Holds one process-wide instance that gates every socket operation on a ready flag. open brings
 * the strmsckt backend up and remembers success; close takes it down and clears the flag. Each
 * handle method forwards to the backend only while ready. When not ready, create returns -1,
 * start, send, wait and receive return false, and the void calls do nothing, which is how
 * SocketUDP sees a backend that is not open.
 */
package fr.pelnenia.tools;

import java.nio.ByteBuffer;

/*  ============================================================================= */
/*                File:  Sockets.java                                                */
/*  ----------------------------------------------------------------------------- */
/*   Description:  Socket de type UDP/TCP (Stream socket)                          */
/*  ============================================================================= */

public class Sockets {
	/* 
	 * ===============================================
	 * singleton boilerplate
	 */
	/** private uniq instance */
	private static Sockets instance = new Sockets();

	/** accessor to the shared instance
	 * @return shared instance
	 */
	public static Sockets instance() {
		// Created eagerly when the class loads, so every caller gets the same non-null object.
		return instance;
	}

	/* 
	 * ===============================================
	 * Sockets boilerplate 
	 */
	private final strmsckt backend;
	private boolean ready ;

	private Sockets() {
		this.backend = new strmsckt();
		// The backend is constructed but not opened; open() must run before any handle call does
		// anything.
		this.ready   = false;
	}


	public boolean open() {
		if ( false == this.ready ) {
			// Calls backend.open again on each call until it succeeds; after that, calls return
			// true without touching the backend.
			this.ready = this.backend.open();
		}
		return this.ready;
	}

	public void close() {	
		if ( this.ready ) {
			// Clearing the flag lets a later open() bring the backend up again.
			this.backend.close();
			this.ready = false;
		}
	}

	public int create( String name_local, int port_local, String name_remote, int port_remote ) {
		// -1 is returned when not ready, the same value SocketUDP treats as having no handle.
		return this.ready ? this.backend.create( name_local, port_local, name_remote, port_remote)  : -1;
	}

	public void destroy( int handle ) {
		if ( this.ready ) {
			this.backend.destroy( handle );
		}
	}

	public boolean start( int handle ) {
		return this.ready ? this.backend.start( handle )  : false;
	}

	public void stop( int handle ) {
		if ( this.ready ) {
			this.backend.stop( handle );
		}
	}

	public void abort( int handle ) {
		if ( this.ready ) {
			this.backend.abort( handle );
		}		
	}

	/**
	 * sent is an out parameter: the backend writes the byte count to sent[0].
	 */
	public boolean send( int handle, ByteBuffer buffer, int expected, int[] sent) {
		return this.ready ? this.backend.send( handle, buffer, expected, sent ) : false;
	}

	public boolean wait( int handle, boolean[] aborted ) {
		return this.ready ? this.backend.wait( handle, aborted ) : false; 
	}

	/**
	 * expected and received are single-element out arrays filled by the backend.
	 */
	public boolean receive( int handle, ByteBuffer buffer, int[] expected, int[] received ) {
		return this.ready ? this.backend.receive( handle, buffer, expected, received ) : false;
	}
}
