/*
 * Shows a calendar as an expandable month grid that collapses into a one-week strip, with a class
 * list below. initCalendarData builds sixty months of day grids, and the month pager and week
 * pager share them. Both pagers locate days through findDayPosition, whose value is month index
 * times six plus grid row. WeekFragment reads the static today and selectedDay while binding, so
 * each selection change rewrites selectedDay and then redraws the overlay row, month fragments and
 * week fragments. Collapsing the app bar slides the weekContainer overlay until it pins the
 * selected row at the top, then shows the week pager.
 */
package com.teldeto.tianyi.fragment.classFragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.classAdapter.MothAdapter;
import com.teldeto.tianyi.adapter.classAdapter.MothPagerAdapter;
import com.teldeto.tianyi.adapter.classAdapter.StudentClassInfoAdapter;
import com.teldeto.tianyi.adapter.classAdapter.WeekPagerAdapter;
import com.teldeto.tianyi.bean.studentClass.DayBean;
import com.teldeto.tianyi.bean.studentClass.MothBean;
import com.teldeto.tianyi.bean.studentClass.WeekBean;
import com.teldeto.tianyi.util.SpecialCalendar;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentClassFragment extends Fragment {

    private AppBarLayout appBar;

    private CoordinatorLayout coordinatorLayout;

    private CoordinatorLayout contentLayout;
    private ViewFlipper noClassFlipper;
    private LinearLayout noClassHint;

    private ViewPager weekPager;
    private ViewPager monthPager;

    private RecyclerView recyclerView;

    private FrameLayout ideaLayout;
    private EmptyLayout emptyLayout;

    /**
     * Full expanded height of the app bar, measured once in onViewCreated. The offset listener
     * compares the collapse distance with it to decide when the week pager appears and when the
     * bar counts as collapsed.
     */
    private int appBarHeight;
    /**
     * A single seven-cell row laid over the month grid. bindDayCells fills it from the selected
     * row, and its translationY keeps it over that row, or pinned at the top once collapsing
     * passes the row.
     */
    private ViewGroup weekContainer;

    /**
     * Sixty months with January of last year first; a list index here is the monthIndex used by
     * both pagers.
     */
    private List<MothBean> months;
    private WeekPagerAdapter weekAdapter;

    /**
     * Static so that WeekFragment can compare each cell with it while binding; set by
     * initCalendarData.
     */
    public static DayBean today;
    /**
     * Shared static selection read during cell binding. setSelectedDay mutates this one instance
     * rather than replacing it.
     */
    public static DayBean selectedDay;
    /**
     * Position of the displayed month in months, which is also the month pager's page; a
     * findDayPosition value divided by six gives it back.
     */
    private int monthIndex;
    /**
     * Row of the selected day within its month grid; multiplied by MothAdapter.itemHeight it gives
     * that row's vertical offset, used both in binding and in the collapse logic.
     */
    private int selectedRow = 0;

    private MothPagerAdapter monthAdapter;
    /**
     * Week page selected before the latest swipe, so that its fragment can be redrawn without the
     * old highlight.
     */
    private int previousWeekPosition;

    private OnChangeDayListener onChangeDayListener;

    private StudentClassInfoAdapter classInfoAdapter;

    /**
     * Screen height minus the top bar and twice the calendar height; the offset listener grows the
     * content views from this base.
     */
    private int availableHeight;
    /**
     * Status bar height in pixels, or 0 when the platform dimension is missing; it is added back
     * into the content height.
     */
    private int statusBarHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_student_class_calendar, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);

        // On Lollipop and later the app bar's target elevation is set to 0 through reflection. If
        // the method is absent or inaccessible, the exception is ignored and the default elevation
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Method setTargetElevationMethod = AppBarLayout.class.getDeclaredMethod("setTargetElevation",
                        new Class<?>[]{float.class});
                setTargetElevationMethod.setAccessible(true);
                setTargetElevationMethod.invoke(appBar, 0f);
            } catch (Exception e) {
            }
        }

        contentLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        noClassFlipper = (ViewFlipper) view.findViewById(R.id.fl_no_class_content);
        noClassHint = (LinearLayout) view.findViewById(R.id.no_class_hint);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        ideaLayout = (FrameLayout) view.findViewById(R.id.idea_layout);

        // 测量appBar高度
        int measuredHeightByWrapContent = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED (a spec of 0 equals that mode), so the app bar reports its
        // full natural height whatever the screen size.
        appBar.measure(0, measuredHeightByWrapContent);
        appBarHeight = appBar.getMeasuredHeight();

        weekContainer = (ViewGroup) view.findViewById(R.id.yi_week);
        // Stays hidden until the month pager first goes idle or collapsing passes the selected
        // row.
        weekContainer.setVisibility(View.GONE);

        // Calendar data must exist before either pager is built. The month pager comes first; its
        // click handler reaches weekAdapter only when a day is tapped, which is after
        // initWeekPager has run.
        initCalendarData();
        initMonthPager(view);
        initWeekPager(view);

        initRecyclerView(view);
        initListeners();

        // The listener sees this initial state only if it was set before the view was created;
        // dataChanged is false because nothing was tapped.
        if (onChangeDayListener != null) {
            onChangeDayListener.onMonthChanged(months.get(monthIndex));
            onChangeDayListener.onDayChanged(selectedDay, false);
        }
    }

    private void initCalendarData() {
        DisplayMetrics dm = new DisplayMetrics();
        Resources resources = getContext().getResources();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1920 px screen, a 48 px top bar and a 300 px calendar height give 1920 - 48 -
        // 600 = 1272; the cast drops any fraction.
        availableHeight = (int) (dm.heightPixels - resources.getDimension(R.dimen.topbar_height)
                - resources.getDimension(R.dimen.calendar_height) * 2);

        statusBarHeight = getStatusBarHeight();

        // Formats today as year-month-day without zero padding, then splits on the hyphens to get
        // three integers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        String[] days = date.split("-");
        int year = Integer.parseInt(days[0]);
        int moth = Integer.parseInt(days[1]);
        int day = Integer.parseInt(days[2]);

        today = new DayBean(year, moth, day);

        // Months are appended in order: last year, this year, then three following years, 60
        // entries in all. The monthIndex arithmetic below depends on this order.
        months = new ArrayList<>();
        // init 上一年12个月
        for (int i = 0; i < 12; i++) {
            MothBean mothBean = buildMonth(year - 1, i + 1);
            months.add(mothBean);
        }
        // init 本年12个月
        for (int i = 0; i < 12; i++) {
            MothBean monthBean = buildMonth(year, i + 1);
            months.add(monthBean);
        }
        // init 以后3年数据
        for (int j = 1; j <= 3; j++) {
            for (int i = 0; i < 12; i++) {
                MothBean monthBean = buildMonth(year + j, i + 1);
                months.add(monthBean);
            }
        }

        // 默认选中value ---> 今天
        selectedDay = new DayBean();
        selectedDay.day = day;
        selectedDay.year = year;
        selectedDay.month = moth;

        // Skips the twelve months of last year. For March, 3 + 12 - 1 = 14, and months[14] is this
        // year's March, because index 12 is January.
        monthIndex = moth + 12 - 1;

        MothBean monthBean = months.get(monthIndex);
        // Scans the grid for today; cell i sits on row i / 7, so cell 17 is on row 2.
        for (int i = 0; i < monthBean.dayNumbers.length; i++) {
            if (monthBean.dayNumbers[i].equals(selectedDay)) {
                selectedRow = i / 7;
                break;
            }
        }
    }

    /**
     * Copies only year, month and day into the shared static instance, so every holder of the
     * reference sees the change. Other fields such as isCurrent keep their values.
     */
    public void setSelectedDay(DayBean day) {
        selectedDay.year = day.year;
        selectedDay.month = day.month;
        selectedDay.day = day.day;
    }

    private void initWeekPager(View view) {
        weekPager = (ViewPager) view.findViewById(R.id.show_week_view_pager);
        weekAdapter = new WeekPagerAdapter(getChildFragmentManager(), months, monthIndex);
        weekPager.setAdapter(weekAdapter);
        // Runs before the page-change listener below is attached, so this initial jump does not
        // pass through onPageSelected.
        selectDay(selectedDay.year, selectedDay.month, selectedDay.day);

        weekAdapter.setDayClickListener(new WeekPagerAdapter.WeekDayClickListener() {
            @Override
            public void onDayClick(DayBean day, int index, int position) {
                // The listener is called while selectedDay still holds the old date, so it can
                // compare old and new. The selection is then overwritten whether or not a listener
                // exists.
                if (!day.equals(selectedDay) && onChangeDayListener != null) {
                    onChangeDayListener.onDayChanged(day, true);
                    setSelectedDay(day);
                }
                setSelectedDay(day);
                // index is the week's global value (monthIndex x 6 + row), so index % 6 recovers
                // the row; for example, 86 % 6 = 2.
                selectedRow = index % 6;
                bindDayCells(weekContainer, selectedRow, months.get(monthIndex).dayNumbers, selectedDay);
                refreshMonth(monthIndex);
                refreshWeek(position);
                selectMonth(day.year, day.month);
            }
        });

        weekPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private DayBean dayBean;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reacts only while the week pager is shown near full collapse; page changes made
                // while it is hidden do not move the selection.
                if (weekPager.getVisibility() == View.VISIBLE) {
                    WeekBean weekBean = weekAdapter.weeks.get(position);

                    try {
                        String selected = selectedDay.toString();
                        // Keeps the same weekday column in the new week. A weekday result of 7
                        // wraps to column 0, and any other result is used as the column index
                        // directly.
                        int dayOfWeek = SpecialCalendar.getWeekdayOfDate(selected);
                        dayOfWeek = dayOfWeek == 7 ? 0 : dayOfWeek;
                        dayBean = weekBean.dayBeans.get(dayOfWeek);

                        if (!dayBean.equals(selectedDay) && onChangeDayListener != null) {
                            onChangeDayListener.onDayChanged(dayBean, true);
                            setSelectedDay(dayBean);
                        }
                        setSelectedDay(dayBean);
                        int dayPosition = findDayPosition(dayBean.year, dayBean.month, dayBean.day);
                        // Dividing the week value by six gives the month index; for example, 86 /
                        // 6 = 14.
                        monthIndex = dayPosition / 6;
                        selectedRow = weekBean.index % 6;

                        bindDayCells(weekContainer, selectedRow, months.get(monthIndex).dayNumbers, selectedDay);
                        // 刷新月数据
                        refreshMonth(monthIndex);
                        refreshWeek(position);
                        // 刷新上一个选中的week position
                        refreshWeek(previousWeekPosition);
                        previousWeekPosition = position;

                        // Moves the month pager to the month holding the chosen day, so a swipe
                        // across a month boundary in the week strip keeps the expanded grid in
                        // step.
                        monthPager.setCurrentItem(monthIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void refreshWeek(int position) {
        // The position is checked against the size of the adapter's fragment list, and the entry
        // against null, before the cast; a page with no fragment is skipped.
        if (weekAdapter.getFragments().size() - 1 >= position) {
            if (weekAdapter.getFragments().get(position) != null) {
                ((WeekFragment) weekAdapter.getFragments().get(position)).refresh();
            }
        }
    }

    private void refreshMonth(int index) {
        // Same guards as refreshWeek, applied to the MothFragment at a month index.
        if (monthAdapter.getFragments().size() - 1 >= index) {
            if (monthAdapter.getFragments().get(index) != null)
                ((MothFragment) monthAdapter.getFragments().get(index)).refresh();
        }
    }

    private void initMonthPager(View view) {
        monthPager = (ViewPager) view.findViewById(R.id.moth_view_pager);
        monthAdapter = new MothPagerAdapter(getChildFragmentManager(), months);
        monthPager.setAdapter(monthAdapter);

        /**
         * 指定某年某月 选中
         */
        selectMonth(selectedDay.year, selectedDay.month);

        // Handles taps inside the expanded month grid. A day of the shown month is selected in
        // place; a greyed day from an adjacent month turns the page and lets onPageSelected select
        // it.
        monthAdapter.setDayClickListener(new MothAdapter.DayClickListener() {
            @Override
            public void onDayClick(DayBean day, int row) {
                // isCurrent marks cells that belong to the displayed month itself, rather than
                // leading or trailing neighbours.
                if (day.isCurrent) {
                    if (!day.equals(selectedDay)) {
                        if (onChangeDayListener != null) {
                            onChangeDayListener.onDayChanged(day, true);
                            setSelectedDay(day);
                        }
                    }
                    selectedRow = row;
                    weekAdapter.notifyDataSetChanged();
                    // Uses monthIndex x 6 + row as the page; selectDay below then sets the page it
                    // finds by looking the week up by its index.
                    weekPager.setCurrentItem(monthIndex * 6 + selectedRow);

                    bindDayCells(weekContainer, row, months.get(monthIndex).dayNumbers, selectedDay);
                    refreshMonth(monthIndex);

                    selectDay(selectedDay.year, selectedDay.month, selectedDay.day);
                } else {
                    // Stores the adjacent-month day first. For example, tapping the trailing 1 in
                    // January's grid stores February 1; the pager then moves forward one page, and
                    // onPageSelected keeps day 1 in February.
                    if (day.isNextMoth) {
                        setSelectedDay(day);
                        monthPager.setCurrentItem(monthPager.getCurrentItem() + 1, true);
                    } else {
                        setSelectedDay(day);
                        monthPager.setCurrentItem(monthPager.getCurrentItem() - 1, true);
                    }
                }
            }
        });

        // Attached only after the initial selectMonth above, so that first jump does not run
        // onPageSelected, which uses weekAdapter before initWeekPager creates it.
        monthPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept so that the month left behind can be redrawn without its highlight.
                int previousMonth = monthIndex;
                monthIndex = position;
                MothBean mothBean = months.get(position);

                // 自适应日期
                SpecialCalendar specialCalendar = new SpecialCalendar();
                int days = specialCalendar.getDaysOfMonth(
                        specialCalendar.isLeapYear(mothBean.year),
                        mothBean.moth);

                DayBean dayBean = new DayBean();
                // Keeps the selected day number in the new month, clamped to the month's length:
                // day 31 carried into a 28-day month becomes day 28.
                if (selectedDay.day > days) {
                    dayBean.day = days;
                } else {
                    dayBean.day = selectedDay.day;
                }

                dayBean.month = mothBean.moth;
                dayBean.year = mothBean.year;
                setSelectedDay(dayBean);

                // findDayPosition returns -1 when the day is not found. Java's remainder keeps the
                // sign, so -1 % 6 is still -1 and the check below catches it.
                selectedRow = findDayPosition(selectedDay.year, selectedDay.month, selectedDay.day) % 6;
                if (selectedRow == -1) {
                    return;
                } else {

                    bindDayCells(weekContainer, selectedRow, months.get(position).dayNumbers, selectedDay);
                    // 刷新上一个月界面
                    refreshMonth(previousMonth);
                    // 刷新当前月界面
                    refreshMonth(position);

                    // The week adapter is given the new month index and notified before selectDay
                    // looks up the selected week in its weeks.
                    weekAdapter.setCurrentMonthIndex(monthIndex);
                    weekAdapter.notifyDataSetChanged();

                    selectDay(selectedDay.year, selectedDay.month, selectedDay.day);

                    // Month swipes report dataChanged as false, unlike taps in either grid.
                    if (onChangeDayListener != null) {
                        onChangeDayListener.onMonthChanged(mothBean);
                        onChangeDayListener.onDayChanged(selectedDay, false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The overlay row belongs to the month being left, so it is hidden while pages
                // move and shown again once the pager settles.
                if (state == ViewPager.SCROLL_STATE_DRAGGING
                        || state == ViewPager.SCROLL_STATE_SETTLING) {
                    weekContainer.setVisibility(View.INVISIBLE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    weekContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Positions and fills the overlay row for the initial month and row computed in
        // initCalendarData.
        bindDayCells(weekContainer, selectedRow, months.get(monthIndex).dayNumbers, selectedDay);
    }

    private void initListeners() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                FrameLayout.LayoutParams noClassParams = (FrameLayout.LayoutParams)noClassFlipper.getLayoutParams();
                // The height grows by exactly the collapsed pixels, so the view keeps filling the
                // space below the calendar. Relaid out only on a change: this runs during layout.
                if (noClassParams.height != availableHeight - appBarHeight - verticalOffset + statusBarHeight) {
                noClassParams.height = availableHeight - appBarHeight - verticalOffset + statusBarHeight;
                noClassFlipper.requestLayout();

                FrameLayout.LayoutParams errorParams = (FrameLayout.LayoutParams) emptyLayout.getLayoutParams();
                errorParams.height = availableHeight - appBarHeight - verticalOffset + statusBarHeight;
                emptyLayout.requestLayout();

                // The idea layout's top margin follows a sixth of the collapse distance; integer
                // division turns an offset of -300 into a margin of 50.
                CoordinatorLayout.LayoutParams stopIconLayout = (CoordinatorLayout.LayoutParams) ideaLayout.getLayoutParams();
                stopIconLayout.setMargins(0, -verticalOffset / 6, 0, 0);
                ideaLayout.requestLayout();
                }

                // verticalOffset runs from 0 down to minus the scroll range. Until the collapse
                // reaches the selected row, the overlay stays over that row and the week pager
                // stays hidden; past that point the overlay is pinned by translating it by the
                // collapse distance. Example with itemHeight 100, row 2 and appBarHeight 600:
                // offsets 0 to -200 keep it at 200, -350 puts it at 350, and from -500 on the week
                // pager appears, one row before full collapse.
                if (-verticalOffset <= selectedRow * MothAdapter.itemHeight) {
                    weekContainer.setTranslationY(selectedRow * MothAdapter.itemHeight);
                    weekPager.setVisibility(View.GONE);
                } else {
                    if (weekContainer.getVisibility() == View.GONE) {
                        weekContainer.setVisibility(View.VISIBLE);
                    }
                    weekContainer.setTranslationY(-verticalOffset);
                    if (-verticalOffset >= appBarHeight - MothAdapter.itemHeight) {
                        weekPager.setVisibility(View.VISIBLE);
                    } else {
                        weekPager.setVisibility(View.GONE);
                    }
                }
                // isCollapsed keeps its last value while the bar is partly collapsed: it becomes
                // false only at offset 0 and true once the offset reaches the measured height.
                if (verticalOffset == 0) {
                    isCollapsed = false;
                }
                if (Math.abs(verticalOffset) >= appBarHeight) {
                    isCollapsed = true;
                }
            }
        });
        // Passes the listener held at this moment; setEmptyClickListener must be called before the
        // view is created for it to take effect.
        emptyLayout.setOnLayoutClickListener(emptyClickListener);

        // Returning true consumes any touch that no child handled, so it does not pass on to views
        // beneath the calendar.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private boolean isCollapsed;

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // The adapter is attached only if setClassInfoAdapter ran before view creation; calling
        // the setter later does not attach it.
        if (classInfoAdapter != null) {
            recyclerView.setAdapter(classInfoAdapter);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            ImageLoader imageLoader = ImageLoader.getInstance();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while a finger drags the list and resumes when the list
                // stops. Settling leaves the loader as it is, so a fling stays paused until idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: //滑动停止
                        imageLoader.resume();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING: //手指拖动
                        imageLoader.pause();
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING: //惯性滑动
                        break;
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // ***************** Month Calendar Layout ******************  //
    ///////////////////////////////////////////////////////////////////////////
    private void bindDayCells(ViewGroup dayContainer, int row, DayBean[] days, DayBean selectedDay) {
        // Binds the overlay row. The container moves to the row's offset, and its i-th cell shows
        // grid cell row x 7 + i, so row 2 covers cells 14 to 20. Each cell must hold the TextView
        // at child 0 and the dot ImageView at child 1.
        dayContainer.setTranslationY(row * MothAdapter.itemHeight);
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) dayContainer.getChildAt(i);
            TextView tv = (TextView) cell.getChildAt(0);
            ImageView dot = (ImageView) cell.getChildAt(1);

            DayBean day = days[row * 7 + i];
            // Only days of the shown month get a dot or the selection highlight; days from
            // neighbouring months are drawn grey.
            if (day.isCurrent) {
                if (day.data != null && day.data.size() > 0) {
                    dot.setVisibility(View.VISIBLE);
                } else {
                    dot.setVisibility(View.INVISIBLE);
                }
                // The selected cell gets the selector background with white text. Today shows the
                // label 今 in place of its number, in the accent colour when it is not selected.
                if (StudentClassFragment.selectedDay != null && StudentClassFragment.selectedDay.equals(day)) {
                    tv.setBackgroundResource(R.drawable.student_class_selecter);
                    tv.setTextColor(Color.WHITE);
                    if (day.equals(StudentClassFragment.today)) {
                        tv.setText("今");
                    } else {
                        tv.setText(day.day + "");
                    }
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    if (day.equals(StudentClassFragment.today)) {
                        tv.setTextColor(getResources().getColor(R.color.main_1e82d2));
                        tv.setText("今");
                    } else {
                        tv.setTextColor(Color.parseColor("#5c6273"));
                        tv.setText(day.day + "");
                    }
                }
            } else {
                dot.setVisibility(View.INVISIBLE);
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(Color.parseColor("#cccccc"));
                tv.setText(day.day + "");
            }
        }
    }

    /**
     * Fills a month's grid in order: leading days of the previous month up to weekdayOfMonth, then
     * the month's own days, then trailing days counted from 1. For example, with weekdayOfMonth 3
     * after a 31-day month, cells 0 to 2 hold 29, 30 and 31, and cell 3 holds day 1.
     */
    private MothBean buildMonth(int year, int moth) {
        MothBean bean = new MothBean();

        bean.year = year;
        bean.moth = moth;

        SpecialCalendar calendar = new SpecialCalendar();
        boolean isLeapYear = calendar.isLeapYear(year);
        int currentMonthDays = calendar.getDaysOfMonth(isLeapYear, moth);
        int weekdayOfMonth = calendar.getWeekdayOfMonth(year, moth); // 该月第一天星期几
        int lastMonthDays = calendar.getDaysOfMonth(isLeapYear, moth - 1); //上个月天数
        int nextMonthDay = 1;
        for (int i = 0; i < bean.dayNumbers.length; i++) {
            if (i < weekdayOfMonth) {
                // This is the number shown in cell 0 (lastMonthDays - weekdayOfMonth + 1); later
                // leading cells add i to it.
                int temp = lastMonthDays - weekdayOfMonth + 1;
                // January's leading cells belong to December of the previous year.
                if (moth == 1) {
                    bean.dayNumbers[i].year = year - 1;
                    bean.dayNumbers[i].month = 12;
                } else {
                    bean.dayNumbers[i].year = year;
                    bean.dayNumbers[i].month = moth - 1;
                }
                bean.dayNumbers[i].day = temp + i;
            } else if (i < currentMonthDays + weekdayOfMonth) {
                bean.dayNumbers[i].year = year;
                bean.dayNumbers[i].month = moth;
                bean.dayNumbers[i].day = i - weekdayOfMonth + 1;
                bean.dayNumbers[i].isCurrent = true;
            } else {
                // 下个月界面
                if (moth == 12) {
                    // December's trailing cells roll into January of the next year; isNextMoth
                    // tells the tap handler to page forward.
                    bean.dayNumbers[i].year = year + 1;
                    bean.dayNumbers[i].month = 1;
                } else {
                    bean.dayNumbers[i].year = year;
                    bean.dayNumbers[i].month = moth + 1;
                }
                bean.dayNumbers[i].isNextMoth = true;
                bean.dayNumbers[i].day = nextMonthDay;
                nextMonthDay++;
            }
        }
        return bean;
    }

    /**
     * Moves the month pager to the matching month by comparing a year-and-month probe with each
     * entry through equals. A month outside the sixty-month window leaves the pager unchanged.
     */
    public void selectMonth(int year, int month) {
        MothBean temp = new MothBean();
        temp.year = year;
        temp.moth = month;
        for (int i = 0; i < months.size(); i++) {
            MothBean v = months.get(i);
            if (v.equals(temp)) {
                monthPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Converts a date to its week value, then finds the week with that index in the adapter's
     * list, because the pager page is the list position. Nothing happens if either lookup fails.
     */
    public void selectDay(int year, int moth, int day) {
        int i = findDayPosition(year, moth, day);
        if (i != -1) {
            int datePosition = -1;
            for (int j = 0; j < weekAdapter.weeks.size(); j++) {
                WeekBean m = weekAdapter.weeks.get(j);
                if (m.index == i) {
                    datePosition = j;
                    break;
                }
            }
            if (datePosition != -1) {
                weekPager.setCurrentItem(datePosition);
            }
        }
    }

    /**
     * Encodes a date's week as month index x 6 + grid row, or -1 if its month is outside the
     * window or the day is not in the grid. For example, a day in cell 17 of months[14] gives 14 x
     * 6 + 17 / 7 = 86. Callers take / 6 for the month and % 6 for the row.
     */
    public int findDayPosition(int year, int month, int day) {
        MothBean temp = new MothBean();
        temp.year = year;
        temp.moth = month;
        int i = months.indexOf(temp);
        int position = -1;

        if (i != -1) {
            MothBean m = months.get(i);
            for (int j = 0; j < m.dayNumbers.length; j++) {
                DayBean tempDay = new DayBean();
                tempDay.year = year;
                tempDay.month = month;
                tempDay.day = day;
                if (m.dayNumbers[j].equals(tempDay)) {
                    position = j;
                    position = i * 6 + position / 7;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Selects a day from outside the calendar: redraws the overlay row and the month, then moves
     * the week and month pagers to the day.
     */
    public void updateSelectedDay(DayBean day) {
        if (!day.equals(selectedDay)) {
            if (onChangeDayListener != null) {
                onChangeDayListener.onDayChanged(day, true);
                setSelectedDay(day);
            }
        }
        int position = findDayPosition(day.year, day.month, day.day);

        selectedRow = position % 6;
        bindDayCells(weekContainer, selectedRow, months.get(monthIndex).dayNumbers, selectedDay);
        refreshMonth(monthIndex);

        int datePosition = -1;
        for (int j = 0; j < weekAdapter.weeks.size(); j++) {
            WeekBean m = weekAdapter.weeks.get(j);
            if (m.index == position) {
                datePosition = j;
                break;
            }
        }
        // If the week pager already shows that week, setCurrentItem would not change the page, so
        // the fragment is refreshed directly to redraw the highlight.
        if (datePosition != -1) {
            int curPos = weekPager.getCurrentItem();
            if (datePosition != curPos) {
                selectDay(day.year, day.month, day.day);
            } else {
                refreshWeek(datePosition);
            }
        }

        selectDay(day.year, day.month, day.day);
        selectMonth(day.year, day.month);
    }

    public void setOnChangeDayListener(OnChangeDayListener onChangeDayListener) {
        this.onChangeDayListener = onChangeDayListener;
    }

    /**
     * Callbacks for selection changes. dataChanged is true for taps and week swipes, and false for
     * the initial state and month swipes.
     */
    public interface OnChangeDayListener {
        void onDayChanged(DayBean day, boolean dataChanged);

        void onMonthChanged(MothBean moth);
    }

    /**
     * Redraws the overlay row, the current month fragment and the week pages against the current
     * day data and selection.
     */
    public void refresh() {
        bindDayCells(weekContainer, selectedRow, months.get(monthIndex).dayNumbers, selectedDay);
        refreshMonth(monthIndex);
        weekAdapter.notifyDataSetChanged();
    }

    public void setClassInfoAdapter(StudentClassInfoAdapter classInfoAdapter) {
        this.classInfoAdapter = classInfoAdapter;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; a missing resource gives id 0,
     * and the height then stays 0.
     */
    private int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Child 0 of the flipper is the content view.
     */
    public void showContent() {
        noClassFlipper.setVisibility(View.VISIBLE);
        noClassFlipper.setDisplayedChild(0);
    }

    /**
     * Child 1 of the flipper is the EmptyLayout, which is set to the given error type.
     */
    public void showError(int errorType) {
        noClassFlipper.setVisibility(View.VISIBLE);
        noClassFlipper.setDisplayedChild(1);
        emptyLayout.setErrorType(errorType);
    }

    /**
     * Using INVISIBLE rather than GONE keeps the flipper's space in the layout.
     */
    public void hideContent() {
        noClassFlipper.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the listener for initListeners, which hands it to emptyLayout once, in onViewCreated.
     */
    public void setEmptyClickListener(View.OnClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    private View.OnClickListener emptyClickListener;
}
