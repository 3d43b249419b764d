package com.obvanix.utils.PDUtils;

/**
 * Delay that guards a button against double taps.
 */
public class MyTimer {
    private static final long TIMER = 2000;

    /**
     * @return the delay in ms
     */
    public static long getTimer() {
        return TIMER;
    }
}
