/*
 * Holds one room's number, the username in it, four integer values, and a history string. toString
 * renders these as a fixed-width table row.
 */
package com.abc.mice.android.model;

public class Room {
    private int roomNumber;
    private String username;
    private int valueRoyal;
    private int value5k;
    private int valueStr;
    private int value4k;
    private String roomHistory;

    public Room() {
    }

    /**
     * Username and roomHistory stay null here and print as "null" until set.
     */
    public Room(int roomNumber, int valueRoyal, int value5k, int valueStr, int value4k) {
        this.setRoomNumber(roomNumber);
        this.setValueRoyal(valueRoyal);
        this.setValue5k(value5k);
        this.setValueStr(valueStr);
        this.setValue4k(value4k);
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(int roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getValueRoyal() {
        return valueRoyal;
    }

    public void setValueRoyal(int valueRoyal) {
        this.valueRoyal = valueRoyal;
    }

    public int getValue5k() {
        return value5k;
    }

    public void setValue5k(int value5k) {
        this.value5k = value5k;
    }

    public int getValueStr() {
        return valueStr;
    }

    public void setValueStr(int valueStr) {
        this.valueStr = valueStr;
    }

    public int getValue4k() {
        return value4k;
    }

    public void setValue4k(int value4k) {
        this.value4k = value4k;
    }

    @Override
    public String toString() {
        // Numbers are turned into strings, so every column uses %s padding. The room number is
        // right-aligned to 3, the username left-aligned to 15, royal right-aligned to 5, and the
        // other three to 4; longer values widen their column instead of being cut. For example,
        // room 7, user "bob" and values 100, 50, 20, 10 with no history give "  7| bob" then
        // thirteen spaces, then "|  100|  50|  20|  10| null".
        return String.format("%3s| %-15s |%5s|%4s|%4s|%4s| %s", roomNumber+"", username, valueRoyal+"", value5k+"", valueStr+"", value4k+"", roomHistory);
    }

    public String getRoomHistory() {
        return roomHistory;
    }

    public void setRoomHistory(String roomHistory) {
        this.roomHistory = roomHistory;
    }
}
