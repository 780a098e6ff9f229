package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

/**
 * Settings facade over a native canvas handle; every public method checks nativeCanvas first and,
 * when it is 0, does nothing or returns 0, false or null instead of calling native code.
 */
class SpenGLInView implements SpenInViewInterface {

    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    
    private long nativeCanvas;
    private int mScreenStartX = 0
    		, mScreenStartY = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private Paint mBlackPaint;
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenSettingPenInfo mPenInfo;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

    /* for ToolTip */
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;

    private boolean mIsStretch;
    private float mStretchXRatio;
    private float mStretchYRatio;

    /*
    * For HapticSound
    * */
    private SpenHapticSound mSpenHapticSound;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;

    /**
     * Picks the hover pointer image for a tool action: 2 and 8 pen, 3 eraser, 4 remover, 5 hover,
     * 6 selection; any other value clears it. Most branches use mToolTip without a null check, and
     * only action 3 checks for it.
     */
    private void setHoverPointer(int hoverAction) {
        switch (hoverAction) {
            case 2:
            case 8:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(
                        Native_getPenStyle(nativeCanvas), Native_getPenColor(nativeCanvas),
                        Native_getPenSize(nativeCanvas)));
                mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
                break;
            case 3:
                if (mToolTip != null) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                Native_getEraserSize(nativeCanvas),mStretchXRatio,mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                Native_getEraserSize(nativeCanvas)));
                    mHoverPointer.setPenHoverPoint(null);
                } else {
                    mHoverPointer.setPointerDrawable(null);
                    mHoverPointer.setPenHoverPoint(null);
                }
                break;
            case 4:
                int removerType = Native_getRemoverType(nativeCanvas);
                // Remover types other than 0 and 1 keep the current drawable but still clear the
                // hover point.
                if (removerType == 0) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                20.0F, mStretchXRatio, mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                } else if (removerType == 1) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                40.0F, mStretchXRatio, mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
                mHoverPointer.setPenHoverPoint(null);
                break;
            case 5:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
                mHoverPointer.setPenHoverPoint(null);
                break;
            case 6:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(
                        Native_getSelectionType(nativeCanvas)));
                mHoverPointer.setPenHoverPoint(null);
                break;
            default:
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
                break;
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        int toolTypeAction;
        if (nativeCanvas == 0L) {
            toolTypeAction = 0;
        } else {
            toolTypeAction = Native_getToolTypeAction(nativeCanvas, toolType);
        }
        return toolTypeAction;
    }

    @Override
    public void setZoomable(boolean enable) {
        if (nativeCanvas != 0L) {
            Native_enableZoom(nativeCanvas, enable);
        }
    }

    @Override
    public boolean isZoomable() {
        boolean zoomable;
        if (nativeCanvas == 0L) {
            zoomable = false;
        } else {
            zoomable = Native_isZoomable(nativeCanvas);
        }
        return zoomable;
    }

    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativeCanvas != 0L) {
            Native_setZoom(nativeCanvas, centerX, centerY, ratio);
            // The note pad is refreshed right after zooming so its view stays in sync with the new
            // zoom.
            updateNotepad();
        }
    }

    @Override
    public float getZoomRatio() {
        float zoomRatio;
        if (nativeCanvas == 0L) {
            zoomRatio = 0.0f;
        } else {
            zoomRatio = Native_getZoomRatio(nativeCanvas);
        }
        return zoomRatio;
    }

    @Override
    public PointF getFrameStartPosition() {
        PointF startPoint;
        if (nativeCanvas == 0L) {
            startPoint = null;
        } else {
            // Returns the stored screen start offset, not a value from native; it is null only
            // when there is no canvas.
            startPoint = new PointF(mScreenStartX, mScreenStartY);
        }
        return startPoint;
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        boolean result;
        if (nativeCanvas == 0L) {
            result = false;
        } else {
            result = Native_setMaxZoomRatio(nativeCanvas, maxZoomRatio);
        }
        return result;
    }

    @Override
    public float getMaxZoomRatio() {
        float maxZoomRatio;
        if (nativeCanvas == 0L) {
            maxZoomRatio = 0.0f;
        } else {
            maxZoomRatio = Native_getMaxZoomRatio(nativeCanvas);
        }
        return maxZoomRatio;
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        boolean result;
        if (nativeCanvas == 0L) {
            result = false;
        } else {
            result = Native_setMinZoomRatio(nativeCanvas, minZoomRatio);
        }
        return result;
    }

    @Override
    public float getMinZoomRatio() {
        float minZoomRatio;
        if (nativeCanvas == 0L) {
            minZoomRatio = 0.0f;
        } else {
            minZoomRatio = Native_getMinZoomRatio(nativeCanvas);
        }
        return minZoomRatio;
    }

    @Override
    public void setPan(PointF pan) {
        if (nativeCanvas != 0L) {
            // Only a positive pan on a text-capable control turns off the cursor-on-scroll check,
            // for text boxes and shapes alike.
            if ((pan.x > 0 || pan.y > 0) && mControl != null &&
                    mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
            // The final true is always passed here and is not part of this method's inputs.
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }
    }

    @Override
    public PointF getPan() {
        PointF pan = null;
        if (nativeCanvas != 0L) {
            pan = new PointF();
            Native_getPan(nativeCanvas, pan);
        }
        return pan;
    }

    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas != 0L) {
            // The stored paint color is updated before native, because getBlankColor returns this
            // paint's color rather than asking native.
            mBlackPaint.setColor(color);
            Native_setBlankColor(nativeCanvas, color);

            if (mPageDragHandler != null) {
                // The drag handler is given the same paint object, so later color changes reach it
                // without another call.
                mPageDragHandler.setPaint(mBlackPaint);
            }
        }
    }

    @Override
    public int getBlankColor() {
        int blankColor;
        if (nativeCanvas == 0L) {
            blankColor = 0;
        } else {
            blankColor = mBlackPaint.getColor();
        }
        return blankColor;
    }

    @Override
    public int getCanvasWidth() {
        int canvasWidth;
        // Width and height come from the page document, so they are 0 until both a canvas and a
        // page exist.
        if (nativeCanvas == 0L || mPageDoc == null) {
            canvasWidth = 0;
        } else {
            canvasWidth = mPageDoc.getWidth();
        }
        return canvasWidth;
    }

    @Override
    public int getCanvasHeight() {
        int canvasHeight;
        if (nativeCanvas == 0L || mPageDoc == null) {
            canvasHeight = 0;
        } else {
            canvasHeight = mPageDoc.getHeight();
        }
        return canvasHeight;
    }

    @Override
    public void setBackgroundColorChangeListener(Object context,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // A null context leaves the previous listener in place; a null listener with a non-null
        // context clears it.
        if (context != null) {
            Log.d("SpenGLInView", "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                // The page background counts as opaque only when the top byte (alpha) of the ARGB
                // color is 255; e.g. 0x80FFFFFF gives 0x80, so it is not opaque unless a
                // background image is present.
                boolean visible = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255;
                boolean transparentGlow = mPageDoc.hasBackgroundImage();
                visible |= transparentGlow;

                // If it is not equal to previous, update it immediately
                if (visible != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(visible);
                    mMagicPenEnabled = visible;
                }
            }
        }
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo settingInfo) {
        if (nativeCanvas != 0L && settingInfo != null) {
            Log.d("SpenGLInView", "setTextSettingInfo()\nfont size = " + settingInfo.size);
            // With an active control, the setting goes to that control and is not stored;
            // listeners get mode 2 and only for object types 2 and 7.
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    ((SpenTextBoxInterface) mControl).setTextSettingInfo(settingInfo);
                }
                SpenObjectBase obj = mControl.getObjectBase();
                if (obj != null) {
                    // Only one listener fires here, chosen by object type; with no control both
                    // listeners get mode 1 below.
                    if (obj.getType() == 2 && mTextChangeListener != null) {
                        mTextChangeListener.onChanged(settingInfo, 2);
                    } else if (obj.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(settingInfo, 2);
                    }
                }
            } else {
                mTextSettingInfo = settingInfo;

                if (mIsToolTip && mHoverPointer != null) { //ToolTip
                    // only when no tool type is in action 5
                    if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                            && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5)
                        mHoverPointer.setPointerDrawable(null);
                }
                // These defaults are written into the caller's object, because mTextSettingInfo
                // holds the same reference that was passed in.
                if (mTextSettingInfo != null) {
                    if (mTextSettingInfo.size < 0f) {
                        // A negative size is read as unset and scaled to the canvas width; e.g. a
                        // 1000-wide page gives 10 * (1000 / 200.0) = 50.
                        mTextSettingInfo.size = 10.0f * (float) (getCanvasWidth() / 200.0);
                    }
                    if (mTextSettingInfo.style < 0) {
                        mTextSettingInfo.style = 0;
                    }
                }
                if (mTextChangeListener != null) {
                    mTextChangeListener.onChanged(mTextSettingInfo, 1);
                }
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
                }
            }
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        SpenSettingTextInfo textSettingInfo;
        if (nativeCanvas == 0L) {
            textSettingInfo = null;
        } else if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            textSettingInfo = ((SpenTextBoxInterface) mControl).getTextSettingInfo();
        } else {
            // A fresh copy is returned so callers cannot alter the stored mTextSettingInfo through
            // it.
            textSettingInfo = new SpenSettingTextInfo();
            // The default size is scaled by canvas width the same way, but is fully overwritten
            // below whenever a stored text setting exists.
            textSettingInfo.size *= (float) (getCanvasWidth() / 200.0);
            if (mTextSettingInfo != null) {
                textSettingInfo.style = mTextSettingInfo.style;
                textSettingInfo.color = mTextSettingInfo.color;
                textSettingInfo.size = mTextSettingInfo.size;
                textSettingInfo.font = mTextSettingInfo.font;
                textSettingInfo.align = mTextSettingInfo.align;
                textSettingInfo.lineIndent = mTextSettingInfo.lineIndent;
                textSettingInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                textSettingInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                textSettingInfo.bulletType = mTextSettingInfo.bulletType;
                textSettingInfo.isRTLmode = mTextSettingInfo.isRTLmode;
            }
        }
        return textSettingInfo;
    }

    @Override

    public void setPenSettingInfo(SpenSettingPenInfo settingInfo) {
        // Changes are dropped while a stroke is being drawn, so the pen cannot change in the
        // middle of a stroke.
        if (nativeCanvas != 0L && !mIsStrokeDrawing && settingInfo != null) {
            Log.i("SpenGLInView", "<<=== setPenSettingInfo =====");
            Log.i("SpenGLInView", "setPenSettingInfo name=" + settingInfo.name);
            Log.i("SpenGLInView", "setPenSettingInfo size=" + settingInfo.size);
            Log.i("SpenGLInView", "setPenSettingInfo sizeLevel=" + settingInfo.sizeLevel);
            Log.i("SpenGLInView", "setPenSettingInfo color=" + settingInfo.color);
            // A non-zero sizeLevel replaces the given size, and the caller's settingInfo.size is
            // overwritten with the converted value.
            if (settingInfo.sizeLevel != 0) {
                settingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, settingInfo.name, settingInfo.sizeLevel);
                Log.i("SpenGLInView", "setPenSettingInfo size2=" + settingInfo.size);
            }
            Log.i("SpenGLInView", "===== setPenSettingInfo ===>>");
            // mPenInfo is updated here and also refreshed from native state in getPenSettingInfo;
            // sizeLevel and isEraserEnabled are kept only on this Java side.
            mPenInfo.name = settingInfo.name;
            mPenInfo.size = settingInfo.size;
            mPenInfo.sizeLevel = settingInfo.sizeLevel;
            mPenInfo.color = settingInfo.color;
            mPenInfo.isCurvable = settingInfo.isCurvable;
            mPenInfo.isEraserEnabled = settingInfo.isEraserEnabled;
            mPenInfo.advancedSetting = settingInfo.advancedSetting;

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(settingInfo.name, settingInfo.color, settingInfo.size));
                    // The hover point is only set when tool type 2 is in action 2 or 8, the same
                    // actions that get the pen drawable in setHoverPointer.
                    if (getToolTypeAction(2) == 2 ||
                            getToolTypeAction(2) == 8)
                        mHoverPointer.setPenHoverPoint(settingInfo.name);
                }
            }

            // The native pen is set after the pointer drawable is built, and the drawable uses
            // settingInfo directly, not values read back from native.
            Native_setPenStyle(nativeCanvas, settingInfo.name);
            Native_setPenColor(nativeCanvas, settingInfo.color);
            Native_setPenSize(nativeCanvas, settingInfo.size);
            Native_enablePenCurve(nativeCanvas, settingInfo.isCurvable);
            Native_setAdvancedSetting(nativeCanvas, settingInfo.advancedSetting);

            if (mNotePad != null) {
                mNotePad.setPenSettingInfo(settingInfo);
                // The note pad gets the drawable that was just set, so this must come after the
                // tooltip block above.
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if (mSpenHapticSound != null) {
                // The size is read back from native rather than taken from settingInfo, so the
                // haptic sound follows whatever the native side accepted.
                mSpenHapticSound.setPenSize(settingInfo.name, Native_getPenSize(nativeCanvas));
            }

            if (mPenChangeListener != null) {
                mPenChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo penSettingInfo;
        if (nativeCanvas == 0L) {
            penSettingInfo = null;
        } else {
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
            // A copy is returned so callers cannot change mPenInfo directly.
            penSettingInfo = new SpenSettingPenInfo(mPenInfo);
        }
        return penSettingInfo;
    }

    @Override

    public void setEraserSettingInfo(SpenSettingEraserInfo settingInfo) {
        // Eraser changes are dropped while erasing, in the same way as pen changes during a
        // stroke.
        if (nativeCanvas != 0L && !mIsEraserDrawing && settingInfo != null) {

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(settingInfo.size, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(settingInfo.size));
                    }
                }
            }

            Native_setEraserType(nativeCanvas, settingInfo.type);
            Native_setEraserSize(nativeCanvas, settingInfo.size);

            if (mSpenHapticSound != null) {
                // The eraser size is read back after it is set, so haptics use the native value.
                mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
            }

            if (mNotePad != null) {
                mNotePad.setEraserSettingInfo(settingInfo);
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) { //ToolTip
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
            if (mEraserChangeListener != null) {
                mEraserChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        SpenSettingEraserInfo eraserSettingInfo;
        if (nativeCanvas == 0L) {
            eraserSettingInfo = null;
        } else {
            eraserSettingInfo = new SpenSettingEraserInfo();
            eraserSettingInfo.size = Native_getEraserSize(nativeCanvas);
            eraserSettingInfo.type = Native_getEraserType(nativeCanvas);
        }
        return eraserSettingInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo settingInfo) {
        if (nativeCanvas != 0L) {
            // Unlike the pen, eraser and shape setters, a null info throws here instead of being
            // ignored.
            if (settingInfo == null) {
                SpenError.ThrowUncheckedException(7, " info instance must not be null");
            }

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 &&
                        getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    // Remover types 0 and 1 use pointer sizes 20 and 40; any other type leaves the
                    // previous drawable in place.
                    if (settingInfo.type == 0) {
                        if (mIsStretch)
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    20.0F, mStretchXRatio, mStretchYRatio));
                        else
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    } else if (settingInfo.type == 1) {
                        if (mIsStretch)
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    40.0F, mStretchXRatio, mStretchYRatio));
                        else
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }

            Native_setRemoverType(nativeCanvas, settingInfo.type);
            Native_setRemoverSize(nativeCanvas, settingInfo.size);

            if (mSpenHapticSound != null) {
                // The remover size is read back from native after it is set, for the haptic sound.
                mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
            }

            if (mNotePad != null) {
                mNotePad.setRemoverSettingInfo(settingInfo);
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) { //ToolTip
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if (mRemoverChangeListener != null) {
                mRemoverChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo removerSettingInfo;
        if (nativeCanvas == 0L) {
            removerSettingInfo = null;
        } else {
            removerSettingInfo = new SpenSettingRemoverInfo();
            removerSettingInfo.type = Native_getRemoverType(nativeCanvas);
            removerSettingInfo.size = Native_getRemoverSize(nativeCanvas);
        }
        return removerSettingInfo;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo settingInfo) {
        if (nativeCanvas != 0L) {
            // A null info throws here too, but only once a native canvas exists; with no canvas
            // the call is ignored.
            if (settingInfo == null) {
                SpenError.ThrowUncheckedException(7, " info instance must not be null");
            }

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 &&
                        getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(settingInfo.type));
                }
            }

            Native_setSelectionType(nativeCanvas, settingInfo.type);

            if (mSelectionChangeListener != null) {
                mSelectionChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        SpenSettingSelectionInfo selectionSettingInfo;
        if (nativeCanvas == 0L) {
            selectionSettingInfo = null;
        } else {
            selectionSettingInfo = new SpenSettingSelectionInfo();
            selectionSettingInfo.type = Native_getSelectionType(nativeCanvas);
        }
        return selectionSettingInfo;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo shapeSettingInfo) {
        if (nativeCanvas != 0L && shapeSettingInfo != null) {
            // Shape tools have no pointer image, so the drawable is cleared under the same
            // action-5 condition used for text.
            if (mIsToolTip && mHoverPointer != null) { //ToolTip
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5)
                    mHoverPointer.setPointerDrawable(null);
            }
            Native_setShapeLineSize(nativeCanvas, shapeSettingInfo.lineSize);
            Native_setShapeLineColor(nativeCanvas, shapeSettingInfo.lineColor);
            Native_enableShapeLineStroke(nativeCanvas, shapeSettingInfo.isStroke);

            Native_setShapeFillColor(nativeCanvas, shapeSettingInfo.fillColor);
            Native_enableShapeFill(nativeCanvas, shapeSettingInfo.isFillEnabled);

            if (mShapeChangeListener != null) {
                mShapeChangeListener.onChanged(shapeSettingInfo);
            }
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        SpenSettingShapeInfo shapeSettingInfo;
        if (nativeCanvas == 0L) {
            shapeSettingInfo = null;
        } else {
            shapeSettingInfo = new SpenSettingShapeInfo();
            shapeSettingInfo.lineSize = Native_getShapeLineSize(nativeCanvas);
            shapeSettingInfo.lineColor = Native_getShapeLineColor(nativeCanvas);
            shapeSettingInfo.fillColor = Native_getShapeFillColor(nativeCanvas);
            shapeSettingInfo.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            shapeSettingInfo.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }
        return shapeSettingInfo;
    }

}
