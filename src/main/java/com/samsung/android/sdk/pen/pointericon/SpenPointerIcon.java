package com.samsung.android.sdk.pen.pointericon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * <p>
 * SpenPointerIcon provides the method to control the appearance of the pointer.
 * </p>
 */
public class SpenPointerIcon {
    private Context mContext;
    private View mView = null;
    private Drawable mDrawable = null;
    private PointerIconWrapper mPointerIconWrapper = null;

    /**
     * Creates the SpenPointerIcon.
     * @param context  The context.
     * @param view  The parent view.
     */
    public SpenPointerIcon(@NonNull Context context, @NonNull View view) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (view == null) {
            throw new IllegalArgumentException("view is null.");
        }

        mContext = context;
        mView = view;

        try {
            mPointerIconWrapper = PointerIconWrapper.create(mContext);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the style of pointer.
     * If the style is null, the default style will be set.
     * @param drawable The pointer style is set by drawable. If it is null, the default style is set.
     */
    public void setPointerIcon(Drawable drawable) {
        // Without a wrapper every call is a no-op, including resetting to the default icon.
        if (mPointerIconWrapper == null) {
            return;
        }

        if (mView == null) {
            throw new IllegalArgumentException("view is null.");
        }

        // A null drawable removes the hover listener first, so a later hover exit cannot switch
        // the icon again.
        if (drawable == null) {
            mDrawable = null;
            mView.setOnHoverListener(null);
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
            } catch (PlatformException e) {
                e.printStackTrace();
            }
        } else {
            mDrawable = drawable;
            // The custom icon is shown only while the pen hovers over the view and reverts to the
            // default on exit; the drawable is read from mDrawable at event time, so a later call
            // replaces it.
            mView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            try {
                                // The hotspot is at (0, 0), the top-left corner of the drawable.
                                mPointerIconWrapper.setHoveringSpenIcon(mView, mDrawable, new Point(0, 0));
                            } catch (PlatformException e) {
                                e.printStackTrace();
                            }
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            try {
                                mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
                            } catch (PlatformException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }

                    // return false for android to provide hover event result to view
                    return false;
                }
            });
        }
    }
}
