/*
 * Drives a horizontal page-turn drag on a pen canvas. Touch events move a split point between
 * snapshots of two adjacent pages, and calculateRect turns that offset into source and destination
 * rects for a left and a right screenshot. drawAnimation then blits those layer bitmaps and draws
 * a shadow over them. Callers must set the screen size and canvas position, then call setPageDoc,
 * before anything happens, because onTouch and drawAnimation return early while the current page
 * doc is null. On release a direction is chosen, and a ValueAnimator slides the split to an edge
 * or back, reporting onFinish with the vertical pan of the page left on screen. startAnimator(int)
 * runs the same slide without touch and ignores touches until it ends.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenPageDragHandler {

    /**
     * LEFT reveals the previous page (positive drag offset), RIGHT reveals the next page (negative
     * offset), and NONE stays on the current page.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    private static final String TAG = "SpenPageTurn";

    private int mScreenWidth;
    private int mScreenHeight;
    private int mCanvasWidth;
    private int mCanvasHeight;
    private Paint mBackPaint;
    private Drawable mDrawableShadow;

    /**
     * mWorking is true from a touch-down or forced turn until it finishes; mTap holds while
     * movement stays under the tap threshold; mAnimating is set by the animator's start and
     * cleared by its end or cancel; mNeedAnimation is written by getDirection; mForceWorking marks
     * a programmatic turn.
     */
    private boolean mWorking;
    private boolean mTap;
    private boolean mAnimating;
    private boolean mNeedAnimation;
    private boolean mForceWorking;
    /**
     * mDx is the split's offset from the anchor mDownX in screen pixels; mMoveSumX is the total
     * absolute finger travel since the touch-down.
     */
    private float mDx = 0;
    private float mDownX;
    private float mPrevX;
    private float mMoveSumX = 0;
    private ValueAnimator mAnimator = null;
    private Listener mListener = null;

    /**
     * One half of the split view: the source rect is in page-bitmap coordinates and the
     * destination rect is on screen.
     */
    private static class Screenshot {
        public Rect src = new Rect();           // src rect for left or right screen
        public Rect dst = new Rect();           // dest rect for left or right screen
        public ArrayList<Bitmap> layer;         // layer image for left or right screen

        public Screenshot() {
        }

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
            layer = null;
        }
    }

    /**
     * Size in page units, ratio of canvas width to page width, on-screen span startX..endX by
     * startY..endY, and panY, which is used as the top of the source rect.
     */
    private static class PageInfo {
        SpenPageDoc pageDoc;
        ArrayList<Bitmap> canvasLayer;
        public int width;
        public int height;
        public float ratio;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float panY;

        public void clean() {
            pageDoc = null;
            canvasLayer = null;
            width = 0;
            height = 0;
            ratio = 1.0f;
            startX = 0;
            endX = 0;
            startY = 0;
            endY = 0;
            panY = 0.0f;
        }
    }

    private PageInfo mPageInfo;
    private PageInfo mPrevPageInfo;
    private PageInfo mNextPageInfo;
    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;

    /**
     * The tap threshold is total travel in pixels; a release that stays on the current page
     * animates back only when |dx| exceeds the animation threshold; EPSILON is used when matching
     * mDownX against the right edge.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50f;
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50f;
    private static final float EPSILON = 1.0E-7f;

    /**
     * In milliseconds: 200 for a release after a drag, 300 for a programmatic turn.
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;

    /**
     * onDrag fires on each move past the tap threshold, onUpdate on each animation frame,
     * onRelease once a direction is chosen, and onFinish when the turn is done, with the pan for
     * the page shown.
     */
    public interface Listener {
        void onDrag();
        void onUpdate();
        void onRelease(int direction);
        void onFinish(int direction, float panY);
    }

    SpenPageDragHandler(Listener listener) {
        mWorking = false;
        mTap = false;
        mAnimating = false;
        mForceWorking = false;
        mListener = listener;
        mPageInfo = new PageInfo();
        mPrevPageInfo = new PageInfo();
        mNextPageInfo = new PageInfo();
        mLeftScreen = new Screenshot();
        mRightScreen = new Screenshot();
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Must run before setPageDoc, which reads mCanvasWidth and startX to place all three pages.
     */
    public void setCanvasInfo(int x, int y, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + x
                +", y = " + y
                +", w = " + width
                +", h = " + height);

        mPageInfo.startX = x;
        mPageInfo.startY = y;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    public void setPanY(float panY) {
        // The pan is truncated to whole pixels.
        mPageInfo.panY = (int) panY;
    }

    /**
     * Lays out the three pages horizontally across the canvas width. For example, canvas width
     * 1080 and a 540x800 page give ratio 2.0 and endY = startY + 1600.
     */
    public void setPageDoc(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc, ArrayList<Bitmap> prevCanvas, ArrayList<Bitmap> canvas, ArrayList<Bitmap> nextCanvas) {
        mPageInfo.pageDoc = pageDoc;
        mPageInfo.canvasLayer = canvas;
        // pageDoc is dereferenced directly, so it must be non-null; either neighbour may be null,
        // which leaves its size and placement unchanged.
        mPageInfo.width = pageDoc.getWidth();
        mPageInfo.height = pageDoc.getHeight();
        mPageInfo.ratio = (float) mCanvasWidth / mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int) (mPageInfo.startY + mPageInfo.ratio * mPageInfo.height);

        // A neighbour shares the current page's horizontal span. A same-size neighbour copies the
        // vertical placement; otherwise it is centred on screen, or top-aligned when taller than
        // the screen. For example, 720x1000 gives ratio 1.5 and scaled height 1500, so on a 1920
        // screen startY = 210 and endY = 1710.
        mPrevPageInfo.pageDoc = prevPageDoc;
        mPrevPageInfo.canvasLayer = prevCanvas;
        if (prevPageDoc != null) {
            mPrevPageInfo.width = prevPageDoc.getWidth();
            mPrevPageInfo.height = prevPageDoc.getHeight();
            mPrevPageInfo.startX = mPageInfo.startX;
            mPrevPageInfo.endX = mPageInfo.endX;
            if ((mPrevPageInfo.width == mPageInfo.width) && (mPrevPageInfo.height == mPageInfo.height)) {
                mPrevPageInfo.ratio = mPageInfo.ratio;
                mPrevPageInfo.startY = mPageInfo.startY;
                mPrevPageInfo.endY = mPageInfo.endY;
            } else {
                mPrevPageInfo.ratio = (float) mCanvasWidth / mPrevPageInfo.width;
                if (mPrevPageInfo.ratio * mPrevPageInfo.height > mScreenHeight) {
                    mPrevPageInfo.startY = 0;
                } else {
                    mPrevPageInfo.startY = (int) ((mScreenHeight - mPrevPageInfo.ratio * mPrevPageInfo.height) / 2.0f);
                }
                mPrevPageInfo.endY = (int) (mPrevPageInfo.startY + mPrevPageInfo.ratio * mPrevPageInfo.height);
            }
        }

        mNextPageInfo.pageDoc = nextPageDoc;
        mNextPageInfo.canvasLayer = nextCanvas;
        if (nextPageDoc != null) {
            mNextPageInfo.width = nextPageDoc.getWidth();
            mNextPageInfo.height = nextPageDoc.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;
            if ((mNextPageInfo.width == mPageInfo.width) && (mNextPageInfo.height == mPageInfo.height)) {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            } else {
                mNextPageInfo.ratio = (float) mCanvasWidth / mNextPageInfo.width;
                if (mNextPageInfo.ratio * mNextPageInfo.height > mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int) ((mScreenHeight - mNextPageInfo.ratio * mNextPageInfo.height) / 2.0f);
                }
                mNextPageInfo.endY = (int) (mNextPageInfo.startY + mNextPageInfo.ratio * mNextPageInfo.height);
            }
        }

        // A gap of exactly 1 pixel is tolerated as rounding. With ratio 2.0 and height 800 (1600),
        // a canvas height of 1598 is raised to 1600, but 1599 is kept.
        int canvasHeightFromPageHeight = (int) (mPageInfo.height * mPageInfo.ratio);
        if (canvasHeightFromPageHeight - mCanvasHeight > 1) {
            mCanvasHeight = canvasHeightFromPageHeight;
            mPageInfo.endY = mPageInfo.startY + canvasHeightFromPageHeight;
        }

        Log.d(TAG, "page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height + ", ratio = " + mPageInfo.ratio);
    }

    public void setPaint(Paint paint) {
        mBackPaint = paint;
    }

    public void setDrawableShadow(Drawable d) { mDrawableShadow = d; }

    public boolean isWorking() {
        return mWorking;
    }

    public boolean isForceWorking() {
        return mForceWorking;
    }

    public boolean isTap() {
        return mTap;
    }

    /**
     * Does nothing during a forced turn. ValueAnimator.cancel runs onAnimationCancel before
     * onAnimationEnd, so mAnimating is already false and the end handler skips its own onFinish,
     * leaving the callbacks here as the only ones.
     */
    public void finish(boolean needToCallback) {
        if (!mForceWorking) {
            if (mAnimating) {
                mAnimator.cancel();
            }
            mWorking = false;
            if (needToCallback && mListener != null) {
                // getDirection also overwrites mNeedAnimation as a side effect.
                int direction = getDirection(mDx);
                mListener.onRelease(direction);
                mListener.onFinish(direction, getPanY(direction));
            }
            mDx = 0;
            mTap = false;
        }
    }

    /**
     * Nulls the page info and screenshots, so the handler must not be drawn or touched after this.
     */
    public void close() {
        if (mAnimator != null && mAnimating) {
            mAnimator.cancel();
            mAnimator = null;
        }

        if (mPageInfo != null) {
            mPageInfo.clean();
            mPageInfo = null;
        }

        if (mPrevPageInfo != null) {
            mPrevPageInfo.clean();
            mPrevPageInfo = null;
        }

        if (mNextPageInfo != null) {
            mNextPageInfo.clean();
            mNextPageInfo = null;
        }

        if (mLeftScreen != null) {
            mLeftScreen.clean();
            mLeftScreen = null;
        }

        if (mRightScreen != null) {
            mRightScreen.clean();
            mRightScreen = null;
        }

        mListener = null;
    }

    /**
     * setPaint and setDrawableShadow must have been called first. The background is filled only
     * when the canvas does not cover the screen exactly; both halves are then drawn layer by
     * layer, with the shadow bounded to the right half's destination.
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc != null) {
            // The layers are assigned only by calculateRect, so nothing is drawn before the first
            // touch-down or animation frame.
            if (mLeftScreen.layer == null || mRightScreen.layer == null) {
                Log.e(TAG, "page drag: screen is null. left = " + mLeftScreen.layer + ", right = " + mRightScreen.layer);
                return;
            }

            // paint background color
            if (mPageInfo.startX != 0 || mPageInfo.startY != 0 || mCanvasWidth != mScreenWidth || mCanvasHeight != mScreenHeight) {
                RectF bgBounds = new RectF(0, 0, mScreenWidth, mScreenHeight);
                canvas.drawRect(bgBounds, mBackPaint);
            }

            // paint left
            for (Bitmap bitmap:mLeftScreen.layer) {
                canvas.drawBitmap(bitmap, mLeftScreen.src, mLeftScreen.dst, null);
            }

            // paint right
            for (Bitmap bitmap:mRightScreen.layer) {
                canvas.drawBitmap(bitmap, mRightScreen.src, mRightScreen.dst, null);
            }

            // paint shadow
            mDrawableShadow.setBounds(mRightScreen.dst);
            mDrawableShadow.draw(canvas);
        }
    }

    public void onTouch(MotionEvent event, float panY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        // Pointer index 1 is the second finger; the drag is completed with callbacks at its
        // current offset.
        if (mWorking && event.getPointerCount() > 1) {
            // First finger is touch and the second finger is stylus.
            if (event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
                finish(true);
            }
        }

        // The pan is refreshed on every event, even when the event is then ignored, so getPanY for
        // NONE reports the latest scroll.
        mPageInfo.panY = (int) panY;
        // Cleared so that only this event's getDirection call can request a slide.
        mNeedAnimation = false;

        // During a programmatic turn touches are swallowed and leave the offset at zero.
        if (mForceWorking) {
            mDx = 0;
            mTap = false;
            return;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Grabs a running release animation: shifting the anchor by mDx makes curX -
                // mDownX continue from the animated split. For example, mDx -300 with the finger
                // at 500 gives mDownX 800. mWorking and mMoveSumX are kept from the earlier drag.
                if (mAnimating) {
                    mDownX = event.getX() - mDx;
                    mAnimator.cancel();
                } else {
                    mWorking = true;
                    mMoveSumX = 0;
                    mDownX = event.getX();
                    mPrevX = mDownX;
                    mDx = 0;
                }
                // With x equal to mDownX the offset is zero, so this shows the rest layout for the
                // current anchor.
                calculateRect(mDownX);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mWorking) {
                    float curX = event.getX();
                    // Travel is summed as absolute steps, so moving back and forth still counts.
                    // For example, steps of 20 and 25 (45) keep a tap and draw nothing new, while
                    // a further 10 (55) starts the visible drag.
                    mMoveSumX += Math.abs(curX - mPrevX);
                    mDx = curX - mDownX;
                    // Total path length below 50 px counts as a tap. The previous point is stored
                    // before the break, so each move adds only its own distance.
                    if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                        mTap = true;
                        mPrevX = curX;
                        break;
                    } else {
                        mTap = false;

                        if (mListener != null) {
                            mListener.onDrag();
                        }
                        // calculateRect may move mDownX when there is no neighbour page, so later
                        // offsets are measured from the new anchor.
                        calculateRect(event.getX());
                    }
                    mPrevX = curX;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag immediately, with callbacks.
                finish(true);
                break;
            case MotionEvent.ACTION_UP:
                if (mWorking) {
                    float curX = event.getX();
                    float dx = curX - mDownX;
                    int direction = getDirection(dx);
                    // mNeedAnimation was just set by the getDirection call above.
                    if (mNeedAnimation) {
                        mListener.onRelease(direction);
                        startAnimator(direction, curX, PAGE_TURN_ANIMATION_DURATION);
                    } else {
                        // With no slide, the rects return to the rest layout at once; a tap
                        // release sends no listener callbacks.
                        calculateRect(mDownX);
                        mWorking = false;
                        if (!mTap) {
                            mListener.onRelease(direction);
                            mListener.onFinish(direction, getPanY(direction));
                        }
                        mDx = 0;
                    }
                    mTap = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the page without touch. The anchor is put on the left edge 0 or the right canvas edge,
     * which calculateRect recognises at zero offset to pick the previous or the next page; other
     * direction values do nothing. For example, LEFT animates from 0 to the canvas width.
     */
    public void startAnimator(int direction) {
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                mDownX = 0;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                mDownX = mPageInfo.startX + mCanvasWidth;
                break;
            default:
                return;
        }
        mWorking = true;
        // mForceWorking keeps finish and touches inert until onAnimationEnd.
        mForceWorking = true;

        if (mListener != null) {
            mListener.onRelease(direction);
        }

        startAnimator(direction, mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    private void calculateRect(float x) {
        float dx = x - mDownX;

        // The offset is clamped to one canvas width either way, so a turn never overshoots a full
        // page.
        if (dx < -mCanvasWidth) {
            dx = -mCanvasWidth;
        } else if (dx > mCanvasWidth) {
            dx = mCanvasWidth;
        }

        // previous page -> current page -> nextpage
        int direction = PAGE_TRANSITION_EFFECT_NONE;
        float prevDx = dx;
        float nextDx = dx;
        PageInfo leftPageInfo;
        PageInfo rightPageInfo;

        // A zero offset still gets a direction when the anchor sits on an edge, which is how a
        // programmatic turn lays out its first frame.
        if (dx > 0) {
            direction = PAGE_TRANSITION_EFFECT_LEFT;
        } else if (dx < 0) {
            direction = PAGE_TRANSITION_EFFECT_RIGHT;
        } else if (mDownX == 0) {
            direction = PAGE_TRANSITION_EFFECT_LEFT;
        } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < EPSILON) {
            direction = PAGE_TRANSITION_EFFECT_RIGHT;
        }

        if (direction == PAGE_TRANSITION_EFFECT_LEFT) {
            // previous page -> current page
            mLeftScreen.layer = mPrevPageInfo.canvasLayer;
            mRightScreen.layer = mPageInfo.canvasLayer;
            leftPageInfo = mPrevPageInfo;
            rightPageInfo = mPageInfo;
            // Each page converts the screen offset into its own page units. For example, dx 270 at
            // ratio 2 gives 135 page units.
            prevDx /= mPrevPageInfo.ratio;
            nextDx /= mPageInfo.ratio;

            // The incoming page's pan is zero when the current page is unscrolled or when the
            // incoming page fits the screen (startY > 0). Otherwise it inherits the current pan,
            // capped at the page's scaled height minus the screen height, e.g. 1500 - 1280 = 220.
            if (mPageInfo.panY == 0) {
                mPrevPageInfo.panY = 0;
            } else if (mPrevPageInfo.startY == 0) {
                mPrevPageInfo.panY = mPageInfo.panY;
                float maxPanY = mPrevPageInfo.height * mPrevPageInfo.ratio - mScreenHeight;
                if (mPrevPageInfo.panY > maxPanY) {
                    mPrevPageInfo.panY = maxPanY;
                }
            } else {
                mPrevPageInfo.panY = 0;
            }
        } else if (direction == PAGE_TRANSITION_EFFECT_RIGHT) {
            // current page -> next page
            mLeftScreen.layer = mPageInfo.canvasLayer;
            mRightScreen.layer = mNextPageInfo.canvasLayer;
            leftPageInfo = mPageInfo;
            rightPageInfo = mNextPageInfo;
            prevDx /= mPageInfo.ratio;
            nextDx /= mNextPageInfo.ratio;

            if (mPageInfo.panY == 0) {
                mNextPageInfo.panY = 0;
            } else if (mNextPageInfo.startY == 0) {
                mNextPageInfo.panY = mPageInfo.panY;
                float maxPanY = mNextPageInfo.height * mNextPageInfo.ratio - mScreenHeight;
                if (mNextPageInfo.panY > maxPanY) {
                    mNextPageInfo.panY = maxPanY;
                }
            } else {
                mNextPageInfo.panY = 0;
            }
        } else {
            // no animation
            mLeftScreen.layer = mRightScreen.layer = mPageInfo.canvasLayer;
            leftPageInfo = rightPageInfo = mPageInfo;
            prevDx = nextDx = 0;
        }

        if (dx > 0) {
            // page flip to previous page
            if (mPrevPageInfo.pageDoc != null) {
                // The previous page's last prevDx columns fill startX..startX+dx, and the current
                // page, minus its last nextDx columns, is pushed right. For example, width 540,
                // ratio 2, dx 270: left source 405..540, right source 0..405 drawn from
                // startX+270.
                mLeftScreen.src.set(leftPageInfo.width - (int) prevDx, (int) leftPageInfo.panY, leftPageInfo.width, leftPageInfo.height + (int) leftPageInfo.panY);
                mLeftScreen.dst.set(leftPageInfo.startX, leftPageInfo.startY, (int) (leftPageInfo.startX + dx), leftPageInfo.endY);

                mRightScreen.src.set(0, (int) rightPageInfo.panY, rightPageInfo.width - (int) nextDx, rightPageInfo.height + (int) rightPageInfo.panY);
                mRightScreen.dst.set((int) (rightPageInfo.startX + dx), rightPageInfo.startY, rightPageInfo.endX, rightPageInfo.endY);
            } else {
                // previous page is null: keep the current page in place
                mDownX = x;
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();

                mRightScreen.src.set(0, (int) rightPageInfo.panY, rightPageInfo.width, rightPageInfo.height + (int) rightPageInfo.panY);
                mRightScreen.dst.set(rightPageInfo.startX, rightPageInfo.startY, rightPageInfo.endX, rightPageInfo.endY);
            }
        } else if (dx < 0) {
            // page flip to next page
            if (mNextPageInfo.pageDoc != null) {
                // The current page, minus its first -prevDx columns, is pushed left by |dx|, and
                // the next page's first -nextDx columns fill the freed strip at the right edge.
                // For example, dx -270 at ratio 2 gives a left source of 135..540.
                mLeftScreen.src.set(-(int) prevDx, (int) leftPageInfo.panY, leftPageInfo.width, leftPageInfo.height + (int) leftPageInfo.panY);
                mLeftScreen.dst.set(leftPageInfo.startX, leftPageInfo.startY, leftPageInfo.endX + (int) dx, leftPageInfo.endY);

                mRightScreen.src.set(0, (int) rightPageInfo.panY, -(int) nextDx, rightPageInfo.height + (int) rightPageInfo.panY);
                mRightScreen.dst.set(rightPageInfo.endX + (int) dx, rightPageInfo.startY, rightPageInfo.endX, rightPageInfo.endY);
            } else {
                // next page is null: keep the current page in place
                mDownX = x;

                mLeftScreen.src.set(0, (int) leftPageInfo.panY, leftPageInfo.width, leftPageInfo.height + (int) leftPageInfo.panY);
                mLeftScreen.dst.set(leftPageInfo.startX, leftPageInfo.startY, leftPageInfo.endX, leftPageInfo.endY);

                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else if (mDownX == 0) {
            // previous page -> current page
            mLeftScreen.src.setEmpty();
            mLeftScreen.dst.setEmpty();

            mRightScreen.src.set(0, (int) rightPageInfo.panY, rightPageInfo.width, rightPageInfo.height + (int) rightPageInfo.panY);
            mRightScreen.dst.set(rightPageInfo.startX, rightPageInfo.startY, rightPageInfo.endX, rightPageInfo.endY);
        } else {
            // current page -> next page
            mLeftScreen.src.set(0, (int) leftPageInfo.panY, leftPageInfo.width, leftPageInfo.height + (int) leftPageInfo.panY);
            mLeftScreen.dst.set(leftPageInfo.startX, leftPageInfo.startY, leftPageInfo.endX, leftPageInfo.endY);

            mRightScreen.src.setEmpty();
            mRightScreen.dst.setEmpty();
        }
    }

    /**
     * The end point is one canvas width past the anchor in the turn direction, or the anchor
     * itself for NONE, which snaps the page back. For example, mDownX 600, width 1080, RIGHT,
     * released at 300: it animates from 300 to -480, where dx reaches -1080 and the next page
     * fully covers the canvas.
     */
    private void startAnimator(final int direction, float startX, int durationMillis) {
        float dx = startX - mDownX;
        float endX;
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_RIGHT:
                endX = mDownX - mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_LEFT:
                endX = mDownX + mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                // startX - dx equals mDownX.
                endX = startX - dx;
                break;
            default:
                endX = 0;
                break;
        }
        final float startPointX = startX;
        mAnimator = ValueAnimator.ofFloat(startX, endX);
        // API 21 and later use an ease-out path curve; older releases use a linear interpolator.
        if (Build.VERSION.SDK_INT >= 21) {
            mAnimator.setInterpolator(new PathInterpolator(0, 0, 0.2f, 1));
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curX = (Float) animation.getAnimatedValue();
                // Frames still at the starting value are skipped, avoiding a redundant layout and
                // onUpdate.
                if(startPointX != curX) {
                    calculateRect(curX);
                    // Keeping mDx in step lets a touch-down resume from the animated split and
                    // lets finish report the matching direction.
                    mDx = curX - mDownX;
                    if (mListener != null) {
                        mListener.onUpdate();
                    }
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When cancelled, mAnimating is already false, so no onFinish is sent and mWorking
                // stays true for a drag that grabbed the animation.
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;
                    if (mListener != null) {
                        mListener.onFinish(direction, getPanY(direction));
                    }
                    mDx = 0;
                }
                // Cleared on both normal end and cancel, so a forced turn never stays locked.
                mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
            }
        });
        mAnimator.start();
    }

    /**
     * Chooses the direction from the release offset and sets mNeedAnimation. With width 1080, one
     * eighth is 135. dx 200 turns LEFT with a slide if a previous page exists; otherwise it stays
     * NONE with no slide. dx 100 snaps back with a slide (above 50), dx 30 snaps back at once, and
     * dx of 1080 or more turns without a slide because the page is already fully turned.
     */
    private int getDirection(float dx) {
        int direction;
        if (dx >= mCanvasWidth) {
            direction = PAGE_TRANSITION_EFFECT_LEFT;
            mNeedAnimation = false;
        } else if (dx <= -mCanvasWidth) {
            direction = PAGE_TRANSITION_EFFECT_RIGHT;
            mNeedAnimation = false;
        } else if (dx == 0) {
            direction = PAGE_TRANSITION_EFFECT_NONE;
            mNeedAnimation = false;
        } else if (dx > mCanvasWidth / 8.0f) {
            if (mPrevPageInfo.pageDoc != null) {
                direction = PAGE_TRANSITION_EFFECT_LEFT;
                mNeedAnimation = true;
            } else {
                direction = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else if (dx < -mCanvasWidth / 8.0f) {
            if (mNextPageInfo.pageDoc != null) {
                direction = PAGE_TRANSITION_EFFECT_RIGHT;
                mNeedAnimation = true;
            } else {
                direction = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else {
            direction = PAGE_TRANSITION_EFFECT_NONE;
            if (dx > PAGE_TURN_ANIMATION_THRESHOLD || dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        }
        return direction;
    }

    /**
     * Returns the pan that calculateRect set for the page shown after the turn; for NONE it is the
     * current page's latest pan.
     */
    private float getPanY(int direction) {
        float panY = 0;

        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                panY = mPrevPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                panY = mNextPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                panY = mPageInfo.panY;
                break;
        }
        return panY;
    }
}
