/*
 * Turns a horizontal drag over a page into two source/destination rectangle pairs, one for the
 * current page and one for the neighbour being revealed, and hands them to a listener to draw.
 * onTouch sets an anchor x on press, adds up movement to tell taps from drags, and calls
 * calculateRect on each move. On release, getDirection picks the target page and whether an
 * animation is needed; startAnimator then animates x to its end value and recomputes the
 * rectangles every frame. setCanvasInfo must run before setPageDoc, because page geometry is
 * derived from the canvas origin and width. The public startAnimator(int) runs a page turn without
 * touch, and finish and touches cannot interrupt it.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

class SpenGLPageDragHandler {

    private static final String TAG = "SpenGLPageDragHandler";

    /**
     * Tells onDrawAnimation which neighbour is showing: LEFT means the finger moved right,
     * revealing the previous page; RIGHT means it moved left, revealing the next page.
     */
    public static final int PAGE_DRAGGING_NONE = 0;
    public static final int PAGE_DRAGGING_LEFT = 1;
    public static final int PAGE_DRAGGING_RIGHT = 2;

    /**
     * Target of a transition: LEFT goes to the previous page, RIGHT to the next page, NONE stays
     * on the current one; these values reach the listener through onRelease and onFinish.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    /**
     * Total horizontal path length in pixels, summed as absolute steps, under which a move is
     * still treated as a tap and nothing is drawn.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50.f;
    /**
     * A release shorter than an eighth of the canvas width but farther than this many pixels still
     * animates the page back to rest.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50.f;
    /**
     * Durations in milliseconds: one for a finger-driven turn after release, one for a turn
     * started through startAnimator(int).
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;
    /**
     * Tolerance for comparing the float anchor mDownX with the canvas right edge in calculateRect.
     */
    private static final float EPSILON = 0.0000001f;

    private Listener mListener = null;

    /**
     * onDrag fires on every move past the tap threshold, onUpdate on every animation frame,
     * onFinished when the drag stops working, and onFinish last, with the target page and that
     * page's panY.
     */
    public interface Listener {
        void onDrag();
        void onRelease(int dragedDirection);
        void onUpdate();
        void onFinished();
        void onFinish(int direction, float panY);
        void onDrawAnimation(Rect pageSrc, Rect pageDst, Rect nextPageSrc, Rect nextPageDst, Rect rect,
                             int direction, boolean isDrag);
    }

    /**
     * Geometry of the current page and its neighbours; a null pageDoc in a neighbour record means
     * that neighbour does not exist and the drag is pinned on that side.
     */
    private PageInfo mPageInfo;
    private PageInfo mPrevPageInfo;
    private PageInfo mNextPageInfo;

    /**
     * Rectangles for the left and right halves of the split view; which page each half shows
     * depends on the drag direction, and an empty pair means that half draws nothing.
     */
    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;

    /**
     * Screen size is used to centre differently sized neighbours and to build the clip rectangle;
     * canvas size sets the page scale and clamps the drag.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mCanvasWidth;
    private int mCanvasHeight;

    /**
     * mWorking runs from press until the drag or its animation ends, mAnimating from animator
     * start until end or cancel, and mForceWorking for the whole of a page turn started without
     * touch.
     */
    private boolean mWorking = false;
    private boolean mTap = false;
    private boolean mAnimating = false;
    private boolean mForceWorking = false;
    /**
     * mDownX is the anchor, and every offset is x minus mDownX; mMoveSumX is the path length since
     * press, mPrevX the last x, and mDx the last signed offset that finish reports and a press
     * during animation resumes from.
     */
    private float mDownX;
    private float mMoveSumX;
    private float mPrevX;
    private float mDx = 0;
    private boolean mNeedAnimation;
    private int mDraggingDirection;
    private ValueAnimator mAnimator = null;

    /**
     * Creates all page and rectangle records up front, so the setters and drawAnimation can run
     * before any page is set; the listener may be null, and every callback checks it.
     */
    SpenGLPageDragHandler(Listener listener) {
        mMoveSumX = 0;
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
     * Stores only the origin of the current page and the canvas size; the end coordinates are
     * filled in later by setPageDoc.
     */
    public void setCanvasInfo(int x, int y, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + x + ", y = " + y + ", w = " + width + ", h = " + height);
        mPageInfo.startX = x;
        mPageInfo.startY = y;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    public void setPanY(float panY) {
        // The value is truncated to whole pixels.
        mPageInfo.panY = (int) panY;
    }

    /**
     * currentPageDoc must be non-null; either neighbour may be null. The scale fits page width to
     * canvas width: a 1440x2560 page on a 1080-wide canvas gives ratio 0.75, endX = startX + 1080
     * and endY = startY + 1920.
     */
    public void setPageDoc(SpenPageDoc prevPageDoc, SpenPageDoc currentPageDoc, SpenPageDoc nextPageDoc) {
        mPageInfo.pageDoc = currentPageDoc;
        mPageInfo.width = currentPageDoc.getWidth();
        mPageInfo.height = currentPageDoc.getHeight();
        mPageInfo.ratio = (float) mCanvasWidth / mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int) (mPageInfo.startY + mPageInfo.ratio * mPageInfo.height);

        mPrevPageInfo.pageDoc = prevPageDoc;
        if (null != prevPageDoc) {
            mPrevPageInfo.width = prevPageDoc.getWidth();
            mPrevPageInfo.height = prevPageDoc.getHeight();
            mPrevPageInfo.startX = mPageInfo.startX;
            mPrevPageInfo.endX = mPageInfo.endX;

            // A neighbour of the same size copies the current page's vertical layout so both line
            // up. Otherwise it is fitted to width and either pinned to the top when taller than
            // the screen or centred: with screen height 2000 and a scaled height of 1500, startY =
            // 250 and endY = 1750.
            if (mPrevPageInfo.width == mPageInfo.width && mPrevPageInfo.height == mPageInfo.height) {
                mPrevPageInfo.ratio = mPageInfo.ratio;
                mPrevPageInfo.startY = mPageInfo.startY;
                mPrevPageInfo.endY = mPageInfo.endY;
            } else {
                mPrevPageInfo.ratio = (float) mCanvasWidth / mPrevPageInfo.width;
                if (mPrevPageInfo.ratio * mPrevPageInfo.height > mScreenHeight) {
                    mPrevPageInfo.startY = 0;
                } else {
                    mPrevPageInfo.startY = (int) ((mScreenHeight - (mPrevPageInfo.ratio * mPrevPageInfo.height)) / 2);
                }
                mPrevPageInfo.endY = (int) (mPrevPageInfo.startY + mPrevPageInfo.ratio * mPrevPageInfo.height);
            }
        }

        mNextPageInfo.pageDoc = nextPageDoc;
        if (null != nextPageDoc) {
            mNextPageInfo.width = nextPageDoc.getWidth();
            mNextPageInfo.height = nextPageDoc.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;

            // Same layout rule as for the previous page: copy the current geometry when sizes
            // match, else pin to the top or centre vertically.
            if (mNextPageInfo.width == mPageInfo.width && mNextPageInfo.height == mPageInfo.height) {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            } else {
                mNextPageInfo.ratio = (float) mCanvasWidth / mNextPageInfo.width;
                if (mNextPageInfo.ratio * mNextPageInfo.height > mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int) ((mScreenHeight - (mNextPageInfo.ratio * mNextPageInfo.height)) / 2);
                }
                mNextPageInfo.endY = (int) (mNextPageInfo.startY + mNextPageInfo.ratio * mNextPageInfo.height);
            }
        }

        // If the scaled page is more than one pixel taller than the stored canvas height, the
        // canvas height and endY grow to match; a difference of one pixel or less is treated as
        // rounding and left alone.
        int canvasHeight = (int) (mPageInfo.height * mPageInfo.ratio);
        if (canvasHeight - mCanvasHeight > 1) {
            mCanvasHeight = canvasHeight;
            mPageInfo.endY = mPageInfo.startY + canvasHeight;
        }

        Log.d(TAG, "page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height
                + ", ratio = " + mPageInfo.ratio);
    }

    public void setPaint(Paint paint) {
    }

    public void setDrawableShadow(Drawable aleft) {
    }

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
     * While a page turn started through startAnimator(int) is running, the call returns at once.
     * Cancelling a running animator also runs its end callback, which is skipped because
     * mAnimating is already false.
     */
    public void finish(boolean inform) {
        if (mForceWorking) {
            // Do not finish by add page
            return;
        }

        if (mAnimating) {
            mAnimator.cancel();
        }

        mWorking = false;

        if (null != mListener && !mWorking) {
            mListener.onFinished();
        }
        // With inform, getDirection works out the target from the last offset and overwrites
        // mNeedAnimation as a side effect. Example: canvas width 1080 and mDx = 200 with a
        // previous page present gives LEFT, and onFinish gets the previous page's panY.
        if (inform) {
            if (null != mListener) {
                int direction = getDirection(mDx);
                mListener.onRelease(direction);
                mListener.onFinish(direction, getPanY(direction));
            }
        }
        // The offset and tap flag are cleared so the next press starts fresh.
        mDx = 0;
        mTap = false;
    }

    /**
     * Cancels any running animation, then empties and drops every record and the listener; all
     * records become null, so the handler cannot be used after this call.
     */
    public void close() {
        if (null != mAnimator && mAnimating) {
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
     * Passes the last computed rectangles with isDrag false, so the picture can be redrawn without
     * new input; nothing happens before a current page is set.
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        if (null != mListener) {
            mListener.onDrawAnimation(mLeftScreen.src, mLeftScreen.dst, mRightScreen.src,
                    mRightScreen.dst, new Rect(0, 0, mScreenWidth, mScreenHeight), mDraggingDirection, false);
        }
    }

    public void onTouch(MotionEvent event, float panY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        // A second pointer whose tool is a stylus ends a drag in progress and reports the result.
        if (mWorking && event.getPointerCount() > 1) {
            if (event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
                finish(true);
            }
        }

        // The caller's current vertical pan is taken on every event, so rectangles use the pan at
        // the moment of the drag.
        mPageInfo.panY = (int) panY;
        mNeedAnimation = false;

        // During a turn started without touch, events only clear the offset and tap flag and never
        // move the anchor.
        if (mForceWorking) {
            mDx = 0;
            mTap = false;
            return;
        }
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Pressing during an animation catches the page: the anchor is moved so that x
                // minus mDownX equals the current offset. Example: mDx = -300 and a press at 500
                // give mDownX = 800, and the drag continues from there. The cancel clears
                // mAnimating while mWorking stays true.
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
                // Called with the anchor itself, so the offset is zero and the rectangles show the
                // page at rest at this point.
                calculateRect(mDownX);
                break;
            case MotionEvent.ACTION_MOVE:

                if (mWorking) {
                    float x = event.getX();
                    // Adds the absolute step, so back-and-forth jitter counts too. Example: steps
                    // of 20 and 25 make 45, still a tap; a further 10 makes 55 and the drag starts
                    // drawing.
                    mMoveSumX += Math.abs(x - mPrevX);
                    mDx = x - mDownX;
                    if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                        mTap = true;
                        mPrevX = x;
                        return;
                    }

                    mTap = false;

                    if (null != mListener) {
                        mListener.onDrag();
                    }

                    // calculateRect may move mDownX to the current x when no neighbour exists on
                    // the dragged side, which keeps the page pinned in place.
                    calculateRect(event.getX());
                    mPrevX = x;
                    if (null != mListener) {
                        mListener.onDrawAnimation(mLeftScreen.src, mLeftScreen.dst, mRightScreen.src,
                                mRightScreen.dst, new Rect(0, 0, mScreenWidth, mScreenHeight), mDraggingDirection, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mWorking) {
                    float x = event.getX();
                    float dx = x - mDownX;
                    // getDirection also sets mNeedAnimation, which the branch below reads.
                    int nextPage = getDirection(dx);

                    // When animating, onRelease fires now and onFinished and onFinish fire when
                    // the animation ends. Otherwise the rectangles snap back at once and the
                    // listeners are called directly; a tap reports neither onRelease nor onFinish.
                    if (mNeedAnimation) {
                        mListener.onRelease(nextPage);
                        startAnimator(nextPage, x, PAGE_TURN_ANIMATION_DURATION);
                    } else {
                        calculateRect(mDownX);
                        mWorking = false;
                        if (null != mListener && !mWorking) {
                            mListener.onFinished();
                        }
                        if (!mTap) {
                            if (null != mListener) {
                                mListener.onRelease(nextPage);
                                mListener.onFinish(nextPage, getPanY(nextPage));
                            }
                        }
                        mDx = 0;
                    }
                    mTap = false;
                }
                break;
            // A second finger ends the drag at once and reports where it stood.
            case MotionEvent.ACTION_POINTER_DOWN:
                finish(true);
                break;
        }
    }

    /**
     * Turns the page without touch. The anchor is set to the canvas right edge for RIGHT or to 0
     * for LEFT, and any other value is ignored. Example: startX 0 and width 1080 with RIGHT
     * animate x from 1080 to 0 over 300 ms.
     */
    public void startAnimator(int direction) {
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_RIGHT:
                mDownX = mPageInfo.startX + mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_LEFT:
                mDownX = 0;
                break;
            default:
                return;
        }
        mWorking = true;
        // Blocks finish and touch handling until onAnimationEnd clears it.
        mForceWorking = true;

        if (null != mListener) {
            mListener.onRelease(direction);
        }
        startAnimator(direction, mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    /**
     * Builds both rectangle pairs for finger position x: the offset is clamped to plus or minus
     * the canvas width, turned from screen pixels into page pixels by dividing by each page's
     * ratio, and then used to split the two pages.
     */
    private void calculateRect(float x) {
        float dx = x - mDownX;

        if (dx < -mCanvasWidth) {
            dx = -mCanvasWidth;
        } else if (dx > mCanvasWidth) {
            dx = mCanvasWidth;
        }

        int nextPage;

        if (dx > 0) {
            nextPage = PAGE_TRANSITION_EFFECT_LEFT;
            mDraggingDirection = PAGE_DRAGGING_LEFT;
        } else if (dx < 0) {
            nextPage = PAGE_TRANSITION_EFFECT_RIGHT;
            mDraggingDirection = PAGE_DRAGGING_RIGHT;
        } else {
            // With no drag distance, the start position tells which page is involved.
            if (mDownX == 0) {
                nextPage = PAGE_TRANSITION_EFFECT_LEFT;
                mDraggingDirection = PAGE_DRAGGING_LEFT;
            } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < EPSILON) {
                nextPage = PAGE_TRANSITION_EFFECT_RIGHT;
                mDraggingDirection = PAGE_DRAGGING_RIGHT;
            } else {
                nextPage = PAGE_TRANSITION_EFFECT_NONE;
                mDraggingDirection = PAGE_DRAGGING_NONE;
            }
        }

        // Pages whose slices go into the left and right halves; with no direction both are the
        // current page.
        PageInfo leftSrcPage;
        PageInfo rightSrcPage;

        // Horizontal offsets in each page's own pixels. Example: ratio 0.75 and dx 300 give 400.
        float leftX = dx;
        float rightX = dx;

        if (nextPage == PAGE_TRANSITION_EFFECT_LEFT) {
            leftSrcPage = mPrevPageInfo;
            rightSrcPage = mPageInfo;
            if (mPageInfo.panY == 0) {
                // If the dragged page is on the top, its panY is always zero.
                mPrevPageInfo.panY = 0;
            } else if (mPrevPageInfo.startY == 0) {
                // If the previous page fills the screen height, follow mPageInfo.panY within its range.
                mPrevPageInfo.panY = mPageInfo.panY;
                // Largest pan that keeps the neighbour's bottom on screen. Example: page height
                // 2560 at ratio 0.75 is 1920 scaled, so on an 1800-high screen panYMax is 120.
                float panYMax = (mPrevPageInfo.height * mPrevPageInfo.ratio) - mScreenHeight;
                if (mPrevPageInfo.panY > panYMax) {
                    mPrevPageInfo.panY = panYMax;
                }
            } else {
                // If the previous page is centered, set mPrevPageInfo.panY to 0.
                mPrevPageInfo.panY = 0;
            }
            leftX /= mPrevPageInfo.ratio;
            rightX /= mPageInfo.ratio;

        } else if (nextPage == PAGE_TRANSITION_EFFECT_RIGHT) {
            leftSrcPage = mPageInfo;
            rightSrcPage = mNextPageInfo;
            if (mPageInfo.panY == 0) {
                // If the dragged page is on the top, its panY is always zero.
                mNextPageInfo.panY = 0;
            } else if (mNextPageInfo.startY == 0) {
                // If the next page fills the screen height, follow mPageInfo.panY within its range.
                mNextPageInfo.panY = mPageInfo.panY;
                float panYMax = (mNextPageInfo.height * mNextPageInfo.ratio) - mScreenHeight;
                if (mNextPageInfo.panY > panYMax) {
                    mNextPageInfo.panY = panYMax;
                }
            } else {
                // If the next page is centered, set mNextPageInfo.panY to 0.
                mNextPageInfo.panY = 0;
            }
            leftX /= mPageInfo.ratio;
            rightX /= mNextPageInfo.ratio;

        } else {
            leftSrcPage = mPageInfo;
            rightSrcPage = mPageInfo;
        }

        // The previous page enters from the left. Example: width 1440, ratio 0.75 and dx 300
        // (leftX 400): previous page columns 1040 to 1440 go to startX through startX + 300, and
        // current page columns 0 to 1040 go to startX + 300 through endX.
        if (dx > 0) {
            if (mPrevPageInfo.pageDoc != null) {
                mLeftScreen.src.set(leftSrcPage.width - (int) leftX, (int) leftSrcPage.panY
                        , leftSrcPage.width, leftSrcPage.height + (int) leftSrcPage.panY);
                mLeftScreen.dst.set(leftSrcPage.startX, leftSrcPage.startY,
                        (int) (leftSrcPage.startX + dx), leftSrcPage.endY);
                mRightScreen.src.set(0, (int) rightSrcPage.panY, rightSrcPage.width - (int) rightX,
                        rightSrcPage.height + (int) rightSrcPage.panY);
                mRightScreen.dst.set((int) (rightSrcPage.startX + dx), rightSrcPage.startY,
                        rightSrcPage.endX, rightSrcPage.endY);
            } else {
                // With no previous page the anchor follows the finger, so the offset stays zero on
                // the next move and the current page is drawn whole and unmoved.
                mDownX = x;
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) rightSrcPage.panY, rightSrcPage.width,
                        rightSrcPage.height + (int) rightSrcPage.panY);
                mRightScreen.dst.set(rightSrcPage.startX, rightSrcPage.startY, rightSrcPage.endX,
                        rightSrcPage.endY);
            }
        } else if (dx < 0) {
            // The next page enters from the right: the current page loses its leftmost -leftX
            // columns and ends dx pixels short of endX, and the next page's first -rightX columns
            // fill the gap up to endX.
            if (mNextPageInfo.pageDoc != null) {
                mLeftScreen.src.set(-(int) leftX, (int) leftSrcPage.panY,
                        leftSrcPage.width, leftSrcPage.height + (int) leftSrcPage.panY);
                mLeftScreen.dst.set(leftSrcPage.startX, leftSrcPage.startY,
                        leftSrcPage.endX + (int) dx, leftSrcPage.endY);
                mRightScreen.src.set(0, (int) rightSrcPage.panY, -(int) rightX,
                        rightSrcPage.height + (int) rightSrcPage.panY);
                mRightScreen.dst.set(rightSrcPage.endX + (int) dx, rightSrcPage.startY,
                        rightSrcPage.endX, rightSrcPage.endY);
            } else {
                // With no next page the anchor follows the finger and only the current page is
                // drawn, unmoved.
                mDownX = x;
                mLeftScreen.src.set(0, (int) leftSrcPage.panY, leftSrcPage.width,
                        leftSrcPage.height + (int) leftSrcPage.panY);
                mLeftScreen.dst.set(leftSrcPage.startX, leftSrcPage.startY, leftSrcPage.endX,
                        leftSrcPage.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else {
            // At zero offset the current page is drawn whole: in the right half when the anchor is
            // 0 (a LEFT turn started without touch), otherwise in the left half.
            if (mDownX == 0) {
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) rightSrcPage.panY,
                        rightSrcPage.width, rightSrcPage.height + (int) rightSrcPage.panY);
                mRightScreen.dst.set(rightSrcPage.startX, rightSrcPage.startY,
                        rightSrcPage.endX, rightSrcPage.endY);
            } else {
                mLeftScreen.src.set(0, (int) leftSrcPage.panY, leftSrcPage.width,
                        leftSrcPage.height + (int) leftSrcPage.panY);
                mLeftScreen.dst.set(leftSrcPage.startX, leftSrcPage.startY, leftSrcPage.endX,
                        leftSrcPage.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        }

    }

    // nextPage : PAGE_TRANSITION_EFFECT_LEFT (current page->prev page)
    //            PAGE_TRANSITION_EFFECT_RIGHT (current page->next page)
    //            PAGE_TRANSITION_EFFECT_NONE
    private void startAnimator(final int nextPage, float startX, int duration) {
        // Animates x from startX to a target: LEFT ends a full canvas width right of the anchor,
        // RIGHT a full width left of it, NONE back at the anchor. Example: anchor 900 and release
        // at 700 with a next page on a 1080-wide canvas animate from 700 to -180.
        final float requestX;
        final float x = startX;
        float dx = startX - mDownX;

        float endX;

        switch (nextPage) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                endX = mDownX + mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                endX = mDownX - mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                endX = startX - dx;
                break;
            default:
                endX = 0;
                break;
        }
        requestX = endX;

        mAnimator = ValueAnimator.ofFloat(x, requestX);
        // From Lollipop on, the curve starts fast and eases out; earlier releases use a linear
        // interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimator.setInterpolator(new PathInterpolator(0.f, 0.f, 0.2f, 1.0f));
        } else {
            LinearInterpolator linear = new LinearInterpolator();
            linear.getInterpolation(0.8f);
            mAnimator.setInterpolator(linear);
        }
        mAnimator.setDuration(duration);
        // Frames equal to the start value are skipped. Each frame recomputes the rectangles and
        // mDx, so a press during the animation resumes at the offset shown.
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newX = ((Float) animation.getAnimatedValue()).floatValue();
                if (x != newX) {
                    calculateRect(newX);
                    mDx = newX - mDownX;
                    if (null != mListener) {
                        mListener.onUpdate();
                    }
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This flag is how finish and a press know there is an animator to cancel.
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;
                    if (null != mListener && !mWorking) {
                        mListener.onFinished();
                    }
                    if (null != mListener) {
                        mListener.onFinish(nextPage, getPanY(nextPage));
                    }
                    mDx = 0;
                }
                mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Clearing the flag here makes the end callback that follows a cancel skip
                // onFinished and onFinish.
                mAnimating = false;
            }
        });
        mAnimator.start();
    }

    /**
     * Picks the target and sets mNeedAnimation as a side effect. With width 1080 the turn
     * threshold is 135: dx 200 turns with animation if the neighbour exists, else stays without
     * animation; dx 100 stays and animates back; dx 40 stays with no animation; 1080 or more turns
     * without animation.
     */
    private int getDirection(float dx) {
        int nextPage;

        if (dx >= mCanvasWidth) {
            nextPage = PAGE_TRANSITION_EFFECT_LEFT;
            mNeedAnimation = false;
        } else if (dx <= -mCanvasWidth) {
            nextPage = PAGE_TRANSITION_EFFECT_RIGHT;
            mNeedAnimation = false;
        } else if (dx == 0) {
            nextPage = PAGE_TRANSITION_EFFECT_NONE;
            mNeedAnimation = false;
        } else if (dx > mCanvasWidth / 8.0f) {
            if (mPrevPageInfo.pageDoc != null) {
                nextPage = PAGE_TRANSITION_EFFECT_LEFT;
                mNeedAnimation = true;
            } else {
                nextPage = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else if (dx < -mCanvasWidth / 8.0f) {
            if (mNextPageInfo.pageDoc != null) {
                nextPage = PAGE_TRANSITION_EFFECT_RIGHT;
                mNeedAnimation = true;
            } else {
                nextPage = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else {
            nextPage = PAGE_TRANSITION_EFFECT_NONE;
            if (dx > PAGE_TURN_ANIMATION_THRESHOLD
                    || dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        }

        return nextPage;
    }

    // nextPage : PAGE_TRANSITION_EFFECT_LEFT(prev page), PAGE_TRANSITION_EFFECT_RIGHT(next page)
    //            or PAGE_TRANSITION_EFFECT_NONE
    private float getPanY(int nextPage) {
        float panY = 0;
        switch (nextPage) {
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

    /**
     * One page's layout: width and height in page pixels, ratio as screen pixels per page pixel,
     * start and end as screen coordinates, and panY as the vertical offset into the page; clean
     * resets the ratio to 1 rather than 0.
     */
    private static class PageInfo {
        public int width;
        public int height;
        public float ratio;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float panY;
        SpenPageDoc pageDoc;

        public void clean() {
            pageDoc = null;

            width = 0;
            height = 0;
            ratio = 1.f;
            startX = 0;
            endX = 0;
            startY = 0;
            endY = 0;
            panY = 0;
        }
    }

    /**
     * src is the slice in page coordinates and dst is where it lands on screen; clean empties both
     * so that half draws nothing.
     */
    private static class Screenshot {
        public Rect src = new Rect();
        public Rect dst = new Rect();

        public Screenshot() {
        }

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
        }
    }
}
