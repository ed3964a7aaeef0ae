package com.cyravo.NdebeleBible;

import android.net.Uri;

/**
 * FeedProvider's tables. channels: _id (the channel id of its items), url, title. items: _id,
 * channel_id, guid, title, link, description, image, date (milliseconds since 1970, null where
 * the feed's date cannot be read) and last_update (TimestampUtils time of the refresh that last
 * wrote the row).
 */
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
