/*
 * Builds the outgoing Message for each server command, putting the command code in c, the caller's
 * request code in r and parameters in p1 to p6. Most builders start from createMessage, which adds
 * the username, session key and a client description. The check-version, count and login builders
 * fill their fields themselves and set no session key. Passwords are turned into an eight-round
 * SHA-256 hex string before they go into p1 or p2, except in createLoginMessage. Session.send
 * later uses the request code to pick the reply out of its response map.
 */
package com.abc.mice.desktop;

public class MessageFactory {

	/**
	 * Needs no session: r is fixed at 0, the platform string fills both u and p1, and k and a stay
	 * null.
	 */
	public static Message createCheckVersionMessage(String platform,
			String deviceId, String deviceName, String version,
			String osVersion) {

		Message ret = new Message();
		ret.c = "10";
		ret.u = platform;
		ret.r = 0;
		ret.p1 = platform;
		ret.p2 = deviceId;
		ret.p3 = deviceName;
		ret.p4 = version;
		ret.p5 = osVersion;
		return ret;
	}

	public static Message createBotRollingMessage(String username, String sessionKey,
			int requestCode) {
		
		return createMessage("88", username, sessionKey, requestCode);
	}
	
	/**
	 * Carries only command 90 and the caller's request code, with s preset to NOTIFICATION instead
	 * of left null.
	 */
	public static Message createCountMessage(int requestCode) {
		
		Message ret = new Message();
		ret.c = "90";
		ret.r = requestCode;
		ret.s = StatusCode.NOTIFICATION;
		
		return ret;
	}
	
	/**
	 * Adds time and nonce as decimal strings; a null time or nonce throws NullPointerException at
	 * toString.
	 */
	public static Message createChallengeMessage(String username, String sessionKey, int requestCode,
			Long time, Long nonce) {
		
		Message ret = createMessage("19", username, sessionKey, requestCode);
		ret.p1 = time.toString();
		ret.p2 = nonce.toString();

		return ret;
	}
	
	
	
	/**
	 * Common base for session-bound commands. Field a is "<USERNAME env var>;<os.name>", and a
	 * missing variable becomes the text "null" through string concatenation.
	 */
	private static Message createMessage(String command, String username,
			String sessionKey, int requestCode) {
		
		Message ret = new Message();
		ret.c = command;
		ret.u = username;
		ret.k = sessionKey;
		ret.r = requestCode;		
		
		String deviceName = "" + System.getenv("USERNAME");
		String deviceBrand = "" + System.getProperty("os.name");
		ret.a = deviceName + ";" + deviceBrand;

		return ret;
	}
	
	public static Message createListUserHistoryMessage(String username, String sessionKey,
			int requestCode) {
		
		return createMessage("36", username, sessionKey, requestCode);
	}
	
	/**
	 * p1 holds the password hashed as Hash.sha256(pass, 8), which is 64 hex characters.
	 */
	public static Message createGetUserInfoMessage(String user, String sessionKey,
			int requestCode, String pass) {
		Message ret = createMessage("16", user, sessionKey, requestCode);
		ret.p1 = Hash.sha256(pass, 8);
		return ret;
	}

	public static Message createListRoomHistoryMessage(String user,
			String sessionKey, int requestCode, int startRoomNumber) {
		
		Message ret = createMessage("33", user, sessionKey, requestCode);
		ret.p1 = "" + startRoomNumber;		
		return ret;
	}

	/**
	 * The old and new passwords go in p1 and p2, each hashed with eight SHA-256 rounds.
	 */
	public static Message createChangePasswordMessage(String username,
			String sessionKey, int requestCode, String oldPass, String newPass) {
		Message ret = createMessage("18", username, sessionKey, requestCode);
		ret.p1 = Hash.sha256(oldPass, 8);
		ret.p2 = Hash.sha256(newPass, 8);
		return ret;
	}

	public static Message createGetAnnouncement(String username,
			String sessionKey, int requestCode) {
		return createMessage("17", username, sessionKey, requestCode);
	}

	/**
	 * Parameter slots: p1 is the hashed password, p2 the recipient, p3 the amount as decimal text
	 * and p4 the bank name.
	 */
	public static Message createTransferBalanceMessage(String username,
			String sessionKey, int requestCode, String passwordFrom,
			String userTo, int amount, String bankName) {
		Message ret = createMessage("43", username, sessionKey, requestCode);
		ret.p1 = Hash.sha256(passwordFrom, 8);
		ret.p2 = userTo;
		ret.p3 = String.valueOf(amount);
		ret.p4 = bankName;
		return ret;
	}
	

	
	public static Message createClientVerificationMessage(String username,
			String sessionKey, int requestCode, String p1) {
		Message ret = createMessage("31", username, sessionKey, requestCode);
		ret.p1 = p1;
		return ret;
	}
	
	/**
	 * colokan is passed through unchanged in p1.
	 */
	public static Message createNewGameMessage(String username,
			String sessionKey, int requestCode, String colokan) {
		Message ret = createMessage("22", username, sessionKey, requestCode);
		ret.p1 = colokan;
		return ret;
	}

	public static Message createEnterDoubleMessage(String username,
			String sessionKey, int requestCode) {
		return createMessage("26", username, sessionKey, requestCode);
	}

	/**
	 * p1 is always the fixed text "A".
	 */
	public static Message createFinishGameMessage(String username,
			String sessionKey, int requestCode) {
		Message ret = createMessage("24", username, sessionKey, requestCode);
		ret.p1 = "A";
		return ret;
	}

	
	public static Message createSkipGameMessage(String username,
			String sessionKey, int requestCode) {
		return createMessage("25", username, sessionKey, requestCode);
	}
	
	public static Message createContinueGameMessage(String username,
			String sessionKey, int requestCode) {
		return createMessage("23", username, sessionKey, requestCode);
	}
	
	
	
	public static Message createDepositToRoomMessage(String username,
			String sessionKey, int requestCode) {
		
		return createMessage("44", username, sessionKey, requestCode);
	}
	
	public static Message createWithdrawFromRoomMessage(String username,
			String sessionKey, int requestCode) {
		
		return createMessage("45", username, sessionKey, requestCode);
	}
	
	
	
	/**
	 * Hashing pass.getBytes() gives the same result as the String overload of Hash.sha256. p2 to
	 * p6 carry the recipient, the amount and the bank fields.
	 */
	public static Message createDepositToAccountMessage(String username,
			String sessionKey, int requestCode, String pass, String toUser,
			int amount, String bankName, String toBankName,
			String toBankAccount) {
		
		Message ret = createMessage("41", username, sessionKey, requestCode);
		ret.p1 = Hash.sha256(pass.getBytes(), 8);
		ret.p2 = toUser;
		ret.p3 = String.valueOf(amount);
		ret.p4 = bankName;
		ret.p5 = toBankName;
		ret.p6 = toBankAccount;
		return ret;
	}
	
	/**
	 * Uses the same slot layout as the deposit builder but skips p2, so the amount stays in p3 and
	 * the bank name in p4.
	 */
	public static Message createWithdrawFromAccountMessage(String username,
			String sessionKey, int requestCode, String pass, int amount,
			String bankName) {
		
		Message ret = createMessage("42", username, sessionKey, requestCode);
		ret.p1 = Hash.sha256(pass.getBytes(), 8);
		ret.p3 = String.valueOf(amount);
		ret.p4 = bankName;
		return ret;
	}
	
	
	
	public static Message createGetGameInfoMessage(String user,
			String sessionKey, int requestCode) {
		
		return createMessage("21", user, sessionKey, requestCode);
	}

	public static Message createBetDoubleMessage(String user,
			String sessionKey, int requestCode, String p1) {
		
		Message ret = createMessage("27", user, sessionKey, requestCode);
		ret.p1 = p1;
		return ret;
	}

	public static Message createInitRoomMessage(String user,
			String sessionKey, int requestCode) {
		
		return createMessage("12", user, sessionKey, requestCode);
	}

	
	
	/**
	 * p1 to p4 are copied unchanged, and none of them is hashed here.
	 */
	public static Message createRegisterFriendMessage(String user,
			String sessionKey, int requestCode, String p1, String p2, String p3,
			String p4) {
		
		Message ret = createMessage("34", user, sessionKey, requestCode);
		ret.p1 = p1;
		ret.p2 = p2;
		ret.p3 = p3;
		ret.p4 = p4;
		return ret;
	}

	/**
	 * Builds command 11 without createMessage, so k and a stay null. p1 carries pass exactly as
	 * given and p2 carries Session.ID.
	 */
	public static Message createLoginMessage(String user, int requestCode, String pass) {
		Message ret = new Message();
		ret.c = "11";
		ret.u = user;
		ret.r = requestCode;
		ret.p1 = pass;
		ret.p2 = Session.ID;
		return ret;
	}

	/**
	 * p1 and p2 hold the start and end room numbers as decimal text.
	 */
	public static Message createRefreshRoomMessage(String username,
			String sessionKey, int requestCode, int startRoomNumber, int endRoomNumber) {
		Message ret = createMessage("13", username, sessionKey, requestCode);
		ret.p1 = "" + startRoomNumber;
		ret.p2 = ""+ endRoomNumber;
		return ret;
	}

	public static Message createEnterRoomCommand(String username,
			String sessionKey, int requestCode, int roomNumber) {
		Message ret = createMessage("14", username, sessionKey, requestCode);
		ret.p1 = "" + roomNumber;
		return ret;
	}

	/**
	 * p1 repeats the username already in u.
	 */
	public static Message createOfflineTransactionMessage(String username,
			String sessionKey, int requestCode) {
		Message ret = createMessage("35", username, sessionKey, requestCode);
		ret.p1 = username;
		return ret;
	}
	
	
}
