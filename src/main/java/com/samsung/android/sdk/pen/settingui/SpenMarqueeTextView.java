/*
 * Overrides only isFocused, returning true, so every TextView check of focus, the marquee's
 * included, sees the view as focused.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose marquee runs without focus, as a list row that never takes focus needs.
 */
class SpenMarqueeTextView extends TextView {

    public SpenMarqueeTextView(Context context) {
        super(context);
    }

    public SpenMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
