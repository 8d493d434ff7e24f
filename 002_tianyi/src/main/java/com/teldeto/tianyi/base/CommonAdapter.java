/*
 * Generic BaseAdapter for single-layout lists. getView inflates a row only when the ListView has
 * none to recycle, then wraps it in a CommonViewHolder that stores itself as the row's tag. It
 * then asks the subclass's convert to fill that row for the current item.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One-layout list adapter; subclasses fill each row in convert. It shows a copy of the list it is
 * given, so a caller may change its own list freely and hands it over again with setData or
 * updateData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layoutId;
    /**
     * Final and never replaced, only cleared and refilled; getItem and getView index into it
     * directly.
     */
    private final List<T> data = new ArrayList<>();

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        // A null list throws NullPointerException here, as it also does in setData.
        this.data.addAll(data);
    }

    public abstract void convert(CommonViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
        // Makes the list view query getCount again and redraw; without it the rows would stay
        // stale.
        notifyDataSetChanged();
    }

    public void updateData(List<T> data) {
        setData(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(inflater.inflate(layoutId, parent, false));
        } else {
            // Recycled rows were created in the branch above, which set their tag, so this cast
            // holds.
            holder = (CommonViewHolder) convertView.getTag();
        }
        // convert must set every view it uses on each call, because a recycled row still shows the
        // previous item's values.
        convert(holder, data.get(position), position);
        return holder.getConvertView();
    }
}
