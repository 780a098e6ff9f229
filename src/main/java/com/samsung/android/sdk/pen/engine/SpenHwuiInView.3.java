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

class SpenHwuiInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {
    private long           nativeCanvas;

    private int                   mBitmapWidth   = 0;
    private int                   mBitmapHeight  = 0;
    private int                   mScreenWidth   = 0;
    private int                   mScreenHeight  = 0;
    private int                   mScreenStartX  = 0;
    private int                   mScreenStartY  = 0;
    private int                   mRatioBitmapWidth = 0;
    private int                   mRatioBitmapHeight = 0;
    private int                   mRtoBmpItstScrWidth = 0;
    private int                   mRtoBmpItstScrHeight = 0;
    private SpenHapticSound       mSpenHapticSound;

    private Context               mContext       = null;
    private SpenPageDoc           mPageDoc       = null;
    private SpenNotePad           mNotePad       = null;
    private SpenControlBase       mControl       = null;
    private SpenControlListener              mControlListener       = null;
    private SpenColorPickerListener          mColorPickerListener   = null;
    private SpenHyperTextListener            mHyperTextListener     = null;
    private SpenReplayListener               mReplayListener        = null;
    private SpenLayeredReplayListener        mLayeredReplayListener = null;
    private SpenZoomListener                 mZoomListener          = null;
    private SpenSettingTextInfo               mTextSettingInfo       = null;

    ArrayList<SpenObjectBase> mSelectObjectList  = null;

    private SpenSmartScaleGestureDetector     mSmartScaleGestureDetector = null;
    private SpenScrollBar                     mScroll = null;
    private SpenGLPageDragHandler             mPageDragHandler = null;

    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private long      mHoverEnterTime;
    private SpenHyperTextSpan mHoverSpan;
    private float     mDeltaX;
    private float     mDeltaY;
    private float     mRatio;

    private float     mMaxDeltaX;
    private float     mMaxDeltaY;
    private boolean   mIsStretch;
    private int       mStretchWidth;
    private int       mStretchHeight;
    private float     mStretchXRatio;
    private float     mStretchYRatio;
    private boolean mIsTouchPre;
    private SpenGLImageAnimation           mImageAnimation;

    private void getVariableForOnUpdateCanvas() {
        if(nativeCanvas == 0) {
            return;
        }

        if(mIsStretch) {
            // Largest horizontal pan: content width minus the visible width in content units
            // (screen / ratio). Example: width 1000, screen 800, ratio 2 gives 1000 - 400 = 600.
            // In stretch mode the stretched width is used and the result is divided by the stretch
            // ratio.
            mMaxDeltaX = (mStretchWidth - (mScreenWidth / mRatio)) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - (mScreenWidth / mRatio);
        }
        // When the content is narrower than the visible area the pan limit is clamped to 0, and
        // the current delta is then pulled back inside the limit.
        if( mMaxDeltaX < 0 )
            mMaxDeltaX = 0.0f;
        // Only the upper bound is enforced here; a negative delta is left unchanged.
        if( mDeltaX > mMaxDeltaX )
            mDeltaX = mMaxDeltaX;
        if(mIsStretch) {
            mMaxDeltaY = (mStretchHeight - (mScreenHeight / mRatio)) / mStretchYRatio;
        } else {
            mMaxDeltaY = mBitmapHeight - (mScreenHeight / mRatio);
        }
        if( mMaxDeltaY < 0 )
            mMaxDeltaY = 0.0f;
        if( mDeltaY > mMaxDeltaY )
            mDeltaY = mMaxDeltaY;

        // On-screen content size in pixels. Example: 1000 x 2.0 gives 2000. In stretch mode the
        // stretch ratios are multiplied in as well.
        if(mIsStretch) {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio);
        }

        // Visible content is the smaller of the scaled content and the screen, so the start offset
        // below is 0 once the content fills the screen.
        mRtoBmpItstScrWidth = mRatioBitmapWidth<mScreenWidth?mRatioBitmapWidth:mScreenWidth;
        mRtoBmpItstScrHeight= mRatioBitmapHeight<mScreenHeight?mRatioBitmapHeight:mScreenHeight;
        // Centers narrow content horizontally. Example: screen 800, content 600 gives a start X of
        // 100.
        mScreenStartX = (int) ((mScreenWidth-mRtoBmpItstScrWidth)/2.0f);

        // The vertical start offset is recomputed only when the note pad exists and is disabled;
        // in every other case the previous mScreenStartY is kept.
        if(mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight-mRtoBmpItstScrHeight)/2.0f);
        }
    }

    /**
     * Recomputes the limits first, so every consumer below receives the clamped delta values
     * rather than the raw ones.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if(mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        if(mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        Log.d("SpenHwuiInView","onZoom. dx : "+mDeltaX+", dy : "+mDeltaY+", r : "+mRatio+", MaxDx : "+mMaxDeltaX+", MaxDy : "+mMaxDeltaY);
    }

    /**
     * Invoked with the new pan center and ratio. It does nothing until nativeCanvas is non-zero.
     */
    private void onZoom(float pCenterX, float pCenterY, float pRatio) {
        if(nativeCanvas == 0) {
            return;
        }
        mDeltaX = pCenterX;
        mDeltaY = pCenterY;
        mRatio = pRatio;

        // The dotted line and highlight are refreshed before the limits are recomputed, so they
        // see the unclamped delta values.
        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        // Uses mDeltaY after clamping, whereas the zoom listener below receives the raw arguments.
        if(mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if(mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if( mZoomListener != null ) {
            mZoomListener.onZoom(pCenterX, pCenterY, pRatio);
        }
        // Text box and shape controls are refitted to the new scale before the generic onZoom
        // call.
        if(mControl != null) {
            if(mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            }else if(mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }
            mControl.onZoom();
        }

        return;
    }

    /**
     * pX and pY are relative to the visible area. The screen start offset is added so the
     * control's pixel lookup uses view coordinates.
     */
    private void onColorPickerChanged(int pX, int pY, int pColor)
    {
        Log.d("SpenHwuiInView","onColorPickerChanged color" + pColor);
        if( mColorPickerListener != null ) {
            if( mControl != null && mControl instanceof SpenTextBoxInterface) {
                int tempColor = mControl.getPixel(mScreenStartX+pX, mScreenStartY+pY);
                // A nonzero pixel from the text control is alpha-blended over the picked color and
                // made opaque. Example: alpha 128 gives about a 50/50 mix.
                if(tempColor != 0) {
                    float alpha = (float)Color.alpha(tempColor)/255;
                    float ialpha = 1-alpha;

                    int red = (int)((float)Color.red(tempColor)*alpha+(float)Color.red(pColor)*ialpha);
                    int green = (int)((float)Color.green(tempColor)*alpha+(float)Color.green(pColor)*ialpha);
                    int blue = (int)((float)Color.blue(tempColor)*alpha+(float)Color.blue(pColor)*ialpha);
                    pColor = Color.argb(255, red, green, blue);
                }
            }
            mColorPickerListener.onChanged(pColor, pX, pY);
        }
    }

    private void onProgressChanged(int pProgress, int pID) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(pProgress, pID);
        }
    }

    /**
     * Layered replay progress is also reported to the plain replay listener, without the layer id.
     */
    private void onProgressChanged(int pProgress, int pLayerID, int pID)
    {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(pProgress, pID);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(pProgress, pLayerID, pID);
        }
    }

    private void onCompleted() {
        Log.d("SpenHwuiInView","Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Returns true when a control was set, or when the listener consumed the event; otherwise
     * returns false.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int toolType, int selectType, float pOrgX, float pOrgY, int pObjPtr) {
        SpenObjectBase object;
        SpenControlBase Control = null;

        //checks same object
        if( mControl != null && selectType == 0 &&  objectList.equals(mSelectObjectList) ) {
            return false;
        } else {
            // A control that refuses touch blocks any new selection.
            if(mControl != null) {
                if(mControl.isTouchEnabled() == false)
                    return false;

                closeControl();
            }
            // mSelectObjectList must be non-null on entry, or this line throws. It is then
            // replaced by objectList, which may itself be null.
            if(!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
                mSelectObjectList = null;
                mSelectObjectList   = new ArrayList<SpenObjectBase>();
            }
            // Assigned before the null check, so a null objectList leaves mSelectObjectList null.
            mSelectObjectList = objectList;
            if(objectList == null) {
                Log.d("SpenHwuiInView","onSelectObject ObjectList is nulll");
                return false;
            }

            int objNum = objectList.size();
            if(objNum == 0) {
                Log.d("SpenHwuiInView","onSelectObject : selected list size is zero.");
                return false;
            }

            ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
            ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
            ArrayList<Integer> styleList = new ArrayList<Integer>();
            PointF point = new PointF(pOrgX, pOrgY);

            RectF tempRelativeRectF = new RectF();
            Rect boundaryRect = new Rect(0,0,0,0);
            Log.d("SpenHwuiInView","onSelectObject : objectList.size() ="+objectList.size());
            // Builds the per-object screen rectangles from the current pan and zoom. A single null
            // entry aborts the whole selection.
            for(int idx = 0; idx < objectList.size(); idx++) {
                SpenObjectBase tempObject = objectList.get(idx);
                if(tempObject == null) {
                    Log.d("SpenHwuiInView","onSelectObject : object is null.");
                    return false;
                }
                Rect relativeRect = new Rect();
                SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
                tempRelativeRectF.round(relativeRect);
                relativeObjectRectList.add(relativeRect);
                boundaryRect.union(relativeRect);
            }
            Log.d("SpenHwuiInView","onSelectObject : boundaryRect finished");

            // Style 0 is the default. The listener may change it through styleList.
            styleList.add(0);

            // With several objects the listener is consulted here and the method returns early, so
            // the shared listener call further down runs only for the single-object path.
            if(objNum > 1) {
                if(mControlListener != null) {
                    boolean processEvent = mControlListener.onCreated(objectList, relativeObjectRectList,menuList, styleList, selectType, point);
                    if(!processEvent)
                        return true;
                }

                // Objects are selected in the page only if nothing is selected yet. Both
                // exceptions cancel the selection.
                if(mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        mPageDoc.selectObject(objectList);
                    } catch(IllegalArgumentException e) {
                        Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                        return false;
                    } catch(IllegalStateException e) {
                        Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }
                SpenControlList control = new SpenControlList(mContext, mPageDoc);
                control.setStyle(styleList.get(0));
                control.setContextMenu(menuList);
                control.setObject(objectList);
                setControl(control);

                return true;
            }else if(objNum == 1){
                object = objectList.get(0);

                if(mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        mPageDoc.selectObject(object);
                    } catch(IllegalArgumentException e) {
                        Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                        return false;
                    } catch(IllegalStateException e) {
                        Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }

                // The control class is chosen by object type. Unknown types leave Control null,
                // which makes the method return false after the listener call.
                switch (object.getType()) {
                    case 1:
                        Log.d("SpenHwuiInView","TYPE_STROKE");
                        Control = new SpenControlStroke(mContext, mPageDoc);
                        ((SpenControlStroke)Control).setObject((SpenObjectStroke)object);
                        break;
                    case 8:
                        Log.d("SpenHwuiInView","TYPE_LINE");
                        Control = new SpenControlLine(mContext, mPageDoc);
                        ((SpenControlLine)Control).setObject((SpenObjectLine)object);
                        break;
                    case 3:
                        Log.d("SpenHwuiInView","TYPE_IMAGE");
                        Control = new SpenControlImage(mContext, mPageDoc);
                        ((SpenControlImage)Control).setObject((SpenObjectImage)object);
                        break;
                    case 2:
                        Log.d("SpenHwuiInView","TYPE_TEXT_BOX");
                        boolean editable = true;

                        // A text box becomes read-only when any of tool types 1 to 4 maps to
                        // action 6, or when selectType is 2.
                        if(getToolTypeAction(1) == 6 ||
                                getToolTypeAction(2) == 6 ||
                                getToolTypeAction(3) == 6 ||
                                getToolTypeAction(4) == 6 ||
                                (selectType == 2)) {
                            editable = false;
                        }
                        if(mTextSettingInfo == null) {
                            mTextSettingInfo = new SpenSettingTextInfo();
                        }
                        // The text box is cast to SpenObjectShape here, so this relies on
                        // SpenObjectTextBox being a subtype of SpenObjectShape.
                        SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                        Control = new SpenControlTextBox(mContext, mPageDoc);

                        ((SpenControlTextBox)Control).setObject((SpenObjectTextBox)object);
                        // The soft keyboard is enabled only for an editable text box selected with
                        // selectType 0.
                        if(selectType == 0 && editable) {
                            ((SpenControlTextBox)Control).setShowSoftInputEnable(mIsTouchPre);
                        }
                        ((SpenControlTextBox)Control).setEditable(editable);
                        break;
                    case 7:
                        Log.d("SpenHwuiInView","TYPE_SHAPE");
                        editable = false;

                        // A shape is editable only when selectType is 1 and one of tool types 1 to
                        // 3 maps to action 7.
                        if(((getToolTypeAction(1) == 7) ||
                                getToolTypeAction(2) == 7 ||
                                getToolTypeAction(3) == 7) &&
                                (selectType == 1)) {
                            editable = true;
                        }
                        if(mTextSettingInfo == null) {
                            mTextSettingInfo = new SpenSettingTextInfo();
                        }
                        SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                        Control = new SpenControlShape(mContext, mPageDoc);
                        ((SpenControlShape)Control).setObject((SpenObjectShape)object);
                        if(editable) {
                            ((SpenControlShape)Control).setShowSoftInputEnable(mIsTouchPre);
                        }
                        ((SpenControlShape)Control).setEditable(editable);
                        break;
                    case 4:
                        Log.d("SpenHwuiInView","TYPE_CONTAINER");
                        Control = new SpenControlContainer(mContext, mPageDoc);
                        ((SpenControlContainer)Control).setObject((SpenObjectContainer)object);
                        break;
                    default:
                        break;
                }
            }

            // Returning true here tells the caller the event was handled even though no control
            // was attached.
            if(mControlListener != null) {
                boolean processEvent = mControlListener.onCreated(objectList, relativeObjectRectList,menuList, styleList, selectType, point);
                if(!processEvent)
                    return true;
            }

            if(Control != null) {
                Control.setStyle(styleList.get(0));
                Control.setContextMenu(menuList);
                Control.setFocusable(true);
                Control.requestFocus();
                Control.setNextFocusDownId(R.id.InView);
                // When the control regains focus, a DPAD_RIGHT key down is sent to the current
                // control.
                Control.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(hasFocus == true && mControl != null) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                    }
                });
                setControl(Control);
                return true;
            }else
                return false;
        }
    }

    private void onHyperText(String urlDescript, int anchorType, int btnPointer) {
        SpenObjectBase obj;
        if(mHyperTextListener != null && mPageDoc != null) {
            obj = mPageDoc.getObjectByRuntimeHandle(btnPointer);
            // obj is dereferenced without a null check, so btnPointer must resolve to an object.
            // Only type 2 and type 7 objects are reported.
            if(obj.getType() == 2) {
                mHyperTextListener.onSelected(urlDescript, anchorType, (SpenObjectTextBox)obj);
            }
            else if(obj.getType() == 7) {
                // The listener takes a text box, so for a shape the text, spans and paragraphs are
                // copied into a temporary text box.
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape)obj).getText());
                temp.setTextSpan(((SpenObjectShape)obj).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape)obj).getTextParagraph());
                mHyperTextListener.onSelected(urlDescript, anchorType, (SpenObjectTextBox)temp);
            }
        }
    }

    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        // A value of -1 marks that no hover is pending.
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

}
