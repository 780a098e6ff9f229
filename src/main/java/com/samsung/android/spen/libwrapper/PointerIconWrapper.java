/*
 * Each call checks by reflection whether the view's class offers semSetPointerIcon, then goes
 * through SeView or plain PointerIcon. Drawable icons are turned into bitmaps with the hotspot
 * kept inside them. The view that got such an icon is remembered, so that
 * removeHoveringSpenCustomIcon can restore its default pointer. Type-based calls map the pen's own
 * types to a system icon or the default pointer on plain Android, and create refuses API levels
 * below 24.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

import com.samsung.android.spen.libse.SeView;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * The pointer icon shown while the pen hovers over a view. A view whose platform has the pen's own
 * pointer icon call (semSetPointerIcon) gets it through libse's SeView; any other view gets plain
 * Android's View.setPointerIcon, which serves mouse and pen alike.
 */
public class PointerIconWrapper {
    /** An icon made from a drawable. */
    public static final int HOVERING_SPENICON_CUSTOM = PointerIcon.TYPE_CUSTOM;
    /** The pen's own icon types start at 20001 and plain Android has none of them. */
    public static final int HOVERING_SPENICON_DEFAULT = 20001;
    public static final int HOVERING_SPENICON_CURSOR = 20002;
    public static final int HOVERING_SPENICON_MORE = 20010;

    /**
     * Any type above this is one of the pen's own types.
     */
    private static final int PEN_ICON_TYPES = 20000;

    /**
     * Used by removeHoveringSpenCustomIcon, which has no context of its own.
     */
    private final Context mContext;
    /**
     * Only one view is tracked; a drawable icon set later on another view replaces it.
     */
    private View mCustomIconView = null;

    private PointerIconWrapper(Context context) {
        mContext = context;
    }

    public static PointerIconWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new PlatformException("pointer icons need API 24");
        }
        return new PointerIconWrapper(context);
    }

    private static boolean hasPlatformPointerIcon(View view) {
        try {
            // getMethod searches the view's runtime class, including the public methods it
            // inherits, so a subclass of a platform view also counts.
            view.getClass().getMethod("semSetPointerIcon", int.class, PointerIcon.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public void setHoveringSpenIcon(View view, Drawable drawable, Point hotspot) throws PlatformException {
        if (view == null || drawable == null) {
            throw new PlatformException("no view or drawable");
        }
        // A BitmapDrawable's own bitmap is used as is; any other drawable is drawn at its
        // intrinsic size.
        Bitmap bitmap = toBitmap(drawable);
        // PointerIcon refuses a hotspot outside the image, so it is kept inside.
        float x = hotspot == null ? 0 : Math.max(0, Math.min(hotspot.x, bitmap.getWidth() - 1));
        // For example, a 32 x 32 bitmap with hotspot (40, -3) gives (31, 0), and a null hotspot
        // gives (0, 0).
        float y = hotspot == null ? 0 : Math.max(0, Math.min(hotspot.y, bitmap.getHeight() - 1));
        try {
            if (hasPlatformPointerIcon(view)) {
                new SeView(view).setPointerIcon(mContext.getResources(), bitmap, x, y);
            } else {
                view.setPointerIcon(PointerIcon.create(bitmap, x, y));
            }
        } catch (Exception e) {
            throw new PlatformException(e);
        }
        // The view is remembered only after the icon was set without a throw.
        mCustomIconView = view;
    }

    /** The icon is for the given tool type; plain Android shows one icon for every tool. */
    public void setHoveringSpenIcon(View view, Drawable drawable, Point hotspot, int toolType) throws PlatformException {
        // toolType is ignored, so this forwards the same view, drawable and hotspot.
        setHoveringSpenIcon(view, drawable, hotspot);
    }

    public void setHoveringSpenIcon(Context context, View view, int toolType, int iconType) throws PlatformException {
        // toolType is dropped, and only iconType decides the icon.
        setHoveringSpenIcon(context, view, iconType);
    }

    public void setHoveringSpenIcon(Context context, View view, int iconType) throws PlatformException {
        if (view == null) {
            throw new PlatformException("view is null");
        }
        try {
            if (hasPlatformPointerIcon(view)) {
                // On the platform, the type goes to SeView unchanged, including the pen's own
                // types.
                new SeView(view).setPointerIcon(context, iconType);
            } else if (iconType == HOVERING_SPENICON_CURSOR) {
                // CURSOR maps to the system text cursor.
                view.setPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_TEXT));
            } else if (iconType > PEN_ICON_TYPES || iconType == HOVERING_SPENICON_CUSTOM) {
                // null gives the view back its default pointer.
                view.setPointerIcon(null);
            } else {
                // Other types at or below PEN_ICON_TYPES are taken as PointerIcon system types and
                // passed unchanged.
                view.setPointerIcon(PointerIcon.getSystemIcon(context, iconType));
            }
        } catch (Exception e) {
            throw new PlatformException(e);
        }
        // A view given a type icon no longer shows a drawable icon, so it stops being tracked.
        if (view == mCustomIconView) {
            mCustomIconView = null;
        }
    }

    /** Gives the view that last got a drawable icon its default pointer back. */
    public void removeHoveringSpenCustomIcon() throws PlatformException {
        if (mCustomIconView != null) {
            // DEFAULT is above PEN_ICON_TYPES, so on plain Android the pointer is reset to the
            // default, and the call also clears mCustomIconView.
            setHoveringSpenIcon(mContext, mCustomIconView, HOVERING_SPENICON_DEFAULT);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, so width and height are kept at least 1
        // pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
