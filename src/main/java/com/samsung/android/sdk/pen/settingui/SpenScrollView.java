/*
 * Vertical scroll container that, on API 26 and above, reaches by reflection into ScrollView's
 * private top and bottom edge glow effects whenever the over-scroll mode is set to anything but
 * never. For each effect it switches the paint to source-over blending and sets a boolean flag on
 * it. It also widens canScrollVertically for zero and downward directions, reporting scrollable
 * while the offset is still short of the scroll range. A field that cannot be read is logged and
 * skipped.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

class SpenScrollView extends ScrollView {
    private static final String TAG = "SpenScrollView";
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public SpenScrollView(Context context) {
        super(context);
    }

    public SpenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpenScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpenScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOverScrollMode(int mode) {
        Log.d(TAG, "setOverScrollMode() mode=" + mode);
        super.setOverScrollMode(mode);
        // Below API 26, or with over-scrolling off, the edge effects are left untouched; super
        // runs first, so the mode itself still takes effect in every case.
        if (SDK_VERSION < 26 || mode == View.OVER_SCROLL_NEVER) {
            return;
        }
        // For modifying OVER_SCROLL_ALWAYS, OVER_SCROLL_IF_CONTENT_SCROLLS cases
        setEffect("mEdgeGlowTop");
        // Both results are ignored, so a failure on the top edge does not stop the bottom edge
        // being tried.
        setEffect("mEdgeGlowBottom");
    }

    /**
     * Returns false both when the field cannot be read and when it holds null, so callers cannot
     * tell these apart from a failed update.
     */
    private boolean setEffect(String name) {
        boolean result = false;
        EdgeEffect effect = getEdgeEffect(name);
        if (effect != null) {
            result = applySamsungEffect(effect);
        }
        return result;
    }

    private EdgeEffect getEdgeEffect(String name) {
        EdgeEffect edgeEffect = null;

        try {
            // The lookup runs on ScrollView itself because getDeclaredField does not see private
            // fields declared in a superclass; setAccessible then opens the field for reading on
            // this instance.
            Class<?> scrollViewClass = Class.forName("android.widget.ScrollView");
            Field field = scrollViewClass.getDeclaredField(name);
            field.setAccessible(true);
            Object object = field.get(this);
            edgeEffect = (EdgeEffect) object;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        }
        return edgeEffect;
    }

    /**
     * The paint's transfer mode is changed before the flag field is looked up, so if only the flag
     * is missing the paint change stays in place while false is returned.
     */
    private boolean applySamsungEffect(EdgeEffect edgeEffect) {
        boolean isSuccess = true;
        Field field;
        Field field2;
        Object object;

        try {
            Class<?> edgeEffectClass = Class.forName("android.widget.EdgeEffect");

            field = edgeEffectClass.getDeclaredField("mPaint");
            field.setAccessible(true);
            object = field.get(edgeEffect);
            ((Paint) object).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            field2 = edgeEffectClass.getDeclaredField("mIsDeviceDefault");
            field2.setAccessible(true);
            field2.setBoolean(edgeEffect, true);

            Log.d(TAG, "SUCCESS applyEffect()");
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean canScroll = super.canScrollVertically(direction);
        // Only zero and downward (positive) directions are widened; upward queries return the
        // superclass answer unchanged.
        if (!canScroll && (direction >= 0)) {
            int offset = computeVerticalScrollOffset();
            // range is how far the content reaches past the visible extent; with range 1200 and
            // extent 800 it is 400, so an offset of 380 reports true and 400 reports false.
            int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
            // Content that fits exactly in the view gives range 0 and is never reported as
            // scrollable here.
            if (range == 0) {
                return false;
            }
            if (offset < range) {
                return true;
            }
            return false;
        }
        return canScroll;
    }
}
