/*
 * Downloads one APK while bound and installs it when the transfer ends. onBind reads the URL and
 * title from the intent, builds the target path and starts downloadTask on a new thread.
 * downloadFile streams the body to disk and posts 10% progress steps to the handler. The handler,
 * on the main thread, updates notification 0 and installs on message 0. Unbinding cancels the
 * notification.
 */
package com.teldeto.tianyi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.teldeto.tianyi.AppConfig;
import com.teldeto.tianyi.interf.ICallbackResult;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkService extends Service {

    public static final String TAG = DownloadApkService.class.getSimpleName();

    public class DownloadBinder extends Binder {

    }

    private DownloadBinder binder;
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private String downloadUrl;
    /**
     * Template whose %s is filled with the intent's title in onBind.
     */
    private String notificationTitle = "\u6b63\u5728\u4e0b\u8f7d %s";
    /**
     * Starts as the folder and is replaced in onBind by the full file path.
     */
    private String savePath = AppConfig.downloadDirPath;
    private int progress = 0;
    private ICallbackResult callback;
    private boolean downloaded = false;
    /**
     * Set when the handler applies 100% progress, just before stopSelf.
     */
    private boolean finished = false;

    @Override
    public void onCreate() {
        super.onCreate();
        TLog.logInfo(TAG, "onCreate");
        File downloadDir = new File(savePath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        binder = new DownloadBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true);
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        TLog.logInfo(TAG, "onBind");
        downloadUrl = intent.getStringExtra("download_url");
        // The template is formatted in place, so a later bind finds no %s left and keeps the first
        // title.
        notificationTitle = String.format(notificationTitle, intent.getStringExtra("title"));

        savePath = AppConfig.downloadDirPath + File.separator + getFileName(downloadUrl);
        // Every bind starts a fresh download thread.
        new Thread(downloadTask).start();

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TLog.logInfo(TAG, "onUnbind");
        notificationManager.cancel(0);
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        TLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    private String getFileName(String downloadUrl) {
        String name = "";
        // Returns "" for a null or empty URL; otherwise it returns the part from the last "/"
        // onward.
        if(!TextUtils.isEmpty(downloadUrl)){
            name = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        }
        return name;
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            File apkFile = new File(savePath);
            try {
                downloadFile(downloadUrl, apkFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including the 404 exception, ends the thread and removes the
                // notification.
                notificationManager.cancel(0);
            }
        }
    };

    /**
     * 下载文件
     */
    public long downloadFile(String uri, File file) throws Exception {
        long totalSize = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            int size = conn.getContentLength();
            int status = conn.getResponseCode();
            // Only 404 is rejected here before reading the body.
            if (status == 404) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();

            int readSize = 0;
            // Passing false overwrites any earlier file at the same path.
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];

            int lastProgress = 0;
            while ((readSize = (is.read(buffer))) > 0) {
                fos.write(buffer, 0, readSize);
                totalSize += readSize;
                // The first read always posts 10. After that, a step of 10 is posted when the
                // percentage is at least 10 above the last step: with size 1000, reaching 200
                // bytes gives 20 - 10 >= 10, so it posts 20. Only one step is posted per read.
                if (lastProgress == 0 || ((int) (totalSize * 100 / size)) - 10 >= lastProgress) {
                    lastProgress += 10;
                    //发送进度更新消息
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = lastProgress;
                    handler.sendMessage(msg);
                    if(callback != null){
                        callback.onResult(this.progress);
                    }
                }
            }
            // Posted after the stream ends; the handler installs the file.
            handler.sendEmptyMessage(0);
            downloaded = true;
        }  finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

    /**
     * Built during service construction on the main thread, so notification updates and
     * installation run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://下载完成，安装app文件
                    notificationManager.cancel(0);
                    installApk();
                    break;
                case 1://更新下载进度
                    progress = msg.arg1;
                    // Below 100 shows a progress bar. At 100 the notification is marked complete
                    // and dismissible, and the service stops itself.
                    if(progress < 100){
                        notificationBuilder.setProgress(100,progress,false)
                                .setContentTitle(notificationTitle + "("+ progress +"%)");
                    } else{
                        notificationBuilder.setContentTitle("\u4e0b\u8f7d\u5b8c\u6210")
                                .setProgress(0,0,false)
                                .setOngoing(false);
                        finished = true;
                        stopSelf();
                    }
                    notificationManager.notify(0, notificationBuilder.build());
                    break;
                case 2:
                    notificationManager.cancel(0);
                    break;
            }
        }
    };

    private void installApk() {
        File apkFile = new File(savePath);
        // Installs only if the file is present at savePath.
        if (apkFile.exists()){
            TDevice.installApk(this,apkFile);
        }
    }

}
