/*
 * take() and retake() both go through start(), differing only in the no-camera state they pass on.
 * With a camera, start() keeps the container, which cancel() hands back and then clears, so a
 * second cancel in a row returns null. The listener is called here only on the no-camera path.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

/**
 * A stroke frame being taken: a camera picture cut by the outline of strokes, held in a frame
 * container, open until cancel(). Without a camera the frame is cancelled at once, with the
 * state the view gives when the camera is unavailable (33 for take, 34 for retake).
 */
public class SpenStrokeFrame {
    private static final int CANCEL_TAKE_NO_CAMERA = 33;
    private static final int CANCEL_RETAKE_NO_CAMERA = 34;

    private SpenObjectContainer mContainer;

    public void take(Activity activity, Bitmap viewBitmap, Bitmap backgroundBitmap, int pageWidth, int pageHeight,
            int frameType, SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float ratio,
            PointF frameStartPosition, ViewGroup canvasLayout) {
        start(activity, frameType, container, listener, CANCEL_TAKE_NO_CAMERA);
    }

    public void retake(Activity activity, Bitmap viewBitmap, Bitmap backgroundBitmap, int pageWidth, int pageHeight,
            int frameType, SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float ratio,
            PointF frameStartPosition, ViewGroup canvasLayout) {
        start(activity, frameType, container, listener, CANCEL_RETAKE_NO_CAMERA);
    }

    /** Ends the frame being taken; returns its container, or null when none is being taken. */
    public SpenObjectContainer cancel() {
        SpenObjectContainer container = mContainer;
        mContainer = null;
        return container;
    }

    private void start(Activity activity, int frameType, SpenObjectContainer container, SpenStrokeFrameListener listener,
            int noCameraState) {
        // FEATURE_CAMERA_ANY is true for any camera, front, back or external; without one the
        // listener gets back the container passed in, and any container already held stays held.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            listener.onCanceled(noCameraState, container);
            return;
        }
        // A new take replaces the held container, so cancel() returns only the latest.
        mContainer = container;
    }
}
