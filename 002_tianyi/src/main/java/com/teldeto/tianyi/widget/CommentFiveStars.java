/*
 * Draws a row of five stars whose first starLevel are filled, and turns touches into a level.
 * onMeasure asks for five 24dp stars with 4dp gaps. starSize fits the stars to the size the view
 * is actually given, and both onDraw and onTouchEvent use it, so the drawn stars and the touch
 * zones line up. A touch that changes the level calls setStarLevel, which redraws, and then tells
 * the listener.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars drawn in a row; the first starLevel are filled. Touching or dragging across the row
 * sets the level (1..5) and tells the StarChangeListener.
 */
public class CommentFiveStars extends View {
    private static final int STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float gap;
    /**
     * Starts at the full five. setStarLevel keeps it within 0..5, while touches only ever give
     * 1..5.
     */
    private int starLevel = STARS;
    private StarChangeListener listener;

    public interface StarChangeListener {
        void onStarChange(int star);
    }

    public CommentFiveStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = 4 * getResources().getDisplayMetrics().density;
    }

    public void setStarLevel(int level) {
        starLevel = Math.max(0, Math.min(STARS, level));
        invalidate();
    }

    public int getValue() {
        return starLevel;
    }

    public void setOnStarChangeListener(StarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = 24 * getResources().getDisplayMetrics().density;
        // Example at density 2: a star is 48px and a gap 8px, so the row wants 5 * 48 + 4 * 8 =
        // 272px by 48px, and resolveSize may shrink that to the parent's limit.
        setMeasuredDimension(resolveSize((int) (STARS * size + (STARS - 1) * gap), widthMeasureSpec),
                resolveSize((int) size, heightMeasureSpec));
    }

    private float starSize() {
        // The smaller of the height and the width each star gets after the four gaps, so the stars
        // stay square and all five fit.
        return Math.min(getHeight(), (getWidth() - (STARS - 1) * gap) / STARS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int i = 0; i < STARS; i++) {
            // Each star's centre sits half a star in from the left of its slot, and slots repeat
            // every size + gap.
            float cx = i * (size + gap) + outer;
            float cy = getHeight() / 2f;
            // The one Path object is reused for every star, so it must be reset before each star
            // is built.
            star.reset();
            // Ten points, 36 degrees apart and starting straight up at -90 degrees, alternate
            // between the outer tip radius and an inner radius of 0.4 times it, which gives a
            // five-pointed star.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < starLevel ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example with 72px stars and 12px gaps: a touch at x = 100 gives 100 / 84 = 1, plus
            // one, so level 2. Touches left of the row or past its end are clamped to 1 and 5.
            int level = Math.max(1, Math.min(STARS, (int) (event.getX() / (starSize() + gap)) + 1));
            // The listener fires only on a change, so dragging within one star reports it once.
            if (level != starLevel) {
                setStarLevel(level);
                if (listener != null) {
                    listener.onStarChange(level);
                }
            }
            // Consuming DOWN is what keeps the following MOVE events coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
