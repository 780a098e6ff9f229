package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Paint;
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

/**
 * Bridges the view's settings API to a native canvas addressed by nativeCanvas; nearly every
 * method is a no-op, or returns 0 or null, while that handle is 0.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks
{
    private SpenGLImageAnimation mImageAnimation; //image animation effect related jni
    private boolean mIsEraserDrawing;
    private SpenControlBase mControl; // pen object control
    /* setting info */
    private SpenEraserChangeListener mEraserChangeListener; // eraser change listener
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener; // magic pen change listener
    private boolean mMagicPenEnabled = true;
    private SpenSettingTextInfo mTextSettingInfo; // text setting information
    private SpenSettingPenInfo mPenInfo; // pen setting information
    private SpenRemoverChangeListener mRemoverChangeListener; // remover change listener
    private SpenPenChangeListener mPenChangeListener; // pen change listener
    private SpenSelectionChangeListener mSelectionChangeListener; // selection change listener
    private SpenShapeChangeListener mShapeChangeListener; // shape change listener
    private SpenTextChangeListener mTextChangeListener; // text change listener
    private SpenAutoRecognizer mAutoRecognizer; // auto recognition class
    private SpenPageDoc mPageDoc;
    private Context mContext = null;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame; // stroke frame data
    private boolean mIsStrokeDrawing;
    private boolean mIsTemporaryStroking;
    private SpenNotePad mNotePad;
    private SpenGLPageDragHandler mPageDragHandler;
    private SpenHoverPointerIconWrapper mHoverPointer;
    private SpenToolTip mToolTip;
    private boolean mIsToolTip;
    private Paint mBlackPaint;
    private boolean mIsStretch;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private Timer mShapeRecognitionTimer;

    // Native c++ canvas instance
    private long nativeCanvas;

    private boolean mEnableHapticSound; // enable sound

    private Handler mSetPageDocHandler;

    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas!= 0) {
            mBlackPaint.setColor(color);
            Native_setBlankColor(nativeCanvas, color);
            if(mPageDragHandler != null){
                mPageDragHandler.setPaint(mBlackPaint);
            }
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            return mBlackPaint.getColor();
        }
    }

    @Override
    public int getCanvasWidth() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            if(mPageDoc != null) {
                return mPageDoc.getWidth();
            }
            return 0;
        }
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            if(mPageDoc != null) {
                return mPageDoc.getHeight();
            }
            return 0;
        }
    }

    @Override
    public void setBackgroundColorChangeListener(Object mainLayer, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (mainLayer != null) {
            Log.d("SpenHwuiInView", "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean isMagicEnable = false;

                // Magic pen is enabled when the background is fully opaque (alpha byte 255, e.g.
                // 0xFF123456 >> 24 & 0xff = 255) or the page has a background image. The
                // non-short-circuit | still evaluates hasBackgroundImage().
                if (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                        mPageDoc.hasBackgroundImage()) {
                    isMagicEnable = true;
                }
                // The listener fires only on a change of state, so repeated calls with the same
                // page do not re-notify.
                if (isMagicEnable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(isMagicEnable);
                    mMagicPenEnabled = isMagicEnable;
                }
            }
        }
    }
    
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo info) {
        // Ignored until the native canvas exists. A null info is silently dropped rather than
        // rejected.
        if (nativeCanvas == 0 || info == null) return;
       
        Log.d("SpenHwuiInView", "setTextSettingInfo()" + "\n" +
                "font size = " + info.size);
        
        // With an active control, the settings go to that control and its listeners (mode 2) and
        // are not kept in mTextSettingInfo. Without one they become the default for new text (mode
        // 1).
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
            }
            
            SpenObjectBase object = mControl.getObjectBase();
            if (object != null) {
                // Object type 2 notifies the text listener and type 7 the shape listener; other
                // types only get setTextSettingInfo when the control is a text box.
                if (object.getType() == 2 &&
                        mTextChangeListener != null) {
                    mTextChangeListener.onChanged(info, 2);
                } else if (object.getType() == 7 &&
                        mShapeChangeListener != null) {
                    mShapeChangeListener.onTextChanged(info, 2);
                }
            }
        } else {
            mTextSettingInfo = info;
            // The hover pointer is cleared only when none of tool types 1 to 4 has action 5. The
            // same gate guards every pointer update below.
            if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }

            // The info object is stored by reference, so these normalisations also change the
            // caller's instance.
            if (mTextSettingInfo != null) {
                // A negative size means "unset". It is derived from canvas width at 10 per 200
                // pixels, e.g. a 1080-wide page gives 54.0.
                if (mTextSettingInfo.size < 0) {
                    double fontScale = (double) getCanvasWidth() / 200;
                    mTextSettingInfo.size = 10.0f * (float) fontScale;
                }
                // A negative style falls back to 0.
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

	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
        SpenSettingTextInfo settingTextInfo = null;

        if(nativeCanvas != 0) {
            // A text-box control reports its own settings; otherwise a fresh copy is built so
            // callers cannot mutate the stored defaults.
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                settingTextInfo = ((SpenTextBoxInterface) mControl).getTextSettingInfo();
            } else {
                settingTextInfo = new SpenSettingTextInfo();
                // The scaled default size applies only when no text settings were stored.
                // Otherwise it is overwritten by the stored size below.
                settingTextInfo.size *= (float) ((double) getCanvasWidth() / 200);
                if (mTextSettingInfo != null) {
                    settingTextInfo.style = mTextSettingInfo.style;
                    settingTextInfo.color = mTextSettingInfo.color;
                    settingTextInfo.size = mTextSettingInfo.size;
                    settingTextInfo.font = mTextSettingInfo.font;
                    settingTextInfo.align = mTextSettingInfo.align;
                    settingTextInfo.lineIndent = mTextSettingInfo.lineIndent;
                    settingTextInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                    settingTextInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                    settingTextInfo.bulletType = mTextSettingInfo.bulletType;
                    settingTextInfo.isRTLmode = mTextSettingInfo.isRTLmode;
                }
            }
        }
        // Null when the native canvas is not created.
        return settingTextInfo;
	}

	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
        // Changes are refused while a stroke is being drawn, so the pen cannot switch mid-stroke.
        if (nativeCanvas == 0 || mIsStrokeDrawing || info == null) return;
        Log.i("SpenHwuiInView", "<<=== setPenSettingInfo =====");
        Log.i("SpenHwuiInView", "setPenSettingInfo name="+info.name);
        Log.i("SpenHwuiInView", "setPenSettingInfo size="+info.size);
        Log.i("SpenHwuiInView", "setPenSettingInfo sizeLevel="+info.sizeLevel);
        Log.i("SpenHwuiInView", "setPenSettingInfo color="+info.color);
        // A nonzero size level overrides the given size and writes the converted value back into
        // the caller's info.
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i("SpenHwuiInView", "setPenSettingInfo size2="+info.size);
        }
        Log.i("SpenHwuiInView", "===== setPenSettingInfo ===>>");
        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;

        // The tooltip cursor is drawn from the cached pen values; the pen hover point is set only
        // when tool type 2 uses action 2 or 8.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(mPenInfo.name, mPenInfo.color, mPenInfo.size));
            if (getToolTypeAction(2) == 2 ||
                    getToolTypeAction(2) == 8) {
                mHoverPointer.setPenHoverPoint(mPenInfo.name);
            }
        }
        // The native canvas is updated after mPenInfo, so getPenSettingInfo reads back the same
        // values.
        Native_setPenStyle(nativeCanvas, mPenInfo.name);
        Native_setPenColor(nativeCanvas, mPenInfo.color);
        Native_setPenSize(nativeCanvas, mPenInfo.size);
        Native_enablePenCurve(nativeCanvas, mPenInfo.isCurvable);
        Native_setAdvancedSetting(nativeCanvas,mPenInfo.advancedSetting);

        if(mNotePad != null) {
            mNotePad.setPenSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if(mSpenHapticSound != null){
            // Haptics use the size as read back from native, which may differ from the requested
            // size.
            mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
        }

        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
	}

	/**
	 * Refreshes the cached pen from native and returns a copy; sizeLevel and isEraserEnabled keep
	 * their last set values.
	 */
	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo info = null;

        if (nativeCanvas != 0) {
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

            info = new SpenSettingPenInfo(mPenInfo);
        }

        return info;
	}

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info)
    {
        // Eraser changes are refused while erasing is in progress.
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) return;

        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            // In stretch mode the cursor image is scaled by the stretch ratios so it matches the
            // displayed size.
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
            }
        }

        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);

        if(mSpenHapticSound != null){
            // Haptics take the native size, not info.size.
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if(mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo()
    {
        SpenSettingEraserInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingEraserInfo();
            info.size = Native_getEraserSize(nativeCanvas);
            info.type = Native_getEraserType(nativeCanvas);
        }
        return info;
    }


	@Override
	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        // Unlike pen and eraser, a null info here raises an unchecked error instead of returning
        // quietly.
        if (nativeCanvas == 0) return;
        if (info == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            // The cursor size depends only on the remover type: 20 for type 0, 40 for type 1.
            // Other types leave the pointer unchanged.
            if (info.type == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (info.type == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
        }

        Native_setRemoverType(nativeCanvas, info.type);
        Native_setRemoverSize(nativeCanvas, info.size);
        if(mSpenHapticSound != null){
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }
        if(mNotePad != null) {
            mNotePad.setRemoverSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }
        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingRemoverInfo();
            info.type = Native_getRemoverType(nativeCanvas);
            info.size = Native_getRemoverSize(nativeCanvas);
        }
        return info;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info)
    {
        if (nativeCanvas == 0) return;
        if (info == null) {
            // A null info raises an unchecked error once the canvas exists.
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
        }

        Native_setSelectionType(nativeCanvas, info.type);

        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo()
    {
        SpenSettingSelectionInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingSelectionInfo();
            info.type = Native_getSelectionType(nativeCanvas);
        }
        return info;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info)
    {
        // Shape settings drop the hover cursor image instead of drawing a tool tip.
        if (nativeCanvas == 0|| info == null) return;

        if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(null);
        }

        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);
        
        if (mShapeChangeListener != null) {
            mShapeChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo()
    {
        SpenSettingShapeInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingShapeInfo();
            info.lineSize = Native_getShapeLineSize(nativeCanvas);
            info.lineColor = Native_getShapeLineColor(nativeCanvas);
            info.fillColor = Native_getShapeFillColor(nativeCanvas);
            info.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            info.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }
        return info;
    }

    /**
     * Synchronized to serialise page swaps. It returns false when there is no canvas, a null or
     * closed page, or an animation in progress, and true for the same page.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean animationEnable) {
        boolean result = false;
        if (nativeCanvas== 0)
            return false;

        // A null page also detaches the current page from native.
        if (pageDoc == null) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, null, animationEnable);
            mPageDoc = null;
            return false;
        } else if (pageDoc.equals(mPageDoc)) {
            Log.e("SpenHwuiInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // Pending recognition, temporary strokes, stroke frames and the zoom pad all belong to the
        // old page. They are stopped before the swap so none of them writes into the new one.
        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        // The control is closed before the bitmap is rebuilt for the new page size.
        closeControl();
        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isMagicEnable = false;

            if (((mPageDoc.getBackgroundColor() >> 24) &0xff) == 255
                    | mPageDoc.hasBackgroundImage()) {
                isMagicEnable = true;
            }
            if (isMagicEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicEnable);
                mMagicPenEnabled = isMagicEnable;
            }
        }

        // If native rejects the page, mPageDoc is cleared, but the method still reports true. The
        // handler message follows only an animated success.
        if (Native_setPageDoc(nativeCanvas, mPageDoc, animationEnable)) {
            if (animationEnable) {
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            mPageDoc = null;
        }
        result = true;
        return result;
    }

    /**
     * Animated page turn: the screen is captured before and after the swap, then the effect is
     * played. It falls back to an instant switch when memory for the screenshots runs out. This
     * overload is not synchronized and does not cancel the shape recognition timer or close the
     * auto recognizer.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int type, int effect, float panY) {
        boolean result = false;

        if (nativeCanvas== 0)
            return false;

        if (pageDoc == null) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, pageDoc, false);
            mPageDoc = null;
            return false;
        } else if (pageDoc.equals(mPageDoc)) {
            Log.e("SpenHwuiInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenHwuiInView", "setPageDoc, direction=" + type);
        Native_setAnimationType(nativeCanvas, effect);
        // Takes the "before" screenshot. A false result disables the animation for this call.
        boolean animationEnable = Native_saveScreenshotForAnimation(nativeCanvas, true);

        if (!animationEnable) {
            Log.e("SpenHwuiInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
        }

        closeControl();

        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        // The new page starts at pan x 0 with the requested vertical offset.
        Native_setPan(nativeCanvas, 0.f, panY, false);

        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isMagicEnable = false;

            if (((mPageDoc.getBackgroundColor() >> 24) &0xff) == 255
                    | mPageDoc.hasBackgroundImage()) {
                isMagicEnable = true;
            }
            if (isMagicEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicEnable);
                mMagicPenEnabled = isMagicEnable;
            }
        }

        result = true;

        // The page is set without animation so the "after" screenshot shows it. If that capture
        // fails the handler is notified in place of the animation.
        if (animationEnable) {
            Native_setPageDoc(nativeCanvas, mPageDoc, false);
            animationEnable = Native_saveScreenshotForAnimation(nativeCanvas, false);
            if (animationEnable == false) {
                Log.e("SpenHwuiInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                Native_startAnimation(nativeCanvas, type);
            }
        } else if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
            result = true;
            mSetPageDocHandler.sendEmptyMessage(0);
        } else {
            mPageDoc= null;
        }

        return result;
    }


}
