/*
 * Tests logging in against a local GameServer that holds fixed accounts. Each test fills the login
 * screen through AppCase and lets the main looper run until a toast, a dialog or the next screen
 * appears. Empty fields must be refused before any frame is sent; a wrong password, an inactive
 * account, a server's own text and an unreachable server each give their toast. A success stores
 * the name, sends one "19" and one web auth call, loads the groups and balance and draws them. An
 * unanswered "19" ends in a dialog, and turning remember-me off blanks the stored pair.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.mice.android.GameData;
import com.abc.mice.android.activity.GameActivity;
import com.abc.mice.android.activity.LoginActivity;
import com.abc.mice.desktop.Session;
import com.abc.mice.stubs.GameServer;
import com.abc.mice.stubs.GameServer.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in. */
public class LoginTest extends AppCase {

	/**
	 * The reset clears any toast left by the previous attempt, so the wait sees only this
	 * attempt's toast.
	 */
	private String toastAfterLogin(String user, String password) {
		ShadowToast.reset();
		tryLogin(user, password, true);
		Phone.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyFieldsAndRefusalsGiveTheirToasts() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "secret", 1000, true),
				new Account("bob", "secret", 1000, false)));
		// A user name of a single space is refused like an empty one.
		assertEquals("The USERNAME is required and can't be empty", toastAfterLogin(" ", "secret"));
		assertEquals("The PASSWORD is required and can't be empty", toastAfterLogin("alice", ""));
		// No "11" frame under "alice" or under an empty name proves that both refusals above were
		// made on the phone.
		assertEquals(0, server.count("alice", "11") + server.count("", "11"));
		assertEquals("Wrong Username / Password.", toastAfterLogin("alice", "wrong"));
		assertEquals("Account Is Not Active.\nPlease Contact Agent.", toastAfterLogin("bob", "secret"));
		// serve stops the previous server first; given this text, the new one answers a valid
		// login with it, and the app shows it as it stands.
		serve(new GameServer("Back at noon.", "2.0.1", null, null, 0, new Account("alice", "secret", 1000, true)));
		assertEquals("Back at noon.", toastAfterLogin("alice", "secret"));
		// With nothing listening on the port any more, the connect fails.
		server.stop();
		assertEquals("Could Not Connect To Server.", toastAfterLogin("alice", "secret"));
	}

	@Test
	public void successJoinsTheSessionAndOpensTheLobby() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "secret", 1000, true)));
		// The name is typed with a capital, yet it is expected lower-case in the preferences and
		// on the server, and upper-case on the lobby.
		GameActivity game = login("Alice", "secret");
		SharedPreferences stored = game.getSharedPreferences("AsiaTangkas", Context.MODE_PRIVATE);
		assertEquals("alice", stored.getString("username", null));
		// login passes remember-me on, so the name is kept but the password is not.
		assertNull(stored.getString("password", null));
		assertEquals(1, server.count("alice", "19"));
		// The web auth call comes later than the login answer, so it is waited for rather than
		// asserted.
		Phone.waitFor("the web auth call", () -> server.count("alice", "auth") == 1);
		assertEquals(2, Session.listGroupRoom.size());
		assertEquals("1000", GameData.getInstance().getUser().userBalance);
		String lobby = drawn(game);
		assertTrue(lobby, lobby.contains("ALICE") && lobby.contains("1000"));
	}

	@Test
	public void anUnansweredChallengeIsToldInADialog() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "secret", 1000, true)));
		server.unanswered.add("19");
		tryLogin("alice", "secret", true);
		Phone.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Server Is Not Responding.".equals(message()));
	}

	@Test
	public void rememberMeOffClearsTheStoredPair() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "secret", 1000, true)));
		SharedPreferences stored = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("AsiaTangkas", Context.MODE_PRIVATE);
		// commit writes at once, so the stored pair is in place before the screen opens.
		stored.edit().putString("username", "alice").putString("password", "secret").commit();
		LoginActivity login = tryLogin("alice", "secret", false);
		// Waiting until GameActivity is started ensures the login has finished writing the
		// preferences.
		started(login, GameActivity.class);
		// The pair is overwritten with empty strings, not removed, so the null default does not
		// come back.
		assertEquals("", stored.getString("username", null));
		assertEquals("", stored.getString("password", null));
	}
}
