import fr.m2m.remote.IServerSocket;
import fr.m2m.remote.ISocket;
import fr.m2m.remote.SocketFactoryUDP;
import fr.m2m.remote.SocketUDP;
import fr.m2m.remote.StringXor;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Echoes each word of its command line through a UDP server socket and a client socket on loopback:
 * the client sends the word scrambled, the server unscrambles it and sends it back.
 */
public class Echo {

	/**
	 * Runs one round trip per word, all on one thread; the UDP sockets queue datagrams, so each
	 * write is read back later in the same pass.
	 */
	public static void main(String[] words) throws IOException {
		final SocketFactoryUDP factory = new SocketFactoryUDP();
		final InetAddress localhost = InetAddress.getByName("127.0.0.1");
		final IServerSocket serverSocket = factory.createSocketServer(localhost, 47100);
		final ISocket server = serverSocket.accept();
		final ISocket client = factory.createSocket(localhost, 47100);
		final int key = StringXor.randomKey();
		for (String word : words) {
			client.write(message(StringXor.transform(key, word)));
			// The server unscrambles with the same key, since transform is its own inverse, then
			// echoes the plain word framed again.
			server.write(ByteBuffer.wrap(message(StringXor.transform(key, readMessage(server)))));
			System.out.println(readMessage(client));
		}
		((SocketUDP) client).close();
		((SocketUDP) server).close();
		serverSocket.close();
	}

	/** the text's length, then its UTF-8 bytes */
	static byte[] message(String text) {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The length counts bytes, not characters, and ByteBuffer writes it big-endian: "héllo"
		// gives 6 UTF-8 bytes, so a 10-byte array starting 0, 0, 0, 6.
		return ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array();
	}

	static String readMessage(ISocket socket) throws IOException {
		final byte[] length = new byte[4];
		socket.read(length);
		// Header and body arrive in one datagram; two reads still work because a read may take
		// part of a datagram and leave the rest.
		final byte[] bytes = new byte[ByteBuffer.wrap(length).getInt()];
		socket.read(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
