/*
 * Runs the splash screen: it shows a stored advertising image, counts down three seconds, requests
 * the phone state permission and then moves to the next screen. Three flags gate the exit:
 * permissionGranted, countdownFinished and adClicked. The skip button, the countdown, the
 * permission result and the return from an ad link each call enterMainScreen, but only when the
 * other conditions already hold. At the same time it asks the server for a new splash image and
 * downloads it on a background thread for a later launch. The next screen is chosen from the app's
 * first-install state and a persisted install record.
 */
package com.teldeto.tianyi.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseApplication;
import com.teldeto.tianyi.bean.ChoiceCity;
import com.teldeto.tianyi.bean.UpdateSplashResult;
import com.teldeto.tianyi.cache.DataCleanManager;
import com.teldeto.tianyi.util.ACache;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.ImageUtils;
import com.teldeto.tianyi.util.SharePreference;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class AppStart extends Activity {
    private static final String TAG = AppStart.class.getCanonicalName();
    /**
     * 是否第一次安装
     */
    private boolean firstInstall = false;
    private Bitmap splashBitmap = null;
    private Bitmap secondSplashBitmap = null;
    private String courseId = "";
    private String planId = "";

    /**
     * Preference keys for whether a splash file was fully downloaded, the url it came from, and
     * the link opened when it is tapped.
     */
    private final String downloadFlagKey = "IS_STARTIMAGE_DOWNLOAD";
    private final String imgUrlKey = "STARTIMAGE_DOWNLOAD_IMGURL";
    private final String linkKey = "STARTIMAGE_DOWNLOAD_LINK";

    private ImageView startBgImage;
    private TextView countdownText;
    private LinearLayout skipLayout;

    private final int MSG_COUNTDOWN  = 100;
    private final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Request code used when opening the ad link; its result ends the pause that an ad click
     * causes.
     */
    private final int SETTINGS_REQUEST_CODE = 1001;

    /**
     * enterMainScreen runs once the permission is granted, the countdown or skip has finished, and
     * no ad page is open.
     */
    private boolean permissionGranted = false;
    private boolean countdownFinished = false;
    private boolean adClicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TDevice.setFullScreen(this);
        try {
            // A launch by uri can carry courseID and planID query parameters, which are passed on
            // to the next screen; getQueryParameter gives null for a parameter that is absent.
            Uri uri = getIntent().getData();

            if (uri != null) {
                courseId = uri.getQueryParameter("courseID");
                planId = uri.getQueryParameter("planID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(View.inflate(this, R.layout.activity_app_start, null));
        startBgImage = (ImageView) findViewById(R.id.iv_start_bg);
        skipLayout = (LinearLayout) findViewById(R.id.ll_start_skip);
        countdownText = (TextView) findViewById(R.id.tv_start_eclips);

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping counts as a finished countdown, so a later permission result or ad
                // return also proceeds.
                countdownFinished = true;
                if (permissionGranted && !adClicked) {
                    enterMainScreen();
                }
            }
        });

        showStartImage();
        // The splash request runs asynchronously, and its result only changes the stored image
        // file, which showStartImage reads on a later launch.
        GN100Api.fetchSplash(splashResponseHandler);

        // When the permission is already held the flag is set here; otherwise
        // onRequestPermissionsResult sets it.
        if (requestPhonePermission())
            permissionGranted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start stores the name and id of a freshly constructed ChoiceCity as the current
        // city.
        final ChoiceCity baseCity = new ChoiceCity();
        AppContext.getInstance().setConfig("user.currentCity",baseCity.name);
        AppContext.getInstance().setConfig("user.currentCityId",String.valueOf(baseCity.id));
        if (timer != null) {
            // the countdown starts once; it goes on while the ad page is open
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        };
        // After a 200 ms delay the image and skip button appear, and the timer fires at once and
        // then every 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startBgImage.setVisibility(View.VISIBLE);
                    skipLayout.setVisibility(View.VISIBLE);
                    // The timer thread only posts a message; the countdown and the view changes
                    // happen on the main thread in countdownHandler.
                    timer.schedule(timerTask, 0, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    private void showStartImage() {
        boolean showDownloadImage = false;
        boolean ifDownload = SharePreference.getBooleanPref(downloadFlagKey, false);
        File file = new File(FileUtil.getSplashPath());
        // The downloaded image is used only if the flag was set after a completed download and the
        // file is present; otherwise startBgImage is left unchanged and gets no click action.
        if (ifDownload && file.isFile() && file.exists()) {
            showDownloadImage = true;
        }
        if (showDownloadImage) {
            final String linkUrl = SharePreference.getStringPref(linkKey, "");
            final Bitmap bitmap = ImageUtils.loadBitmap(FileUtil.getSplashPath());
            startBgImage.setImageDrawable(new BitmapDrawable(bitmap));
            startBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored link makes the image do nothing on tap; otherwise adClicked
                    // holds the exit back until the ad activity returns.
                    if (!linkUrl.isEmpty()) {
                        //do navigation.
                        adClicked = true;
                        UIHelper.openAdLink(AppStart.this, linkUrl, SETTINGS_REQUEST_CODE);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SETTINGS_REQUEST_CODE:
                // On return from the ad link, leave at once if the other two conditions were met
                // while it was open.
                adClicked = false;
                if (permissionGranted && countdownFinished) {
                    enterMainScreen();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no more countdown messages are posted after the activity is gone.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        recycleBitmap(splashBitmap);
        recycleBitmap(secondSplashBitmap);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first install the image cache and all app caches are cleared, and failures are only
        // logged.
        if (AppContext.isFirstInstall()) {
            try {
                clearImageCache();
                DataCleanManager.clearAllCache(AppContext.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is the package folder on external storage. Without the permission checked below,
        // the install state comes from the config key, defaulting to true. With it, a record in an
        // ACache in this folder decides, and any error falls back to the config.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getPackageName());

        //无权限时按配置判断是否首次安装
        if (!TDevice.hasPermission(this, 110)) {
            Log.d("wyz", "权限申请失败");
            firstInstall = AppContext.getBooleanConfig("first_install_app", true);
        } else {
            try {
                file.mkdirs();
                Object installRecord = ACache.get(file).getAsObject("first_install_app");
                Log.d("wyz", "是不是第一次安装:" + installRecord);
                if (installRecord == null) {
                    //首次安装
                    firstInstall = true;
                } else {  //非首次安装
                    firstInstall = false;
                }
            } catch (Exception e) {  //异常均按之前的方式走
                firstInstall = AppContext.getBooleanConfig("first_install_app", true);
            }
        }

    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Shows the current number before decrementing. Starting from 3, the text
                    // reads 3, 2, 1, 0, and the exit check runs on the fourth tick, about three
                    // seconds after the timer starts.
                    countdownText.setText("" + countdownSeconds);
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                    } else {
                        //jump to main page.
                        countdownFinished = true;
                        if (permissionGranted && !adClicked) {
                            enterMainScreen();
                        }
                        // The timer is cancelled even when the exit is held back, so the text
                        // stays at 0 while waiting.
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void enterMainScreen() {
        // There are three routes. A first install goes to the guide screen with the course and
        // plan ids as extras. Otherwise firstInstall from onResume selects showHome, and all other
        // cases go to showLoginHome. finish then removes the splash screen from the back stack.
        if (AppContext.isFirstInstall()) {
            Intent intent = new Intent(AppStart.this, RookieGuideActivity.class);
            if (courseId != null)
                intent.putExtra("EXTRA_COURSE_ID", courseId);
            if (planId != null)
                intent.putExtra("EXTRA_PLAN_ID", planId);
            startActivity(intent);
        } else if (firstInstall) {
            UIHelper.showHome(getApplicationContext(),true,courseId,planId);
        } else {
            UIHelper.showLoginHome(this, courseId, planId);
        }
        finish();
    }

    private void clearImageCache() {
        // The directory is emptied on a new single-thread executor, so the deletion does not run
        // on the UI thread.
        final File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File[] files = cacheDir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        });

    }

    Timer timer = null;
    TimerTask timerTask = null;
    private int countdownSeconds = 3;

    /**
     * Back is ignored, so the splash is left only through the exit conditions.
     */
    @Override
    public void onBackPressed() {
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null) {
            bm.recycle();
        }
    }


    /**
     * 检查读取手机状态权限，未授予时发起申请
     */
    private boolean requestPhonePermission() {
        // Returns true only when READ_PHONE_STATE is already granted; otherwise the system dialog
        // is requested and the answer arrives in onRequestPermissionsResult.
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            granted = false;
        }
        return granted;
    }

    /**
     * 处理回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                permissionGranted = true;
                boolean permissionPhone = false;
                // Only the READ_PHONE_STATE entry is checked. A denial shows a toast, opens the
                // app settings page and finishes this screen without going on.
                for (int i = 0; i < grantResults.length; i++) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                        permissionPhone = grantResults[i] != PackageManager.PERMISSION_GRANTED;
                    } else {
                        continue;
                    }
                    if (permissionPhone) {
                        ToastUtil.showToast("请打开读取手机状态权限，不然无法使用免流量和支付功能！");
                        openAppSettings(this);
                        finish();
                        return;
                    }

                }
                // Proceeds now only if the countdown already ended and no ad page is open;
                // otherwise the countdown or the ad return will call enterMainScreen.
                if (countdownFinished && !adClicked) {
                    enterMainScreen();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private static void openAppSettings(Activity context) {
        try {

            // Builds a package: uri from the app's own package name for the settings screen; if
            // the package lookup fails, nothing is opened.
            Uri packageURI = Uri.parse("package:" + BaseApplication.getApp().getPackageManager().getPackageInfo(BaseApplication.getApp().getPackageName(), 0).packageName);
            //设置手动授权
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final TextHttpResponseHandler splashResponseHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                Gson gson = new Gson();
                UpdateSplashResult result = gson.fromJson(responseString, UpdateSplashResult.class);
                // Only a successful response with a non-empty image url starts a download. A
                // successful response without one clears the stored flag, url and link, so no old
                // image is shown next time.
                if(result.OK()) {
                    if(result.result != null && result.result.imgUrl != null && !result.result.imgUrl.isEmpty()) {
                        String oldUrl = SharePreference.getStringPref(imgUrlKey, "");
                        // The image is fetched again when the url changed or the stored file is
                        // not valid. The old file is deleted, and the new url and link are saved
                        // before the download starts.
                        if (!oldUrl.equalsIgnoreCase(result.result.imgUrl) || !FileUtil.isSplashValid()) {
                            FileUtil.deleteSplash();
                            SharePreference.setPref(imgUrlKey, result.result.imgUrl);
                            SharePreference.setPref(linkKey, result.result.link);
                            new DownloadImageThread(result.result.imgUrl).start();
                        }
                    }
                    else
                    {
                        SharePreference.setPref(downloadFlagKey, false);
                        SharePreference.setPref(imgUrlKey, "");
                        SharePreference.setPref(linkKey, "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.i("AppStart", "Update splash failed!");
        }
    };

    class DownloadImageThread extends Thread {
        String imageUrl;

        public DownloadImageThread(String imgUrl) {
            this.imageUrl = imgUrl;
        }

        @Override
        public void run() {
            super.run();
            try {
                downloadStartImage(imageUrl);
                // The flag is set only after downloadStartImage returns without throwing, so a
                // failed download is not marked as ready.
                SharePreference.setPref(downloadFlagKey, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String downloadStartImage(String imgurl) throws Exception {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            boolean ifDownload = SharePreference.getBooleanPref(downloadFlagKey, false);
            String strFileName = FileUtil.getSplashPath();
            File file = new File(FileUtil.getSplashPath());
            // The download is skipped when the flag is set and the file exists, and the path is
            // returned unchanged.
            if (!ifDownload || !file.isFile() || !file.exists()) {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(strFileName);

                URL url = new URL(imgurl);
                url.openConnection();
                is = url.openStream();

                // Copies the stream to the file in 2048-byte chunks until read returns -1.
                byte[] bs = new byte[2048];
                int len;//读取到的数据长度
                while ((len = is.read(bs)) != -1) {//未读到流末尾时继续
                    fos.write(bs, 0, len);//向文件里面写

                }
                fos.flush();
            }
            return strFileName;
        } catch (Throwable e) {
            // Any failure, including errors, is rethrown wrapped in an Exception. The finally
            // block closes both streams and ignores failures on close.
            throw new Exception(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
