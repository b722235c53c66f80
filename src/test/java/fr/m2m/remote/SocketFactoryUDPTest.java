/*
 * Checks the UDP factory's sockets on loopback: a server socket from createSocketServer and
 * accept, and a client from createSocket on the same port, built per test on its own port and
 * closed after each test. The tests cover a two-way exchange and the peer addresses each side
 * reports, reads that join or split datagrams, a second server on a port in use, an oversized
 * write, and a blocked read ended by close.
 */
package fr.m2m.remote;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class SocketFactoryUDPTest {

	private final SocketFactoryUDP factory = new SocketFactoryUDP();
	private SocketUDP server;
	private SocketUDP client;

	private void open(int port) throws IOException {
		server = (SocketUDP) factory.createSocketServer(InetAddress.getByName("127.0.0.1"), port).accept();
		client = (SocketUDP) factory.createSocket(InetAddress.getByName("127.0.0.1"), port);
	}

	@After
	public void closeSockets() throws IOException {
		server.close();
		client.close();
	}

	private static byte[] read(ISocket socket, int size) throws IOException {
		final byte[] arr = new byte[size];
		socket.read(arr);
		return arr;
	}

	@Test
	public void exchangesBothWays() throws IOException {
		open(46101);
		assertEquals(SocketType.UDP, factory.getSocketType());
		client.write(new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, read(server, 3));
		server.write(ByteBuffer.wrap(new byte[] {4, 5}));
		assertArrayEquals(new byte[] {4, 5}, read(client, 2));
		assertEquals(InetAddress.getByName("127.0.0.2"), server.getRemoteInetAddress());
		assertEquals(InetAddress.getByName("127.0.0.1"), client.getRemoteInetAddress());
	}

	@Test
	public void readSpansDatagrams() throws IOException {
		open(46102);
		client.write(new byte[] {1, 2});
		client.write(new byte[] {3, 4});
		// One 4-byte read joins two 2-byte datagrams; the next 3-byte datagram is split over two
		// reads, its last byte kept for the second.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, read(server, 4));
		client.write(new byte[] {5, 6, 7});
		assertArrayEquals(new byte[] {5, 6}, read(server, 2));
		assertArrayEquals(new byte[] {7}, read(server, 1));
	}

	@Test
	public void portInUseAndOversizedWriteFail() throws IOException {
		open(46103);
		assertThrows(IOException.class, () -> factory.createSocketServer(InetAddress.getByName("127.0.0.1"), 46103).accept());
		// 70000 bytes exceed the largest payload a single UDP datagram can carry, so the write
		// must fail with this message.
		final IOException e = assertThrows(IOException.class, () -> client.write(new byte[70000]));
		assertEquals("Fail to send all data !", e.getMessage());
	}

	@Test
	public void closeEndsBlockedRead() throws Exception {
		open(46104);
		final FutureTask<byte[]> reading = new FutureTask<>(() -> read(server, 1));
		new Thread(reading).start();
		// Gives the reader thread time to block before close; the get timeout keeps the test from
		// hanging if the read never ends.
		Thread.sleep(300);
		server.close();
		final ExecutionException e = assertThrows(ExecutionException.class, () -> reading.get(5, TimeUnit.SECONDS));
		assertTrue(e.getCause() instanceof IOException);
		assertTrue(server.isClosed());
	}
}
