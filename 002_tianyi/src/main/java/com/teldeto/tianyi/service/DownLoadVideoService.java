/*
 * Downloads queued lesson videos that are stored as HLS playlists, one video at a time.
 * loadVideoList fills pendingVideos from the database, and selectNext takes the head as
 * currentVideo. startDownload checks the network, then starts a DownloadM3u8Thread. That thread
 * saves a rewritten local playlist and hands the segment URLs to DownLoadVideoRunnable threads.
 * Those threads report back through the handler on the main thread, which checks completeness and
 * moves to the next item. Every status or progress change is written back through saveCurrent. The
 * network receiver and the content observer restart work only while the downloading flag is false.
 */
package com.teldeto.tianyi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.bean.DownloadUrlResult;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DownLoadVideoService extends Service {

    /**
     * Queue of items to fetch, head first. loadVideoList replaces the whole list, so entries are
     * matched by planId rather than by identity.
     */
    private List<DownLoadVideoInfo> pendingVideos = new ArrayList<>();
    /**
     * The single item being worked on. The playlist thread, the segment threads and the handler
     * all read and mutate it. It is null after removeCurrent until selectNext picks again.
     */
    private DownLoadVideoInfo currentVideo;

    private DownLoadVideoDBManger dbManager = new DownLoadVideoDBManger(this);
    private DownLoadVideoDBManger.DownloadContentObserver contentObserver;

    /**
     * Per-playlist store of finished segments. Keys are local segment paths and a value of 1 means
     * done. It is opened in parsePlaylist before any segment thread starts, and downloadFiles
     * depends on it being set.
     */
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private List<DownLoadVideoRunnable> downloadThreads;
    private DownloadM3u8Thread m3u8Thread;
    /**
     * True from startDownload until stopDownloads. refresh, handler case 9 and the receiver start
     * the next item only while it is false, so a running download is not restarted.
     */
    private boolean downloading;
    /**
     * Time of the last progress save, so segment threads write to the database at most about once
     * a second.
     */
    private long lastUpdateTime;

    private MyReceiver networkReceiver;
    /**
     * Static handle set at the end of onCreate and cleared in onDestroy.
     */
    public static DownLoadVideoService instance;

    @Override
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue must be loaded before selectNext, otherwise the empty list means nothing
        // starts.
        loadVideoList();
        selectNext();
        registerNetworkReceiver();
        registerObserver();
        instance = this;
    }

    public class MsgBinder extends Binder {

    }

    //从数据库读取待下载的视频信息
    public void loadVideoList() {
        pendingVideos = dbManager.getVideos(3, 2);
    }

    //根据计划ID选择下载计划
    public void selectPlan(int planId) {
        // Only an item in status 1 is paused. setStatus also cancels its threads, so two items
        // never download at once.
        if (currentVideo != null && currentVideo.downLoadStatus == 1) {
            setStatus(0);
        }
        // The chosen plan is reset to status 0 in the database; startDownload later raises it back
        // to 1.
        DownLoadVideoInfo info = dbManager.findByPlanId("" + planId);
        if (info != null) {
            info.downLoadStatus = 0;
            dbManager.updateVideo(info);
        }
        loadVideoList();
        // Picks the object from the freshly loaded list so later saves and removeCurrent act on
        // the queued entry. If no entry matches, currentVideo keeps its previous value.
        for (DownLoadVideoInfo vInfo : pendingVideos) {
            if (vInfo.planId == planId) {
                currentVideo = vInfo;
                break;
            }
        }
        startDownload();
    }

    //开始下载
    public void startDownload() {
        if (currentVideo != null) {
            // Status 1 marks the active item; it is written only on a change, and the old failure
            // description is cleared.
            if (currentVideo.downLoadStatus != 1) {
                currentVideo.downLoadStatus = 1;
                currentVideo.filderDesc = "";
                saveCurrent();
            }
            if (5 == TDevice.getNetworkType()) {  //无网不允许下载
                currentVideo.downLoadStatus = 0;
                currentVideo.filderDesc = "\u65e0\u7f51\u7edc";
                saveCurrent();
                ToastUtil.showToast(getString(R.string.network_error));
                return;
            }
            if (TDevice.NETWORK_WIFI != TDevice.getNetworkType() && !AppContext.getBooleanConfig("moveInternetDownloadUpload", false)) { //非WIFI网络且移动数据开关是关的不允许下载
                currentVideo.downLoadStatus = 0;
                currentVideo.filderDesc = "\u5f53\u524d\u7f51\u7edc\u4e0d\u662fWIFI";
                saveCurrent();
                return;
            }
            // Set before the thread runs, so a list change meanwhile does not start the lesson again.
            downloading = true;
            // The playlist thread runs first; segment threads exist only after it has parsed the
            // whole playlist.
            m3u8Thread = new DownloadM3u8Thread();
            m3u8Thread.start();
        }
    }

    //自动检测视频下载完整性
    private void checkFileSize() {
        // downloadPath is the .m3u8 file set by parsePlaylist, so its parent folder holds both the
        // playlist and the ts/ segments. For example, ".../video/7/42/42.m3u8" measures
        // ".../video/7/42".
        File videoFile = new File(currentVideo.downloadPath.substring(0, currentVideo.downloadPath.lastIndexOf("/")));
        currentVideo.size = FileUtil.getDirectorySize(videoFile);
        DownloadVideoManager.getInstance(this).clearPrefs(currentVideo.downLoadUrl);
        // An empty folder means nothing was saved: the count is reset and status 4 is set.
        // Otherwise the completion time is stored and status 3 is set. setStatus also clears
        // downloading.
        if (currentVideo.size == 0) {
            currentVideo.videoCurrentLength = 0;
            currentVideo.filderDesc = "\u4e0b\u8f7d\u5730\u5740\u672a\u627e\u5230\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55";
            setStatus(4);
        } else {
            currentVideo.time = System.currentTimeMillis();
            setStatus(3);
        }
    }

    //刷新下载列表
    public void refresh() {
        loadVideoList();
        if (!downloading) {
            selectNext();
        }
    }

    //从下载列表中移除当前视频
    private void removeCurrent() {
        // Removes only the first entry with the same planId, then lets selectNext start the new
        // head.
        for (int i = 0; i < pendingVideos.size(); i++) {
            if (pendingVideos.get(i).planId == currentVideo.planId) {
                pendingVideos.remove(i);
                break;
            }
        }
        currentVideo = null;
        selectNext();
    }

    //设置当前下载状态
    public void setStatus(int status) {
        if (currentVideo != null) {
            // Threads are cancelled before the status change is saved, so no thread keeps counting
            // against the old status.
            stopDownloads();
            currentVideo.downLoadStatus = status;
            saveCurrent();
        }
    }

    //停止所有下载任务
    private synchronized void stopDownloads() {
        // Cancelling only clears flags; threads stop at their next check. The method is
        // synchronized on the service, so it cannot run between the playlist thread's running
        // check and the start of the segment threads.
        downloading = false;
        if (m3u8Thread != null) {
            m3u8Thread.cancel();
        }
        if (downloadThreads != null) {
            for (DownLoadVideoRunnable runnable : downloadThreads) {
                runnable.cancel();
            }
        }
    }

    //暂停下载
    public void pauseDownload() {
        setStatus(2);
        loadVideoList();
        selectNext();
    }

    //自动选择下一个下载项
    private void selectNext() {
        // Any running work is stopped first, so starting the head never overlaps an earlier
        // download.
        stopDownloads();
        if (pendingVideos.size() > 0) {
            currentVideo = pendingVideos.get(0);
            startDownload();
        }
    }

    //下载线程类
    public class DownLoadVideoRunnable extends Thread {

        /**
         * Cleared by cancel and checked before each segment and after each 1 KB read.
         */
        private boolean running = true;
        List<String> urls;
        List<String> localPaths;

        public DownLoadVideoRunnable(List<String> urls, List<String> localPaths) {
            this.urls = urls;
            this.localPaths = localPaths;
        }

        @Override
        public void run() {
            downloadFiles(urls, localPaths);
        }

        public void cancel() {
            running = false;
        }

        /**
         * Walks the two lists in step: the i-th URL is saved to the i-th path. It stops at the
         * first failure or when cancelled.
         */
        private synchronized void downloadFiles(List<String> urls, List<String> localPaths) {
            for (int i = 0; i < urls.size(); i++) {
                if (!running) {
                    return;
                }
                String downloadPath;
                try {
                    // The path's parent is the ts/ folder, created if absent.
                    downloadPath = localPaths.get(i).substring(0, localPaths.get(i).lastIndexOf("/"));
                    File tsFile = new File(downloadPath);
                    if (!tsFile.exists() && !tsFile.isDirectory()) {
                        tsFile.mkdirs();
                    }
                    String tsUri = localPaths.get(i);
                    File file = new File(tsUri);
                    // Only unmarked segments are fetched, so a resumed download skips finished
                    // ones. A segment cut off mid-read stays at 0 and is fetched again into a
                    // truncated file.
                    if (sharedPrefs.getInt(tsUri.replace("\n", ""), 0) == 0) {
                        URL url = new URL(urls.get(i));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(20000);
                        InputStream is = conn.getInputStream();
                        OutputStream os = new FileOutputStream(file);
                        int len;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream, which ends the loop. Any other read,
                        // including 0, is written out.
                        while ((len = is.read(buffer)) >= 0) {
                            if (running && currentVideo != null) {
                                os.write(buffer, 0, len);
                            } else {
                                return;
                            }
                        }
                        os.close();
                        is.close();
                        // The counter rises once per fully saved segment, and then the segment is
                        // marked done in the preferences.
                        currentVideo.videoCurrentLength++;
                        prefsEditor.putInt(tsUri.replace("\n", ""), 1);
                        prefsEditor.commit();
                        // Throttles database writes. For example, with segments finishing every
                        // 300 ms, progress is saved about every fourth segment.
                        if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                            saveCurrent();
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                    // A successful or skipped segment goes straight to the next one; the return
                    // below is reached only after an exception.
                    continue;
                } catch (NullPointerException e) {
                    return;
                } catch (SocketTimeoutException e) {
                    setStatusWithDesc(4, "\u8fde\u63a5\u8d85\u65f6");
                    handler.sendEmptyMessage(2);
                } catch (ConnectException e) {
                    setStatusWithDesc(0, "\u65e0\u7f51\u7edc");
                    handler.sendEmptyMessage(2);
                } catch (MalformedURLException e) {
                    setStatusWithDesc(4, "\u89c6\u9891\u5730\u5740\u4e0d\u5b58\u5728");
                    handler.sendEmptyMessage(2);
                } catch (IOException e) {
                    // Elapsed time is truncated to whole minutes: 170 minutes gives 10200000 ms,
                    // which is 10200 s and then 170, so the check passes. At 160 minutes 59
                    // seconds the result is 160, so it does not.
                    if (currentVideo != null
                            && ((System.currentTimeMillis() - currentVideo.time) / 1000) / 60 > 160) { //请求时间大于160分钟重新请求链接
                        requestNewUrl();
                    } else {
                        setStatusWithDesc(4, "");
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Reached only when every entry was processed; the handler then compares the counters
            // to decide success.
            handler.sendEmptyMessage(0);
        }
    }

    //下载m3u8属性文件
    public class DownloadM3u8Thread extends Thread {

        private boolean running = true;

        @Override
        public void run() {
            parsePlaylist();
        }

        private void parsePlaylist() {
            try {
                // Each plan gets its own folder under external storage, keyed by uid and then
                // planId, with segments in a ts/ subfolder.
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/tianyi/video/" + currentVideo.uid + "/" + currentVideo.planId;
                File file = new File(filePath);
                if (!file.exists() && !file.isDirectory()) {
                    file.mkdirs();
                }
                File m3u8File = new File(file.getPath() + "/" + currentVideo.planId + ".m3u8");
                // Recorded before the fetch so checkFileSize can find the folder later.
                currentVideo.downloadPath = m3u8File.getPath();
                URL url = new URL(currentVideo.downLoadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m3u8File)));
                String line;
                List<String> urls = new ArrayList<>();
                List<String> localPaths = new ArrayList<>();
                boolean firstLine = true;
                while ((line = reader.readLine()) != null) {
                    if (!running) {
                        writer.close();
                        reader.close();
                        return;
                    }
                    // Lines without "#" are segment URIs; they are fetched from videoHost plus "/"
                    // plus the line.
                    if (!line.startsWith("#")) {
                        urls.add(currentVideo.videoHost + "/" + line);
                        String segmentName = line.substring(line.lastIndexOf("/") + 1, line.length());
                        // For example, "seg/abc.ts?t=1" gives the name "abc.ts?t=1", which becomes
                        // "<filePath>/ts/abc.ts.teldeto". The leading newline acts as the line
                        // separator in the saved file.
                        String localPath = "\n" + filePath + "/ts/" + segmentName.substring(0, segmentName.contains("?") ? segmentName.indexOf("?") : segmentName.length()) + ".teldeto";
                        writer.write(localPath);
                        localPaths.add(localPath.replace("\n", ""));
                    } else {
                        // Every line except the first is written with a newline in front, so the
                        // saved playlist has no trailing newline.
                        if (!firstLine) {
                            line = "\n" + line;
                        }
                        writer.write(line);
                    }
                    firstLine = false;
                }
                writer.close();
                reader.close();
                synchronized (DownLoadVideoService.this) { // a pause (stopDownloads) comes before or after, not between
                if (running && currentVideo != null) {
                    String fileKey = currentVideo.downLoadUrl.substring(0, currentVideo.downLoadUrl.contains("?") ? currentVideo.downLoadUrl.indexOf("?") : currentVideo.downLoadUrl.length());
                    sharedPrefs = getSharedPreferences(fileKey.replace("/", "").replace(".", ""), MODE_PRIVATE);
                    prefsEditor = sharedPrefs.edit();
                    // The playlist counts as one unit, so the counter starts at 1. With 10
                    // segments, videoLength is 11, and completion means the counter has also
                    // reached 11.
                    currentVideo.videoLength = urls.size() + 1;
                    currentVideo.videoCurrentLength += currentVideo.videoCurrentLength == 0 ? 1 : 0;
                    saveCurrent();
                    startSegmentDownloads(urls, localPaths);
                }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                setStatusWithDesc(4, "\u8fde\u63a5\u8d85\u65f6");
                handler.sendEmptyMessage(2);
            } catch (ConnectException e) {
                setStatusWithDesc(0, "\u65e0\u7f51\u7edc");
                handler.sendEmptyMessage(2);
            } catch (MalformedURLException e) {
                setStatusWithDesc(4, "\u89c6\u9891\u5730\u5740\u4e0d\u5b58\u5728");
                handler.sendEmptyMessage(2);
            } catch (IOException e) {
                // The same 160-minute rule as the segment threads, measured from
                // currentVideo.time.
                long time = System.currentTimeMillis() - currentVideo.time;
                if ((time / 1000) / 60 <= 160) { //请求时间未超过160分钟时标记为下载失败
                    setStatusWithDesc(4, "");
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                } else { // the address has expired: ask for a new one, as the segment threads do
                    requestNewUrl();
                }
            }
        }

        public void cancel() {
            running = false;
        }
    }

    //开启子线程下载ts视频片段
    private synchronized void startSegmentDownloads(List<String> urls, List<String> localPaths) {
        // With one thread, the i == 1 bound takes the whole list: 10 URLs give one thread holding
        // all 10.
        int threadNum = 1;
        int threadCount = urls.size() / threadNum;
        downloadThreads = new ArrayList<>();
        int endCount = threadCount;
        int count = 0;
        for (int i = 1; i <= threadNum; i++) {
            List<String> segmentUrl = new ArrayList<>();
            List<String> segmentPath = new ArrayList<>();
            for (int j = count; j < (i == 1 ? urls.size() : endCount); j++) {
                segmentUrl.add(urls.get(j));
                segmentPath.add(localPaths.get(j));
            }
            downloadThreads.add(new DownLoadVideoRunnable(segmentUrl, segmentPath));
            downloadThreads.get(i - 1).start();
            count = endCount;
            endCount += threadCount;
        }
    }

    //设置当前状态，和下载失败的原因描述
    private void setStatusWithDesc(int status, String desc) {
        // Unlike setStatus, this does not cancel threads, because it is called from the failing
        // thread itself before it exits.
        if (currentVideo != null) {
            currentVideo.filderDesc = desc;
            currentVideo.downLoadStatus = status;
            saveCurrent();
        }
    }

    /**
     * Created when the service is constructed on the main thread, so completion and removal logic
     * runs there rather than on download threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    TLog.logDebug("DownLoadVideoService", "videoLength = " + currentVideo.videoLength + " videoCurrentLength = " + currentVideo.videoCurrentLength);
                    // Completion requires that the counter has reached the playlist count. For
                    // example, 11 of 11 succeeds, while 9 of 11 means some segments were never
                    // counted.
                    if (currentVideo.videoCurrentLength >= currentVideo.videoLength) {
                        checkFileSize();
                        removeCurrent();
                        sendBroadcast(new Intent("com.gn100.action.FINISH_DOWNLOAD"));
                    } else {
                        // An incomplete result is treated as failure: the progress is reset, the
                        // stored segment marks are cleared, and status 4 is saved before moving
                        // on.
                        currentVideo.videoCurrentLength = 0;
                        currentVideo.filderDesc = "\u4e0b\u8f7d\u5931\u8d25\u8bf7\u91cd\u65b0\u4e0b\u8f7d";
                        currentVideo.downLoadStatus = 4;
                        DownloadVideoManager.getInstance(DownLoadVideoService.this).clearPrefs(currentVideo.downLoadUrl);
                        saveCurrent();
                        removeCurrent();
                    }
                    break;
                case 2:
                    // The failing thread has already saved its status, so this only moves to the
                    // next item.
                    removeCurrent();
                    break;
                case 9:
                    // Same logic as refresh, posted to this handler.
                    loadVideoList();
                    if (!downloading) {
                        selectNext();
                    }
                    break;
            }
        }
    };

    //保存下载信息到数据库
    private void saveCurrent() {
        // Writes the whole currentVideo record, so every field changed since the last save is
        // persisted together.
        dbManager.updateVideo(currentVideo);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                // On a non-Wi-Fi connection, downloading continues only if the mobile-data setting
                // is on; otherwise the current item is set to status 0 and its threads stop.
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    if (!AppContext.getBooleanConfig("moveInternetDownloadUpload", false)) {
                        setStatus(0);
                    } else {
                        ToastUtil.showToast("\u6b63\u5728\u4f7f\u75282G/3G/4G\u7f51\u7edc\u4e0b\u8f7d");
                        if (!downloading) {
                            loadVideoList();
                            selectNext();
                        }
                    }
                } else {
                    if (!downloading) {
                        loadVideoList();
                        selectNext();
                    }
                }
            } else {
                // No active network: stop the current item and save status 0.
                setStatus(0);
            }
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void requestNewUrl() {
        // Asynchronous; the new address arrives in urlResponseHandler, which restarts the
        // download.
        GN100Api.requestDownloadUrl(currentVideo.planId + "", "", urlResponseHandler);
    }

    private TextHttpResponseHandler urlResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Every failure code is ignored, so currentVideo is left as the failing thread left
            // it.
            switch (statusCode) {
                case 404:
                    break;
                case 401:
                    break;
                case 500:
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DownloadUrlResult urlResult = StringUtil.fromJson(responseString, DownloadUrlResult.class);
            if (urlResult != null && urlResult.OK() && urlResult.result != null) {
                boolean fountInfo = false;
                for (DownloadUrlResult.ResultBean resultBean : urlResult.result) {
                    // Prefers an address with the same definition; if several match, the last one
                    // wins.
                    if (currentVideo.definition.equals(resultBean.clear)) {
                        currentVideo.downLoadUrl = resultBean.url;
                        fountInfo = true;
                    }
                }
                if (!fountInfo) {
                    // With no match, falls back to the first result and adopts its definition as
                    // well.
                    currentVideo.downLoadUrl = urlResult.result.get(0).url;
                    currentVideo.definition = urlResult.result.get(0).clear;
                }
                // Resets the clock so the 160-minute rule counts from the new address.
                currentVideo.time = System.currentTimeMillis();
                startDownload();
            } else {
                setStatus(4);
            }
        }
    };

    private void registerObserver() {
        // The observer receives this handler; case 9 reloads the queue when nothing is
        // downloading.
        contentObserver = new DownLoadVideoDBManger.DownloadContentObserver(this, handler);
        getContentResolver().registerContentObserver(DownloadVideoProvider.CONTENT_URI, true, contentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Cancels worker threads, then removes the receiver and observer registered in onCreate.
        stopDownloads();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
}
