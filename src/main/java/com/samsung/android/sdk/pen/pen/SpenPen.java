/*
 * Forwards each setting and draw call straight to the plug-in object it was built with, keeping no
 * checks or state of its own.
 */
package com.samsung.android.sdk.pen.pen;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * A pen made by SpenPenManager: the settings and drawing of its plug-in object.
 */
public final class SpenPen {
    private SpenPenInterface mPlugin;

    /**
     * Package-private, so only code in this package, such as SpenPenManager, makes pens.
     */
    SpenPen(SpenPenInterface plugin) {
        mPlugin = plugin;
    }

    /**
     * Lets SpenPenManager.destroyPen hand the plug-in to the plug-in manager for unloading.
     */
    SpenPenInterface getPlugin() {
        return mPlugin;
    }

    public void setBitmap(Bitmap bitmap) {
        mPlugin.setBitmap(bitmap);
    }

    public void setReferenceBitmap(Bitmap bitmap) {
        mPlugin.setReferenceBitmap(bitmap);
    }

    public void setColor(int color) {
        mPlugin.setColor(color);
    }

    public void setSize(float size) {
        mPlugin.setSize(size);
    }

    public float getSize() {
        return mPlugin.getSize();
    }

    public void setCurveEnabled(boolean curve) {
        mPlugin.setCurveEnabled(curve);
    }

    public void setAdvancedSetting(String advancedSetting) {
        mPlugin.setAdvancedSetting(advancedSetting);
    }

    public boolean getPenAttribute(int attribute) {
        return mPlugin.getPenAttribute(attribute);
    }

    /**
     * Hands the event and dirtyRect to the plug-in unchanged; what gets drawn depends wholly on
     * it.
     */
    public void draw(MotionEvent event, RectF dirtyRect) {
        mPlugin.draw(event, dirtyRect);
    }
}
