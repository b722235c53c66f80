/*
 * Owns one handle from the shared Sockets singleton plus two direct ByteBuffers in native byte
 * order, used as transmit and receive staging areas. open allocates the buffers, then creates and
 * starts the handle; close aborts, stops and destroys it and drops the buffers. A handle of -1
 * marks the closed state that send and receive check. Callers fill bufferTX and call send, which
 * flips it and transmits its contents in one call; receive waits, fills bufferRX and flips it so
 * callers read from position 0. Sockets.open must have succeeded first, or create returns -1.
 */
package fr.pelnenia.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketUDP {

	 private final Logger logger = Logger.getLogger(this.getClass().getName());

	 private int         handle;
	 private ByteBuffer  bufferTX;
	 private ByteBuffer  bufferRX;

	 public SocketUDP( int bytesRX, int bytesTX, String name_local, int port_local, String name_remote, int port_remote) throws Exception {
		 super();
		 this.bufferTX = null;
		 this.bufferRX = null;
		 // Starting at -1 makes the close() at the top of open release nothing for a new object.
		 this.handle   = -1;
		 /* */
		 logger.log(Level.WARNING, "Socket UDP: bytesRX="+bytesRX+" bytesTX="+bytesTX+"  address_local="+name_local+"  port_local="+port_local+"  address_remote="+name_remote+"  port_remote="+port_remote);
		 /* */
		 if ( false==open(bytesRX, bytesTX, name_local, port_local, name_remote, port_remote) ) {
			 // Thrown without a message; the reason appears only in the logged warnings.
			 throw new Exception();
		 }
	 }

	 public ByteBuffer bufferTX() { return this.bufferTX; }

	 public ByteBuffer bufferRX() { return this.bufferRX; }

	 public boolean open( int bytesRX, int bytesTX, String name_local, int port_local, String name_remote, int port_remote) {
		 // Closing first means a second open releases the previous handle and buffers before
		 // replacing them.
		 this.close();
		 try {
			 this.bufferTX = ByteBuffer.allocateDirect( bytesTX );
			 this.bufferRX = ByteBuffer.allocateDirect( bytesRX );
			 // A limit of 0 makes a fresh receive buffer report remaining() == 0, so the first
			 // read triggers receive() instead of returning unfilled bytes.
			 this.bufferRX.limit( 0 );
		 } catch ( Exception e ) {
			 logger.warning("Exception = " + e.toString());
			 return false;
		 }
		 this.bufferTX.order( ByteOrder.nativeOrder() );
		 this.bufferRX.order( ByteOrder.nativeOrder() );
		 /* */
		 this.handle = Sockets.instance().create(name_local, port_local, name_remote, port_remote);
		 /* */
		 if ( -1 == this.handle ) {
			 // The buffers stay allocated here while the handle is -1, so isClosed reports true.
			 logger.warning("handle == -1");
			 return false;
		 }
		 if ( false == Sockets.instance().start( this.handle ) ) {
			 logger.warning("Sockets.instance().start(" +  this.handle +") == false");
			 // Releases the handle that create just made.
			 this.close();
			 return false;
		 }
		 return true;
	 }

	 public boolean isClosed() {
		 return -1==this.handle;
	 }

	 public void close() {
		 if ( -1 != this.handle ) {
			 Sockets.instance().abort( this.handle );
			 Sockets.instance().stop( this.handle );
			 Sockets.instance().destroy( this.handle );
			 this.handle = -1;
		 }
		 this.bufferTX = null;
		 this.bufferRX = null;
	 }

	 public boolean send() {
		 if ( null == this.bufferTX ) {
			 logger.warning("bufferTX == null");
			 return false;
		 }
		 if ( -1 == this.handle ) {
			 logger.warning("handle == -1");
			 return false;
		 }
		 // flip turns the written bytes into the payload: after putting 100 bytes, position 0 and
		 // limit 100, so size is 100.
		 this.bufferTX.flip();
		 int[] sent = new int[1];
		 int   size = this.bufferTX.limit();
		 if ( false == Sockets.instance().send( this.handle, this.bufferTX, size, sent) ) {
			 logger.warning("Sockets.instance().send(" +  this.handle +", bufferTX, " + size + ", sent) == false");
			 return false;
		 }
		 // A partial send counts as a failure.
		 if ( sent[0] != size ) {
			 logger.warning(sent[0] + " != " + size);
			 return false;
		 }
		 // rewind keeps the limit and resets the position; the next writer calls clear() before
		 // putting data.
		 this.bufferTX.rewind();
		 return true;
	 }

	 public boolean receive() {
		 if ( null == this.bufferRX ) {
			 logger.warning("bufferRX == null");
			 return false;
		 }
		 if ( -1 == this.handle ) {
			 logger.warning("handle == -1");
			 return false;
		 }
		 /* */
		 boolean[] aborted = new boolean[1];
		 // Blocks until data arrives or the handle is aborted; an abort is reported through
		 // aborted[0], apart from a failed wait.
		 if ( false == Sockets.instance().wait( this.handle, aborted )) { 
			 logger.warning("Sockets.instance().wait(" +  this.handle +", aborted) == false");
			 return false;
		 }
		 if ( aborted[0] ) {
			 logger.warning("aborted[0] == true");
			 return false;
		 }
		 /* */
		 this.bufferRX.clear();
		 int[] expected = new int[1];
		 int[] received = new int[1];
		 if ( false==Sockets.instance().receive( this.handle, this.bufferRX, expected, received) ) {
			 logger.warning("Sockets.instance().receive(" +  this.handle +", bufferRX, expected, received) == false");
			 return false;
		 }
		 // A datagram with fewer bytes received than expected is rejected.
		 if ( received[0] != expected[0] ) {
			 logger.warning(received[0] + " != " + expected[0]);
			 return false;
		 }
		 // Setting the position and then flipping leaves exactly the received bytes readable: with
		 // 512 expected, position 0 and limit 512.
		 this.bufferRX.position(expected[0]);
		 this.bufferRX.flip();
		 return true;
	 }

}
