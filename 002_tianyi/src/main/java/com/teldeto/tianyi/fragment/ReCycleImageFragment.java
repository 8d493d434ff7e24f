/*
 * Shows a looping banner of ad images in a ViewPager with a row of dots, advancing one page every
 * five seconds. An ad list, given to the constructor or to setAdList, is turned by initData into
 * page views and dots. These go into an adapter whose count is effectively endless for two or more
 * ads, and a handler that holds the fragment weakly is started; each of its messages moves the
 * pager forward and posts the next one. The touch listener and the scroll-state callback share the
 * scrollIdle flag: a drag holds back the timer and the return to idle restarts it. While a finger
 * moves on the pager, the optional SwipeRefreshLayout is disabled so the two gestures do not
 * compete.
 */
package com.teldeto.tianyi.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.HomeResult;
import com.teldeto.tianyi.util.CommonUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播广告栏
 */
@SuppressLint("ValidFragment")
public class ReCycleImageFragment extends CommonFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = ReCycleImageFragment.class.getCanonicalName();
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Bind(R.id.ll_points)
    LinearLayout llPoints;
    /**
     * Number of distinct ads; stays 0 until initData sees a non-null list, and onPageSelected uses
     * it as the modulus.
     */
    public int adCount;
    private List<HomeResult.ResultEntity.AdEntity> adList;
    private MyAdapter pagerAdapter;
    /**
     * Page views reused by instantiateItem at position modulo their count; for one or two ads it
     * holds copies of the same images.
     */
    private List<View> viewList;
    /**
     * One dot per distinct ad, filled as a side effect of createPointView so it stays in step with
     * the children of llPoints.
     */
    private List<View> pointViews;
    private MyHandler handler;
    private OnPageDraggingScrolled draggingListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    // 翻页滑动是否是空闲状态
    private boolean scrollIdle =true;

    /**
     * A null list is allowed; then nothing is built until setAdList supplies one.
     */
    public ReCycleImageFragment(List<HomeResult.ResultEntity.AdEntity> adList) {
        this.adList= adList;
    }

    public ReCycleImageFragment() {
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycle_image;
    }

    @Override
    public void initListeners(View rootView) {
        viewpager.addOnPageChangeListener(this);
        //触摸时的监听
        viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN cancels the pending advance, MOVE disables pull-to-refresh, and UP or
                // CANCEL re-enables it and asks for the next advance.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoPlay();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        scheduleNextPage();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // Each later call, through setAdList, rebuilds the pages and dots and restarts the timer.
        if(adList!=null){
            adCount=adList.size();
            setupPages();
            setupAdapter();
            startAutoPlay();
        }
    }

    public void setPageDraggingListener(OnPageDraggingScrolled draggingListener) {
        this.draggingListener = draggingListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the endless adapter position to an ad index; with two ads and four views, position
        // 5 gives 5 % 2 = 1, the second dot.
        position = position % adCount;
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // True only when idle follows a user drag; idle after an automatic page change
                // leaves the flag true, so no second message is posted, because handleMessage has
                // already rescheduled.
                boolean swiped = !scrollIdle;
                if (!scrollIdle && draggingListener != null) {
                    draggingListener.onDraggingChanged(false);
                }
                scrollIdle = true;
                if (swiped) {
                    // The rotation that the hand swipe held back starts again.
                    scheduleNextPage();
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Notifies only on the change from idle, so repeated DRAGGING states do not send
                // true again.
                if (scrollIdle && draggingListener != null) {
                    draggingListener.onDraggingChanged(true);
                }
                scrollIdle = false;
                break;
        }
    }

    /**
     * 改变shape的指示器
     */
    private void updateIndicator(int position) {
        // Exactly one dot ends up selected when position is below size; otherwise none is
        // selected.
        int size = pointViews.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                pointViews.get(i).setSelected(true);
            } else {
                pointViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * 开始自动轮播
     */
    private void startAutoPlay() {
        // The handler is kept across reloads, so all advance messages go through one queue.
        if (handler == null) {
            handler = new MyHandler(this);
        }
        scheduleNextPage();
    }

    /**
     * 停止播放（触摸按下时）
     */
    private void stopAutoPlay() {
        // DOWN arrives while still idle, so the pending advance is normally removed here, before
        // any drag begins.
        if (scrollIdle && handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * 播放下一页(每隔5秒播放)
     */
    private void scheduleNextPage() {
        // During a drag nothing is posted; the change back to idle in onPageScrollStateChanged
        // posts it instead.
        if (!scrollIdle)
            return;
        if (handler != null) {
            // Removing first keeps at most one pending advance, so a touch-up followed by
            // idle-after-swipe does not double the rotation speed.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // The adapter is created once. Later reloads set it again, so the pager (a new one after
        // the view was recreated) drops the old pages and starts over from the new ones.
        if (pagerAdapter == null) {
            pagerAdapter = new MyAdapter();
        }
        viewpager.setAdapter(pagerAdapter);
    }

    /**
     * 设置页面
     */
    private void setupPages() {
        //清除
        if (viewList != null && pointViews != null) {
            viewList.clear();
            pointViews.clear();
            llPoints.removeAllViews();
        } else {
            viewList = new ArrayList<>();
            pointViews = new ArrayList<>();
        }

        if (adCount == 1) { // 当广告只有一张图片时，复制3份
            viewList.add(createPageView(adList.get(0).image, 0));
            viewList.add(createPageView(adList.get(0).image, 0));
            viewList.add(createPageView(adList.get(0).image, 0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TDevice.dpToPixel(5), (int) TDevice.dpToPixel(5));
            lp.rightMargin = (int) TDevice.dpToPixel(5);
            llPoints.addView(createPointView(), lp);

            // 不进行滚动回调
            draggingListener = null;
        } else if (adCount == 2) { // 当广告有两张图片时，各复制一份
            // Four views are needed because the pager also keeps the neighbouring pages: positions
            // 4, 5 and 6 map to views 0, 1 and 2, whereas with only two views positions 4 and 6
            // would both need view 0.
            viewList.add(createPageView(adList.get(0).image, 0));
            viewList.add(createPageView(adList.get(1).image, 1));
            viewList.add(createPageView(adList.get(0).image, 0));
            viewList.add(createPageView(adList.get(1).image, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TDevice.dpToPixel(5), (int) TDevice.dpToPixel(5));
            lp.rightMargin = (int) TDevice.dpToPixel(5);
            // There are two dots for the two real ads, although there are four views.
            llPoints.addView(createPointView(), lp);
            llPoints.addView(createPointView(), lp);
        } else {// 其余情况逐张添加
            for (int i = 0; i < adCount; i++) {
                viewList.add(createPageView(adList.get(i).image, i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TDevice.dpToPixel(5), (int) TDevice.dpToPixel(5));
                lp.rightMargin = (int) TDevice.dpToPixel(5);
                llPoints.addView(createPointView(), lp);
            }
        }
        // The pager starts at item 0 after setAdapter, so the first dot matches it.
        if (!pointViews.isEmpty()) {
            pointViews.get(0).setSelected(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TLog.log(TAG, "onDestroyView");
        // Drops the pending advance so the handler does not keep paging a view that is being torn
        // down.
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * 创建ViewPager页面的view
     */
    private View createPageView(String url, final int position) {
        // The position passed in is the ad index, not the view index, so copies of a page open the
        // same ad.
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GN100Image.loadImage(url, imageView);//把网络加载的图片显示到控件上
        imageView.setOnClickListener(new View.OnClickListener() { //设置点击事件
            @Override
            public void onClick(View v) {
                // adList is read at click time, so after setAdList a tap opens the ad at that
                // index in the new list.
                CommonUtil.openUrl(getActivity(), adList.get(position).url);
            }
        });
        return imageView;
    }

    /**
     * 创建指示器的view
     */
    private View createPointView() {
        ImageView pointView = new ImageView(getActivity());
        pointViews.add(pointView);
        pointView.setBackgroundResource(R.drawable.oval_banner_point_selector);
        return pointView;
    }

    /**
     * Rebuilds at once, so the views must already be bound, because initData touches viewpager and
     * llPoints.
     */
    public void setAdList(List<HomeResult.ResultEntity.AdEntity> adList) {
        this.adList = adList;
        initData();
    }

    /**
     * The weak reference lets a delayed message outlive the fragment without keeping it in memory;
     * a cleared reference drops the message and ends the loop.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ReCycleImageFragment> fragmentWeakReference;

        public MyHandler(ReCycleImageFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ReCycleImageFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        //切换下一页
                        fragment.viewpager.setCurrentItem(fragment.viewpager.getCurrentItem() + 1);
                        //再开始轮播
                        fragment.scheduleNextPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets users swipe forward without end for two or more ads; with 0
            // or 1 ads no swiping happens.
            return adCount > 1 ? Integer.MAX_VALUE : adCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;
            if (adCount > 0) {
                // For example, with three ads position 7 uses view 7 % 3 = 1.
                position = position % viewList.size();
                view = viewList.get(position);
                ViewParent vp = view.getParent();
                if (null != vp) {
                    // A view can have only one parent; because destroyItem detaches nothing, a
                    // view left in the pager from an earlier position is taken out here before it
                    // is added again.
                    if (container.equals(vp)) {
                        container.removeView(view);
                    }

                }
                container.addView(view);
            }
            // Returns null when there are no ads, which only happens while the count is also 0.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * Receives true when the user starts dragging the banner and false when the pager settles back
     * to idle.
     */
    public interface OnPageDraggingScrolled {
        void onDraggingChanged(boolean isDragging);
    }
}
