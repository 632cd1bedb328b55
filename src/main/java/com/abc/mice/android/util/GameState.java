/*
 * Enum-like set of shared GameState instances, each tagged with an integer code. findState turns a
 * code back into its shared instance, so states can be compared with ==.
 */
package com.abc.mice.android.util;

public class GameState {

    /**
     * These fields are not final, so reassigning one changes what findState returns for its code.
     */
    public static GameState LOBBY = new GameState(1);
    public static GameState ROOM = new GameState(2);
    public static GameState PLAY_3 = new GameState(3);
    public static GameState PLAY_5 = new GameState(5);
    public static GameState PLAY_6 = new GameState(6);
    public static GameState PLAY_7 = new GameState(7);
    public static GameState DOUBLE_1 = new GameState(8);
    public static GameState DOUBLE_2 = new GameState(9);

    private int state;

    /**
     * Package-private, so only classes in this package can create new states.
     */
    GameState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * This mutates a shared instance, which every holder sees. findState still maps the original
     * code to it.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Code 4, and any code outside 1 to 9, yields null. For example, findState(4) returns null.
     */
    public static GameState findState(int param) {
        return param == 1 ? LOBBY
                : param == 2 ? ROOM
                : param == 3 ? PLAY_3
                : param == 5 ? PLAY_5
                : param == 6 ? PLAY_6
                : param == 7 ? PLAY_7
                : param == 8 ? DOUBLE_1
                : param == 9 ? DOUBLE_2
                : null;
    }
}
