package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;

/** @hide */
public class SpenHoverPointerIconWrapper extends Handler implements Runnable {

    public final static int HOVERING_SPENICON_CUSTOM =
            PointerIconWrapper.HOVERING_SPENICON_CUSTOM;
    public final static int HOVERING_SPENICON_DEFAULT =
            PointerIconWrapper.HOVERING_SPENICON_DEFAULT;
    public final static int HOVERING_SPENICON_CURSOR =
            PointerIconWrapper.HOVERING_SPENICON_CURSOR;
    public final static int HOVERING_SPENICON_MORE =
            PointerIconWrapper.HOVERING_SPENICON_MORE;

    private Context mContext;
    private View mView;
    private SpenToolTip mToolTip;
    private Drawable mHoverDrawable = null;
    private Point mHoverPoint = null;
    private static int mIconType = HOVERING_SPENICON_DEFAULT;
    private String mPenName;
    private int mPenColor;
    private float mPenSize;
    private boolean mIsSpenIconMore = false;
    private boolean mIsUpdated = false;
    private final int SET_UPDATE_DELAY = 30;
    /**
     * Every icon change goes through this handler. After 30 ms without further changes it sets
     * mIsUpdated, and the next hover move then applies the icon once.
     */
    private SetUpdateHandle mSetUpdateHander = new SetUpdateHandle();

    private class SetUpdateHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The flag is consumed by setCustomHoveringSpenIcon, which resets it to false.
            mIsUpdated = true;
        }
    }

    private PointerIconWrapper mPointerIconWrapper = null;

    public SpenHoverPointerIconWrapper(Context context, View view) {
        mContext = context;
        mView = view;

        // Hover icons are enabled only when the hovering_ui feature is present and the wrapper is
        // created. Otherwise mPointerIconWrapper stays null and every icon call does nothing.
        boolean isPackageSupport = true;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            isPackageSupport = pm.hasSystemFeature("com.sec.feature.hovering_ui");
        } else {
            isPackageSupport = false;
        }
        if (isPackageSupport) {
            try {
                mPointerIconWrapper = PointerIconWrapper.create(context);
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        mContext = null;
        mView = null;
    }

    /**
     * Set the floating point icon
     * @param drawable The bitmap.
     */
    public void setPointerDrawable(Drawable drawable) {
        if (mPointerIconWrapper != null) {
            // Clearing the drawable also drops the tooltip, so no icon is rebuilt from stale pen
            // data.
            if (drawable == null) {
                mToolTip = null;
            }

            mHoverDrawable = drawable;
            // Removing the pending message first restarts the 30 ms delay, so bursts of changes
            // collapse into one update.
            mSetUpdateHander.removeMessages(0);
            mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
        }
    }

    /**
     * Set the floating point icon
     * @param toolTip Tooltip
     * @param penname pen name
     * @param color color
     * @param size size
     */
    public void setPointerDrawable(SpenToolTip toolTip, String penname, int color, float size) {
        // The cached drawable is cleared so that the next use rebuilds it from the new pen name,
        // colour and size.
        mHoverDrawable = null;
        mToolTip = toolTip;
        mPenName = penname;
        mPenColor = color;
        mPenSize = size;
        mSetUpdateHander.removeMessages(0);
        mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
    }

    private void createPointDrawable() {
        mHoverDrawable = mToolTip.getDrawableImage(mPenName, mPenColor, mPenSize);
    }

    public Drawable getPointerDrawable() {
        if (mHoverDrawable == null && mToolTip != null) {
            createPointDrawable();
        }
        return mHoverDrawable;
    }

    /**
     * Set the floating point icon
     */
    public void setCustomHoveringSpenIcon() {
        if (mPointerIconWrapper != null) {
            mSetUpdateHander.removeMessages(0);
            // This resets the update flag, so the icon is applied only once per debounce cycle.
            mIsUpdated = false;

            // Nothing is drawn until setPenHoverPoint has supplied a hot spot.
            if (mHoverPoint != null) {
                if (mHoverDrawable == null) {
                    if (mToolTip == null) {
                        return;
                    } else {
                        createPointDrawable();
                    }
                }
                try {
                    mPointerIconWrapper.setHoveringSpenIcon(mView, mHoverDrawable, mHoverPoint);
                } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set the floating point icon for the given pen tool type
     *
     * @param drawable A Bitmap that that you want to set the floating point icon.
     * @param point A point for the floating point icon location.
     * @param type A pen tool type
     */
    public void setCustomHoveringSpenIcon(Drawable drawable, Point point, int type) {
        if (mPointerIconWrapper != null) {
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mView, drawable, point, type);
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the floating point icon
     * @param drawable The bitmap.
     * @param point A point for the floating point icon location.
     */
    public void setCustomHoveringSpenIcon(Drawable drawable, Point point) {
        if (mPointerIconWrapper != null) {
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mView, drawable, point);
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the floating point icon
     * @param toolType tool type
     * @param iconType icon type
     */
    public void setHoveringSpenIcon(int toolType, int iconType) {
        if (mPointerIconWrapper != null) {
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, toolType, iconType);
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the floating point icon
     * @param iconType icon type
     */
    public void setHoveringSpenIcon(int iconType) {
        if (mPointerIconWrapper != null) {
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, iconType);
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove the floating point icon
     * @return result
     */
    public boolean removeHoveringIcon() {
        boolean result = false;

        // Removal happens only when a custom drawable was set. With no drawable the method returns
        // false and does nothing.
        if (mPointerIconWrapper != null && mHoverDrawable != null) {
            mSetUpdateHander.removeMessages(0);
            mIsUpdated = false;

            try {
                setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
                mPointerIconWrapper.removeHoveringSpenCustomIcon();
                result = true;
            } catch (com.samsung.android.spen.libwrapper.utils.PlatformException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Set the floating point location
     * @param penname pen name
     */
    synchronized public void setPenHoverPoint(String penname) {
        if (mHoverPoint == null) {
            mHoverPoint = new Point();
        }

        mSetUpdateHander.removeMessages(0);
        mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
        if (penname == null) {
            // A null name and the eraser use the hot spot (50, 50). Other pens use (50, 100) above
            // API 23 and (30, 50) otherwise.
            mHoverPoint.set(50, 50);
        } else  if (penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Eraser") == 0) {
            mHoverPoint.set(50, 50);
        } else {       // All other pens use the same point
            if (Build.VERSION.SDK_INT > 23) {
                mHoverPoint.set(50, 100);
            } else {
                mHoverPoint.set(30, 50);
            }
        }
    }

    /**
     * Returns floating point icon type
     * @return floating point icon type
     */
    public static int getIconType() {
        // mIconType is static and records the icon last switched by run().
        return mIconType;
    }

    /**
     * Set the floating point icon(hover)
     * @param IsSpenIconMore more
     */
    public void setSpenIconMore(boolean IsSpenIconMore) {
        if (mPointerIconWrapper != null) {
            mIsSpenIconMore = IsSpenIconMore;
            // The switch runs later on this handler's looper, through run().
            post(this);
        }
    }

    @Override
    public void run() {
        if (mPointerIconWrapper != null) {
            /**
             * Switches the SPen icon between the More icon and the default icon.
             * Check the current icon and change if it is different from what you want.
             */
            if (mIsSpenIconMore) {
                // The recorded icon type prevents re-setting an icon that is already shown.
                if (getIconType() != HOVERING_SPENICON_MORE) {
                    setHoveringSpenIcon(HOVERING_SPENICON_MORE);
                    mIconType = HOVERING_SPENICON_MORE;
                }
            } else {
                if (getIconType() == HOVERING_SPENICON_MORE) {
                    setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
                    mIconType = HOVERING_SPENICON_DEFAULT;
                }
            }
        }
    }

    /**
     * Handle event - hover event
     * @param event motion event
     */
    public void onHoverEvent(MotionEvent event) {
        // Entering hover only starts the debounce. The icon is applied on a later hover move once
        // mIsUpdated is true, and leaving hover removes it.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            mSetUpdateHander.removeMessages(0);
            mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            removeHoveringIcon();
        } else if (mIsUpdated) {
            setCustomHoveringSpenIcon();
        }
    }
}
