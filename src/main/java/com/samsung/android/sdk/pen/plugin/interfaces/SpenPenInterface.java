/*
 * The plug-in manager drives this contract: an optional construct, then onLoad, unlock when the
 * entry has a private key, and onUnload at the end. In between, the caller sets bitmaps, size,
 * color and other settings, and asks for drawing and stroke bounds.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.pen.preload.ChangeListener;

/**
 * A pen plug-in: its life cycle as the plug-in manager drives it, its settings and its drawing.
 */
public interface SpenPenInterface {

    void onLoad(Context context);

    String getPrivateKeyHint();

    /**
     * A false return makes the manager call onUnload and throw IllegalAccessException.
     */
    boolean unlock(String key);

    void onUnload();

    void setProperty(Bundle propertyMap);

    void getProperty(Bundle propertyMap);

    /**
     * Returns 0 where there is no native side, as for the manager's name-only pens.
     */
    long getNativeHandle();

    void draw(MotionEvent event, RectF dirtyRect);

    void redrawPen(MotionEvent event, RectF dirtyRect);

    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    void setReferenceBitmap(Bitmap bitmap);

    void setDepthMapBitmap(Bitmap bitmap);

    void setSize(float size);

    float getSize();

    /**
     * The smallest and largest size, in units of a 360-unit wide screen.
     */
    float getMinSettingValue();

    float getMaxSettingValue();

    void setColor(int color);

    int getColor();

    void setCurveEnabled(boolean curve);

    boolean isCurveEnabled();

    void setEraserEnabled(boolean eraser);

    boolean isEraserEnabled();

    /**
     * Size defaults depend on the screen; the name-only pens keep only the shorter side.
     */
    void setScreenResolution(int screenWidth, int screenHeight);

    void setAdvancedSetting(String advancedSetting);

    String getAdvancedSetting();

    void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup parent);

    void hideAdvancedSetting();

    /**
     * Gives the bounds of a stroke from its buffers; the name-only pens use only the points and
     * width.
     */
    RectF getStrokeRect(PointF[] pointListBuffer, float[] pressureListBuffer, int[] timeStampBuffer,
            float strokeWidth, boolean isCurve, String advancedSetting);

    /**
     * Whether the pen has an attribute: 1 its colour carries its own alpha, 3 it draws curves,
     * 4 it takes an advanced setting string.
     */
    boolean getPenAttribute(int attribute);
}
