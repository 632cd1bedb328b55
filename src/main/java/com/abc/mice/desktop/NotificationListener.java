/*
 * Callback that Session.notifyMessage calls for each message whose status is NOTIFICATION.
 */
package com.abc.mice.desktop;

public interface NotificationListener {
	public void onNotificationReceived(Message m);
}
