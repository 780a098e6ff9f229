package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Handler;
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
import java.util.Timer;

class SpenInfinityInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private Context mContext = null;
    private SpenHapticSound mSpenHapticSound;

    private SpenPageDoc mPageDoc = null;

    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;

    private SpenControlBase mControl;
    private SpenSettingPenInfo mPenInfo;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private boolean mIsStretch;
    private float mStretchXRatio;
    private float mStretchYRatio;

    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private boolean mEnableHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private boolean mIsTemporaryStroking;
    private Timer mShapeRecognitionTimer;
    private SpenAutoRecognizer mAutoRecognizer;
    private Handler mSetPageDocHandler;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;

    @Override
    public int getCanvasWidth() {
        // Reports 0 without a native canvas or page, which makes the size-derived text defaults 0.
        return nativeCanvas != 0 && mPageDoc != null ? mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return nativeCanvas != 0 && mPageDoc != null ? mPageDoc.getHeight() : 0;
    }

    @Override
    public void setBackgroundColorChangeListener(Object o,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // A null first argument leaves the current listener in place; passing a null listener with
        // a non-null first argument clears it.
        if (o == null) return;
        Log.d("SpenInfinityInView", "setBackgroundColorListener");
        this.mBackgroundColorChangeListener = listener;
        // The listener is told right away only if the current page's magic pen state differs from
        // the cached mMagicPenEnabled. The first call on an opaque page therefore sends nothing,
        // because the cache starts as true.
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            // Magic pen is available on an opaque background or a background image
            boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255 | mPageDoc.hasBackgroundImage();
            if (enable != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(enable);
                this.mMagicPenEnabled = enable;
            }
        }

    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo textsettinginfo) {
        if (this.nativeCanvas != 0L && textsettinginfo != null) {
            Log.d("SpenInfinityInView", "setTextSettingInfo()" + "\n" + "font size = " + textsettinginfo.size);
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    ((SpenTextBoxInterface)mControl).setTextSettingInfo(textsettinginfo);
                }

                // With a control active, listeners get mode 2 and the setting is not stored in
                // mTextSettingInfo. Type 2 objects go to the text listener and type 7 objects go
                // to the shape listener.
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(textsettinginfo, 2);
                        }
                    } else if (objectBase.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(textsettinginfo, 2);
                    }
                }
            } else {
                // The caller's object is stored by reference, so the defaults written below also
                // change the caller's object.
                this.mTextSettingInfo = textsettinginfo;
                // The hover pointer is cleared only when none of tool types 1 to 4 is mapped to
                // action 5. The same check guards every pointer update below.
                if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(null);
                }

                if (mTextSettingInfo != null) {
                    // A negative size means no size was given. It is scaled with the canvas width:
                    // on a 1000 wide canvas, 10 * 1000 / 200 = 50. With no canvas the width is 0,
                    // so the size becomes 0.
                    if (this.mTextSettingInfo.size < 0.0F) {
                        this.mTextSettingInfo.size = 10.0F * (float)((double)this.getCanvasWidth() / 200.0D);
                    }

                    // A negative style is clamped to 0.
                    if (this.mTextSettingInfo.style < 0) {
                        this.mTextSettingInfo.style = 0;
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
        SpenSettingTextInfo textsettinginfo;
        if (this.nativeCanvas == 0L) {
            textsettinginfo = null;
        } else {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                textsettinginfo = ((SpenTextBoxInterface)mControl).getTextSettingInfo();
            } else {
                SpenSettingTextInfo info = new SpenSettingTextInfo();
                // The default size is scaled with canvas width, the same rule as in
                // setTextSettingInfo. It is replaced whenever a stored setting exists.
                info.size *= (float)((double)this.getCanvasWidth() / 200.0D);
                if (this.mTextSettingInfo != null) {
                    info.style = this.mTextSettingInfo.style;
                    info.color = this.mTextSettingInfo.color;
                    info.size = this.mTextSettingInfo.size;
                    info.font = this.mTextSettingInfo.font;
                    info.align = this.mTextSettingInfo.align;
                    info.lineIndent = this.mTextSettingInfo.lineIndent;
                    info.lineSpacing = this.mTextSettingInfo.lineSpacing;
                    info.lineSpacingType = this.mTextSettingInfo.lineSpacingType;
                    info.bulletType = this.mTextSettingInfo.bulletType;
                    info.isRTLmode = this.mTextSettingInfo.isRTLmode;
                }

                textsettinginfo = info;
            }

        }
        return textsettinginfo;
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        // Changes are ignored while a stroke is being drawn, so a stroke in progress keeps one
        // pen.
        if(nativeCanvas != 0 && !mIsStrokeDrawing && penInfo != null) {
            Log.i("SpenInfinityInView", "<<=== setPenSettingInfo =====");
            Log.i("SpenInfinityInView", "setPenSettingInfo name=" + penInfo.name);
            Log.i("SpenInfinityInView", "setPenSettingInfo size=" + penInfo.size);
            Log.i("SpenInfinityInView", "setPenSettingInfo sizeLevel=" + penInfo.sizeLevel);
            Log.i("SpenInfinityInView", "setPenSettingInfo color=" + penInfo.color);
            // A non-zero size level takes precedence: size is recomputed from it and written back
            // into the caller's object.
            if(penInfo.sizeLevel != 0) {
                penInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penInfo.name, penInfo.sizeLevel);
                Log.i("SpenInfinityInView", "setPenSettingInfo size2=" + penInfo.size);
            }

            Log.i("SpenInfinityInView", "===== setPenSettingInfo ===>>");
            mPenInfo.name = penInfo.name;
            mPenInfo.size = penInfo.size;
            mPenInfo.sizeLevel = penInfo.sizeLevel;
            mPenInfo.color = penInfo.color;
            mPenInfo.isCurvable = penInfo.isCurvable;
            mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
            mPenInfo.advancedSetting = penInfo.advancedSetting;
            if(mIsToolTip && mHoverPointer != null) {
                if(mToolTip != null) {
                    if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penInfo.name, penInfo.color, penInfo.size));

                        // The pen hover point follows the pen name only when tool type 2 uses
                        // action 2 or 8.
                        if(getToolTypeAction(2) == 2 || getToolTypeAction(2) == 8) {
                            mHoverPointer.setPenHoverPoint(penInfo.name);
                        }
                    }
                }
            }

            Native_setPenStyle(nativeCanvas, penInfo.name);
            Native_setPenColor(nativeCanvas, penInfo.color);
            Native_setPenSize(nativeCanvas, penInfo.size);
            Native_enablePenCurve(nativeCanvas, penInfo.isCurvable);
            Native_setAdvancedSetting(nativeCanvas, penInfo.advancedSetting);
            if(mNotePad != null) {
                mNotePad.setPenSettingInfo(penInfo);
                if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if(mSpenHapticSound != null) {
                // The haptic sound gets the size read back from native code, which may differ from
                // the requested size.
                mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(nativeCanvas));
            }

            if(mPenChangeListener != null) {
                mPenChangeListener.onChanged(penInfo);
            }
        }

    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo penInfo;
        if(nativeCanvas == 0) {
            penInfo = null;
        } else {
            // Native values override the cache; sizeLevel and isEraserEnabled are not read back
            // and keep their last set values. The cache is copied so callers cannot change it.
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
            penInfo = new SpenSettingPenInfo(mPenInfo);
        }

        return penInfo;
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        // Changes are ignored while erasing is in progress.
        if(nativeCanvas != 0 && !mIsEraserDrawing && eraserInfo != null) {
            if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    // In stretch mode the pointer image is scaled by the stretch ratios so it
                    // matches the displayed size.
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size));
                    }
                }
            }

            Native_setEraserType(nativeCanvas, eraserInfo.type);
            Native_setEraserSize(nativeCanvas, eraserInfo.size);
            if(mSpenHapticSound != null) {
                mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
            }

            if(mNotePad != null) {
                mNotePad.setEraserSettingInfo(eraserInfo);
                if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if(mEraserChangeListener != null) {
                mEraserChangeListener.onChanged(eraserInfo);
            }
        }

    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        SpenSettingEraserInfo eraserInfo;
        if(nativeCanvas == 0) {
            eraserInfo = null;
        } else {
            eraserInfo = new SpenSettingEraserInfo();
            eraserInfo.size = Native_getEraserSize(nativeCanvas);
            eraserInfo.type = Native_getEraserType(nativeCanvas);
        }

        return eraserInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo removerInfo) {
        if(nativeCanvas == 0) return;
        // Unlike the pen and eraser setters, a null setting throws here instead of being ignored.
        // This check comes after the canvas check, so null is accepted silently when there is no
        // canvas.
        if (removerInfo == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }

        if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                // The pointer drawable has a fixed size per remover type, 20 for type 0 and 40 for
                // type 1, no matter what removerInfo.size is; any other type leaves the pointer
                // unchanged.
                if(removerInfo.type == 0) {
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0F, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }
                } else if(removerInfo.type == 1) {
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0F, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }
        }

        Native_setRemoverType(nativeCanvas, removerInfo.type);
        Native_setRemoverSize(nativeCanvas, removerInfo.size);
        if(mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if(mNotePad != null) {
            mNotePad.setRemoverSettingInfo(removerInfo);
            if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if(mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(removerInfo);
        }

    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo removerInfo;
        if(nativeCanvas == 0) {
            removerInfo = null;
        } else {
            removerInfo = new SpenSettingRemoverInfo();
            removerInfo.type = Native_getRemoverType(nativeCanvas);
            removerInfo.size = Native_getRemoverSize(nativeCanvas);
        }

        return removerInfo;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo selectionInfo) {
        if(nativeCanvas == 0) return;
        // Same null rule as setRemoverSettingInfo: it throws only when a canvas exists.
        if (selectionInfo == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }

        if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(selectionInfo.type));
            }
        }

        Native_setSelectionType(nativeCanvas, selectionInfo.type);
        if(this.mSelectionChangeListener != null) {
            this.mSelectionChangeListener.onChanged(selectionInfo);
        }

    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        SpenSettingSelectionInfo selectionInfo;
        if(nativeCanvas == 0) {
            selectionInfo = null;
        } else {
            selectionInfo = new SpenSettingSelectionInfo();
            selectionInfo.type = Native_getSelectionType(nativeCanvas);
        }

        return selectionInfo;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo shapeInfo) {
        if(nativeCanvas != 0 && shapeInfo != null) {
            // Shape tools have no hover pointer image, so the pointer is cleared.
            if(mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }

            Native_setShapeLineSize(nativeCanvas, shapeInfo.lineSize);
            Native_setShapeLineColor(nativeCanvas, shapeInfo.lineColor);
            Native_enableShapeLineStroke(nativeCanvas, shapeInfo.isStroke);
            Native_setShapeFillColor(nativeCanvas, shapeInfo.fillColor);
            Native_enableShapeFill(nativeCanvas, shapeInfo.isFillEnabled);
            if(mShapeChangeListener != null) {
                mShapeChangeListener.onChanged(shapeInfo);
            }
        }

    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        SpenSettingShapeInfo shapeInfo;
        if(nativeCanvas == 0) {
            shapeInfo = null;
        } else {
            shapeInfo = new SpenSettingShapeInfo();
            shapeInfo.lineSize = Native_getShapeLineSize(nativeCanvas);
            shapeInfo.lineColor = Native_getShapeLineColor(nativeCanvas);
            shapeInfo.fillColor = Native_getShapeFillColor(nativeCanvas);
            shapeInfo.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            shapeInfo.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }

        return shapeInfo;
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        if(nativeCanvas == 0) return false;
        // A page equal to the current one counts as success, and nothing is reset or redrawn.
        if(pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        }

        // A closed page is refused before any state is torn down, so the current page stays
        // intact.
        if(pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        }

        // A page change is refused while a native or image animation is running; unlike the
        // animated overload, this one does not close a running animation.
        if(Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if(mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // Any pending shape recognition is cancelled before the page changes, so it cannot run
        // against the new page.
        if(mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if(mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            this.cancelStrokeFrame();
        }

        if(mNotePad != null) {
            if(mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }

        if(mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        // Any active control is closed before mPageDoc is replaced, while it still belongs to the
        // old page.
        closeControl();
        // A null page gives a zero bitmap size; otherwise the bitmap size follows the new page.
        if(pageDoc != null) {
            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();
        } else {
            mBitmapWidth = 0;
            mBitmapHeight = 0;
        }

        mPageDoc = pageDoc;
        // Same magic pen rule as in setBackgroundColorChangeListener. The listener is told only
        // when the enabled state actually changes, so repeated pages with the same background send
        // no callback.
        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255;
            boolean hasBackgroundImage = mPageDoc.hasBackgroundImage();
            enable = enable | hasBackgroundImage;
            if(enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                this.mMagicPenEnabled = enable;
            }
        }

        // When the native side rejects the page, mPageDoc is cleared so the Java state never
        // points at a page the canvas did not take; the canvas size fields set above are left as
        // they were.
        if(Native_setPageDoc(nativeCanvas, mPageDoc, isUpdate)) {
            if(isUpdate) {
                // The handler is posted only when an update was requested and the native call
                // succeeded.
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            mPageDoc = null;
        }

        // Runs even when the page was rejected or is null, so the zoom state always matches the
        // current size.
        deltaZoomSizeChanged();
        return true;
    }

    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int effect, float offset) {
        if(nativeCanvas == 0) return false;
        if(pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        } else if(pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        } else {
            // A running image animation is closed rather than refused, unlike the two-argument
            // overload.
            if(mImageAnimation != null && mImageAnimation.isWorking()) {
                mImageAnimation.close();
            }

            if(mSpenHapticSound != null && mEnableHapticSound) {
                mSpenHapticSound.registerPensoundSolution();
            }

            if(mIsTemporaryStroking) {
                this.stopTemporaryStroke();
            }

            if(mStrokeFrame != null) {
                this.cancelStrokeFrame();
            }

            if(mNotePad != null) {
                if(mNotePad.isEnabled()) {
                    stopZoomPad();
                }
            }

            Log.d("SpenInfinityInView", "setPageDoc, direction=" + direction);
            Native_setAnimationType(nativeCanvas, effect);
            boolean isMemoryEnough = true;
            // The screenshot of the current page must be taken before closeControl() and before
            // mPageDoc is replaced, because it captures what is on screen now.
            if(!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
                Log.e("SpenInfinityInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
                isMemoryEnough = false;
            }

            closeControl();
            mPageDoc = pageDoc;
            // The pan is reset before the new page is applied, so the page appears at the vertical
            // offset the caller passed rather than at the old page's pan.
            Native_setPan(nativeCanvas, 0.0F, offset, false);
            if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255;
                boolean hasBackgroundImage = mPageDoc.hasBackgroundImage();
                enable = enable | hasBackgroundImage;
                if(enable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(enable);
                    this.mMagicPenEnabled = enable;
                }
            }

            // If the first screenshot could not be taken, no animation runs: the page is set with
            // update enabled and the handler is posted, or mPageDoc is cleared if the native call
            // fails.
            if(isMemoryEnough) {
                Native_setPageDoc(nativeCanvas, mPageDoc, false);
                // The second screenshot is taken after the new page is set, so the animation has a
                // before and an after image; if it fails, the handler is posted instead of
                // starting the animation.
                if(!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
                    Log.e("SpenInfinityInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                    mSetPageDocHandler.sendEmptyMessage(0);
                } else {
                    Native_startAnimation(nativeCanvas, direction);
                }
            } else if(Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                mPageDoc = null;
            }

            return true;
        }
    }
}
