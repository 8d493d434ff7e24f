/*
 * Supplies do-nothing hooks and a default layout id that subclasses may override and call from
 * their own view setup.
 */
package com.teldeto.tianyi.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the list fragments. Subclasses inflate, bind and call the hooks themselves in
 * onCreateView, so this class calls none of them.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 0 means no layout; subclasses return theirs.
     */
    protected int getLayoutId() {
        // Inflating resource 0 fails, so any subclass that inflates getLayoutId must override
        // this.
        return 0;
    }

    public void initView(View view) {
    }

    public void initViews(View view) {
    }

    public void initData() {
    }
}
