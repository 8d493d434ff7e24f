/*
 * Stores received private messages in one SQLite table and serves them through the
 * content-provider calls, and every call works on that table whatever URI it is given. Writes go
 * through the writable database and then report CONTENT_URI, so a list watching that URI reloads.
 * Delete and update report only when at least one row changed.
 */
package com.teldeto.tianyi.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Private messages received by NewMessageManger, one row per message. userFromId holds the uid of
 * the user the message belongs to (the receiver), userToId the sender's uid. status 0 unread,
 * 1 read; time and new_time in milliseconds. Every change is reported on CONTENT_URI.
 */
public class ContactProvider extends ContentProvider {

    /**
     * Must match the authority the provider is declared with in the manifest, or the resolver
     * cannot reach CONTENT_URI.
     */
    private static final String AUTHORITY = "com.teldeto.tianyi.provider.ContactProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");

    private static final String TABLE = "message";

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Newest first when no order is given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and arguments go to SQLite as given, with no grouping and no
        // having clause.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder == null ? "time DESC" : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        notifyChange();
        // The returned URI is CONTENT_URI with the new row id appended, so id 42 gives CONTENT_URI
        // followed by /42.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // A delete that removed nothing reports nothing, so observers do not reload for it.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        // A null observer argument means every registered observer is told.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "contact.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // status defaults to 0, so a message inserted without it counts as unread. The _id
            // column is the key that cursor-backed lists expect.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "maxid INTEGER, "
                    + "userFromId INTEGER, "
                    + "userToId INTEGER, "
                    + "userFromName TEXT, "
                    + "userFromImage TEXT, "
                    + "content TEXT, "
                    + "status INTEGER DEFAULT 0, "
                    + "time INTEGER, "
                    + "new_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
