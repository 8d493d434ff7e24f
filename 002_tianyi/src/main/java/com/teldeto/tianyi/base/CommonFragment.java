/*
 * Gives each fragment one build sequence in onCreateView and one visibility callback, onVisible,
 * reached by three routes: resume, unhide and pager selection. Each route requires the fragment to
 * be resumed and not hidden, and the resume and pager routes also check the visible hint. Views
 * bound in onCreateView are unbound in onDestroyView, and the whole build sequence runs again
 * whenever the view is recreated.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Fragment base: inflates getLayoutId, binds the views, then runs the hooks once per created view
 * in this order: onViewCreated(View), initView, initViews, initListeners, initData, onInitData,
 * loadData. onVisible runs each time the fragment is shown to the user: on resume while not
 * hidden, when shown again after hide, and when its pager page becomes the current one.
 */
public abstract class CommonFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set on attach.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, so every hook can use it; nothing here clears it on detach.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // This one-argument overload runs only from here; the framework's own onViewCreated(View,
        // Bundle) is still called separately after onCreateView returns.
        onViewCreated(view);
        initView(view);
        initViews(view);
        initListeners(view);
        initData();
        onInitData();
        // loadData runs on every view creation, for instance when the fragment returns from the
        // back stack, not once per fragment instance.
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible hint defaults to true, so a fragment outside a pager passes this check
        // whenever it is shown.
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResumed stops onVisible from firing for a show that happens before resume; in that
        // case onResume fires it later.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment is resumed. That call is skipped here, and
        // onResume fires onVisible afterwards.
        if (isVisibleToUser && isResumed() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so that this fragment does not keep the destroyed views.
        ButterKnife.unbind(this);
    }

    protected abstract int getLayoutId();

    public void onViewCreated(View view) {
    }

    public void initView(View view) {
    }

    public void initViews(View view) {
    }

    public void initListeners(View view) {
    }

    public void initData() {
    }

    public void onInitData() {
    }

    public void loadData() {
    }

    public void onVisible() {
    }

    @Override
    public void onClick(View v) {
    }

    public Context getHostContext() {
        return context;
    }

    public Context getAttachedContext() {
        return context;
    }

    public Context getAppContext() {
        // Throws NullPointerException before onAttach, while context is still null.
        return context.getApplicationContext();
    }
}
