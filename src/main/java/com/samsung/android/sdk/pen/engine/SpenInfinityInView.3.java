package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlBase mControl;
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private long mHoverEnterTime;
    private SpenHyperTextSpan mHoverSpan;

    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private boolean mIsStretch;
    private int mStretchWidth;
    private int mStretchHeight;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private boolean mIsTouchPre;

    private SpenHapticSound mSpenHapticSound;

    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas != 0) {
            // Set MaxDeltaX, MaxDeltaY

            if (mIsStretch) { //CanvasStretch
                // In stretch mode the pan limit is measured on the stretched page and converted
                // back to page units by dividing by the stretch ratio.
                mMaxDeltaX = (float) (((float) mStretchWidth) -
                        (mScreenWidth / mRatio)) / mStretchXRatio;
            } else {
                // Maximum pan is the page width minus the visible width in page units; e.g. bitmap
                // 2000, screen 1000 at ratio 2 shows 500 units, so mMaxDeltaX is 1500.
                mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
            }
            // A page narrower than the visible area would give a negative limit; clamp to 0 so the
            // page cannot pan, and pull the current delta back inside the new limit.
            if (mMaxDeltaX < 0)
                mMaxDeltaX = 0;
            if (mDeltaX > mMaxDeltaX)
                mDeltaX = mMaxDeltaX;

            // A positive getMaxHeight() overrides the height derived from the bitmap, so the
            // vertical pan limit is taken from it directly.
            if(getMaxHeight() > 0) {
                mMaxDeltaY = getMaxHeight();
            } else {
                if (mIsStretch) { //CanvasStretch
                    mMaxDeltaY = (float)(((float)mStretchHeight) - (mScreenHeight/mRatio)) / mStretchYRatio;
                } else {
                    mMaxDeltaY = mBitmapHeight - mScreenHeight/mRatio;
                }
            }

            // Same clamping as the horizontal axis: the limit is never negative and mDeltaY never
            // exceeds it.
            if(mMaxDeltaY < 0)
                mMaxDeltaY = 0;
            if(mDeltaY > mMaxDeltaY)
                mDeltaY = mMaxDeltaY;

            if (mIsStretch) { //CanvasStretch
                mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
                mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
            } else {
                mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
                mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
            }
            // Width of the drawn area is the smaller of the scaled bitmap and the screen; e.g. a
            // 1000px bitmap at ratio 0.5 is 500px wide, so on a 1080px screen it takes 500px and
            // is centered by the next line.
            mRtoBmpItstScrWidth  = (mRatioBitmapWidth < mScreenWidth) ? mRatioBitmapWidth : mScreenWidth;
            mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight) ? mRatioBitmapHeight : mScreenHeight;
            mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);

            // With no notepad or an enabled notepad, mScreenStartY keeps its previous value; the
            // vertical centering below runs only when a notepad exists and is disabled.
            if (mNotePad == null || mNotePad.isEnabled()) {
                return;
            }
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    /**
     * Recomputes the pan limits and screen layout first, then pushes the clamped values to the
     * gesture detector, scroll bar and haptic helper so all of them agree.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            if (getMaxHeight() > 0) {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, getMaxHeight());
            } else {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
            }
        }
        if (mScroll != null) {
            // The scroll bar's vertical range excludes one visible screen height in page units, so
            // the thumb ends when the last screen is reached.
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY - (mRtoBmpItstScrHeight / mRatio), mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d("SpenInfinityInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio
                + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY
                + ", ScreenWidth : " + mRtoBmpItstScrWidth + ", ScreenHeight : "+ mRtoBmpItstScrHeight);
    }

    /**
     * Ignored until the native canvas exists. The dotted line and highlight are updated before the
     * limits are recomputed, and listeners see the raw dx/dy/r while internal state uses the
     * clamped deltas.
     */
    private void onZoom(float dx, float dy, float r) {
        if (nativeCanvas == 0) {
            return;
        }
        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = r;

        updateDottedLine();
        updateHighlight();

        deltaZoomSizeChanged();

        if (mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if (mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(dx, dy, r);
        }

        if (mControl != null) {
            // Text box and shape controls refit their geometry to the new zoom before the generic
            // onZoom is called.
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }
            mControl.onZoom();
        }
    }

    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenInfinityInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                // The control's pixel is read in screen coordinates, so the canvas offset is added
                // to the view-relative point.
                int pixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                if (pixel != 0) {
                    // Blend the control's pixel over the picked color
                    float ratio = Color.alpha(pixel) / 255.0f;
                    float iRatio = 1.0f - ratio;
                    color = Color.argb(255,
                            (int)(Color.red(pixel) * ratio + Color.red(color) * iRatio),
                            (int)(Color.green(pixel) * ratio + Color.green(color) * iRatio),
                            (int)(Color.blue(pixel) * ratio + Color.blue(color) * iRatio)
                    );
                }
            }
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }
    /**
     * Both listeners are notified; the plain replay listener does not receive the layer id.
     */
    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    private void onCompleted() {
        Log.d("SpenInfinityInView" , "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Returns true when a control was created or the listener vetoed creation; false on an
     * unchanged selection, a control that rejects touch, an empty or null list, a null object, or
     * a failed selectObject.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> selList, int toolType, int type, float x, float y, int targetPointer) {
        if (mControl != null && type == 0) {
            // Re-selecting the same list with type 0 keeps the existing control instead of
            // recreating it.
            if (selList.equals(mSelectObjectList)) {
                return false;
            }
        }

        if (mControl != null) {
            if (mControl.isTouchEnabled() == false) {
                return false;
            }
            // The current control is closed before the new selection replaces mSelectObjectList.
            closeControl();
        }

        // mSelectObjectList is dereferenced here, so it must be non-null on entry.
        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<>();
        }

        // The field holds the caller's list, even a null or empty one that leads to an early
        // return below.
        mSelectObjectList = selList;
        if (selList == null) {
            Log.d("SpenInfinityInView", "onSelectObject ObjectList is nulll");
            return false;
        }
        if (selList.size() == 0) {
            Log.d("SpenInfinityInView", "onSelectObject : selected list size is zero.");
            return false;
        }


        ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menu = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> style = new ArrayList<Integer>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);
        Rect relativeRect;
        SpenObjectBase object;

        // print selList
        Log.d("SpenInfinityInView", "onSelectObject : objectList.size() =" + selList.size());
        for (int index = 0; index < selList.size(); index++) {
            object = selList.get(index);
            if (object == null) {
                Log.d("SpenInfinityInView", "onSelectObject : object is null.");
                return false;
            }
            relativeRect = new Rect();
            // Each object's rect is mapped to screen space with the current pan and zoom; the
            // union gives the bounding box of the whole selection.
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    object.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);
            relativeObjectRectList.add(relativeRect);
            boundaryRect.union(relativeRect);
        }
        Log.d("SpenInfinityInView", "onSelectObject : boundaryRect finished");
        // Default style 0; the control listener may replace it before it is applied.
        style.add(0);

        /*
         * If new control is multiple select
         * if(selList.size() > 1)
         * Else
         * Switch(objectType)
         * case STROKE : create stroke control
         * case IMAGE : create image control
         * case TEXTBOX : create textBox control
         * case CONTAINER : create container control
         * case SHAPE : create shape control
         * case LINE : create line control
         */
        if (selList.size() > 1) {
            if (mControlListener != null) {
                // A false return from onCreated cancels the control but still reports the
                // selection as handled.
                if (!mControlListener.onCreated(selList, relativeObjectRectList, menu, style, type, point)) {
                    // Stop to create new control
                    return true;
                }
            }

            /*
             * When getSpenObjectList does not select
             * selectObject on here.
             */
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(selList);
                } catch (IllegalArgumentException e) {
                    // Either failure aborts without creating a control.
                    Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(style.get(0));
            control.setContextMenu(menu);
            control.setObject(selList);
            control.setDrawHighlight(true);

            setControl(control);
            return true;
        }

        object = selList.get(0);
        SpenControlBase control = null;

        /*
         * When getSpenObjectList does not select
         * selectObject on here.
         */
        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        switch (object.getType()) {
            case 3:
                Log.d("SpenInfinityInView", "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage)control).setObject((SpenObjectImage) object);
                break;
            case 1:
                Log.d("SpenInfinityInView", "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke)control).setObject((SpenObjectStroke) object);
                control.setDrawHighlight(true);
                break;
            case 4:
                Log.d("SpenInfinityInView", "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer)control).setObject((SpenObjectContainer) object);
                break;
            case 2:
                Log.d("SpenInfinityInView", "TYPE_TEXT_BOX");

                boolean isTextBoxEditable = true;
                // A text box is read-only while any of tool types 1 to 4 maps to action 6, and
                // also for select type 2.
                if (getToolTypeAction(1) == 6 ||
                        getToolTypeAction(2) == 6 ||
                        getToolTypeAction(3) == 6 ||
                        getToolTypeAction(4) == 6) {
                    isTextBoxEditable = false;
                }

                if (type == 2) {
                    isTextBoxEditable = false;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }

                // Text settings are copied from the object so later text input matches it.
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox)control).setObject((SpenObjectTextBox) object);

                // Soft input is only enabled for an editable text box selected with press type 0
                if (type == 0) {
                    if (isTextBoxEditable) {
                        ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                    }
                }

                ((SpenControlTextBox)control).setEditable(isTextBoxEditable);
                break;
            case 7:
                Log.d("SpenInfinityInView", "TYPE_SHAPE");

                boolean isShapeEditable = false;
                // A shape becomes editable only when a tool type maps to action 7 and the select
                // type is 1.
                if (getToolTypeAction(1) == 7 ||
                        getToolTypeAction(2) == 7 ||
                        getToolTypeAction(3) == 7) {

                    //prevent to generate editable on dragging out screen
                    if (type == 1) {
                        isShapeEditable = true;
                    }
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }

                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);

                if (isShapeEditable) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }

                ((SpenControlShape) control).setEditable(isShapeEditable);
                break;
            case 8:
                Log.d("SpenInfinityInView", "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine)control).setObject((SpenObjectLine)object);
                break;
        }

        // For a single object the listener runs after the control is built, so a veto discards the
        // built control.
        if (mControlListener != null) {
            if (!mControlListener.onCreated(selList, relativeObjectRectList, menu, style, type, point)) {
                // Stop to create new control
                return true;
            }
        }

        // An object type outside the handled cases leaves control null and the method returns
        // false.
        if (control != null) {
            control.setStyle(style.get(0));
            control.setContextMenu(menu);
            control.setFocusable(true);
            control.requestFocus();

            // When the control gains focus, forward a DPAD_RIGHT key event to it
            control.setNextFocusDownId(240784);
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View arg0, boolean arg1) {
                    // The listener reads the mControl field rather than the captured control, so
                    // the key goes to whatever control is current when focus arrives.
                    if (arg1 && mControl != null) {
                        mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                }

            });

            setControl(control);
            return true;
        } else {
            return false;
        }

    }



    private void onHyperText(String text, int style, int runtimeHandle) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase spenObject = mPageDoc.getObjectByRuntimeHandle(runtimeHandle);
            // spenObject is dereferenced without a null check, so the runtime handle must resolve
            // to an object.
            if (spenObject.getType() == 2) {
                mHyperTextListener.onSelected(text, style, (SpenObjectTextBox)spenObject);
            } else if (spenObject.getType() == 7) {
                // Shapes carry text but are not text boxes, so a temporary text box with the
                // shape's text, spans and paragraphs is built for the listener.
                SpenObjectTextBox objectTextBox = new SpenObjectTextBox(false);
                objectTextBox.setText(((SpenObjectShape)spenObject).getText());
                objectTextBox.setTextSpan(((SpenObjectShape)spenObject).getTextSpan());
                objectTextBox.setTextParagraph(((SpenObjectShape)spenObject).getTextParagraph());
                mHyperTextListener.onSelected(text, style, objectTextBox);
            }
        }
    }

    /**
     * The hover popup is dismissed only when a span was being hovered; the enter time is always
     * reset to -1.
     */
    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }
}
