/*
 * Turns a batch of freshly drawn strokes into an animated morph toward recognized shapes and
 * lines. Each message carries a stroke list, which is run through the shape recognizer at a
 * density scaled by the zoom ratio. Recognized objects are appended to the page doc, and line ends
 * snap to nearby magnetic connection points. Two stroke animations are then filled, one from raw
 * strokes to converted strokes and one for strokes nothing claimed, and a shared ValueAnimator
 * drives both through the Listener. setPageDoc and a nonzero setZoomRatio must come before any
 * message, or handling stops early or the density is scaled wrongly.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenMorphingAnimationHandler extends Handler {

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;

    /* Listener */
    private Listener mListener = null;

    /* Shape Recognizer */
    private SpenShapeRecognitionHandler mShapeRecognizer = null;

    /**
     * Holds the current run's recognition result and is shared with onUpdate; it is null when no
     * run is in progress, so late frames are ignored.
     */
    private ArrayList<SpenObjectBase> mRecognizedObject = null;
    private SpenStrokeAnimation mRecogObjAnimator = null;
    private SpenStrokeAnimation mUnrecogObjAnimator = null;

    private float mZoomRatio = 0;
    private boolean mIsRunning = false;

    /**
     * Search distance passed to findTopObjectAtPosition when looking for a shape under each line
     * end.
     */
    private final static float RECOGNITION_CONNECTION_TRESHOLD = 70;

    private ValueAnimator mAnimator;

    private static final String TAG = "SpenMorphingAnimation";

    /**
     * If the native recognizer can't load, a toast is shown and mShapeRecognizer stays null, so
     * every later message is dropped by handleMessage.
     */
    SpenMorphingAnimationHandler(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        mIsRunning = false;

        if (mShapeRecognizer == null) {
            try {
                mShapeRecognizer = new SpenShapeRecognitionHandler(mContext, 0);
            } catch (UnsatisfiedLinkError e) {
                Toast.makeText(mContext, "Recognition library is not loaded.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (mShapeRecognizer == null || mPageDoc == null) {
            return;
        }

        // msg.obj must be an ArrayList of SpenObjectStroke; the cast is unchecked, so a different
        // element type fails only when an element is used.
        ArrayList<SpenObjectStroke> temporaryStroke = (ArrayList<SpenObjectStroke>) msg.obj;
        if (temporaryStroke == null) {
            return;
        }

        // Ending the previous run jumps it to value 1, which fires its finish callback before the
        // state of the new run is built.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }

        // The finish callback nulls both animators, so a fresh pair is built for each run and
        // strokes from earlier runs don't carry over.
        if (mRecogObjAnimator == null) {
            mRecogObjAnimator = new SpenStrokeAnimation(11);
        }

        if (mUnrecogObjAnimator == null) {
            mUnrecogObjAnimator = new SpenStrokeAnimation(11);
        }

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The mean of the horizontal and vertical density is divided by the zoom, e.g. xdpi 400
        // and ydpi 420 give 410, and zoom 2 gives 205 for the recognizer.
        float ppi = ((displayMetrics.xdpi + displayMetrics.ydpi) / 2F);
        mShapeRecognizer.setPPI(ppi / mZoomRatio);

        mRecognizedObject = mShapeRecognizer.processRecognition(temporaryStroke);
        // A null result discards the animators and starts no animation, so the listener gets no
        // callback for this batch.
        if (mRecognizedObject == null) {
            mRecogObjAnimator = null;
            mUnrecogObjAnimator = null;
            return;
        }

        int recognizedCount = mRecognizedObject.size();
        if (recognizedCount > 0) {
            SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();

            ArrayList<SpenObjectStroke> recogFailedList = new ArrayList<>(); //real unrecognized stroke
            int size = temporaryStroke.size();
            // One flag per input stroke, initially 1; any stroke referenced by a recognized
            // object's rawStrokeIndex is cleared to 0, e.g. 5 strokes with a shape using 0 and 2
            // leave 1, 3 and 4 as unrecognized.
            byte recogFailedIndex[] = new byte[size];
            for (int i = 0; i < size; i++) {
                recogFailedIndex[i] = 1;
            }
            // Objects are appended before lines are connected, because connect can throw
            // IllegalStateException for objects not in the page doc.
            mPageDoc.appendObjectList(mRecognizedObject);

            for (SpenObjectBase obj : mRecognizedObject) {
                if (obj.getType() == 7) {
                    ArrayList<SpenObjectStroke> inputList = new ArrayList<>();
                    ArrayList<SpenObjectStroke> resultList = new ArrayList<>();

                    int shapeType = 0;
                    if (obj.getType() == 7) {
                        shapeType = ((SpenObjectShape) obj).getShapeType();
                    }

                    // The stored indices point into temporaryStroke, the same order the recognizer
                    // received.
                    byte indexArray[] = obj.getExtraDataByteArray("rawStrokeIndex");
                    if (indexArray != null) {
                        for (int i = 0; i < indexArray.length; i++) {
                            inputList.add(temporaryStroke.get(indexArray[i]));
                            recogFailedIndex[indexArray[i]] = 0;
                        }
                    }

                    resultList = converter.Convert(obj);
                    mRecogObjAnimator.add(inputList, resultList, shapeType);
                } else if (obj.getType() == 8) {
                    SpenObjectLine line = (SpenObjectLine) obj;

                    SpenObjectShape beginShape = null;
                    SpenObjectShape endShape = null;
                    int beginMcpIndex = -1;
                    int endMcpIndex = -1;

                    PointF p1 = line.getConnectorPosition(0);
                    // Looks for the top object near the line's first end; the result is cast to
                    // SpenObjectShape, and only a non-negative nearest connection index makes it a
                    // target.
                    SpenObjectShape shape = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(70, p1.x, p1.y, RECOGNITION_CONNECTION_TRESHOLD);
                    if (shape != null) {
                        int mcpIndex = shape.getNearestMagneticConnectionPointIndex(p1.x, p1.y);
                        if (mcpIndex >= 0) {
                            beginShape = shape;
                            beginMcpIndex = mcpIndex;
                        }
                    }

                    PointF p2 = line.getConnectorPosition(1);
                    SpenObjectShape shape1 = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(70, p2.x, p2.y, RECOGNITION_CONNECTION_TRESHOLD);
                    if (shape1 != null) {
                        int mcpIndex = shape1.getNearestMagneticConnectionPointIndex(p2.x, p2.y);
                        if (mcpIndex >= 0) {
                            endShape = shape1;
                            endMcpIndex = mcpIndex;
                        }
                    }

                    // A line of type 1 with neither end near a shape is removed again from the
                    // page doc and gets no animation, so its source strokes stay flagged as
                    // unrecognized.
                    if (beginShape == null && endShape == null && line.getLineType() == 1) {
                        mPageDoc.removeObject(obj);
                    } else {
                        try {
                            // both ends hit the same connection point: connect only the nearer end
                            if (beginShape != null && beginShape.equals(endShape) && (beginMcpIndex == endMcpIndex)) {
                                PointF p = shape1.getMagneticConnectionPoint(beginMcpIndex);
                                // Compares squared distances to the shared point, e.g. point
                                // (0,0), first end (3,4) gives 25, second end (6,8) gives 100, so
                                // only end 0 connects.
                                if (Math.pow(p1.x - p.x, 2.0) + Math.pow(p1.y - p.y, 2.0) < Math.pow(p2.x - p.x, 2.0) + Math.pow(p2.y - p.y, 2.0)) {
                                    line.connect(0, beginShape, beginMcpIndex);
                                } else {
                                    line.connect(1, endShape, endMcpIndex);
                                }
                            } else {
                                if (beginShape != null) {
                                    line.connect(0, beginShape, beginMcpIndex);
                                }
                                if (endShape != null) {
                                    line.connect(1, endShape, endMcpIndex);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "begin shape: " + beginShape + ", end shape: " + endShape);
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            Log.d(TAG, "begin id: " + beginMcpIndex + ", end id: " + endMcpIndex);
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "object isn't appended to pagedoc");
                            e.printStackTrace();
                        }

                        ArrayList<SpenObjectStroke> inputList = new ArrayList<>();
                        ArrayList<SpenObjectStroke> resultList = new ArrayList<>();

                        byte indexArray[] = obj.getExtraDataByteArray("rawStrokeIndex");
                        if (indexArray != null) {
                            for (int i = 0; i < indexArray.length; i++) {
                                inputList.add(temporaryStroke.get(indexArray[i]));
                                recogFailedIndex[indexArray[i]] = 0;
                            }
                        }
                        resultList = converter.Convert(obj);
                        // Unlike shapes, lines are animated with the arrow type derived from the
                        // object rather than a shape type.
                        mRecogObjAnimator.add(inputList, resultList, SpenStrokeAnimation.getArrowType(obj));
                    }
                }
            }
            for (int i = 0; i < size; i++) {
                if (recogFailedIndex[i] == 1) {
                    recogFailedList.add(temporaryStroke.get(i));
                }
            }
            if (recogFailedList.size() > 0) {
                // Leftover strokes have no target shape, so they are added with a null result and
                // type 0.
                mUnrecogObjAnimator.add(recogFailedList, null, 0);
            }
        } else {
            // An empty recognition result sends every input stroke to the unrecognized animation.
            ArrayList<SpenObjectStroke> inputList = new ArrayList<>();
            for (int i = 0; i < temporaryStroke.size(); i++) {
                inputList.add(temporaryStroke.get(i));
            }
            mUnrecogObjAnimator.add(inputList, null, 0);
        }

        // The animator is created once and reused across runs, so the update listener is attached
        // only once.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.setFloatValues(0F, 1F);
            mAnimator.setDuration(600);
            mAnimator.addUpdateListener(onUpdate);
        }


        mAnimator.start();
    }

    /**
     * Until this is set, handleMessage returns without doing anything.
     */
    public void setPageDoc(SpenPageDoc pageDoc) {
        mPageDoc = pageDoc;
    }

    /**
     * Used as a divisor for the recognizer density, so it must be set to a nonzero value before
     * strokes arrive.
     */
    public void setZoomRatio(float ratio) {
        mZoomRatio = ratio;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    /**
     * Turns true on the first non-final frame and false when the finish callback runs.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * The animator is canceled and dropped only while it is running; cancel stops at the current
     * value without jumping to the end, so this call does not trigger the finish callback.
     */
    public void close() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

    /**
     * Runs on every animation frame, reading the state that handleMessage built.
     */
    public ValueAnimator.AnimatorUpdateListener onUpdate = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mRecognizedObject == null) {
                return;
            }

            if ((Float) animation.getAnimatedValue() < 0) {
                return;
            }

            // With recognized objects the run finishes when the value reaches 1; with an empty
            // result it finishes once the value reaches 0.5, halving the visible fade of
            // unrecognized strokes.
            if ((mRecognizedObject.size() > 0 && (Float) animation.getAnimatedValue() == 1)
                    || (mRecognizedObject.size() == 0 && (Float) animation.getAnimatedValue() >= 0.5f)) {
                mListener.onFinish();
                mIsRunning = false;
                // Clearing the shared state here makes later frames return at the null check
                // above.
                mRecognizedObject = null;
                mRecogObjAnimator = null;
                mUnrecogObjAnimator = null;
                return;
            } else {
                if (mRecognizedObject == null || (Float) animation.getAnimatedValue() < 0) {
                    return;
                }

                mIsRunning = true;
                // Both animators are sampled at the same animated value, so recognized and
                // unrecognized strokes move in step.
                mListener.onUpdate(mRecogObjAnimator.getAnimationStroke((Float) animation.getAnimatedValue()),
                        mUnrecogObjAnimator.getAnimationStroke((Float) animation.getAnimatedValue()));
            }
        }
    };


    /**
     * Receives each animation frame's objects and a single finish notification per run.
     */
    public interface Listener {

        void onFinish();

        /**
         * objectList holds the morphing recognized strokes; unrecognizedObjList holds the strokes
         * no recognized object claimed.
         */
        void onUpdate(ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> unrecognizedObjList);
    }
}
