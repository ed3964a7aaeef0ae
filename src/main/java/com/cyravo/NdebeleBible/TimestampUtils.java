package com.cyravo.NdebeleBible;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimestampUtils
{
    /** The time in UTC as "yyyy-MM-dd HH:mm:ss.SSS", so that timestamps sort in time order as text. */
    public static String getCurrentTimestamp()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
