/*
 * Callback for touch events; a true return means the listener consumed the event.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of touch events; returns true when it consumed one.
 */
public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
