package com.samsung.android.spr.drawable.animation.interpolator;

import android.view.animation.PathInterpolator;

/**
 * Stand-in for the device platform's sine ease-in-out interpolator: the same curve from plain Android.
 */
public class SineInOut33 extends PathInterpolator {
    public SineInOut33() {
        super(0.33f, 0.0f, 0.67f, 1.0f);
    }
}
