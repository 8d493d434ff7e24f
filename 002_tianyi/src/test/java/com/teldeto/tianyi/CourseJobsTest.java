/*
 * Robolectric tests of the course screens, run against the test server that AppTestCase provides.
 * Most tests log in first with login(), which waits for UserLoginHttpAction's success callback.
 * They then open a course with openCourse(), which asks UIHelper to start CourseDetailActivity,
 * launches the recorded intent and waits for courseEntity to load. Each test clicks controls and
 * waits on fields, view text or toasts; confirm() answers a dialog, showOver() hands another
 * course to the open screen as a new intent, and api() reads the server's JSON with the saved user
 * token. Several tests stop the server part way through to see how screens behave once requests
 * fail.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.CommonRecyclerListAdapter;
import com.teldeto.tianyi.bean.LoginResult;
import com.teldeto.tianyi.observable.RefreshHomeListFragmentObservable;
import com.teldeto.tianyi.ui.BuildOrderActivity;
import com.teldeto.tianyi.ui.CommentChaptActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.CourseFileDownloadActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;
import com.teldeto.tianyi.util.UIHelper;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Observer;
import java.util.Scanner;

/**
 * Takes server, launch, click, nextStarted, idleFor and idleUntil from AppTestCase; this class
 * keeps no fields of its own between tests.
 */
public class CourseJobsTest extends AppTestCase {

    /**
     * Logs in through the real HTTP action and waits for its onLoginSuccess to run. A failed login
     * never sets the flag, so only the 10000 ms limit passed to idleUntil ends the wait.
     */
    static void login() {
        // A one-element array, because the anonymous subclass cannot assign a captured local but
        // can write into an array it captures.
        boolean[] done = new boolean[1];
        new UserLoginHttpAction() {
            @Override
            protected void onLoginSuccess(LoginResult result) {
                done[0] = true;
            }
        }.login("13800000000", "123456");
        idleUntil(() -> done[0], 10000);
    }

    /** Taps OK in the confirmation dialog on screen. */
    static void confirm() {
        // Uses the most recent dialog Robolectric recorded, so it must run right after the click
        // that opens the dialog and before any other dialog appears; the short idle lets the
        // click's follow-up work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        idleFor(50);
    }

    /**
     * UIHelper starts the screen from the application context, but Robolectric only records the
     * intent. The intent is therefore taken from the application's shadow and launched by hand,
     * and the wait on courseEntity ends once the course has loaded. Reading the next started
     * activity consumes it, so each call needs its own start.
     */
    static CourseDetailActivity openCourse(String courseId) {
        UIHelper.showCourseDetail(RuntimeEnvironment.getApplication(), courseId);
        CourseDetailActivity a = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idleUntil(() -> a.courseEntity != null, 10000);
        return a;
    }

    /** The server's answer to an API call as the logged-in user. */
    String api(String call) throws Exception {
        // The call text must already hold a query string, since the token is appended with '&'.
        // For example, "interface/user/orders?page=1" becomes the base URL + that text + "&token="
        // + the saved token.
        try (InputStream in = new URL(server.getBaseUrl() + call + "&token="
                + AppContext.getInstance().getConfig("user.token")).openStream()) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // body; an empty body makes next() throw NoSuchElementException. The try block closes
            // the stream on both paths.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Fails with ClassCastException if the view with this id is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void courseDetailShowsTabsAndFallsBackToCache() {
        login();
        CourseDetailActivity a = openCourse("1");
        // Course 1 shows three tabs and opens on the middle one (index 1), with the logged-in user
        // already signed up.
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.course_detail_view_pager)).getCurrentItem());
        assertTrue(a.isSigned);
        assertEquals(View.VISIBLE, a.findViewById(R.id.course_detail_view).getVisibility());
        // Robolectric's WebView has no engine: an image of the introduction fails, then the page ends
        WebView intro = (WebView) a.findViewById(R.id.course_detail_introduction_webview);
        WebViewClient client = shadowOf(intro).getWebViewClient();
        // The request is a dynamic proxy whose every method answers false, so isForMainFrame()
        // reports false. A method returning anything but boolean would fail on that answer. The
        // error argument is null.
        client.onReceivedError(intro, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        client.onPageFinished(intro, intro.getUrl());
        // A failed resource followed by a finished page must leave the introduction's empty-state
        // layout hidden.
        assertEquals(View.GONE, a.findViewById(R.id.course_detail_introduction_empty_layout).getVisibility());
        // With the server stopped, the refresh cannot reach it; after three seconds the detail
        // view must still show the course loaded before.
        server.stop();
        a.refreshCourse();
        idleFor(3000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.course_detail_view).getVisibility());
    }

    @Test
    public void signUpForFreeCourse() {
        login();
        // Set by the observer when the home list refresh is announced; it is an array so the
        // lambda can write to it.
        boolean[] heard = new boolean[1];
        Observer homeList = (o, arg) -> heard[0] = true;
        RefreshHomeListFragmentObservable.getInstance().addObserver(homeList);
        CourseDetailActivity a = openCourse("4");
        // Course 4 starts unsigned. Pressing the main button signs up with no dialog, shows the
        // success toast and notifies the home list.
        assertTrue(!a.isSigned);
        click(a, R.id.btn_course_detail);
        idleUntil(() -> a.isSigned, 10000);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(heard[0]);
        // The observable is a shared singleton, so the observer is removed here to keep it from
        // outliving this test.
        RefreshHomeListFragmentObservable.getInstance().deleteObserver(homeList);
        // a member's course with two classes: a confirmation first
        CourseDetailActivity b = openCourse("2");
        click(b, R.id.btn_course_detail);
        // Called right after the click, while the dialog that click opened is still the latest
        // one.
        confirm();
        idleUntil(() -> b.isSigned, 10000);
    }

    @Test
    public void buyPaidCourse() throws Exception {
        login();
        CourseDetailActivity a = openCourse("5");
        click(a, R.id.btn_course_detail);
        // The paid course's button starts BuildOrderActivity. The order fields fill in only after
        // the order data arrives, hence the wait on the name before checking name, price and
        // amount due.
        BuildOrderActivity order = launch(nextStarted(a, 5000));
        idleUntil(() -> text(order, R.id.tv_order_name).length() > 0, 10000);
        assertEquals("高三英语高考冲刺 冲刺班", text(order, R.id.tv_order_name));
        assertEquals("¥299.00", text(order, R.id.tv_price));
        assertEquals("应付金额：¥299.00", text(order, R.id.tv_sure_price));
        click(order, R.id.tv_to_order);
        // Placing the order closes the order screen; with no payment made, the toast that follows
        // reports the order as unpaid. The open orders are then printed for the log only, not
        // asserted.
        idleUntil(order::isFinishing, 10000);
        idleUntil(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()), 5000);
        System.out.println(api("interface/user/orders?page=1&pageSize=20&status=initial"));
        // price 0 (a member's course): signed up at once
        UIHelper.showPayment(a, 21, 2);
        BuildOrderActivity free = launch(nextStarted(a, 5000));
        idleUntil(() -> text(free, R.id.tv_order_name).length() > 0, 10000);
        click(free, R.id.tv_to_order);
        idleUntil(free::isFinishing, 10000);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // A freshly opened screen for course 2 must load its state as signed.
        assertTrue(openCourse("2").isSigned);
    }

    @Test
    public void favouriteAndShare() {
        // Opened before any login, so the favourite button must send the user to LoginActivity
        // instead of toggling.
        CourseDetailActivity a = openCourse("1");
        click(a, R.id.tv_course_detail_collect);
        assertEquals(LoginActivity.class.getName(), nextStarted(a, 2000).getComponent().getClassName());
        login();
        // A new screen is opened after login, since the first one loaded its state while logged
        // out.
        CourseDetailActivity b = openCourse("1");
        assertEquals("收藏", text(b, R.id.tv_course_detail_collect));
        click(b, R.id.tv_course_detail_collect);
        idleUntil(() -> "已收藏".equals(text(b, R.id.tv_course_detail_collect)), 10000);
        // A freshly opened screen must load the favourite as set; the next click on b then clears
        // it again.
        assertEquals("已收藏", text(openCourse("1"), R.id.tv_course_detail_collect));
        click(b, R.id.tv_course_detail_collect);
        idleUntil(() -> "收藏".equals(text(b, R.id.tv_course_detail_collect)), 10000);
        click(b, R.id.iv_course_detail_share);
        // The share button starts a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT. Its text must carry the course's share link under the server's base URL.
        Intent share = nextStarted(b, 2000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "pages/course/share/1"));
    }

    @Test
    public void commentsPageWriteAndDelete() throws Exception {
        login();
        // Course 8 is signed up first; the comment list then fills to 21 adapter items and a count
        // text of 21.
        CourseDetailActivity a = openCourse("8");
        click(a, R.id.btn_course_detail);
        idleUntil(() -> a.isSigned, 10000);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.course_detail_comment_recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21, 10000);
        assertEquals("21条评论", text(a, R.id.tv_comment_num));
        // Scrolling far past the end makes the list load its next page, raising the adapter count
        // from 21 to 22.
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 22, 10000);
        // write one: a lesson, 4 stars, a text of at least 4 characters
        click(a, R.id.star_click_view);
        CommentChaptActivity write = launch(nextStarted(a, 5000));
        GridView lessons = (GridView) write.findViewById(R.id.select_chapt_gv);
        idleUntil(() -> lessons.getAdapter() != null, 10000);
        click(write, R.id.comment_chapt_select_rl);
        // A fresh view for the second lesson is built from the grid's adapter and its title is
        // clicked. This picks that lesson before the choice is confirmed.
        lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.title).performClick();
        click(write, R.id.select_chapt_confirm_tv);
        View stars = write.findViewById(R.id.fivestars);
        // A touch at 70% of the stars view's width falls in its fourth fifth. The comment later
        // read back through api() must carry score 4.0.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 1, 0));
        ((EditText) write.findViewById(R.id.comment_input_tv)).setText("很好");
        // The first text has two characters, below the minimum of four, so the comment is refused
        // with a toast and the screen stays open.
        click(write, R.id.comment_express_btn);
        assertEquals("最少输入4个字哦～", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.comment_input_tv)).setText("讲得很好，孩子爱听");
        click(write, R.id.comment_express_btn);
        // The nine-character text is accepted: the writing screen finishes, and the course
        // screen's count rises to 22 while its list stays visible.
        idleUntil(write::isFinishing, 10000);
        idleUntil(() -> "22条评论".equals(text(a, R.id.tv_comment_num)), 10000);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(api("interface/comment/list?courseId=8&page=1&pageSize=20").contains("\"score\":\"4.0\""));
        // page 2, then delete my own (the newest): the list keeps its rows
        list.scrollToPosition(0);
        idleFor(100);
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 23, 10000);
        list.scrollToPosition(0);
        idleFor(100);
        // The first row is the newest comment, the one just written, so it carries a delete
        // button. Deleting it brings both the count text and the adapter back to 21.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_comment).performClick();
        idleUntil(() -> "21条评论".equals(text(a, R.id.tv_comment_num)), 10000);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(21, list.getAdapter().getItemCount());
        // page 2 answers no JSON (here a picture), then no server answers: the rows stay, the footer
        // says so
        CommonRecyclerListAdapter<?, ?> rows = (CommonRecyclerListAdapter<?, ?>) list.getAdapter();
        // With the API base pointed at the image folder, the page request gets an image instead of
        // JSON; the loop's first pass checks that case. The server stopped at the end of that pass
        // makes the second pass check a request that gets no answer.
        ApiHttpClient.setServerConfig(new String[]{server.getBaseUrl() + "files/img/"});
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            idleFor(100);
            list.scrollBy(0, 100000);
            // Right after the scroll the adapter's load status must read 1, then reach 5 once the
            // request fails. The rows already loaded stay visible throughout.
            assertEquals(1, rows.getLoadStatus());
            idleUntil(() -> rows.getLoadStatus() == 5, 10000);
            assertEquals(View.VISIBLE, list.getVisibility());
            server.stop();
        }
    }

    @Test
    public void courseFilesDownloadThenOpen() {
        login();
        CourseDetailActivity a = openCourse("1");
        // Course 1 lists two files. Item 1 opens inside this screen as an image whose drawable
        // must be set.
        click(a, R.id.tv_download_course_file);
        CourseFileDownloadActivity files = launch(nextStarted(a, 5000));
        ListView list = (ListView) files.findViewById(R.id.lv_course_file);
        idleUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(2, list.getAdapter().getCount());
        View image = files.findViewById(R.id.rl_image);
        // The item listener is called with a null view, so it must not depend on the clicked row's
        // view.
        list.performItemClick(null, 1, 1);
        idleUntil(() -> image.getVisibility() == View.VISIBLE, 10000);
        assertTrue(((ImageView) files.findViewById(R.id.ziv_image)).getDrawable() != null);
        // After a back press, clicking the same item must show the image again. Item 0 is instead
        // handed on through an intent typed application/pdf.
        files.onBackPressed();
        idleFor(500);
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, image.getVisibility());
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(files, 10000);
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void pickClassAndOfflineAddress() {
        login();
        CourseDetailActivity a = openCourse("2");
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(100);
        // The second tab of course 2 reports two classes, and tapping the count reveals the class
        // list.
        assertEquals("共2个班", text(a, R.id.tv_class_count));
        click(a, R.id.tv_class_count);
        ListView classes = (ListView) a.findViewById(R.id.lv_class);
        assertEquals(View.VISIBLE, classes.getVisibility());
        // Picking the second class changes the shown class name and puts the full-class text on
        // the main button.
        classes.performItemClick(null, 1, 1);
        assertEquals("周日小班", text(a, R.id.tv_class_name));
        assertEquals("报名已满", text(a, R.id.btn_course_detail));
        // Course 7's second tab shows the offline address instead.
        CourseDetailActivity offline = openCourse("7");
        ((TabLayout) offline.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(100);
        assertEquals("北京市海淀区中关村大街1号", text(offline, R.id.tv_address));
    }

    @Test
    public void anotherCourseOverTheOpenOne() {
        server.copyCourse(2, 1);
        login();
        CourseDetailActivity a = openCourse("1");
        RecyclerView plans = (RecyclerView) a.findViewById(R.id.course_detail_directory_recyclerview);
        // Course 1 is signed up, so its second lesson row offers a download.
        assertEquals(View.VISIBLE, plans.getChildAt(1).findViewById(R.id.rl_download_status).getVisibility());
        // not signed up: no download on the lessons without a trial
        showOver(a, "4");
        assertEquals(View.GONE, plans.getChildAt(1).findViewById(R.id.rl_download_status).getVisibility());
        // course 2's second class picked, then the copy of course 2 opens on its first class
        showOver(a, "2");
        // A class is picked on course 2 so the next showOver can prove the pick does not carry
        // over to the copy.
        click(a, R.id.tv_class_count);
        ((ListView) a.findViewById(R.id.lv_class)).performItemClick(null, 1, 1);
        assertEquals("周日小班", text(a, R.id.tv_class_name));
        showOver(a, "100001");
        assertEquals("周六班", text(a, R.id.tv_class_name));
    }

    /** Opens a course from the course screen on top, which takes it as a new intent (single top). */
    static void showOver(CourseDetailActivity a, String courseId) {
        UIHelper.showCourseDetail(a, courseId);
        // callActivityOnNewIntent hands the recorded intent to the open screen, as single-top
        // delivery does, instead of launching another screen. The wait then compares
        // courseEntity.courseId as a string, so a.courseEntity must already be loaded when this is
        // called.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, nextStarted(a, 1000));
        idleUntil(() -> String.valueOf(a.courseEntity.courseId).equals(courseId), 10000);
    }
}
