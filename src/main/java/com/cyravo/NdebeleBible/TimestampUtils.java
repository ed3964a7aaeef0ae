package com.cyravo.NdebeleBible;

public final class TimestampUtils
{
    /** Milliseconds: 13 digits until the year 2286, so timestamps sort as text. */
    public static String getCurrentTimestamp()
    {
        // Wall-clock time, so it can step back if the device clock is changed.
        return String.valueOf(System.currentTimeMillis());
    }
}
