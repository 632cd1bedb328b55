/*
 * Drives the lobby against a GameServer with one or two accounts. The lobby menu lists five
 * entries, and each menu item opens its dialog or screen. The back key asks before quitting. The
 * password dialog rejects bad input and stays open until the server accepts a change. The settings
 * screen turns the sound off and swaps the card deck while a game is drawn.
 */
package com.abc.mice.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.mice.AppCase;
import com.abc.mice.Phone;
import com.abc.mice.R;
import com.abc.mice.android.DynamicConstant;
import com.abc.mice.stubs.GameServer;
import com.abc.mice.stubs.GameServer.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 3, 10, 11 and 12: the lobby, its menus, change password, game settings, help and about. */
public class MenuTest extends AppCase {

	/**
	 * Both helpers read the most recent alert dialog, so each check must come after the action
	 * that opened it.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		return shadowOf(latest()).getTitle().toString();
	}

	@Test
	public void theLobbyMenusOpenWhatTheyNameAndBackAsksToQuit() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 1000, true)));
		GameActivity game = login("alice", "m1ce-pass");
		assertTrue(drawn(game).contains("drawable/tangkas at (112,32)"));
		tap(game, new DynamicConstant(game).rectMenuLobby);
		// The lobby tap raises a list dialog, and its items are compared as strings in this order.
		assertEquals(Arrays.asList("CHANGE PASSWORD", "CHOOSE TABLE", "GAME SETTING", "HELP BUTTON", "ABOUT LUCKYTABLE"),
				Arrays.asList(shadowOf(latest()).getItems()).stream().map(String::valueOf).toList());

		shadowOf(game).setCurrentFocus(gameView(game)); // a view has the focus when the dialogs open
		shadowOf(game).clickMenuItem(R.id.action_ganti_password);
		assertEquals("CHANGE PASSWORD", title());
		shadowOf(game).clickMenuItem(R.id.action_pilih_meja);
		started(game, RoomActivity.class);
		shadowOf(game).clickMenuItem(R.id.action_settings);
		started(game, SettingsActivity.class);
		shadowOf(game).clickMenuItem(R.id.action_help);
		assertEquals("HELP BUTTON", title());
		// Seven help rows, each an icon and a line of text; the ids are reached by stepping 2 from
		// imageView1 and textView1, which holds only while the generated ids keep that spacing.
		for (int i = 0; i < 7; i++) {
			ImageView control = latest().findViewById(R.id.imageView1 + 2 * i);
			TextView line = latest().findViewById(R.id.textView1 + 2 * i);
			assertNotNull(control.getDrawable());
			assertTrue(line.getText().length() > 0);
		}
		shadowOf(game).clickMenuItem(R.id.action_about);
		assertTrue(message().endsWith("Version 2.0.1"));

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Are you sure you want to quit?", message());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the app act on the click before isFinishing is read.
		Phone.idle(50);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aPasswordChangeIsCheckedThenReachesTheServer() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 1000, true)));
		GameActivity game = login("alice", "m1ce-pass");
		shadowOf(game).clickMenuItem(R.id.action_ganti_password);
		AlertDialog dialog = latest();
		// Each row holds the old, new and confirm password, then the expected toast; null means no
		// toast, and only that last row should close the dialog.
		String[][] tries = { { "wrong", "n3w-pass", "n3w-pass", "The Old Password Is Wrong." },
				{ "m1ce-pass", "short", "short", "The password must be of minimum length 6 characters" },
				{ "m1ce-pass", "n3w-pass", "other-pass", "New and confirm password must match" },
				{ "m1ce-pass", "n3w-pass", "n3w-pass", null } };
		for (String[] attempt : tries) {
			// Resets the toast so that a message from the row before cannot match this row, above
			// all the final null.
			ShadowToast.reset();
			((EditText) dialog.findViewById(R.id.editText1)).setText(attempt[0]);
			((EditText) dialog.findViewById(R.id.editText2)).setText(attempt[1]);
			((EditText) dialog.findViewById(R.id.editText3)).setText(attempt[2]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Phone.idle(50);
			assertEquals(attempt[3], ShadowToast.getTextOfLatestToast());
			assertEquals(attempt[3] != null, dialog.isShowing());
		}
		assertEquals("Password changed successfully", message());
		// A fresh login with the old password gets no key and one with the new password gets one,
		// so the change reached the server's account and not only the app.
		assertNull(new Player("alice", "m1ce-pass").key);
		assertNotNull(new Player("alice", "n3w-pass").key);
	}

	@Test
	public void settingsSwitchTheSoundAndTheDeck() throws Exception {
		// seed(i -> i == 3) goes with ranking index 3, the 4 OF A KIND named in SessionTest's
		// notice; bob is here to play the winning hand.
		serve(new GameServer(null, "2.0.1", null, seed(i -> i == 3), 0, new Account("alice", "m1ce-pass", 1000, true),
				new Account("bob", "m1ce-pass", 1000, true)));
		GameActivity game = atTable("alice", "m1ce-pass");
		Phone.waitFor("the opening loop", () -> game.mOpening != null && game.mOpening.isPlaying());
		shadowOf(game).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = open(SettingsActivity.class, started(game, SettingsActivity.class));
		((ListPreference) settings.findPreference("gameSound")).setValue("Off");
		// With gameSound set to Off, the app drops its opening player, which shows as mOpening
		// turning null.
		Phone.waitFor("the opening loop stopped", () -> game.mOpening == null);

		Player bob = new Player("bob", "m1ce-pass");
		bob.playHand(12);
		Phone.waitFor("the notice", () -> drawn(game).contains("bob wins"));
		// Unlike SessionTest, where the sound is on, the win notice arrives here without a winning
		// sound.
		assertNull(game.mWinning);

		ListPreference deck = (ListPreference) settings.findPreference("cardType");
		// The Disney deck is drawn before any change; each later wait also needs the previous
		// deck's images to be gone, so a redraw that mixes decks does not pass.
		Phone.waitFor("the Disney deck", () -> drawn(game).contains("drawable/v3_"));
		deck.setValue("Purple");
		Phone.waitFor("the Purple deck", () -> drawn(game).contains("drawable/v1_") && !drawn(game).contains("drawable/v3_"));
		deck.setValue("Modern");
		Phone.waitFor("the Modern deck", () -> drawn(game).contains("drawable/v2_") && !drawn(game).contains("drawable/v1_"));
		assertFalse(drawn(game).contains("drawable/v3_"));
	}
}
