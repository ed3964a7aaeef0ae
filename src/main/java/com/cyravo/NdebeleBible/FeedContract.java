/*
 * Content URIs for the feed provider, one per table; the provider takes the table name from the
 * URI's last path segment, "channels" or "items".
 */
package com.cyravo.NdebeleBible;

import android.net.Uri;

/** The tables; FeedProvider.onCreate gives their columns. */
public final class FeedContract
{
    public static final String AUTHORITY = "com.cyravo.NdebeleBible.feeds";

    public static final class ChannelsTable
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class ItemsTable
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }
}
