/*
 * View calls of the device platform, each declared to throw.
 */
package com.samsung.android.spen.libinterface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The device platform's view calls: hover popup, smart clip and the pen's pointer icon.
 */
public interface ViewInterface {
    HoverPopupWindowInterface getHoverPopupWindow() throws Exception;

    void setHoverPopupType(int type) throws Exception;

    void extractSmartClipData() throws Exception;

    /**
     * Sets the pointer icon by a type constant.
     */
    void setPointerIcon(Context context, int type) throws Exception;

    /**
     * Sets the pointer icon from a bitmap, with the hotspot given in its pixels;
     * PointerIconWrapper keeps that hotspot inside the bitmap before calling this.
     */
    void setPointerIcon(Resources res, Bitmap pointerIconBitmap, float hotspotX, float hotspotY) throws Exception;
}
