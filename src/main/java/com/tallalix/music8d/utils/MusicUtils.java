/*
 * Stateless arithmetic. Both conversions share the 10000-step bar scale, so they invert each other
 * up to rounding.
 */
package com.tallalix.music8d.utils;

import java.util.Locale;

/**
 * Time and seek bar arithmetic for PlaySong, whose bar runs from 0 to 10000.
 */
public class MusicUtils {

    private static final int MAX_PROGRESS = 10000;

    /**
     * "m:ss", or "h:mm:ss" from an hour up.
     */
    public String milliSecondsToTimer(long milliseconds) {
        // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, "1:02:05"; 125,000 ms
        // gives "2:05".
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * The bar position of currentDuration; 0 while the total is unknown.
     */
    public double getProgressSeekBar(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (double) currentDuration * MAX_PROGRESS / totalDuration;
    }

    /**
     * The milliseconds at a bar position.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps the product from overflowing. Bar position 5000 on a 600,000 ms song
        // is 3,000,000,000 before the division, which gives 300,000 ms.
        return (int) ((long) progress * totalDuration / MAX_PROGRESS);
    }
}
