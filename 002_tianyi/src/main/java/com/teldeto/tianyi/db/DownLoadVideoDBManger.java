/*
 * Every public method builds a selection on the provider's URI. query turns the resulting cursor
 * into DownLoadVideoInfo objects through fromCursor, and toValues does the reverse for writes.
 * Several methods are second names for others and behave the same. DownloadContentObserver passes
 * the provider's change notifications to a Handler as message 8 or 9.
 */
package com.teldeto.tianyi.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.provider.DownloadVideoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download rows through DownloadVideoProvider, one row per planId.
 * downLoadStatus: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed.
 * The constructor only keeps the context (the download service builds this object in a field
 * initializer, before it has a base context); the resolver is fetched on each call.
 */
public class DownLoadVideoDBManger {

    /**
     * Passed to the provider as the string selection argument "3".
     */
    public static final int STATUS_FINISHED = 3;

    private final Context context;

    public DownLoadVideoDBManger(Context context) {
        this.context = context;
    }

    public void insert(DownLoadVideoInfo info) {
        // Writes every column from info, so the object should be complete before it is inserted.
        resolver().insert(DownloadVideoProvider.CONTENT_URI, toValues(info));
    }

    /**
     * Writes every field of info to the row with its planId.
     */
    public void update(DownLoadVideoInfo info) {
        // Every column is overwritten, status and progress included. Pass an object read by
        // queryByPlanId and then changed, not a fresh one with only some fields set, or
        // videoCurrentLength and the other fields take whatever the fresh object holds.
        resolver().update(DownloadVideoProvider.CONTENT_URI, toValues(info),
                "planId=?", new String[]{String.valueOf(info.planId)});
    }

    public void updateVideo(DownLoadVideoInfo info) {
        update(info);
    }

    /**
     * The row of the plan, whatever its status; null if none.
     */
    public DownLoadVideoInfo queryByPlanId(String planId) {
        // Takes the first row in the provider's own order, since no sort order is passed.
        return first(query("planId=?", planId));
    }

    public DownLoadVideoInfo findByPlanId(String planId) {
        return queryByPlanId(planId);
    }

    /**
     * The finished (playable) row of the plan; null if the plan has none.
     */
    public DownLoadVideoInfo queryByVideoId(String planId) {
        // Matches planId and status "3" together, so a plan whose row is paused or failed gives
        // null.
        return first(query("planId=? and downLoadStatus=?", planId, String.valueOf(STATUS_FINISHED)));
    }

    /**
     * A finished row of the course, i.e. non-null when a video of the course is stored locally.
     */
    public DownLoadVideoInfo findVideo(String courseId) {
        // Only the first finished row is returned; any other finished rows of the course are not
        // looked at.
        return first(query("courseId=? and downLoadStatus=?", courseId, String.valueOf(STATUS_FINISHED)));
    }

    /**
     * All finished rows.
     */
    public List<DownLoadVideoInfo> queryAll() {
        return query("downLoadStatus=?", String.valueOf(STATUS_FINISHED));
    }

    /**
     * Number of finished rows.
     */
    public int queryCount() {
        // Loads and converts every finished row just to count them.
        return queryAll().size();
    }

    /**
     * Rows whose status is not the given one; with 3, every unfinished row.
     */
    public List<DownLoadVideoInfo> queryList(int status) {
        // For example, status 3 selects rows with status 0, 1, 2 and 4, and status 0 selects every
        // row that is not waiting.
        return query("downLoadStatus<>?", String.valueOf(status));
    }

    public List<DownLoadVideoInfo> getVideosByStatus(int status) {
        return queryList(status);
    }

    /**
     * Rows whose status is neither of the two nor failed (a failed row waits for the user's retry);
     * with (3, 2), the rows still to download.
     */
    public List<DownLoadVideoInfo> getVideos(int status, int otherStatus) {
        // Status 4 is always excluded as the third argument; e.g. (3, 2) leaves only rows that are
        // waiting (0) or downloading (1).
        return query("downLoadStatus not in (?,?,?)", String.valueOf(status), String.valueOf(otherStatus), "4");
    }

    public void deleteVideo(int planId) {
        // Removes the plan's row whatever its status, unlike deleteByCourseId.
        resolver().delete(DownloadVideoProvider.CONTENT_URI, "planId=?", new String[]{String.valueOf(planId)});
    }

    public void deleteByPlanId(int planId) {
        deleteVideo(planId);
    }

    /**
     * A section of the downloaded list is a plan.
     */
    public void deleteBySectionId(int sectionId) {
        // The section id is used as the planId, so this removes the row whose planId equals it.
        deleteVideo(sectionId);
    }

    /**
     * Removes the finished rows of the course (the ones the downloaded list shows).
     */
    public void deleteByCourseId(String courseId) {
        // The course's unfinished rows stay, so its waiting and downloading entries keep their
        // place.
        resolver().delete(DownloadVideoProvider.CONTENT_URI, "courseId=? and downLoadStatus=?",
                new String[]{courseId, String.valueOf(STATUS_FINISHED)});
    }

    /**
     * Marks the course's rows as looked at.
     */
    public void updateSeeStatus(String courseId) {
        ContentValues values = new ContentValues();
        // Only is_see changes, on rows of every status for the course; all other columns keep
        // their values.
        values.put("is_see", 1);
        resolver().update(DownloadVideoProvider.CONTENT_URI, values, "courseId=?", new String[]{courseId});
    }

    private ContentResolver resolver() {
        // Fetched at call time, so nothing touches the resolver until the first read or write.
        return context.getContentResolver();
    }

    private List<DownLoadVideoInfo> query(String selection, String... selectionArgs) {
        List<DownLoadVideoInfo> list = new ArrayList<>();
        // A null projection fetches every column, which fromCursor needs because it reads each
        // column by name.
        Cursor cursor = resolver().query(DownloadVideoProvider.CONTENT_URI, null, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static DownLoadVideoInfo first(List<DownLoadVideoInfo> list) {
        // Returns null for no rows, so callers must check the result before using it.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The column names here and in fromCursor must match the provider's table; a name changed in
     * only one place makes getColumnIndexOrThrow throw on reads.
     */
    private static ContentValues toValues(DownLoadVideoInfo info) {
        ContentValues values = new ContentValues();
        values.put("planId", info.planId);
        values.put("courseId", info.courseId);
        values.put("classId", info.classId);
        values.put("uid", info.uid);
        values.put("courseName", info.courseName);
        values.put("sectionName", info.sectionName);
        values.put("sectionDesc", info.sectionDesc);
        values.put("image", info.image);
        values.put("duration", info.duration);
        values.put("downLoadUrl", info.downLoadUrl);
        values.put("videoHost", info.videoHost);
        values.put("definition", info.definition);
        values.put("downloadPath", info.downloadPath);
        values.put("filderDesc", info.filderDesc);
        values.put("downLoadStatus", info.downLoadStatus);
        values.put("videoLength", info.videoLength);
        values.put("videoCurrentLength", info.videoCurrentLength);
        values.put("is_see", info.is_see);
        values.put("size", info.size);
        values.put("time", info.time);
        return values;
    }

    private static DownLoadVideoInfo fromCursor(Cursor c) {
        DownLoadVideoInfo info = new DownLoadVideoInfo();
        info.planId = c.getInt(c.getColumnIndexOrThrow("planId"));
        info.courseId = c.getString(c.getColumnIndexOrThrow("courseId"));
        info.classId = c.getString(c.getColumnIndexOrThrow("classId"));
        info.uid = c.getString(c.getColumnIndexOrThrow("uid"));
        info.courseName = c.getString(c.getColumnIndexOrThrow("courseName"));
        info.sectionName = c.getString(c.getColumnIndexOrThrow("sectionName"));
        info.sectionDesc = c.getString(c.getColumnIndexOrThrow("sectionDesc"));
        info.image = c.getString(c.getColumnIndexOrThrow("image"));
        info.duration = c.getString(c.getColumnIndexOrThrow("duration"));
        info.downLoadUrl = c.getString(c.getColumnIndexOrThrow("downLoadUrl"));
        info.videoHost = c.getString(c.getColumnIndexOrThrow("videoHost"));
        info.definition = c.getString(c.getColumnIndexOrThrow("definition"));
        info.downloadPath = c.getString(c.getColumnIndexOrThrow("downloadPath"));
        info.filderDesc = c.getString(c.getColumnIndexOrThrow("filderDesc"));
        info.downLoadStatus = c.getInt(c.getColumnIndexOrThrow("downLoadStatus"));
        info.videoLength = c.getInt(c.getColumnIndexOrThrow("videoLength"));
        info.videoCurrentLength = c.getInt(c.getColumnIndexOrThrow("videoCurrentLength"));
        info.is_see = c.getInt(c.getColumnIndexOrThrow("is_see"));
        // size and time are read as long; the other numeric columns are read as int.
        info.size = c.getLong(c.getColumnIndexOrThrow("size"));
        info.time = c.getLong(c.getColumnIndexOrThrow("time"));
        return info;
    }

    /**
     * Tells its handler about download changes: message 8 for any change (lists, progress,
     * counts), message 9 when rows were added or removed (reported on
     * DownloadVideoProvider.ROWS_CHANGED_URI, which only an observer registered with
     * notifyForDescendants receives: the download service, which then reloads its queue).
     */
    public static class DownloadContentObserver extends ContentObserver {

        private final Handler handler;

        public DownloadContentObserver(Context context, Handler handler) {
            // Passing the handler to super makes onChange run on the handler's thread.
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A null uri, or any uri other than ROWS_CHANGED_URI, gives message 8.
            handler.sendEmptyMessage(DownloadVideoProvider.ROWS_CHANGED_URI.equals(uri) ? 9 : 8);
        }
    }
}
