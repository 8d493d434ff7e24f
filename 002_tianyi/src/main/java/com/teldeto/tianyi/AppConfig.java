/*
 * Stores settings as a java.util.Properties file named "config" in the app's private "config"
 * directory, reached through one shared instance, and also publishes the external-storage folders
 * used for images and downloads. Every read reloads the file from disk, and every write first
 * loads it, changes the loaded set and then rewrites the whole file.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
public class AppConfig {
    private Context context;
    private static AppConfig instance;

    // 图片文件夹路径
    public final static String imageDirPath = Environment.getExternalStorageDirectory()
        + File.separator + "Download" + File.separator + "GN100" + File.separator + "gn_img"
        + File.separator;
    // 保存的下载路径
    public final static String downloadDirPath = Environment.getExternalStorageDirectory()
        + File.separator + "Download" + File.separator + "GN100" + File.separator + "download";

    /**
     * The first call fixes the context. Later calls return that same instance and ignore their
     * argument.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
            instance.context = context;
        }
        return instance;
    }

    public String getProperty(String key) {
        Properties props = loadProperties();
        return (props != null) ? (props.getProperty(key)) : null;
    }

    /**
     * Any failure to open or parse the file, including a missing file on first run, is swallowed
     * and yields an empty Properties. Callers therefore always get a non-null object; the close in
     * finally also swallows its own exception when no stream was opened.
     */
    public Properties loadProperties() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File dirConf = context.getDir("config", context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + "config");
            props.load(fis);
        }
        catch (Exception e) {
        }
        finally {
            try {
                fis.close();
            }
            catch (Exception e) {
            }
        }
        return props;
    }

    /**
     * 保存配置到文件
     * 
     * @param properties
     */
    private void saveProperties(Properties properties) {
        // Writes the full set, replacing the previous file contents. Failures are only printed, so
        // the caller cannot tell whether the save happened.
        FileOutputStream fos = null;
        try {
            File dirConf = context.getDir("config", context.MODE_PRIVATE);

            File conf = new File(dirConf, "config");

            fos = new FileOutputStream(conf);

            properties.store(fos, null);
            fos.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Merges the given entries over the stored ones. Keys present in the argument overwrite stored
     * values, and other stored keys are kept.
     */
    public void updateProperties(Properties properties) {
        Properties props = loadProperties();
        props.putAll(properties);
        saveProperties(props);
    }

    public void setProperty(String key, String value) {
        Properties prop = loadProperties();
        prop.setProperty(key, value);
        saveProperties(prop);
    }

    /**
     * Keys that are not stored are simply skipped, and the file is rewritten even when nothing
     * changed.
     */
    public void removeProperties(String... key) {
        Properties prop = loadProperties();
        for (String k : key) {
            prop.remove(k);
        }
        saveProperties(prop);
    }

}
