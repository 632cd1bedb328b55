/*
 * Checks choosing a table against a GameServer on which bob already holds table 12. A filled table
 * is refused with a toast. A tap on a row returns before the server answers. A free table closes
 * the list and has its game drawn. A second test stops the server and expects a refresh of the
 * list to report the lost connection.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.abc.mice.android.activity.GameActivity;
import com.abc.mice.android.activity.RoomActivity;
import com.abc.mice.android.model.Room;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.Session;
import com.abc.mice.stubs.GameServer;
import com.abc.mice.stubs.GameServer.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: choosing a table. */
public class TableTest extends AppCase {

	@Test
	public void aChosenTableIsEnteredAndAFilledOneRefused() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 1000, true),
				new Account("bob", "m1ce-pass", 1000, true)));
		Player bob = new Player("bob", "m1ce-pass");
		// GameServer answers an enter with p9 "1" when the table is free to take; a table that
		// another player holds gets "2".
		assertEquals("1", bob.ask(MessageFactory.createEnterRoomCommand("bob", bob.key, 1001, 12)).p9);
		GameActivity game = login("alice", "m1ce-pass");

		RoomActivity room = chooseTable(game, 1);
		Room second = (Room) ((ListView) room.findViewById(R.id.listView1)).getItemAtPosition(1);
		// The rows begin at table 11, so position 1 is table 12, with bob as its holder; the four
		// figures are the first four pay rates that GameServer lists for every table.
		assertEquals(" 12| bob             | 1000| 500| 400| 200| ", second.toString());
		enter(game, room, 1);
		assertEquals("Table Is Filled, Please Choose Other Table.", ShadowToast.getTextOfLatestToast());

		// Enter commands now go unanswered, so the timing check below fails if the tap blocks
		// while it waits on the server; the set is cleared before the real entry.
		server.unanswered.add("14");
		ListView rows = (ListView) room.findViewById(R.id.listView1);
		long tapped = System.currentTimeMillis();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue("the list waits for no answer", System.currentTimeMillis() - tapped < 1000);
		server.unanswered.clear();
		enter(game, room, 0);
		assertTrue(room.isFinishing());
		String table = drawn(game);
		assertTrue(table, table.contains("\n11\n") && table.contains("C R E D I T"));
	}

	@Test
	public void aLostConnectionIsToldWhenTheTablesRefresh() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0, new Account("alice", "m1ce-pass", 1000, true)));
		RoomActivity room = chooseTable(login("alice", "m1ce-pass"), 0);
		server.stop();
		Phone.waitFor("the lost connection", () -> Session.client == null);
		// Clears any earlier toast so that the wait below passes only on one raised by the
		// refresh.
		ShadowToast.reset();
		((Spinner) room.findViewById(R.id.spinner1)).setSelection(1);
		Phone.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Could Not Connect To Server.", ShadowToast.getTextOfLatestToast());
	}
}
