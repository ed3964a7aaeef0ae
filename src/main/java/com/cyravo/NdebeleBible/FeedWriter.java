/*
 * Collects one refresh of a channel into provider operations and applies them in a single batch.
 * Calls run begin, then startItem, setField and endItem per item, with setChannelTitle whenever it
 * is met, then finish; the item under construction is the state these calls share.
 */
package com.cyravo.NdebeleBible;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyravo.NdebeleBible.FeedContract.ChannelsTable;
import com.cyravo.NdebeleBible.FeedContract.ItemsTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes a feed in one batch; an item that the channel holds (by guid, else link) is updated. */
public class FeedWriter
{
    /**
     * Captures the src of the first img tag, case-insensitively, in either kind of quotes.
     */
    private static final Pattern FIRST_IMAGE = Pattern.compile("(?i)<img[^>]*?\\ssrc=[\"']([^\"']+)");
    // RFC 822 (RSS 2.0), ISO 8601 (Atom, dc:date; fractions of a second dropped)
    private static final String[] DATE_FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean isPinterest;
    private final Map<String, Long> knownItems = new HashMap<>();
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    private ContentValues item;

    public FeedWriter(ContentResolver resolver, long channelId, boolean mediaSupport, boolean isPinterest)
    {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.isPinterest = isPinterest;
    }

    public void begin()
    {
        // IFNULL(guid, link) builds the same key endItem looks up, so stored and incoming items
        // match.
        Cursor cursor = resolver.query(ItemsTable.CONTENT_URI, new String[]{"_id", "IFNULL(guid, link)"},
                "channel_id=?", new String[]{String.valueOf(channelId)}, null);
        while(cursor.moveToNext()) {
            knownItems.put(cursor.getString(1), cursor.getLong(0));
        }
        cursor.close();
    }

    public void startItem()
    {
        item = new ContentValues();
    }

    public void setField(String column, String value)
    {
        // Values outside an open item, null or empty values, and later values for a filled column
        // are dropped, so the first element in document order wins, e.g. Atom summary over
        // content.
        if(item != null && value != null && !value.isEmpty() && !item.containsKey(column)) {
            item.put(column, value);
        }
    }

    public void setChannelTitle(String title)
    {
        operations.add(ContentProviderOperation.newUpdate(ChannelsTable.CONTENT_URI)
                .withSelection("_id=?", new String[]{String.valueOf(channelId)}).withValue("title", title).build());
    }

    public void endItem()
    {
        ContentValues values = item;
        item = null;
        // String.valueOf turns a missing description into the text "null", which holds no img tag.
        Matcher image = FIRST_IMAGE.matcher(String.valueOf(values.getAsString("description")));
        // Without media support no image is stored; for Pinterest, the first img in the
        // description replaces any image field.
        if(!mediaSupport) {
            values.remove("image");
        } else if(isPinterest && image.find()) {
            values.put("image", image.group(1));
        }
        values.put("date", parseDate(values.getAsString("date")));
        values.put("channel_id", channelId);
        values.put("last_update", TimestampUtils.getCurrentTimestamp());
        // An item with a guid is matched only by guid, otherwise by link; an unknown key becomes
        // an insert.
        Long id = knownItems.get(values.getAsString(values.containsKey("guid") ? "guid" : "link"));
        operations.add((id == null ? ContentProviderOperation.newInsert(ItemsTable.CONTENT_URI) : ContentProviderOperation.newUpdate(ItemsTable.CONTENT_URI)
                .withSelection("_id=?", new String[]{String.valueOf(id)})).withValues(values).build());
    }

    public void finish()
    {
        try {
            resolver.applyBatch(FeedContract.AUTHORITY, operations);
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Long parseDate(String text)
    {
        for(int i = 0; text != null && i < DATE_FORMATS.length; i++) {
            try {
                // Fractional seconds are removed first, e.g. ":00.5+02:00" becomes ":00+02:00".
                // Locale.US lets English day and month names parse under any device locale.
                return new SimpleDateFormat(DATE_FORMATS[i], Locale.US).parse(text.replaceFirst("(:\\d\\d)\\.\\d+", "$1")).getTime();
            } catch(Exception e) {
                // not this format
            }
        }
        return null;
    }
}
