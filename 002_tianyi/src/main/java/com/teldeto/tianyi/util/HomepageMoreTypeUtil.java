/*
 * Builds a ViewPager of category grids from the type list given to create. bindViewPager fills the
 * dots container and the pager together, with one grid page and one dot per chunk of types. A
 * page-change listener keeps the selected dot in step with the page. Taps read addressInterestId
 * and secondInterestName from the HomeFragment at tap time, so later changes to the home feed's
 * filters are picked up.
 */
package com.teldeto.tianyi.util;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.HomePageTypeMoreAdapter;
import com.teldeto.tianyi.bean.HomePageCourseListBean;
import com.teldeto.tianyi.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the home category icons, 8 a page in rows of 4, with one dot per page. A tap opens the
 * courses of that category for the home feed's current stage and grade.
 */
public class HomepageMoreTypeUtil {

    private static final int PAGE_SIZE = 8;

    private final Activity activity;
    private final List<HomePageCourseListBean.ResultBean.TypesBean> types;
    private final LinearLayout dotsContainer;
    private final HomeFragment homeFragment;
    /**
     * One dot per page, in page order, so a page index is also a dot index for selectDot.
     */
    private final List<View> dots = new ArrayList<>();

    private HomepageMoreTypeUtil(Activity activity, List<HomePageCourseListBean.ResultBean.TypesBean> types,
                                 LinearLayout dotsContainer, HomeFragment homeFragment) {
        this.activity = activity;
        this.types = types;
        this.dotsContainer = dotsContainer;
        this.homeFragment = homeFragment;
    }

    public static HomepageMoreTypeUtil create(Activity activity, List<HomePageCourseListBean.ResultBean.TypesBean> types,
                                              LinearLayout dotsContainer, HomeFragment homeFragment) {
        return new HomepageMoreTypeUtil(activity, types, dotsContainer, homeFragment);
    }

    public void bindViewPager(ViewPager viewPager) {
        final List<View> pages = new ArrayList<>();
        dotsContainer.removeAllViews();
        // Chunks by PAGE_SIZE: 19 types give pages of 8, 8 and 3. An empty list gives no pages and
        // no dots.
        for (int start = 0; start < types.size(); start += PAGE_SIZE) {
            final List<HomePageCourseListBean.ResultBean.TypesBean> pageTypes =
                    new ArrayList<>(types.subList(start, Math.min(start + PAGE_SIZE, types.size())));
            GridView grid = new GridView(activity);
            grid.setNumColumns(4);
            grid.setAdapter(new HomePageTypeMoreAdapter(pageTypes, activity));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openType(pageTypes.get(position));
                }
            });
            pages.add(grid);

            ImageView dot = new ImageView(activity);
            dot.setBackgroundResource(R.drawable.oval_banner_point_selector);
            // Each dot is 5dp square with 5dp after it. The selector drawable shows the selected
            // state that selectDot sets.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TDevice.dpToPixel(5), (int) TDevice.dpToPixel(5));
            lp.rightMargin = (int) TDevice.dpToPixel(5);
            dotsContainer.addView(dot, lp);
            dots.add(dot);
        }
        // The pager opens on page 0, so the first dot is marked before any page-change event
        // arrives.
        selectDot(0);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are built once and kept. instantiateItem re-adds the same view and destroyItem
            // only detaches it, which is why isViewFromObject can compare by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removes every listener on this pager, including ones added elsewhere, so binding again
        // does not leave an older dot listener running.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setSelected(i == position);
        }
    }

    /**
     * addressInterestId is "address,stage,grade", or "address," while no interest is chosen, in
     * which case stage and grade 0 stand for all.
     */
    private void openType(HomePageCourseListBean.ResultBean.TypesBean type) {
        String[] ids = homeFragment.addressInterestId.split(",");
        // split drops trailing empty parts, so "12," gives one part and falls back to "0,0".
        // "12,3,7" gives "3,7", and with type id 5 the course list gets "3,7,5".
        String stageAndGrade = ids.length == 3 ? ids[1] + "," + ids[2] : "0,0";
        UIHelper.showCourseList(activity, stageAndGrade + "," + type.getId(), homeFragment.secondInterestName, type.getName());
    }
}
