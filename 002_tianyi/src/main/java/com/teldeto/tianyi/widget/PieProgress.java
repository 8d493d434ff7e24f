/*
 * Draws a thin ring with a pie wedge inside it, on the largest square at the view's top left. The
 * setters only store a value and redraw. onDraw sizes both shapes from the current width and
 * height, using the 1dp stroke width set in the constructor.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a ring in the background colour and, inside it, a pie in the foreground colour
 * that grows clockwise from the top with progress / max.
 */
public class PieProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setForegroundColor(int color) {
        piePaint.setColor(color);
        invalidate();
    }

    /**
     * The ring's colour; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The oval is inset by half the stroke so the whole line lies inside the square.
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        canvas.drawOval(bounds, ringPaint);
        if (max > 0) {
            // The pie sits two strokes further in, which leaves a gap between the ring and the
            // pie.
            bounds.inset(stroke * 2, stroke * 2);
            // Example: progress 25 of max 100 sweeps 90 degrees clockwise from the top. With max 0
            // or less, only the ring is drawn.
            canvas.drawArc(bounds, -90, 360f * progress / max, true, piePaint);
        }
    }
}
