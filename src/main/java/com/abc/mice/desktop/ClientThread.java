/*
 * Background reader that pulls messages from the Client until a read throws IOException or
 * stopThread is called. Messages with status NOTIFICATION go to Session listeners, and the rest
 * are stored under their request code for Session.waitResponseData; on exit it clears the Session.
 */
package com.abc.mice.desktop;

import java.io.IOException;

public class ClientThread extends Thread {
	private Client client = null;
	boolean running = false;

	public ClientThread(Client client) {
		this.client = client;
	}

	public void startThread() {
		running = true;
		this.start();
	}

	public void stopThread() {
		running = false;
	}

	public boolean receiveMessage() {
		boolean ret = true;
		try {
			try {
				Message msg = client.readMessage();
				if (msg != null) {
					if (msg.s != null
							&& msg.s.intValue() == StatusCode.NOTIFICATION) {
						Session.notifyMessage(msg);
					} else {
						Session.putResponseData(msg.r, msg);
					}
				}
			} catch (IOException e) {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void run() {
		while (running) {
			if (!receiveMessage())
				break;
		}
		running = false;
		Session.clear();
	}

}
