/*
 * Drives a native draw loop for a view in one of two modes. In HWUI_TYPE a native functor is
 * handed to SpenHwuiHandler and run from onDraw; in SURFACE_TYPE, SurfaceHolder callbacks pass the
 * surface and its size to native. The constructing thread is remembered so invalidation can choose
 * between a direct invalidate and a posted one. close finalizes the native loop, and the HWUI
 * functor is destroyed on the main looper: at close if the view is already detached, otherwise
 * later in onViewDetachedFromWindow.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

public class SpenDrawLoop implements SurfaceHolder.Callback {
    /**
     * Becomes 0 once close has run; onViewDetachedFromWindow relies on that to know close already
     * happened.
     */
    private long nativeDrawLoop = 0;
    private View mParent = null;
    private long mNativeHwuiFunctor = 0;
    private SpenHwuiHandler mHwuiHandler = null;
    private final int mType;
    /**
     * Id of the constructing thread, compared in requestInvalidate.
     */
    private long mThreadId = 0;

    public static final int HWUI_TYPE = 0;
    public static final int SURFACE_TYPE = 1;

    public SpenDrawLoop(int type, View parent) {
        mType = type;
        mParent = parent;
        init();
    }

    private void init() {
        // The functor and handler are created before Native_construct so the native loop receives
        // the handler. In SURFACE_TYPE it receives null.
        nativeDrawLoop = Native_init(mType);

        mThreadId = Thread.currentThread().getId();

        if (mType == HWUI_TYPE) {
            mNativeHwuiFunctor = SpenDrawLoop.Native_createHwuiFunctor(nativeDrawLoop);
            mHwuiHandler = new SpenHwuiHandler();
            mHwuiHandler.construct(mParent, mNativeHwuiFunctor);
        }

        SpenDrawLoop.Native_construct(nativeDrawLoop, this, mHwuiHandler);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        if (nativeDrawLoop != 0) {
            Native_finalize(nativeDrawLoop, mNativeHwuiFunctor);
            nativeDrawLoop = 0;

            // A functor whose view is still attached to a window is left alive here and destroyed
            // when onViewDetachedFromWindow runs.
            if (mNativeHwuiFunctor != 0 && !mParent.isAttachedToWindow()) {
                postDestroyHwuiFunctor(mNativeHwuiFunctor);
                mNativeHwuiFunctor = 0;
            }
        }
        mParent = null;
        if (mHwuiHandler != null) {
            mHwuiHandler.close();
        }
        mHwuiHandler = null;
    }

    public void onViewDetachedFromWindow() {
        // Acts only after close, so the functor outlives the native loop until the view leaves its
        // window.
        if (nativeDrawLoop == 0 && mNativeHwuiFunctor != 0) {
            postDestroyHwuiFunctor(mNativeHwuiFunctor);
            mNativeHwuiFunctor = 0;
        }
    }

    /**
     * Takes the handle as a parameter because the caller zeroes the field right after posting.
     */
    private void postDestroyHwuiFunctor(final long nativeFunctor) {
        // Destroys the functor on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Native_destroyHwuiFunctor(nativeFunctor);
            }
        });
    }

    public void onDraw(Canvas canvas) {
        // mHwuiHandler exists only in HWUI_TYPE and only until close, so surface loops and closed
        // loops draw nothing here.
        if (mHwuiHandler != null) {
            if (nativeDrawLoop != 0) {
                Native_onDraw(nativeDrawLoop);
            }

            mHwuiHandler.setGLDrawCallback(canvas);
        }
    }

    /**
     * Private and not called from Java here. It invalidates synchronously only on the constructing
     * thread with a zero delay; any other thread or a non-zero delay goes through
     * postInvalidateDelayed.
     */
    private void requestInvalidate(int delayms) {
        if (mParent != null) {
            if (mThreadId == Thread.currentThread().getId() && delayms == 0) {
                mParent.invalidate();
            } else {
                mParent.postInvalidateDelayed(delayms);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SpenDrawLoop.Native_surfaceChanged(
                nativeDrawLoop, holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SpenDrawLoop.Native_surfaceCreated(
                nativeDrawLoop, holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SpenDrawLoop.Native_surfaceDestroyed(nativeDrawLoop);
    }

    private static native long Native_init(int type);
    private static native boolean Native_construct(long nativeDrawLoop, SpenDrawLoop drawLoop, SpenHwuiHandler hwuiHandler);
    private static native void Native_finalize(long nativeDrawLoop, long nativeFunctor);
    private static native void Native_onDraw(long nativeDrawLoop);
    private static native boolean Native_surfaceChanged(long nativeDrawLoop, Surface surface, int width, int height);
    private static native boolean Native_surfaceCreated(long nativeDrawLoop, Surface surface);
    private static native void Native_surfaceDestroyed(long nativeDrawLoop);
    private static native long Native_createHwuiFunctor(long nativeDrawLoop);
    private static native void Native_destroyHwuiFunctor(long nativeFunctor);
}
