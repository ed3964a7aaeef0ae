package com.cyravo.NdebeleBible;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves FeedContract's tables from SQLite; a URI's first path segment names its table. An insert
 * that would repeat a unique value (a channel's URL) is dropped.
 */
public class FeedProvider extends ContentProvider
{
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, guid TEXT, title TEXT,"
                        + " link TEXT, description TEXT, image TEXT, date INTEGER, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return Uri.withAppendedPath(uri, String.valueOf(helper.getWritableDatabase().insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_IGNORE)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
