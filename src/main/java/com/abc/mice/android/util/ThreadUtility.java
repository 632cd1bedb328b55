/*
 * Sleep helpers that swallow every exception, including InterruptedException. Callers therefore
 * never see an interruption.
 */
package com.abc.mice.android.util;

public class ThreadUtility {
    /**
     * Seconds are scaled to milliseconds and truncated, so 0.24 sleeps 240 ms. An int argument
     * such as sleep(5) binds to the long overload instead and waits only 5 ms.
     */
    public static void sleep(double nSecond) {
        try {
            Thread.sleep((long) (1000 * nSecond));
        } catch (Exception err) {
        }
    }
    
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception err) {
        }
    }

    /**
     * Pads a step to at least intervalTime ms since startTime. Started 1000 ms ago with a 1500 ms
     * interval, it sleeps 500 ms; once overdue, it returns at once.
     */
    public static void waitFor(long startTime, long intervalTime) {
        try {
            long time = System.currentTimeMillis() - startTime;
            long timeForSleep = Math.max(0, intervalTime - time);
            if (timeForSleep > 0) {
                sleep(timeForSleep);
            }
        } catch (Exception err) {
        }
    }
}
