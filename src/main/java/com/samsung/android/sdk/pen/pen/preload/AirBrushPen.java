/*
 * Implements an airbrush pen plugin whose Java methods all forward to a native airbrush object
 * identified by one handle created in the constructor. Each public method calls a Native_ wrapper,
 * and each wrapper uses mIs64 to choose between the 64-bit JNI overload and the 32-bit one,
 * narrowing the handle to int for the latter. Where a native setter or drawing call returns false,
 * the public method reads the current SpenError code and throws it as an unchecked exception.
 * Drawing only reaches native code while a non-recycled bitmap supplied through setBitmap is held.
 * onUnload drops that bitmap, and finalize releases the native object.
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Holds no pen state of its own apart from the bitmap reference; size, color, curve, eraser and
 * advanced settings are stored and read back only through the native handle.
 */
public class AirBrushPen implements SpenPenInterface {
    /**
     * Handle returned by Native_init and passed unchanged to every native call. It is a long so it
     * can hold either width; on 32-bit it holds a widened int.
     */
    public final long nativeAirbrush;
    /**
     * True for any Spen.osType() value other than 32. Every wrapper below reads it to pick the
     * long or int overload.
     */
    private boolean mIs64 = false;
    /**
     * Bitmap last given to setBitmap; draw and redraw do nothing while it is null or recycled.
     */
    private Bitmap mBitmap;

    public AirBrushPen() {
        // Must be assigned before Native_init runs, because Native_init reads it. Otherwise the
        // 32-bit init would always be chosen, since the field defaults to false.
        mIs64 = Spen.osType() != 32 ? true : false;
        nativeAirbrush = Native_init();
    }

    /**
     * Forwards to native construction. Unlike the setters below, a false native result does not
     * become an exception here.
     */
    public void construct() {
        Native_construct(nativeAirbrush);
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not passed on; only the handle reaches native code.
        Native_onLoad(nativeAirbrush);
    }

    @Override
    public String getPrivateKeyHint() {
        // No key hint is provided for this pen.
        return null;
    }

    @Override
    public boolean unlock(String key) {
        // Accepts any key, null included, so the pen is always unlocked.
        return true;
    }

    @Override
    public void onUnload() {
        // Clearing the bitmap first means later draw and redraw calls do nothing until setBitmap
        // supplies a new one.
        mBitmap = null;
        Native_onUnload(nativeAirbrush);
    }

    /** Frees the native airbrush once nothing holds this pen any more. */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        // Native memory is released before the superclass finalizer runs.
        Native_finalize(nativeAirbrush);
        super.finalize();
    }

    @Override
    public void setProperty(Bundle propertyMap) {
        // The native boolean result is not checked here, so a rejected property map fails silently
        // rather than throwing.
        Native_setProperty(nativeAirbrush, propertyMap);
    }

    @Override
    public void getProperty(Bundle propertyMap) {
        // The caller's Bundle is handed to native code. Nothing on the Java side writes to it, so
        // any values it gains come from there.
        Native_getProperty(nativeAirbrush, propertyMap);
    }

    @Override
    public long getNativeHandle() {
        // Same value for the object's lifetime, because the field is final and set once in the
        // constructor.
        return nativeAirbrush;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        // With no bitmap the event is dropped silently, so drawing before setBitmap has no effect.
        if (mBitmap != null) {
            // A recycled bitmap is forgotten rather than drawn into. This event and all later ones
            // are skipped until setBitmap is called again.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
            } else {
                // Touch the bitmap before the native call draws into it
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                // The tool type comes from pointer index 0 only, so in a multi-touch event the
                // first pointer decides it.
                if (!Native_draw(nativeAirbrush, event, dirtyRect, event.getToolType(0))) {
                    // The error code comes from SpenError's current state, and this pen's
                    // toString() is passed as the extra message.
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        // Same bitmap gating and error handling as draw, but it forwards to the native redraw
        // entry point.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
            } else {
                // Touch the bitmap before the native call draws into it
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                if (!Native_redraw(nativeAirbrush, event, dirtyRect, event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the native call, so it keeps the new bitmap even when an
        // exception follows. Passing null skips native code and disables drawing.
        mBitmap = bitmap;
        if (mBitmap != null && !Native_setBitmap(nativeAirbrush, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Accepted and ignored; nothing reaches native code.
     */
    @Override
    public void setReferenceBitmap(Bitmap bitmap) {}

    /**
     * Accepted and ignored, like the reference bitmap.
     */
    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {}

    @Override
    public void setSize(float size) {
        // Range checking is left to native code; a rejected size throws with the current SpenError
        // code.
        if (!Native_setSize(nativeAirbrush, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Read back from native state, so it reflects the last size native code accepted.
        return Native_getSize(nativeAirbrush);
    }

    @Override
    public float getMinSettingValue() {
        // The bounds come from native code; nothing on the Java side clamps setSize to them.
        return Native_getMinSettingValue(nativeAirbrush);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeAirbrush);
    }

    @Override
    public void setColor(int color) {
        // A false result from native code throws, so the stored color is unchanged only if native
        // code rejects it.
        if (!Native_setColor(nativeAirbrush, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeAirbrush);
    }

    @Override
    public void setCurveEnabled(boolean curve) {
        // Native failure throws, like the other setters.
        if (!Native_setCurveEnabled(nativeAirbrush, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeAirbrush);
    }

    @Override
    public void setEraserEnabled(boolean eraser) {
        // Native failure throws, like the other setters.
        if (!Native_setEraserEnabled(nativeAirbrush, eraser)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeAirbrush);
    }

    @Override
    public void setScreenResolution(int screenWidth, int screenHeight) {
        // Width and height are forwarded without checks; zero or negative values are accepted or
        // rejected by native code alone.
        if (!Native_setScreenResolution(nativeAirbrush, screenWidth, screenHeight)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String advancedSetting) {
        // The string is passed as is, null included; native code decides whether it is valid.
        if (!Native_setAdvancedSetting(nativeAirbrush, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Get advanced setting string.
     *
     * @return Advanced setting string.<br>
     */
    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeAirbrush);
    }

    /**
     * No settings UI is shown; the listener and parent are ignored.
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener,
            ViewGroup parent) {}

    /**
     * Nothing to hide, since showAdvancedSetting adds no view.
     */
    @Override
    public void hideAdvancedSetting() {}

    @Override
    public RectF getStrokeRect(final PointF[] pointListBuffer, final float[] pressureListBuffer,
            final int[] timeStampBuffer, final float strokeWidth, final boolean isCurve,
            final String advancedSetting) {
        // Stroke width, curve flag and advanced setting come from the arguments rather than from
        // values set earlier on this pen. The buffers are passed directly to native code.
        return Native_getStrokeRect(nativeAirbrush, pointListBuffer, pressureListBuffer,
                timeStampBuffer, strokeWidth, isCurve, advancedSetting);
    }

    @Override
    public boolean getPenAttribute(int argument) {
        // The meaning of the argument is defined entirely on the native side.
        return Native_getPenAttribute(nativeAirbrush, argument);
    }

////////////////////////////////////////////////////
// Native functions for 32bit & 64bit APIs
////////////////////////////////////////////////////

    private long Native_init() {
        // On 32-bit the int handle is widened to long. For example, an int -5 becomes the long -5,
        // and the (int) casts below turn it back into -5 exactly.
        return mIs64 ? native_init_64() : native_init();
    }

    private boolean Native_construct(long nativePtr) {
        // The (int) cast keeps only the low 32 bits. That is lossless here because a 32-bit handle
        // always starts as an int from native_init.
        return mIs64 ? native_construct(nativePtr) : native_construct((int) nativePtr);
    }

    /**
     * Each wrapper from here on repeats the same choice: the long overload when mIs64 is true,
     * otherwise the int overload with a narrowed handle.
     */
    private void Native_onLoad(long nativePtr) {
        if (mIs64) {
            native_onLoad(nativePtr);
        } else {
            native_onLoad((int) nativePtr);
        }
    }

    private void Native_onUnload(long nativePtr) {
        if (mIs64) {
            native_onUnload(nativePtr);
        } else {
            native_onUnload((int) nativePtr);
        }
    }

    private void Native_finalize(long nativePtr) {
        if (mIs64) {
            native_finalize(nativePtr);
        } else {
            native_finalize((int) nativePtr);
        }
    }

    private boolean Native_setProperty(long nativePtr, Bundle propertyMap) {
        return mIs64 ? native_setProperty(nativePtr, propertyMap) :
                native_setProperty((int) nativePtr, propertyMap);
    }

    private boolean Native_getProperty(long nativePtr, Bundle propertyMap) {
        return mIs64 ? native_getProperty(nativePtr, propertyMap) :
                native_getProperty((int) nativePtr, propertyMap);
    }

    private boolean Native_draw(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType) {
        // Both overloads return whether native drawing succeeded; draw turns false into an
        // exception.
        return mIs64 ? native_draw(nativePtr, event, dirtyRect, toolType) :
                native_draw((int) nativePtr, event, dirtyRect, toolType);
    }

    private boolean Native_redraw(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType) {
        return mIs64 ? native_redraw(nativePtr, event, dirtyRect, toolType) :
                native_redraw((int) nativePtr, event, dirtyRect, toolType);
    }

    private boolean Native_setBitmap(long nativePtr, Bitmap bitmap) {
        return mIs64 ? native_setBitmap(nativePtr, bitmap) :
                native_setBitmap((int) nativePtr, bitmap);
    }

    private boolean Native_setSize(long nativePtr, float size) {
        return mIs64 ? native_setSize(nativePtr, size) : native_setSize((int) nativePtr, size);
    }

    private float Native_getSize(long nativePtr) {
        return mIs64 ? native_getSize(nativePtr) : native_getSize((int) nativePtr);
    }

    private float Native_getMinSettingValue(long nativePtr) {
        return mIs64 ? native_getMinSettingValue(nativePtr) :
                native_getMinSettingValue((int) nativePtr);
    }

    private float Native_getMaxSettingValue(long nativePtr) {
        return mIs64 ? native_getMaxSettingValue(nativePtr) :
                native_getMaxSettingValue((int) nativePtr);
    }

    private boolean Native_setColor(long nativePtr, int color) {
        return mIs64 ? native_setColor(nativePtr, color) : native_setColor((int) nativePtr, color);
    }

    private int Native_getColor(long nativePtr) {
        return mIs64 ? native_getColor(nativePtr) : native_getColor((int) nativePtr);
    }

    private boolean Native_setCurveEnabled(long nativePtr, boolean curve) {
        return mIs64 ? native_setCurveEnabled(nativePtr, curve) :
                native_setCurveEnabled((int) nativePtr, curve);
    }

    private boolean Native_isCurveEnabled(long nativePtr) {
        return mIs64 ? native_isCurveEnabled(nativePtr) : native_isCurveEnabled((int) nativePtr);
    }

    private boolean Native_setEraserEnabled(long nativePtr, boolean eraser) {
        return mIs64 ? native_setEraserEnabled(nativePtr, eraser) :
                native_setEraserEnabled((int) nativePtr, eraser);
    }

    private boolean Native_isEraserEnabled(long nativePtr) {
        return mIs64 ? native_isEraserEnabled(nativePtr) : native_isEraserEnabled((int) nativePtr);
    }

    private boolean Native_setScreenResolution(long nativePtr, int screenWidth, int screenHeight) {
        return mIs64 ? native_setScreenResolution(nativePtr, screenWidth, screenHeight) :
                native_setScreenResolution((int) nativePtr, screenWidth, screenHeight);
    }

    private boolean Native_setAdvancedSetting(long nativePtr, String advancedSetting) {
        return mIs64 ? native_setAdvancedSetting(nativePtr, advancedSetting) :
                native_setAdvancedSetting((int) nativePtr, advancedSetting);
    }

    private String Native_getAdvancedSetting(long nativePtr) {
        return mIs64 ? native_getAdvancedSetting(nativePtr) :
                native_getAdvancedSetting((int) nativePtr);
    }

    private RectF Native_getStrokeRect(long nativePtr, PointF[] pointListBuffer,
            float[] pressureListBuffer, int[] timeStampBuffer, float strokeWidth, boolean isCurve,
            String advancedSetting) {
        // The wrapper selects the overload only by handle type; all stroke buffers pass through
        // untouched.
        return mIs64 ? native_getStrokeRect(nativePtr, pointListBuffer, pressureListBuffer,
                timeStampBuffer, strokeWidth, isCurve, advancedSetting) :
                    native_getStrokeRect((int) nativePtr, pointListBuffer, pressureListBuffer,
                            timeStampBuffer, strokeWidth, isCurve, advancedSetting);
    }

    private boolean Native_getPenAttribute(long nativePtr, int argument) {
        return mIs64 ? native_getPenAttribute(nativePtr, argument) :
                native_getPenAttribute((int) nativePtr, argument);
    }

////////////////////////////////////////////////////
// Native functions for 32bit APIs
////////////////////////////////////////////////////

    private static native int native_init();

    /**
     * 32-bit JNI entry points take the handle as int. Overloads are resolved by parameter type, so
     * the (int) casts in the wrappers select these.
     */
    private static native boolean native_construct(int nativePtr);

    private static native void native_onLoad(int nativePtr);

    private static native void native_onUnload(int nativePtr);

    private static native void native_finalize(int nativePtr);

    private static native boolean native_setProperty(int nativePtr, Bundle propertyMap);

    private static native boolean native_getProperty(int nativePtr, Bundle propertyMap);

    private static native boolean native_start(int nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(int nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(int nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_draw(int nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(int nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native ArrayList<Object> native_command(int nativePtr, int commandId, ArrayList<Object> argList);

    private static native boolean native_setBitmap(int nativePtr, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePtr, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativePtr, Bitmap bitmap);

    private static native boolean native_setSize(int nativePtr, float size);

    private static native float native_getSize(int nativePtr);

    private static native float native_getMinSettingValue(int nativePtr);

    private static native float native_getMaxSettingValue(int nativePtr);

    private static native boolean native_setColor(int nativePtr, int color);

    private static native int native_getColor(int nativePtr);

    private static native boolean native_setCurveEnabled(int nativePtr, boolean curve);

    private static native boolean native_isCurveEnabled(int nativePtr);

    private static native boolean native_setEraserEnabled(int nativePtr, boolean eraser);

    private static native boolean native_isEraserEnabled(int nativePtr);

    private static native boolean native_setScreenResolution(int nativePtr,
            int screenWidth, int screenHeight);

    private static native boolean native_setAdvancedSetting(int nativePtr, String advancedSetting);

    private static native String native_getAdvancedSetting(int nativePtr);

    private static native RectF native_getStrokeRect(int nativePtr, PointF[ ] pointListBuffer,
            float[ ] pressureListBuffer, int[ ] timeStampBuffer, float strokeWidth,
            boolean isCurve, String advancedSetting);

    private static native boolean native_getPenAttribute(int nativePtr, int argument);

////////////////////////////////////////////////////
// Native functions for 64bit APIs
////////////////////////////////////////////////////

    private static native long native_init_64();

    /**
     * 64-bit entry points share names with the 32-bit ones and differ only in taking a long
     * handle; init is the exception, with its own name because it takes no handle to overload on.
     */
    private static native boolean native_construct(long nativePtr);

    private static native void native_onLoad(long nativePtr);

    private static native void native_onUnload(long nativePtr);

    private static native void native_finalize(long nativePtr);

    private static native boolean native_setProperty(long nativePtr, Bundle propertyMap);

    private static native boolean native_getProperty(long nativePtr, Bundle propertyMap);

    private static native boolean native_start(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_draw(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long nativePtr, MotionEvent event, RectF dirtyRect, int toolType);

    private static native ArrayList<Object> native_command(long nativePtr, int commandId, ArrayList<Object> argList);

    private static native boolean native_setBitmap(long nativePtr, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePtr, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePtr, Bitmap bitmap);

    private static native boolean native_setSize(long nativePtr, float size);

    private static native float native_getSize(long nativePtr);

    private static native float native_getMinSettingValue(long nativePtr);

    private static native float native_getMaxSettingValue(long nativePtr);

    private static native boolean native_setColor(long nativePtr, int color);

    private static native int native_getColor(long nativePtr);

    private static native boolean native_setCurveEnabled(long nativePtr, boolean curve);

    private static native boolean native_isCurveEnabled(long nativePtr);

    private static native boolean native_setEraserEnabled(long nativePtr, boolean eraser);

    private static native boolean native_isEraserEnabled(long nativePtr);

    private static native boolean native_setScreenResolution(long nativePtr,
            int screenWidth, int screenHeight);

    private static native boolean native_setAdvancedSetting(long nativePtr, String advancedSetting);

    private static native String native_getAdvancedSetting(long nativePtr);

    private static native RectF native_getStrokeRect(long nativePtr, PointF[ ] pointListBuffer,
            float[ ] pressureListBuffer, int[ ] timeStampBuffer, float strokeWidth,
            boolean isCurve, String advancedSetting);

    private static native boolean native_getPenAttribute(long nativePtr, int argument);
}
