/*
 * Draws the letters A to Z in 26 equal rows filling the view's height and reports the letter under
 * the finger. onTouchEvent maps the touch height to a row. touchedIndex keeps the last reported
 * row, so a drag reports each letter once, and any other action clears it.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index of the letters A..Z, one row each over the view's height. Touching or dragging over
 * a letter reports it once to the OnLetterUpdateListener.
 */
public class QuickIndexBar extends View {
    private static final int LETTERS = 26;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is touched, so the first touch always reports.
     */
    private int touchedIndex = -1;
    private OnLetterUpdateListener listener;

    public interface OnLetterUpdateListener {
        void onLetterUpdate(String letter);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp, scaled by the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterUodate(OnLetterUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = getHeight() / (float) LETTERS;
        for (int i = 0; i < LETTERS; i++) {
            // ascent is negative and descent positive, so subtracting their mean from the row
            // centre places the baseline where the glyphs sit centred vertically in the row.
            float y = cellHeight * i + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: a 520px bar has 20px rows, so a touch at y = 105 gives 105 / 520 * 26 =
                // 5.25, row 5, letter F. Touches above or below the bar are clamped to A and Z.
                int index = Math.max(0, Math.min(LETTERS - 1, (int) (event.getY() / getHeight() * LETTERS)));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterUpdate(String.valueOf((char) ('A' + index)));
                    }
                }
                return true;
            default:
                // Clearing on up or cancel means that touching the same letter again reports it
                // again.
                touchedIndex = -1;
                return true;
        }
    }
}
