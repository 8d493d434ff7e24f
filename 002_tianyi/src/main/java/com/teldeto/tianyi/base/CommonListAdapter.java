/*
 * Paged-list adapter. Data rows come from dataList, and while isLoadMoreEnabled returns true, one
 * extra position at the end shows a status footer whose look is chosen by state. Changing state or
 * data calls notifyDataSetChanged, which makes the list redraw the footer through getView and
 * bindFooter. Callers drive paging by switching state, for example to 1 while a page loads and 2
 * at the end, and by appending rows with addData.
 */
package com.teldeto.tianyi.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.util.TDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are followed by one status footer row while load-more is enabled, so
 * an empty list counts 1. Footer by state, as in CommonRecyclerListAdapter: -1 hidden, 0 no data,
 * 1 loading, 2 no more, 5 failed. Subclasses draw the rows in getRealView or getItemView.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

    /**
     * Protected so that subclasses can read rows by position in getRealView; positions at or
     * beyond its size belong to the footer.
     */
    protected List<T> dataList = new ArrayList<>();

    /**
     * Starts at -1, so the footer position exists but shows nothing until a state is set. Values
     * that bindFooter does not handle, such as 3 or 4, leave the text as it was.
     */
    private int state = -1;

    /**
     * Inflated once and reused for every draw of the footer position.
     */
    private View footerView;

    protected abstract boolean isLoadMoreEnabled();

    /**
     * Draws one data row; by default it hands on to getItemView.
     */
    public View getRealView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * Draws one data row; subclasses that do not override getRealView override this.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Subclasses must override this or getRealView; the default yields no view.
        return null;
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Triggers a redraw so the footer shows the new state at once.
        notifyDataSetChanged();
    }

    public int getFooterState() {
        return getState();
    }

    public void setFooterState(int state) {
        setState(state);
    }

    /**
     * The footer row's view, or null before the footer was first drawn.
     */
    public View getFooterView() {
        return footerView;
    }

    public View getLoadMoreView() {
        return getFooterView();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        dataList.clear();
        // Only addData notifies the list, so replacing the data causes a single redraw.
        addData(data);
    }

    @Override
    public int getCount() {
        // Example: 10 rows with load-more on give 11 positions, and position 10 is the footer;
        // with load-more off the count is 10.
        return dataList.size() + (isLoadMoreEnabled() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item, so callers of getItem must handle null.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Data rows are type 0 and the footer is type 1, so the footer view is never handed to
     * getRealView for reuse.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each returned type must stay below the 2 reported by getViewTypeCount.
        return position < dataList.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < dataList.size()) {
            return getRealView(position, convertView, parent);
        }
        // Created lazily, because the parent is needed for its context and layout params.
        if (footerView == null) {
            footerView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_item_footer_status, parent, false);
        }
        bindFooter();
        return footerView;
    }

    private void bindFooter() {
        View footerLayout = footerView.findViewById(R.id.list_item_footer);
        View progressBar = footerView.findViewById(R.id.progressbar);
        TextView statusText = (TextView) footerView.findViewById(R.id.text);
        // State -1 collapses the footer's inner layout to GONE, while the footer row itself stays
        // at the end of the list.
        footerLayout.setVisibility(state == -1 ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 0:
                statusText.setText(R.string.no_data);
                break;
            case 1:
                statusText.setText(R.string.loading);
                break;
            case 2:
                statusText.setText(R.string.loading_no_more);
                break;
            case 5:
                // For state 5 the text is chosen at draw time: with a network connection the
                // failure text is shown, otherwise the network error text.
                statusText.setText(TDevice.isNetworkAvailable() ? R.string.loading_failed_no_click : R.string.network_error);
                break;
        }
    }
}
