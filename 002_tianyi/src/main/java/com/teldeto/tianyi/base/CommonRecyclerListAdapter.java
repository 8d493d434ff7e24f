/*
 * A RecyclerView adapter that holds items in a list and can add one trailing footer row whose look
 * follows loadStatus. getItemViewType gives type 0 at the position just after the last item, and
 * onCreateViewHolder inflates the footer for that type and asks the subclass for every other type.
 * Footer codes: 0 is no data, 1 is loading, 2 is no more, 5 is failed, and any other value hides
 * the footer. Changing the items does not notify the view; setLoadStatus does, with a full
 * refresh.
 */
package com.teldeto.tianyi.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;

import java.util.LinkedList;
import java.util.List;

public abstract class CommonRecyclerListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept in insertion order; getItem reads it by index.
     */
    private final List<T> items = new LinkedList<>();

    private int loadingResId = R.string.loading;       //正在加载
    private int loadingNoMoreResId = R.string.loading_no_more;           //加载全部
    private int loadingFailedResId = R.string.loading_failed_no_click;     //加载失败
    private int noDataResId = R.string.no_data;         //暂无数据
    private int networkErrorResId = R.string.network_error;         //网络连接失败

    /**
     * Starts at -1, so with the footer enabled the footer row is counted but hidden until another
     * status is set.
     */
    private int loadStatus = -1;

    private FooterViewHolder footerHolder;


    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
        // A full refresh is used because both the footer's presence in getItemCount and its look
        // depend on the status.
        notifyDataSetChanged();
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_status, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            // onBindViewHolder casts these holders to VH without a check, so createItemViewHolder
            // must return a VH for every non-zero type.
            viewHolder = createItemViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract boolean isFooterEnabled();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {

            // The last bound footer holder is kept in a field because the show and hide helpers
            // all act on it.
            footerHolder = (FooterViewHolder) holder;
            switch (getLoadStatus()) {
                case 0:
                    showNoDataFooter();
                    break;
                case 1:
                    showLoadingFooter();
                    break;
                case 2:
                    showNoMoreFooter();
                    break;
                case 5:
                    showLoadFailedFooter();
                    break;
                default:
                    hideFooter();
                    break;
            }
        } else {
        // 绑定item视图holder
            bindItemViewHolder((VH)holder, position);
        }

    }

    public abstract void bindItemViewHolder(VH holder, int position);

    private void showNoDataFooter() {
        footerHolder.footerLayout.setVisibility(View.VISIBLE);
        footerHolder.progressBar.setVisibility(View.GONE);
        footerHolder.statusText.setVisibility(View.VISIBLE);
        footerHolder.statusText.setText(noDataResId);
    }

    private void showLoadingFooter() {
        // An empty text selects the default loading string, shown together with the progress bar.
        showFooterText("");
    }

    private void showFooterText(String text) {
        footerHolder.footerLayout.setVisibility(View.VISIBLE);
        footerHolder.progressBar.setVisibility(View.VISIBLE);
        footerHolder.statusText.setVisibility(View.VISIBLE);
        if (StringUtil.isEmpty(text)) {
            footerHolder.statusText.setText(loadingResId);
        } else {
            footerHolder.statusText.setText(text);
        }
    }


    private void showLoadFailedFooter() {
        footerHolder.footerLayout.setVisibility(View.VISIBLE);
        footerHolder.progressBar.setVisibility(View.GONE);
        footerHolder.statusText.setVisibility(View.VISIBLE);
        // The failed text depends on the network state when the footer is bound: a generic failure
        // message with a connection, a network error message without one.
        if (TDevice.isNetworkAvailable()) {
            footerHolder.statusText.setText(loadingFailedResId);
        } else {
            footerHolder.statusText.setText(networkErrorResId);
        }
    }

    private void showNoMoreFooter() {
        footerHolder.footerLayout.setVisibility(View.VISIBLE);
        footerHolder.progressBar.setVisibility(View.GONE);
        footerHolder.statusText.setVisibility(View.VISIBLE);
        if (TDevice.isNetworkAvailable()) {
            footerHolder.statusText.setText(loadingFailedResId);
        } else {
            footerHolder.statusText.setText(networkErrorResId);
        }
        // This last setText replaces whatever the branch above set, so the footer always shows the
        // no-more text.
        footerHolder.statusText.setText(loadingNoMoreResId);
    }

    private void hideFooter() {
        footerHolder.footerLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        int count;
        // Example: with 10 items and the footer enabled, statuses -1, 0, 1, 2 and 5 give 11 rows
        // and any other status gives 10; with the footer disabled, there are always 10.
        if (!isFooterEnabled()) {
            count = getDataCount();

        } else {
            switch (getLoadStatus()) {
                case -1:
                case 0:
                case 1:
                case 2:
                case 5:
                    count = getDataCount() + 1;
                    break;
                default:
                    count = getDataCount();
                    break;
            }
        }
        return count;
    }

    public T getItem(int position) {
        // Positions past the last item, such as the footer's position, return null.
        return position > items.size() - 1 ? null : items.get(position);
    }

    /**
     * Neither this method nor addItems nor clearItems notifies the view; the caller must trigger a
     * refresh, for example through setLoadStatus.
     */
    public void replaceItems(List<T> newItems) {
        clearItems();
        addItems(newItems);
    }

    public void addItems(List<T> newItems) {
        if (newItems != null) {
            this.items.addAll(newItems);
        }
    }

    public void clearItems() {
        items.clear();
    }

    protected int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position getDataCount is the footer's slot; getItemCount only reaches it when a footer
        // row is counted.
        return position == getDataCount() ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // IDs are simply positions, so they are not stable across inserts or removals.
        return position;
    }


    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout footerLayout;
        public final ProgressBar progressBar;
        public final TextView statusText;


        public FooterViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in list_item_footer_status, which onCreateViewHolder inflates
            // for the footer.
            footerLayout = (LinearLayout) itemView.findViewById(R.id.list_item_footer);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            statusText = (TextView) itemView.findViewById(R.id.text);

        }
    }
}
