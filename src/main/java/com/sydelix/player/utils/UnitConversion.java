package com.sydelix.player.utils;

import java.text.DecimalFormat;

/**
 * Times and sizes as the player shows them.
 */
public class UnitConversion {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Milliseconds as "HH:MM:SS", e.g. 5400000 gives "01:30:00".
     */
    public static String stringForTime(long timeMs) {
        long seconds = Math.max(0, timeMs) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Bytes in the largest unit that keeps the value at 1 or more, with two decimals, e.g. 4294
     * gives "4.19KB".
     */
    public static String stringForSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + SIZE_UNITS[unit];
    }
}
