/*
 * Runs the game screen. onCreate starts two background loops that work from the shared GameData
 * user: run reveals cards and drives animations and sound, and runNotification scrolls queued
 * server texts across the screen and pings the server when it has been idle. Taps go through a
 * GestureDetector to GestureListener. GestureListener matches the tap point against rectangles in
 * DynamicConstant and then opens a menu or sends a game request for the current user state.
 * onNotificationReceived feeds vectorNotification. onDestroy clears both running flags so the
 * loops stop.
 */
package com.abc.mice.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.mice.R;
import com.abc.mice.android.DynamicConstant;
import com.abc.mice.android.GameData;
import com.abc.mice.android.model.User;
import com.abc.mice.android.util.Constant;
import com.abc.mice.android.util.GameState;
import com.abc.mice.android.util.ThreadUtility;
import com.abc.mice.android.view.GameView;
import com.abc.mice.desktop.Hash;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.NotificationListener;
import com.abc.mice.desktop.Session;

import java.util.Random;
import java.util.Vector;

public class GameActivity extends MiceActivity implements Runnable, View.OnTouchListener,
		NotificationListener {

	/**
	 * Passed to startActivityForResult in doPilihMeja and matched again in onActivityResult.
	 */
	static int REQUEST_PILIH_MEJA = 666;

	Context context;
	DynamicConstant dynamicConstant;

	GameView gameView;

	/**
	 * Filled by onNotificationReceived and drained from index 0 by runNotification, so texts are
	 * shown in the order they arrived.
	 */
	Vector<String> vectorNotification = new Vector<String>();

	GestureDetector gestureDetector;
	GameData gameData = GameData.getInstance();

	Thread thread = null;
	Thread notificationThread = null;
	/**
	 * Both flags are volatile so the loop threads see the false written by onDestroy on the UI
	 * thread.
	 */
	volatile boolean running = false;
	volatile boolean notificationRunning = false;
	Random random = new Random();
	MediaPlayer mOpening, mWinning;
	
	// true while the opening sound is playing
	boolean playOpening = false;

	/**
	 * Takes one text at a time from the queue and moves it in 5-unit steps across a 480-wide
	 * layout that is scaled to the real screen.
	 */
	private Runnable runNotification = new Runnable() {

		@Override
		public void run() {
			// Scales the 480-pixel layout width to the screen; on a 1080-pixel-wide screen mulX is
			// 2.25, so the start position 480 becomes 1080.
			float mulX = context.getResources().getDisplayMetrics().widthPixels / 480f;
			String notification;

			while (notificationRunning) {
				if (vectorNotification.size() > 0) {
					// Each text starts at the right edge of the 480-wide layout.
					int posX = 480;
					notification = vectorNotification.get(0);
					vectorNotification.remove(0);

					gameData.setPosX(posX * mulX);
					gameData.setNotification(notification);

					playWinning(); // play sound
					
					// scroll the notification from right to left
					while (posX > -240) {
						// Going from 480 down to -240 in steps of 5 takes 144 steps, each followed
						// by a SPEED_HIGH sleep.
						posX -= 5;

						ThreadUtility.sleep(Constant.SPEED_HIGH);
						gameData.setPosX(posX * mulX);
					}

					// Runs once the text has finished scrolling.
					gameData.setNotification(null);
				}
				
				// The queue is polled every two seconds even when it is empty.
				ThreadUtility.sleep(2.0);
				
				// The ping check only runs between scrolls or after an idle wait, so a long scroll
				// can push it back.
				if ((System.currentTimeMillis() - Session.lastCommunication) > (Constant.INTERVAL_PING_SECONDS * 1000)) {
					ping(gameData.getUser());
				}
			}
		}
	};

	/**
	 * Time of the last accepted tap in the bet/fold area; the initial -1 lets the first tap
	 * through.
	 */
	long lastClick = -1;

	void checkMario(){
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String gameSound = settings.getString("gameSound", "On");
        
        if (gameSound.equals("Off")) {
        		
        } else{
        		
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		gameView.onResumeMySurfaceView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		gameView.onPauseMySurfaceView();
	}

	// plays the looping opening sound
	public void playOpening() {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String gameSound = settings.getString("gameSound", "On");
       
        if (gameSound.equals("Off")) {
        		// If sound is turned off while the opening is playing, the next call stops it.
        		stopOpening();
        } else{
        	
        	// The game loop calls this on every tick in the lobby, and the flag stops it from
        	// creating a new player each time; once started, the sound loops until stopOpening.
        	if (!playOpening){
	    		mOpening = MediaPlayer.create(this, R.raw.opening);
	    		mOpening.setLooping(true);
	    		mOpening.start();
	    		playOpening = true;
        	}
        }
	}

	public void stopOpening(){
		  // Can run on every loop tick; when no player exists, it only resets the flag.
		  if (mOpening != null) {
			  mOpening.stop();
			  mOpening.release();
			  mOpening = null;
			}
		  
		  playOpening = false;
	}
	
	// plays the winning sound
	public void playWinning(){
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String gameSound = settings.getString("gameSound", "On");
        
        if (gameSound.equals("Off")) {
        		
        } else{
    		// Any previous winning player is stopped and released first, so each notification
    		// restarts the sound and only one player is held.
    		if (mWinning != null) {
    			mWinning.stop();
    			mWinning.release();
    			mWinning = null;
    		}
    		
    		mWinning = MediaPlayer.create(this, R.raw.winning);
    		mWinning.start();        	
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed table choice triggers a refresh; a cancelled choice changes nothing.
		if (requestCode == REQUEST_PILIH_MEJA) {
			if (resultCode == Activity.RESULT_OK) {
				// off the UI thread, as the game loop's own requests are
				new Thread(new Runnable() {
					@Override
					public void run() {
						refreshGameInfo(gameData.getUser());
					}
				}).start();
			}
		}
	}

	public void doPilihMeja() {
		// Table choice is blocked while the session password's hash matches one of the digests in
		// isInsecurePassword; the user has to change it from the menu first.
		if (isInsecurePassword(Session.passWord)) {
			showMessage(
					"Your current password is not good, please change your password now!",
					false);
		} else {
			Intent intent = new Intent(this, RoomActivity.class);
			startActivityForResult(intent, REQUEST_PILIH_MEJA);
		}
	}

	/**
	 * Checks run in order: old password equals Session.passWord, new one has at least 6
	 * characters, confirmation matches. The first check that fails shows a toast and returns
	 * false.
	 */
	public boolean changePassword(EditText editText1, EditText editText2, EditText editText3) {
		String oldPassword = editText1.getText().toString();
		String newPassword = editText2.getText().toString();
		String confirmPassword = editText3.getText().toString();

		if (!Session.passWord.equals(oldPassword)) {
			showLongToast("The Old Password Is Wrong.");
		} else if (newPassword.length() < 6) {
			showLongToast("The password must be of minimum length 6 characters");
		} else if (!newPassword.equals(confirmPassword)) {
			showLongToast("New and confirm password must match");
		} else {
			boolean success = changePassword(gameData.getUser(), oldPassword, newPassword);
			// Session.passWord is only updated after the server reports success, so later
			// isInsecurePassword checks use the new value.
			if (success)
				Session.passWord = newPassword;
			return success;
		}

		return false;
	}

	public void doChangePassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("CHANGE PASSWORD");

		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.activity_password, null);

		final EditText editText1 = (EditText) dialoglayout.findViewById(R.id.editText1);
		final EditText editText2 = (EditText) dialoglayout.findViewById(R.id.editText2);
		final EditText editText3 = (EditText) dialoglayout.findViewById(R.id.editText3);

		builder.setView(dialoglayout);
		builder.setPositiveButton("Change",
				new DialogInterface.OnClickListener() {
			// Placeholder; the real handling is attached to the button after show().
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();

		// replaces the default handler so the dialog stays open when the change fails
		Button changeButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		// This must come after alert.show(), because the dialog creates its buttons when it is
		// shown.
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean success = changePassword(editText1, editText2, editText3);
				if (success) {
					alert.dismiss();
				}				
			}
		});
	}

	public void doBantuan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("HELP BUTTON");

		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.activity_help, null);
		builder.setView(dialoglayout);

		AlertDialog alert = builder.create();

		alert.setButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	public boolean isInsecurePassword(String password) {
		// The password is hashed the same way as in the login request and compared with a fixed
		// list of digests; any match counts as insecure.
		String passStr = Hash.sha256(password, 8);

		return (passStr.equals("d61736de9e54fc8454640bcb3efd16945494c9aaeaa84c059bac914d045b791a")
				|| passStr.equals("38a64ada332f6b63330c5f703e61e35e46c167cace1304038e74a19ca48fd2fb")
				|| passStr.equals("8316b76e7a8d2ff79375987bd062874f56e4e9a14f562b7abeb4d4bf5e5d6f63")
				|| passStr.equals("781aa8c9dee9412b609972727db94ef6985dbbea75b5dab04e147d5624f4b253")
				|| passStr.equals("b5e0a1ee142d6e1b7547dff1d4030837824841f4481081f9eea6933f9a651c2c")
				|| passStr.equals("10746ac0c895f6004ff5dc528e0bd29e251247df92f0e771738f3d1618dc7e09")
				|| passStr.equals("80ad85981bd75cd5de6a4e02bbf40c1d8b71d1cb097ba2ed3a3c3860a5098556"));
	}

	public void doAbout() {
		StringBuffer about = new StringBuffer();
		about.append("Copyright (c) 2014 LUCKYTABLE.");
		about.append('\n');
		about.append("All rights reserved. Visit http://luckytable.example");
		about.append('\n');
		about.append("Version 2.0.1");

		showMessage(about.toString(), false);
	}

	public void doSettings() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
	}

	public void openMenu() {
		final CharSequence[] items = { "CHANGE PASSWORD", "CHOOSE TABLE", "GAME SETTING", "HELP BUTTON", "ABOUT LUCKYTABLE" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("LuckyTable");
		builder.setIcon(R.drawable.tangkas_icon);

		// The index checks below must follow the order of the items array.
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) { // CHANGE PASSWORD
					doChangePassword();
				}
				else if (item == 1) { // CHOOSE TABLE
					doPilihMeja();
				}
				else if (item == 2) { // GAME SETTING
					doSettings();
				}
				else if (item == 3) { // HELP BUTTON
					doBantuan();
				}
				else if (item == 4) { // ABOUT
					doAbout();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// runNotification reads display metrics through this context.
		context = getApplicationContext();

		setContentView(R.layout.activity_game);
		gameView = (GameView) findViewById(R.id.gameView1);
		gameView.setOnTouchListener(this);

		gestureDetector = new GestureDetector(this, new GestureListener());
		dynamicConstant = new DynamicConstant(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// From here on, server notifications are delivered to onNotificationReceived.
		Session.addNotificationListener(this);

		// game loop
		thread = new Thread(this);
		// Each flag is set before its thread starts, so the loop condition is true on the first
		// check.
		running = true;
		thread.start();

		// notification
		notificationThread = new Thread(runNotification);
		notificationRunning = true;
		notificationThread.start();
	}

	/** Called when the activity is destroyed. */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The threads are not joined; each one exits at its next loop check, after any sleep in
		// progress.
		running = false;
		notificationRunning = false;
		thread = null;
		notificationThread = null;
		Session.clear();

		if (mOpening != null) {
			mOpening.release();
			mOpening = null;
		}

		if (mWinning != null) {
			mWinning.release();
			mWinning = null;
		}		
	}

	/** Called when somebody press the touch screen. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is passed to the detector, which calls back into GestureListener.
		return gestureDetector.onTouchEvent(event);
	}

	/** Called when somebody press the back button. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and returns true, so the default back handling is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("LuckyTable")
			.setMessage("Are you sure you want to quit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			}).setNegativeButton("No", null).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Called when the options menu is created. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/** Called when an options menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ganti_password) {
			doChangePassword();
		}
		else if (item.getItemId() == R.id.action_pilih_meja) {
			doPilihMeja();
		}
		else if (item.getItemId() == R.id.action_help) {
			doBantuan();
		}
		else if (item.getItemId() == R.id.action_about) {
			doAbout();
		}
		else {
			// Any item id not matched above opens the settings.
			doSettings();
		}

		return true;
	}

	/** Called when a notification arrives from the server. */
	@Override
	public void onNotificationReceived(Message notificationMessage) {
		if (notificationMessage == null) {
			return;
		}

		// Only code "91" is queued, with p1 as the text to scroll; other codes are ignored here.
		if (notificationMessage.c.equals("91")) {
			
			vectorNotification.add(notificationMessage.p1);
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep following the gesture so it can
			// report confirmed taps.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			User user = gameData.getUser();

			if (user != null) {
				int x = (int) e.getX();
				int y = (int) e.getY();

				// In the lobby, only the lobby menu rectangle responds to taps.
				if (user.state == GameState.LOBBY.getState()) {
					if (dynamicConstant.rectMenuLobby.contains(x, y)) {
						openMenu();
					}
				} else {
					// Rectangles are checked in this order and the first match wins; the tap
					// throttle only applies to taps that miss all of them.
					if (dynamicConstant.rectLeft.contains(x, y)) {
						gameData.colokanLeft();
					} else if (dynamicConstant.rectRight.contains(x, y)) {
						gameData.colokanRight();
					} else if (dynamicConstant.rectIn.contains(x, y)) {
						deposit(gameData.getUser());
					} else if (dynamicConstant.rectOut.contains(x, y)) {
						withdraw(gameData.getUser());
					} else if (dynamicConstant.rectMenu.contains(x, y)) {
						openMenu();
					} else {
						// ignore taps that come too quickly after the previous one
						long now = System.currentTimeMillis();
						// A tap is dropped if it comes within 500 ms of the last accepted one, or
						// 1000 ms in PLAY_7. For example, with lastClick 10000, now 10300 and
						// interval 500, 9800 < 10000, so the tap is ignored.
						long clickInterval = 500;
						if (user.state == GameState.PLAY_7.getState()) {
							clickInterval = 1000;
						}

						if ((now - clickInterval) < lastClick) {
							return true;
						}

						// lastClick is updated even if the tap then hits neither bet nor fold.
						lastClick = System.currentTimeMillis();
						if (dynamicConstant.rectBet.contains(x, y)) {
							// The bet button's action depends on state: ROOM starts a game with
							// the current colokan string, PLAY_3/5/6 continues it, and PLAY_7
							// finishes it.
							if (user.state == GameState.ROOM.getState()) {
								newGame(user, gameData.getStringColokan());
							} else if (user.state == GameState.PLAY_3.getState()
									|| user.state == GameState.PLAY_5.getState()
									|| user.state == GameState.PLAY_6.getState()) {
								continueGame(user);
							} else if (user.state == GameState.PLAY_7.getState()) {
								finishGame(user);
							}
						} else if (dynamicConstant.rectFold.contains(x, y)) {
							if (user.state == GameState.PLAY_3.getState()
									|| user.state == GameState.PLAY_5.getState()
									|| user.state == GameState.PLAY_6.getState()) {
								skipGame(user);
							}
						}
					}
				}
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap is consumed and does nothing.
			return true;
		}
	}

	@Override
	public void run() {
		while (running) {
			User user = gameData.getUser();

			boolean canWait = false;
			boolean animationHitamPutih = false;

			if (user != null) {
				boolean playOpeningSound = false;
				if (user.state == GameState.LOBBY.getState()) {
					playOpeningSound = true;
				}
				else if (user.state == GameState.ROOM.getState()) {
					// A room with balance "0" shows the cycling card animation from card 0 and
					// plays the opening sound; any other balance stops the animation.
					if (user.roomBalance.equals("0")) {
						if (!gameData.isAnimationCard()) {
							gameData.setDisplayCard(0);
							gameData.setAnimationCard(true);
						}
						playOpeningSound = true;
					} else {
						if (gameData.isAnimationCard()) {
							gameData.setAnimationCard(false);
						}
					}
				}

				if (playOpeningSound) {
					// Called on every tick; the playOpening flag and the null check in stopOpening
					// keep repeated calls from restarting or double-releasing the player.
					playOpening();
				}
				else {
					stopOpening();
				}

				// open the next hidden card, counting the ones already open
				int count = 0;
				// Mask values: 0 ends the scan, and 1 is turned into 2 (one card per tick) and
				// asks for the animation delay. Any other value is counted. For mask
				// {2,2,1,0,...}, count is 2 and mask[2] becomes 2.
				for (int i = 0; i < 7; i++) {
					if (user.mask[i] == 0) {
						break;
					}

					if (user.mask[i] == 1) {
						canWait = true;
						user.mask[i] = 2;
						break;
					}

					count++;
				}

				// count reaches 7 only when all seven masks are nonzero and none is 1.
				if (count >= 7 && user.state == GameState.PLAY_7.getState()) {
					// After all cards are open in PLAY_7, mask[1] and then mask[3] are raised to
					// 3, one per tick, and then every mask is set to 4.
					if (user.mask[1] == 2) {
						canWait = true;
						user.mask[1] = 3;
					} else if (user.mask[3] == 2) {
						canWait = true;
						user.mask[3] = 3;
					} else {
						for (int i = 0; i < 7; i++) {
							user.mask[i] = 4;
						}

						// While the state stays PLAY_7, this branch runs on every tick. Either
						// finishGame is called after a SPEED_ANIMATION pause, or the black flag is
						// toggled so the display flashes.
						if (user.userWinIndex == gameData.getArrayHandRanking().length) {
							ThreadUtility.sleep(Constant.SPEED_ANIMATION);
							finishGame(user);
							gameData.setDisplayCard(0);
						} else {
							animationHitamPutih = true;
						}
					}
				}
			}

			if (canWait) {
				// The preference is read on every delayed tick, so a change takes effect right
				// away; an unknown value falls back to SPEED_HIGH.
				String animationSpeed = PreferenceManager.getDefaultSharedPreferences(this)
						.getString("animationSpeed", "High");
				
				if (animationSpeed.equals("High")) {
					ThreadUtility.sleep(Constant.SPEED_HIGH);
				} else if (animationSpeed.equals("Medium")) {
					ThreadUtility.sleep(Constant.SPEED_MEDIUM);
				} else if (animationSpeed.equals("Slow")) {
					ThreadUtility.sleep(Constant.SPEED_SLOW);
				} else {
					ThreadUtility.sleep(Constant.SPEED_HIGH);
				}
			} else if (animationHitamPutih) {
				gameData.setBlack(!gameData.isBlack());
				ThreadUtility.sleep(Constant.SPEED_SLOW);
			} else {
				if (gameData.isAnimationCard()) {
					// The card index cycles through 0 to 7; going from 7 to 8 wraps it back to 0.
					gameData.setDisplayCard(gameData.getDisplayCard() + 1);
					if (gameData.getDisplayCard() >= 8) {
						gameData.setDisplayCard(0);
					}
				}
				
				ThreadUtility.sleep(Constant.SPEED_ANIMATION);
			}
		}
	}
}
