/*
 * A single callback that receives the view and its hover MotionEvent as Android delivers them.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of hover events; returns true when it consumed one.
 */
public interface SpenHoverListener {
    boolean onHover(View view, MotionEvent event);
}
