/*
 * Base activity that turns each player action into one request and reply through the static
 * Session, and copies the reply into a User. Each action builds a Message with MessageFactory from
 * Session.username, Session.sessionKey and a Session.next() value. Apart from ping,
 * actionChallenge and actionInitRoom, every reply passes through communicate, which turns a
 * missing reply or a bad s value into a closing dialog and a null result. setupClient fills the
 * Session fields that the other calls read.
 */
package com.abc.mice.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.abc.mice.R;
import com.abc.mice.android.model.GroupRoom;
import com.abc.mice.android.model.User;
import com.abc.mice.android.util.Constant;
import com.abc.mice.android.util.Utility;
import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.ClientThread;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.Session;

import java.util.Random;

public abstract class MiceActivity  extends Activity{
    
    /**
     * Twelve fallback strings, used only when a game reply carries no ap2 array; only a clone is
     * ever given to a User.
     */
    private final String[] arrayPrize = {
        "1000",
        "500",
        "400",
        "200",
        "120",
        "50",
    	"7",
        "5",
        "3",
        "2",
        "1",
        "1"
    };
    
    /**
     * Unlike showMessage, this does not switch to the UI thread itself, so it must be called from
     * a thread with a Looper or Toast.makeText throws.
     */
    protected void showLongToast(String msg) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }
    
    /**
     * Posts the dialog to the UI thread and returns at once, so code after the call keeps running.
     * When isExit is true, pressing OK ends the process with System.exit(0); otherwise OK only
     * closes the dialog.
     */
    protected void showMessage(final String message, final boolean isExit){
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(MiceActivity.this).create();
				alertDialog.setTitle("AsiaTangkas");
		        alertDialog.setMessage(message);
		        alertDialog.setIcon(R.drawable.tangkas_icon);
		        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                if (isExit) System.exit(0);
		            }
		        });
		        alertDialog.show();
			}
		});
    }

    
    /**
     * A null reply, or an s of 2, -1 or 3, raises a dialog that exits on OK and makes this return
     * null, so callers need only a null check. Any other s value, such as 0 or 1, passes the reply
     * through unchanged.
     */
    private Message communicate(Message msg){
        Message retMsg = Session.send(msg);
        if (retMsg == null){
        	showMessage("Server Is Not Responding.", true);
            return null;
        } else {
        	if (retMsg.s == 2){
                showMessage("Your Time Is Up, Please Login Again!", true);
                retMsg = null;
            } else if (retMsg.s == -1){
            	showMessage("Invalid session!", true);
            	retMsg = null;
            } else if (retMsg.s == 3){
            	showMessage("You Have Logged in Many Places, Please Login Again!!", true);
            	retMsg = null;
            }
        }
        return retMsg;
    }
    
    /**
     * Maps a game-state reply onto user; refreshGameInfo(User), newGame, continueGame, finishGame
     * and skipGame all use it.
     */
    private void refreshGameInfo(User user, Message msg){
        user.username = Session.username;
        user.state = Utility.parseInt(msg.p1);
        user.roomNumber = msg.p2;
        user.roomBalance = msg.p3;
        user.userBalance = msg.p4;
        user.betHistory = msg.p5;
                
        // p6 is split on ';'. For "a;b;c", userCard becomes "a", cardStep "b" and colokan "c", and
        // bestCard keeps its old value; a fourth part also sets bestCard. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        if (msg.p6 != null){
            String[] parts = msg.p6.split(";");
            user.userCard = parts[0];
            user.cardStep = parts[1];
            user.colokan = parts[2];
            
            // Only mask entries that are still 0 are raised to 1, one per character of userCard,
            // so a five-character card touches mask[0] to mask[4] and keeps their non-zero values.
            for (int i = 0; i < user.userCard.length(); i++){
                if (user.mask[i] == 0) user.mask[i] = 1;
            }
            
            if (parts.length > 3 && parts[3] != null) user.bestCard = parts[3];
        } else {
            user.userCard = null;
            user.cardStep = null;
            user.colokan = null;
            user.bestCard = null;

            for (int i = 0; i < 7; i++)
            {
                user.mask[i] = 0;
            }

        }
        
        // -1 marks an absent index, here for p7 and below for p8.
        if (msg.p7 == null){
            user.userWinIndex = -1;
        } else {
            user.userWinIndex = Utility.parseInt(msg.p7);
        }
        
        if (msg.p8 == null){
            user.userBonusIndex = -1;
        } else {
            user.userBonusIndex = Utility.parseInt(msg.p8);
        }
        
        user.errorCode = new String(msg.p9);

        user.arrayUserBonus = Utility.cloneArrayString(msg.ap8);
        user.arrayPrizeValue = Utility.cloneArrayString(msg.ap2);
        
        // When cloning ap2 gives null, a clone of arrayPrize fills the field instead.
        if (user.arrayPrizeValue == null) user.arrayPrizeValue = Utility.cloneArrayString(arrayPrize);
    }
    
    /**
     * If communicate returns null, user is left unchanged.
     */
    public void refreshGameInfo(User user){
        Message msg = MessageFactory.createGetGameInfoMessage(Session.username, Session.sessionKey, Session.next());
        msg = communicate(msg);
        if (msg != null){
            refreshGameInfo(user, msg);
        }
    }
    
    /**
     * "3" only shows a dialog. "1" takes the balances from p2 and p3, not the p4 and p3 slots that
     * refreshGameInfo reads. Any other code changes nothing.
     */
    public void deposit(User user) {
        Message msg = MessageFactory.createDepositToRoomMessage(Session.username, Session.sessionKey, Session.next());
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("3")){
                showMessage("User Balance Is Not Enough For Deposit.", false);
            } else if (msg.p9.equals("1")){
                user.userBalance = msg.p2;          
                user.roomBalance = msg.p3;
            }
        }
    }
    
    /**
     * Uses Session.send directly, so the reply is discarded and no dialog appears even when there
     * is no answer.
     */
    public void ping(User user){
        Message msg = MessageFactory.createClientVerificationMessage(Session.username, Session.sessionKey, Session.next(), "2");
        Session.send(msg);
    }
    
    /**
     * Returns true only for "1". "2" shows a toast, and a null reply or any other code returns
     * false silently.
     */
    public boolean changePassword(User user, String oldPass, String newPass){
        boolean success = false;
        Message msg = MessageFactory.createChangePasswordMessage(Session.username, Session.sessionKey, Session.next(), oldPass, newPass);
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("2")){
                showLongToast("The Old Password Is Wrong.");
            } else if (msg.p9.equals("1")){
                showMessage("Password changed successfully", false);
                success = true;                
            }
        }
        return success;
    }
    
    /**
     * Same codes and balance fields as deposit.
     */
    public void withdraw(User user) {
        Message msg = MessageFactory.createWithdrawFromRoomMessage(Session.username, Session.sessionKey, Session.next());
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("3")){
    			showMessage("Room Balance Is Not Enough To Make a Withdrawal.", false);
            } else if (msg.p9.equals("1")){
                user.userBalance = msg.p2;          
                user.roomBalance = msg.p3;
            }
        }
    }
    
    /**
     * Only "1" updates user. "3", "8" and "4" show dialogs that leave the app running, and other
     * codes are ignored.
     */
    public void newGame(User user, String colokan) {
        Message msg = MessageFactory.createNewGameMessage(Session.username, Session.sessionKey,  Session.next(), colokan);
        msg = communicate(msg);
        if (msg != null){                       
            if (msg.p9.equals("3")){
                showMessage("Room Balance Is Not Enough, Please Deposit Room Balance.", false);
            } else if (msg.p9.equals("1")){
                refreshGameInfo(user, msg);
            } else if (msg.p9.equals("8")) {
                showMessage("Game Has Been Closed!", false);
			} else if (msg.p9.equals("4")) {
				showMessage("Table Has Been Closed. Please Choose Other Table.", false);
			}
        }
    }
    
    /**
     * continueGame, finishGame and skipGame apply the reply only when p9 is "1" and otherwise do
     * nothing.
     */
    public void continueGame(User user) {
        Message msg = MessageFactory.createContinueGameMessage(Session.username, Session.sessionKey,  Session.next());
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("1")){
                refreshGameInfo(user, msg);
            }
        }
    }
    
    public void finishGame(User user) {
        Message msg = MessageFactory.createFinishGameMessage(Session.username, Session.sessionKey,  Session.next());
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("1")){
                refreshGameInfo(user, msg);
            }
        }
    }
    
    public void skipGame(User user) {
        Message msg = MessageFactory.createSkipGameMessage(Session.username, Session.sessionKey,  Session.next());
        msg = communicate(msg);
        if (msg != null){
            if (msg.p9.equals("1")){
                refreshGameInfo(user, msg);
            }
        }
    }
    
    /**
     * Session.clientThread is assigned before startThread is called, and roomNumber is reset to
     * null.
     */
    public void setupClient(Client client, String username,
            String sessionKey, String password) {
        
        Session.client = client;
        Session.username = username;
        Session.roomNumber = null;
        Session.sessionKey = sessionKey;
        Session.passWord = password;

        ClientThread clientThread = new ClientThread(client);
        Session.clientThread = clientThread;
        clientThread.startThread();
    }
    
    /**
     * Sends the current time with a nonce drawn from a Random seeded by that time. The reply's p4
     * must equal the first nextLong() of a Random seeded with its p3, otherwise the process exits.
     */
    public void actionChallenge() {
        int requestCode = Session.next();
        long time = System.currentTimeMillis();
        long nonce = new Random(time).nextLong();

        Message msg = MessageFactory.createChallengeMessage(Session.username,
                Session.sessionKey, requestCode, time, nonce);

        Message challengeResponse = Session.send(msg);
        if (challengeResponse == null) {
            showMessage("Server Is Not Responding.", true);
        } else {
            long challengeTime = Utility
                    .parseLong(challengeResponse.p3);
            long challengeNonce = new Random(challengeTime)
                    .nextLong();

            if (challengeResponse.p4.equals(challengeNonce + "")) {
                // challenge answered correctly
            } else {
                // challenge failed
                System.exit(0);
            }
            // Reached only when the check passed. The password joins both nonces as decimal
            // strings, so 12 and -34 give "12-34".
            Session.client.setSecurityPassword(nonce + ""
                    + challengeNonce);
            
            // This method returns without waiting for the GET, and an exception there is only
            // printed.
            Thread thread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        String url = Constant.WEB_IP
                                + "/auth/player?u=" + Session.username
                                + "&k=" + Session.sessionKey;
                        Utility.sendGet(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
    
    /**
     * The list is cleared first, so a missing reply leaves it empty. Entry i takes its values from
     * ap1[i] to ap5[i], with the count taken from ap1. A non-numeric entry throws
     * NumberFormatException out of this method.
     */
    public void actionInitRoom(){
        
        Session.listGroupRoom.clear();
        
        int requestCode = Session.next();
        Message msg = MessageFactory.createInitRoomMessage(
                Session.username, Session.sessionKey, requestCode);

        Message initRetMsg = Session.send(msg);
        if (initRetMsg == null) {
            showMessage("Server Is Not Responding.", true);
        } else {
        	int len = initRetMsg.ap1.length;
            for(int i=0; i < len; i++){
                GroupRoom groupRoom = new GroupRoom();
                groupRoom.setGroupRoomTitle(initRetMsg.ap1[i]);
                groupRoom.setGroupRoomFrom(Integer.parseInt(initRetMsg.ap2[i]));
                groupRoom.setGroupRoomTo(Integer.parseInt(initRetMsg.ap3[i]));
                groupRoom.setColor1(Integer.parseInt(initRetMsg.ap4[i]));
                groupRoom.setColor2(Integer.parseInt(initRetMsg.ap5[i]));
                
                Session.listGroupRoom.add(groupRoom);
            }
        }
    }
}
