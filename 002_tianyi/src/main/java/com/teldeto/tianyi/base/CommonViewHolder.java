/*
 * Caches child-view lookups for one row: getView finds a child by id once and then answers from
 * the SparseArray. The setters return this so calls can be chained.
 */
package com.teldeto.tianyi.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds one row of a CommonAdapter and caches the child views looked up by id.
 */
public class CommonViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    CommonViewHolder(View convertView) {
        this.convertView = convertView;
        // The tag links the row back to this holder, and CommonAdapter reads it when the row is
        // recycled.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not found is cached as null, so the next call looks it up again.
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    public CommonViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }
}
