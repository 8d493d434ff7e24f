// Stands in for Android-PullToRefresh's (com.handmark.pulltorefresh.library) PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a refreshable view T. Dragging down while T shows its start (or, in Mode.BOTH, up while
 * it shows its end) far enough and letting go starts a refresh: the subclass's loading label
 * shows and the OnRefreshListener2 is told; onRefreshComplete() hides the label again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;

    private final float touchSlop;
    private final float refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullFromStart;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 64dp of finger travel, and the content does not move with the finger; the
        // library moves the view as it is pulled and compares the pull with its loading layout's
        // size.
        refreshDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows text in the loading label at the start (or end); null hides it. */
    protected abstract void setLoadingLabel(boolean atStart, CharSequence text);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Refreshes as if pulled down from the start. */
    public void setRefreshing() {
        // The listener is told at once; the library first scrolls the loading layout into view and
        // tells the listener after that.
        if (!refreshing) {
            startRefreshing(true);
        }
    }

    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            setLoadingLabel(true, null);
            setLoadingLabel(false, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && isReadyForPullStart()) {
                    beingDragged = true;
                    pullFromStart = true;
                } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
                    beingDragged = true;
                    pullFromStart = false;
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!beingDragged) {
            return false;
        }
        boolean farEnough = Math.abs(event.getY() - initialY) >= refreshDistance;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullFromStart) {
                    // The label text is fixed Chinese whatever the locale; the library reads its
                    // labels from string resources.
                    setLoadingLabel(true, farEnough ? "放开以刷新…" : "下拉刷新…");
                } else {
                    setLoadingLabel(false, farEnough ? "放开以加载…" : "上拉加载更多…");
                }
                break;
            case MotionEvent.ACTION_UP:
                beingDragged = false;
                if (farEnough) {
                    startRefreshing(pullFromStart);
                } else {
                    setLoadingLabel(pullFromStart, null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                setLoadingLabel(pullFromStart, null);
                break;
        }
        return true;
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        setLoadingLabel(fromStart, "正在载入…");
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
