/*
 * Holds the client's connection and login state in static fields shared by every caller. send
 * stamps lastCommunication and writes through the Client. It then polls responseData, which
 * ClientThread fills from its own thread, until a reply with the same request code arrives or five
 * seconds pass. Notification messages skip that map and go to the registered listeners. clear
 * closes the Client, wipes the login fields and stops the reader thread.
 */
package com.abc.mice.desktop;

import android.util.Log;

import com.abc.mice.android.model.GroupRoom;
import com.abc.mice.android.util.ThreadUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Session {
	static String TAG = Session.class.getSimpleName();
	public static String ID = "A";
	public static String username = null;
	public static Client client = null;
	public static Integer roomNumber = null;
	public static String sessionKey = null;
	public static String passWord = null;
	public static ClientThread clientThread = null;
	public static MessageSecurity messageSecurity = new MessageSecurity(
			"MESSAGE_KEY_PLACEHOLDER");
	public static List<GroupRoom> listGroupRoom = new ArrayList<GroupRoom>();
	public static long lastCommunication = 0;
	private static HashMap<Integer, Message> responseData = new HashMap<Integer, Message>();
	private static List<NotificationListener> listNotificationListener = new ArrayList<NotificationListener>();

	private static int number = 0;
	
	/**
	 * Returns 1, 2, 3, ... on successive calls. send matches replies by request code, so requests
	 * in flight at the same time need distinct codes.
	 */
	public static int next() {
		number++;
		return number;
	}
	
	
	public synchronized static void addNotificationListener(
			NotificationListener notificationListener) {
		// Skips a listener that is already registered, so each listener is told once per message.
		if (!listNotificationListener.contains(notificationListener))
			listNotificationListener.add(notificationListener);
	}

	public synchronized static void removeNotificationListener(
			NotificationListener notificationListener) {
		listNotificationListener.remove(notificationListener);
	}

	/**
	 * Runs on the ClientThread while holding the Session class lock, so the listeners run one at a
	 * time.
	 */
	public synchronized static void notifyMessage(Message message) {
		for (NotificationListener listener : listNotificationListener) {
			listener.onNotificationReceived(message);
		}
	}

	public synchronized static void clear() {
		if (client != null) {
			client.close();
		}
		
		username = null;
		client = null;
		roomNumber = null;
		sessionKey = null;
		passWord = null;
		if (clientThread != null) {
			clientThread.stopThread();
		}
		clientThread = null;
	}

	public static String debug() {
		return String.format("{username=%s,sessionKey=%s,roomNumber=%d}",
				username, sessionKey, roomNumber);
	}

	public synchronized static void putResponseData(int requestCode, Message message) {
		responseData.put(requestCode, message);
	}

	/**
	 * Removes the entry as it reads it, so a reply can be fetched only once.
	 */
	public synchronized static Message getResponseData(int requestCode) {
		Message ret = responseData.get(requestCode);
		responseData.remove(requestCode);
		return ret;
	}

	// Polls every 10 ms for up to nSecond seconds.
	public static Message waitResponseData(int requestCode, int nSecond) {
		Log.i(TAG, "waitResponseData " + requestCode);
		Message ret = null;
		// nSecond = 5 gives 500 polls; null comes back if nothing arrives in that time.
		for (int i = 0, n = nSecond * 100; i < n && ret == null; i++) {
			ThreadUtility.sleep(10);
			ret = getResponseData(requestCode);
		}
		return ret;
	}

	public static Message send(Message message) {
		Message ret = null;
		if (client != null) {
			lastCommunication = System.currentTimeMillis();
			client.sendMessage(message);
			ret = waitResponseData(message.r, 5);
		}
		return ret;
	}
}
