package com.cyravo.NdebeleBible;

import android.net.Uri;
import android.provider.BaseColumns;

/** FeedProvider's tables; a channel's row id is its items' channel id. */
public final class FeedContract
{
    public static final String AUTHORITY = "com.cyravo.NdebeleBible.feeds";

    public static final class ChannelsTable implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
        public static final String URL = "url";
        public static final String TITLE = "title";
    }

    public static final class ItemsTable implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
        public static final String CHANNEL_ID = "channel_id";
        public static final String GUID = "guid";
        public static final String TITLE = "title";
        public static final String LINK = "link";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE = "image";
        /** Milliseconds since 1970; null where the feed's date cannot be read. */
        public static final String DATE = "date";
        /** TimestampUtils time of the refresh that last wrote the row. */
        public static final String LAST_UPDATE = "last_update";
    }
}
