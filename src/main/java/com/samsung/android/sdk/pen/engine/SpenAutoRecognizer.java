/*
 * Watches finished pen strokes on a page and, after a short pause or on demand, replaces them with
 * recognized shapes. Touch events arm a timer whose task posts MSG_RECOGNITION to this Handler,
 * while doRecognition posts MSG_RECOGNITION_NOW directly. handleMessage gathers strokes newer than
 * the last recognized handle, runs the shape recognizer, filters results by size and connector
 * lines, asks the listener for consent, removes consumed strokes and appends the converted ones.
 * An optional value animation then morphs the raw strokes into the shapes through listener
 * callbacks, and close ends the history group handleMessage opened.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenAutoRecognizer extends Handler {

    public static final int MSG_RECOGNITION = 1;
    public static final int MSG_RECOGNITION_NOW = 2;

    private static final String TAG = "SpenAutoRecognizer";
    private static final String KEY_STROKE_REGNIZED_SHAPE = "recognized_shape";

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenShapeRecognitionHandler mShapeRecognizer = null;
    private SpenStrokeAnimation mRecogObjAnimator = null;
    /**
     * Runtime handle of the newest object already seen; only strokes with a larger handle are
     * candidates, and -1 lets every stroke count until a page is set.
     */
    private int mLastRecognizedHandle = -1;
    /**
     * Divides the screen PPI handed to the recognizer; set through setZoomRatio before recognition
     * runs.
     */
    private float mZoomRatio = 0;

    private Listener mListener = null;
    private ValueAnimator mAnimator;

    /**
     * True only while the morph animation plays; the update listener cancels the animator once it
     * turns false.
     */
    private boolean mIsRunning = false;
    /**
     * Set while a timed recognition is pending or after a second pointer touched down; timed
     * messages are handled only while it is true, and ACTION_DOWN clears it.
     */
    private boolean mWaitingRecog = false;
    private Timer mWaitRecognitionTimer;

    /**
     * Static, so it is shared by all instances; it is recomputed on each recognition from the
     * newest stroke's pen name.
     */
    private static boolean mDoAnimation = true;

    /**
     * Delay in milliseconds between the end of a gesture and the timed recognition.
     */
    private static final long WAIT_RECOGNITION_TIME = 600;
    private static final long ANIMATION_DURATION = 300;
    /**
     * Recognized objects must exceed 70 dp in width or height and stay under 600 dp in both; see
     * isRecognitionSize.
     */
    private static final float RECOGNITION_THESHOLD_DP = 70.0f;
    private static final float RECOGNITION_THESHOLD_MAX_DP = 600.0f;
    /**
     * Strokes drawn with these pen names are still recognized, but without the morph animation.
     */
    private static final String[] mNoAnimationPen = {
            "com.samsung.android.sdk.pen.pen.preload.Pencil",
            "com.samsung.android.sdk.pen.pen.preload.Pencil2",
            "com.samsung.android.sdk.pen.pen.preload.Pencil3" };

    /**
     * onRecognized can veto the page change by returning false; onStartAnimation, onUpdate and
     * onFinish follow the animation, and onFinish also runs when no animation is played.
     */
    public interface Listener {
        public boolean onRecognized(int recognizedCount);
        public void onStartAnimation();
        public void onUpdate(ArrayList<SpenObjectBase> strokeList);
        public void onFinish();
    }

    /**
     * If the native recognition library fails to link, a toast is shown and mShapeRecognizer stays
     * null, which makes handleMessage ignore every message.
     */
    public SpenAutoRecognizer(Context context, Listener listner) {
        mContext = context;
        mListener = listner;
        mIsRunning = false;

        if (mShapeRecognizer == null) {
            try {
                mShapeRecognizer = new SpenShapeRecognitionHandler(mContext, 0);
            } catch (UnsatisfiedLinkError e) {
                Toast.makeText(mContext, "Recognition library is not loaded.", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Only the end of a gesture arms recognition, and only when the page's last object is a stroke
     * and no recognition is pending or second pointer seen since the last ACTION_DOWN.
     */
    public void onTouch(MotionEvent event, int toolType) {
        if (mPageDoc == null) {
            return;
        }

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // Starting a new stroke cancels the pending timed recognition, so strokes drawn in
            // quick succession are recognized together later.
            if (mWaitRecognitionTimer != null) {
                mWaitRecognitionTimer.cancel();
                mWaitRecognitionTimer = null;
            }
            mWaitingRecog = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger blocks arming on the following ACTION_UP.
            mWaitingRecog = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!mWaitingRecog) {
                int objectCount = mPageDoc.getObjectCount(true);

                if (objectCount > 0) {
                    SpenObjectBase object = mPageDoc.getObject(objectCount - 1);
                    // 1: stroke object
                    if (object.getType() == 1) {
                        mWaitingRecog = true;
                        if (mWaitRecognitionTimer != null) {
                            mWaitRecognitionTimer = new Timer();
                        }
                        mWaitRecognitionTimer = new Timer();
                        // TimerTask.run executes on the Timer's background thread; passing
                        // mPageDoc lets handleMessage drop the message if the page changed in the
                        // meantime.
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Post to this handler's thread
                                Message msg = new Message();
                                msg.what = SpenAutoRecognizer.MSG_RECOGNITION;
                                msg.obj = mPageDoc;
                                SpenAutoRecognizer.this.sendMessage(msg);
                            }
                        };
                        // Fires once after 600 ms unless another ACTION_DOWN cancels it first.
                        mWaitRecognitionTimer.schedule(timerTask, WAIT_RECOGNITION_TIME);
                    }
                } else {
                    Log.d(TAG, "PageDoc is empty");
                }
            }
        }
    }

    /**
     * Skips the timer and the mWaitingRecog check, but still acts only on the page that is current
     * when the message is handled.
     */
    public void doRecognition() {
        Message msg = new Message();
        msg.what = MSG_RECOGNITION_NOW;
        msg.obj = mPageDoc;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Timed messages count only while still pending, manual ones always, and neither does
        // anything without a loaded recognizer.
        if ((msg.what == MSG_RECOGNITION_NOW || mWaitingRecog) && mShapeRecognizer != null) {
            if (mPageDoc != msg.obj) {
                return;
            }

            ArrayList<SpenObjectBase> objectList = null;

            try {
                // 1: stroke objects
                objectList = mPageDoc.getObjectList(1);
            } catch (SpenAlreadyClosedException e) {
                return;
            }

            // get unrecognized objects
            ArrayList<SpenObjectStroke> addRecogObjList = new ArrayList<SpenObjectStroke>();
            // Walks from the end and stops at the first handle not above mLastRecognizedHandle, so
            // the list holds only the trailing newer strokes, newest first; e.g. handles 3, 4, 7,
            // 9 with last handle 4 give [9, 7].
            for (int k = objectList.size() - 1; k >= 0; k--) {
                SpenObjectBase object = objectList.get(k);
                if (object.getRuntimeHandle() > mLastRecognizedHandle) {
                    addRecogObjList.add((SpenObjectStroke) object);
                } else {
                    break;
                }
            }
            objectList.clear();

            if (addRecogObjList.size() == 0) {
                return;
            }

            // check pen type
            mDoAnimation = true;
            for (String penName : mNoAnimationPen) {
                // The pen of index 0, the newest stroke, decides whether to animate.
                if (penName.equals(addRecogObjList.get(0).getPenName())) {
                    mDoAnimation = false;
                    break;
                }
            }

            // Calculate PPI
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Averages the two densities, e.g. xdpi 400 and ydpi 420 give 410, and a zoom ratio of
            // 2 then passes 205 to the recognizer.
            float ppi = (metrics.xdpi + metrics.ydpi) / 2.0f;

            // shape recognizer parameter setting
            mShapeRecognizer.setPPI(ppi / mZoomRatio);

            int count = addRecogObjList.size();

            // shape recognition
            ArrayList<SpenObjectBase> recogObjList =
                    mShapeRecognizer.processRecognition(addRecogObjList);
            if (recogObjList == null || recogObjList.size() == 0) {
                return;
            }

            // rawCount[i] starts at 1 per input stroke and drops by one for each accepted shape
            // whose rawStrokeIndex lists i; a stroke reaching 0 is removed below, while strokes
            // used only by rejected shapes stay at 1 and remain on the page.
            int[] rawCount = new int[count];
            for (int k = 0; k < count; k++) {
                rawCount[k] = 1;
            }

            ArrayList<SpenObjectBase> checkedObjList = new ArrayList<SpenObjectBase>();
            for (SpenObjectBase object : recogObjList) {
                // Results that are too small, too large, or multi-segment lines are left out.
                if (isRecognitionSize(object) && !isConnector(object)) {
                    checkedObjList.add(object);
                    byte[] rawIndex = (byte[]) object.getExtraDataByteArray("rawStrokeIndex");
                    if (rawIndex != null) {
                        for (int i = 0; i < rawIndex.length; i++) {
                            rawCount[rawIndex[i]]--;
                        }
                    }
                }
            }

            if (checkedObjList.size() == 0) {
                addRecogObjList.clear();
                return;
            }

            // A false answer from the listener leaves the page untouched.
            if (!mListener.onRecognized(checkedObjList.size())) {
                addRecogObjList.clear();
                return;
            }

            // Groups the following page edits; the group is ended by close(), reached through
            // stop() or the animator listener.
            mPageDoc.startHistoryGroup();

            for (int i = 0; i < count; i++) {
                if (rawCount[i] == 0) {
                    mPageDoc.removeObject(addRecogObjList.get(i));
                }
            }

            Log.d(TAG, "CheckedObject:" + checkedObjList.size());

            // A fresh animation collects, per accepted shape, the raw strokes it came from and the
            // strokes converted from the shape.
            mRecogObjAnimator = new SpenStrokeAnimation();
            for (SpenObjectBase object : checkedObjList) {
                // Input object for recognition
                ArrayList<SpenObjectStroke> inputObjectList = new ArrayList<SpenObjectStroke>();
                byte[] rawIndex = (byte[]) object.getExtraDataByteArray("rawStrokeIndex");
                if (rawIndex != null) {
                    for (int j = 0; j < rawIndex.length; j++) {
                        // rawStrokeIndex values are positions in addRecogObjList, the newest-first
                        // list passed to the recognizer.
                        inputObjectList.add(addRecogObjList.get(rawIndex[j]));
                    }
                }

                // object to stroke conversion
                SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
                ArrayList<SpenObjectStroke> recogStrokeList = converter.Convert(object);

                // 7: shape object
                if (object.getType() == 7) {
                    int shapeType = ((SpenObjectShape) object).getShapeType();
                    mRecogObjAnimator.add(inputObjectList, recogStrokeList, shapeType);
                } else {
                    // Non-shape results get a type from SpenStrokeAnimation.getArrowType instead
                    // of a shape type.
                    int type = SpenStrokeAnimation.getArrowType(object);
                    mRecogObjAnimator.add(inputObjectList, recogStrokeList, type);
                }
            }

            if (mDoAnimation) {
                mListener.onStartAnimation();
            }

            // Progress 1.0 gives the final converted strokes; once appended, the newest one's
            // handle becomes mLastRecognizedHandle so these results are never fed back into
            // recognition.
            mPageDoc.appendObjectList(mRecogObjAnimator.getAnimationStroke(1.0f));
            mLastRecognizedHandle = mPageDoc
                    .getObject(mPageDoc.getObjectCount(true) - 1).getRuntimeHandle();

            if (mDoAnimation) {
                // animation
                if (mAnimator == null) {
                    // Built once and reused for later recognitions.
                    mAnimator = new ValueAnimator();
                    mAnimator.setFloatValues(0, 1.0f);
                    mAnimator.setDuration(ANIMATION_DURATION);
                    mAnimator.addUpdateListener(mAnimationUpdateListener);
                    mAnimator.addListener(mAnimationListener);
                }

                if (mAnimator.isRunning()) {
                    // Ending a running animation fires its end callback, finishing the previous
                    // run before the new one starts.
                    mAnimator.end();
                }

                mAnimator.start();
                mIsRunning = true;
            } else {
                // Without animation the listener is told at once and the history group ended.
                stop();
            }
        }
    }

    /**
     * Switching to a different page closes the current state first; existing objects on the new
     * page are marked as seen so only later strokes are candidates, and an empty page keeps the
     * previous handle.
     */
    public void setPageDoc(SpenPageDoc page) {
        if (mPageDoc != null && mPageDoc != page) {
            close();
        }
        mPageDoc = page;
        if (mPageDoc != null && mPageDoc.getObjectCount(true) > 0) {
            mLastRecognizedHandle =
                    mPageDoc.getObject(mPageDoc.getObjectCount(true) - 1).getRuntimeHandle();
        }
        mIsRunning = false;
    }

    public void setZoomRatio(float ratio) {
        mZoomRatio = ratio;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stop() {
        mListener.onFinish();
        close();
    }

    /**
     * Any exception from ending the history group is swallowed, so close can run repeatedly and
     * with no page set.
     */
    public void close() {
        try {
            mPageDoc.stopHistoryGroup();
        } catch (Exception e) {
        }
        mWaitRecognitionTimer = null;
        mIsRunning = false;
    }

    /**
     * Uses the current display density, e.g. 70 dp at density 2.0 gives 140 px.
     */
    private float converToPixel(float dp) {
        return (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Passes when the bounding rect exceeds 70 dp on at least one side and stays under 600 dp on
     * both; at density 2, a 100 x 300 px rect passes (300 > 140, both < 1200), a 100 x 1300 px
     * rect fails.
     */
    private boolean isRecognitionSize(SpenObjectBase stroke) {
        boolean isRecognitionSize;
        RectF rect = stroke.getRect();
        float RECOGN_THESHOLD_DP = converToPixel(RECOGNITION_THESHOLD_DP);
        float RECOGN_THESHOLD_MAX_DP = converToPixel(RECOGNITION_THESHOLD_MAX_DP);
        isRecognitionSize = false;

        if (RECOGN_THESHOLD_DP < rect.height() || RECOGN_THESHOLD_DP < rect.width()) {
            isRecognitionSize = true;
        }

        if (isRecognitionSize) {
            if (!((RECOGN_THESHOLD_MAX_DP > rect.height()) &&
                    (RECOGN_THESHOLD_MAX_DP > rect.width()))) {
                isRecognitionSize = false;
            }
        }
        return isRecognitionSize;
    }

    private boolean isRecognitionSize(ArrayList<SpenObjectStroke> strokeList)
    {
        boolean isRecognitionSize;
        RectF unionRect = new RectF();
        for(SpenObjectStroke stroke : strokeList) {
            unionRect.union(stroke.getRect());
        }
        float RECOGN_THESHOLD_DP = converToPixel(RECOGNITION_THESHOLD_DP);
        isRecognitionSize = false;

        if (RECOGN_THESHOLD_DP < unionRect.height()
                || RECOGN_THESHOLD_DP < unionRect.width()) {
            isRecognitionSize = true;
        }
        return isRecognitionSize;
    }

    /**
     * A line result whose path has more than two segments counts as a connector and is rejected.
     */
    private boolean isConnector(SpenObjectBase object) {
        // 8: line object
        if (object.getType() == 8) {
            if (((SpenObjectLine) object).getPath().getSegment().length > 2) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each frame rebuilds the intermediate strokes at the animated fraction, 0 to 1 over 300 ms,
     * and hands them to the listener; once close() has cleared mIsRunning the animation is
     * cancelled instead.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimationUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator arg0) {
            if (mIsRunning == false) {
                arg0.cancel();
                return;
            }
            if (arg0.isRunning()) {
                ArrayList<SpenObjectBase> strokeList =
                        mRecogObjAnimator.getAnimationStroke(((Float) arg0.getAnimatedValue()));
                mListener.onUpdate(strokeList);
            }
        }
    };

    private Animator.AnimatorListener mAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator arg0) {
        }

        // Ending and cancelling both notify the listener and close the history group, so the page
        // edits are finished either way.
        @Override
        public void onAnimationEnd(Animator arg0) {
            mListener.onFinish();
            close();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            mListener.onFinish();
            close();
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }
    };
}
