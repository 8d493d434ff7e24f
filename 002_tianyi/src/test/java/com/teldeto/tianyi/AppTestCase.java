/*
 * Runs each test under Robolectric against a StandInServer started fresh for that test, with
 * ApiHttpClient pointed at it and lifecycle callbacks recording which activities are created,
 * started and resumed. After each test, stopServer waits out background work, pauses, stops and
 * destroys the recorded activities newest first, stops the server, and nulls the app's singletons
 * and listed static fields by reflection, so the next test begins from empty state. The static
 * helpers move the main looper on in 10 ms steps that also sleep for real, so answers from server
 * threads can arrive between looper runs. idleUntil, idleFor, nextStarted, launch and click are
 * all built on that step.
 */
package com.teldeto.tianyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.service.DownLoadVideoService;
import com.teldeto.tianyi.ui.student_class.http_action.StudentAsycHttpClient;
import com.teldeto.tianyi.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.pelrotra.platform.standin.TYPayStandIn;

import standin.server.StandInServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it through its
 * own server setting, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Assigned anew in startServer before every test and stopped in stopServer; subclasses use it
     * to hold, release and copy server data.
     */
    protected StandInServer server;

    /** The activities this test created and has not destroyed, with their timers and observers. */
    private final Set<Activity> created = new LinkedHashSet<>(), started = new HashSet<>(), resumed = new HashSet<>();

    @Before
    public void startServer() throws Exception {
        // start(0) runs again for every test, so no server or its data outlives a single test.
        server = StandInServer.start(0);
        // Requests sent at once share the library's one HTTP context, where now and then one finds the
        // other's released connection and fails before it is sent; the library's retry
        // handler sees that as an InterruptedIOException and, unless allowed, does not send it again.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
        // Must come after start, since serverConfig is read from the running server and the API
        // URLs ApiHttpClient builds from then on are based on it.
        ApiHttpClient.setServerConfig(server.serverConfig());
        // These callbacks fill the three sets that stopServer reads; created keeps insertion order
        // so teardown can reverse it, while started and resumed only need membership tests.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { created.remove(a); }
        });
    }

    @After
    public void stopServer() throws Exception {
        // The process ends with the test: requests in flight answer into it, not into the next test,
        // and the service and screens it left running are closed, so that their timers, threads,
        // players and observers do not run on into the next test.
        drainBackgroundWork();
        // The service's static instance is closed here before the screens; the field itself is
        // nulled further down with the other singletons.
        if (DownLoadVideoService.instance != null) {
            DownLoadVideoService.instance.onDestroy();
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Copy before iterating: callActivityOnDestroy fires onActivityDestroyed, which removes
        // from created, so walking the set itself would throw ConcurrentModificationException.
        List<Activity> open = new ArrayList<>(created);
        // Newest first, so a screen opened from another is closed before the one beneath it.
        Collections.reverse(open);
        for (Activity a : open) {
            // Only pause or stop what is in that state, keeping the lifecycle order legal; an
            // activity that was created but never started goes straight to destroy.
            if (resumed.contains(a)) {
                instrumentation.callActivityOnPause(a);
            }
            if (started.contains(a)) {
                instrumentation.callActivityOnStop(a);
            }
            instrumentation.callActivityOnDestroy(a);
        }
        // Runs what the teardown callbacks posted to the main looper before the singletons they
        // may reach are cleared below.
        shadowOf(Looper.getMainLooper()).idle();
        // The guard skips destroy when no test ever initialised the image loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Stopped only after the drain and teardown above, so requests those steps waited on could
        // still be answered.
        server.stop();
        // The next test is a new process: the singletons start empty, as after a fresh start.
        for (String name : SINGLETONS) {
            // Each listed class must declare a static field named instance; a missing class or
            // field throws here and fails teardown, so the list has to match the app's classes.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String name : STATICS) {
            // Entries read "Class#field": the part before # names the class, the part after names
            // its static field, which is nulled like the singletons.
            Field field = Class.forName(name.split("#")[0]).getDeclaredField(name.split("#")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Puts the pay answer back to unpaid in case a test switched it.
        TYPayStandIn.answerPaidForTest(false);
        // FileProvider keeps its resolved path roots in the static sCache map; clearing it stops a
        // later test from reading roots cached by an earlier one.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Classes whose static instance field stopServer sets to null after each test.
     */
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

    /** Other static state the app keeps for the life of its process. */
    private static final String[] STATICS = {"com.teldeto.tianyi.AppManager#activityStack",
            "com.teldeto.tianyi.util.DialogUtil#progressDialog",
            "com.teldeto.tianyi.fragment.CourseDetailDirectoryFragment#selectedPlan",
            "com.teldeto.tianyi.fragment.CourseDetailDirectoryFragment#pendingDownloadPlan",
            "com.teldeto.tianyi.fragment.classFragment.StudentClassFragment#today",
            "com.teldeto.tianyi.fragment.classFragment.StudentClassFragment#selectedDay",
            "com.teldeto.tianyi.service.MediaPlayerService#mediaPlayer",
            "com.teldeto.tianyi.util.UIHelper#initialisedPayPlatform"};

    /** Waits (up to 5 s) until the app's HTTP clients and background pool have nothing running. */
    static void drainBackgroundWork() throws Exception {
        // The private client and executor fields are read by reflection, and each pool is cast to
        // ThreadPoolExecutor so that getActiveCount can be polled.
        Field api = ApiHttpClient.class.getDeclaredField("client");
        Field background = ThreadUtils.class.getDeclaredField("executor");
        api.setAccessible(true);
        background.setAccessible(true);
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) ((AsyncHttpClient) api.get(null)).getThreadPool(),
                (ThreadPoolExecutor) StudentAsycHttpClient.client.getThreadPool(),
                (ThreadPoolExecutor) background.get(null)};
        // One deadline covers all three pools together, so the wait is about 5 s in total, not per
        // pool; on timeout the method carries on without failing.
        long deadline = System.currentTimeMillis() + 5000;
        for (ThreadPoolExecutor pool : pools) {
            // Each step runs the main looper for 10 ms and sleeps 10 ms, so callbacks posted from
            // pool threads are delivered while waiting.
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
                step();
            }
        }
        // A final idle delivers what the last tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        // The condition is checked before every step, so one that already holds costs no waiting;
        // the deadline is wall time, e.g. 10000 ms allows at most about 1000 steps of 10 ms sleep.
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

    /** Runs the main looper's clock on by millis (timers, countdowns), letting requests in flight
     * answer as it goes; a loaded machine takes longer but reaches the same clock. */
    public static void idleFor(long millis) {
        // Counts looper time rather than wall time: idleFor(300) runs 30 steps of 10 ms whatever
        // the load, and a value that is not a multiple of 10 rounds up, e.g. 25 gives 3 steps.
        for (long passed = 0; passed < millis; passed += 10) {
            step();
        }
    }

    /** Lets 10 ms pass, on the main looper's clock (delayed posts, timers' messages) and for real
     * (answers from the server). */
    private static void step() {
        // The clock moves first so messages due within the next 10 ms run, then the real sleep
        // gives server threads time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextStarted(final Activity activity, long timeoutMillis) {
        // A one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // started activity is returned only once.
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
            // The class comes from the intent's component, so the intent must be explicit; an
            // implicit one has no component and fails here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible;
            // the idle after it runs whatever those steps posted.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        // A missing id fails with the resource's entry name in the message instead of a
        // NullPointerException.
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
