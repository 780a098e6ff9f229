/*
 * Runs a page transition in three steps. saveScreenshot draws the current view into a full-screen
 * bitmap, startAnimation starts the shared frame clock, and drawAnimation is called on every
 * redraw to compose the old and new page by the clock's progress. The same listener feeds the
 * handler and draws the layers, so the handler's onUpdate and onFinish reach the view.
 * setScreenResolution must come before saveScreenshot, and setCanvasInformation before
 * drawAnimation, because their sizes decide the bitmaps; close stops the clock and frees them.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Page transition of a direct view: keeps a screenshot of the page that leaves and draws it and
 * the page that comes in, sliding (type 1) or covered by the incoming page under a shadow
 * (type 0), in the given direction.
 */
public class SpenPageEffectManager {
    /**
     * Any type other than 0 draws the slide, and any direction other than 0 or 1 skips the
     * animation.
     */
    private static final int TYPE_SHADOW = 0;
    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    private final SpenPageEffectHandler.Listener mListener;
    private final SpenPageEffectHandler mHandler;
    /**
     * Can be replaced by setPaint; drawAnimation fills the whole screen with it before drawing the
     * pages.
     */
    private Paint mPaint = new Paint();
    private final Paint mShadowPaint = new Paint();
    private int mType = TYPE_SHADOW;
    private int mDirection;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStartX;
    private int mStartY;
    private int mWidth;
    private int mHeight;
    private Bitmap mScreenshot;
    private Bitmap mPage;

    public SpenPageEffectManager(SpenPageEffectHandler.Listener listener) {
        mListener = listener;
        mHandler = new SpenPageEffectHandler(listener);
    }

    /** The paint of the blank area around the page. */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /** Where the page lies on the screen. */
    public void setCanvasInformation(int startX, int startY, int width, int height) {
        mStartX = startX;
        mStartY = startY;
        mWidth = width;
        mHeight = height;
    }

    /** Keeps the screen as it is now, to draw it leaving. */
    public void saveScreenshot() {
        // Frees the bitmaps of an earlier transition, including the incoming page, so each
        // screenshot starts fresh.
        recycle();
        // With no screen size known, no screenshot is kept, and startAnimation then finishes at
        // once.
        if (mScreenWidth <= 0 || mScreenHeight <= 0) {
            return;
        }
        mScreenshot = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        mListener.onUpdateCanvasLayer(new Canvas(mScreenshot));
    }

    /** Starts the transition to the left or right; any other direction shows the new page at once. */
    public void startAnimation(int direction) {
        mDirection = direction;
        // Also ends at once when no screenshot was saved; the bitmaps are freed before onFinish so
        // none stays held.
        if (mScreenshot == null || (direction != DIRECTION_LEFT && direction != DIRECTION_RIGHT)) {
            recycle();
            mListener.onFinish();
            return;
        }
        mHandler.start();
    }

    public boolean isWorking() {
        return mHandler.isWorking();
    }

    public void drawAnimation(Canvas canvas) {
        if (mScreenshot == null || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        // The incoming page bitmap is made once per transition at the page size and reused on
        // every frame until recycle drops it.
        if (mPage == null) {
            mPage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        // Drawn from (0, 0) into the reused bitmap, then placed by the page's start and the
        // sliding offset.
        mListener.onUpdateCanvasLayer2(new Canvas(mPage));
        float progress = mHandler.getProgress();
        // to the left the pages move towards smaller x
        float sign = (mDirection == DIRECTION_LEFT) ? -1 : 1;
        // Example: moving left (sign -1) on a 1000-wide screen at progress 0.2 offsets the
        // incoming page by +800, so it enters from the right and reaches its place at progress 1.
        float incoming = -sign * (1 - progress) * mScreenWidth;
        canvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mPaint);
        if (mType == TYPE_SHADOW) {
            canvas.drawBitmap(mScreenshot, 0, 0, null);
            // Shadow alpha rises with progress up to 128 of 255; at progress 0.5 the colour is 64
            // << 24, black at about a quarter opacity.
            mShadowPaint.setColor(((int) (128 * progress) << 24));
            canvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mShadowPaint);
        } else {
            // The old page moves the other way by the distance covered: at progress 0.2 leftward
            // it sits at -200 while the new one sits at +800, so the two stay edge to edge.
            canvas.drawBitmap(mScreenshot, sign * progress * mScreenWidth, 0, null);
        }
        // In shadow mode the new page slides in over the still, darkening screenshot.
        canvas.drawBitmap(mPage, mStartX + incoming, mStartY, null);
    }

    public void close() {
        mHandler.close();
        // Also frees both bitmaps, so a later drawAnimation draws nothing because the screenshot
        // is gone.
        recycle();
    }

    private void recycle() {
        if (mScreenshot != null) {
            mScreenshot.recycle();
            mScreenshot = null;
        }
        if (mPage != null) {
            mPage.recycle();
            mPage = null;
        }
    }
}
