/*
 * Gathers static user-facing message texts, server endpoints and ports, timing and speed values,
 * and sound flags. Callers read them directly from the class. Most endpoint and setting fields are
 * non-final, so anything can change them at run time. A static block runs after all the field
 * initializers above it and can swap the server host for the value of the mice.server system
 * property.
 */
package com.abc.mice.android.util;

import com.abc.mice.desktop.Client;

public class Constant {
	public static final String LABEL_MAINTENANCE_MODE = "Sorry, Game Under Maintenance.";

	public static final String LABEL_TIDAK_BISA_MELAKUKAN_KONEKSI = "Could Not Connect To Server.";
	public static final String LABEL_SERVER_TIDAK_MERESPON = "Server Is Not Responding.";
	public static final String LABEL_SALAH_USERNAME_PASSWORD = "Wrong Username / Password.";
	public static final String LABEL_MULTI_LOGIN = "You Have Logged in Many Places, Please Login Again!!";
	/**
	 * The embedded \n splits this message over two lines wherever it is shown.
	 */
	public static final String LABEL_ACCOUNT_BANNED = "Account Is Not Active.\nPlease Contact Agent.";
	public static final String LABEL_ROOM_BALANCE_KURANG = "Room Balance Is Not Enough, Please Deposit Room Balance.";
	public static final String LABEL_REGISTER_BERHASIL = "Friend Registration Successful.";
	public static final String LABEL_USERNAME_SUDAH_DIGUNAKAN = "Username already exists.";
	public static final String LABEL_JARINGAN_TERPUTUS = "Network Disconnected, Application Will Be Closed.";
	public static final String LABEL_SALAH_PASSWORD = "The Old Password Is Wrong.";
	public static final String LABEL_TIDAK_BISA_REGISTER = "The Registration Could Not Be Done.";

	public static final String LABEL_EXPIRED_SESSION = "Your Time Is Up, Please Login Again!";
	public static final String LABEL_USER_AMOUNT_KOSONG = "Please Fill In The Amount Money!";
	public static final String LABEL_USER_AMOUNT_TIDAK_ANGKA = "Amount Money Must Be Number!";
	public static final String LABEL_USER_BET_NOL = "Minimal User Bet Is 10!";
	public static final String LABEL_MEJA_SUDAH_TERISI = "Table Is Filled, Please Choose Other Table.";
	public static final String LABEL_ROOM_LOCKED = "Table Has Been Closed. Please Choose Other Table.";
	public static final String LABEL_PERMAINAN_BELUM_BERAKHIR = "Please Finish Your Game!";
	public static final String LABEL_INVALID_SESSION = "Invalid session!";
	public static final String LABEL_GAME_CLOSED = "Game Has Been Closed!";

	public static final String LABEL_ROOM_BALANCE_TIDAK_CUKUP = "Room Balance Is Not Enough To Make a Withdrawal.";
	public static final String LABEL_USER_BALANCE_KURANG = "User Balance Is Not Enough For Deposit.";
	
	public static final String DEFAULT_PATH = "D://1.mp3";
	public static final String ANIMATION_CARD = "1?0?YLl";
	
	public static final String VERSION = "2.0.1";
	public static final String DEFAULT_LIB_IMAGE_LOADER = "GameImageLoader.jar";
	public static final String DEFAULT_LIB_IMAGE_GAME = "GameImage.jar";

	/**
	 * Version flags are the strings "1" and "0", not booleans or ints.
	 */
	public static String SAME_VERSION = "1";
	public static String UNSAME_VERSION = "0";
	/**
	 * The update and chat host fields below point to this same array object. Replacing an element
	 * here therefore changes all three.
	 */
	public static String[] SERVER_IP = {"203.0.113.16"};
	public static String WEB_IP = "http://203.0.113.16:18888";
	/**
	 * This is an alias of SERVER_IP, not a copy.
	 */
	public static String[] SERVER_UPDATE_IP = SERVER_IP;
	public static int SERVER_UPDATE_PORT = 55555;
	/**
	 * Seconds without traffic before the client pings.
	 */
	public static int INTERVAL_PING_SECONDS = 30;
	/**
	 * This is also an alias of SERVER_IP, so chat follows any host override.
	 */
	public static String[] SERVER_CHAT_IP = SERVER_IP;
	public static int SERVER_CHAT_PORT = 33333;
	
	
	public static int SERVER_PORT = 15001;
	public static final int TIMEOUT = 5;
	public static double SPEED_SLOW = 0.24;
	public static double SPEED_MEDIUM = 0.2;
	public static double SPEED_HIGH = 0.16;
	public static double SPEED_ANIMATION = 0.3;
	public static int SERVER_TIME_OUT = 20;
	/**
	 * Sound starts on, because SOUND_STATUS begins equal to SOUND_ON (1).
	 */
	public static int SOUND_STATUS = 1;
	public static int SOUND_OFF = 0;
	public static int SOUND_ON = 1;
	
	/**
	 * Static and initially null, so every user of Constant shares one chat client reference.
	 */
	public static Client clientChat;
	
	public static String CARD_VERSION = "v2_";

	/**
	 * The system property mice.server, when set, replaces the written host (tests and the
	 * stand-in runs point it at this machine).
	 */
	static {
		// When the property is unset, every address keeps its written value.
		String server = System.getProperty("mice.server");
		if (server != null) {
			for (int i = 0; i < SERVER_IP.length; i++) {
				// The replace must run before the array slot is overwritten, because it searches
				// WEB_IP for the old host. Afterwards only the host in WEB_IP changes, while the
				// scheme and port 18888 stay.
				WEB_IP = WEB_IP.replace(SERVER_IP[i], server);
				SERVER_IP[i] = server;
			}
		}
	}
}
