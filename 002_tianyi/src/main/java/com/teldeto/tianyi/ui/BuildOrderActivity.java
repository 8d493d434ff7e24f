/*
 * Builds an order for one course class: it fetches the order details for the current user, shows
 * the course, price, optional coupon discount and lesson progress, and then submits the order.
 * initData reads the ids and starts the request, loadHandler parses the reply into orderInfo, and
 * bindOrderInfo fills the views and only then enables the order and coupon buttons, so both
 * actions always find orderInfo set. A coupon chosen in UseCouponCodeActivity is copied into
 * orderInfo and the views are rebound. Submitting either hands over to the payment screen or, for
 * a free order, reports success, and then the screen closes.
 */
package com.teldeto.tianyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.bean.OrderDetail;
import com.teldeto.tianyi.bean.OrderInfoResult;
import com.teldeto.tianyi.observable.PaySuccessObservable;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.NumberUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import org.apache.http.Header;

public class BuildOrderActivity extends BaseActivity {

    private static final String TAG = BuildOrderActivity.class.getName();
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.iv_order)
    ImageView ivOrder;
    @Bind(R.id.tv_order_name)
    TextView tvOrderName;
    @Bind(R.id.tv_price)
    TextView tvPrice;
    @Bind(R.id.tv_favourable)
    TextView tvFavourable;
    @Bind(R.id.tv_favourable_rule)
    TextView tvFavourableRule;
    @Bind(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @Bind(R.id.tv_total_price)
    TextView tvTotalPrice;
    @Bind(R.id.tv_sure_price)
    TextView tvSurePrice;
    @Bind(R.id.tv_to_order)
    TextView tvToOrder;
    @Bind(R.id.empty_layout)
    EmptyLayout emptyLayout;
    @Bind(R.id.tv_course_tip)
    TextView tvCourseTip;
    @Bind(R.id.iv_plan_live)
    ImageView ivPlanLive;

    /**
     * Null until the first successful load; later coupon results update its code fields in place.
     */
    private OrderInfoResult.ResultBean orderInfo;
    private OrderDetail.Result orderDetail;
    private int userId;
    private int classId;
    private int courseId;

    /**
     * On failure a tap on the error layout repeats the whole request, loading state included; on
     * success the layout is hidden before the reply is parsed.
     */
    private TextHttpResponseHandler loadHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String
                responseString, Throwable throwable) {
            // 加载失败状态，点击重试
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestOrderInfo();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String
                responseString) {
            emptyLayout.setVisibility(View.GONE);
            parseOrderInfo(responseString);
        }
    };

    private void parseOrderInfo(String responseString) {
        TLog.log(TAG, "responseString = " + responseString);
        OrderInfoResult orderInfoResult = StringUtil.parseJson(responseString,
                OrderInfoResult.class);
        // Three outcomes: unparsable JSON gives a generic toast, a successful reply with a result
        // is stored and shown, and any other reply shows the server's errMsg.
        if (orderInfoResult == null) {
            ToastUtil.showToast("加载失败");
        } else if (orderInfoResult.OK() && orderInfoResult.result != null) {
            orderInfo = orderInfoResult.result;
            bindOrderInfo();

        } else {
            ToastUtil.showToast(orderInfoResult.errMsg);
        }
    }

    private void bindOrderInfo() {
        // Only courseType 1 shows the lesson tip. With finishPla empty or "0" it shows the
        // not-started text; when finishPla equals planNum as a string it shows the finished text;
        // otherwise it shows the in-progress text with the done and remaining counts.
        if(orderInfo.courseType==1){
            tvCourseTip.setVisibility(View.VISIBLE);
            ivPlanLive.setVisibility(View.VISIBLE);
            String plainLiveTip = "";
            if (TextUtils.isEmpty(orderInfo.finishPla) || "0".equals
                    (orderInfo.finishPla)) {
                plainLiveTip = getString(R.string.order_tip_no_start, orderInfo
                        .planNum, orderInfo.planName, orderInfo.planTime);
            } else if(orderInfo.finishPla.equals(orderInfo.planNum)){
                plainLiveTip = getString(R.string.order_tip_finish_course,
                        orderInfo.planNum);
            }else{
                plainLiveTip = getString(R.string.order_tip_having_class,
                        orderInfo.planNum,orderInfo
                        .finishPla,orderInfo.notFinishPlan);
            }
            tvCourseTip.setText(plainLiveTip);
        }else{
            tvCourseTip.setVisibility(View.GONE);
            ivPlanLive.setVisibility(View.GONE);
        }

        // Listeners are set here rather than in initViews, so ordering or choosing a coupon
        // becomes possible only after the order info has loaded.
        tvToOrder.setOnClickListener(this);
        rlCoupon.setOnClickListener(this);
        tvOrderName.setText(orderInfo.title);
        tvPrice.setText(NumberUtil.formatPrice(this,orderInfo.price));
        tvTotalPrice.setText(NumberUtil.formatPrice(this,orderInfo.price));
        // The payable line first shows the full price and is replaced by the discounted total only
        // when a coupon code is set.
        tvSurePrice.setText(getString(R.string.order_should_price, NumberUtil
                .formatPrice(this,orderInfo.price)));
        GN100Image.loadImage(orderInfo.thumbMed, ivOrder);
        if (!TextUtils.isEmpty(orderInfo.code)) {
            tvSurePrice.setText(getString(R.string.order_should_price,
                    NumberUtil.formatPrice(this,orderInfo.getStringTotal())));
            tvFavourable.setText("- " + NumberUtil.formatPrice(this,orderInfo.disPirce));
            tvFavourableRule.setText(orderInfo.code);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(tvSurePrice
                .getText().toString());
        ForegroundColorSpan colorGreySpan = new ForegroundColorSpan
                (getResources().getColor(R.color.text_5c6273));
        ForegroundColorSpan colorOrangeSpan = new ForegroundColorSpan
                (getResources().getColor(R.color.text_ff711b));
        // The first five characters are grey and the rest orange; the text must be at least five
        // characters long, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(colorGreySpan, 0,5, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorOrangeSpan, 5, tvSurePrice.getText().toString()
                .length(), Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        tvSurePrice.setText(builder);

    }

    private void requestOrderInfo() {
        // 加载中状态
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        // classId and courseId default to 0 when the intent lacks them, and they are sent as they
        // are.
        GN100Api.getOrderInfo(userId, 1, classId, courseId, loadHandler);
    }

    private void submitOrder() {
        DialogUtil.showProgressDialog(this, getString(R.string.order_tip_building_order), false);
        // Ids are sent as decimal strings together with the current coupon code and its id, which
        // stay as loaded when no coupon was chosen.
        GN100Api.createOrder(courseId + "", classId + "", userId + "",
                "1", orderInfo.code,orderInfo.disCodeId,submitHandler);
    }

    private TextHttpResponseHandler submitHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String
                responseString, Throwable throwable) {
            DialogUtil.dismissProgressDialog();
            ToastUtil.showToast(getResources().getString(R.string.net_lost));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String
                responseString) {
            DialogUtil.dismissProgressDialog();
            OrderDetail orderDetail1 = StringUtil.parseJson(responseString,
                    OrderDetail.class);
            if (orderDetail1 != null && orderDetail1.result != null &&
                    orderDetail1
                    .OK()) {
                orderDetail = orderDetail1.result;
                // A positive price closes any open MyOrderActivity and opens the payment screen
                // with the order's number, time and trade id. A price of zero or less counts as a
                // free enrolment and notifies PaySuccessObservable's observers instead.
                if (orderDetail.price > 0) {
                    if (MyOrderActivity.instance != null) {
                        MyOrderActivity.instance.finish();
                    }
                    UIHelper.showPayActivity(BuildOrderActivity.this, 1,orderDetail
                            .courseTitle,orderDetail.courseTitle,NumberUtil
                            .formatNumber(orderDetail.price),
                            orderDetail.orderNumber,orderDetail
                            .orderTime,orderDetail.orderOutTradeId,
                            orderDetail.courseId,orderDetail.orderId);
                } else {//免费时提交成功
                    ToastUtil.showToast("报名成功");
                    PaySuccessObservable.getInstance().notifyObservers();
                }
                // The order screen closes in both cases; it stays open only when the reply is
                // missing, unparsable or not OK.
                finish();

            } else {
                ToastUtil.showToast("创建订单失败");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.rl_coupon:
                openCouponActivity();
                break;
            case R.id.tv_to_order:
                submitOrder();
                break;
        }
    }

    private void openCouponActivity() {
        Intent intent = new Intent(this, UseCouponCodeActivity.class);
        intent.putExtra("key_course_id", courseId);
        // 2748 is the request code matched in onActivityResult.
        startActivityForResult(intent, 2748);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the coupon screen is handled; data is then expected to carry a
        // ResultBean under "result_data_key", whose code, id and discount overwrite those in
        // orderInfo before the views are rebound.
        if (resultCode == Activity.RESULT_OK && requestCode == 2748) {
            OrderInfoResult.ResultBean coupon = (OrderInfoResult.ResultBean)
                    data.getSerializableExtra
                            ("result_data_key");
            orderInfo.disCodeId = coupon.disCodeId;//处理优惠码逻辑
            orderInfo.code = coupon.code;
            orderInfo.disPirce = coupon.disPirce;
            bindOrderInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_build_order;
    }

    @Override
    public void initData() {
        // The ids are read before the request starts, since requestOrderInfo and later submitOrder
        // use these fields.
        userId = UserManager.getInstance().getUid();
        classId = getIntent().getIntExtra("key_class_id", 0);
        courseId = getIntent().getIntExtra("key_course_id", 0);
        requestOrderInfo();
    }

    @Override
    public void initViews() {
        goBack.setOnClickListener(this);
        // 按渠道决定是否显示优惠码选项
        if("xiaomi".equals("teldeto")){
            rlCoupon.setVisibility(View.VISIBLE);
        }else{
            rlCoupon.setVisibility(View.GONE);
        }


    }
}
