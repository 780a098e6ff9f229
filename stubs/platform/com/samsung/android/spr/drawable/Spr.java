package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the device platform's vector image loader; a device without that format: resources
 * load as plain drawables.
 */
public class Spr {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
