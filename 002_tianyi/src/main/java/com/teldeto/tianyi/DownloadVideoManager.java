/*
 * Works in front of the downloaded-video database and the download service. Records are read and
 * written through DownLoadVideoDBManger. When the service's static instance exists, status changes
 * are saved to the database first, and only then is the service told to pause, select a plan or
 * refresh. If no service is running, the bulk status edits are skipped and the lists are returned
 * exactly as read. A separate helper clears the SharedPreferences file tied to a URL.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.service.DownLoadVideoService;

import java.io.File;
import java.util.List;

/**
 * 下载视频管理
 */
public class DownloadVideoManager {
    private Context context;
    private static DownloadVideoManager instance;
    /**
     * The database helper is built once, in the constructor, for the lifetime of the singleton.
     */
    private DownLoadVideoDBManger dbManager;

    private DownloadVideoManager(Context context) {
        this.context = context;
        dbManager = new DownLoadVideoDBManger(context);
    }

    /**
     * Double-checked locking builds the instance once. It stores the application context, so it
     * does not hold the caller's activity.
     */
    public static DownloadVideoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadVideoManager.class) {
                if (instance == null) {
                    instance = new DownloadVideoManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Deduplicates by planId: it inserts and returns true only when no row with that planId
     * exists. Otherwise it returns false and leaves the existing row as it is.
     */
    public boolean addVideoInfo(DownLoadVideoInfo info) {
        DownLoadVideoInfo infoTemp = dbManager.queryByPlanId(info.planId + "");
        if (infoTemp == null) {
            dbManager.insert(info);// 存到数据库
            return true;
        }
        return false;
    }

    /**
     * 暂停下载
     */
    public void pauseDownloads() {
        if (DownLoadVideoService.instance != null) {
            DownLoadVideoService.instance.pauseDownload();

        }
    }

    /**
     * 获取所有未下载完成的
     * 
     */
    public List<DownLoadVideoInfo> getUnfinishedVideos() {
        // Rows come from queryList called with STATUS_FINISHED. When the service is running, every
        // returned row is set to status 2 and saved, and the service status is set to 2; otherwise
        // the rows are returned unchanged.
        List<DownLoadVideoInfo> downLoadingList = dbManager.queryList(DownLoadVideoDBManger.STATUS_FINISHED);
        if (DownLoadVideoService.instance != null) {
            for (DownLoadVideoInfo info : downLoadingList) {
                info.downLoadStatus = 2;
                dbManager.update(info);
            }
            DownLoadVideoService.instance.setStatus(2);
        }
        return downLoadingList;
    }

    /**
     * @param planId
     */
    public void stopVideoDownload(int planId) {
        if (DownLoadVideoService.instance != null) {
            DownLoadVideoService.instance.selectPlan(planId);
        }
    }

    /**
     * 全部继续
     */
    public List<DownLoadVideoInfo> resumeDownloads() {
        // Rows with status 1 are kept as they are, and every other row is reset to 0 and saved
        // before the refresh. Example: statuses 1, 2 and 3 become 1, 0 and 0.
        List<DownLoadVideoInfo> downLoadingList = dbManager.queryList(DownLoadVideoDBManger.STATUS_FINISHED);
        if (DownLoadVideoService.instance != null) {
            for (DownLoadVideoInfo info : downLoadingList) {
                if (info.downLoadStatus != 1) {
                    info.downLoadStatus = 0;
                    dbManager.update(info);
                }
            }
            DownLoadVideoService.instance.refresh();
        }
        return downLoadingList;
    }

    /**
     * 继续下载
     * 
     * @param planId
     */
    public void resumeDownload(int planId) {
        // An unknown planId does nothing. A found row is updated even when the service is not
        // running, but the refresh happens only when it is.
        DownLoadVideoInfo downLoadVideoInfo = dbManager.queryByPlanId(planId + "");
        if (downLoadVideoInfo != null) {
            downLoadVideoInfo.downLoadStatus = 0;
            dbManager.update(downLoadVideoInfo);
            if (DownLoadVideoService.instance != null) {
                DownLoadVideoService.instance.refresh();
            }
        }
    }

    /**
     * 获取所有已经下载 的
     */

    public int getVideoCount() {
        return dbManager.queryCount();
    }

    /**
     * 根据 videoid 获取
     */
    public DownLoadVideoInfo getVideoInfo(String videoId) {
        return dbManager.queryByVideoId(videoId);
    }

    /**
     * 根据 courseId 获取
     * 
     * @param courseId
     * @return
     */
    public boolean hasVideo(String courseId) {
        return dbManager.findVideo(courseId) != null;
    }

    public DownLoadVideoInfo findVideoInfo(String planId) {
        return dbManager.queryByPlanId(planId);
    }

    public DownLoadVideoInfo getDownloadedVideo(String planId) {
        DownLoadVideoInfo info = dbManager.queryByPlanId(planId);
        // Returns null both for a missing row and for any row whose status is not STATUS_FINISHED.
        return info != null && info.downLoadStatus == DownLoadVideoDBManger.STATUS_FINISHED ? info : null;
    }

    public void clearPrefs(String url) {
        int keyIndex = url.indexOf("?");
        String keyUrl = url.substring(0, keyIndex < 0 ? url.length() : keyIndex);
        String keyTemp = keyUrl.replace("/", "").replace(".", "");
        File sharedPrefsFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs",
            keyTemp + ".xml");

        // Acts only when the file exists. The preferences are first cleared through the editor,
        // with both apply and commit, and then the file itself is deleted.
        if (sharedPrefsFile.exists()) {
            final SharedPreferences sp = context.getSharedPreferences(keyTemp, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sp.edit();
            edit.clear();
            edit.apply();
            edit.commit();
            sharedPrefsFile.delete();
        }
    }

}
