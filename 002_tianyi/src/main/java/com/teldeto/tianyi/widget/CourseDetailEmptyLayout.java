/*
 * Adds no behaviour to EmptyLayout; its one constructor passes context and attributes straight
 * through.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The EmptyLayout of the course detail tabs.
 */
public class CourseDetailEmptyLayout extends EmptyLayout {

    public CourseDetailEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
