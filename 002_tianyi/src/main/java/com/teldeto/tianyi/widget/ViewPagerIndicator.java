/*
 * A horizontal row of equal-width tab titles with a rounded underline drawn over the bottom edge.
 * setTitle rebuilds the titles. scroll decides which title gets the selected colour and the
 * fractional tab position that dispatchDraw turns into the underline's place. Title taps go, with
 * their index, to the OnTextClickListener; this view does not change the page itself.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldeto.tianyi.R;

/**
 * Row of equal tab titles with an underline below the current one. The pager's onPageScrolled
 * feeds scroll(position, offset); with scrollable on the underline slides along with the swipe,
 * otherwise it jumps to the nearer tab.
 */
public class ViewPagerIndicator extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicator = new RectF();
    private final float density;
    private final int selectedColor;
    private final int normalColor;
    private int indicatorWidth;
    private float round;
    /**
     * The underline's position counted in tabs, fractional while sliding: 1.5 is halfway between
     * tab 1 and tab 2.
     */
    private float position;
    private boolean scrollable = true;
    private OnTextClickListener textClickListener;

    public interface OnTextClickListener {
        void onTextClick(TextView textView, int index);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        selectedColor = getResources().getColor(R.color.main_1e82d2);
        normalColor = getResources().getColor(R.color.text_5c6273);
        paint.setColor(selectedColor);
    }

    public void setTitle(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            final TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textClickListener != null) {
                        textClickListener.onTextClick(title, index);
                    }
                }
            });
            // Zero width with weight 1 gives each title an equal share of the row.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts with the first title selected and the underline under it.
        scroll(0, 0);
    }

    /**
     * Corner radius of the underline, in dp.
     */
    public void setRound(int round) {
        // Example: 4dp at density 3 gives a 12px radius.
        this.round = round * density;
        invalidate();
    }

    /**
     * Width of the underline in px (0: the tab's width).
     */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setTextOnClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Only sets scrollable.
     */
    public void setup(boolean scrollable) {
        setScrollable(scrollable);
    }

    public void scroll(int position, float offset) {
        // Example: position 1 with offset 0.3 puts the underline at 1.3 when scrollable, or snaps
        // it to 1 otherwise.
        this.position = scrollable ? position + offset : Math.round(position + offset);
        // The selected colour switches at the halfway point: offset 0.6 from tab 1 already rounds
        // to tab 2.
        int selected = Math.round(position + offset);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the underline on top of the titles.
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) getChildCount();
        float width = indicatorWidth > 0 ? Math.min(indicatorWidth, tabWidth) : tabWidth;
        // Example: 360px wide with 3 tabs gives 120px tabs. A 60px underline at position 1.3 then
        // starts at 120 * 1.3 + 30 = 186px, centred in its tab's share.
        float left = tabWidth * position + (tabWidth - width) / 2;
        // The underline is 3dp tall along the bottom edge.
        float height = 3 * density;
        indicator.set(left, getHeight() - height, left + width, getHeight());
        canvas.drawRoundRect(indicator, round, round, paint);
    }
}
