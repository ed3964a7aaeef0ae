package com.cyravo.NdebeleBible;

public final class TimestampUtils
{
    /** Milliseconds since 1970: 13 digits until the year 2286, so timestamps sort in time order as text. */
    public static String getCurrentTimestamp()
    {
        return String.valueOf(System.currentTimeMillis());
    }
}
