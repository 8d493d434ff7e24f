/*
 * Start-up skeleton like BaseActivity's but with a different hook list. registerEvents sits
 * between listener setup and initData, so anything it registers is in place before loading starts.
 * Clicks routed to this activity reach an empty onClick unless a subclass overrides it.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Activity base: sets the layout from getLayoutId, binds the views, then runs the hooks in this
 * order: init, initView, initViews, initListeners, registerEvents, initData. The views are set up
 * before the data is loaded, so a screen reads its intent extras in initView(s) at the latest.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This activity, for code inside handlers and listeners.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that init and every later hook can use context.
        context = this;
        setContentView(getLayoutId());
        // Binding follows setContentView because the views exist only after inflation; init
        // therefore already sees the bound fields.
        ButterKnife.bind(this);
        init();
        initView();
        initViews();
        initListeners();
        registerEvents();
        initData();
    }

    /**
     * Passed straight to setContentView, so it must name a valid layout.
     */
    protected abstract int getLayoutId();

    public void init() {
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void registerEvents() {
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
