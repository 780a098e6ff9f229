/*
 * Owns at most one VideoView at a time. start replaces any video already playing, adds a new view
 * to the parent and places it with updateRect. stop removes the view, whether on request, on
 * completion or on error. Callers call setPosition and then updateRect as the page pans or zooms.
 * The listener is told when to close its control, when to redraw and when playback finished. close
 * releases everything, after which start always returns false because the parent and context are
 * gone.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

/**
 * Plays the video of a handwriting object (its "VideoPath" extra) in a VideoView laid over the
 * object on the parent view, placed from the pan, zoom ratio and the object's start position.
 */
class WritingObjectRuntimeVideo {
    /**
     * onUpdate follows every stop, onCloseControl comes just before playback begins, and
     * onCompleted comes after a finished video has already been stopped.
     */
    interface ActionListener {
        void onUpdate();

        void onCloseControl();

        void onCompleted();
    }

    private Context mContext;
    private ViewGroup mParent;
    private VideoView mVideoView = null;
    private ActionListener mListener = null;
    private SpenObjectBase mObject = null;
    /**
     * Holds its own values, copied from the caller's points, so later changes to those points do
     * not move the video.
     */
    private final PointF mPan = new PointF();
    private final PointF mStartPos = new PointF();
    private float mZoomRatio = 1.0f;
    /**
     * Set when playback starts and cleared by stop, whichever way the video ends.
     */
    private boolean mIsPlay = false;

    WritingObjectRuntimeVideo(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the page pan, the zoom ratio and the object's top-left on the page; a null point
     * keeps the last one.
     */
    void setPosition(PointF pan, float zoomRatio, PointF startPos) {
        if (pan != null) {
            mPan.set(pan);
        }
        // Always replaced, unlike the two points.
        mZoomRatio = zoomRatio;
        if (startPos != null) {
            mStartPos.set(startPos);
        }
    }

    /**
     * Starts playing the object's video over it, after asking the owner to close its control.
     * Returns false without a parent, an object or a video path.
     */
    boolean start(SpenObjectBase objectBase) {
        if (mParent == null || mContext == null || objectBase == null) {
            return false;
        }
        String path = objectBase.getExtraDataString("VideoPath");
        if (path == null || path.isEmpty()) {
            return false;
        }
        // An earlier video is removed first, which also calls onUpdate.
        stop();
        mObject = objectBase;
        mVideoView = new VideoView(mContext);
        mVideoView.setVideoPath(path);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop runs before onCompleted, so the listener already sees isPlay false.
                stop();
                if (mListener != null) {
                    mListener.onCompleted();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                stop();
                return true;
            }
        });
        // Added at 0 by 0 so that nothing shows until updateRect sizes and places it.
        mParent.addView(mVideoView, new FrameLayout.LayoutParams(0, 0));
        updateRect();
        if (mListener != null) {
            mListener.onCloseControl();
        }
        mVideoView.start();
        mIsPlay = true;
        return true;
    }

    boolean isPlay() {
        return mIsPlay;
    }

    /**
     * Moves and sizes the video to the object on screen: (page point - pan) * zoom ratio.
     */
    void updateRect() {
        if (mVideoView == null || mObject == null) {
            return;
        }
        RectF rect = mObject.getRect();
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        if (rect != null && params != null) {
            // Example: a 200 by 100 object at zoom 1.5 becomes 300 by 150. A start position of
            // (400, 300) with pan (100, 100) lands at (450, 300).
            params.width = Math.round(rect.width() * mZoomRatio);
            params.height = Math.round(rect.height() * mZoomRatio);
            mVideoView.setLayoutParams(params);
        }
        mVideoView.setX((mStartPos.x - mPan.x) * mZoomRatio);
        mVideoView.setY((mStartPos.y - mPan.y) * mZoomRatio);
    }

    /**
     * Stops the video, takes it off the parent and asks the owner to redraw.
     */
    void stop() {
        if (mVideoView == null) {
            return;
        }
        // The field is cleared before stopping, so a callback that re-enters stop finds no view
        // and returns.
        VideoView videoView = mVideoView;
        mVideoView = null;
        mIsPlay = false;
        videoView.stopPlayback();
        if (mParent != null) {
            mParent.removeView(videoView);
        }
        if (mListener != null) {
            mListener.onUpdate();
        }
    }

    /**
     * The listener is dropped only after stop, so the final onUpdate still reaches it.
     */
    void close() {
        stop();
        mListener = null;
        mObject = null;
        mParent = null;
        mContext = null;
    }
}
