/*
 * Shows the current user's membership center. A header lists the memberships the user holds, and
 * an expandable list groups the memberships on offer by their day value. loadData requests both
 * lists for the current uid, and requestHandler clears and refills userInfoList and memberList
 * before refreshAdapters redraws both lists. Pull-to-refresh, tapping the error layout and a
 * pay-success notification all reload. The observer is registered in initData and removed in
 * onDestroy. The empty layout shows loading, network-error or no-data states, and the refresh
 * layout stays hidden until content arrives.
 */
package com.teldeto.tianyi.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.adapter.ExpandableItemAdapter;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.Level0Item;
import com.teldeto.tianyi.bean.VipCenterBean;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

public class VipCenterActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Canonical class name, used as the TLog tag.
     */
    private final String tag = VipCenterActivity.class.getCanonicalName();
    @Bind(R.id.rv_vip)
    RecyclerView recyclerView;
    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;
    @Bind(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The same list instance is passed to QuickAdapter's constructor, so refilling it in place and
     * calling notifyDataSetChanged updates the header list without a new adapter.
     */
    private List<VipCenterBean.ResultBean.UserInfoEntity> userInfoList = new ArrayList<>();
    /**
     * Source for buildItems, which turns it into fresh expandable entities on each refresh.
     */
    private List<VipCenterBean.ResultBean.MemberListBean> memberList = new ArrayList<>();
    private LinearLayout headerView, vipNullView;
    private RecyclerView vipHaveView;
    private ExpandableItemAdapter expandableAdapter;
    private QuickAdapter quickAdapter;

    private MyObserver observer;
    /**
     * Each callback first stops the pull-to-refresh spinner.
     */
    private final TextHttpResponseHandler requestHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            TLog.log(tag, responseString + " = responseString");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            showErrorState();
            // After an error, tapping the empty layout switches back to the loading state and
            // retries.
            empty.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmptyState();
                    loadData();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(tag, responseString + " = onSuccess");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Any exception while parsing or reading the result, including a null bean or null
            // lists, is caught and shown as a no-data message.
            try {
                VipCenterBean vipCenterBean = StringUtil.jsonToBean(responseString, VipCenterBean.class);
                if (vipCenterBean.OK()) {
                    // Clearing first makes each response replace the lists rather than append to
                    // them.
                    userInfoList.clear();
                    memberList.clear();
                    userInfoList.addAll(vipCenterBean.getResult().getUserInfo());
                    memberList.addAll(vipCenterBean.getResult().getMemberList());
                    refreshAdapters();
                } else {
                    // A response that is not OK() shows a no-data message instead of the lists.
                    empty.setNoDataContent("暂无可订购的会员服务");
                    empty.setErrorType(EmptyLayout.NO_DATA);
                }
            } catch (Exception e) {
                empty.setNoDataContent("数据异常");
                empty.setErrorType(EmptyLayout.NO_DATA);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    public void initView() {
        // Starts in the loading state with the refresh layout hidden.
        showEmptyState();
        go_back.setOnClickListener(this);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);
    }

    @Override
    public void initData() {
        // The request is asynchronous, so initHeaderView still runs before the response handler
        // uses the header views.
        loadData();
        observer = new MyObserver();
        PaySuccessObservable.getInstance().addObserver(observer);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initHeaderView();
    }

    /**
     * Returns null when there are no memberships. Otherwise it returns one top-level Level0Item
     * per memberList entry, labelled with that entry's day value and holding that entry's items as
     * sub-items. For example, entries with 3 and 1 items give 2 top-level rows with 3 and 1
     * children.
     */
    private ArrayList<MultiItemEntity> buildItems() {
        ArrayList<MultiItemEntity> list = null;
        if (memberList == null || memberList.size() == 0) {
            return null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < memberList.size(); i++) {
                Level0Item lv0 = new Level0Item(memberList.get(i).getDay());
                for (int j = 0; j < memberList.get(i).getList().size(); j++) {
                    lv0.addSubItem(memberList.get(i).getList().get(j));
                }
                list.add(lv0);
            }
            return list;
        }
    }

    private void initHeaderView() {
        // Inflated without a parent; refreshAdapters attaches it as the expandable adapter's
        // header.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.head_view_for_vip_center, null);
        vipHaveView = (RecyclerView) headerView.findViewById(R.id.vip_have);
        vipNullView = (LinearLayout) headerView.findViewById(R.id.vip_null);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer so the singleton observable stops calling loadData for this
        // destroyed activity.
        PaySuccessObservable.getInstance().deleteObserver(observer);
    }

    private void loadData() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Always requests data for the currently logged-in uid.
        GN100Api.getVipCenterInfo(UserManager.getInstance().getUid(), requestHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

    /**
     * Shows content first. The expandable adapter and its header are created only on the first
     * non-empty build; later non-empty builds only call notifyDataSetChanged, and an empty build
     * leaves the adapter as it is.
     */
    private void refreshAdapters() {
        showContent();
        ArrayList<MultiItemEntity> list = buildItems();
        if (list != null && list.size() != 0) {
            if (expandableAdapter == null) {
                expandableAdapter = new ExpandableItemAdapter(list, VipCenterActivity.this);
                recyclerView.setAdapter(expandableAdapter);
                expandableAdapter.addHeaderView(headerView);
            } else {
                expandableAdapter.notifyDataSetChanged();
            }
        }
        // The header's own list is refreshed whether or not any memberships are on offer.
        refreshQuickAdapter();
    }

    private void refreshQuickAdapter() {
        // A non-empty list shows vipHaveView and hides the vipNullView placeholder; an empty list
        // does the reverse.
        if (userInfoList != null && userInfoList.size() != 0) {
            vipHaveView.setVisibility(View.VISIBLE);
            vipNullView.setVisibility(View.GONE);
            vipHaveView.setHasFixedSize(true);
            vipHaveView.setLayoutManager(new LinearLayoutManager(this));
            if (quickAdapter == null) {
                quickAdapter = new QuickAdapter();
                quickAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                quickAdapter.isFirstOnly(false);
                vipHaveView.setAdapter(quickAdapter);
            } else {
                quickAdapter.notifyDataSetChanged();
            }
        } else {
            vipHaveView.setVisibility(View.GONE);
            vipNullView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading state: the empty layout shows a spinner and the refresh layout is hidden.
     */
    public void showEmptyState() {
        empty.setErrorType(EmptyLayout.LOADING);
        hideContent();
    }

    /**
     * Same as showEmptyState, but with the network-error display that the retry click in onFailure
     * works from.
     */
    public void showErrorState() {
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        hideContent();
    }

    /**
     * Reveals the list and dismisses the empty layout; called on each successful refresh.
     */
    public void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        empty.dismiss();
    }

    public void hideContent() {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads on every notification from PaySuccessObservable, ignoring the passed data.
     */
    private class MyObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            loadData();
        }
    }

    /**
     * Renders each held membership from userInfoList into list_item_vip_mine rows.
     */
    public class QuickAdapter extends BaseQuickAdapter<VipCenterBean.ResultBean.UserInfoEntity, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.list_item_vip_mine, userInfoList);
        }

        @Override
        protected void convert(BaseViewHolder helper, final VipCenterBean.ResultBean.UserInfoEntity item) {
            helper.setText(R.id.tv_vip_name, item.getMemberName());
            helper.setText(R.id.tv_validity, "有效期至：" + item.getEndTime());
            // The remainder is shown as a count of days.
            helper.setText(R.id.tv_day, "剩余天数：" + item.getRemainder() + "天");//单位是 天
            LinearLayout ll = (LinearLayout) helper.getConvertView().findViewById(R.id.ll_to_list);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_to_list:
                            //跳转到该会员对应的页面 参数:会员id、会员名称
                            UIHelper.showMemberList(VipCenterActivity.this, Integer.parseInt(item.getMemberId()), item.getMemberName());
                            break;
                    }
                }
            });
        }
    }
}
