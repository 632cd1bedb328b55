package com.abc.mice.desktop;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One connection to the game server. A frame is MessageSecurity's Base64 lines followed by one
 * empty line; the first key is Session.messageSecurity's, until setSecurityPassword.
 */
public class Client {
	private Socket socket;
	private BufferedReader reader;
	private Writer writer;
	/**
	 * volatile, so a key set by setSecurityPassword on one thread is seen by the threads that send
	 * and read.
	 */
	private volatile MessageSecurity messageSecurity = new MessageSecurity(
			Session.messageSecurity.getPassword());

	/**
	 * address is "host;port"; a failed connect leaves isConnected() false.
	 */
	public Client(String address, int timeoutSeconds) {
		// Only IOException is caught: an address without ';' or with a non-numeric port throws
		// from the constructor.
		String[] part = address.split(";");
		try {
			socket = new Socket();
			// timeoutSeconds bounds the connect only; reads have no timeout and block until data
			// or close.
			socket.connect(new InetSocketAddress(part[0], Integer.parseInt(part[1])),
					timeoutSeconds * 1000);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.US_ASCII));
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
		} catch (IOException e) {
			// Closed before socket is cleared, so a half-open socket is released and isConnected
			// reads false.
			close();
			socket = null;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * The write runs on a thread of its own, which the caller waits for: a screen's taps send from
	 * the UI thread, where Android refuses network access.
	 */
	public synchronized void sendMessage(final Message message) {
		Thread write = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writer.write(messageSecurity.encode(message));
					// This newline makes the empty line that closes the frame for the reader.
					writer.write("\n");
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		write.start();
		try {
			write.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the write may still be under way when this returns.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reads one frame; the end of the stream or a closed socket throws IOException.
	 */
	public Message readMessage() throws IOException {
		StringBuilder frame = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Empty lines before any content are skipped, so blank lines between frames are
			// harmless.
			if (line.length() > 0) {
				frame.append(line).append('\n');
			} else if (frame.length() > 0) {
				// Decoded with whichever key is current when the frame ends; a frame under another
				// key comes back as null.
				return messageSecurity.decode(frame.toString());
			}
		}
		throw new EOFException("connection closed");
	}

	public void setSecurityPassword(String password) {
		// Both ends must switch between the same two frames, or the next frame decodes to null.
		messageSecurity = new MessageSecurity(password);
	}

	public void close() {
		try {
			if (socket != null) {
				// Close errors are ignored; close may be called more than once or after a failed
				// connect.
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
