/*
 * Plays pen sound feedback through an SmpsManager for strokes drawn inside a screen frame.
 * registerPensoundSolution checks the Bluetooth permission and device support, creates the manager
 * and fetches sound indices for four pen categories. setPenSize maps a pen name to one of those
 * indices and scales its size to a 0..1 thickness, while setEraserSize, setRemoverSize and
 * setScreenInfo only store values that onTouchHaptic reads. On ACTION_DOWN onTouchHaptic picks the
 * pen and thickness, then hands every in-frame event to generateSound until cancelStroke silences
 * the rest of the stroke. close unregisters, then nulls the context that registration passes to
 * the permission check.
 */
package com.samsung.android.sdk.pen.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.settingui.SpenSettingPenSizeManager;
import com.samsung.audio.SmpsManager;

/** @hide */
public class SpenHapticSound {

    private static final String TAG = "SpenHapticSound";
    /**
     * False until registerPensoundSolution confirms the permission and device support;
     * onTouchHaptic and setPenSize produce nothing while it is false.
     */
    private boolean bIsSupportPenSound = false;
    private SmpsManager mSmps = null;
    /**
     * Sound indices from getPenIndex for categories 1 to 4; they stay -1 until a manager has been
     * created.
     */
    private int mIndexPencil = -1;
    private int mIndexMarker = -1;
    private int mIndexBrush = -1;
    private int mIndexEraser = -1;
    /**
     * Sound index chosen by setPenSize. Unregistering leaves it set, so a manager created later by
     * registerPensoundSolution starts with the same pen.
     */
    private int activePen = -1;
    /**
     * Set by cancelStroke and cleared only by the next ACTION_DOWN seen in onTouchHaptic.
     */
    private boolean mIsCancelStroke = false;
    private Context mContext;
    /**
     * mPenSize is already scaled to 0..1 by setPenSize; the eraser and remover sizes are raw and
     * are divided by the eraser maximum at touch time.
     */
    private float mPenSize;
    private float mEraserSize;
    private float mRemoverSize;
    /**
     * Frame that a touch must fall strictly inside to make a sound; all four values are zero until
     * setScreenInfo runs, so no point passes the check before then.
     */
    private int mRatioFrameWidth;
    private int mRatioFrameHeight;
    private int mFrameStartX;
    private int mFrameStartY;
    private SpenSettingPenSizeManager mSpenSettingPenSizeManager;

    /**
     * Compared with equals in setPenSize to pick a sound category. The Eraser name counts as the
     * pencil group there, and its maximum size also scales the eraser and remover sizes.
     */
    private final static String penNamePencil = "com.samsung.android.sdk.pen.pen.preload.Pencil";
    private final static String penNamePencil2 = "com.samsung.android.sdk.pen.pen.preload.Pencil2";
    private final static String penNamePencil3 = "com.samsung.android.sdk.pen.pen.preload.Pencil3";
    private final static String penNameInkPen = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    private final static String penNameFountainPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private final static String penNameObliquePen = "com.samsung.android.sdk.pen.pen.preload.ObliquePen";
    private final static String penNameCrayon = "com.samsung.android.sdk.pen.pen.preload.Crayon";
    private final static String penNameCrayon2 = "com.samsung.android.sdk.pen.pen.preload.Crayon2";
    private final static String penNameEraser = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    private final static String penNameBrush = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private final static String penNameChineseBrush = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    private final static String penNameWaterColorBrush = "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush";
    private final static String penNameOilBrush2  = "com.samsung.android.sdk.pen.pen.preload.OilBrush2";
    private final static String penNameOilBrush3 = "com.samsung.android.sdk.pen.pen.preload.OilBrush3";
    private final static String penNameBrushPen = "com.samsung.android.sdk.pen.pen.preload.BrushPen";
    private final static String penNameAirBrushPenPen = "com.samsung.android.sdk.pen.pen.preload.AirBrushPen";
    private final static String penNameMarker = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private final static String penNameMarker2 = "com.samsung.android.sdk.pen.pen.preload.Marker2";
    private final static String penNameMagicPen = "com.samsung.android.sdk.pen.pen.preload.MagicPen";

    /**
     * Constructor
     * @param context The context of your application.
     */
    public SpenHapticSound(Context context) {
        mContext = context;
        // Supplies the minimum and maximum sizes per pen name; close releases it.
        mSpenSettingPenSizeManager = new SpenSettingPenSizeManager(context);
    }

    /**
     * Destroys haptic module
     */
    public synchronized void close() {
        // Unregisters before the context is cleared.
        unregisterPensoundSolution();
        mSpenSettingPenSizeManager.close();
        mContext = null;
    }

    /**
     * Registers pensound solution
     */
    public synchronized void registerPensoundSolution() {
        // Without the permission any existing manager is destroyed and support turned off, so
        // later touches make no sound.
        int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH);
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            Log.e(TAG, "Smps is disabled in this model - Application do not have BLUETOOTH permission.");
            bIsSupportPenSound = false;
            if (mSmps != null) {
                Log.d(TAG, "Smps onDestroy() - Start");
                mSmps.onDestroy();
                mSmps = null;
                Log.d(TAG, "Smps onDestroy() - End");
            }
            return;
        }

        // Reading SmpsManager.isSupport is the first use of that class, so a missing class, field
        // or native library surfaces here as an Error rather than an Exception. The catches below
        // treat each one as unsupported.
        try {
            // Check model
            bIsSupportPenSound = SmpsManager.isSupport;

        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Smps is disabled in this model by UnsatisfiedLinkError");
            bIsSupportPenSound = false;
            return;
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "Smps is disabled in this model by NoClassDefFoundError");
            bIsSupportPenSound = false;
            return;
        } catch (ExceptionInInitializerError e) {
            Log.e(TAG, "Smps is disabled in this model by ExceptionInInitializerError");
            bIsSupportPenSound = false;
            return;
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "Smps is disabled in this model by NoSuchFieldError");
            bIsSupportPenSound = false;
            return;
        }

        // The null check makes repeated registration a no-op while a manager is alive.
        if (bIsSupportPenSound && mSmps == null) {
            Log.d(TAG, "registerPensoundSolution() - Start");
            try {
                mSmps = new SmpsManager(mContext);
                if (mSmps != null) {
                    mIndexPencil = mSmps.getPenIndex(1);
                    mIndexMarker = mSmps.getPenIndex(2);
                    mIndexBrush = mSmps.getPenIndex(3);
                    mIndexEraser = mSmps.getPenIndex(4);
                    // A pen chosen before registration is restored; otherwise the pencil index
                    // becomes the default if the device reported one.
                    if (activePen != -1) {
                        mSmps.setActivePen(activePen);
                    } else if (mIndexPencil != -1) {
                        activePen = mIndexPencil;
                        mSmps.setActivePen(activePen);
                    }
                    Log.d(TAG, "registerPensoundSolution() - Success");
                }
            } catch (Exception e) {
                bIsSupportPenSound = false;
                Log.e(TAG, "Smps is disabled in this model - SmpsManager() New is failed.");
                Log.e(TAG, "" + e.getMessage());
                if (mSmps != null) {
                    Log.d(TAG, "Smps onDestroy() - Start");
                    mSmps.onDestroy();
                    mSmps = null;
                    Log.d(TAG, "Smps onDestroy() - End");
                }
            }
        }
    }

    /**
     * Unregisters pensound solution
     */
    public synchronized void unregisterPensoundSolution() {
        if (bIsSupportPenSound) {
            if (mSmps != null) {
                Log.d(TAG, "unregisterPensoundSolution() - Start");
                mSmps.onDestroy();
                mSmps = null;
                Log.d(TAG, "unregisterPensoundSolution() - End");
            }
        }
    }

    /**
     * Sends motion event to be recognized as touch event.
     * @param event The motion event.
     * @param penAction The pen action.
     * @return True to skip the SPen action of the SPen library.
     */
    public synchronized boolean onTouchHaptic(MotionEvent event, int penAction) {
        // Always returns false, so the caller's own pen handling is never skipped.
        if (mSmps == null) {
            Log.e(TAG, "onTouchHaptic - Smps is null");
        } else {
            int action = event.getActionMasked();

            // Only these four actions make sound. Actions 3 and 4 get their own pen and thickness
            // below, while 2 and 8 use the pen chosen by setPenSize.
            if (penAction == 2 || penAction == 8
                    || penAction == 3
                    || penAction == 4) {
                float x = event.getX();
                float y = event.getY();

                // The flag is cleared before the cancel check, so a cancelled stroke stays silent
                // only until the next pen-down.
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "onTouchHaptic - ACTION_DOWN");
                    mIsCancelStroke = false;
                }

                // Bounds are exclusive. With start 0 and width 1080, x = 0 and x = 1080 are both
                // rejected as out of canvas.
                if (mIsCancelStroke) {
                    Log.i(TAG, "onTouchHaptic - cancelStroke");
                } else if (x > mFrameStartX && x < mFrameStartX + mRatioFrameWidth &&
                        y > mFrameStartY && y < mFrameStartY + mRatioFrameHeight) {
                    if (bIsSupportPenSound) {
                        // Pen and thickness change only on ACTION_DOWN; move and up events reuse
                        // them and only call generateSound.
                        if (action == MotionEvent.ACTION_DOWN) {
                            switch (penAction) {
                                // Action 3 uses the pencil sound with the eraser size over the
                                // eraser maximum. For example, a size of 40 with a maximum of 100
                                // gives a thickness of 0.4. Action 4 does the same with the eraser
                                // index and the remover size.
                                case 3:
                                    mSmps.setActivePen(mIndexPencil);
                                    mSmps.setThickness(mEraserSize / mSpenSettingPenSizeManager.getMaximumPenSize(penNameEraser));
                                    break;
                                case 4:
                                    mSmps.setActivePen(mIndexEraser);
                                    mSmps.setThickness(mRemoverSize / mSpenSettingPenSizeManager.getMaximumPenSize(penNameEraser));
                                    break;
                                default:
                                    // Restores the pen from setPenSize, because an earlier eraser
                                    // or remover stroke may have switched the active pen.
                                    mSmps.setActivePen(activePen);
                                    mSmps.setThickness(mPenSize);
                                    break;
                            }
                        }
                        Log.d(TAG, "onTouchHaptic - generateSound() - " + activePen);
                        mSmps.generateSound(event);
                    }
                } else {
                    Log.e(TAG, "onTouchHaptic - event is out of canvas");
                }
            }
        }
        return false;
    }

    /**
     * Sets pen size
     * @param penName The pen name to set its thickness.
     * @param penSize The pen size to set its thickness.
     */
    public synchronized void setPenSize(String penName, float penSize) {
        if (bIsSupportPenSound && mSmps != null && penName != null) {
            // A name that matches none of the three groups keeps the previous activePen, which is
            // still sent to the manager below.
            if (penName.equals(penNameInkPen) ||
                    penName.equals(penNamePencil) || penName.equals(penNamePencil2) || penName.equals(penNamePencil3) ||
                    penName.equals(penNameFountainPen) ||  penName.equals(penNameObliquePen) ||
                    penName.equals(penNameCrayon) || penName.equals(penNameCrayon2) || penName.equals(penNameEraser)) {
                activePen = mIndexPencil;
            } else if (penName.equals(penNameBrush) ||
                    penName.equals(penNameChineseBrush) || penName.equals(penNameWaterColorBrush) ||
                    penName.equals(penNameOilBrush2) || penName.equals(penNameOilBrush3) ||
                    penName.equals(penNameBrushPen) || penName.equals(penNameAirBrushPenPen)) {
                activePen = mIndexBrush;
            } else if (penName.equals(penNameMarker) || penName.equals(penNameMarker2) || penName.equals(penNameMagicPen)) {
                activePen = mIndexMarker;
            }

            mSmps.setActivePen(activePen);
            // The minimum size maps straight to 0, and the division is skipped. Otherwise the size
            // is scaled linearly: with a minimum of 1, a maximum of 21 and a size of 11, (11 - 1)
            // / (21 - 1) = 0.5.
            if (penSize == mSpenSettingPenSizeManager.getMinimumPenSize(penName)) {
                mPenSize = 0;
                mSmps.setThickness(mPenSize);
            } else {
                mPenSize = (penSize - mSpenSettingPenSizeManager.getMinimumPenSize(penName)) /
                        (mSpenSettingPenSizeManager.getMaximumPenSize(penName) - mSpenSettingPenSizeManager.getMinimumPenSize(penName));
                mSmps.setThickness(mPenSize);
            }
        }
    }

    /**
     * Sets eraser size
     * @param eraserSize The eraser size to set its thickness.
     */
    public void setEraserSize(float eraserSize) {
        // Only stored; it takes effect at the next ACTION_DOWN with action 3.
        mEraserSize = eraserSize;
    }

    /**
     * Sets removal size
     * @param removerSize The removal size to set its thickness.
     */
    public void setRemoverSize(float removerSize) {
        // Only stored; it takes effect at the next ACTION_DOWN with action 4.
        mRemoverSize = removerSize;
    }

    /**
     * Sets screen information
     * @param width The width of the writing buffer.
     * @param height The height of the writing buffer.
     * @param screenX The x coordinate of the starting point on the screen.
     * @param screenY The y coordinate of the starting point on the screen.
     */
    public void setScreenInfo(int width, int height, int screenX, int screenY) {
        // The frame is replaced only when width or height changes. A new start point with the same
        // size keeps the old origin.
        if (mRatioFrameWidth != width || mRatioFrameHeight != height) {
            mRatioFrameWidth = width;
            mRatioFrameHeight = height;
            mFrameStartX = screenX;
            mFrameStartY = screenY;
        }
    }

    /**
     * Cancels the current stroke
     */
    public void cancelStroke() {
        Log.d(TAG, "cancelStroke");
        // Every later event of this stroke is logged and skipped until onTouchHaptic sees the next
        // ACTION_DOWN.
        mIsCancelStroke = true;
    }
}
