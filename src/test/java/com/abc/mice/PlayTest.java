/*
 * Tests the room balance and a played hand by tapping GameActivity's view at the rectangles
 * DynamicConstant computes, then reading back what the view draws through AppCase.drawn and cards.
 * Each test logs in and sits at the first table. The server is given a seed from AppCase.seed, so
 * the first hand scores a known index: 3 when it should win, NO_WIN when it should lose. The
 * checks follow the hand through coin-in, BET or FOLD presses, cards appearing, dimming and
 * blinking, the payout and too little credit.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.abc.mice.android.DynamicConstant;
import com.abc.mice.android.activity.GameActivity;
import com.abc.mice.android.util.Utility;
import com.abc.mice.stubs.GameServer;
import com.abc.mice.stubs.GameServer.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/** Jobs 5 and 6: the room balance and playing a hand, driven by taps on the game screen. */
public class PlayTest extends AppCase {

	/** A BET or FOLD tap, after the game's guard against quick taps has passed. */
	private static void press(GameActivity game, android.graphics.Rect rect) {
		// Both real time and looper time pass, so threads and delayed posts run before the tap.
		Phone.idle(1000);
		tap(game, rect);
	}

	/** The credit line as the game screen draws it. */
	private static String credit(String roomBalance) {
		// Width 12 with a two-space filler: "100" is three characters short by nine, so 18 spaces
		// come before it.
		return "C R E D I T\n" + Utility.pad(roomBalance, 12, "  ");
	}

	@Test
	public void coinInAndOutMoveMoneyUntilNotEnough() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 100, true)));
		GameActivity game = atTable("alice", "m1ce-pass");
		DynamicConstant at = new DynamicConstant(game);
		// With 100 in the account, one IN tap moves all of it: the room credit reads 100 and the
		// name and account balance, the last two texts drawn, show 0.
		tap(game, at.rectIn);
		assertTrue(drawn(game).contains(credit("100")));
		assertTrue(drawn(game).endsWith("\nALICE\n0"));
		// The account is now empty, so a second IN is refused with a dialog; OUT below mirrors
		// this once the room is empty.
		tap(game, at.rectIn);
		assertEquals("User Balance Is Not Enough For Deposit.", message());
		tap(game, at.rectOut);
		assertTrue(drawn(game).contains(credit("0")));
		assertTrue(drawn(game).endsWith("\nALICE\n100"));
		tap(game, at.rectOut);
		assertEquals("Room Balance Is Not Enough To Make a Withdrawal.", message());
	}

	@Test
	public void aWinningHandTurnsUpBlinksAndIsPaid() throws Exception {
		serve(new GameServer(null, "2.0.1", null, seed(i -> i == 3), 0, new Account("alice", "m1ce-pass", 1000, true)));
		GameActivity game = atTable("alice", "m1ce-pass");
		DynamicConstant at = new DynamicConstant(game);
		tap(game, at.rectIn);
		press(game, at.rectBet);
		TreeSet<Integer> seen = new TreeSet<>();
		// Each poll adds the current card count to seen and the wait ends once 3 is among them;
		// polling every 20 ms catches the counts in between, which the next check needs.
		Phone.waitFor("three cards", () -> seen.add(cards(game)) && seen.last() == 3 || seen.last() == 3);
		assertTrue("one by one: " + seen, seen.containsAll(java.util.Arrays.asList(1, 2, 3)));
		// The v3_qq bitmap, scaled to 80 by 130 at x 75, is on screen now; a wait below expects it
		// gone once cards are turned.
		assertTrue(drawn(game).contains("v3_qq scaled to 80 x 130 with filter true at (75,"));

		// Changing table in the middle of a hand is refused with a toast, so enter hands nothing
		// back to the game.
		enter(game, chooseTable(game, 0), 1);
		assertEquals("Please Finish Your Game!", ShadowToast.getTextOfLatestToast());

		// The first press takes the count from 3 to 5 and each of the next two adds one.
		for (int n : new int[] { 5, 6, 7 }) {
			press(game, at.rectBet);
			Phone.waitFor(n + " cards", () -> cards(game) == n);
		}
		Phone.waitFor("the 2nd and 4th turned", () -> !drawn(game).contains("v3_qq"));
		// Dimmed cards are drawn with a colour-matrix filter, which shows in the canvas
		// description.
		Phone.waitFor("the other cards dimmed", () -> drawn(game).contains("ColorMatrixColorFilter"));
		// Seeing the rank in black and then not in black proves that it changes while blinking.
		Phone.waitFor("the rank blinking", () -> drawn(game).contains("4  O F  A   K I N D (black)"));
		Phone.waitFor("the rank blinking", () -> !drawn(game).contains("4  O F  A   K I N D (black)"));
		assertEquals(7, cards(game));

		press(game, at.rectBet);
		// 100 credit, less four bets of STAKE (the first BET and three more), plus the four stakes
		// times 200.
		long paid = 100 - 4 * GameServer.STAKE + 4 * GameServer.STAKE * 200;
		Phone.waitFor("the prize", () -> drawn(game).contains(credit("" + paid)));
		assertEquals(0, cards(game));
	}

	@Test
	public void aLosingHandFinishesByItselfAndTooLittleCreditCannotBet() throws Exception {
		// An account of 15 is too small to bet a second time after one losing hand.
		serve(new GameServer(null, "2.0.1", null, seed(i -> i == GameServer.NO_WIN), 0,
				new Account("alice", "m1ce-pass", 15, true)));
		GameActivity game = atTable("alice", "m1ce-pass");
		DynamicConstant at = new DynamicConstant(game);
		// One RIGHT tap shows 2; two LEFT taps from there show K.
		tap(game, at.rectRight);
		assertTrue(drawn(game).contains("F U L = 2"));
		tap(game, at.rectLeft);
		tap(game, at.rectLeft);
		assertTrue(drawn(game).contains("F U L = K"));

		tap(game, at.rectIn);
		press(game, at.rectBet);
		Phone.waitFor("three cards", () -> cards(game) == 3);
		// After FOLD the hand still deals to seven cards and then clears itself with no further
		// tap.
		press(game, at.rectFold);
		Phone.waitFor("seven cards", () -> cards(game) == 7);
		Phone.waitFor("the hand finished", () -> cards(game) == 0);
		String after = drawn(game);
		// 5 is left of the 15 moved in at the start of the hand.
		assertTrue(after, after.contains(credit("5")));
		// No black text means no rank blinks after a losing hand.
		assertFalse(after.contains("(black)"));

		press(game, at.rectBet);
		assertEquals("Room Balance Is Not Enough, Please Deposit Room Balance.", message());
	}
}
