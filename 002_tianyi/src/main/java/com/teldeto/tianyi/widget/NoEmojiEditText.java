/*
 * Adds one input filter to an EditText. The filter strips every char that is a UTF-16 surrogate or
 * of type OTHER_SYMBOL from typed or pasted text.
 */
package com.teldeto.tianyi.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * EditText that drops emoji (symbols outside the basic plane and other symbol characters) from
 * what is typed or pasted.
 */
public class NoEmojiEditText extends EditText {

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added to the filters from the layout (e.g. maxLength), not in place of them.
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int type = Character.getType(c);
                    // Checks single chars. Both halves of any character above U+FFFF are
                    // surrogates, so such characters are dropped whole. Example: pasting "a☺b"
                    // gives "ab", because ☺ is OTHER_SYMBOL.
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        dropped = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null keeps the source as it is. Only when something was dropped does
                // the shortened text take its place.
                return dropped ? kept : null;
            }
        };
        setFilters(filters);
    }
}
