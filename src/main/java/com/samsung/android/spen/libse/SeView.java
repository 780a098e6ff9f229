/*
 * Adapts one View, given at construction, to ViewInterface by reflectively calling platform
 * methods on it to fetch its hover popup, set the popup type and set a pointer icon. Each
 * reflective call rethrows its Errors and Exceptions unchanged, so lookup or invocation failures
 * reach the caller. Smart-clip extraction does nothing.
 */
package com.samsung.android.spen.libse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

import com.samsung.android.spen.libinterface.HoverPopupWindowInterface;
import com.samsung.android.spen.libinterface.ViewInterface;

public class SeView implements ViewInterface {
    private View instance = null;
    public SeView(View view){
        instance = view;
    }

    @Override
    public HoverPopupWindowInterface getHoverPopupWindow() throws Exception {
        try {
            // Requests the popup with the argument true and wraps the returned object in
            // SeHoverPopupWindow.
            return new SeHoverPopupWindow(instance.getClass().getMethod("semGetHoverPopup", boolean.class).invoke(instance, true));
        } catch (Error error) {
            throw error;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void setHoverPopupType(int type) throws Exception {
        // A missing platform method surfaces as the same NoSuchMethodException; nothing is
        // swallowed.
        try {
            instance.getClass().getMethod("semSetHoverPopupType", int.class).invoke(instance, type);
        } catch (Error error) {
            throw error;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void extractSmartClipData() throws Exception {

    }

    @Override
    public void setPointerIcon(Context context, int type) throws Exception {
        try {
            // Below Android N (API 24) nothing is set and no exception occurs; PointerIcon itself
            // needs API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The first argument is the fixed value 2, while type selects the system icon to
                // show.
                instance.getClass().getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(instance, 2,
                        PointerIcon.getSystemIcon(context, type));
            }
        } catch (Error error) {
            throw error;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void setPointerIcon(Resources res, Bitmap pointerIconBitmap, float hotspotX, float hotspotY) throws Exception{
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Builds a custom icon from the bitmap and its hotspot; res is not used.
                instance.getClass().getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(instance, 2, PointerIcon.create(pointerIconBitmap, hotspotX, hotspotY));
            }
        } catch (Error error) {
            throw error;
        } catch (Exception e) {
            throw e;
        }
    }
}
