/*
 * Staggers entry animations of RecyclerView items so they appear one after another. animateItem
 * runs animators only for positions beyond the last one animated, so scrolling back does not
 * replay them. startAnimation hides the view, plays its animators together after a delay from
 * computeDelay, and keeps the set in activeAnimators, keyed by the view's hash code.
 * cancelAnimation ends one view's set, and reset cancels them all and starts over.
 */
package com.teldeto.tianyi.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

public class ViewAnimatorAdapter {

    /**
     * Keyed by view hash code, so a recycled view's new animation replaces its old entry.
     */
    private final SparseArray<Animator> activeAnimators = new SparseArray<>();
    private final RecyclerView recyclerView;
    private int initialDelay = 150;
    private int itemDelay = 100;
    private int animationDuration = 300;
    private boolean enabled = true;
    private long startTime;
    /**
     * A value of -1 means nothing has been animated since construction or the last reset.
     */
    private int firstAnimatedPosition;
    /**
     * Only grows until reset, which is what stops earlier positions from animating again.
     */
    private int lastAnimatedPosition;

    public ViewAnimatorAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.startTime = -1;
        this.firstAnimatedPosition = -1;
        this.lastAnimatedPosition = -1;
    }

    public void reset() {
        for (int i = 0; i < activeAnimators.size(); i++)
            activeAnimators.get(activeAnimators.keyAt(i)).cancel();
        activeAnimators.clear();
        firstAnimatedPosition = -1;
        lastAnimatedPosition = -1;
        startTime = -1;
        enabled = true;
    }

    
    public void cancelAnimation(View view) {
        int viewKey = view.hashCode();
        Animator currentAnimator = activeAnimators.get(viewKey);

        if (currentAnimator != null) {
            // end() jumps the animators to their final values rather than leaving the view partly
            // animated.
            currentAnimator.end();
            activeAnimators.remove(viewKey);
        }
    }

    
    public void animateItem(int position, View view, Animator[] animators) {

        if (enabled && position > lastAnimatedPosition) {
            if ((firstAnimatedPosition == -1))
                firstAnimatedPosition = position;
            startAnimation(position, view, animators);
            lastAnimatedPosition = position;
        }
    }

    private void startAnimation(int position, View view, Animator[] animators) {
        // startTime must be set before computeDelay below reads it; it marks the first animation
        // since construction or reset.
        if (startTime == -1)
            startTime = SystemClock.uptimeMillis();
        ViewCompat.setAlpha(view, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay(computeDelay(position));
        animatorSet.setDuration(animationDuration);
        animatorSet.start();
        activeAnimators.put(view.hashCode(), animatorSet);
    }

    @SuppressLint("NewApi")
    private int computeDelay(int position) {
        int staggeredFirstVisibleItem = 0, staggeredLastVisibleItem = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            staggeredLastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            staggeredFirstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            staggeredLastVisibleItem = recyclerView.getAdapter().getItemCount() - 1;
        }
        // Positions already animated beyond the visible range stretch that range.
        if (lastAnimatedPosition > staggeredLastVisibleItem)
            staggeredLastVisibleItem = lastAnimatedPosition;

        int delay;
        int VisibleRange = staggeredLastVisibleItem - staggeredFirstVisibleItem;
        // With firstAnimatedPosition 0 and visible items 0..5, position 8 gives 8-1-0=7, which is
        // more than 6, so a fixed itemDelay applies. Position 4 gives 3, so it uses the time-based
        // branch.
        if (VisibleRange + 1 < position - 1 - firstAnimatedPosition) {
            delay = itemDelay;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int numberColumns = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                // In a 3-span grid, position 8 gets 100 + (8%3)*100 = 300 ms.
                delay += (position % numberColumns) * itemDelay;
                Log.d("GAB", "Delay[" + position + "]=*" + staggeredLastVisibleItem + "|" + staggeredFirstVisibleItem + "|");
            }

        } else {

            int offset = (position - firstAnimatedPosition) * itemDelay;
            // Waits until startTime + 150 + offset. For example, for position 2 with first
            // position 0 and a call 50 ms after startTime, the delay is 150+200-50 = 300 ms; it is
            // clamped at 0 once that moment has passed.
            delay = Math.max(0, (int) (-SystemClock.uptimeMillis() + startTime + initialDelay + offset));
        }
        Log.d("GAB", "Delay[" + position + "]=" + delay + "|" + staggeredLastVisibleItem + "|" + staggeredFirstVisibleItem + "|");

        return delay;
    }

}
