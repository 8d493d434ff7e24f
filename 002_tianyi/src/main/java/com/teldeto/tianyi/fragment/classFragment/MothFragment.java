/*
 * Shows one month as a vertical list built in code, with no layout file, and each row comes from
 * the adapter over the month's day numbers. onCreateView reads the month and the day listener only
 * once, so both must be set before the view is created. A listener set later stays in the field
 * and does not reach the adapter that already exists.
 */
package com.teldeto.tianyi.fragment.classFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldeto.tianyi.adapter.classAdapter.MothAdapter;
import com.teldeto.tianyi.bean.studentClass.MothBean;

/**
 * One page of the month pager: the month's 6 week rows.
 */
public class MothFragment extends Fragment {
    private MothBean mothBean;

    private MothAdapter.DayClickListener dayClickListener;

    private MothAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MothAdapter(mothBean.dayNumbers);
        adapter.setDayClickListener(dayClickListener);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void setMothBean(MothBean mothBean) {
        this.mothBean = mothBean;
    }

    public void setDayClickListener(MothAdapter.DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /**
     * Redraws the rows against the current selection; before the view exists there is nothing to
     * redraw.
     */
    public void refresh() {
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
