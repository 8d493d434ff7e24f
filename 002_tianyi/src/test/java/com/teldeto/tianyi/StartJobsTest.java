/*
 * Runs the start of the app under Robolectric, one scenario per test. The covered scenarios are
 * the splash countdown and skip, the cached start ad, the first start through the guide and the
 * interest choice, a later start, a refused or pending phone-state permission, a course link, the
 * bottom tabs and the double-back exit. Each test first builds the state it needs: it grants
 * READ_PHONE_STATE, or writes through startedBefore what a finished first start leaves. It then
 * follows each activity that was started with nextStarted and launch. Screen texts are checked
 * with waitForText, which lays out the decor view and searches it with shows on every poll of
 * idleUntil.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldeto.tianyi.base.BaseApplication;
import com.teldeto.tianyi.fragment.AllClasssifyFragment;
import com.teldeto.tianyi.fragment.MineFragment;
import com.teldeto.tianyi.ui.AppStart;
import com.teldeto.tianyi.ui.BrowserActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.InterestSelectedActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.PlayVideoActivity;
import com.teldeto.tianyi.ui.RookieGuideActivity;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.SharePreference;
import com.teldeto.tianyi.util.TDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The start of the app: splash, guide, interest choice, main screen, deep link, tabs, exit. */
public class StartJobsTest extends AppTestCase {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh Application, so the reference is fetched again
        // before every test.
        app = RuntimeEnvironment.getApplication();
    }

    private void grantPhoneState() {
        // Without this grant, AppStart asks for the permission and holds the start until the
        // answer arrives, as theStartWaitsForThePhoneStateAnswer shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** What the guide and the interest choice store on a first start (read by AppStart). */
    private void startedBefore(String interestId, String interestName) {
        // The current version code under first_install, together with first_install_app set to
        // false, is what lets aLaterStartGoesStraightToTheMainScreen skip the guide. The interest
        // values are stage,grade pairs, for example "3,3001" with "高中,高一".
        BaseApplication.setPreferenceInt("first_install", TDevice.getVersionCode());
        AppContext.setConfig("first_install_app", false);
        AppContext.putConfig("INTEREST_ID_CACHE", interestId);
        AppContext.putConfig("INTEREST_NAME_CACHE", interestName);
    }

    private static boolean shows(View view, String text) {
        // A view that is not visible never matches, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // This is a substring match, so "高一" is also found inside "高一数学同步精讲".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitForText(final Activity activity, final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = activity.getWindow().getDecorView();
                // Measuring and laying out on every poll gives lists filled since the last pass
                // their child views; without a layout a RecyclerView has no children to search.
                // The 480x800 size is forced because this class sets no screen qualifier.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                return shows(root, text);
            }
        }, 10000);
    }

    private static String countdown(Activity splash) {
        // The countdown is read as text, so tests compare it with strings such as "2" or "0".
        return ((TextView) splash.findViewById(R.id.tv_start_eclips)).getText().toString();
    }

    @Test
    public void splashCountsDownAndSkipGoesOn() {
        grantPhoneState();
        final AppStart splash = launch(new Intent(app, AppStart.class));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The skip control is checked only after the countdown has reached 2.
                return "2".equals(countdown(splash));
            }
        }, 5000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_start_skip).getVisibility());
        click(splash, R.id.ll_start_skip);
        // Skipping on a first start leads to the guide. The splash also finishes, so back cannot
        // return to it.
        assertEquals(RookieGuideActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheCachedAdOpensItsLinkAndTheStartGoesOnAfterwards() {
        grantPhoneState();
        startedBefore("3,3001", "高中,高一");
        // the first start fetches the ad image for the next one
        ActivityController<AppStart> first = Robolectric.buildActivity(AppStart.class,
                new Intent(app, AppStart.class)).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the download is recorded in preferences and the splash file
                // is valid, so the second start has an image to show.
                return SharePreference.getBooleanPref("IS_STARTIMAGE_DOWNLOAD", false)
                        && FileUtil.isSplashValid();
            }
        }, 10000);
        // The first splash is torn down so that only one countdown runs.
        first.pause().stop().destroy();
        ActivityController<AppStart> next = Robolectric.buildActivity(AppStart.class,
                new Intent(app, AppStart.class)).setup();
        AppStart splash = next.get();
        // A short idle lets the second splash show the cached ad before it is tapped.
        idleFor(300);
        splash.findViewById(R.id.iv_start_bg).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The ad link is the server's pages/ad page, passed on unchanged as browser_url.
        assertEquals(server.getBaseUrl() + "pages/ad", browser.getStringExtra("browser_url"));
        BrowserActivity page = launch(browser);
        assertEquals(server.getBaseUrl() + "pages/ad",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // the countdown ends while the page is open: nothing else starts
        next.pause().stop();
        idleUntil(() -> "0".equals(countdown(splash)), 10000);
        // Null means that the countdown ending while the splash was stopped started nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // back from the page, the start goes on, once
        next.restart();
        // onActivityResult comes between onRestart and onResume on Android, so the result is
        // delivered between the two controller calls.
        shadowOf(splash).receiveResult(browser, Activity.RESULT_CANCELED, null);
        next.resume();
        idleFor(1500);
        // The first read must name MainActivity and the second must be null, which proves the
        // start ran exactly once.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /** Taps the item at index of a list once it shows its items. */
    private static void pick(Activity activity, int list, final int index) {
        // The list is looked up once, before the wait, so it must already be in the layout when
        // pick is called.
        final RecyclerView items = (RecyclerView) activity.findViewById(list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count greater than index means the row has been laid out; for example, index 2
                // needs three children.
                return items.getChildCount() > index;
            }
        }, 10000);
        items.getChildAt(index).performClick();
        idleFor(100);
    }

    @Test
    public void aFirstStartGoesThroughTheGuideAndTheInterestChoice() {
        grantPhoneState();
        // a course link is carried through the guide and the interest choice
        AppStart splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tianyi://course?courseID=3"))
                .setClass(app, AppStart.class));
        // 6000 ms leaves room for the splash countdown to run out.
        RookieGuideActivity guide = launch(nextStarted(splash, 6000));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has three pages, and the redirect button stays GONE until the last page (index
        // 2) shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_redirect).getVisibility());
        pager.setCurrentItem(2);
        click(guide, R.id.btn_redirect);
        InterestSelectedActivity interest = launch(nextStarted(guide, 1000));
        // The stage names load asynchronously, so the test waits for "高中" before picking.
        waitForText(interest, "高中");
        // Index 2 of the stage list is 高中, and index 0 of its grades is 高一, which the main screen
        // must then show.
        pick(interest, R.id.rv_interest_second, 2);
        pick(interest, R.id.rv_interest_thirdly, 0);
        MainActivity main = launch(nextStarted(interest, 1000));
        waitForText(main, "高一");
        waitForText(main, "高一数学同步精讲");
        // Finishing the interest choice ends the first-install state.
        assertFalse(AppContext.isFirstInstall());
        assertEquals("3", main.getIntent().getStringExtra("EXTRA_COURSE_ID"));
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreen() {
        grantPhoneState();
        startedBefore("2,2001", "初中,初一");
        AppStart splash = launch(new Intent(app, AppStart.class));
        MainActivity main = launch(nextStarted(splash, 6000));
        waitForText(main, "初一数学入门");
    }

    @Test
    public void refusingThePhoneStatePermissionOpensTheAppSettings() {
        AppStart splash = launch(new Intent(app, AppStart.class));
        // No permission was granted, so launching the splash requests READ_PHONE_STATE first.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // the callback directly with request code 1000.
        splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开读取手机状态权限，不然无法使用免流量和支付功能！", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details, through a package: URI built from
        // its package name.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStartWaitsForThePhoneStateAnswer() {
        startedBefore("3,3001", "高中,高一");
        AppStart splash = launch(new Intent(app, AppStart.class));
        // The countdown reaches 0 while the permission question is still open.
        idleUntil(() -> "0".equals(countdown(splash)), 10000);
        // only the permission request has started
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No idle separates the grant from the check, so the main screen starts from within the
        // grant callback.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeepLinkOpensItsCourseAfterTheMainScreen() {
        grantPhoneState();
        startedBefore("3,3001", "高中,高一");
        // The link carries both a course and a plan: course 1 and plan 111.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tianyi://course?courseID=1&planID=111"));
        link.setClass(app, AppStart.class);
        AppStart splash = launch(link);
        MainActivity main = launch(nextStarted(splash, 6000));
        // The course ID reaches the course screen as the string "1" under EXTRA_KEY_COURSE_ID, not
        // under EXTRA_COURSE_ID.
        Intent course = nextStarted(main, 2000);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("EXTRA_KEY_COURSE_ID"));
        // with a plan, the course screen goes on to play it
        Intent player = nextStarted(launch(course), 2000);
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("111", player.getStringExtra("EXTRA_KEY_PLAN_ID"));
    }

    /** The tab whose fragment shows; checks that the others are hidden. */
    private static int shownTab(MainActivity main) {
        // shown stays -1 if no fragment shows. The assertEquals(-1, shown) inside the loop fails
        // as soon as a second fragment shows.
        int shown = -1;
        for (int tab = 0; tab < 3; tab++) {
            // fragmentMap is keyed by tab index 0 to 2; a missing entry is treated as a tab that
            // does not show.
            Fragment fragment = main.fragmentMap.get(tab);
            if (fragment != null && !fragment.isHidden()) {
                assertEquals(-1, shown);
                shown = tab;
            }
            // Each tab's view must be selected exactly when its fragment shows.
            assertEquals(tab == shown, main.findViewById(TABS[tab]).isSelected());
        }
        return shown;
    }

    /**
     * TABS[i] is the tab view that belongs to fragmentMap key i.
     */
    private static final int[] TABS = {R.id.rl_tab_1, R.id.rl_tab_2, R.id.rl_tab_3};

    @Test
    public void theBottomTabsSwitchTheMainScreen() {
        MainActivity main = launch(new Intent(app, MainActivity.class));
        assertEquals(0, shownTab(main));
        Fragment home = main.fragmentMap.get(0);
        click(main, R.id.rl_tab_2);
        assertEquals(1, shownTab(main));
        assertTrue(main.fragmentMap.get(1) instanceof AllClasssifyFragment);
        // The classify tab lists the stages, and 初中 is one of them.
        waitForText(main, "初中");
        click(main, R.id.rl_tab_3);
        assertEquals(2, shownTab(main));
        assertTrue(main.fragmentMap.get(2) instanceof MineFragment);
        click(main, R.id.rl_tab_1);
        assertEquals(0, shownTab(main));
        assertEquals(home, main.fragmentMap.get(0));
        // the message centre opens the main screen on the Mine tab
        MainActivity mine = launch(new Intent(app, MainActivity.class).putExtra("selected", 2));
        assertEquals(2, shownTab(mine));
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The main looper is idled so that whatever the key press posted, such as the toast or the
        // finish, runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        MainActivity main = launch(new Intent(app, MainActivity.class));
        back(main);
        // The first press only warns with a toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        // 1500 ms is within the window opened by the second press, so the third press finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        back(main);
        assertTrue(main.isFinishing());
    }
}
