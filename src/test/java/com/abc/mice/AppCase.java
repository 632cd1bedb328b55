package com.abc.mice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.abc.mice.android.DynamicConstant;
import com.abc.mice.android.GameData;
import com.abc.mice.android.activity.RoomActivity;
import com.abc.mice.android.model.Room;
import com.abc.mice.android.util.Constant;
import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.ClientThread;
import com.abc.mice.desktop.Hash;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.android.activity.GameActivity;
import com.abc.mice.android.activity.LoginActivity;
import com.abc.mice.android.view.GameView;
import com.abc.mice.desktop.Session;
import com.abc.mice.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntPredicate;

/**
 * Test base: the app on Robolectric (480x320, the media host setting) against the stand-in server
 * on this machine; every activity opened is paused and destroyed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public abstract class AppCase {
	protected GameServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private Intent roomRequest;

	@Before
	public void host() {
		// Any data source gets empty media info, so the app's sounds can be prepared under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Session and GameData are static: each test starts logged out, whatever the last one
		// left.
		Session.clear();
		GameData.getInstance().setUser(null);
		GameData.getInstance().setNotification(null);
		GameData.getInstance().setColokan(0);
	}

	@After
	public void close() throws InterruptedException {
		GameData.getInstance().setUser(null);
		// Taken before Session.clear, which would lose the reference to the thread.
		ClientThread reader = Session.clientThread;
		// Newest first, so a screen goes down before the one that opened it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity activity = (Activity) opened.get(i).get();
			// Screens that finished themselves are already destroyed and are skipped.
			if (!activity.isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		if (server != null) {
			server.stop();
		}
		Session.clear();
		if (reader != null) {
			reader.join(5000); // its last act clears the session: not the next test's
		}
		Phone.idle(400); // the activities' threads see that they are stopped
	}

	protected GameServer serve(GameServer stand) throws Exception {
		if (server != null) {
			server.stop();
		}
		// Only one server listens at a time; the earlier one is stopped first.
		return server = stand.start();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start, resume and makes the screen visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The first seed whose first hand scores as wanted. */
	protected static long seed(IntPredicate index) {
		// Seeds are tried from 0 upwards, so a test gets the same hand on every run; a predicate
		// no hand meets never returns.
		long seed = 0;
		while (!index.test(GameServer.score(GameServer.deal(new Random(seed))).index)) {
			seed++;
		}
		return seed;
	}

	/** The message of the latest dialog. */
	protected static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills the login screen and taps login. */
	protected LoginActivity tryLogin(String user, String password, boolean remember) {
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editText1)).setText(user);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(remember);
		login.findViewById(R.id.button1).performClick();
		return login;
	}

	/** Logs in through LoginActivity and opens the GameActivity that it starts. */
	protected GameActivity login(String user, String password) {
		return open(GameActivity.class, started(tryLogin(user, password, true), GameActivity.class));
	}

	/** CHOOSE TABLE from the game screen's menu icon; RoomActivity shows the group's rows. */
	protected RoomActivity chooseTable(GameActivity game, int group) {
		DynamicConstant at = new DynamicConstant(game);
		// The menu icon lies at rectMenuLobby while the user's state is 1, else at rectMenu.
		tap(game, GameData.getInstance().getUser().state == 1 ? at.rectMenuLobby : at.rectMenu);
		// Item 1 of the menu dialog is CHOOSE TABLE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Kept for enter, which hands RoomActivity's result back against this request.
		roomRequest = started(game, RoomActivity.class);
		RoomActivity room = open(RoomActivity.class, roomRequest);
		Spinner spinner = (Spinner) room.findViewById(R.id.spinner1);
		ListView rows = (ListView) room.findViewById(R.id.listView1);
		spinner.setSelection(group);
		int first = Session.listGroupRoom.get(group).getGroupRoomFrom();
		// Holds until the first row is this group's first table, not a row left from an earlier
		// group.
		Phone.waitFor("the tables", () -> rows.getCount() > 0 && ((Room) rows.getItemAtPosition(0)).getRoomNumber() == first);
		return room;
	}

	/** Taps a table's row and, once entered, hands the result back and waits for the table. */
	protected void enter(GameActivity game, RoomActivity room, int row) {
		ListView rows = (ListView) room.findViewById(R.id.listView1);
		String table = "" + ((Room) rows.getItemAtPosition(row)).getRoomNumber();
		// Cleared so a toast from an earlier tap is not taken for this table's refusal.
		ShadowToast.reset();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// Entering either finishes RoomActivity or refuses with a toast, such as Please Finish
		// Your Game!.
		Phone.waitFor("the table's answer", () -> room.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (room.isFinishing()) {
			// Robolectric delivers no result by itself; the game screen is given the room's result
			// code here.
			shadowOf(game).receiveResult(roomRequest, shadowOf(room).getResultCode(), null);
			// Done once the user's room number is the tapped table's.
			Phone.waitFor("table " + table, () -> table.equals(GameData.getInstance().getUser().roomNumber));
		}
	}

	/**
	 * Waits for the intent that starts the screen; Robolectric keeps one queue of started
	 * activities for the whole test, so others before it are passed over.
	 */
	protected static Intent started(Activity from, Class<? extends Activity> screen) {
		Phone.waitFor(screen.getSimpleName(), () -> {
			// Intents for other screens are taken off the queue; the matching one is only peeked,
			// then taken below.
			for (Intent next; (next = shadowOf(from).peekNextStartedActivity()) != null; shadowOf(from).getNextStartedActivity()) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
					return true;
				}
			}
			return false;
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Logs in and sits at the first table of the first group. */
	protected GameActivity atTable(String user, String password) {
		GameActivity game = login(user, password);
		enter(game, chooseTable(game, 0), 0);
		return game;
	}

	/** Another player elsewhere: a plain Client speaking through MessageFactory. */
	protected static class Player {
		final Client client = new Client("127.0.0.1;" + Constant.SERVER_PORT, 5);
		final String name;
		public final String key;

		public Player(String name, String password) throws IOException {
			this.name = name;
			// r is 1000; the password goes as SHA-256 applied 8 times, as the app sends it.
			client.sendMessage(MessageFactory.createLoginMessage(name, 1000, Hash.sha256(password, 8)));
			// k from the login answer goes with every later command.
			key = client.readMessage().k;
		}

		/** Sends a command made by MessageFactory and returns its answer. */
		public Message ask(Message m) throws IOException {
			client.sendMessage(m);
			Message answer;
			// Frames whose s is 999 are passed over; the next other frame is the answer.
			while ((answer = client.readMessage()).s != null && answer.s == 999) {
			}
			return answer;
		}

		/** Sits at a table, coins in and plays a hand to its end, folding after the deal. */
		public void playHand(int table) throws IOException {
			// The number argument fills r and counts 1 to 5 across the hand.
			ask(MessageFactory.createEnterRoomCommand(name, key, 1, table));
			ask(MessageFactory.createDepositToRoomMessage(name, key, 2));
			ask(MessageFactory.createNewGameMessage(name, key, 3, "A"));
			ask(MessageFactory.createSkipGameMessage(name, key, 4));
			ask(MessageFactory.createFinishGameMessage(name, key, 5));
		}
	}

	protected static GameView gameView(Activity game) {
		return (GameView) game.findViewById(R.id.gameView1);
	}

	/** What the game screen draws now: its bitmaps, then its texts (black ones marked). */
	protected static String drawn(Activity game) {
		StringBuilder texts = new StringBuilder();
		// 480x320 as in the test qualifiers; texts are caught here, bitmaps go to Robolectric's
		// canvas description.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Marked so a blinking black text can be told on from off.
				texts.append('\n').append(text).append(paint.getColor() == Color.BLACK ? " (black)" : "");
			}
		};
		gameView(game).draw(canvas);
		// Bitmaps first, then texts, so endsWith checks the last texts drawn.
		return shadowOf(canvas).getDescription() + texts;
	}

	/** How many cards the game screen draws now. */
	protected static int cards(Activity game) {
		// Limit -1 keeps a trailing empty piece, so pieces minus one counts every v<digit>_
		// drawable, even one at the end.
		return drawn(game).split("drawable/v\\d_", -1).length - 1;
	}

	/** A single tap on the game screen, confirmed. */
	protected static void tap(Activity game, android.graphics.Rect rect) {
		long now = SystemClock.uptimeMillis();
		GameView view = gameView(game);
		// Up comes 50 ms after down, a plain tap; the idle gives the view 350 ms to act on it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		Phone.idle(350);
	}
}
