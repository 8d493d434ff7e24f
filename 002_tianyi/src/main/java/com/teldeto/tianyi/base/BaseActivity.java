/*
 * Gives every screen the same start-up sequence. onCreate sets the content view and binds the
 * annotated fields, then calls seven empty hooks in a fixed order that subclasses override as
 * needed. Clicks routed to this activity land in onClick, which does nothing by default.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Activity base: sets the layout from getLayoutId, binds the views, then runs the hooks in this
 * order: initView, initViews, initListener, initListeners, initData, initView2, initData2.
 * Every hook runs after the views are bound.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This activity, for code inside handlers and listeners.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any hook runs, so every hook may use context.
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
        initView();
        initViews();
        initListener();
        initListeners();
        initData();
        initView2();
        initData2();
    }

    /**
     * Handed straight to setContentView, so it must name a valid layout resource.
     */
    protected abstract int getLayoutId();

    public void initView() {
    }

    public void initViews() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void initView2() {
    }

    public void initData2() {
    }

    @Override
    public void onClick(View v) {
    }
}
