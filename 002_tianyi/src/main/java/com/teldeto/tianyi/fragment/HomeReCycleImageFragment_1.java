/*
 * Converts the home feed's banner entries into the ad entries the shared carousel draws, both when
 * the fragment is built and when a newer feed arrives.
 */
package com.teldeto.tianyi.fragment;

import android.annotation.SuppressLint;

import com.teldeto.tianyi.bean.HomePageCourseListBean;
import com.teldeto.tianyi.bean.HomeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's banner carousel: the carousel of ReCycleImageFragment over the feed's banners.
 */
@SuppressLint("ValidFragment")
public class HomeReCycleImageFragment_1 extends ReCycleImageFragment {

    public HomeReCycleImageFragment_1(List<HomePageCourseListBean.ResultBean.BannersBean> banners) {
        super(toAds(banners));
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public HomeReCycleImageFragment_1() {
    }

    /** Before the fragment is attached it still shows the banners it was made with. */
    public void refreshBanners(List<HomePageCourseListBean.ResultBean.BannersBean> banners) {
        if (getActivity() != null) {
            setAdList(toAds(banners));
        }
    }

    /**
     * Copies only each banner's image and link, in the banners' order. An empty input gives an
     * empty list.
     */
    private static List<HomeResult.ResultEntity.AdEntity> toAds(List<HomePageCourseListBean.ResultBean.BannersBean> banners) {
        List<HomeResult.ResultEntity.AdEntity> ads = new ArrayList<>();
        for (HomePageCourseListBean.ResultBean.BannersBean banner : banners) {
            HomeResult.ResultEntity.AdEntity ad = new HomeResult.ResultEntity.AdEntity();
            ad.image = banner.getImg();
            ad.url = banner.getUrl();
            ads.add(ad);
        }
        return ads;
    }
}
