package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the device platform's vector image drawable; a device without that format: the
 * resource loads as a plain drawable.
 */
public class SprDrawable {
    public static Drawable createFromResourceStream(Resources res, int resId) {
        return res.getDrawable(resId, null);
    }
}
