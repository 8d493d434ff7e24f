/*
 * Keeps open activities on a static stack so screens can be found by class and closed together
 * when the app exits. Activities are pushed with addActivity. Finishing a single activity does not
 * remove it, so entries leave the stack only through removeActivity or finishAllActivities, which
 * finishes every entry oldest first and then empties the stack. Every method returns quietly while
 * the stack has not been created yet.
 */
package com.teldeto.tianyi;

import android.app.Activity;
import android.content.Context;

import com.teldeto.tianyi.util.TLog;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 */
public class AppManager {

    /**
     * Created lazily by the first addActivity call, so it is null before that.
     */
    private static Stack<Activity> activityStack; // Activity栈
    private static AppManager instance;
    private static final String tag = AppManager.class.getCanonicalName();

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        TLog.debug(tag, "add " + activity.toString());
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 从堆栈移除Activity
     */
    public static void removeActivity(Class cls) {
        // Removes only the first (oldest) activity of exactly that class. When none matches,
        // remove(null) leaves the stack unchanged.
        if (activityStack == null) {
            return;// 避免Crash
        }
        Activity activity = findActivity(cls);
        activityStack.remove(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activityStack == null) {
            return;// 避免Crash
        }
        // Finishing here leaves the activity on the stack.
        if (null != activity) {

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivityOfClass(Class<?> cls) {
        if (activityStack == null) {
            return;// 避免Crash
        }
        finishActivity(findActivity(cls));
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        if (activityStack == null) {
            return;// 避免Crash
        }
        int size = activityStack.size(); // 堆栈大小
        // Index 0 is the bottom of the stack, so the oldest activity is finished first. The size
        // is read once, and finishActivity does not change the stack, so every index stays valid.
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) { // 避免Crash
                TLog.debug(tag, "finish " + activityStack.get(i).toString());
                finishActivity(activityStack.get(i));
            }
        }
        // Emptied after the loop so the stack no longer holds references to the finished
        // activities.
        activityStack.clear();
    }

    /**
     * 查找指定类名的Activity
     */
    public static Activity findActivity(Class<?> cls) {
        if (activityStack == null) {
            return null;
        }
        Activity activity = null;
        for (Activity aty : activityStack) {
            // Classes are compared with equals, so a subclass instance does not match its parent
            // class.
            if (aty.getClass().equals(cls)) {
                activity = aty;
                break;
            }
        }
        return activity;
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context) {
        // Any exception raised while finishing is swallowed.
        try {
            finishAllActivities();
        }
        catch (Exception e) {
        }
    }
}
