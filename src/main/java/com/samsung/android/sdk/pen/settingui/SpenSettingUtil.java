/*
 * Static helpers for the pen setting UI: a one-shot frame animation built from numbered drawables
 * that switches to a final image when its last frame shows, a copy of a motion event with new
 * orientation and tilt, themed drawable loading, a tablet check and a test for near-white colors.
 * CallbackAnimationDrawable carries the end-of-animation callback used by the animation helper.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

class SpenSettingUtil {
    private static final int SMALLEST_WIDTH_TABLET = 768;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Frame names are startImageId plus the frame number, zero-padded below 10, so frame 3 is
     * startImageId + "03" and frame 12 is startImageId + "12". Forward adds frames 1..finalId,
     * otherwise finalId..1; names with no drawable are skipped. When the last frame is selected
     * the background becomes endImageId. A null context does nothing.
     */
    public static void setMorphingAnimation(final ImageView imageView, boolean forward, final int endImageId,
                                            String startImageId, int finalId, int duration, final Context context) {
        if (context != null) {

            CallbackAnimationDrawable callbackAnimationDrawable = new CallbackAnimationDrawable();

            if (forward) {
                for (int i = 1; i <= finalId; i++) {
                    String resName = startImageId;
                    if (i < 10) {
                        resName += "0";
                    }
                    resName += Integer.toString(i);

                    int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                    if (id != 0) {
                        Drawable d = Spr.getDrawable(context.getResources(), id, null);
                        callbackAnimationDrawable.addFrame(d, duration);
                    }
                }
            } else {
                for (int i = finalId; i >= 1; i--) {
                    String resName = startImageId;
                    if (i < 10) {
                        resName += "0";
                    }
                    resName += Integer.toString(i);

                    int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                    if (id != 0) {
                        Drawable d = Spr.getDrawable(context.getResources(), id, null);
                        callbackAnimationDrawable.addFrame(d, duration);
                    }
                }
            }
            // Registered before start so the last-frame callback cannot be missed.
            callbackAnimationDrawable.setAnimationFinishListener(new CallbackAnimationDrawable.IAnimationFinishListener() {
                @Override
                public void onAnimationFinished() {
                    Drawable d = Spr.getDrawable(context.getResources(), endImageId, null);
                    imageView.setBackground(d);
                }
            });
            imageView.setBackground(callbackAnimationDrawable);
            // One-shot so the sequence plays once and stops on its last frame.
            callbackAnimationDrawable.setOneShot(true);
            callbackAnimationDrawable.start();
        }
    }

    /**
     * Builds a single-pointer event: the first pointer's tool type, x, y and pressure are copied,
     * orientation and tilt are replaced, and times, action, state, precision, device, source and
     * flags come from the original. The event comes from MotionEvent.obtain, so the caller owns it
     * and should recycle it.
     */
    @SuppressLint("Recycle")
    public static MotionEvent createEvent(MotionEvent event, float orientation, float tilt) {
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
        pc[0].setAxisValue(MotionEvent.AXIS_ORIENTATION, orientation);
        pc[0].setAxisValue(MotionEvent.AXIS_TILT, tilt);
        pc[0].x = event.getX();
        pc[0].y = event.getY();
        pc[0].pressure = event.getPressure();

        return MotionEvent.obtain(downTime, eventTime, event.getAction(),
                1, pp, pc, metaState, buttonState, xPrecision, yPrecision,
                deviceId, edgeFlags, source, flags);
    }

    /**
     * Loads the drawable with the context's theme so theme attributes resolve.
     */
    public static Drawable setRippleSelected(Context context, int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }

    /**
     * True when the model name contains either prefix or the common_device_type resource equals 1.
     */
    public static boolean isTablet(Context context) {
        return android.os.Build.MODEL.contains("SM-P") ||
                android.os.Build.MODEL.contains("SM-T") ||
                context.getResources().getInteger(R.integer.common_device_type) == 1;
    }

    /**
     * True for saturation below 0.3 with value at least 0.88: white passes and pure red fails;
     * grey 0xFFE1E1E1 passes (225/255 ≈ 0.882) while 0xFFE0E0E0 fails (224/255 ≈ 0.878).
     */
    public static boolean isAdaptiveColor(int color) {
        boolean res = false;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        if (hsv[1] < 0.3f && hsv[2] >= 0.88f) {
            res = true;
        }

        return res;
    }

    /**
     * Frame animation that calls its listener the first time its last frame is selected.
     */
    private static class CallbackAnimationDrawable extends AnimationDrawable {
        private IAnimationFinishListener animationFinishListener;
        private boolean finished = false;

        public IAnimationFinishListener getAnimationFinishListener() {
            return animationFinishListener;
        }

        public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
            this.animationFinishListener = animationFinishListener;
        }

        @Override
        public boolean selectDrawable(int idx) {
            boolean ret = super.selectDrawable(idx);
            // Index 0 never counts, so a one-frame animation never calls back; finished limits the
            // call to once.
            if (idx != 0 && idx == getNumberOfFrames() - 1) {
                if (!finished) {
                    finished = true;
                    if (animationFinishListener != null) {
                        animationFinishListener.onAnimationFinished();
                    }
                }
            }
            return ret;
        }

        public interface IAnimationFinishListener {
            void onAnimationFinished();
        }
    }
}
