/*
 * Checks what reaches a logged-in client from GameServer. Another player's win scrolls in with its
 * sound. A quiet client sends the ping, command 31. A session that a second login replaced, or one
 * left idle past the server's limit, is refused with its message, and a stopped server clears the
 * session.
 */
package com.abc.mice.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.abc.mice.AppCase;
import com.abc.mice.Phone;
import com.abc.mice.android.DynamicConstant;
import com.abc.mice.android.GameData;
import com.abc.mice.android.util.Constant;
import com.abc.mice.desktop.ClientThread;
import com.abc.mice.desktop.Session;
import com.abc.mice.stubs.GameServer;
import com.abc.mice.stubs.GameServer.Account;

import org.junit.Test;

/** Jobs 7, 8 and 9: what the server pushes, the keep-alive, and a session it rejects. */
public class SessionTest extends AppCase {

	@Test
	public void aWinElsewhereScrollsAcrossTheTopWithTheWinningSound() throws Exception {
		serve(new GameServer(null, "2.0.1", null, seed(i -> i == 3), 0, new Account("alice", "m1ce-pass", 1000, true),
				new Account("bob", "m1ce-pass", 1000, true)));
		GameActivity game = login("alice", "m1ce-pass");
		Player bob = new Player("bob", "m1ce-pass");
		bob.playHand(12);

		// GameServer builds this text from the winner's name, HAND_NAMES[3] and bob's table, 12.
		Phone.waitFor("the notice", () -> drawn(game).contains("\nbob wins 4 OF A KIND at table 12!"));
		assertNotNull(game.mWinning);
		float x = GameData.getInstance().getPosX();
		Phone.waitFor("the notice moving left", () -> GameData.getInstance().getPosX() < x);
	}

	@Test
	public void aQuietClientPings() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 1000, true)));
		// A 1-second interval makes the ping come within the wait; the finally puts back 30
		// because the field is static and outlives this test.
		Constant.INTERVAL_PING_SECONDS = 1;
		try {
			login("alice", "m1ce-pass");
			Phone.waitFor("a ping", () -> server.count("alice", "31") > 0);
		} finally {
			Constant.INTERVAL_PING_SECONDS = 30;
		}
	}

	@Test
	public void aRejectedSessionShowsWhyAndALostConnectionClearsIt() throws Exception {
		// An idle limit of 3000 ms lets the first checks pass but makes the one after the 4000 ms
		// idle fail as expired.
		serve(new GameServer(null, "2.0.1", null, null, 3000, new Account("alice", "m1ce-pass", 1000, true)));
		GameActivity first = atTable("alice", "m1ce-pass");
		assertNotNull(Session.clientThread);
		// Logging alice in again marks the first session as replaced, so its next command is
		// answered with MULTI_LOGIN.
		new Player("alice", "m1ce-pass");
		tap(first, new DynamicConstant(first).rectIn);
		assertEquals("You Have Logged in Many Places, Please Login Again!!", message());
		// the app exits at that message's OK: its connection ends before it starts again
		ClientThread firstThread = Session.clientThread;
		Session.clear();
		firstThread.join();

		GameActivity again = atTable("alice", "m1ce-pass");
		Phone.idle(4000); // past the stand-in's idle time
		tap(again, new DynamicConstant(again).rectIn);
		assertEquals("Your Time Is Up, Please Login Again!", message());

		server.stop();
		Phone.waitFor("the session cleared", () -> Session.username == null && Session.clientThread == null);
		assertTrue(Session.client == null);
	}
}
