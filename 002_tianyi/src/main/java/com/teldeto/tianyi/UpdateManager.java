/*
 * Checks the server for a newer app version and then either queues a Wi-Fi-only download silently
 * or shows an update dialog. checkVersion shows a progress dialog only for a manual check and
 * requests the latest version. The response handler dismisses that dialog, parses the body into
 * versionResult and passes the release URL to handleVersion. handleVersion records in the app
 * config whether a newer version exists, and promptUpdate either enqueues a DownloadManager
 * request or limits how often the dialog appears using the saved "versionUpdateTime". The dialog
 * buttons hand the URL to DownloadApkService, and every step after the response reads
 * versionResult.
 */
package com.teldeto.tianyi;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.UpdateVersionResult;
import com.teldeto.tianyi.service.DownloadApkService;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.dialog.ConfirmDialog;

import org.apache.http.Header;

public class UpdateManager {
    private Activity activity;
    /**
     * When true, progress, "already latest" and failure feedback are shown to the user; an
     * automatic check stays silent.
     */
    private boolean manualCheck;
    private boolean downloadInBackground;
    /**
     * Filled by the last successful response; handleVersion, promptUpdate, downloadApk and the
     * dialog all read it.
     */
    private UpdateVersionResult.ResultEntity versionResult;
    public static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * 更新管理器构造函数
     *
     * @param manualCheck         手动检查：用户手动点击检查，而非程序初始化时进行检查
     * @param downloadInBackground 后台下载：开启后，仅在wifi情况下检测到新版本时自动下载
     */
    public UpdateManager(Activity activity, boolean manualCheck, boolean downloadInBackground) {
        this.activity = activity;
        this.manualCheck = manualCheck;
        this.downloadInBackground = downloadInBackground;
    }

    public void checkVersion() {
        if (manualCheck) {
            String msg = activity.getString(R.string.tip_check_version);
            DialogUtil.showProgressDialog(activity, msg, false);
        }
        GN100Api.getLatestVersion(responseHandler);
    }

    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(TAG, "response=" + responseString);
            // Dismissed before parsing, so the progress dialog closes even when the body is
            // malformed.
            DialogUtil.dismissProgressDialog();
            try {
                UpdateVersionResult updateVersionResult = new Gson().fromJson(responseString, UpdateVersionResult.class);
                // A result that is not OK ends the check with no message, even for a manual check.
                if (updateVersionResult.OK()) {
                    versionResult = updateVersionResult.result;
                    String udpateUrl = versionResult.download.release;
                    TLog.log(TAG, "udpateUrl = " + udpateUrl);
                    handleVersion(udpateUrl);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                if (manualCheck) {
                    ToastUtil.showToast("获取数据异常...");
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
            DialogUtil.dismissProgressDialog();
            // Only a manual check reports a network failure; a failed automatic check passes
            // without any message.
            if (manualCheck) showCheckFailed();
        }
    };

    private void showCheckFailed() {
        DialogUtil.showMessageDialog(activity, activity.getString(R.string.tip_check_version_failed));
    }

    private void showLatestVersion() {
        ToastUtil.showToast(activity.getString(R.string.tip_last_version));
    }

    private void handleVersion(String udpateUrl) {
        // 当前版本不是最新版本,保存最新版本信息并提示用户更新
        if (isNewVersion(udpateUrl)) {
            // The flag is stored as the string "true" or "false" in the app config.
            AppContext.getInstance().setConfig("app_config_has_new_version", String.valueOf(true));
            promptUpdate(udpateUrl);
            // 当前已是最新版本
        } else {
            AppContext.getInstance().setConfig("app_config_has_new_version", String.valueOf(false));
            if (manualCheck) {
                showLatestVersion();
            }
        }
    }

    /**
     * 是否有可用的新版本
     */
    private boolean isNewVersion(String udpateUrl) {
        // A version counts as new when the installed version code is below the server's and the
        // URL is non-empty and starts with "http", a test that also accepts https URLs.
        return TDevice.getVersionCode(AppContext.getInstance().getPackageName()) < versionResult.versionCode && !TextUtils.isEmpty(udpateUrl) && (udpateUrl.startsWith("http") || udpateUrl.startsWith("https"));
    }

    /**
     * 检测到新版本时，提示用户更新
     */
    private void promptUpdate(String udpateUrl) {
        // 启用后,开启wifi时自动下载更新
        if (AppContext.readBoolean("app_config_version_update_internet_download", false) && downloadInBackground) {
            downloadApk(udpateUrl);
        } else {
            // Otherwise the dialog is limited by the time of the last prompt, stored as a
            // millisecond string; its default "0" makes the first check look far in the past, so
            // the dialog is shown.
            String updateTimeStr = AppContext.readString("versionUpdateTime", String.valueOf(0));
            long updateTime = Long.parseLong(updateTimeStr);
            long curTime = System.currentTimeMillis();
            // Whole hours since the last prompt: a prompt 13 hours ago gives 46,800,000 ms /
            // 3,600,000 = 13, which exceeds 12 and shows the dialog, while 12.9 hours truncates to
            // 12 and does not.
            int deltaTime = (int) ((curTime - updateTime) / 3600000); //1000*60*60; 时间间隔：小时
            // A forced update ignores the 12-hour limit, still resets the timestamp and shows the
            // dialog without a cancel option.
            if (1 == versionResult.force) {  //强制更新
                AppContext.saveString("versionUpdateTime", String.valueOf(System.currentTimeMillis()));
                showUpdateDialog(true, udpateUrl);
            } else {
                TLog.debug(TAG, "deltaTime = " + deltaTime);
                //距离上次提示超过12小时或手动检查时提示更新
                if (deltaTime > 12 || manualCheck) {
                    AppContext.saveString("versionUpdateTime", String.valueOf(System.currentTimeMillis()));
                    showUpdateDialog(false, udpateUrl);
                }
            }
        }
    }

    /**
     * 下载新版本程序
     */
    protected void downloadApk(String udpateUrl) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Repeats the URL test from isNewVersion; a URL that fails it only shows a toast and
        // queues nothing.
        if (!TextUtils.isEmpty(udpateUrl) && (udpateUrl.startsWith("http") || udpateUrl.startsWith("https"))) {
            Uri downloadUri = Uri.parse(udpateUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Only Wi-Fi is allowed, so on mobile data the request waits in DownloadManager until
            // Wi-Fi is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);   // 仅允许在wifi下下载

            // Background mode hides both the running notification and the downloads-list entry;
            // otherwise both are shown and the title carries the new version name.
            if (AppContext.readBoolean("app_config_version_update_internet_download", false) && downloadInBackground) {
                request.setShowRunningNotification(false);  // 下载中通知栏是否显示
                request.setVisibleInDownloadsUi(false);     // 下载完成后是否在该下载页面里显示
            } else {
                request.setShowRunningNotification(true);  // 下载中通知栏显示
                request.setVisibleInDownloadsUi(true);     // 下载完成后是否在该下载页面里显示
                String title = "翼学堂课堂：" + versionResult.versionName;
                request.setTitle(title);
            }
            try {
                // A failure to enqueue is only printed, so the caller gets no signal that no
                // download was queued.
                downloadManager.enqueue(request);   // 添加下载任务
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast("不规范的URL");
        }

    }

    /**
     * 在应用内下载新版本（DownloadApkService 下载完成后安装）
     */
    private void downloadInApp(String udpateUrl) {
        // The URL and version name are passed to DownloadApkService as extras. BIND_AUTO_CREATE
        // creates the service, and because the connection callbacks are empty, nothing here talks
        // to it afterwards.
        Intent intent = new Intent(activity, DownloadApkService.class);
        intent.putExtra("download_url", udpateUrl);
        intent.putExtra("title", versionResult.versionName);
        // Binding goes through the application context, so the binding is not tied to this
        // activity's lifetime.
        activity.getApplicationContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示版本更新通知对话框
     */
    private void showUpdateDialog(boolean forceUpdate, final String udpateUrl) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ConfirmDialog dialog = new ConfirmDialog(activity, R.style.confirm_dialog);

        View view = inflater.inflate(R.layout.dialog_update_version, null);

        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setContentView(view);
        // Neither Back nor a touch outside closes the dialog, so only the buttons dismiss it; in
        // forced mode that leaves just the update button.
        dialog.setCancelable(false);  //设置点击Back按键不能取消Dialog显示
        dialog.setCanceledOnTouchOutside(false);  //设置点击屏幕其他地方不会消失

        RelativeLayout laytManual = (RelativeLayout) view.findViewById(R.id.rl_update_nom);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        Button sureBtn = (Button) view.findViewById(R.id.sure);
        Button sureBtnForce = (Button) view.findViewById(R.id.update_right_now);

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextView txtContent = (TextView) view.findViewById(R.id.body);
        // Forced mode hides the cancel and confirm pair and shows only the single update-now
        // button.
        if (forceUpdate) {   //强制更新
            laytManual.setVisibility(View.GONE);
            sureBtnForce.setVisibility(View.VISIBLE);
        } else {
            laytManual.setVisibility(View.VISIBLE);
            sureBtnForce.setVisibility(View.GONE);
        }
        String title = "翼学堂学堂：" + versionResult.versionName;
        titleTv.setText(title);
        // The server's description is rendered as HTML.
        txtContent.setText(Html.fromHtml(versionResult.description));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling resets the timestamp, so the next automatic check must wait more than
                // 12 hours before prompting again.
                AppContext.saveString("versionUpdateTime", String.valueOf(System.currentTimeMillis()));
                dialog.dismiss();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadInApp(udpateUrl);
                dialog.dismiss();
            }
        });

        sureBtnForce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadInApp(udpateUrl);
                dialog.dismiss();
            }
        });
    }
}
