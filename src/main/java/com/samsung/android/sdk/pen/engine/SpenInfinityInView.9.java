package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.Patterns;
import com.samsung.android.sdk.pen.engine.hyperlink.SpenTextSpan;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import java.util.ArrayList;

/**
 * HWUI-based infinite canvas view. It wraps a native canvas handle and receives memory and
 * activity lifecycle callbacks.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Handle to the native canvas; 0 means none exists, and most calls check for that before using
     * it.
     */
    private long nativeCanvas;

    //HWUI draw handler
    private SpenHwuiHandler mHwuiHandler = null;

    //Screen size
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    //Screen start x and start y
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    //Hand writing area size
    private int mRtoBmpItstScrWidth = 0; //Hand writing bound
    private int mRtoBmpItstScrHeight = 0; //Hand writing bound

    //SDK context
    private Context mContext = null;

    //Sdk resources object
    private Resources mSdkResources = null;

    //currently displayed page doc
    private SpenPageDoc mPageDoc = null;

    //Post draw listener, called from UpdateCanvas
    private SpenDrawListener mPostDrawListener = null;

    //Set while a temporary object is being drawn
    private boolean mIsSkipTouch = false;

    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    private SpenActionLinkListener mActionLinkListener = null;

    //Post draw parameters
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 0;
    private SpenGLImageAnimation mImageAnimation = null;

    //Page Drag handler
    private SpenGLPageDragHandler mPageDragHandler = null;

    //Scroll Bar
    private SpenScrollBar mScroll = null;

    private Toast mRemoverToastMessage;
    private boolean mIsStrokeDrawing;
    private boolean mEnableHapticSound;
    //Auto-Recognition
    private boolean mbAutoRecogniztion;
    /**
     * Receives pen touch events only while mbAutoRecogniztion is set.
     */
    private SpenAutoRecognizer mAutoRecognizer;

    //Action Link
    private SpenActionLink mActionLink;
    /**
     * The close runnable that is pending for the action link shown now.
     */
    private Runnable mActionLinkRunnable;
    private Handler mActionLinkHandler;

    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;

    /**
     * Carries a bitmap and its target rect to native code; the ratio fields are not set by
     * drawPartOfNativeLayer.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    /**
     * @return Objects included in the rectangle, or null if no page doc is set
     * @brief Returns the objects in a rectangle given in screen coordinates (mapped to document coordinates in place)
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(final int filterType, final RectF rect, final boolean bContain) {
        ArrayList<SpenObjectBase> spenObjectBaseList = null;
        if (mPageDoc != null) {
            Log.d("SpenInfinityInView", "findObjectInRect " + rect.toString());

            // Zoom is inverted so the matrix maps screen distances back to document distances,
            // e.g. zoom 2.0 gives scale 0.5, so a 100 px wide screen rect covers 50 document
            // units.
            float zoomRatio = 1 / getZoomRatio();
            PointF pan = getPan();
            PointF startDraw = getFrameStartPosition();

            // If pan or frame start is unavailable the rect is passed on unchanged, still in
            // screen coordinates.
            if (pan != null && startDraw != null) {
                Matrix matrix = new Matrix();

                matrix.setScale(zoomRatio, zoomRatio);
                matrix.postTranslate(pan.x, pan.y);
                // Order matters: preTranslate runs first, so a screen point is shifted by the
                // frame start, then scaled, then offset by the pan. With start (10,0), zoom 2 and
                // pan (300,0), screen x 110 maps to (110-10)*0.5+300 = 350.
                matrix.preTranslate(-startDraw.x, -startDraw.y);
                // The caller's rect is changed in place and keeps document coordinates after this
                // call.
                matrix.mapRect(rect);
            }

            // Returns null, not an empty list, when no page doc is set.
            spenObjectBaseList = mPageDoc.findObjectInRect(filterType, rect, bContain);
        }

        return spenObjectBaseList;
    }

    @Override
    public int GetScreenStartX() {
        return mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {

        // A zero handle means no native canvas exists, so there is nothing to draw into.
        if (nativeCanvas == 0) {
            return;
        }

        BitmapInfo bitmapInfoLocal = new BitmapInfo();
        bitmapInfoLocal.bitmap = bitmap;
        bitmapInfoLocal.rect = rect;
        ArrayList<Object> arrayDrawPartOfNativeLayer = new ArrayList<>();
        arrayDrawPartOfNativeLayer.add(bitmapInfoLocal);
        // The bitmap and rect are packed into a one-element list for generic command 13 of the
        // native canvas.
        Native_command(nativeCanvas, 13, arrayDrawPartOfNativeLayer, arrayDrawPartOfNativeLayer.size());
    }

    private String getResourceString(String resourceName) {
        String resourceString = null;
        if (mSdkResources != null) {
            // Looks the name up in the Spen package; an id of 0 means it is not there, and null is
            // returned.
            int id_string = mSdkResources.getIdentifier(resourceName, "string",
                    Spen.getSpenPackageName());
            // A missing resource gives null, and so does a null resource object.
            if (id_string == 0) {
                resourceString = null;
            } else {
                resourceString = mSdkResources.getString(id_string);
            }
        }
        return resourceString;
    }

    private Drawable getResourceDrawable(String drawableName) {
        Drawable d = null;
        if (mSdkResources != null) {
            int id_String = ((mSdkResources.getIdentifier(drawableName,
                    "drawable", Spen.getSpenPackageName())));
            // An id of 0 means no such drawable, so null is returned.
            if (id_String == 0) {
                d = null;
            } else {
                d = mSdkResources.getDrawable(id_String);
            }
        }
        return d;
    }

    //Unable to remove heavy lines
    private void onShowRemoverMessage() {
        Log.d("SpenInfinityInView", "onShowRemoverMessage");
        // Cancels the toast still on screen so that repeated messages replace it instead of
        // queuing; mRemoverToastMessage must already be non-null here.
        mRemoverToastMessage.cancel();
        mRemoverToastMessage =
                Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    @Override
    public void setZoomDistance(int zoomDistance) {
        // Unlike most calls in this class, this is not guarded against a zero handle.
        Native_setZoomDistance(nativeCanvas, zoomDistance);
    }

    @Override
    public boolean getPageDocTransparency() {
        // This view always reports its page as not transparent.
        return false;
    }

    @Override
    public boolean GetPageEffectWorking() {
        return (nativeCanvas == 0) ? false : Native_isWorkingAnimation(nativeCanvas);
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF rect, boolean bScreenFrameBuffer) {

        if (nativeCanvas == 0) {
            return;
        }

        Log.d("SpenInfinityInView", "UpdateCanvas() called");

        //Spen GLL Set for UpdateView HWUI Cavas
        mHwuiHandler.setGLDrawCallback(canvas);

        // The post-draw listener runs only when nothing is moving: no page animation, no drag, no
        // tap and no image animation. A null drag handler or image animation also skips it.
        if (!Native_isWorkingAnimation(nativeCanvas)) {
            if (mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                {
                    if (mImageAnimation != null && !mImageAnimation.isWorking()) {
                        if (mPostDrawListener != null) {
                            mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rect);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    public static boolean isSupported() {
        // Both HWUI support and native support are needed.
        return (SpenHwuiHandler.isHWUISupported() && Native_isSupported());
    }

    private void onPageDocCompleted(int option) {
        Log.d("SpenInfinityInView", "onPageDocCompleted");
        // The page doc passed on is the one set when completion is reported.
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    //Auto-Recognition
    private void drawTemporaryObject(ArrayList<SpenObjectBase> list, ArrayList<SpenObjectBase> oldList, int fadeTime) {
        // Nothing is drawn when both lists are null, or when both are non-null and empty; one null
        // list with one empty list still reaches the native call.
        if (list == null && oldList == null) {
            return;
        }

        if (list != null && list.size() == 0 && oldList != null && oldList.size() == 0) {
            return;
        }
        // Set for the length of the native draw so touch handling can check mIsSkipTouch while the
        // temporary object is being drawn.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, list, oldList, fadeTime);
        mIsSkipTouch = false;
    }

    private boolean onTouchAutoRecognition(MotionEvent event, int toolType) {
        //Only the pen action is passed to the recognizer
        if (mAutoRecognizer != null && toolType == 2 && mbAutoRecogniztion) {
            // The recognizer gets the current zoom before each event so it reads touch input at
            // the present scale.
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolType);
            return false;
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener autoReconitionListener) {
        mAutoReconitionListener = autoReconitionListener;
    }

    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas != 0) {
            Native_setUnderline(nativeCanvas, enable);
        }
    }

    @Override
    public void stopTouch(boolean isDelay) {
        if (nativeCanvas != 0) {
            Native_stopTouch(nativeCanvas, isDelay);
        }
    }

    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    @Override
    public void setMouseWheelZoomEnabled(boolean isEnable) {
        // Mouse wheel zoom is not handled by this view, so the flag is ignored.
        return;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(MotionEvent event) {
        // Trace sections need API 18; on older releases this method does nothing.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int historySize = event.getHistorySize();
            // Historical samples are traced before the current position, so the trace follows the
            // event's time order.
            for (int i = 0; i < historySize; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i) + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    public void invokeUiThread() {
        Log.d("SpenInfinityInView", "InvokeUiThread");
        // The runnable is posted to the calling thread's looper, and the handle is checked again
        // when it runs, because the canvas may have been released by then.
        Handler mUiHandler = new Handler();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeCanvas != 0) {
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

    //Action link callback function.
    private void onActionLink(final int actionLinkId, ArrayList<SpenObjectBase> list, String hyperText, int type, int dateTimeType) {
        Log.d("SpenInfinityInView", "onActionLink, id:" + actionLinkId + ", type:" + type + ", hyperText:" + hyperText);

        // A repeated callback for the link already shown is ignored, so its close timer is not
        // restarted.
        if (mActionLink != null && mActionLink.getmActionLinkId() == actionLinkId) {
            Log.d("SpenInfinityInView", "ActionLink is already enabled");
            return;
        } else {
            // Any previous link is closed before a new one is built, so only one action link
            // exists at a time.
            closeActionLink();
            SpenActionLink actionLink = new SpenActionLink(mContext, mPageDoc);
            actionLink.setObject(list);
            actionLink.setActionLinkInfo(actionLinkId, type, hyperText, dateTimeType);
            actionLink.setActionLinkListener(mActionLinkListener);
            actionLink.setActionLinkSelectListener(new ActionLinkSelectListener());
            setActionLink(actionLink);

            // The pending close of the previous link is cancelled so it cannot close the new link
            // early.
            if (mActionLinkHandler != null) {
                mActionLinkHandler.removeCallbacks(mActionLinkRunnable);
            }
            mActionLinkRunnable = new Runnable() {
                @Override
                public void run() {
                    closeActionLink();
                }
            };
            // The Handler is bound to the looper of the calling thread, so this callback needs a
            // thread with a looper.
            mActionLinkHandler = new Handler();
            // The new link closes itself after 3000 ms unless a different link replaces it first.
            mActionLinkHandler.postDelayed(mActionLinkRunnable, 3000);
        }
    }

    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int selectedType) {
            // Passes the chosen type to the native canvas without a zero-handle check.
            Native_onActionLinkSelected(nativeCanvas, selectedType);
        }
    }

    @Override
    public void semSetPointerIcon(int type, PointerIcon icon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(type, icon);
        }
    }

    //Check if Word has HyperText
    //Returns the hypertext type and stores its range in point (x: start, y: end) when exactly one is found
    private int checkHyperText(String text, Point point) {
        // Null or empty text returns 0 without touching point.
        if (text == null || text.isEmpty()) {
            return 0;
        }

        Log.d("SpenInfinityInView", "checkHyperText :" + text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ArrayList<SpenTextSpan> spanList = new ArrayList<>();
        CustomLinkify.addLinks(builder, 15, spanList);

        // URL spans added by the custom linkify are stripped from the builder so the phone search
        // below reads only its own spans; the custom results were already kept in spanList.
        URLSpan[] oldSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (int i = oldSpans.length - 1; i >= 0; i--) {
            builder.removeSpan(oldSpans[i]);
        }

        //Phone numbers need more than six characters
        Linkify.MatchFilter telMatchFilter = new Linkify.MatchFilter() {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                // A match of six characters or fewer is rejected, e.g. start 0 and end 6 fails,
                // end 7 passes.
                return end > start + 6;
            }
        };
        Linkify.addLinks(builder, Patterns.PHONE, "tel:", telMatchFilter, null);

        // Every URLSpan still on the builder now comes from the phone pass, so each is recorded as
        // a phone-type entry.
        URLSpan[] phoneSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan urlSpan : phoneSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            SpenTextSpan textSpan = new SpenTextSpan(16, start, end, 2);
            textSpan.setHypertextType(3);
            spanList.add(textSpan);
        }

        DateTimeLinkify.addLinks(builder, 16, mContext, spanList);

        for (SpenTextSpan textSpan : spanList) {
            Log.d("SpenInfinityInView", "hyperType:" + textSpan.getHypertextType() + ", dateType:" + textSpan.getDateTimeType()
                    + ", [" + textSpan.getStart() + "~" + textSpan.getEnd() + "]");
        }

        // A hypertext is reported only when exactly one span was found in total; none or several
        // (for example a URL plus a phone number) yields 0 and point is left untouched.
        if (spanList.size() != 1) {
            return 0;
        }

        SpenTextSpan textSpan = spanList.get(0);
        // point is written only on success and holds the span range in the text, x as start and y
        // as end.
        point.x = textSpan.getStart();
        point.y = textSpan.getEnd();
        return textSpan.getHypertextType();
    }

    private void onStartDrawStroke() {
        Log.d("SpenInfinityInView", "onStartDrawStroke - mIsStrokeDrawing:true");
        // Set from the start to the end of a stroke, as reported by the native canvas.
        mIsStrokeDrawing = true;
    }

    private void onEndDrawStroke() {
        Log.d("SpenInfinityInView", "onEndDrawStroke - mIsStrokeDrawing:false");
        mIsStrokeDrawing = false;
    }

    @Override
    public String getCanvasCacheFilePath(int type) {
        // A zero handle gives null.
        return (nativeCanvas == 0) ? null : Native_getCanvasCacheFilePath(nativeCanvas, type);
    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int type) {
        // A zero handle gives null.
        return (nativeCanvas == 0) ? null : Native_getCurrentTexture(nativeCanvas, type);
    }

    @Override
    public boolean setExternalTexture(int type, SpenTextureInfo[] info) {
        // A zero handle gives false and nothing is set.
        return (nativeCanvas == 0) ? false : Native_setExternalTexture(nativeCanvas, type, info);
    }

    @Override
    public void resetExternalTexture(int type) {
        if (nativeCanvas != 0) {
            Native_resetExternalTexture(nativeCanvas, type);
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        Native_setMaxHeight(nativeCanvas, maxHeight);
        deltaZoomSizeChanged();
    }

    @Override
    public int getMaxHeight() {
        // Not guarded against a zero handle.
        return Native_getMaxHeight(nativeCanvas);
    }

    /////////////////////////////////////////////////////////////
    ////                 Native interface                  ////
    /////////////////////////////////////////////////////////////
    private static native long Native_init();

    private static native boolean Native_construct(long nativeCanvas, Context context, SpenInfinityInView infinityInView, SpenHwuiHandler hwuiHandler);

    private static native long Native_createHwuiFunctor(long nativeCanvas);

    private static native void Native_finalizeOnHwuiThread(long nativeCanvas, long functor);

    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean screenshot);

    private static native boolean Native_setActionLink(long nativeCanvas, boolean status);

    private static native boolean Native_isActionLinkEnabled(long nativeCanvas);

    private static native void Native_setScreenSize(long nativeCanvas, int width, int height);

    private static native void Native_setBitmapSize(long nativeCanvas, int width, int height);

    private static native void Native_removeCanvasBitmap(long nativeCanvas);

    private static native void Native_setDensity(long nativeCanvas, float density);

    private static native void Native_setScreenOrientation(long nativeCanvas, int orientation);

    private static native void Native_setScreenFrameBuffer(long nativeCanvas, Bitmap bitmap);

    private static native boolean Native_setMaxZoomRatio(long nativeCanvas, float maxZoomRatio);

    private static native float Native_getMaxZoomRatio(long nativeCanvas);

    private static native boolean Native_setMinZoomRatio(long nativeCanvas, float minZoomRatio);

    private static native float Native_getMinZoomRatio(long nativeCanvas);

    private static native float Native_getZoomRatio(long nativeCanvas);

    private static native void Native_getPan(long nativeCanvas, PointF point);

    private static native void Native_onTrimMemory(long nativeCanvas);

    private static native void Native_onResume(long nativeCanvas);

    private static native void Native_loadCachePageDoc(long nativeCanvas, int width);

    private static native int Native_getReplayState(long nativeCanvas);

    private static native boolean Native_pauseReplay(long nativeCanvas);

    private static native boolean Native_resumeReplay(long nativeCanvas);

    private static native boolean Native_setReplaySpeed(long nativeCanvas, int speed);

    private static native boolean Native_setReplayPosition(long nativeCanvas, int progress);

    private static native void Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);

    private static native void Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> list);

    private static native void Native_setCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_setPrevCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_setNextCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_removePrevCanvasBitmap(long nativeCanvas);

    private static native void Native_removeNextCanvasBitmap(long nativeCanvas);

    private static native void Native_setScreenStartPointY(long nativeCanvas, int screenStartY);

    private static native void Native_setBlankColor(long nativeCanvas, int blankColor);

    private static native void Native_setDragState(long nativeCanvas, int width);

    private static native void Native_setImgAniState(long nativeCanvas, int width);

    private static native void Native_setAnimationType(long nativeCanvas, int width);

    private static native void Native_setPageDocDrag(long nativeCanvas, SpenPageDoc from, SpenPageDoc to);

    private static native void Native_onPageAnimationStop(long nativeCanvas);

    private static native void Native_setToolTypeAction(long nativeCanvas, int toolType, int action);

    private static native String Native_getAdvancedSetting(long nativeCanvas);

    private static native void Native_setAdvancedSetting(long nativeCanvas, String info);

    private static native boolean Native_isWorkingAnimation(long nativeCanvas);

    private static native String Native_getCanvasCacheFilePath(long nativeCanvas, int type);

    private static native SpenTextureInfo[] Native_getCurrentTexture(long nativeCanvas, int type);

    private static native boolean Native_setExternalTexture(long nativeCanvas, int type, SpenTextureInfo[] info);

    private static native void Native_resetExternalTexture(long nativeCanvas, int type);

    private static native void Native_setMaxHeight(long nativeCanvas, int height);

    private static native int Native_getMaxHeight(long nativeCanvas);

    private static native void Native_setObjectHighlight(long nativeCanvas, ArrayList<SpenObjectBase> list);

    private static native void Native_inVisibleUpdate(long nativeCanvas, int type, boolean backup, boolean highlight);

    private static native void Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> list, ArrayList<SpenObjectBase> oldList, int fadeTime);

    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_isSupported();

    private static native void Native_enablePenCurve(long nativeCanvas, boolean withPenCurve);

    private static native boolean Native_isPenCurve(long nativeCanvas);

    private static native void Native_enablePostDraw(long nativeCanvas, boolean enable);

    private static native void Native_enablePreDraw(long nativeCanvas, boolean enable);

    private static native ArrayList<Object> Native_command(long nativeCanvas, int command, ArrayList<Object> arrayList, int size);

    private static native void Native_cancelStroke(long nativeCanvas);

    private static native void Native_setNotePadState(long nativeCanvas, boolean state);

    private static native int Native_getPenColor(long nativeCanvas);

    private static native void Native_setPenColor(long nativeCanvas, int color);

    private static native float Native_getPenSize(long nativeCanvas);

    private static native void Native_setPenSize(long nativeCanvas, float width);

    private static native void Native_setPan(long nativeCanvas, float pan, float pan1, boolean bool1);

    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int toolType);

    private static native int Native_getEraserType(long nativeCanvas);

    private static native void Native_setEraserType(long nativeCanvas, int eraserType);

    private static native float Native_getRemoverSize(long nativeCanvas);

    private static native void Native_setRemoverType(long nativeCanvas, int removeType);

    private static native int Native_getRemoverType(long nativeCanvas);

    private static native void Native_setRemoverSize(long nativeCanvas, float size);

    private static native int Native_getToolTypeAction(long nativeCanvas, int toolType);

    private static native float Native_getEraserSize(long nativeCanvas);

    private static native void Native_setEraserSize(long nativeCanvas, float eraserSize);

    private static native int Native_getSelectionType(long nativeCanvas);

    private static native void Native_setSelectionType(long nativeCanvas, int selectionType);

    private static native float Native_getShapeLineSize(long nativeCanvas);

    private static native void Native_setShapeLineSize(long nativeCanvas, float width);

    private static native int Native_getShapeLineColor(long nativeCanvas);

    private static native void Native_setShapeLineColor(long nativeCanvas, int color);

    private static native int Native_getShapeFillColor(long nativeCanvas);

    private static native void Native_setShapeFillColor(long nativeCanvas, int color);

    private static native int Native_getShapeFillAlpha(long nativeCanvas);

    private static native void Native_setShapeFillAlpha(long nativeCanvas, int fillAlpha);

    private static native boolean Native_setPageDoc(long nativeCanvas, SpenPageDoc pageDoc, boolean invisibleBackup);

    private static native boolean Native_setTransparentBackgroundColor(long nativeCanvas, boolean setBackgroundColor, int color);

    private static native void Native_enableShapeLineStroke(long nativeCanvas, boolean isSetShapeLineStroke);

    private static native boolean Native_isShapeLineStroke(long nativeCanvas);

    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);

    private static native void Native_enableShapeFill(long nativeCanvas, boolean withFillColor);

    private static native void Native_enableZoom(long nativeCanvas, boolean isZoomable);

    private static native boolean Native_isZoomable(long nativeCanvas);

    private static native boolean Native_setPenStyle(long nativeCanvas, String pentype);

    private static native String Native_getPenStyle(long nativeCanvas);

    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> list, int selectColor);

    private static native void Native_progressUiThread(long nativeCanvas);

    private static native void Native_setHighLight(long nativeCanvas, RectF rect, float width, int color);

    private static native void Native_clearHighLight(long nativeCanvas);

    private static native void Native_setDottedLineEnabled(long nativeCanvas, boolean enable, int color, int dottedLineType, int dottedLineJointType, float[] dottedLineLength, int dottedLineLegnthArraySize, float scale);

    private static native int Native_getShapeLineAlpha(long nativeCanvas);

    private static native void Native_setShapeLineAlpha(long nativeCanvas, int alpha);

    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent arg, int toolType);

    private static native void Native_drawObjectPreview(long nativeCanvas, SpenObjectBase object);

    private static native void Native_setHyperTextViewEnabled(long nativeCanvas, boolean enable);

    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent arg, int toolType);

    private static native boolean Native_onActionLinkSelected(long nativeCanvas, int type);

    private static native int Native_getCanvasPixel(long nativeCanvas, int x, int y);
}
