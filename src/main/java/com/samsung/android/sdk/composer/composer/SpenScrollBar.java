/*
 * Draws the platform's EdgeEffect overscroll glows along the four sides of a frame rectangle, as a
 * view layered over scrolling content. The host passes the frame through setScreenInfo, the scroll
 * offset and its limit through setDeltaValue, and raw touch, hover and edge-start events through
 * onTouch, onHover and onEdgeEffectStart. Each of these checks whether the offset sits at zero or
 * at its limit, then pulls or releases the matching glow and posts a redraw. onDraw moves and
 * rotates the canvas so that each glow, which always paints along its own top edge, lands on its
 * side of the frame. setScreenInfo must run before touch pulls, because the frame width and height
 * are the divisors that turn finger travel into a pull fraction.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

public class SpenScrollBar extends View {
    private static final String TAG = "SpenScrollBar";

    /**
     * directionLR only takes NONE, LEFT or RIGHT, and directionTB only takes NONE, TOP or BOTTOM;
     * NONE also tells the next move to record a fresh start coordinate.
     */
    private enum Direction {
        NONE,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
    };

    /**
     * A maximum delta at or below this value counts as a non-scrollable axis, so that axis never
     * gets a glow.
     */
    private static final float MIN_DELTA = 0.001f;

    public Direction directionLR;
    public Direction directionTB;

    /**
     * Set by onHover and read only by setDeltaValue, which pulls glows only while this is true.
     */
    private boolean mIsHovering;

    /**
     * Current scroll offset, compared with 0 and with the floor of the maximum to decide whether
     * an edge has been reached.
     */
    private float mDeltaX;
    private float mDeltaY;

    private float mMaxDeltaX;
    private float mMaxDeltaY;

    private ScrollEdgeEffect mEdgeTop;
    private ScrollEdgeEffect mEdgeBottom;
    private ScrollEdgeEffect mEdgeLeft;
    private ScrollEdgeEffect mEdgeRight;

    /**
     * Frame size, used for the glow sizes, for the canvas offsets in onDraw and as the divisor for
     * touch pull fractions.
     */
    private int mRtoCvsItstFrmWidth;
    private int mRtoCvsItstFrmHeight;

    private int mFrameStartX;
    private int mFrameStartY;

    private SpenScrollBarEdgeEffectListener mListener = null;

    /**
     * Collects the pointer positions since ACTION_DOWN; PathMeasure turns them into the distance
     * travelled, which is compared with the touch slop.
     */
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private int mTouchSlopSquare;

    private long mDownTime;

    /**
     * True while the distance travelled since DOWN is below the slop; it blocks both pulls and
     * releases in onTouch.
     */
    private boolean mIsSkipTouch;


    public SpenScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mIsHovering = false;

        init(context);
    }

    public SpenScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIsHovering = false;

        init(context);
    }

    public SpenScrollBar(Context context) {
        super(context);

        mIsHovering = false;

        init(context);
    }

    public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener listener) {
        mListener = listener;
    }

    /**
     * Pairs one glow with the coordinate where the drag that pulls it began, so the pull grows
     * with the distance from that point.
     */
    private static class ScrollEdgeEffect {
        public EdgeEffect effect;
        public float start;


        ScrollEdgeEffect(Context context) {
            effect = new EdgeEffect(context);

            start = 0;

            // Draw the glow over the content and use the device-default look, if the platform allows it
            try {
                // If the class, a field or access is missing, the exception is caught and ignored,
                // and the effect keeps its default paint and look.
                Class<?> cl = Class.forName("android.widget.EdgeEffect");
                Field nameField;

                nameField = cl.getDeclaredField("mPaint");
                nameField.setAccessible(true);
                Object value = nameField.get(effect);
                ((Paint) value).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

                nameField = cl.getDeclaredField("mIsDeviceDefault");
                nameField.setAccessible(true);
                nameField.setBoolean(effect, true);
            } catch (ClassNotFoundException e) {

            } catch (NoSuchFieldException e) {

            } catch (IllegalAccessException e) {

            } catch (IllegalArgumentException e) {

            }
        }
    }

    private static final int SCROLL_BAR_MARGIN = 10;
    private static final int SCROLL_BAR_THICK = 10;
    private static final int SCROLL_OFFSET = 20;


    /**
     * Called by every constructor, so all four glows exist before any event or draw reaches the
     * view.
     */
    private void init(Context context) {
        mEdgeTop = new ScrollEdgeEffect(context);
        mEdgeBottom = new ScrollEdgeEffect(context);
        mEdgeLeft = new ScrollEdgeEffect(context);
        mEdgeRight = new ScrollEdgeEffect(context);

        directionLR = Direction.NONE;
        directionTB = Direction.NONE;

        mDeltaY = 0;

        mListener = null;

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        // The scaled slop is a distance in pixels, and onTouch compares it directly with the path
        // length.
        mTouchSlopSquare = viewConfig.getScaledTouchSlop();
    }


    public void close() {
    }


    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Guards against a draw that arrives before init has created the glows.
        if (null == mEdgeTop || null == mEdgeBottom
                || null == mEdgeLeft || null == mEdgeRight) {
            return;
        }

        // Moving to the bottom-left corner and rotating by 270 makes the glow's x axis point up,
        // so a glow sized (height, width) runs up the left side and grows rightwards into the
        // frame.
        if (!mEdgeLeft.effect.isFinished()) {
            final int restoreCount = canvas.save();

            canvas.translate(mFrameStartX, mFrameStartY + mRtoCvsItstFrmHeight);
            canvas.rotate(270);

            // draw returns true while the animation still needs frames, so drawPost keeps the
            // redraw going until the glow finishes.
            boolean draw = mEdgeLeft.effect.draw(canvas);
            if (draw) {
                drawPost();
            }

            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeRight.effect.isFinished()) {
            final int restoreCount = canvas.save();

            // Moving to the top-right corner and rotating by 90 makes the glow run down the right
            // side and grow leftwards.
            canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY);
            canvas.rotate(90);

            boolean draw = mEdgeRight.effect.draw(canvas);
            if (draw) {
                drawPost();
            }

            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeTop.effect.isFinished()) {
            final int restoreCount = canvas.save();

            canvas.translate(mFrameStartX, mFrameStartY);
            canvas.rotate(0);

            boolean draw = mEdgeTop.effect.draw(canvas);
            if (draw) {
                drawPost();
            }

            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeBottom.effect.isFinished()) {
            final int restoreCount = canvas.save();

            // Moving to the bottom-right corner and rotating by 180 makes the glow run leftwards
            // along the bottom and grow upwards.
            canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY + mRtoCvsItstFrmHeight);
            canvas.rotate(180);

            boolean draw = mEdgeBottom.effect.draw(canvas);
            if (draw) {
                drawPost();
            }

            canvas.restoreToCount(restoreCount);
        }
    }


    /**
     * Stores the offsets for onTouch and, while hovering on a vertically scrollable view, pulls
     * the top or bottom glow. The equality tests are exact: with maxDeltaY 500.7 the floor is 500,
     * so deltaY 0 gives TOP, 500 gives BOTTOM, and 250 or 501 give NONE, which releases both
     * vertical glows.
     */
    public void setDeltaValue(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY) {
        Log.d(TAG, "setDeltaValue deltaX=" + deltaX + ", deltaY=" + deltaY + " maxDeltaX=" + maxDeltaX + ", maxDeltaY=" + maxDeltaY);

        mDeltaX = deltaX;
        mDeltaY = deltaY;

        mMaxDeltaX = maxDeltaX;
        mMaxDeltaY = maxDeltaY;

        if (mIsHovering && mMaxDeltaY > MIN_DELTA) {
            if (mDeltaY == 0) {
                directionTB = Direction.TOP;
            } else if (mDeltaY == Math.floor(mMaxDeltaY)) {
                directionTB = Direction.BOTTOM;
            } else {
                directionTB = Direction.NONE;
            }

            switch (directionTB) {
                case TOP:
                    mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);
                    break;

                case BOTTOM:
                    // The listener fires only when the bottom glow was idle, so repeated calls
                    // while it is already glowing do not notify again.
                    if (mEdgeBottom.effect.isFinished()
                            && null != mListener) {
                        mListener.onBottomEdgeEffectStarted();
                    }

                    mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);
                    break;

                case NONE:
                    if (!mEdgeTop.effect.isFinished()) {
                        mEdgeTop.effect.onRelease();
                    }

                    if (!mEdgeBottom.effect.isFinished()) {
                        mEdgeBottom.effect.onRelease();
                    }
                    break;

                default:
                    break;
            }

            // Schedules a frame while either vertical glow is still animating, so a release can
            // fade out.
            if (!mEdgeTop.effect.isFinished()
                    || !mEdgeBottom.effect.isFinished()) {
                drawPost();
            }
        }
    }

    public void setScreenInfo(int width, int height, int startX, int startY) {
        Log.d(TAG, "setScreenInfo width=" + width + ", height=" + height + ", startX=" + startX + ", startY=" + startY);

        mRtoCvsItstFrmWidth = width;
        mRtoCvsItstFrmHeight = height;

        mFrameStartX = startX;
        mFrameStartY = startY;

        // The side glows are drawn rotated, so their width runs along the frame height and their
        // height along the frame width.
        mEdgeLeft.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);
        mEdgeRight.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);

        mEdgeTop.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
        mEdgeBottom.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
    }

    /**
     * Releasing before pulling restarts the chosen glow on each call. Here the listener is told
     * about a bottom start every time, and a dir other than 0 or 1 only triggers the redraw check.
     */
    public void onEdgeEffectStart(int dir) {
        Log.d(TAG, "onEdgeEffectStart dir=" + dir);

        // 0: top edge, 1: bottom edge
        if (0 == dir) {
            if (!mEdgeTop.effect.isFinished()) {
                mEdgeTop.effect.onRelease();
            }

            mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);
        } else if (1 == dir) {
            if (null != mListener) {
                mListener.onBottomEdgeEffectStarted();
            }

            if (!mEdgeBottom.effect.isFinished()) {
                mEdgeBottom.effect.onRelease();
            }

            mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);
        }

        if (!mEdgeTop.effect.isFinished()
                || !mEdgeBottom.effect.isFinished()) {
            drawPost();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float eventX = event.getX();
        float eventY = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();

            mIsSkipTouch = false;

            mTouchPath.reset();
            mTouchPath.moveTo(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Once more than 150 ms have passed since DOWN, every move releases all four glows and
            // returns before the slop and pull logic. For example, a DOWN at 1000 ms and a move at
            // 1200 ms only release, so pulls happen only early in a gesture.
            if ((SystemClock.uptimeMillis() - mDownTime) > 150) {
                if (!mEdgeTop.effect.isFinished()) {
                    mEdgeTop.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeBottom.effect.isFinished()) {
                    mEdgeBottom.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeLeft.effect.isFinished()) {
                    mEdgeLeft.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeRight.effect.isFinished()) {
                    mEdgeRight.effect.onRelease();
                    drawPost();
                }

                return;
            }

            mTouchPath.lineTo(event.getX(), event.getY());

            mTouchMeasure.setPath(mTouchPath, false);

            // For example, with a slop of 16 and a path of 10 px the move is skipped. Because the
            // flag keeps its last value, an UP or CANCEL that follows such a move leaves the glows
            // as they are.
            mIsSkipTouch = (mTouchMeasure.getLength() < mTouchSlopSquare) ? true : false;
        }

        if (!mIsSkipTouch) {
            // DOWN always reaches this branch because it clears mIsSkipTouch, so each new gesture
            // starts with both directions at NONE and every glow released.
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                directionLR = Direction.NONE; // Initialize Direction
                directionTB = Direction.NONE; // Initialize Direction

                if (!mEdgeTop.effect.isFinished()) {
                    mEdgeTop.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeBottom.effect.isFinished()) {
                    mEdgeBottom.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeLeft.effect.isFinished()) {
                    mEdgeLeft.effect.onRelease();
                    drawPost();
                }
                if (!mEdgeRight.effect.isFinished()) {
                    mEdgeRight.effect.onRelease();
                    drawPost();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (mMaxDeltaX > MIN_DELTA) {
                    // The start is recorded only on the first move that finds the axis at an edge,
                    // so the pull measures the distance from that point.
                    if (directionLR == Direction.NONE) {
                        mEdgeLeft.start = eventX;
                        mEdgeRight.start = eventX;
                    }

                    if (mDeltaX <= 0) {
                        directionLR = Direction.LEFT;
                    } else if (mDeltaX >= Math.floor(mMaxDeltaX)) {
                        directionLR = Direction.RIGHT;
                    } else {
                        directionLR = Direction.NONE;
                    }

                    switch (directionLR) {
                        case LEFT:
                            // Example: a start of 100, eventX 300 and a width of 1000 give a pull
                            // of 0.2; moving back towards the start gives a negative value.
                            mEdgeLeft.effect.onPull((eventX - mEdgeLeft.start) / mRtoCvsItstFrmWidth);
                            break;

                        case RIGHT:
                            // The subtraction is reversed, so moving left, away from the right
                            // edge, grows the pull.
                            mEdgeRight.effect.onPull((mEdgeRight.start - eventX) / mRtoCvsItstFrmWidth);
                            break;

                        default:
                            break;
                    }
                }

                if (mMaxDeltaY > MIN_DELTA) {
                    if (directionTB == Direction.NONE) {
                        mEdgeTop.start = eventY;
                        mEdgeBottom.start = eventY;
                    }

                    // These are inclusive range tests, unlike the exact tests in setDeltaValue, so
                    // an offset past either limit still counts as that edge.
                    if (mDeltaY <= 0) {
                        directionTB = Direction.TOP;
                    } else if (mDeltaY >= Math.floor(mMaxDeltaY)) {
                        directionTB = Direction.BOTTOM;
                    } else {
                        directionTB = Direction.NONE;
                    }

                    switch (directionTB) {
                        case TOP:
                            mEdgeTop.effect.onPull((eventY - mEdgeTop.start) / mRtoCvsItstFrmHeight);
                            break;

                        case BOTTOM:
                            if (mEdgeBottom.effect.isFinished()
                                    && null != mListener) {
                                mListener.onBottomEdgeEffectStarted();
                            }
                            mEdgeBottom.effect.onPull((mEdgeBottom.start - eventY) / mRtoCvsItstFrmHeight);
                            break;

                        default:
                            break;
                    }
                }
            }

            if (!mEdgeTop.effect.isFinished()
                    || !mEdgeBottom.effect.isFinished()) {
                drawPost();
            }
        }
    }

    /**
     * Both branches post the invalidation rather than drawing at once; on JELLY_BEAN and later the
     * redraw is timed to the next animation frame.
     */
    private void drawPost() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }
    }

    /**
     * ENTER and EXIT both clear the flag, and any other hover action sets it, so setDeltaValue
     * pulls only after a hover move inside the view.
     */
    public void onHover(MotionEvent event) {

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_HOVER_EXIT
                || action == MotionEvent.ACTION_HOVER_ENTER) {
            mIsHovering = false;
        } else {
            mIsHovering = true;
        }
    }

}
