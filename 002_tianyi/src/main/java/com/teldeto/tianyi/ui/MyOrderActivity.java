/*
 * Shows the order list in its container and publishes itself through a static field while it
 * exists.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.fragment.MyOrderFragment;

/**
 * 我的订单: hosts the order list with all statuses.
 */
public class MyOrderActivity extends BaseFragmentActivity {

    /**
     * The open order screen, so that building a new order can close it before payment.
     */
    public static MyOrderActivity instance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView() {
        super.initView();
        // Set on every initView, so the field points at the newest order screen.
        instance = this;
        findViewById(R.id.go_back).setOnClickListener(this);
        // replace keeps a single list fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, new MyOrderFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An older screen destroyed after a newer one opened leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
    }
}
