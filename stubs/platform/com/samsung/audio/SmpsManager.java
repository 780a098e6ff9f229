package com.samsung.audio;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the device's pen sound engine; a device without it: isSupport is false and no pen
 * has a sound.
 */
public class SmpsManager {
    public static final boolean isSupport = false;

    public SmpsManager(Context context) {
    }

    /** No sound is bound to any pen kind. */
    public int getPenIndex(int penType) {
        return -1;
    }

    public void setActivePen(int index) {
    }

    public void setThickness(float thickness) {
    }

    public void generateSound(MotionEvent event) {
    }

    public void onDestroy() {
    }
}
