/*
 * Animates RecyclerView items by growing them from initialScale to full size along both axes. The
 * two-argument constructor uses 0.6, so items start at 60% of their size. createAnimators returns
 * two animators for a view, one scaling its width and one its height, each from initialScale to
 * 1.0.
 */
package com.teldeto.tianyi.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimatorAdapter<T extends RecyclerView.ViewHolder>
        extends AnimatorAdapter<T> {

    private final float initialScale;

    public ScaleInAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this(adapter, recyclerView, 0.6f);
    }

    public ScaleInAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView, float initialScale) {
        super(adapter, recyclerView);
        this.initialScale = initialScale;
    }

    @Override
    public Animator[] createAnimators(View view) {
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", initialScale, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", initialScale, 1.0f)
        };
    }
}
