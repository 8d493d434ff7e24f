/*
 * Turns vertical finger drags into direction callbacks for the listener set with setOnScroll. Each
 * ACTION_DOWN records the start height, and each move beyond the touch slop reports once and
 * starts the next step from there. When the callback returns true, the list skips its own handling
 * of that move.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that reports the direction of the finger's drags: onScrollDown when the content is
 * pushed up (the user reads on), onScrollUp when it is pulled down. A callback that returns true
 * has taken the gesture step, and the list does not move for it.
 */
public class ClassifySearchListView extends ListView {
    private final int touchSlop;
    private float lastY;
    private OnScroll onScroll;

    public interface OnScroll {
        boolean onScrollUp();

        boolean onScrollDown();
    }

    public ClassifySearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the system distance a finger may wander before the move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScroll(OnScroll onScroll) {
        this.onScroll = onScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start height is recorded even with no listener set, so a listener set
            // mid-gesture compares against this touch.
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && onScroll != null) {
            float dy = ev.getY() - lastY;
            if (Math.abs(dy) > touchSlop) {
                // lastY moves only after a reported step, so small moves add up: with slop 8, a
                // drag from 100 to 95 reports nothing, and reaching 90 (dy -10) calls
                // onScrollDown.
                lastY = ev.getY();
                if (dy < 0 ? onScroll.onScrollDown() : onScroll.onScrollUp()) {
                    // Returning true without calling super stops the list from scrolling for this
                    // move.
                    return true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
