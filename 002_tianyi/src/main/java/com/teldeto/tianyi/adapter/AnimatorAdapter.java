/*
 * Decorates another RecyclerView adapter: creating, counting and typing of items are forwarded to
 * it, and binding adds an entrance animation. On each bind the wrapped adapter fills the holder
 * first. Then any animation still on the view is cancelled, and the subclass's animators plus a
 * fade-in go to the ViewAnimatorAdapter together with the position.
 */
package com.teldeto.tianyi.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * Wraps a RecyclerView adapter and plays the animators of createAnimators on each item as it is
 * bound. Changes the wrapped adapter announces reach the RecyclerView as well.
 */
public abstract class AnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> adapter;
    private final ViewAnimatorAdapter animator;

    public AnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.animator = new ViewAnimatorAdapter(recyclerView);
    }

    public abstract Animator[] createAnimators(View view);

    public ViewAnimatorAdapter getAnimator() {
        return animator;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Cancelled before new animators are built, because a recycled holder's view may still be
        // running the animators of the position it showed before.
        animator.cancelAnimation(holder.itemView);
        // ViewAnimatorAdapter makes the view transparent before it starts, so a fade-in is added
        // to the subclass's animators.
        Animator[] animators = createAnimators(holder.itemView);
        // copyOf leaves one empty slot at the end for the fade. With two subclass animators the
        // array has three, and index 2 gets the alpha animator. A null from createAnimators fails
        // here.
        Animator[] withAlpha = Arrays.copyOf(animators, animators.length + 1, Animator[].class);
        withAlpha[animators.length] = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0, 1);
        animator.animateItem(position, holder.itemView, withAlpha);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // The unregister call below does the same on both adapters, so the wrapped one keeps no
        // observer of a RecyclerView that has let go of this adapter.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
