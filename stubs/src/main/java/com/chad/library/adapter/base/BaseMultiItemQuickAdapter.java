// Stands in for BaseRecyclerViewAdapterHelper's (com.chad.library, 2.x) BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * BaseQuickAdapter whose rows take the layout registered for their item's getItemType().
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int index) {
        return getData().get(index).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A type never registered gives layout 0 here, where the library returns its
        // TYPE_NOT_FOUND value (-404).
        return layouts.get(viewType);
    }
}
