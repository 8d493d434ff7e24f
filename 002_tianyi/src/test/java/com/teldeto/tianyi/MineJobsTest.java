/*
 * Robolectric tests of the Mine tab and the screens it opens, run against the test server from
 * AppTestCase. mineTab() sends a sticky connectivity broadcast, builds MainActivity and switches
 * to the Mine tab; mine() then finds its MineFragment. Tests click the tab's controls and wait
 * through rows(), items() or badge(), which poll until a list or the badge shows the expected
 * state. Users log in either straight through UserLoginHttpAction with login() or on the login
 * screen with logInOnScreen(), and log out through UserManager. ReflectionHelpers reaches private
 * fields of screens and widgets. The tall h1500dp screen gives lists room to lay out every row the
 * waits count.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldeto.tianyi.adapter.classAdapter.MothPagerAdapter;
import com.teldeto.tianyi.adapter.classAdapter.WeekPagerAdapter;
import com.teldeto.tianyi.fragment.MineFragment;
import com.teldeto.tianyi.provider.ContactProvider;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.service.DownLoadVideoService;
import com.teldeto.tianyi.fragment.UserLoginFragment;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.CourseStoreActicity;
import com.teldeto.tianyi.ui.MineInfoActivity;
import com.teldeto.tianyi.ui.MyDownloadCenterActivity;
import com.teldeto.tianyi.ui.MyOrderActivity;
import com.teldeto.tianyi.ui.NewMessageActivity;
import com.teldeto.tianyi.ui.PlayVideoActivity;
import com.teldeto.tianyi.ui.RecentlyPlayActivity;
import com.teldeto.tianyi.ui.SettingActivity;
import com.teldeto.tianyi.ui.VipCenterActivity;
import com.teldeto.tianyi.ui.student_class.StudentClassActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Mine tab, messages, timetable and recent classes, through the real screens. */
@Config(qualifiers = "h1500dp")
public class MineJobsTest extends AppTestCase {

    /**
     * Logged out, each of the eight controls must start LoginActivity. getNextStartedActivity
     * removes the intent it returns, so each loop pass checks only its own click.
     */
    @Test
    public void mineTabLoggedOutAsksForLogin() {
        MainActivity main = mineTab();
        View page = mine(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_login).getVisibility());
        for (int id : new int[]{R.id.login, R.id.iv_avatar, R.id.ll_order, R.id.ll_vip, R.id.ll_store,
                R.id.tv_schedule, R.id.rl_download_center, R.id.iv_message}) {
            page.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The course-picking link instead switches MainActivity to its second tab.
        page.findViewById(R.id.select_course).performClick();
        idleFor(100);
        assertTrue(main.findViewById(R.id.rl_tab_2).isSelected());
    }

    /**
     * Logging in on the screen fills the list with two courses, read from child 1 on. Only the
     * first shows the member mark; the second's mark is INVISIBLE, keeping its space in the row.
     */
    @Test
    public void myCoursesPageByPageFollowTheUser() throws Exception {
        MainActivity main = mineTab();
        MineFragment mine = mine(main);
        ListView list = (ListView) mine.getView().findViewById(R.id.listview);
        logInOnScreen(main, R.id.login, "13800000000");
        rows(list, 2);
        View member = list.getChildAt(1);
        assertEquals("高一物理力学专题", text(member, R.id.dsc));
        assertEquals("已学时长：10分钟", text(member, R.id.tv_had_learn_time));
        assertEquals(View.VISIBLE, member.findViewById(R.id.vip_right).getVisibility());
        assertEquals("笔记1", text(member, R.id.tv_had_note));
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.vip_right).getVisibility());
        assertEquals("笔记2", text(list.getChildAt(2), R.id.tv_had_note));

        // the log-in's other page-of-20 requests answer first, or one would replace the page of 1
        drainBackgroundWork();
        // With a page size of 1, a refresh loads one course. The scroll listener then sees the
        // list idle and loads the second page.
        ReflectionHelpers.setField(mine, "pageSize", 1);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) mine.getView().findViewById(R.id.refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull-down gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        rows(list, 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows(list, 2);

        // The third child is the second course; tapping its row starts CourseDetailActivity with
        // course id "1" in EXTRA_KEY_COURSE_ID.
        list.getChildAt(2).findViewById(R.id.rl_item).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("EXTRA_KEY_COURSE_ID"));

        // Logging out must empty the list and bring back the login block on the same fragment,
        // without rebuilding the screen.
        UserManager.getInstance().logout();
        rows(list, 0);
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_login).getVisibility());
    }

    @Test
    public void myCoursesShowTheLastAnswerWhenOffline() {
        // The user is logged in before the tab is built. The second build, after the server stops,
        // must still show the two courses from the last answer.
        login();
        rows((ListView) mine(mineTab()).getView().findViewById(R.id.listview), 2);
        server.stop();
        rows((ListView) mine(mineTab()).getView().findViewById(R.id.listview), 2);
    }

    @Test
    public void closedMineTabStopsWatchingDownloads() {
        // The screen is built, switched to the Mine tab and torn down. Once it is destroyed, no
        // content observer may remain on the downloads provider's URI.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get(), R.id.rl_tab_3);
        screen.pause().stop().destroy();
        assertTrue(shadowOf(screen.get().getContentResolver()).getContentObservers(DownloadVideoProvider.CONTENT_URI).isEmpty());
    }

    @Test
    public void myCourseShowsDownloadedOnceItsDownloadFinishes() {
        login();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission and a connected Wi-Fi network are provided through the shadows before
        // any download is started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        MainActivity main = mineTab();
        ListView list = (ListView) mine(main).getView().findViewById(R.id.listview);
        rows(list, 2);
        // The second course's row is kept so its downloaded label, GONE at first, can be watched
        // after leaving for the course screen.
        final View course = list.getChildAt(2);
        assertEquals(View.GONE, course.findViewById(R.id.tv_had_download).getVisibility());
        course.findViewById(R.id.rl_item).performClick();
        final CourseDetailActivity detail = launch(shadowOf(main).getNextStartedActivity());
        // Waits until the lesson list has laid out more than two rows, since its second child's
        // download control is clicked next.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View lessons = detail.findViewById(R.id.course_detail_directory_recyclerview);
                return lessons != null && ((RecyclerView) lessons).getChildCount() > 2;
            }
        }, 10000);
        RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.course_detail_directory_recyclerview);
        lessons.getChildAt(1).findViewById(R.id.rl_download_status).performClick();
        idleFor(300);
        lessons.getChildAt(1).findViewById(R.id.rl_download_status).performClick();
        // Robolectric does not run started services by itself, so DownLoadVideoService is created
        // here by hand. The Mine row's label must then turn VISIBLE within 20000 ms, and the
        // service is destroyed afterwards.
        ServiceController<DownLoadVideoService> service = Robolectric.buildService(DownLoadVideoService.class).create();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return course.findViewById(R.id.tv_had_download).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        service.destroy();
    }

    @Test
    public void mineShortcutsOpenTheirScreens() {
        login();
        MainActivity main = mineTab();
        View page = mine(main).getView();
        // ids and screens are matched by index: each shortcut must start the class at the same
        // position, so both arrays must keep the same length and order.
        int[] ids = {R.id.iv_setting, R.id.iv_avatar, R.id.ll_order, R.id.ll_vip, R.id.ll_store, R.id.tv_schedule,
                R.id.rl_download_center};
        Class<?>[] screens = {SettingActivity.class, MineInfoActivity.class, MyOrderActivity.class,
                VipCenterActivity.class, CourseStoreActicity.class, StudentClassActivity.class,
                MyDownloadCenterActivity.class};
        for (int i = 0; i < ids.length; i++) {
            page.findViewById(ids[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void unreadBadgeFollowsTheServerAndClearsOnOpening() {
        login();
        MainActivity main = mineTab();
        MineFragment mine = mine(main);
        // This user's badge starts at 2. After the server sends one more message, calling the
        // refresh listener directly brings it to 3.
        badge(mine, "2");
        server.sendMessage(1, "教务处", "明天停课");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) mine.getView().findViewById(R.id.refresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        badge(mine, "3");
        // Logging out hides the badge, and logging in as another user on the screen shows that
        // user's count of 1. Opening the messages hides the badge at once and starts
        // NewMessageActivity.
        UserManager.getInstance().logout();
        badge(mine, null);
        logInOnScreen(main, R.id.login, "13900000001");
        badge(mine, "1");
        mine.getView().findViewById(R.id.iv_message).performClick();
        assertEquals(View.GONE, mine.getView().findViewById(R.id.msg_num).getVisibility());
        assertEquals(NewMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesArePolledListedReadAndDeleted() throws Exception {
        login();
        // KeptCursors is registered under the provider's authority so every cursor queried there
        // is recorded. Its static list is cleared because it outlives each test.
        Robolectric.setupContentProvider(KeptCursors.class, "com.teldeto.tianyi.provider.ContactProvider");
        KeptCursors.cursors.clear();
        MainActivity main = mineTab();
        mine(main).getView().findViewById(R.id.iv_message).performClick();
        NewMessageActivity screen = launch(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        // Three messages at first. A new one sent by the server appears at the top of the list, in
        // the first of the two text colours asserted.
        rows(list, 3);
        assertEquals("今晚19:00开始第3讲直播，记得准时进入课堂。", text(list.getChildAt(1), R.id.message_body));
        server.sendMessage(1, "教务处", "明天停课");
        rows(list, 4);
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.message_body);
        assertEquals("明天停课", newest.getText().toString());
        assertEquals(0xff5c6273, newest.getCurrentTextColor());

        // Tapping the newest message must change its row to the second text colour.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleFor(300);
        newest = (TextView) list.getChildAt(0).findViewById(R.id.message_body);
        assertEquals(0xff999999, newest.getCurrentTextColor());

        // Long-pressing row 1 opens a delete dialog; confirming leaves three rows with the newest
        // still first.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        rows(list, 3);
        assertEquals("明天停课", text(list.getChildAt(0), R.id.message_body));
        assertEquals("欢迎加入翼学堂！", text(list.getChildAt(2), R.id.message_body));

        // Clearing the active network and sending the connectivity broadcast must show the
        // no-internet banner.
        assertEquals(View.GONE, screen.findViewById(R.id.no_internet).getVisibility());
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_internet).getVisibility());
        // each reload's cursor is closed; the list keeps only its own
        drainBackgroundWork();
        // The adapter's cursor is read through its private field after background work settles.
        // Every other recorded cursor must already be closed.
        Cursor shown = ReflectionHelpers.<CursorAdapter>getField(screen, "adapter").getCursor();
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor == shown || cursor.isClosed());
        }
    }

    /** The messages provider, keeping each cursor it hands out. */
    public static class KeptCursors extends ContactProvider {
        /**
         * Static and shared by every instance and test, which is why the messages test clears it
         * before use; it is not synchronized.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries through ContactProvider unchanged and records the cursor before returning
            // it, so the recorded cursor is the very one the caller gets.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void timetableShowsDotsAndEachDaysClasses() {
        // This user has one class today and two tomorrow. Today's cell shows its mark in child 1,
        // and the go-to-today button stays hidden while today is selected.
        login("13700000002");
        MainActivity main = mineTab();
        mine(main).getView().findViewById(R.id.tv_schedule).performClick();
        StudentClassActivity screen = launch(shadowOf(main).getNextStartedActivity());
        RecyclerView classes = (RecyclerView) screen.findViewById(R.id.recycler_view);
        LocalDate today = LocalDate.now();
        items(classes, 1);
        assertEquals(View.VISIBLE, cell(screen, today).getChildAt(1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.go_today).getVisibility());
        assertEquals("高一数学同步精讲", text(classes.getChildAt(0), R.id.tv_title));
        // Tapping today's class starts PlayVideoActivity for plan 113.
        classes.getChildAt(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("113", play.getStringExtra("EXTRA_KEY_PLAN_ID"));

        // Selecting tomorrow shows two classes and the go-to-today button. The second class opens
        // a dialog with its address instead of a player, and the dialog's button closes it.
        cell(screen, today.plusDays(1)).performClick();
        items(classes, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.go_today).getVisibility());
        classes.getChildAt(1).performClick();
        assertEquals("北京市海淀区中关村大街1号", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_address)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_know).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Tomorrow's first class plays plan 212.
        classes.getChildAt(0).performClick();
        assertEquals("212", shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_KEY_PLAN_ID"));

        ((AppBarLayout) screen.findViewById(R.id.appbar)).setExpanded(false, false);
        // With the app bar collapsed the week strip shows, and go_today brings back today's single
        // class.
        idleFor(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_week_view_pager).getVisibility());
        click(screen, R.id.go_today);
        items(classes, 1);
    }

    @Test
    public void weekStripFollowsTheMonthMovedTo() {
        login("13700000002");
        MainActivity main = mineTab();
        mine(main).getView().findViewById(R.id.tv_schedule).performClick();
        StudentClassActivity screen = launch(shadowOf(main).getNextStartedActivity());
        AppBarLayout bar = (AppBarLayout) screen.findViewById(R.id.appbar);
        // the week of the month's last day is shown in the week strip, then the next month's first
        // day, greyed in this month's grid, moves to that month
        LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        // The last day of this month is picked, and the bar is collapsed and expanded, so the week
        // strip holds that week before the next month's first day is picked in this month's grid.
        cell(screen, first.minusDays(1)).performClick();
        bar.setExpanded(false, false);
        idleFor(300);
        bar.setExpanded(true, false);
        idleFor(300);
        cell(screen, first).performClick();
        idleFor(300);
        bar.setExpanded(false, false);
        idleFor(300);
        ViewPager weeks = (ViewPager) screen.findViewById(R.id.show_week_view_pager);
        // Columns start on Sunday: getValue() runs from 1 for Monday to 7 for Sunday, so % 7 maps
        // Sunday to 0 and Wednesday to 3.
        int column = first.getDayOfWeek().getValue() % 7;
        // The week strip's current page is taken from its adapter's fragments, and its cell for
        // the first day is clicked.
        View week = ((WeekPagerAdapter) weeks.getAdapter()).getFragments().get(weeks.getCurrentItem()).getView();
        ((ViewGroup) week).getChildAt(column).performClick();
        idleFor(100);
        // The week header's cell in that column must now read "1", the first day of the next
        // month.
        assertEquals("1", text(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.yi_week)).getChildAt(column)).getChildAt(0)));
    }

    @Test
    public void recentClassesByDayFromTheHomePage() {
        login();
        // Built with the user already logged in; the wait finds the more link for recent classes
        // beside guide_more once the home page renders it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] more = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View guide = main.findViewById(R.id.guide_more);
                // Searches guide_more's parent for the more view and stays null until guide_more
                // exists.
                more[0] = guide == null ? null : ((View) guide.getParent()).findViewById(R.id.more);
                return more[0] != null;
            }
        }, 10000);
        more[0].performClick();
        RecentlyPlayActivity screen = launch(shadowOf(main).getNextStartedActivity());
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        }, 10000);
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.week_value);
        // The first three tab labels are yesterday, today, and then tomorrow's day of the month.
        String[] labels = {"昨", "今", String.valueOf(LocalDate.now().plusDays(1).getDayOfMonth())};
        for (int i = 0; i < 7; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            if (i < 3) {
                assertEquals(labels[i], text(tab.getChildAt(0)));
            }
            // Child 1 of each tab is VISIBLE for the first four days only and INVISIBLE for the
            // other three.
            assertEquals(i < 4 ? View.VISIBLE : View.INVISIBLE, tab.getChildAt(1).getVisibility());
        }
        // The pager opens on page 1, today, whose single class plays plan 113.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView today = (RecyclerView) dayPage(screen, 1).findViewById(R.id.recycler_view);
        items(today, 1);
        today.getChildAt(0).performClick();
        assertEquals("113", shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_KEY_PLAN_ID"));

        // Tab 2 moves to tomorrow, whose single class shows the test_look mark and plays plan 212.
        // Tab 5 has no classes and shows its hint.
        tabs.getChildAt(2).performClick();
        idleFor(500);
        RecyclerView tomorrow = (RecyclerView) dayPage(screen, 2).findViewById(R.id.recycler_view);
        items(tomorrow, 1);
        assertEquals(View.VISIBLE, tomorrow.getChildAt(0).findViewById(R.id.test_look).getVisibility());
        tomorrow.getChildAt(0).performClick();
        assertEquals("212", shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_KEY_PLAN_ID"));
        tabs.getChildAt(5).performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, dayPage(screen, 5).findViewById(R.id.no_class_hint).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static View dayPage(RecentlyPlayActivity screen, int day) {
        // The screen's private fragments list holds one page per day tab, in the same order as the
        // tabs.
        return ReflectionHelpers.<List<Fragment>>getField(screen, "fragments").get(day).getView();
    }

    /** The month grid's cell of a day of the month shown (or one in its first or last week row). */
    private static ViewGroup cell(StudentClassActivity screen, LocalDate day) {
        ViewPager months = (ViewPager) screen.findViewById(R.id.moth_view_pager);
        RecyclerView grid = (RecyclerView) ((MothPagerAdapter) months.getAdapter()).getFragments()
                .get(months.getCurrentItem()).getView();
        // Month pages count from January of the year before the current one: page p is month p %
        // 12 + 1 of year current - 1 + p / 12. For example, page 13 is February of the current
        // year.
        LocalDate first = LocalDate.of(2000 + months.getCurrentItem() / 12 + LocalDate.now().getYear() - 2001,
                months.getCurrentItem() % 12 + 1, 1);
        // Cells count from Sunday in the first week row: the first day's weekday % 7 gives its
        // column, and the day's offset from the first is added. If the first is a Tuesday (2), day
        // 10 gives 2 + 9 = 11, which is row 1, column 4; the day before the first gives 1, which
        // is row 0.
        int index = first.getDayOfWeek().getValue() % 7 + (int) ChronoUnit.DAYS.between(first, day);
        return (ViewGroup) ((ViewGroup) grid.getChildAt(index / 7)).getChildAt(index % 7);
    }

    /** Waits until the recycler view shows this many items. */
    private static void items(final RecyclerView list, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out children must match, so an adapter that
                // has updated but not yet been laid out does not count.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        }, 10000);
    }

    /** Waits until the Mine tab's unread badge shows this count (null: hidden). */
    private static void badge(final MineFragment mine, final String count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View badge = mine.getView().findViewById(R.id.msg_num);
                // A null count asks for a hidden badge; otherwise the badge must be VISIBLE and
                // its text must equal count.
                return count == null ? badge.getVisibility() == View.GONE : badge.getVisibility() == View.VISIBLE
                        && count.equals(text(badge, R.id.tv_msg_num));
            }
        }, 10000);
    }

    /** Logs in on the login screen the view with this id opens, as a user would. */
    private static void logInOnScreen(MainActivity main, int id, String phone) {
        // Clicks the view that opens the login screen and launches it. The form filled is the
        // UserLoginFragment found among its fragments, the last one if several match.
        mine(main).getView().findViewById(id).performClick();
        LoginActivity login = launch(shadowOf(main).getNextStartedActivity());
        View page = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserLoginFragment) {
                page = f.getView();
            }
        }
        ((TextView) page.findViewById(R.id.et_username)).setText(phone);
        ((TextView) page.findViewById(R.id.et_sms_code_or_password)).setText("123456");
        // Done once UserManager reports a logged-in user, not when the login screen closes.
        page.findViewById(R.id.btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        }, 10000);
    }

    /** Waits until the list shows this many courses (besides its header and footer rows). */
    private static void rows(final ListView list, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ListView counts header and footer rows in its adapter. With one header, one
                // footer and two courses, the adapter has 4 items, 4 - 2 = 2 courses, and at least
                // 3 children must be laid out.
                int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
                return list.getAdapter() != null && list.getAdapter().getCount() - extra == count
                        && list.getChildCount() >= count + list.getHeaderViewsCount();
            }
        }, 10000);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private MainActivity mineTab() {
        // The system keeps the last connectivity broadcast sticky; the Mine tab loads on receiving it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 is the Mine tab; the short idle lets the switch settle before mine() looks for its
        // fragment.
        click(main, R.id.rl_tab_3);
        idleFor(300);
        return main;
    }

    private static MineFragment mine(MainActivity main) {
        // Returns the first MineFragment in the activity's fragment manager; the AssertionError
        // fails the test if the tab was never shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private static void login() {
        login("13800000000");
    }

    private static void login(String phone) {
        // Logs in through the HTTP action without any screen, then waits until UserManager reports
        // the login.
        new UserLoginHttpAction().login(phone, "123456");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        }, 10000);
    }
}
