/*
 * Shows a VIP membership order for confirmation, then creates it. initData reads memberId,
 * memberDay and objectType from the launching intent and requests the order details.
 * orderDetailHandler then either fills the views or puts the shared EmptyLayout into a no-data or
 * error state, and the error state retries on tap. The order button sends the same values plus the
 * user id to makeVipOrder. makeOrderHandler then opens payment with the returned order and closes
 * this screen.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.MakeVipOrderBean;
import com.teldeto.tianyi.bean.VipOrderBean;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import org.apache.http.Header;

public class VipOrderActivity extends BaseFragmentActivity {

    private final String logTag = VipOrderActivity.class.getCanonicalName();
    @Bind(R.id.vip_img)
    ImageView vip_img;
    @Bind(R.id.tv_vip_name)
    TextView tv_vip_name;
    @Bind(R.id.tv_vip_price)
    TextView tv_vip_price;
    @Bind(R.id.tv_vip_day)
    TextView tv_vip_day;
    @Bind(R.id.tv_total_price)
    TextView tv_total_price;
    @Bind(R.id.tv_sure_price)
    TextView tv_sure_price;
    @Bind(R.id.tv_to_order)
    Button tv_to_order;
    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;
    @Bind(R.id.rl_info)
    LinearLayout rl_info;

    /**
     * These are set from the intent in initData. memberDay and objectType default to 0 when
     * absent.
     */
    private String memberId;
    private int memberDay;
    private int objectType;
    /**
     * The membership title from the detail response, later passed to payment by makeOrderHandler.
     * It is null until a detail response succeeds.
     */
    private String title;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_order;
    }

    @Override
    public void initViews() {
        // The screen starts in the loading state with rl_info hidden until the detail handler
        // chooses content, no-data or network error.
        showEmptyView();
        tv_to_order.setOnClickListener(this);
        go_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        memberId = intent.getStringExtra("memberId");
        memberDay = intent.getIntExtra("memberDay",0);
        objectType = intent.getIntExtra("objectType",0);

        requestVipOrder();
    }

    /**
     * 获取VIP订单信息
     */
    private void requestVipOrder() {
        // memberId must be a decimal integer string. getStringExtra gives null for a missing
        // extra, and Integer.parseInt then throws before any request is sent.
        GN100Api.getVipOrderInfo(UserManager.getInstance().getUid(),objectType , memberDay, Integer.parseInt(memberId), orderDetailHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_to_order:
                //生成订单
                DialogUtil.showLoadingDialog(this, "正在生成订单", false);
                // memberId is sent here as the raw string, though it was parsed to int for the
                // detail request.
                GN100Api.makeVipOrder(memberId,
                        String.valueOf(memberDay),
                        String.valueOf(UserManager.getInstance().getUid()),
                        String.valueOf(objectType),
                        makeOrderHandler);

                break;
        }
    }

    /** 数据请求：获取VIP订单信息 */
    private final TextHttpResponseHandler orderDetailHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            TLog.log(logTag,  responseString + " = onFailure");
            showErrorView();
            // A tap on the error layout switches back to loading and resends the detail request
            // with the same intent values.
            empty.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmptyView();
                    requestVipOrder();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log(logTag,  responseString + " = onSuccess");
            // Any exception while parsing or reading the result, including a null result, lands in
            // the catch and shows a no-data message.
            try {
                VipOrderBean bean = StringUtil.parseJson(responseString, VipOrderBean.class);
                if (bean.OK()) {
                    //VIP价格
                    String price = bean.getResult().getPrice();
                    //VIP期限
                    String time = bean.getResult().getTime();
                    //VIP类型
                    title = bean.getResult().getTitle();
                    showOrderInfo(price,time,title);
                }else {
                    // A response that parses but is not OK keeps rl_info hidden and shows no-data.
                    empty.setNoDataContent("暂无课程详情");
                    empty.setErrorType(EmptyLayout.NO_DATA);
                }
            } catch (Exception e) {
                empty.setNoDataContent("数据异常");
                empty.setErrorType(EmptyLayout.NO_DATA);
            }
        }
    };

    /**
     * 显示VIP信息
     */
    private void showOrderInfo(String price, String time, String title) {
        showContent();

        tv_vip_name.setText(title);
        tv_vip_price.setText("￥" + price);
        tv_total_price.setText("￥" + price);

        // Html.fromHtml renders the font tag, so only the amount after the label is coloured.
        String text = "应付金额：<font color='#FF711B'>￥" + price + "</font>";
        tv_sure_price.setText(Html.fromHtml(text));
        // The validity period comes from the intent, not the response; for example, memberDay 30
        // shows 有效期30天.
        tv_vip_day.setText("有效期" + String.valueOf(memberDay) +"天");
    }

    /**
     * 生成VIP订单
     */
    private final TextHttpResponseHandler makeOrderHandler = new TextHttpResponseHandler(
            "UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            TLog.log(logTag, responseString + " = makeOrderhandler:onFailure");
            DialogUtil.dismissLoadingDialog();
            ToastUtil.showToast("生成订单失败");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            TLog.log(logTag, responseString + " = makeOrderhandler:onSuccess");
            try {
                MakeVipOrderBean bean = StringUtil.parseJson(responseString,
                        MakeVipOrderBean.class);
                if (bean.OK()) {
                    DialogUtil.dismissLoadingDialog();

                    // title fills two parameters, and the order number becomes a String by
                    // concatenation. finish then removes this screen, so going back from payment
                    // skips it.
                    UIHelper.showOrderPayment(VipOrderActivity.this,objectType,title,title,
                            bean.getResult().getPrice(),
                            ""+bean.getResult().getOrderNumber(),
                            bean.getResult().getOrderTime(),
                            bean.getResult().getOrderOutTradeId(),
                            bean.getResult().getOrderId());
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog();
                    ToastUtil.showToast("生成订单失败");
                }
            } catch (Exception e) {
                DialogUtil.dismissLoadingDialog();
                ToastUtil.showToast("生成订单失败");
            }
        }
    };


    /**
     * The two state methods set the EmptyLayout first and then hide rl_info. showContent reverses
     * this by showing rl_info and dismissing the layout.
     */
    public void showEmptyView() {
        empty.setErrorType(EmptyLayout.LOADING);
        hideContent();
    }

    public void showErrorView() {
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        hideContent();
    }

    public void showContent() {
        rl_info.setVisibility(View.VISIBLE);
        empty.dismiss();
    }

    public void hideContent() {
        rl_info.setVisibility(View.GONE);
    }

}
