/*
 * On start-up the application sets up the shared HTTP clients, Umeng push registration, a
 * user-change broadcast receiver and the Universal Image Loader, and keeps itself in a static
 * field for global access. Config methods pass straight through to the AppConfig singleton, and
 * the cache helpers measure or clear the internal files, cache and external cache folders. The
 * receiver runs push setup again whenever the user-change broadcast arrives, so the push alias
 * follows the current user id. The version-based "first" checks compare a stored version code with
 * the installed one.
 */
package com.teldeto.tianyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.BaseApplication;
import com.teldeto.tianyi.cache.DataCleanManager;
import com.teldeto.tianyi.util.CommonUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.MethodsCompat;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;

import java.io.File;
import java.util.Properties;

/**
 * 应用程序Application类：用于保存和调用全局应用配置及访问网络数据
 * 
 */
public class AppContext extends BaseApplication {
    /** 圆形头像显示  配置信息 */
    public DisplayImageOptions roundAvatarOptions;
    /**
     * These option sets stay null until initImageLoader runs in onCreate. Each one shows its own
     * placeholder drawable while loading and on failure.
     */
    public DisplayImageOptions cycleAvatarOptions;
    public DisplayImageOptions courseOptions;
    public DisplayImageOptions moreTypeOptions;
    /** banner显示配置信息 */
    public DisplayImageOptions bannerOptions;
    /** 广播接收者 */
    private MyReceiver receiver;
    private String tag = "AppContext";

    /**
     * Returns null until onCreate has assigned it.
     */
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init steps, so code that runs during them can already reach
        // getInstance.
        instance = this;
        // 设置运行时的http请求
        initHttpClients();
        // 注册Umeng push推送
        initPush();
        // 动态注册用户切换广播
        initReceiver();
        // 设置图片加载器
        initImageLoader();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the receiver that initReceiver registered.
        unregisterReceiver(receiver);
    }

    /**
     * 设置运行时的http请求
     */
    private void initHttpClients() {
        // Both clients share one persistent cookie store, so a cookie received through either
        // client is sent by the other and is kept across restarts. Each client uses a 5000 ms
        // timeout.
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.setTimeout(5000);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        mHttpClient.setCookieStore(myCookieStore);// 设置cookie
        ApiHttpClient.setHttpClient(mHttpClient);

        SyncHttpClient mSyncHttpClient = new SyncHttpClient();
        mSyncHttpClient.setTimeout(5000);
        mSyncHttpClient.setCookieStore(myCookieStore);// 设置cookie
        ApiHttpClient.setHttpClient(mSyncHttpClient);
        // Sets TLog's logEnabled flag to false for the rest of the run; nothing in this class sets
        // it back.
        TLog.logEnabled = false;
    }

    /**
     * 注册Umeng push推送
     */
    private void initPush() {
    	TLog.info(tag, "youMengPush");
        // The registration callbacks only log the returned device token or the error text.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                TLog.info(tag, "device_token_onSuccess = " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // 注册失败会返回错误信息
                TLog.info(tag, "device_token_onFailure = " + s + " " + s1);
            }

        });
        // Binds the current user id from UserManager as an alias of type "tianyi_push_alias_key",
        // and the result callback ignores the outcome. Because initPush runs again on the
        // user-change broadcast, the alias is added again for each new user id.
        mPushAgent.addAlias(String.valueOf(UserManager.getInstance().getUid()), "tianyi_push_alias_key",
            new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    return;
                }
            });
        // 添加自定义跳转行为
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The message's custom payload is passed as text to CommonUtil.handlePushCustom
                // and then logged.
                CommonUtil.handlePushCustom(context, msg.custom.toString());
                TLog.info(tag, "跳转 body :" + msg.custom.toString());
            }
        });
    }

    /**
     * 设置图片加载器
     */
    private void initImageLoader() {
        // These default options apply to loads that pass no options of their own: memory and disk
        // caching, with no placeholder image.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        roundAvatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_round_avatar_icon)
            .showImageOnFail(R.drawable.default_round_avatar_icon).cacheInMemory(true).cacheOnDisk(true).build();

        cycleAvatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_cycle_avatar_icon)
            .showImageOnFail(R.drawable.default_cycle_avatar_icon).cacheInMemory(true).cacheOnDisk(true).build();

        courseOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_course_icon)
            .showImageOnFail(R.drawable.default_course_icon).cacheInMemory(true).cacheOnDisk(true).build();

        moreTypeOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.more_type_bg)
            .showImageOnFail(R.drawable.more_type_bg).cacheInMemory(true).cacheOnDisk(true).build();

        bannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_banner_icon)
            .showImageOnFail(R.drawable.default_banner_icon).cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
            getApplicationContext());
        // The loader uses three threads. The LIFO order set below makes the most recently queued
        // image load first.
        builder.threadPoolSize(3);
        builder.threadPriority(3);
        // The frequency-limited memory cache is capped at 2 MB, that is 2 * 1024 * 1024 =
        // 2,097,152 bytes, and drops the least used entries first.
        builder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
        builder.memoryCacheSize(2 * 1024 * 1024);
        // Disk-cached files go into "imageloader/Cache" under the app's own cache directory, each
        // named by the MD5 of its URL.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
        builder.diskCache(new UnlimitedDiskCache(cacheDir));
        // Only one decoded size of each image is kept in memory.
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(options);
        // Image downloads use a 5 s connect timeout and a 30 s read timeout.
        builder.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000));
        builder.writeDebugLogs();
        // 将配置好的appConfig配置到图片加载器中
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * 保存配置
     * 
     * @param key
     * @param value
     */
    public void setConfig(String key, String value) {
        AppConfig.getInstance(this).setProperty(key, value);
    }

    /**
     * 获取配置
     * 
     * @param key
     * @return
     */
    public String getConfig(String key) {
        return AppConfig.getInstance(this).getProperty(key);
    }

    /**
     * 删除配置
     * 
     * @param keys
     */
    public void removeConfig(String... keys) {
        AppConfig.getInstance(this).removeProperties(keys);
    }

    /**
     * 更新配置
     * 
     * @param props
     */
    public void updateConfig(Properties props) {
        AppConfig.getInstance(this).updateProperties(props);
    }

    /**
     * 获取缓存大小
     * 
     * @return
     */
    public long getCacheSize() {
        // Adds up the files directory, the cache directory and, on newer systems, the external
        // cache. For example, 1 MB + 2 MB + 3 MB external gives 6 MB.
        File filesdir = getFilesDir();
        File cachedir = getCacheDir();
        long FilesSize = FileUtil.getDirSize(filesdir);
        long CacheSize = FileUtil.getDirSize(cachedir);
        long CacheSizes = FilesSize + CacheSize;
        // The external cache is counted only on API level 8 (FROYO) or later, the same condition
        // clearAppCache uses.
        if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
            File externCacheDir = MethodsCompat.getExternalCacheDir(this);
            long externCacheSize = FileUtil.getDirSize(externCacheDir);
            CacheSizes += externCacheSize;
        }
        return CacheSizes;
    }

    /**
     * 清除应用程序缓存
     */
    public void clearAppCache() {
        // Clears the internal cache and app data first, then the external cache on API 8 or later.
        DataCleanManager.cleanInternalCache(this);
        DataCleanManager.cleanAppData(this);
        if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
            DataCleanManager.cleanCustomCache(MethodsCompat.getExternalCacheDir(this));
        }
    }

    /**
     * 判断当前版本版本号是否大于等于某个值的方法
     * 
     * @param VersionCode 版本号
     */
    public static boolean isSdkAtLeast(int VersionCode) {
        // Example: on a device running API 21, isSdkAtLeast(8) returns true and isSdkAtLeast(23)
        // returns false.
        return android.os.Build.VERSION.SDK_INT >= VersionCode;
    }

    /**
     * 判断是否是第一次启动
     */
    public static boolean isFirstInstall() {
        // The default of -1 means a missing key makes any non-negative version code count as a
        // first install. This method only reads the value, so it keeps returning true until the
        // current version code is stored under "first_install" somewhere else.
        if (getPreferenceInt("first_install", -1) < TDevice.getVersionCode()) {
            return true;
        }
        else {
            return false;
        }
    }

    // 记录第一次播放视频的本地缓存
    public static boolean isFirstPlayVideo() {
        boolean flag = false;
        // The current version is stored on every call, so only the first call after an install or
        // upgrade returns true. Example: saved 12 and installed 13 gives true and stores 13; the
        // next call then reads 13 and returns false.
        int savedVersion = getPreferenceInt("first_playvideo", -1);
        int now = TDevice.getVersionCode();
        if (savedVersion < now) {
            flag = true;
        }
        setPreferenceInt("first_playvideo", now);
        return flag;
    }

    // 用户切换
    private void initReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the "com.gn100.action.USER_CHANGE" action is delivered to the receiver.
        filter.addAction("com.gn100.action.USER_CHANGE");
        registerReceiver(receiver, filter);
    }

    // 广播接受者
    private class MyReceiver extends BroadcastReceiver {

        /**
         * Only push registration and the alias are redone here; the HTTP clients and the image
         * loader stay as they were.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 用户切换重新注册 友盟推送
            initPush();
        }
    }
}
