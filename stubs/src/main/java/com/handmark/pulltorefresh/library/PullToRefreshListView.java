// Stands in for Android-PullToRefresh's (com.handmark.pulltorefresh.library) PullToRefreshListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh around a ListView. As in the library, the ListView carries one header row (and
 * one footer row) holding the loading label, so item positions seen by an OnItemClickListener are
 * one more than the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView headerLabel;
    private final TextView footerLabel;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerLabel = createLabel(context);
        footerLabel = createLabel(context);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerLabel);
        refreshableView.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerLabel);
        refreshableView.addFooterView(footer, null, false);
    }

    /**
     * A bare text label; the library's loading layout also shows an image and a progress spinner.
     */
    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        label.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setVisibility(View.GONE);
        return label;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only position 0, the header row, counts here; the library also accepts position 1 and
        // compares the first child's top with the list's top.
        return refreshableView.getFirstVisiblePosition() == 0
                && (refreshableView.getChildCount() == 0 || refreshableView.getChildAt(0).getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getChildCount();
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1
                && (count == 0 || refreshableView.getChildAt(count - 1).getBottom() <= refreshableView.getHeight());
    }

    @Override
    protected void setLoadingLabel(boolean atStart, CharSequence text) {
        TextView label = atStart ? headerLabel : footerLabel;
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
