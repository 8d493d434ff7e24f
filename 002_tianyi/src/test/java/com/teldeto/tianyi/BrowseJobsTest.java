/*
 * Drives the browsing screens end to end against the StandInServer's data: the home feed's banner,
 * tabs and refresh, the feed when its two answers arrive in either order or the server is gone,
 * the interest and region pickers, the categories tree and its course list, keyword search, a
 * teacher's page and the favourites list. Each test builds or launches screens, taps and drags
 * them through the helpers at the bottom, and waits with idleUntil on what is shown, because
 * answers arrive on other threads. server.hold and release delay one call's answer to force an
 * arrival order, copyCourse adds rows so lists span more than one page, and stopping the server
 * gives the offline cases. The h5000dp qualifier makes the screen tall enough to lay out many rows
 * at once, which matters because the find and tap helpers only see shown views.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.fragment.HomeFragment;
import com.teldeto.tianyi.fragment.HomepageCourseListFragment;
import com.teldeto.tianyi.ui.BrowserActivity;
import com.teldeto.tianyi.ui.ClassifySearchActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.CourseStoreActicity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.PlayVideoActivity;
import com.teldeto.tianyi.ui.RecentlyPlayActivity;
import com.teldeto.tianyi.ui.SearchActivity;
import com.teldeto.tianyi.ui.SearchResultActivity;
import com.teldeto.tianyi.ui.TeacherInfoActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;
import com.teldeto.tianyi.util.UIHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Home feed, interest, region, categories tab, search, teacher page, favourites. */
@Config(qualifiers = "h5000dp")
public class BrowseJobsTest extends AppTestCase {

    @Test
    public void homeFeedOpensItsPagesAndRefreshes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(R.id.ll_container);
        // The feed fills from two answers, so the test waits until text from both is shown before
        // tapping anything.
        idleUntil(() -> find(root, "王建国") != null && find(root, "专题") != null, 10000);
        ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        // opened takes the one intent this tap started and checks its target class, so every tap
        // below is matched against exactly one new start.
        assertTrue(opened(main, BrowserActivity.class).getStringExtra("browser_url").contains("pages/banner/"));
        root.findViewById(R.id.cardView).performClick();
        assertTrue(opened(main, BrowserActivity.class).getStringExtra("browser_url").endsWith("pages/special/1"));
        tap(root, "初二物理实验课", 0);
        assertEquals("7", opened(main, CourseDetailActivity.class).getStringExtra("EXTRA_KEY_COURSE_ID"));
        // The link opens RecentlyPlayActivity, which Robolectric does not start by itself, so the
        // test launches it from the intent to see it load while logged out.
        tap(root, "更多", 0);
        // logged out, the trial lessons of the coming days
        RecentlyPlayActivity recent = launch(opened(main, RecentlyPlayActivity.class));
        idleUntil(() -> ((ViewPager) recent.findViewById(R.id.view_pager)).getAdapter() != null, 10000);
        // The teacher's name is shown more than once in the feed; count - 1 taps its last
        // occurrence, the one that opens the teacher page.
        tap(root, "王建国", count(root, "王建国") - 1);
        assertEquals(1, opened(main, TeacherInfoActivity.class).getIntExtra("TEACHER_ID", 0));
        tap(main.findViewById(R.id.face_viewpager), "数学", 0);
        assertEquals("0,0,2", opened(main, ClassifySearchActivity.class).getStringExtra("classify_id"));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(300);
        List<String> loaded = new ArrayList<>();
        for (View v : all(root, WebView.class)) {
            if (shadowOf((WebView) v).getLastLoadedUrl() != null) {
                loaded.add(shadowOf((WebView) v).getLastLoadedUrl());
            }
        }
        // Exactly one WebView has a loaded URL, ending in the #hide fragment, so the other tabs'
        // pages are not loaded before they are shown.
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).endsWith("pages/nav/1#hide"));

        // copyCourse(6, 2) adds two copies of course 6 on the server, so after the manual refresh
        // the count of that title goes from before to before + 2.
        int before = count(root, "初一数学入门");
        server.copyCourse(6, 2);
        child(main, HomeFragment.class, HomepageCourseListFragment.class).onRefresh();
        idleUntil(() -> count(root, "初一数学入门") == before + 2, 10000);
        // the banner shows the pages of the refilled banners, not those of the first fill
        List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.getField(
                child(main, HomeFragment.class, HomepageCourseListFragment.class), "bannerFragment"), "viewList");
        // Every child the banner pager holds must be in the fragment's current viewList.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(pages.contains(pager.getChildAt(i)));
        }
    }

    @Test
    public void bannerTurnsOnAgainAfterAHandSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.viewpager) != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getChildCount() > 0, 10000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // the finger holds the banner half turned for six seconds, then lets it go
        float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN followed by four MOVEs of 20 px each, 80 px to the left in all, holds the page half
        // turned while six seconds of looper time pass; the UP later lands at the same x - 80.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        }
        idleFor(6000);
        t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 80, y, 0));
        // Robolectric draws no frames: the pager's scroll runs on here as each frame would run it
        for (int i = 0; i < 100; i++) {
            pager.computeScroll();
            idleFor(10);
        }
        // After settling, another six seconds must advance the banner exactly one page, so its
        // automatic turning runs again after the hand swipe.
        int page = pager.getCurrentItem();
        idleFor(6000);
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void homeFeedShowsWhicheverAnswerComesFirst() {
        // Each pass holds one of the two home calls so the other answers first: with navigation
        // held the course list's teacher name must show, with the course list held the three tabs
        // must show, and after release both are present.
        for (String late : new String[]{"interface/home/navigation", "interface/home/courselist"}) {
            server.hold(late);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = main.findViewById(R.id.ll_container);
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
            boolean navigationLate = late.endsWith("navigation");
            idleUntil(() -> navigationLate ? find(root, "王建国") != null : tabs.getTabCount() == 3, 10000);
            server.release(late);
            idleUntil(() -> find(root, "王建国") != null && tabs.getTabCount() == 3, 10000);
        }
    }

    @Test
    public void homeFeedFallsBackToTheLastGoodAnswerWhenOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(R.id.ll_container);
        idleUntil(() -> find(root, "王建国") != null, 10000);
        // With the server gone, a second MainActivity gets the network error toast and must still
        // show the feed text from the answer the first one received.
        server.stop();
        View again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ll_container);
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && find(again, "王建国") != null, 10000);
    }

    @Test
    public void chosenInterestReloadsTheFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(R.id.ll_container);
        idleUntil(() -> find(root, "王建国") != null, 10000);
        // The school label opens the interest picker, launched from the intent it started.
        click(main, R.id.school);
        Activity interest = launch(nextStarted(main, 2000));
        idleUntil(() -> interest.findViewById(R.id.rv_interest_second) != null, 10000);
        RecyclerView stages = (RecyclerView) interest.findViewById(R.id.rv_interest_second);
        // Three stage rows are expected; tapping the second fills the grades list, whose first
        // entry is waited for by its title.
        idleUntil(() -> stages.getChildCount() == 3, 10000);
        stages.getChildAt(1).performClick();
        RecyclerView grades = (RecyclerView) interest.findViewById(R.id.rv_interest_thirdly);
        idleUntil(() -> "初一".equals(((TextView) grades.getChildAt(0).findViewById(R.id.title)).getText().toString()), 5000);
        grades.getChildAt(0).performClick();
        // Picking a grade closes the picker and saves the stage and grade ids joined with a comma,
        // here "2,2001".
        assertTrue(interest.isFinishing());
        assertEquals("2,2001", AppContext.getStringPreference("INTEREST_ID_CACHE", ""));
        // The feed reloads for the new interest: the old teacher's name disappears, another
        // appears, and the header label shows the chosen grade.
        idleUntil(() -> find(root, "王建国") == null && find(root, "刘洋") != null, 10000);
        assertEquals("初一", ((TextView) main.findViewById(R.id.school)).getText().toString());
    }

    @Test
    public void chosenRegionIsHighlightedAndReloadsTheFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(R.id.ll_container);
        idleUntil(() -> find(root, "初二物理实验课") != null, 10000);
        click(main, R.id.ib_home_right);
        Activity region = launch(nextStarted(main, 2000));
        RecyclerView list = (RecyclerView) region.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 4, 10000);
        // touch sends a real DOWN/UP pair through the list's own touch handling; the third row
        // stores ADDRESS_ID 2 and takes the main_1e82d2 highlight colour.
        touch(list, list.getChildAt(2));
        assertEquals(2, AppContext.getIntPref("ADDRESS_ID", 0));
        TextView shanghai = (TextView) list.getChildAt(2).findViewById(R.id.tv_address_title);
        assertEquals(main.getResources().getColor(R.color.main_1e82d2), shanghai.getCurrentTextColor());
        click(region, R.id.go_back);
        // Going back reloads the feed for that region: the first fill's course title goes and the
        // teacher name comes.
        idleUntil(() -> find(root, "初二物理实验课") == null && find(root, "王建国") != null, 10000);
        // offline, the list the server gave last
        server.stop();
        click(main, R.id.ib_home_right);
        Activity offlineRegion = launch(nextStarted(main, 2000));
        RecyclerView offline = (RecyclerView) offlineRegion.findViewById(R.id.recycler_view);
        idleUntil(() -> offline.getChildCount() == 4, 10000);
        // Offline, the four regions still come from the last server answer, so the empty layout
        // stays hidden.
        assertEquals(View.GONE, offlineRegion.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void categoriesTabOpensTheCoursesOfAGrade() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_tab_2);
        View tree = main.findViewById(R.id.lv_classify);
        idleUntil(() -> find(tree, "高一") != null, 10000);
        tap(tree, "高一", 0);
        Intent open = opened(main, ClassifySearchActivity.class);
        // classify_id carries the id path of the tapped grade, while classify_name carries the
        // label of its parent group rather than the grade's own.
        assertEquals("3,3001", open.getStringExtra("classify_id"));
        assertEquals("高中", open.getStringExtra("classify_name"));
    }

    @Test
    public void categoryCoursesPageFilterAndSort() {
        // Twenty copies plus the grade's own courses span two pages: the first answer fills 20
        // rows, and the drag up loads the rest for 24.
        server.copyCourse(1, 20);
        UIHelper.showCourseList(RuntimeEnvironment.getApplication(), "3,3001", "高一", "高中");
        // showCourseList starts the screen through the application, so its intent is taken from
        // the application's shadow.
        ClassifySearchActivity page = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (ListView) page.findViewById(R.id.lv_course);
        idleUntil(() -> list.getCount() == 20, 10000);
        drag(list, -60);
        idleUntil(() -> list.getCount() == 24, 10000);

        // Each filter queries again from page one: sorting newest gives 20 rows with a given title
        // first, the course type narrows to 2 rows and paid to 1.
        filter(page, R.id.tv_course_sort, "最新");
        idleUntil(() -> list.getCount() == 20 && title(list, 0).equals("高一英语阅读提升"), 10000);
        filter(page, R.id.tv_course_type, "录播课");
        idleUntil(() -> list.getCount() == 2, 10000);
        filter(page, R.id.tv_course_price, "付费");
        idleUntil(() -> list.getCount() == 1 && title(list, 0).equals("高一物理力学专题"), 10000);
        // grades and subjects take taps again once the drag's header animation has ended
        idleUntil(() -> !(Boolean) ReflectionHelpers.getField(page, "isScrolling"), 10000);
        tap(page.findViewById(R.id.lv_subject), "语文", 0);
        // A subject with no matching course empties the list and shows the empty view with the
        // search_no_data text.
        idleUntil(() -> list.getCount() == 0, 10000);
        View empty = page.findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNotNull(find(empty, page.getString(R.string.search_no_data)));
        // Another grade under the same filters gives a single row whose title is checked.
        tap(page.findViewById(R.id.gv_grade), "高三", 0);
        idleUntil(() -> list.getCount() == 1 && title(list, 0).equals("高三英语高考冲刺"), 10000);
    }

    @Test
    public void categoryCoursesShowOnlyTheLatestQuery() throws Exception {
        server.copyCourse(1, 20);
        UIHelper.showCourseList(RuntimeEnvironment.getApplication(), "3,3001", "高一", "高中");
        ClassifySearchActivity page = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (ListView) page.findViewById(R.id.lv_course);
        idleUntil(() -> list.getCount() == 20, 10000);
        // a filter chosen while the next page is on its way
        server.hold("interface/course/classify");
        drag(list, -60);
        filter(page, R.id.tv_course_type, "录播课");
        server.release("interface/course/classify");
        // After release, the held next-page answer does not add rows to the filtered list: only
        // the filter's 2 rows remain.
        idleUntil(() -> list.getCount() == 2, 10000);
        // the same grade tapped twice before the first answer
        idleUntil(() -> !(Boolean) ReflectionHelpers.getField(page, "isScrolling"), 10000);
        server.hold("interface/course/classify");
        // Two taps of the same grade send two queries while answers are held; after release and
        // drainBackgroundWork the list must hold 2 rows, not 4.
        tap(page.findViewById(R.id.gv_grade), "高一", 0);
        tap(page.findViewById(R.id.gv_grade), "高一", 0);
        server.release("interface/course/classify");
        drainBackgroundWork();
        assertEquals(2, list.getCount());
    }

    @Test
    public void keywordSearchPagesAndOpensACourse() {
        // Forty copies make 44 matches for the keyword, over two pages of 40 and 4.
        server.copyCourse(1, 40);
        UIHelper.showSearch(RuntimeEnvironment.getApplication());
        SearchActivity search = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText("x");
        click(search, R.id.iv_search_clean);
        assertEquals("", field.getText().toString());
        field.setText("数学");
        click(search, R.id.tv_search);
        // Searching finishes the search screen and starts the results screen, launched from the
        // intent it left.
        assertTrue(search.isFinishing());
        SearchResultActivity results = launch(nextStarted(search, 1000));
        ListView list = (ListView) results.findViewById(android.R.id.list);
        // The first page shows 40 rows with 44 in the count text; the drag up loads the other 4
        // and the drag down refreshes back to the first 40.
        idleUntil(() -> rows(list) == 40, 10000);
        assertTrue(((TextView) results.findViewById(R.id.tv_search_count)).getText().toString().contains("44"));
        drag(results.findViewById(R.id.lv_course), -200);
        idleUntil(() -> rows(list) == 44, 10000);
        drag(results.findViewById(R.id.lv_course), 200);
        idleUntil(() -> rows(list) == 40, 10000);
        // another search while the next page is on its way
        server.hold("interface/course/search");
        drag(results.findViewById(R.id.lv_course), -200);
        ((EditText) results.findViewById(R.id.et_search)).setText("英语");
        click(results, R.id.tv_search);
        server.release("interface/course/search");
        // The held page belongs to the old keyword, so after release only the new search's 2 rows
        // show.
        idleUntil(() -> rows(list) == 2, 10000);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(CourseDetailActivity.class.getName(), nextStarted(results, 1000).getComponent().getClassName());

        // Once logged in, one special keyword starts no result screen but shows a dialog; ticking
        // its box and confirming switches the API base URL to the asserted host.
        login();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_search)).setText("张三最帅");
        click(again, R.id.tv_search);
        assertNull(shadowOf(again).getNextStartedActivity());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).getRootView();
        dialog.findViewById(R.id.checkBox1).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(ApiHttpClient.getApiUrl("x").startsWith("https://f.service.example/"));
    }

    @Test
    public void teacherPageCoursesEvaluationsAndLike() throws Exception {
        // copyCourse(2, 20) gives this teacher more than one page of courses; both first-page
        // calls are held so the server setting can be changed while they wait.
        server.copyCourse(2, 20);
        server.hold("interface/teacher/courses");
        server.hold("interface/teacher/comments");
        UIHelper.showTeacherDetail(2, "李敏", RuntimeEnvironment.getApplication());
        TeacherInfoActivity teacher = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the first pages are on their way; both next pages come back as no JSON (here a picture):
        // the rows stay and the last row offers to try again
        ApiHttpClient.setServerConfig(new String[]{server.getBaseUrl() + "files/img/"});
        server.release("interface/teacher/courses");
        server.release("interface/teacher/comments");
        // The header's class count of 22 shows the first course page has arrived.
        idleUntil(() -> ((TextView) teacher.findViewById(R.id.tv_class_number)).getText().toString().equals("22"), 10000);
        RecyclerView courses = (RecyclerView) ((ViewGroup) teacher.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView evaluations = (RecyclerView) ((ViewGroup) teacher.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.recycler_view);
        // lastRowFailed scrolls each list to its end so the retry row is laid out before it is
        // looked for.
        idleUntil(() -> lastRowFailed(courses) && lastRowFailed(evaluations), 10000);
        // The rows already loaded keep the empty layout hidden even though the next pages failed.
        assertEquals(View.GONE, teacher.findViewById(R.id.ll_EmptyLayout).getVisibility());
        // The client points back at the real server before retry, so the retried page loads.
        ApiHttpClient.setServerConfig(server.serverConfig());
        tap(courses, "加载失败，请点我重试", 0);
        evaluations.scrollToPosition(0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) courses.getAdapter();
        courses.scrollToPosition(adapter.getItemCount() - 1);
        // After the retry the adapter holds 23 items; scrolling to the end once more gets the
        // no-more-data toast.
        idleUntil(() -> adapter.getData().size() == 23, 10000);
        courses.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000);
        courses.scrollToPosition(0);
        idleFor(100);
        // The first row holds a nested list of trial lessons; touching its first item opens
        // PlayVideoActivity, and touching the third course row opens course id 2.
        RecyclerView trials = (RecyclerView) courses.getChildAt(0).findViewById(R.id.recycler_view);
        touch(trials, trials.getChildAt(0));
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(teacher, 1000).getComponent().getClassName());
        touch(courses, courses.getChildAt(2));
        assertEquals("2", nextStarted(teacher, 1000).getStringExtra("EXTRA_KEY_COURSE_ID"));

        tap(teacher.findViewById(R.id.tab_layout), "评价", 0);
        idleFor(300);
        // On the evaluation tab the header shows 21 evaluations, and the failed next page is
        // retried until the adapter holds 21.
        idleUntil(() -> find(evaluations, "(21份评价)") != null, 10000);
        idleUntil(() -> lastRowFailed(evaluations), 10000);
        tap(evaluations, "加载失败，请点我重试", 0);
        idleUntil(() -> ((BaseQuickAdapter<?, ?>) evaluations.getAdapter()).getData().size() == 21, 10000);

        // Logged out, the like button starts LoginActivity; after login, a second press must show
        // as isFav 1 in the server's own courses answer, read directly through api().
        click(teacher, R.id.iv_teacher_like);
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        login();
        click(teacher, R.id.iv_teacher_like);
        idleUntil(() -> api("interface/teacher/courses?page=1&teacherId=2").contains("\"isFav\":1"), 10000);
    }

    @Test
    public void favouritesPageRefreshAndRemove() {
        login();
        server.copyCourse(2, 20);
        UIHelper.showStore(RuntimeEnvironment.getApplication());
        CourseStoreActicity store = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (ListView) store.findViewById(android.R.id.list);
        // Logged in, the first page shows 20 favourites and the drag up loads 2 more; row 20 must
        // not yet show the title checked at the end.
        idleUntil(() -> rows(list) == 20, 10000);
        drag(store.findViewById(R.id.list_view), -200);
        idleUntil(() -> rows(list) == 22, 10000);
        assertNull(find(list.getChildAt(20), "高三英语高考冲刺"));
        tap(list, "高一英语阅读提升", 0);
        CourseDetailActivity course = launch(nextStarted(store, 1000));
        idleUntil(() -> course.courseEntity != null, 10000);
        // The collect button deselects once the server accepts the removal; the drag down then
        // refreshes the store from page one.
        click(course, R.id.tv_course_detail_collect);
        idleUntil(() -> !course.findViewById(R.id.tv_course_detail_collect).isSelected(), 10000);
        drag(store.findViewById(R.id.list_view), 200);
        // the removed course's place on the first page goes to the next one
        idleUntil(() -> rows(list) == 20 && find(list.getChildAt(20), "高三英语高考冲刺") != null, 10000);
    }

    // ---------------------------------------------------------------- helpers

    private static void login() {
        // Logs in through the app's own login action and waits until UserManager reports it; the
        // token saved then is the one api() appends.
        new UserLoginHttpAction().login("13800000000", "123456");
        idleUntil(() -> UserManager.getInstance().isLoggedIn(), 10000);
    }

    /**
     * Calls the server directly with the saved token joined by "&", so the call string must
     * already contain a query part; the \A delimiter makes the Scanner return the whole body as
     * one token.
     */
    private String api(String call) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + call + "&token="
                + AppContext.getInstance().getConfig("user.token")).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = nextStarted(from, 1000);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(MainActivity main, Class<?> parent, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (parent.isInstance(f)) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) {
                        return (T) c;
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void filter(Activity page, int label, String option) {
        click(page, label);
        tap(page.findViewById(R.id.lv_filter), option, 0);
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_main_title)).getText().toString();
    }

    private static int rows(ListView list) {
        // Header and footer views count in getCount, so they are subtracted; e.g. one header, 20
        // courses and one footer count 22 and give 20 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Depth-first with the parent before its children, so matches come in layout-tree order, which
     * the nth argument of tap relies on.
     */
    private static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        for (View v : all(root, TextView.class)) {
            // isShown is false when the view or any ancestor is hidden, so text in hidden tabs or
            // gone layouts is not matched.
            if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
                found.add(v);
            }
        }
        return found;
    }

    /** Shows the list's last row and tells whether it offers to try again. */
    private static boolean lastRowFailed(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return find(list, "加载失败，请点我重试") != null;
    }

    private static View find(View root, String text) {
        List<View> found = withText(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int count(View root, String text) {
        return withText(root, text).size();
    }

    /** Taps the nth view showing the text: its clickable ancestor, or its row in a list. */
    private static void tap(View root, String text, int nth) {
        List<View> found = withText(root, text);
        assertTrue("no " + text, found.size() > nth);
        View v = found.get(nth);
        // Walks up from the text to the first ancestor with a click listener; if an AdapterView
        // parent is met first, the row is clicked as an item with its position and id instead.
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            v = (View) parent;
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on a child of the list. */
    private static void touch(RecyclerView list, View child) {
        // The centre of the child in the list's coordinates, since a child's left and top are
        // relative to its parent.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP 50 ms after DOWN at the same point makes a tap, neither a long press nor a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's slow drag down (dy > 0) or up the view. */
    private static void drag(View view, float dy) {
        float x = view.getWidth() / 2f;
        // The start point is capped at 300 px, so on tall lists the finger starts near the top
        // part of the view.
        float y = Math.min(view.getHeight() / 2f, 300);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The distance is spread over four MOVEs 200 ms apart, then UP at the full distance after
        // 1 s; e.g. dy of -200 moves 50 px per step.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
