/*
 * Wraps a focusable PopupWindow that reacts to touches outside it, placed from an anchor view and
 * kept inside an optional rect. The constructor builds the window and the helpers from the
 * anchor's context; setContentView must be called before show. show works out the position from
 * the anchor on every call. close releases the helpers and drops the anchor, so show cannot be
 * called after it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

/**
 * A dropdown popup below its anchor, kept inside the movable rect; it is shown above the anchor
 * when there is no room below. Dismissing it, also by a touch outside, closes it.
 */
class SPenDropdownView {
    protected Context mContext;
    protected PopupWindow window;
    protected SpenUtilLayout mUtilLayout;
    protected SPenUtilImage mUtilImage;
    protected AccessibilityManager mAccessibilityManager;
    protected final int mSdkVersion = Build.VERSION.SDK_INT;

    private View mAnchor;
    private Rect mMoveableRect;
    private final int mWidth;
    private final int mHeight;

    SPenDropdownView(View anchor, int width, int height, Rect moveableRect) {
        mAnchor = anchor;
        mContext = anchor.getContext();
        mWidth = width;
        mHeight = height;
        mMoveableRect = moveableRect;
        mUtilLayout = new SpenUtilLayout(mContext);
        mUtilImage = new SPenUtilImage(mContext, "", 1.0f);
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

        window = new PopupWindow(mContext);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Once close() has cleared mContext the listener does nothing; otherwise dismiss()
                // runs, which does nothing when the window is no longer showing.
                if (mContext != null) {
                    dismiss();
                }
            }
        });
    }

    void setContentView(View view) {
        window.setContentView(view);
    }

    /**
     * Starts at the anchor's bottom-left in window coordinates. Example: anchor at y 500 and 40
     * high, popup 300 high, rect from 0 to 700: 840 > 700 and 500 - 300 = 200 >= 0, so the popup
     * opens at y 200.
     */
    public void show(View parent) {
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1] + mAnchor.getHeight();
        // A null rect skips both adjustments, and the popup always opens below the anchor.
        if (mMoveableRect != null) {
            // The popup goes above only when it fits there; when it fits on neither side it stays
            // below.
            if (y + mHeight > mMoveableRect.bottom && location[1] - mHeight >= mMoveableRect.top) {
                y = location[1] - mHeight;
            }
            // Example: rect right 1000, width 400, x 700: 1100 > 1000, so x = max(left, 600) =
            // 600.
            if (x + mWidth > mMoveableRect.right) {
                x = Math.max(mMoveableRect.left, mMoveableRect.right - mWidth);
            }
        }
        window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        // The isShowing check keeps a second call, such as the one from the dismiss listener, from
        // dismissing again.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Leaves the window as it is; with mContext null, the dismiss listener does nothing
     * afterwards.
     */
    protected void close() {
        if (mUtilImage != null) {
            mUtilImage.close();
            mUtilImage = null;
        }
        mUtilLayout = null;
        mAccessibilityManager = null;
        mAnchor = null;
        mMoveableRect = null;
        mContext = null;
    }
}
