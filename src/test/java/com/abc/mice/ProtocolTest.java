/*
 * Tests CardFactory's one-letter card encoding and Hash.sha256. A string decodes to one entry per
 * letter: '?' gives null, while '0' and '1' give jokers. Encoding the list again must return the
 * same string, and the full list holds 54 cards.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.abc.mice.android.model.Card;
import com.abc.mice.desktop.CardFactory;
import com.abc.mice.desktop.Hash;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;

import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;

/** Job 13: cards as letters and the password hash (messages across a key change: ClientTest). */
public class ProtocolTest {

	@Test
	public void cardsTravelAsOneLetterEachWithFaceDownAndJokers() {
		List<Card> cards = CardFactory.listCardFromString("Aa?01z");
		assertEquals("2S", cards.get(0).name());
		assertEquals("2D", cards.get(1).name());
		// '?' decodes to null, and the encoder turns that null back into '?'.
		assertNull(cards.get(2));
		assertTrue(cards.get(3).isJoker() && cards.get(4).isJoker());
		assertEquals("AC", cards.get(5).name());
		assertEquals("Aa?01z", CardFactory.stringFromListCard(cards));
		assertEquals(54, CardFactory.listCard.size());
	}

	@Test
	public void thePasswordHashIsSha256AppliedNTimes() throws Exception {
		// The second digest hashes the raw 32 bytes of the first, not its hex text; only the final
		// result is turned into hex.
		byte[] twice = MessageDigest.getInstance("SHA-256").digest(MessageDigest.getInstance("SHA-256").digest("pw".getBytes()));
		StringBuilder hex = new StringBuilder();
		for (byte b : twice) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), Hash.sha256("pw", 2));
		Message login = MessageFactory.createChangePasswordMessage("alice", "key", 3, "old", "new");
		// The old password goes out as eight rounds of hashing.
		assertEquals(Hash.sha256("old", 8), login.p1);
		// 64 characters are 32 SHA-256 bytes at two hex digits each.
		assertEquals(64, login.p2.length());
	}
}
