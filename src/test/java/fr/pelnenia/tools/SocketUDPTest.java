/*
 * Sends one datagram between two mirrored loopback sockets: the int and byte put into a's bufferTX
 * must arrive in b's bufferRX in order, with nothing left over. Sockets.instance().open() has to
 * succeed before the sockets are built.
 */
package fr.pelnenia.tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class SocketUDPTest {

	@Test
	public void sendsBufferTXToPeerBufferRX() throws Exception {
		assertTrue(Sockets.instance().open());
		final SocketUDP a = new SocketUDP(1024, 1024, "127.0.0.1", 46201, "127.0.0.2", 46202);
		final SocketUDP b = new SocketUDP(1024, 1024, "127.0.0.2", 46202, "127.0.0.1", 46201);
		a.bufferTX().putInt(42).put((byte) 7);
		assertTrue(a.send());
		assertTrue(b.receive());
		assertEquals(42, b.bufferRX().getInt());
		assertEquals(7, b.bufferRX().get());
		assertEquals(0, b.bufferRX().remaining());
		a.close();
		b.close();
	}
}
