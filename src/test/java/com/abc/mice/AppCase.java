package com.abc.mice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.abc.mice.android.GameData;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Test base: the app on Robolectric (480x320, the media host setting) against the stand-in server
 * on this machine; every activity opened is paused and destroyed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public abstract class AppCase {
	protected GameServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Session.clear();
		GameData.getInstance().setUser(null);
		GameData.getInstance().setNotification(null);
		GameData.getInstance().setColokan(0);
	}

	@After
	public void close() {
		GameData.getInstance().setUser(null);
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity activity = (Activity) opened.get(i).get();
			if (!activity.isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		if (server != null) {
			server.stop();
		}
		Session.clear();
		Phone.idle(400); // the activities' threads see that they are stopped
	}

	protected GameServer serve(GameServer stand) throws Exception {
		if (server != null) {
			server.stop();
		}
		return server = stand.start();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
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
		LoginActivity login = tryLogin(user, password, true);
		Phone.waitFor("the game screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return open(GameActivity.class, shadowOf(login).getNextStartedActivity());
	}

	protected static GameView gameView(Activity game) {
		return (GameView) game.findViewById(R.id.gameView1);
	}

	/** What the game screen draws now. */
	protected static String drawn(Activity game) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		gameView(game).draw(canvas);
		StringBuilder drawn = new StringBuilder(shadowOf(canvas).getDescription());
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			drawn.append('\n').append(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return drawn.toString();
	}

	/** A single tap on the game screen, confirmed. */
	protected static void tap(Activity game, android.graphics.Rect rect) {
		long now = SystemClock.uptimeMillis();
		GameView view = gameView(game);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		Phone.idle(350);
	}
}
