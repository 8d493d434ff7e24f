/*
 * Holds the current login in memory as a uid and a logged-in flag, and mirrors the full user
 * profile in AppContext's key/value config under "user.*" keys. The singleton rebuilds its state
 * from the config on first use, so a stored uid above 0 survives an app restart as a login.
 * saveUser starts a session, updateUser patches the stored profile, readUser assembles a User from
 * the config, and clearUser and logout end the session. NewMessageManger reads getUid and
 * isLoggedIn on each poll and listens for the LOGOUT broadcast that logout sends.
 */
package com.teldeto.tianyi;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.User;
import com.teldeto.tianyi.util.CyptoUtil;
import com.teldeto.tianyi.util.StringUtil;

import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserManager {

    /**
     * Created on the first getInstance call, with no locking, and kept for the life of the
     * process.
     */
    private static UserManager instance;
    private static final String TAG = UserManager.class.getCanonicalName();
    private boolean loggedIn;
    private int uid;

    private UserManager() {
        restoreSession();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * A stored uid of 0, or one that fails to parse, counts as no login and removes any leftover
     * profile keys.
     */
    private void restoreSession() {
        User user = readUser();
        if (user != null && user.uid > 0) {
            loggedIn = true;
            uid = user.uid;
        } else {
            clearUser();
        }

    }

    /**
     * The in-memory login is set before the profile is written, so isLoggedIn is already true
     * while updateConfig runs.
     */
    public void saveUser(final User user) {
        uid = user.uid;
        loggedIn = true;
        // The anonymous Properties subclass fills itself in its instance initializer, and
        // updateConfig receives the whole set at once; empty strings are skipped so they never
        // overwrite stored values.
        AppContext.getInstance().updateConfig(new Properties() {
            {
                setProperty("user.id", String.valueOf(user.uid));
                if (!TextUtils.isEmpty(user.name)) {
                    setProperty("user.name", user.name);
                }
                if (!TextUtils.isEmpty(user.large)) {
                    setProperty("user.large", user.large);
                }
                if (!TextUtils.isEmpty(user.medium)) {
                    setProperty("user.medium", user.medium);
                }
                if (!TextUtils.isEmpty(user.small)) {
                    setProperty("user.small", user.small);
                }
                if (!TextUtils.isEmpty(user.mobile)) {
                    setProperty("user.mobile", user.mobile);
                }
                if (!TextUtils.isEmpty(user.username)) {
                    setProperty("user.username", user.username);
                }
                if (!TextUtils.isEmpty(user.password)) {
                    // The password is stored only in encrypted form, and readUser decrypts it
                    // again.
                    setProperty("user.password", CyptoUtil.encrypt("YOUR_CRYPTO_KEY", user.password));
                }
                if (!TextUtils.isEmpty(user.token)) {
                    setProperty("user.token", user.token);
                    // The token time is the millisecond clock at save time; updateUser can replace
                    // the token without changing this time.
                    setProperty("user.token.time", System.currentTimeMillis() + "");
                }

                // type and teacherStatus are always written, even when they are 0.
                setProperty("user.type", String.valueOf(user.type));
                setProperty("user.teacherStatus", String.valueOf(user.teacherStatus));
            }
        });
    }

    /**
     * Patches the stored profile without touching uid or the login flag; unlike saveUser, it also
     * writes the country fields but never the mobile number.
     */
    public void updateUser(final User user) {
        AppContext.getInstance().updateConfig(new Properties() {
            {
                if (!TextUtils.isEmpty(user.name)) {
                    setProperty("user.name", user.name);
                }
                if (!TextUtils.isEmpty(user.large)) {
                    setProperty("user.large", user.large);
                }
                if (!TextUtils.isEmpty(user.medium)) {
                    setProperty("user.medium", user.medium);
                }
                if (!TextUtils.isEmpty(user.small)) {
                    setProperty("user.small", user.small);
                }
                // Only these codes are written, so any other value leaves the stored type
                // unchanged; teacherStatus below follows the same rule with 0 and 1.
                if (user.type == 0 || user.type == 1 || user.type == 2) {
                    setProperty("user.type", String.valueOf(user.type));
                }
                if (user.teacherStatus == 0 || user.teacherStatus == 1) {
                    setProperty("user.teacherStatus", String.valueOf(user.teacherStatus));
                }
                if (!TextUtils.isEmpty(user.username)) {
                    setProperty("user.username", user.username);
                }
                if (!TextUtils.isEmpty(user.password)) {
                    // The password is decrypted and then encrypted again, so this call expects
                    // user.password to arrive already encrypted.
                    setProperty("user.password", CyptoUtil.encrypt("YOUR_CRYPTO_KEY", CyptoUtil.decrypt("YOUR_CRYPTO_KEY", user.password)));
                }
                if (!TextUtils.isEmpty(user.token)) {
                    setProperty("user.token", user.token);
                }
                if (!TextUtils.isEmpty(user.country)) {
                    setProperty("user.country", user.country);
                }
                if (!TextUtils.isEmpty(user.countryNumber)) {
                    setProperty("user.countryNumber", user.countryNumber);
                }
            }
        });
    }

    public String getCountryNumber() {
        String countryNumber = AppContext.getInstance().getConfig("user.countryNumber");
        // Returns "+86" when no code is stored.
        return TextUtils.isEmpty(countryNumber) ? "+86" : countryNumber;
    }

    /**
     * Always returns a User, never null; numeric fields that are missing or fail to parse fall
     * back to 0, except levelColor, which defaults to 1.
     */
    public User readUser() {
        User user = new User();
        user.uid = StringUtil.parseInt(AppContext.getInstance().getConfig("user.id"), 0);
        user.mobile = AppContext.getInstance().getConfig("user.mobile");
        user.countryNumber = AppContext.getInstance().getConfig("user.countryNumber");
        user.name = AppContext.getInstance().getConfig("user.name");
        user.realName = AppContext.getInstance().getConfig("user.realName");
        // studentName comes from "UserInfo.nickName", which sits outside the user.* keys.
        user.studentName = AppContext.getInstance().getConfig("UserInfo.nickName");
        user.large = AppContext.getInstance().getConfig("user.large");
        user.medium = AppContext.getInstance().getConfig("user.medium");
        user.small = AppContext.getInstance().getConfig("user.small");
        user.type = StringUtil.toInt(AppContext.getInstance().getConfig("user.type"));
        user.teacherStatus = StringUtil.toInt(AppContext.getInstance().getConfig("user.teacherStatus"));
        user.username = AppContext.getInstance().getConfig("user.username");
        user.password = CyptoUtil.decrypt("YOUR_CRYPTO_KEY", AppContext.getInstance().getConfig("user.password"));
        user.token = AppContext.getInstance().getConfig("user.token");
        user.day = StringUtil.parseInt(AppContext.getInstance().getConfig("user.day"), 0);
        user.ex = StringUtil.parseInt(AppContext.getInstance().getConfig("user.ex"), 0);
        user.nextEx = StringUtil.parseInt(AppContext.getInstance().getConfig("user.nextEx"), 0);
        user.extraEx = StringUtil.parseInt(AppContext.getInstance().getConfig("user.extraEx"), 0);
        user.level = StringUtil.parseInt(AppContext.getInstance().getConfig("user.level"), 0);
        user.levelName = AppContext.getInstance().getConfig("user.levelName");
        user.levelColor = StringUtil.parseInt(AppContext.getInstance().getConfig("user.levelColor"), 1);
        user.nextLevelName = AppContext.getInstance().getConfig("user.nextLevelName");
        // status reads the "user.levelStatus" key and courses reads "user.course", so the key
        // names differ from the field names.
        user.status = StringUtil.parseInt(AppContext.getInstance().getConfig("user.levelStatus"), 0);
        user.grow = StringUtil.parseInt(AppContext.getInstance().getConfig("user.grow"), 0);
        user.courses = StringUtil.parseInt(AppContext.getInstance().getConfig("user.course"), 0);
        user.finish = StringUtil.parseInt(AppContext.getInstance().getConfig("user.finish"), 0);
        user.learningTime = StringUtil.parseInt(AppContext.getInstance().getConfig("user.learningTime"), 0);
        user.videoTimes = StringUtil.parseInt(AppContext.getInstance().getConfig("user.videoTimes"), 0);
        user.students = StringUtil.parseInt(AppContext.getInstance().getConfig("user.students"), 0);
        user.teacherCourses = StringUtil.parseInt(AppContext.getInstance().getConfig("user.teacherCourses"), 0);
        user.teachingTime = AppContext.getInstance().getConfig("user.teachingTime");
        user.score = AppContext.getInstance().getConfig("user.score");


        return user;
    }

    /**
     * Zeroes the in-memory session and removes the listed keys; "user.username",
     * "user.countryNumber", "user.token.time" and "UserInfo.nickName" are not in the list and
     * remain after a clear.
     */
    public void clearUser() {
        uid = 0;
        loggedIn = false;
        AppContext.getInstance().removeConfig("user.id",
                "user.name",
                "user.realName",
                "user.mobile",
                "user.large",
                "user.medium",
                "user.small",
                "user.password",
                "user.token",
                "user.type",
                "user.teacherStatus",
                "user.day",
                "user.ex",
                "user.nextEx",
                "user.level",
                "user.levelName",
                "user.nextLevelName",
                "user.levelStatus",
                "user.grow",
                "user.course",
                "user.finish",
                "user.learningTime",
                "user.videoTimes",
                "user.students",
                "user.teacherCourses",
                "user.teachingTime",
                "user.score",
                "user.continueDay",
                "user.levelColor",
                "user.extraEx",
                "cookie");
    }

    public int getUid() {
        return uid;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The server call's outcome is ignored, and local state is cleared at once without waiting for
     * the response.
     */
    public void logout() {
        GN100Api.logout(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
        clearUser();
        // NewMessageManger's logout receiver listens for this action and empties its cached
        // message list.
        Intent intent = new Intent("com.gn100.action.LOGOUT");
        AppContext.getInstance().sendBroadcast(intent);
    }
}
