/*
 * Draws one week of day cells from a WeekBean and reports taps on a cell through the week day
 * click listener. setWeekBean must be called before the view is created, because onViewCreated
 * binds once; the listener field is read at tap time, so it can be set later. Highlighting follows
 * the static selectedDay and today of StudentClassFragment, and refresh redraws after they change.
 */
package com.teldeto.tianyi.fragment.classFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.classAdapter.WeekPagerAdapter;
import com.teldeto.tianyi.bean.studentClass.DayBean;
import com.teldeto.tianyi.bean.studentClass.WeekBean;

public class WeekFragment extends Fragment {
    /**
     * The week to draw; cell i of the layout shows dayBeans entry i.
     */
    private WeekBean weekBean;

    private WeekPagerAdapter.WeekDayClickListener dayClickListener;

    private ViewGroup dayContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_student_class_week, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayContainer = (ViewGroup) view;
        bindDays(dayContainer);
    }


    public void setWeekBean(WeekBean weekBean) {
        this.weekBean = weekBean;
    }

    /**
     * Unlike the month overlay row, days from neighbouring months are drawn like any other day,
     * with dots and highlight.
     */
    private void bindDays(ViewGroup dayContainer) {
        if (weekBean != null) {
            for (int i = 0; i < dayContainer.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) dayContainer.getChildAt(i);
                TextView tv = (TextView) cell.getChildAt(0);
                ImageView dot = (ImageView) cell.getChildAt(1);

                // index and position are copied into finals at bind time, so a click reports the
                // week values that were bound, even if setWeekBean later replaces the bean before
                // a refresh.
                final int index = weekBean.index;
                final int position = weekBean.position;
                final DayBean dayBean = weekBean.dayBeans.get(i);

                if (dayBean.data != null && dayBean.data.size() > 0) {
                    dot.setVisibility(View.VISIBLE);
                } else {
                    dot.setVisibility(View.INVISIBLE);
                }

                // Selection is decided by equality with the shared static selectedDay, so a
                // refresh after the selection moves is what clears the old highlight.
                if (StudentClassFragment.selectedDay != null && StudentClassFragment.selectedDay.equals(dayBean)) {
                    tv.setBackgroundResource(R.drawable.student_class_selecter);
                    tv.setTextColor(Color.WHITE);
                    if (dayBean.equals(StudentClassFragment.today)) {
                        tv.setText("今");
                    } else {
                        tv.setText(dayBean.day + "");
                    }
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    if (dayBean.equals(StudentClassFragment.today)) {
                        tv.setTextColor(Color.parseColor("#1e82d2"));
                        tv.setText("今");
                    } else {
                        tv.setTextColor(Color.parseColor("#5c6273"));
                        tv.setText(dayBean.day + "");
                    }
                }

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, a tap does nothing.
                        if (dayClickListener != null) {
                            dayClickListener.onDayClick(dayBean, index, position);
                        }
                    }
                });
            }
        }
    }

    public void setDayClickListener(WeekPagerAdapter.WeekDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /**
     * Rebinds against the current static selection. Before the view exists (dayContainer is set in
     * onViewCreated) there is nothing to rebind, and onViewCreated binds the days itself.
     */
    public void refresh() {
        if (dayContainer != null) {
            bindDays(dayContainer);
        }
    }
}
