/*
 * Robolectric tests that drive the settings, about, update-check, session-expiry, in-app browser,
 * agreement and push-click screens through their views. They check the preferences, started
 * intents, dialogs and toasts that result. Each test launches activities with the inherited
 * launch, clicks views by id, then runs the main looper with idleUntil or idleFor until a
 * condition holds or a timeout passes. State is global and shared between steps: AppContext
 * preferences and config, the UserManager session, the download manager singleton, the latest
 * ShadowDialog and ShadowToast, and whatever version the server helper last published.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.service.DownLoadVideoService;
import org.robolectric.android.controller.ServiceController;
import com.teldeto.tianyi.ui.AboutActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.SettingActivity;
import com.teldeto.tianyi.fragment.UserLoginFragment;
import com.teldeto.tianyi.ui.AgreementActivity;
import com.teldeto.tianyi.ui.BrowserActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.XiaoWoWebView;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Settings, About, updates, session expiry, browser, agreement and push clicks. */
public class SettingsJobsTest extends AppTestCase {

    @Test
    public void settingsFromTheMineTab() throws Exception {
        // Logging in first gives logout a session whose push alias, user id and cookie can be
        // checked as cleared at the end.
        login();
        // A 4096-byte file makes the cache non-empty, so the size label reads in KB before
        // clearing, and the clear can be seen deleting it.
        new FileOutputStream(new File(app().getCacheDir(), "junk")).write(new byte[4096]);
        MainActivity main = launch(new Intent(app(), MainActivity.class));
        // The video queued under planId 111 is looked up again by the string "111" after logout,
        // where its downLoadStatus must read 2.
        DownLoadVideoInfo queued = new DownLoadVideoInfo();
        queued.planId = 111;
        DownloadVideoManager.getInstance(app()).addVideoInfo(queued);
        // The download service is created before logout and destroyed only at the end of the test.
        ServiceController<DownLoadVideoService> service = Robolectric.buildService(DownLoadVideoService.class).create();
        click(main, R.id.rl_tab_3);
        click(main, R.id.iv_setting);
        // nextStarted waits up to 2000 ms for the intent the setting icon starts, and launch then
        // builds that screen from it.
        SettingActivity settings = launch(nextStarted(main, 2000));

        click(settings, R.id.iv_update_version_internet_load_switch);
        // Each read uses a default opposite to the expected value, so the assert fails unless the
        // click really wrote the key.
        assertTrue(AppContext.getBooleanPreference("moveInternetPlay", false));
        click(settings, R.id.iv_move_internet_download_switch);
        assertTrue(AppContext.getBooleanConfig("moveInternetDownloadUpload", false));
        click(settings, R.id.tv_video_definition_primary);
        assertTrue(settings.findViewById(R.id.tv_video_definition_primary).isSelected());
        // Selecting the primary definition is expected to leave this key false; its default of
        // true means a missing key would fail.
        assertFalse(AppContext.getBoolean("videoDefinitionPrimary", true));

        assertTrue(text(settings, R.id.tv_cache_size).endsWith("KB"));
        // Clearing the cache goes through a confirm dialog, so nothing changes until confirm taps
        // its positive button.
        click(settings, R.id.rl_clear_cache);
        confirm();
        assertFalse(new File(app().getCacheDir(), "junk").exists());
        // After clearing, the label shows the cache_size string resource rather than a computed
        // size.
        assertEquals(settings.getString(R.string.cache_size), text(settings, R.id.tv_cache_size));

        click(settings, R.id.rl_service_tel);
        confirm();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is "tel:" followed by exactly the number shown in tv_telephone.
        assertEquals("tel:" + text(settings, R.id.tv_telephone), dial.getDataString());

        click(settings, R.id.rl_about_us);
        assertEquals(AboutActivity.class.getName(), nextStarted(settings, 1000).getComponent().getClassName());

        // Logout also needs confirming; the asserts that follow check every effect of that single
        // confirmation.
        click(settings, R.id.btn_logout);
        confirm();
        assertNull(PushAgent.getInstance(app()).getAlias("tianyi_push_alias_key"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(AppContext.getInstance().getConfig("user.id"));
        assertNull(AppContext.getInstance().getConfig("cookie"));
        assertTrue(settings.isFinishing());
        assertEquals(2, DownloadVideoManager.getInstance(app()).findVideoInfo("111").downLoadStatus);
        service.destroy();
    }

    @Test
    public void aboutShowsTheVersionAndChecksByHand() {
        // With version 1 published, the manual check on the about screen ends in the
        // latest-version toast, and no new_version badge shows.
        server.publishVersion(1, 0);
        AboutActivity about = launch(new Intent(app(), AboutActivity.class));
        assertEquals(about.getString(R.string.current_version, "1.0"), text(about, R.id.tv_app_version));
        click(about, R.id.rl_update_version);
        idleUntil(toastIs(about.getString(R.string.tip_last_version)), 5000);
        // The about screen is launched again because the badge and switch states are read only
        // when it is created.
        about = launch(new Intent(app(), AboutActivity.class));
        assertEquals(View.GONE, about.findViewById(R.id.new_version).getVisibility());

        // Version 2 is newer, so the same click now opens the update dialog, which must be
        // cancelled before the switch below can be clicked.
        server.publishVersion(2, 0);
        click(about, R.id.rl_update_version);
        updateDialog().findViewById(R.id.cancel).performClick();
        click(about, R.id.iv_update_version_internet_load_switch);
        about = launch(new Intent(app(), AboutActivity.class));
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_version).getVisibility());
        assertTrue(about.findViewById(R.id.iv_update_version_internet_load_switch).isSelected());
        // The switch state survives the relaunch because it is stored under
        // app_config_version_update_internet_download.
        assertTrue(AppContext.readBoolean("app_config_version_update_internet_download", false));
    }

    @Test
    public void newerVersionAtStartIsDownloadedAndInstalled() {
        // A one-slot array lets the anonymous Callable hand back the intent it finds, since
        // captured locals must be effectively final.
        final Intent[] install = new Intent[1];
        // AppConfig fixed its download folder under the external storage of the test that loaded it.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(AppConfig.downloadDirPath).getParentFile().getParentFile().getParentFile().toPath());
        // The property is set only around the launch and is cleared in finally, so it holds even
        // when an assert inside fails.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            launch(new Intent(app(), MainActivity.class));
            Dialog dialog = updateDialog();
            // A hidden update_right_now marks an optional update; the forced dialog in
            // updateDialogRules shows it instead.
            assertEquals(View.GONE, dialog.findViewById(R.id.update_right_now).getVisibility());
            assertEquals("翼学堂学堂：1.1.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            dialog.findViewById(R.id.sure).performClick();
            // Each poll takes the next started intent off the queue, so any earlier non-install
            // intents are consumed until an ACTION_VIEW one appears or 10 s pass.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    install[0] = shadowOf(app()).getNextStartedActivity();
                    return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
                }
            }, 10000);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install is backed by a real, non-empty app.apk in the download folder.
        assertTrue(new File(AppConfig.downloadDirPath, "app.apk").length() > 0);
    }

    /** As at MainActivity's start: an optional update is offered again only 12 hours after it was
     * last shown; a forced one on every start, and not cancelable. */
    @Test
    public void updateDialogRules() {
        // The first check shows the dialog, and cancelling it leaves no dialog in the way for the
        // checks below.
        startCheck();
        updateDialog().findViewById(R.id.cancel).performClick();
        // 11 hours is under the 12-hour gap, so the next check must stay silent.
        String elevenHoursAgo = String.valueOf(System.currentTimeMillis() - 11 * 3600000L);
        AppContext.saveString("versionUpdateTime", elevenHoursAgo);
        // Counting the dialogs shown so far lets the assert below detect any new one.
        int shown = ShadowDialog.getShownDialogs().size();
        startCheck();
        idleFor(1000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // A suppressed check leaves the saved time untouched, so waiting does not keep pushing the
        // next offer further off.
        assertEquals(elevenHoursAgo, AppContext.readString("versionUpdateTime", null));
        // At 13 hours the 12-hour gap has passed, so the dialog appears again and must be
        // cancelled.
        AppContext.saveString("versionUpdateTime", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));
        startCheck();
        updateDialog().findViewById(R.id.cancel).performClick();

        // publishVersion(3, 1) yields the forced dialog: update_right_now shown, rl_update_nom
        // hidden, and no cancel by back or outside tap.
        server.publishVersion(3, 1);
        startCheck();
        Dialog forced = updateDialog();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.update_right_now).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.rl_update_nom).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void sessionOlderThan19DaysLogsOutOnResume() {
        login();
        // An 18-day-old token time (18 × 86,400,000 ms) is inside the limit, so resume keeps the
        // session; 20 days is past it.
        AppContext.getInstance().setConfig("user.token.time", String.valueOf(System.currentTimeMillis() - 18 * DAY));
        launch(new Intent(app(), MainActivity.class));
        assertTrue(UserManager.getInstance().isLoggedIn());
        AppContext.getInstance().setConfig("user.token.time", String.valueOf(System.currentTimeMillis() - 20 * DAY));
        launch(new Intent(app(), MainActivity.class));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Expiry is reported by a toast as well as by ending the session.
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserShowsAPageWithItsButtons() throws Exception {
        login();
        String url = server.getBaseUrl() + "pages/ad";
        BrowserActivity browser = launch(new Intent(app(), BrowserActivity.class).putExtra("browser_url", url));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // The browser loads exactly the url passed in the browser_url extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView has no engine: hand it the page the stand-in serves, as the engine would
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The offset 7 is the length of "<title>", so the substring is the text between the two
        // tags.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The title passed to the chrome client becomes the toolbar text in tv_center.
        assertEquals("翼学堂", text(browser, R.id.tv_center));
        // Finishing a page on the server's host sets a cookie of token= plus the stored user.token
        // for that url.
        assertEquals("token=" + AppContext.getInstance().getConfig("user.token"), CookieManager.getInstance().getCookie(url));
        String elsewhere = "http://elsewhere.example/page";
        // Finishing a page on another host must not hand it the session cookie.
        shadowOf(web).getWebViewClient().onPageFinished(web, elsewhere);
        assertNull("no session cookie for a linked site", CookieManager.getInstance().getCookie(elsewhere));

        String other = server.getBaseUrl() + "pages/recommend?subjectId=1";
        web.loadUrl(other);
        // The shadow reports no history by itself; forcing canGoBack lets the back button reach
        // goBack exactly once.
        shadowOf(web).setCanGoBack(true);
        click(browser, R.id.browser_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(browser, R.id.browser_forward);
        click(browser, R.id.browser_refresh);
        // Refresh reloads the current url, so the last loaded url matches getUrl.
        assertEquals(web.getUrl(), shadowOf(web).getLastLoadedUrl());
        click(browser, R.id.browser_system_browser);
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The outside browser is handed the url the screen was opened with.
        assertEquals(url, outside.getDataString());

        View bottom = browser.findViewById(R.id.browser_bottom);
        // The first double tap starts an animation on the bottom bar.
        doubleTap(web, 0);
        Animation out = bottom.getAnimation();
        assertNotNull(out);
        // A second double tap a full second later, so it cannot merge with the first, must set a
        // different animation object.
        doubleTap(web, 1000);
        assertNotSame(out, bottom.getAnimation());
    }

    @Test
    public void agreementLoadsFromTheApiAndRetriesAfterNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the retry below can restore it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AgreementActivity agreement = launch(new Intent(app(), AgreementActivity.class));
        WebView web = (WebView) agreement.findViewById(R.id.web_view);
        ViewGroup content = (ViewGroup) agreement.findViewById(R.id.content);
        EmptyLayout empty = (EmptyLayout) content.getChildAt(content.getChildCount() - 1);
        // With no active network the screen shows error state 1 and never loads a url.
        assertEquals(1, empty.getErrorState());
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clicking the empty layout retries the load now that a network is back.
        empty.performClick();
        String url = shadowOf(web).getLastLoadedUrl();
        // The agreement comes from the interface.org.yiprotocol path on the server, and the empty
        // layout moves to state 2 while it loads.
        assertEquals(server.getBaseUrl() + "interface.org.yiprotocol", url);
        assertEquals(2, empty.getErrorState());
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
        // Only after both page callbacks run is the empty layout hidden.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void tappedPushOpensItsTargetAndTheAliasFollowsTheUser() {
        UmengNotificationClickHandler handler = PushAgent.getInstance(app()).getNotificationClickHandler();
        UMessage message = new UMessage();
        message.custom = "{\"courseId\":\"2\"}";
        // A custom payload with a courseId opens the course screen with that id as a string extra.
        handler.dealWithCustomAction(app(), message);
        Intent course = shadowOf(app()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2", course.getStringExtra("EXTRA_KEY_COURSE_ID"));
        // A payload with a url opens the browser screen with that url in browser_url; launching it
        // checks that screen can start.
        message.custom = "{\"url\":\"" + server.getBaseUrl() + "pages/ad\"}";
        handler.dealWithCustomAction(app(), message);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "pages/ad", page.getStringExtra("browser_url"));
        launch(page);

        login();
        // After login the push alias under tianyi_push_alias_key is expected to read "1".
        assertEquals("1", PushAgent.getInstance(app()).getAlias("tianyi_push_alias_key"));
    }

    @Test
    public void courseLinkInAHomeWebTabOpensTheCourse() {
        final MainActivity main = launch(new Intent(app(), MainActivity.class));
        final List<XiaoWoWebView> webs = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list is cleared on every poll so earlier partial results never pile up.
                webs.clear();
                find(main.getWindow().getDecorView(), XiaoWoWebView.class, webs);
                return !webs.isEmpty();
            }
        }, 10000);
        WebView web = webs.get(0);
        // A link whose path is course.info.show/2 is taken over by the app and opens course 2.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "course.info.show/2");
        Intent course = nextStarted(main, 2000);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2", course.getStringExtra("EXTRA_KEY_COURSE_ID"));
        launch(course);
    }

    // ------------------------------------------------------------------ helpers

    private static <T> void find(View view, Class<T> type, List<T> into) {
        // Depth-first; once a view matches, its children are not searched, so matches nested
        // inside a match are never collected.
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private static void doubleTap(View view, long t) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events fall at t, t+50, t+100 and t+150 ms; the first pair shares downTime t, and
            // the second pair t+100, giving two taps 100 ms apart at (10, 10).
            long down = t + (i < 2 ? 0 : 100);
            view.dispatchTouchEvent(MotionEvent.obtain(down, t + 50 * i, actions[i], 10, 10, 0));
        }
    }

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600000L;

    /** The silent check MainActivity makes when it starts. */
    private static void startCheck() {
        // A new plain Activity is set up on each call to host whatever dialog the check shows.
        new UpdateManager(Robolectric.buildActivity(Activity.class).setup().get(), false, true).checkVersion();
    }

    /** Waits for the update dialog and returns it. */
    private static Dialog updateDialog() {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring update_right_now tells the update dialog apart from a confirm dialog
                // or any other dialog on top.
                return d != null && d.isShowing() && d.findViewById(R.id.update_right_now) != null;
            }
        }, 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // An absent toast gives null, which never equals the text, so polling simply goes
                // on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Logs in on the login screen, as the user does. */
    static void login() {
        final LoginActivity login = launch(new Intent(app(), LoginActivity.class));
        View page = null;
        // If several fragments match, the last one wins; if none does, page stays null and the
        // next line throws NullPointerException.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserLoginFragment) {
                page = f.getView();
            }
        }
        ((TextView) page.findViewById(R.id.et_username)).setText("13800000000");
        ((TextView) page.findViewById(R.id.et_sms_code_or_password)).setText("123456");
        page.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is the sign that login succeeded; the wait gives up after 10
        // s.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }, 10000);
    }

    private static AppContext app() {
        // The cast holds only while the test application is an AppContext.
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the confirm dialog on top. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was already dismissed, rather than clicking a stale
        // one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positive).performClick();
        // A short idle lets the work posted by the positive click run before the caller asserts.
        idleFor(50);
    }
}
