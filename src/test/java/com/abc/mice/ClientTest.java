/*
 * Checks that Client's frames cross a real loopback socket both ways, with the test thread acting
 * as the server on the accepted socket. That side reads and writes frames with its own
 * MessageSecurity, starting from the same key as the client. After one login and answer, both ends
 * switch to a new password; a long message and a reply must still cross, and a frame encoded with
 * the old key must then read as null.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.MessageSecurity;
import com.abc.mice.desktop.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Frames through a real Client over a socket, with the far side decoding by MessageSecurity. */
public class ClientTest {

	/**
	 * Stops at the first empty line, so the blank line that ends a frame is consumed with it and
	 * the next call starts at the next frame.
	 */
	private static Message readFrame(BufferedReader in, MessageSecurity security) throws IOException {
		StringBuilder frame = new StringBuilder();
		for (String line; (line = in.readLine()) != null && line.length() > 0;) {
			frame.append(line).append('\n');
		}
		return security.decode(frame.toString());
	}

	/**
	 * Builds the frame the way Client.sendMessage does: the encoded text, then one newline; the
	 * flush lets the client's reader see it at once.
	 */
	private static void writeFrame(Writer out, MessageSecurity security, Message m) throws IOException {
		out.write(security.encode(m) + "\n");
		out.flush();
	}

	@Test
	public void messagesCrossBothWaysBeforeAndAfterTheKeyChange() throws Exception {
		// Port 0 lets the system choose a free port, which the client reads back through
		// getLocalPort.
		try (ServerSocket server = new ServerSocket(0)) {
			// The constructor connects at once; the server's backlog holds the connection until
			// accept, so one thread can do both.
			Client client = new Client("127.0.0.1;" + server.getLocalPort(), 5);
			try (Socket far = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(far.getInputStream()));
				Writer out = new OutputStreamWriter(far.getOutputStream());
				// Both ends start from the session's password, so the first frames decode on each
				// side.
				MessageSecurity farSecurity = new MessageSecurity(Session.messageSecurity.getPassword());

				client.sendMessage(MessageFactory.createLoginMessage("alice", 7, "hash"));
				Message login = readFrame(in, farSecurity);
				assertEquals("11", login.c);
				assertEquals("alice", login.u);
				assertEquals(Integer.valueOf(7), login.r);

				// This answer is sent three times: under the first key, under the new key and
				// under the old key.
				Message answer = new Message();
				answer.r = 7;
				answer.k = "key";
				writeFrame(out, farSecurity, answer);
				assertEquals("key", client.readMessage().k);

				// a long message spans several Base64 lines
				client.setSecurityPassword("123-456");
				// Both ends must change to the same password before the next frame, or neither can
				// read the other.
				farSecurity.setPassword("123-456");
				// new char[300] is all '\0', so the replace yields 300 'x' characters.
				Message ping = MessageFactory.createClientVerificationMessage("alice", "key", 8,
						new String(new char[300]).replace('\0', 'x'));
				client.sendMessage(ping);
				assertEquals(ping.p1, readFrame(in, farSecurity).p1);

				writeFrame(out, farSecurity, answer);
				assertEquals("key", client.readMessage().k);
				// the old key no longer reads the new frames
				writeFrame(out, new MessageSecurity(Session.messageSecurity.getPassword()), answer);
				// A frame that does not decode under the current key is expected to come back as
				// null rather than throw.
				assertNull(client.readMessage());
			}
			client.close();
		}
	}
}
