/*
 * Reads and writes one SQLite table of download rows behind the content-provider calls and ignores
 * which URI a call names. The write path decides how far a change is reported. Inserts, and
 * deletes that removed rows, report CONTENT_URI and ROWS_CHANGED_URI. Updates report CONTENT_URI
 * only, and nothing is reported when no row was touched.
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
 * Queued and downloaded course videos, one row per plan; the columns are the fields of
 * DownLoadVideoInfo (see db.DownLoadVideoDBManger). Every change is reported on CONTENT_URI.
 * When rows are added or removed, ROWS_CHANGED_URI (below CONTENT_URI) is reported as well; only
 * observers registered with notifyForDescendants see it, so the download service can tell a
 * changed queue from a mere progress update.
 */
public class DownloadVideoProvider extends ContentProvider {

    private static final String AUTHORITY = "com.teldeto.tianyi.provider.DownloadVideoProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download_video");
    /**
     * Resolves to CONTENT_URI with /rows appended, so it lies under CONTENT_URI.
     */
    public static final Uri ROWS_CHANGED_URI = Uri.withAppendedPath(CONTENT_URI, "rows");

    private static final String TABLE = "download_video";

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * In queue order (oldest first) when no order is given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sorting by _id gives insertion order because AUTOINCREMENT ids only grow and are never
        // handed out again after a delete.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // An insert always counts as a queue change.
        notifyChange(true);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        if (count > 0) {
            notifyChange(true);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            // Updates pass false. Writing progress columns such as videoCurrentLength leaves the
            // set of queued rows as it was, so only CONTENT_URI is reported.
            notifyChange(false);
        }
        return count;
    }

    private void notifyChange(boolean rowsChanged) {
        // CONTENT_URI is reported first, then ROWS_CHANGED_URI when rows were added or removed. An
        // observer on CONTENT_URI that accepts descendants is therefore told twice for such a
        // change.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        if (rowsChanged) {
            getContext().getContentResolver().notifyChange(ROWS_CHANGED_URI, null);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "download_video.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // is_see starts at 0 for every new row. downLoadStatus, videoLength and
            // videoCurrentLength have no default and stay null unless the insert sets them.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "planId INTEGER, "
                    + "courseId TEXT, "
                    + "classId TEXT, "
                    + "uid TEXT, "
                    + "courseName TEXT, "
                    + "sectionName TEXT, "
                    + "sectionDesc TEXT, "
                    + "image TEXT, "
                    + "duration TEXT, "
                    + "downLoadUrl TEXT, "
                    + "videoHost TEXT, "
                    + "definition TEXT, "
                    + "downloadPath TEXT, "
                    + "filderDesc TEXT, "
                    + "downLoadStatus INTEGER, "
                    + "videoLength INTEGER, "
                    + "videoCurrentLength INTEGER, "
                    + "is_see INTEGER DEFAULT 0, "
                    + "size INTEGER, "
                    + "time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
