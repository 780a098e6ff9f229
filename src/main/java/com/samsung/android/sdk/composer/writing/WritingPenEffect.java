/*
 * Produces stylus feedback for the writing view: it passes pen touch events to SpenHapticSound for
 * haptic sound, and builds hover images for pen, remover, selection, color picker and control
 * states. Each image is made as a Drawable by SpenToolTip; the PointerIcon variants also turn that
 * Drawable into a Bitmap and wrap it as a pointer icon, which happens only on API 24 and up and
 * otherwise yields null. The listener supplies the current zoom ratio for scaling the pen image
 * and the page document whose single selected object sets the rotation of control images. close()
 * releases both helpers, so no other method should be called after it.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

class WritingPenEffect {

    /**
     * Callback into the owning view; set through setListener, and while it is unset the zoom ratio
     * falls back to 0 and the object rotation to 0.
     */
    interface PenEffectListener {
        float onRequestZoomRatio();

        SpenPageDoc onRequestPageDoc();
    }

    /**
     * Set once haptic forwarding has begun for the current stroke, and cleared on ACTION_UP.
     */
    private boolean mIsUseHapticSound = false;
    /**
     * Masked action of the previous event, whatever its tool type, used to spot two MOVE events in
     * a row.
     */
    private int preAction = MotionEvent.ACTION_UP;
    private SpenToolTip mToolTip;
    private SpenHapticSound mSpenHapticSound;
    private PenEffectListener mListener = null;

    WritingPenEffect(Context context) {
        mToolTip = new SpenToolTip(context);
        mSpenHapticSound = new SpenHapticSound(context);
    }

    void setListener(PenEffectListener listener) {
        this.mListener = listener;
    }

    /**
     * Forwards the display size and top offset to the haptic helper; unlike the setHaptic* methods
     * this one has no null check.
     */
    void setScreenSize(int displayWidth, int displayHeight, int topOffsetX,
                       int topOffsetY) {
        this.mSpenHapticSound.setScreenInfo(displayWidth, displayHeight,
                topOffsetX, topOffsetY);
    }

    /**
     * The setHaptic* methods check for null, so once close() has cleared the helper they do
     * nothing.
     */
    void setHapticEnabled(boolean enabled) {
        if (mSpenHapticSound != null) {
            if (enabled) {
                this.mSpenHapticSound.registerPensoundSolution();
            } else {
                this.mSpenHapticSound.unregisterPensoundSolution();
            }
        }
    }

    void setHapticPenInfo(String penName, float penSize) {
        if (mSpenHapticSound != null) {
            this.mSpenHapticSound.setPenSize(penName, penSize);
        }
    }

    void setHapticRemoverInfo(float removerSize) {
        if (mSpenHapticSound != null) {
            this.mSpenHapticSound.setRemoverSize(removerSize);
        }
    }

    void onTouchEvent(MotionEvent event, int toolType) {
        int action = event.getActionMasked();
        // The reset comes before the tool check, so the UP event itself is not forwarded, and the
        // next stroke has to see two moves again before haptics resume.
        if (action == MotionEvent.ACTION_UP) {
            mIsUseHapticSound = false;
        }

        // Only tool type 2 drives haptics; other tool types only update preAction.
        if (toolType == 2) {
            if (mIsUseHapticSound) {
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.onTouchHaptic(event, toolType);
                }
            } else {
                // Haptics start on the second consecutive move, reported to the engine as a down event.
                if (preAction == MotionEvent.ACTION_MOVE && action == MotionEvent.ACTION_MOVE) {
                    // The caller's event is changed to DOWN for this one call and set back to MOVE
                    // afterwards, so later handlers see the move unchanged. Trace: DOWN, MOVE does
                    // nothing, the next MOVE is sent as DOWN and arms forwarding, and every later
                    // event is passed as it is.
                    event.setAction(MotionEvent.ACTION_DOWN);
                    if (mSpenHapticSound != null) {
                        mSpenHapticSound.onTouchHaptic(event, toolType);
                    }
                    event.setAction(MotionEvent.ACTION_MOVE);
                    mIsUseHapticSound = true;
                }
            }
        }

        // Recorded for every event and tool type, so a move from another tool still counts as the
        // previous move.
        preAction = action;
    }

    /**
     * Returns null when info is null, when SpenToolTip returns no drawable, or below API 24.
     */
    PointerIcon getPenHoverIcon(SpenSettingPenInfo info) {
        PointerIcon icon = null;
        if (info != null) {
            PointF point = new PointF(50, 50);
            // The hotspot is (50, 100) above API 23 and (30, 50) otherwise, in the icon bitmap's
            // pixels.
            if (Build.VERSION.SDK_INT > 23) {
                point.set(50, 100);
            } else {
                point.set(30, 50);
            }

            // The pen size is scaled to screen size by the zoom ratio, for example size 10 at
            // ratio 1.5 gives 15; with no listener the ratio stays 0, so size 0 is passed.
            float zoomRatio = 0;
            if (mListener != null) {
                zoomRatio = mListener.onRequestZoomRatio();
            }

            Drawable dr = mToolTip.getDrawableImage(info.name, info.color, info.size * zoomRatio);
            if (dr != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    icon = PointerIcon.create(drawableToBitmap(dr), point.x, point.y);
                }
            }
        }

        return icon;
    }

    PointerIcon getEraserHoverIcon(SpenSettingRemoverInfo info) {
        PointerIcon icon = null;
        if (info != null) {
            Drawable dr = null;
            PointF point = new PointF(50, 50);

            // Type 0 asks for a remover image of size 20 and type 1 for size 40; any other type
            // leaves dr null, so null is returned.
            if (info.type == 0) {
                dr = mToolTip.getDrawableRemoverImage(20);
            } else if (info.type == 1) {
                dr = mToolTip.getDrawableRemoverImage(40);
            }
            if (dr != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    icon = PointerIcon.create(drawableToBitmap(dr), point.x, point.y);
                }
            }
        }
        return icon;
    }

    PointerIcon getSelectionHoverIcon(SpenSettingSelectionInfo info) {
        PointerIcon icon = null;
        if (info != null) {
            PointF point = new PointF(50, 50);
            Drawable dr = mToolTip.getDrawableSelectionImage(info.type);
            if (dr != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    icon = PointerIcon.create(drawableToBitmap(dr), point.x, point.y);
                }
            }
        }
        return icon;
    }

    PointerIcon getColorPickerHoverIcon() {
        PointerIcon icon = null;
        PointF point = new PointF(50, 50);
        Drawable dr = mToolTip.getDrawableHoverImage();
        if (dr != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                icon = PointerIcon.create(drawableToBitmap(dr), point.x, point.y);
            }
        }

        return icon;
    }

    /**
     * Control types 10 to 16 use named images at 25 by 25; types 10 and 15 pass rotation 0 and the
     * others pass the single selected object's rotation. Type 9 reuses the color-picker image and
     * any other type gives null. The point is passed to resizeImage first and then used as the
     * hotspot.
     */
    PointerIcon getControlHoverIcon(int controlType) {
        PointerIcon icon = null;
        Drawable dr = null;
        PointF point = new PointF(50, 50);

        switch (controlType) {
            case 10:
                dr = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0.0F, point);
                break;
            case 11:
                dr = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 12:
                dr = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(), point);
                break;
            case 13:
                dr = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(), point);
                break;
            case 14:
                dr = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(), point);
                break;
            case 15:
                dr = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0.0F, point);
                break;
            case 16:
                dr = mToolTip.resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 9:
                dr = mToolTip.getDrawableHoverImage();
                break;
            default:
                break;
        }

        if (dr != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                icon = PointerIcon.create(drawableToBitmap(dr), point.x, point.y);
            }
        }

        return icon;
    }

    /**
     * Builds the same pen image as getPenHoverIcon, with the same zoom scaling, but returns the
     * Drawable itself, so it works on any API level.
     */
    Drawable getPenHoverDrawable(SpenSettingPenInfo info) {
        Drawable drawable = null;
        if (info == null) {
            return drawable;
        }

        PointF point = new PointF(50, 50);
        if (Build.VERSION.SDK_INT > 23) {
            point.set(50, 100);
        } else {
            point.set(30, 50);
        }

        float zoomRatio = 0;
        if (mListener != null) {
            zoomRatio = mListener.onRequestZoomRatio();
        }

        drawable = mToolTip.getDrawableImage(info.name, info.color, info.size * zoomRatio);
        return drawable;
    }

    Drawable getEraserHoverDrawable(SpenSettingRemoverInfo info) {
        Drawable drawable = null;
        if (info == null) {
            return drawable;
        }

        new PointF(50, 50);

        if (info.type == 0) {
            drawable = mToolTip.getDrawableRemoverImage(20);
        } else if (info.type == 1) {
            drawable = mToolTip.getDrawableRemoverImage(40);
        }

        return drawable;
    }

    Drawable getSelectionHoverDrawable(SpenSettingSelectionInfo info) {
        Drawable drawable = null;
        if (info == null) {
            return drawable;
        }

        new PointF(50, 50);
        drawable = mToolTip.getDrawableSelectionImage(info.type);
        return drawable;
    }

    Drawable getColorPickerHoverDrawable() {
        new PointF(50, 50);
        return mToolTip.getDrawableHoverImage();
    }

    /**
     * Gives the same image choices as getControlHoverIcon without the bitmap conversion; unknown
     * types return null.
     */
    Drawable getControlHoverDrawable(int controlType) {
        Drawable drawable = null;
        PointF point = new PointF(50, 50);
        switch (controlType) {
            case 10:
                drawable = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0.0F, point);
                break;
            case 11:
                drawable = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 12:
                drawable = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(), point);
                break;
            case 13:
                drawable = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(), point);
                break;
            case 14:
                drawable = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(), point);
                break;
            case 15:
                drawable = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, getObjectRotation(), point);
                break;
            case 16:
                drawable = mToolTip.resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 9:
                drawable = mToolTip.getDrawableHoverImage();
                break;
            default:
                break;
        }

        return drawable;
    }

    /**
     * Each helper is closed and then nulled, so a second call to close() does nothing.
     */
    void close() {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
    }

    /**
     * The rotation of the one selected object; with no listener, no page, no selection or more
     * than one selected object it is 0.
     */
    private float getObjectRotation() {
        float rotation = 0;
        SpenPageDoc pageDoc = null;
        if (mListener != null) {
            pageDoc = mListener.onRequestPageDoc();
        }
        if (pageDoc != null) {
            ArrayList<SpenObjectBase> selectedObject = pageDoc.getSelectedObject();
            if (selectedObject != null && selectedObject.size() == 1) {
                SpenObjectBase obj = selectedObject.get(0);
                rotation = obj.getRotation();
            }
        }
        return rotation;
    }

    /**
     * PointerIcon.create needs a Bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable that has a bitmap is returned with that bitmap and is not drawn again.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap;
            }
        }

        // Drawables with no intrinsic size, which report 0 or less, are drawn into a 1 by 1
        // bitmap, because a bitmap needs a positive size; a 48 by 48 drawable gives a 48 by 48
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the full canvas so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
