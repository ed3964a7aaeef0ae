/*
 * Keeps channels and items in a SQLite database behind a content provider. The table is the URI's
 * last path segment, and projection, selection and sort order pass straight to SQLite.
 */
package com.cyravo.NdebeleBible;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FeedProvider extends ContentProvider
{
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = getContext().openOrCreateDatabase("feeds.db", 0, null);
        // url is UNIQUE, so inserting a URL that is already stored is ignored and its row and _id
        // are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels (_id INTEGER PRIMARY KEY, url TEXT UNIQUE, title TEXT)");
        // date holds epoch milliseconds; last_update holds the millisecond timestamp as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS items (_id INTEGER PRIMARY KEY, channel_id INTEGER, guid TEXT, title TEXT,"
                + " link TEXT, description TEXT, image TEXT, date INTEGER, last_update TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Projection entries reach SQLite as written, so expressions such as IFNULL(guid, link)
        // can be selected.
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return Uri.withAppendedPath(uri, String.valueOf(db.insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_IGNORE)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
