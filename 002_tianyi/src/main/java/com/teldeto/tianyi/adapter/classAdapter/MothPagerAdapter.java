/*
 * Supplies one MothFragment per MothBean to a ViewPager and caches each created page in the public
 * fragments list at its position, so later getItem calls return the same instance. The day click
 * listener is handed to a page only when it is created, so setDayClickListener must be called
 * before the pager first asks for pages.
 */
package com.teldeto.tianyi.adapter.classAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldeto.tianyi.bean.studentClass.MothBean;
import com.teldeto.tianyi.fragment.classFragment.MothFragment;

import java.util.ArrayList;
import java.util.List;

public class MothPagerAdapter extends FragmentPagerAdapter {

    private final List<MothBean> moths;
    public List<MothFragment> fragments = new ArrayList<>();
    private MothAdapter.DayClickListener dayClickListener;

    public MothPagerAdapter(FragmentManager fm, List<MothBean> months) {
        super(fm);
        fragments.clear();
        this.moths = months;
    }

    public List<MothFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {

        MothFragment fragment;
        // The list is padded with nulls, so a slot can exist and still hold no page yet.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        // Pads up to position so set works even when pages are requested out of order, e.g. page 3
        // before pages 0 to 2.
        while (position >= fragments.size()) {
            fragments.add(null);
        }

        fragment = new MothFragment();
        fragment.setMothBean(moths.get(position));
        if (dayClickListener != null) {
            fragment.setDayClickListener(dayClickListener);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return moths.size();
    }

    public void setDayClickListener(MothAdapter.DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }
}
