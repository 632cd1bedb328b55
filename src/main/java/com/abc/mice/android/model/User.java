/*
 * Mutable holder of one player's session and game state, exposed as public fields that are mostly
 * strings. The constructor runs reset so most fields start as empty strings instead of null.
 * copyFrom overwrites this object with another User's values, passing the three arrays through
 * Utility's clone helpers.
 */
package com.abc.mice.android.model;

import com.abc.mice.android.util.Utility;

public class User {
    public String userBalance;
    public String roomBalance;
    public String roomNumber;
    public String username;
    /**
     * The null initializer is replaced at once, because the constructor's reset assigns a
     * seven-slot array.
     */
    public int[] mask = null;
    public String colokan;
    public String[] arrayPrizeValue;
    public String[] arrayUserBonus;
    public int userBonusIndex;
    public int userWinIndex;
    public String userCard;
    public int state;
    public String betHistory;
    public String errorCode;
    public String doubleHistory;
    public String cardStep;
    public String bestCard;

    public User() {
        reset();
    }

    /**
     * A null target throws NullPointerException on the first field read. Strings and ints are
     * assigned directly.
     */
    public void copyFrom(User target) {
        this.userBalance = target.userBalance;
        this.userBonusIndex = target.userBonusIndex;
        this.userCard = target.userCard;
        this.username = target.username;
        this.userWinIndex = target.userWinIndex;
        this.roomBalance = target.roomBalance;
        this.roomNumber = target.roomNumber;
        this.mask = Utility.cloneArrayInt(target.mask);
        this.state = target.state;
        this.colokan = target.colokan;
        this.arrayPrizeValue = Utility.cloneArrayString(target.arrayPrizeValue);
        this.arrayUserBonus = Utility.cloneArrayString(target.arrayUserBonus);
        this.errorCode = target.errorCode;
        this.doubleHistory = target.doubleHistory;
        this.cardStep = target.cardStep;
        this.betHistory = target.betHistory;
        this.bestCard = target.bestCard;
    }

    /**
     * Only some fields are restored. colokan, state, cardStep, bestCard and both string arrays
     * keep their current values, which are null or 0 on a new object.
     */
    public void reset() {
        username = "";
        roomBalance = "";
        userBalance = "";
        roomNumber = "";
        betHistory = "";
        userCard = "";
        doubleHistory = "";
        // -1 lies outside every array index, so it cannot be mistaken for a real position.
        userWinIndex = -1;
        userBonusIndex = -1;
        errorCode = "";
        // A new array is assigned each time, so a mask array read before reset keeps its old
        // contents.
        mask = new int[7];
    }
}
