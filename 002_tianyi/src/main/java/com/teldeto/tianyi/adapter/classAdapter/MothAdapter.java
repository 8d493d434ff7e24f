/*
 * Draws a month as six rows of seven day cells from one flat DayBean array, with one RecyclerView
 * row per week. bindWeekRow reads each cell's day at week*7+day and styles the cell from the day's
 * isCurrent flag, its data list and the fragment-wide selectedDay and today values. Each cell's
 * click passes the DayBean and its row number to the listener set by setDayClickListener. Every
 * created row also records its measured height in the shared static itemHeight.
 */
package com.teldeto.tianyi.adapter.classAdapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.bean.studentClass.DayBean;
import com.teldeto.tianyi.fragment.classFragment.StudentClassFragment;

public class MothAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the tapped day and the zero-based row it sits in; it is called for days outside the
     * month too, since every cell gets a click handler.
     */
    public interface DayClickListener {
        void onDayClick(DayBean day, int week);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView[] dayTexts = new TextView[7];
        public ImageView[] dayMarks = new ImageView[7];
        public ViewGroup[] dayCells = new ViewGroup[7];

        /**
         * Maps the row's children in order to cells, so the layout may have at most seven
         * children, each a ViewGroup with a TextView first and an ImageView second, or the casts
         * and fixed arrays fail.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ViewGroup list = (ViewGroup) itemView;
            for (int i = 0; i < list.getChildCount(); i++)
            {
                dayCells[i] = (ViewGroup) list.getChildAt(i);
                dayTexts[i] = (TextView) dayCells[i].getChildAt(0);
                dayMarks[i] = (ImageView) dayCells[i].getChildAt(1);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeekRow((MyViewHolder) holder, position);
    }

    private DayBean[] days;

    public MothAdapter(DayBean[] days) {
        this.days = days;
    }

    /**
     * Static, so every adapter instance shares it; it stays 0 until a created row has been laid
     * out, and the last row measured sets it.
     */
    public static int itemHeight;

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_class_week, parent, false);
        // post defers the read until after layout, because getHeight returns 0 right after
        // inflation.
        view.post(new Runnable() {
            @Override
            public void run() {
                itemHeight = view.getHeight();
            }
        });
        return new MyViewHolder(view);
    }


    public void bindWeekRow(MyViewHolder holder, final int week) {
        for (int day = 0; day < 7; day++) {
            // Six rows need at least 42 entries in days; for example row 2, column 3 reads index
            // 2*7+3 = 17.
            final DayBean dayBean = days[week * 7 + day];
            if (dayBean.isCurrent) {
                // The mark shows only for in-month days with at least one data entry; holders are
                // recycled, so both branches set visibility explicitly.
                if (dayBean.data != null && dayBean.data.size() > 0) {
                    holder.dayMarks[day].setVisibility(View.VISIBLE);
                } else {
                    holder.dayMarks[day].setVisibility(View.INVISIBLE);
                }
                // Selection and today are found with equals on DayBean, and a null selectedDay
                // leaves every cell unselected.
                if (StudentClassFragment.selectedDay != null && StudentClassFragment.selectedDay.equals(dayBean)) {
                    holder.dayTexts[day].setBackgroundResource(R.drawable.student_class_selecter);
                    holder.dayTexts[day].setTextColor(Color.WHITE);
                    if (dayBean.equals(StudentClassFragment.today)) {
                        holder.dayTexts[day].setText("今");
                    } else {
                        holder.dayTexts[day].setText(dayBean.day + "");
                    }
                } else {
                    holder.dayTexts[day].setBackgroundColor(0x00000000);
                    if (dayBean.equals(StudentClassFragment.today)) {
                        holder.dayTexts[day].setTextColor(Color.parseColor("#1e82d2"));
                        holder.dayTexts[day].setText("今");
                    } else {
                        holder.dayTexts[day].setTextColor(Color.parseColor("#5c6273"));
                        holder.dayTexts[day].setText(dayBean.day + "");
                    }
                }
            } else {
                // Days outside the month get no mark, no background and a third fixed text color,
                // even when they equal selectedDay or today.
                holder.dayMarks[day].setVisibility(View.INVISIBLE);
                holder.dayTexts[day].setBackgroundColor(0x00000000);
                holder.dayTexts[day].setTextColor(Color.parseColor("#cccccc"));
                holder.dayTexts[day].setText(dayBean.day + "");
            }
            // The listener is replaced on every bind so the captured dayBean and week match the
            // recycled cell; dayClickListener is read at click time, so setting it later still
            // reaches rows already bound.
            holder.dayCells[day].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dayClickListener != null) {
                        dayClickListener.onDayClick(dayBean, week);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always six rows, whatever the month's length.
        return 6;
    }

    private DayClickListener dayClickListener;

    public void setDayClickListener(DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }
}
