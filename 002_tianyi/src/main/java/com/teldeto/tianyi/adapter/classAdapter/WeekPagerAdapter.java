/*
 * Flattens a list of month grids into a sequence of week pages for a ViewPager, one WeekFragment
 * per WeekBean. buildWeeks splits every month's dayNumbers into rows of seven and keeps a row by a
 * rule that depends on whether the month comes before, at or after currentMonthIndex. The kept
 * rows form the public weeks list, which sets the page count. Pages are cached in fragments by
 * position, and setCurrentMonthIndex rebuilds the weeks and pushes them into those cached pages.
 */
package com.teldeto.tianyi.adapter.classAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldeto.tianyi.bean.studentClass.DayBean;
import com.teldeto.tianyi.bean.studentClass.MothBean;
import com.teldeto.tianyi.bean.studentClass.WeekBean;
import com.teldeto.tianyi.fragment.classFragment.WeekFragment;

import java.util.ArrayList;
import java.util.List;

public class WeekPagerAdapter extends FragmentPagerAdapter {
    private final List<MothBean> moths;

    public interface WeekDayClickListener {
        void onDayClick(DayBean day, int week, int position);
    }

    public List<WeekBean> weeks = new ArrayList<>();

    /**
     * Chooses which keep rule buildWeeks applies to each month, so changing it reshapes the weeks
     * list.
     */
    private int currentMonthIndex;

    private WeekDayClickListener dayClickListener;

    public void setDayClickListener(WeekDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    public List<WeekFragment> fragments = new ArrayList<>();

    public WeekPagerAdapter(FragmentManager fm, List<MothBean> months, int currentMothIndex) {
        super(fm);
        fragments.clear();
        this.moths = months;
        currentMonthIndex = currentMothIndex;
        buildWeeks();
    }

    public List<WeekFragment> getFragments() {
        return fragments;
    }

    /**
     * Rebuilds the weeks and hands them to the cached pages but does not notify. The caller must
     * call notifyDataSetChanged for the pager to pick up the new page list.
     */
    public void setCurrentMonthIndex(int currentMonthIndex) {
        this.currentMonthIndex = currentMonthIndex;
        buildWeeks();
        // Cached pages beyond the new weeks size keep their old bean.
        for (int i = 0; i < fragments.size() && i < weeks.size(); i++) {
            if (fragments.get(i) != null) {
                fragments.get(i).setWeekBean(weeks.get(i));
            }
        }
    }

    private void buildWeeks() {
        weeks.clear();
        // pos counts only kept rows and becomes the page position; weekIndex counts every row of
        // every month starting at 0, so with 42 entries per month row r of month m gets index
        // m*6+r.
        int pos = 0, weekIndex = -1;
        for (int month = 0; month < moths.size(); month++) {
            MothBean mothBean = moths.get(month);
            WeekBean bean = null;
            if (month < currentMonthIndex) {//当前月份之前
                // Before the current month a row is kept only when its last day, day+6, belongs to
                // the month, so a row running into the next month is left to that month; the array
                // length must be a multiple of seven or day+6 runs past the end.
                for (int day = 0; day < mothBean.dayNumbers.length; day++) {
                    if (day % 7 == 0) {
                        weekIndex++;
                        if (mothBean.dayNumbers[day + 6].isCurrent) {
                            bean = new WeekBean();
                            bean.position = pos;
                            pos++;
                            bean.index = weekIndex;
                            weeks.add(bean);
                        } else {
                            bean = null;
                        }
                    }
                    if (bean != null) {
                        bean.dayBeans.add(mothBean.dayNumbers[day]);
                    }
                }
            } else if (month == currentMonthIndex) {//当前月份
                for (int day = 0; day < mothBean.dayNumbers.length; day++) {
                    if (day % 7 == 0) {
                        weekIndex++;
                        // Row 0 is always kept even if it starts in the previous month, and later
                        // rows are kept when they start in the month, so a row running into the
                        // next month stays here.
                        if (day == 0 || mothBean.dayNumbers[day].isCurrent) {
                            bean = new WeekBean();
                            bean.position = pos;
                            pos++;
                            bean.index = weekIndex;
                            weeks.add(bean);
                        } else {
                            bean = null;
                        }
                    }
                    if (bean != null) {
                        bean.dayBeans.add(mothBean.dayNumbers[day]);
                    }
                }
            } else if (month > currentMonthIndex) {//当前月份之后
                for (int day = 0; day < mothBean.dayNumbers.length; day++) {
                    if (day % 7 == 0) {
                        weekIndex++;
                        // After the current month a row is kept only when its first day belongs to
                        // the month, so a row that began in the previous month is dropped here.
                        if (mothBean.dayNumbers[day].isCurrent) {
                            bean = new WeekBean();
                            bean.position = pos;
                            pos++;
                            bean.index = weekIndex;
                            weeks.add(bean);
                        } else {
                            bean = null;
                        }
                    }
                    if (bean != null) {
                        bean.dayBeans.add(mothBean.dayNumbers[day]);
                    }
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        WeekFragment fragment;
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        while (position >= fragments.size()) {
            fragments.add(null);
        }

        fragment = new WeekFragment();
        // The listener is passed only when the page is created, so setDayClickListener must
        // precede the first getItem.
        fragment.setWeekBean(weeks.get(position));
        if (dayClickListener != null) {
            fragment.setDayClickListener(dayClickListener);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return weeks.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes notifyDataSetChanged drop and re-add all pages, so a
        // changed week count takes effect; getItem then hands back the cached fragments.
        return POSITION_NONE;
    }
}
