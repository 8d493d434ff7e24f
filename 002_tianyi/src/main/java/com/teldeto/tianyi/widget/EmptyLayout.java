/*
 * Overlay that covers a screen's content while it loads, fails or has no data. setErrorType shows
 * or hides the whole layout; HIDDEN makes it GONE. For the other states it picks which of the
 * image, progress bar and text inside the centred column are visible. That column, reloadView, is
 * also the tap target, and updateClickable keeps it tappable only when a listener is set and the
 * state is not LOADING. setNoDataContent and setNoDataImag apply at once if the no-data state is
 * already showing, and otherwise on the next setErrorType(NO_DATA).
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldeto.tianyi.R;

/**
 * Covers a screen's content while it loads, fails or has nothing to show. States (setErrorType):
 * 1 network error, 2 loading, 3 no data, 4 hidden, 7 loading failed. In states 1, 3 and 7 a tap
 * goes to the listener given by setOnLayoutClickListener, through an inner view with id btn_reload.
 */
public class EmptyLayout extends FrameLayout {
    public static final int NETWORK_ERROR = 1;
    public static final int LOADING = 2;
    public static final int NO_DATA = 3;
    public static final int HIDDEN = 4;

    private final LinearLayout reloadView;
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * Starts as HIDDEN to match the GONE visibility set in the constructor.
     */
    private int errorState = HIDDEN;
    private boolean hasLayoutListener;
    private String noDataContent;
    /**
     * A drawable resource id; 0 means no image is shown for NO_DATA.
     */
    private int noDataImage;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadView = new LinearLayout(context);
        reloadView.setId(R.id.btn_reload);
        reloadView.setOrientation(LinearLayout.VERTICAL);
        reloadView.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        reloadView.addView(imageView);
        reloadView.addView(progressBar);
        reloadView.addView(textView);
        addView(reloadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // It covers the content below it and takes its touches while shown.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setClickable(true);
        setVisibility(GONE);
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        reloadView.setOnClickListener(listener);
        hasLayoutListener = true;
        // Setting a click listener on a view also makes it clickable, so this must run after it to
        // keep the view unclickable while loading.
        updateClickable();
    }

    public void setNoDataContent(String content) {
        noDataContent = content;
        // Re-applying the current state refreshes the shown text; in any other state the value is
        // only stored.
        if (errorState == NO_DATA) {
            setErrorType(NO_DATA);
        }
    }

    public void setNoDataImag(int drawableId) {
        noDataImage = drawableId;
        if (errorState == NO_DATA) {
            setErrorType(NO_DATA);
        }
    }

    public int getErrorState() {
        return errorState;
    }

    public void setErrorType(int type) {
        errorState = type;
        if (type == HIDDEN) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(type == LOADING ? VISIBLE : GONE);
        imageView.setVisibility(type == NO_DATA && noDataImage != 0 ? VISIBLE : GONE);
        if (type == NO_DATA && noDataImage != 0) {
            imageView.setImageResource(noDataImage);
        }
        // Any type other than 1, 2, 3 and 4 is shown with the loading-failed text.
        if (type == NETWORK_ERROR) {
            textView.setText(R.string.network_error);
        } else if (type == LOADING) {
            textView.setText(R.string.loading);
        } else if (type == NO_DATA) {
            // A text set by setNoDataContent takes the place of the default no-data string.
            textView.setText(noDataContent != null ? noDataContent : getContext().getString(R.string.no_data));
        } else {
            textView.setText(R.string.loading_failed);
        }
        updateClickable();
    }

    /**
     * dismiss, hideError and showContent all end in setErrorType(HIDDEN), which keeps the stored
     * state and the visibility in step.
     */
    public void dismiss() {
        setErrorType(HIDDEN);
    }

    public void hideError() {
        dismiss();
    }

    public void showContent() {
        dismiss();
    }

    private void updateClickable() {
        reloadView.setClickable(hasLayoutListener && errorState != LOADING);
    }
}
