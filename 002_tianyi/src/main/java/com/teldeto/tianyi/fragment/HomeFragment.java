/*
 * Builds the home screen's tabbed pager: a fixed course-list page followed by one web page per
 * navigation entry fetched from the server. reloadPages first shows the pager with whatever
 * navigation data is current, then requests the navigation list; the response, or on failure the
 * last cached response, goes through handleNavigationData, which caches it and rebuilds the pages
 * in populateTabs. The fragments list, navigationResult and the pager adapter are shared state:
 * the adapter takes pages from fragments but its count and titles from navigationResult. From
 * onVisible until onDestroyView the fragment observes interest changes, re-reading address and
 * interest preferences into its public fields and refreshing the course list.
 */
package com.teldeto.tianyi.fragment;

import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.HomeNavigationResult;
import com.teldeto.tianyi.observable.InterestChangeObservable;
import com.teldeto.tianyi.util.ACache;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

public class HomeFragment extends CommonFragment {
    private static final String logTag = HomeFragment.class.getCanonicalName();
    /**
     * These public fields are filled by loadInterestCache; addressId holds the numeric address
     * preference as text, and the two combined ids join it to interest ids with commas.
     */
    public String addressId;
    public String addressName;
    public String addressInterestId;
    public String firstInterestName;
    public String secondInterestName;
    public String addressFirstInterestId;
    @Bind(R.id.ib_home_right)
    protected ImageButton ibRight;
    @Bind(R.id.emptyLayout)
    EmptyLayout emptyLayout;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.tv_center)
    View tvCenter;
    @Bind(R.id.tab_layout_content)
    View tabLayoutContent;
    @Bind(R.id.school)
    TextView school;
    /**
     * Created once and reused as page 0 on every rebuild, and also the target of the interest
     * observer's refresh.
     */
    private HomepageCourseListFragment courseListFragment;
    /**
     * Pages in pager order: index 0 is the course list and index i is the web page for navigation
     * entry i-1.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Null until a navigation body, live or cached, has been parsed.
     */
    private HomeNavigationResult navigationResult;
    private MyObserver interestObserver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View view) {
        // Both ib_home_right and school route their clicks to onClick, a tap on the error layout
        // retries the whole load, and the first load starts here.
        super.initViews(view);
        ibRight.setOnClickListener(this);

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPages();
            }
        });
        school.setOnClickListener(this);
        reloadPages();
    }

    private void reloadPages() {
        // Before the request answers this shows only the course page on a first load, or the
        // previous navigation pages on a retry; the response handler rebuilds the pages again.
        populateTabs();
        com.teldeto.tianyi.api.remote.GN100Api.getHomeNavigation(navigationResponseHandler);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the school label opens interest selection and the right button
        // opens the home right page.
        switch (view.getId()) {
            case R.id.school:
                AppContext.getIntPreference("ADDRESS_ID", 0);
                AppContext.getStringPreference("ADDRESS_NAME","全国");
                UIHelper.showInterestSelection(getActivity(), false, "", "");
                break;
            case R.id.ib_home_right:
                UIHelper.showHomeRightPage(getActivity());
                break;
        }
    }

    /**
     * Decodes the body as UTF-8; any exception while handling a successful response ends in the
     * network-error state instead of leaving the callback.
     */
    public TextHttpResponseHandler navigationResponseHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                handleNavigationData(responseString);
            } catch (Exception e) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            try {
                // A failed request falls back to the last body stored by handleNavigationData, so
                // only without a cache does the status choose the message.
                String cacheStr = AppContext.getInstance().getConfig("home_navigation_cache");
                if (!TextUtils.isEmpty(cacheStr)) {
                    handleNavigationData(cacheStr);
                    return;
                }
                // Status -1 and 0 each get their own message and any other status a generic one;
                // every branch ends in the network-error state.
                switch (statusCode) {
                    case -1:
                        ToastUtil.showToast(getContext().getString(R.string.tip_request_server_timeout));
                        emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        break;
                    case 0:
                        ToastUtil.showToast(getContext().getString(R.string.tip_connect_time_exception));
                        emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        break;
                    default:
                        ToastUtil.showToast(getContext().getString(R.string.loading_failed));
                        emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        break;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success and failure alike, so the dialog is dismissed either
            // way.
            DialogUtil.dismissDialog();
        }
    };

    /**
     * Both callers wrap this in try blocks, so a parse error ends in their catch.
     */
    private void handleNavigationData(String data) {
        Log.d("devlog","访问数据:"+data);
        navigationResult = new Gson().fromJson(data, HomeNavigationResult.class);
        // A result that passes OK() or carries code 3002 is cached and shown; caching only after a
        // successful parse means the failure fallback replays a body that already parsed.
        if (navigationResult.OK()) {
            AppContext.getInstance().setConfig("home_navigation_cache", data);
            populateTabs();
        } else if (navigationResult.code == 3002) {
            AppContext.getInstance().setConfig("home_navigation_cache", data);
            populateTabs();
        } else {
            // Any other code shows the server's errMsg and the error state, and the cache keeps
            // its previous body.
            ToastUtil.showToast(navigationResult.errMsg);
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    /**
     * Runs once before the request and again after each response, rebuilding the page list from
     * the current navigationResult.
     */
    private void populateTabs() {

        emptyLayout.setVisibility(View.GONE);
        // Reusing the same course fragment keeps its state and the observer's reference to it
        // valid across rebuilds.
        if (null == courseListFragment) {
            courseListFragment = new HomepageCourseListFragment();
        }
        // Keep the list in step with the pager positions on every rebuild
        fragments.clear();
        fragments.add(courseListFragment);
        // With a null result, a null list or an empty list only the centre view shows and the tab
        // strip is hidden, though the pager still holds the course page.
        if (null == navigationResult || null == navigationResult.getResult() || navigationResult.getResult().size() <= 0) {
            tvCenter.setVisibility(View.VISIBLE);
            tabLayoutContent.setVisibility(View.GONE);
        } else {
            tvCenter.setVisibility(View.GONE);
            tabLayoutContent.setVisibility(View.VISIBLE);
            measureTabs();
            for (int i = 0; i < navigationResult.getResult().size(); i++) {
                WebFragment fragment = new WebFragment();
                // Each entry's navUrl gets "#hide" appended; three entries give the list [course,
                // web0, web1, web2].
                fragment.setUrl(navigationResult.getResult().get(i).getNavUrl()+"#hide");
                fragments.add(fragment);
            }
        }

        viewPager.setVisibility(View.VISIBLE);
        // The pager keeps its adapter, so the course page and the fragments it added stay in place
        // whichever answer (navigation, course list) comes first.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        if (fragments.size() > 1) {
            // A limit equal to the entry count keeps every page in memory (pages = count + 1), so
            // switching tabs never destroys a WebFragment. Set once the adapter knows the pages.
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
        }
        // Called on every rebuild so the tab strip takes its tabs from the adapter's current
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the course list, so only later pages are cast to WebFragment; a
                // selected web page loads its URL when a network is available and otherwise shows
                // its own error layout.
                if (position != 0) {
                    WebFragment fragment = (WebFragment) fragments.get(position);
                    int netType = TDevice.getNetworkType();
                    if (netType != TDevice.NETWORK_NONE) {
                        fragment.loadUrl();
                    } else {
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                        fragment.emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void measureTabs() {
        int tabLayoutWidth = tabLayout.getWidth();
    }


    /**
     * getItem reads the shared fragments list while getCount works from navigationResult, so the
     * two must describe the same entries.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // One page with no result or no list, entries + 1 otherwise, so three entries give
            // four pages and an empty list gives one.
            if (navigationResult == null || null == navigationResult.getResult()) {
                return 1;
            }
            return navigationResult.getResult().size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 has a fixed title and position p shows the name of entry p-1, so position
            // 2 uses entry 1.
            return position == 0 ? "首页推荐" : navigationResult.getResult().get(position-1).getNavName();
        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The observer is created once and registered on each onVisible, and the interest values
        // are re-read there as well as on notifications.
        if (null == interestObserver) {
            interestObserver = new MyObserver();
        }
        InterestChangeObservable.getInstance().addObserver(interestObserver);
        loadInterestCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops notifications once the school label and course list the
        // observer updates are gone.
        InterestChangeObservable.getInstance().deleteObserver(interestObserver);
    }

    private class MyObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // An interest change re-reads the cached address and interest, then has the course
            // list request its data again.
            loadInterestCache();
            courseListFragment.requestCourseList();
        }

    }

    /**
     * Preferences are read first; if either the interest id or name is empty and
     * TDevice.checkPermission(getActivity(), 110) passes, both are read instead from an ACache in
     * a directory named after the package on external storage.
     */
    private void loadInterestCache() {
        int addressId = AppContext.getIntPreference("ADDRESS_ID", 0);
        String secondInterestId = AppContext.getStringPreference("INTEREST_ID_CACHE", "");
        String secondInterestName = AppContext.getStringPreference("INTEREST_NAME_CACHE", "");
        if (TextUtils.isEmpty(secondInterestId) || TextUtils.isEmpty(secondInterestName)) {
            //读取sd卡缓存
            if (TDevice.checkPermission(getActivity(), 110)) {
                File secondInterestFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + getContext().getPackageName());
                try {
                    // mkdirs creates the directory when it is absent; an exception keeps whatever
                    // values were read before it.
                    secondInterestFile.mkdirs();
                    ACache mCache = ACache.get(secondInterestFile);
                    secondInterestId = mCache.getAsString("INTEREST_ID_CACHE");
                    secondInterestName = mCache.getAsString("INTEREST_NAME_CACHE");
                } catch (Exception e) {
                }
            }
        }
        // Without a name the default "高中,高一" is used, and a missing id becomes an empty string.
        if (TextUtils.isEmpty(secondInterestName)) {
            secondInterestName = "高中,高一";
        }
        if (TextUtils.isEmpty(secondInterestId)) {
            secondInterestId = "";
        }
        this.addressId = "" + addressId;
        this.addressName = AppContext.getStringPreference("ADDRESS_NAME","全国");
        // With addressId 5 and id "12,34", addressInterestId is "5,12,34" and
        // addressFirstInterestId is "5,12"; an empty id gives "5," for both.
        addressInterestId = addressId + "," + secondInterestId;
        addressFirstInterestId = addressId + "," + secondInterestId.split(",")[0];

        // The name needs at least two comma-separated parts: the first becomes firstInterestName,
        // the second becomes the secondInterestName field and the school label, so the default
        // gives "高中" and "高一".
        String[] secondInterestNameArray = secondInterestName.split(",");
        firstInterestName = secondInterestNameArray[0];
        this.secondInterestName = secondInterestNameArray[1];
        school.setText(this.secondInterestName);
        // The local variable shadows the field here, so the log shows the full joined name rather
        // than the second part.
        TLog.log(logTag, secondInterestName + " = interestNameCache ");
    }

}
