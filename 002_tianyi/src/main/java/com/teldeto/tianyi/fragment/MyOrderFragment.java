/*
 * Shows the user's orders in a pull-to-refresh list, requested twenty per page from the remote API
 * and filtered by a status string. A load runs loadOrders, then loadHandler, then showOrders,
 * which merges the page into the shared orders list, decides whether pull-up paging is allowed and
 * builds the adapter once; page, refreshing and result carry state between these steps. Row
 * buttons open payment, or a confirm dialog whose delete or cancel request goes through
 * sendOperation to operationHandler, which reads the apiPath and selectedOrder set just before. A
 * pay-success observer refreshes the list between initData and onDestroyView.
 */
package com.teldeto.tianyi.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonAdapter;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.base.CommonViewHolder;
import com.teldeto.tianyi.bean.MyOrderResult;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.NumberUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

public class MyOrderFragment extends CommonFragment {

    @Bind(R.id.lv_order)
    PullToRefreshListView lvOrder;


    @Bind(R.id.empty_layout)
    EmptyLayout emptyLayout;

    /**
     * Status filter sent with every order request; setStatus must run before initData for the
     * first load to use it.
     */
    private String status = "all";
    private int userId;
    /**
     * 1-based number of the page to request next; loadOrders resets it to 1 unless a pull refresh
     * set it.
     */
    private int page = 1;
    /**
     * True while a load was started by a pull gesture: loadOrders then keeps the current page and
     * rows, and both handlers show the list instead of the empty layout. Every success or failure
     * clears it.
     */
    private boolean refreshing;
    private CommonAdapter<MyOrderResult.DataBean> adapter;
    /**
     * Order and endpoint of the latest delete or cancel request; operationHandler reads both, so
     * only one operation at a time is tracked.
     */
    private MyOrderResult.DataBean selectedOrder;
    private String apiPath;

    /**
     * The single list the adapter is built on; showOrders, loadOrders and the cancel handler all
     * change it in place.
     */
    private List<MyOrderResult.DataBean> orders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_order;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * A payment made from this list refreshes it, as a pull down would.
     */
    private final Observer payObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            lvOrder.setRefreshing();
        }
    };

    /**
     * Registers for payment results before the first load so that a payment finished elsewhere
     * refreshes this list.
     */
    @Override
    public void initData() {
        userId = UserManager.getInstance().getUid();
        PaySuccessObservable.getInstance().addObserver(payObserver);
        loadOrders();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observable is a shared singleton, so without removal it would keep a reference to
        // this fragment and call setRefreshing on a list whose view is gone.
        PaySuccessObservable.getInstance().deleteObserver(payObserver);
    }

    /**
     * Works in two modes: after a pull refresh, page is already set and the current rows stay
     * visible; any other call starts over at page 1 with an empty list and the loading state.
     * Either way it asks for 20 orders for userId and status.
     */
    private void loadOrders()
    {
        if (refreshing)
        {
            emptyLayout.setVisibility(View.GONE);
        } else
        {
            page = 1;
            orders.clear();
            emptyLayout.setErrorType(EmptyLayout.LOADING);
        }

        GN100Api.getOrders(page, 20, userId + "", status, loadHandler);
    }

    @Override
    public void initView(View view) {
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is skipped and position n maps to orders[n - 1], so tapping position
                // 3 opens orders.get(2); only orders whose objectType is 1 open a course detail.
                if (position != 0)
                {
                    if (orders.get(position - 1).objectType == 1) {
                        UIHelper.showCourseDetail( getActivity(), orders.get(position - 1).courseId);
                    }
                }
            }
        });
    }
    /**
     * Last parsed response page; onPullUpToRefresh takes the next page number from its page field.
     */
    private MyOrderResult.ResultBean result;

    private TextHttpResponseHandler loadHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {

            try {
                // On failure a pull refresh keeps the rows already shown, while a full load
                // replaces them with a network error whose tap retries from page 1.
                lvOrder.onRefreshComplete();
                if (refreshing)
                {
                    emptyLayout.setVisibility(View.GONE);
                } else
                {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    emptyLayout.setOnLayoutClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            loadOrders();
                        }
                    });
                }
            } catch (NullPointerException e) {
                // A NullPointerException from the views, such as after unbind has nulled them, is
                // only logged; refreshing is still cleared below.
                e.printStackTrace();
            }
            refreshing = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            try {
                // The empty layout is hidden and refreshing cleared before parsing, so a parse
                // failure does not leave the next load in pull mode.
                emptyLayout.setVisibility(View.GONE);
                refreshing = false;
                lvOrder.onRefreshComplete();
                showOrders(responseString);
            } catch (Exception e)
            {
                // Any exception in parsing or display lands here: with no rows the no-data image
                // and text are shown, otherwise the existing rows stay and the layout gets type 7.
                try {
                    if (orders.size() == 0) {
                        emptyLayout.setNoDataImag(R.drawable.order_no_data);
                        emptyLayout.setNoDataContent(getString(R.string.my_order_no_data));
                        emptyLayout.setErrorType(EmptyLayout.NO_DATA);
                    } else {
                        emptyLayout.setErrorType(7);
                    }
                } catch (NullPointerException e2) {

                }
            }
        }
    };

    private void showOrders(String json)
    {
        result = StringUtil.fromJson(json, MyOrderResult.class).result;

        // A first page replaces the list; later pages are appended after the current rows.
        if (page <= 1)
        {
            orders.clear();
        }
        orders.addAll(orders.size(), result.data);

        // Pull-up paging stays on until both the last page is reached and all rows are loaded.
        // With total 45 and totalPage 3, page 1 holds 20 rows and keeps BOTH; page 3 holds 45 and
        // allows only pull-down.
        if (page >= result.totalPage && orders.size() >= result.total)
        {
            lvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else
        {
            lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The adapter is built once over orders; later calls only hand it the same list again.
        if (adapter == null)
        {
            adapter = new CommonAdapter<MyOrderResult.DataBean>(getActivity(), orders, R.layout.list_item_my_order) {
                // Fills one row: course orders (objectType 1) show the remote image and course
                // title, others the member name and a fixed VIP image; the status string then
                // picks the buttons and the label.
                @Override
                public void convert(CommonViewHolder holder, final MyOrderResult.DataBean order, int position)
                {
                    TextView tvCancel = (TextView) holder.getView(R.id.tv_cancel);
                    TextView tvDeleteOrPay = (TextView) holder.getView(R.id.tv_pay_or_delete);
                    TextView tvStatus = (TextView) holder.getView(R.id.tv_order_type);

                    holder.setText(R.id.tv_total, getString(R.string.my_order_payable));

                    holder.setText(R.id.tv_order_id, getString(R.string.my_order_id, order.orderSn));

                    holder.setText(R.id.tv_order_price, NumberUtil.formatPrice(getActivity(), order.price));

                    ImageView iv = (ImageView) holder.getView(R.id.iv_order);

                    if (order.objectType == 1) {
                        GN100Image.display(order.imgUrl, iv);
                        holder.setText(R.id.tv_order_name, order.courseTitle);
                    } else {
                        holder.setText(R.id.tv_order_name, order.memberName);
                        iv.setImageResource(R.drawable.vip_order);
                    }

                    // Shown again on every call because the success branch hides it and no other
                    // branch does.
                    tvDeleteOrPay.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility("initial".equals(order.orderStatus) ? View.VISIBLE : View.GONE);

                    // initial and any unknown status show as unpaid with pay and cancel buttons;
                    // expired and cancel show a delete button; success hides the action button and
                    // swaps the total label.
                    if ("initial".equals(order.orderStatus))
                    {
                        tvDeleteOrPay.setBackgroundResource(R.drawable.order_pay_selector);
                        tvCancel.setVisibility(View.VISIBLE);
                        tvStatus.setText(getString(R.string.my_order_unpaid));
                        tvStatus.setTextColor(getResources()
                                .getColor(R.color.text_ff711b));
                    } else
                    {
                        tvCancel.setVisibility(View.GONE);

                        if ("expired".equals(order.orderStatus)
                                || "cancel".equals(order.orderStatus))
                        {
                            tvDeleteOrPay.setBackgroundResource(R.drawable.order_delete_selector);
                            tvStatus.setText(getString(R.string.my_order_cancel));
                            tvStatus.setTextColor(getResources().getColor(R.color.text_gray));
                        } else if ("success".equals(order.orderStatus))
                        {
                            tvDeleteOrPay.setVisibility(View.GONE);
                            holder.setText(R.id.tv_total, getString(R.string.my_order_sure));
                            tvStatus.setText(getString(R.string.my_order_paid));
                            tvStatus.setTextColor(getResources()
                                    .getColor(R.color.main_1e82d2));
                        } else
                        {
                            tvDeleteOrPay.setBackgroundResource(R.drawable.order_pay_selector);
                            tvCancel.setVisibility(View.VISIBLE);
                            tvStatus.setText(getString(R.string.my_order_unpaid));
                            tvStatus.setTextColor(getResources().getColor(R.color.text_ff711b));
                            tvCancel.setVisibility(View.VISIBLE);
                        }
                    }

                    // The action follows the status: cancel or expired deletes after confirmation,
                    // every other status opens payment.
                    tvDeleteOrPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("cancel".equals(order.orderStatus)
                                    || "expired".equals(order.orderStatus)) {
                                confirmDelete(order);
                            } else {
                                payOrder(order);
                            }
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmCancel(order);
                        }
                    });
                }
            };
            lvOrder.setAdapter(adapter);
        } else {
            adapter.setData(orders);
        }

        // Installed again after each successful load; before the first success the list has no
        // refresh listener.
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshing = true;
                page = 1;
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshing = true;
                // The next page comes from the server's page number in the last response, not the
                // local counter: if the response said page 2, a pull-up requests page 3.
                page = result.page;
                page++;
                loadOrders();
            }
        });
    }

    /**
     * Course orders use the course title and others the member name; the same title fills both of
     * the first two text arguments.
     */
    private void payOrder(MyOrderResult.DataBean order)
    {
        String title;

        if (order.objectType == 1) {
            title = order.courseTitle;
        } else {
            title = order.memberName;
        }

        UIHelper.showPayment(getActivity(), order.objectType, title,
                title, NumberUtil.formatPrice(order.price), order.orderSn, order.createTime,
               order.outTradeId, order.courseId, order.orderId);
    }

    private void confirmDelete(final MyOrderResult.DataBean order) {
        DialogUtil.showConfirm(false, getActivity(), "",
                getString(R.string.my_order_delete_tip),
                getString(R.string.my_order_confirm_operation),
                getString(R.string.my_order_cancel_operation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Both fields must be set before sendOperation, since the loading text and
                        // operationHandler read them.
                        selectedOrder = order;
                        apiPath = "interface/user/delorder";
                        sendOperation(order.orderId);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
    }

    private void confirmCancel(final MyOrderResult.DataBean order) {
        DialogUtil.showConfirm(false, getActivity(), "",
                getString(R.string.my_order_cancle_tip),
                getString(R.string.my_order_confirm_operation),
                getString(R.string.my_order_cancel_operation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Cancel uses the order status endpoint; the local row is marked cancelled
                        // only after the server answers OK.
                        selectedOrder = order;
                        apiPath = "interface/user/orderstatus";
                        sendOperation(order.orderId);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
    }

    /**
     * The loading text depends on apiPath, and the dialog stays up until operationHandler
     * dismisses it.
     */
    private void sendOperation(String orderId) {
        DialogUtil.showLoading(getActivity(), getString(apiPath.equals("interface/user/orderstatus")
                ? R.string.my_order_cancel_order : R.string.my_order_delete_order), false);

        GN100Api.operate(orderId, apiPath, operationHandler);
    }

    private TextHttpResponseHandler operationHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            try {
                DialogUtil.dismissLoading();

                // Failure toasts name the operation from apiPath, which still holds the path of
                // the latest request.
                if (apiPath.equals("interface/user/delorder")) {
                    ToastUtil.showError(getString(R.string.delete_failed));
                } else {
                    ToastUtil.showError(getString(R.string.cancel_failed));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissLoading();
            try {
                Result result = StringUtil.fromJson(responseString, Result.class);

                // A reply that parses but is not OK only closes the dialog, with no message.
                if (result.OK()) {
                    if (apiPath.equals("interface/user/delorder")) {
                        // A delete reloads from page 1 so the row disappears; unless a pull
                        // refresh is under way, loadOrders first clears the list and shows
                        // loading.
                        page = 1;
                        loadOrders();
                        ToastUtil.showToast(getString(R.string.delete_success));
                    } else {
                        // A cancel is applied locally: the row whose orderId matches becomes
                        // "cancel" and is redrawn, so it now offers delete, with no new list
                        // request.
                        for (int i = 0; i < orders.size(); i++) {
                            if (orders.get(i).orderId
                                    .equals(selectedOrder.orderId)) {
                                orders.get(i).orderStatus = "cancel";
                                adapter.setData(orders);
                                break;
                            }
                        }

                        ToastUtil.showToast(getString(R.string.cancel_success));
                    }
                }
            } catch (Exception e) {
                // A parse error or a failing view call counts as a failed operation.
                e.printStackTrace();

                if (apiPath.equals("interface/user/delorder")) {
                    ToastUtil.showToast(getString(R.string.delete_failed));
                } else {
                    ToastUtil.showToast(getString(R.string.cancel_failed));
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // A hidden empty layout means the list is showing, so coming back to the fragment
        // refreshes it; while the empty layout is visible nothing starts here.
        if (emptyLayout.getVisibility() != View.VISIBLE)
        {
            lvOrder.setRefreshing();
        }
    }
}
