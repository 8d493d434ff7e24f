package com.teldeto.tianyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.teldeto.tianyi.api.ApiHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import com.pelrotra.platform.standin.TYPayStandIn;

import standin.server.StandInServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it through its
 * own server setting, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        ApiHttpClient.setServerConfig(server.serverConfig());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The next test is a new process: the singletons start empty, as after a fresh start.
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        TYPayStandIn.answerPaidForTest(false);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static final String[] SINGLETONS = {"com.teldeto.tianyi.AppConfig", "com.teldeto.tianyi.AppManager",
            "com.teldeto.tianyi.UserManager", "com.teldeto.tianyi.CourseStoreManger",
            "com.teldeto.tianyi.DownloadVideoManager", "com.teldeto.tianyi.GetNewMessageNumManger",
            "com.teldeto.tianyi.NewMessageManger", "com.teldeto.tianyi.MyWebSocketManager",
            "com.teldeto.tianyi.observable.HaveMyCourseObservable",
            "com.teldeto.tianyi.observable.HaveNewMssageObservable",
            "com.teldeto.tianyi.observable.InterestChangeObservable",
            "com.teldeto.tianyi.observable.InterestSelectChangeObservable",
            "com.teldeto.tianyi.observable.PaySuccessObservable",
            "com.teldeto.tianyi.observable.RefreshHomeListFragmentObservable",
            "com.teldeto.tianyi.service.DownLoadVideoService", "com.teldeto.tianyi.ui.MyOrderActivity",
            "com.umeng.message.PushAgent", "com.pelrotra.platform.standin.TYPayStandIn"};

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                step();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper for a while, letting requests in flight answer. */
    public static void idleFor(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            step();
        }
    }

    /** Lets 10 ms pass, on the main looper's clock (delayed posts, timers' messages) and for real
     * (answers from the server). */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextStarted(final Activity activity, long timeoutMillis) {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        }, timeoutMillis);
        return started[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
