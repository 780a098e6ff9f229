/*
 * Renders a sample stroke for the selected pen plugin into an offscreen bitmap, then draws that
 * bitmap as the view's content. Layout callbacks store the view bounds and build a row of points
 * with falling pressure. onDraw finds the pen through the injected plugin manager, sets its size,
 * color and advanced setting, and feeds it synthetic down, move and up MotionEvents; the sequence
 * depends on a substring of the pen name. setPenPlugin and setPenType must be called before
 * anything is drawn, no setter requests a redraw, and close releases the buffers.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.spen.R;

import java.util.ArrayList;

/**
 * Package-private preview view; it owns its bitmap and point buffers, while the plugin objects
 * belong to the injected manager.
 */
class SpenBrushPreview extends View {
    private static final String TAG = "SpenBrushPreview";
    private Context mContext;
    /**
     * Set by setStrokeSize and cleared once the watercolor points are rebuilt, so those points are
     * only recomputed after a size change.
     */
    private boolean mStrokeWidthChanged = false;
    private Bitmap mBitmap;
    private Paint mBitmapPaint;

    /**
     * Mutable static that sets how many points makePoints and onDraw walk; it must not exceed
     * INIT_NUM_POINTS, which sized the arrays in construct.
     */
    private static int NUM_POINTS = 20;
    private static int INIT_NUM_POINTS = 20;
    /**
     * Interleaved x,y pairs, so point i sits at indices 2i and 2i+1; mPressures holds one value
     * per point.
     */
    private float[] mPoints;
    private float[] mPressures;
    /**
     * Cached watercolor path samples, also interleaved x,y; null until the first watercolor draw.
     */
    private float[] mWaterColorPoints;
    private RectF mRect;
    private float mStrokeWidth = 20;
    private int mColor = Color.BLACK;
    private String mAdvancedSetting;
    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private String mPenType;
    private boolean mIsEraserEnabled = false;
    /**
     * Shorter side of the display in pixels, taken once in construct; used both to scale the
     * plugin's maximum width and as its square screen resolution.
     */
    private int mCanvasWidth;
    /**
     * Layout bounds saved by onLayout; makePoints and the watercolor branch take the stroke height
     * from mbottom - mtop.
     */
    private int mleft = 0;
    private int mright = 0;
    private int mtop = 0;
    private int mbottom = 0;
    /**
     * Per-instance padding derived from the shared static below; setScale multiplies it.
     */
    private int mPreviewStrokePadding = PREVIEW_STROKE_PADDING;
    /**
     * Static, so every construct call overwrites it from the dimension resource for all instances,
     * and setScale always starts from that value.
     */
    private static int PREVIEW_STROKE_PADDING = 35;

    /**
     * One more point than the main stroke; makePoints fills the extra slot past the end of the
     * line.
     */
    private static int OILBRUSH2_NUM_POINTS = INIT_NUM_POINTS + 1;
    private float[] mOilBrush2Points;
    private static final int ADAPTIVE_BG = 0xFFEFEFEF;
    private static final float SCREEN_UNIT = (float) 360.0;
    private static final int TABLET_MIN_DP = 457;
    
    /**
     * Number of points in mWaterColorPoints, recalculated with them.
     */
    private int mWaterColorPointCount = 20;

    public SpenBrushPreview(Context context) {
        super(context);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Called by every constructor; allocates the point buffers and reads display metrics and
     * padding, so it must run before layout or drawing.
     */
    public void construct(Context context) {
        mContext = context;

        mPoints = new float[INIT_NUM_POINTS * 2];
        mPressures = new float[INIT_NUM_POINTS];
        mOilBrush2Points = new float[OILBRUSH2_NUM_POINTS * 2];
        mRect = new RectF();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // Taking the smaller dimension keeps mCanvasWidth the same whether the device is in
        // portrait or landscape.
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        if (metrics.widthPixels < metrics.heightPixels) {
            mCanvasWidth = metrics.widthPixels;
        } else {
            mCanvasWidth = metrics.heightPixels;
        }

        // Writes the resource padding into the shared static, then copies it into this instance
        // before any setScale call.
        PREVIEW_STROKE_PADDING = (int) Math.round(getDimensionPixelSize(R.dimen.brush_pen_preview_padding));
        mPreviewStrokePadding = PREVIEW_STROKE_PADDING;
    }

    /**
     * Guarded by mContext, so a second call does nothing; afterwards onLayout also skips
     * makePoints because mContext is null.
     */
    public void close() {
        if (mContext != null) {
            mPoints = null;
            mPressures = null;
            mWaterColorPoints = null;
            mOilBrush2Points = null;
            mPenType = null;

            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            mRect = null;
            mBitmapPaint = null;

            mContext = null;
        }
    }

    /**
     * Only a real layout change regenerates the points, and only while the view has not been
     * closed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContext != null && changed) {
            mleft = l;
            mtop = t;
            mright = r;
            mbottom = b;
            makePoints();
        }
    }

    private void checkResolution() {
        makePoints();
    }

    /**
     * Recreates the backing ARGB_8888 bitmap at the new size, recycling the old one first; a zero
     * width or height keeps the previous bitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Draws the whole stroke again on every frame: clear the bitmap, rebuild the points, replay
     * the events, copy the bitmap to the canvas, then undo the temporary changes to the plugin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPenPluginManager == null || mPenType == null) {
            return;
        }
        // The manager's index is used directly into mPenPluginInfoList, so that list must be the
        // one setPenPlugin took from the same manager.
        final int penIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenType);
        if (penIndex == -1) {
            return;
        }

        SpenPenInterface penInterface = mPenPluginInfoList.get(penIndex).getPenPluginObject();
        // Plugins load lazily; if the object is still missing after one load attempt, nothing is
        // drawn.
        if (penInterface == null) {
            mPenPluginManager.loadPenPlugin(mContext, mPenType);
            penInterface = mPenPluginInfoList.get(penIndex).getPenPluginObject();
            if (penInterface == null) {
                return;
            }
        }

        // Points the plugin at this view's bitmap so the events below paint into it; it is
        // detached again after drawing.
        penInterface.setBitmap(mBitmap);
        // The advanced setting is forwarded only when the plugin answers true for attribute index
        // 4 and a setting string has been supplied.
        if (penInterface.getPenAttribute(4)
                && mAdvancedSetting != null) {
            penInterface.setAdvancedSetting(mAdvancedSetting);
        }

        final float maxStrokeWidth = penInterface.getMaxSettingValue();
        float scale = 1.f;
        // Worked example: a maximum of 50 on a 1080 px canvas gives 50*1080/360 = 150 px; in a 100
        // px tall view descWidth is 95, so scale = 95/150 ≈ 0.63 and a stroke width of 20 is
        // previewed at about 12.7. If strokeWidth fits within descWidth, scale stays 1.
        float strokeWidth = maxStrokeWidth * mCanvasWidth / SCREEN_UNIT;
        float descWidth = getHeight() * 0.95f;

        if (strokeWidth > descWidth) {
            scale = descWidth / strokeWidth;
        }

        float scaledSize = (mStrokeWidth * scale);
        Log.d(TAG, "stroke scale : " + scale + ", " + strokeWidth + ", " + descWidth);

        penInterface.setSize(scaledSize);
        // Width and height are both given as mCanvasWidth, so the plugin sees a square screen.
        penInterface.setScreenResolution(mCanvasWidth, mCanvasWidth);

        penInterface.setColor(mColor);
        // The preview turns off a plugin eraser so the stroke is visible; it is re-enabled after
        // drawing whenever mIsEraserEnabled is set.
        if (mIsEraserEnabled == true && penInterface.isEraserEnabled() == true) {
            penInterface.setEraserEnabled(false);
        }

        // Clearing first stops the previous frame's stroke from showing through, and the points
        // are rebuilt from the current width and padding.
        mBitmap.eraseColor(Color.TRANSPARENT);
        checkResolution();

        long downTime = 0;
        // Both margins are zero here; they offset only the first point's x to the right and the
        // last point's x to the left.
        int initMargin = 0;
        int lastMargin = 0;

        // Branches are tested in order by substring, so a name containing more than one of these
        // keys takes the first match.
        if (mPenType.contains("OilBrush3")) {
            int i = 0;

            downTime = System.currentTimeMillis();
            MotionEvent event = MotionEvent.obtain(downTime,
                    downTime,
                    MotionEvent.ACTION_DOWN,
                    mPoints[0] + initMargin,
                    mPoints[1],
                    mPressures[i],
                    scaledSize,
                    0,
                    0.0f,
                    0.0f,
                    0,
                    0);
            event.addBatch(downTime, mPoints[0] + initMargin, mPoints[1], mPressures[i], scaledSize, 0);
            penInterface.draw(event, mRect);
            event.recycle();
            // With i still 0 this leaves downTime unchanged.
            downTime += i * 20;

            event = MotionEvent.obtain(downTime - i * 20,
                    downTime,
                    MotionEvent.ACTION_MOVE,
                    mPoints[0],
                    mPoints[1],
                    mPressures[i],
                    scaledSize,
                    0,
                    0.0f,
                    0.0f,
                    0,
                    0);
            for (i = 1; i < NUM_POINTS - 1; i++) {
                event.recycle();
                event = MotionEvent.obtain(downTime,
                        downTime,
                        MotionEvent.ACTION_MOVE,
                        mPoints[i * 2],
                        mPoints[i * 2 + 1],
                        mPressures[i],
                        scaledSize,
                        0,
                        0.0f,
                        0.0f,
                        0,
                        0);
                event.addBatch(downTime, mPoints[i * 2], mPoints[i * 2 + 1],
                        mPressures[i], scaledSize, 0);
            }
            penInterface.draw(event, mRect);

            event.recycle();
            i = NUM_POINTS - 1;
            // For 20 points i is 19, so downTime grows by 380 ms; the up event below keeps the
            // original down time (downTime - 380) and is stamped 380 ms later.
            downTime += i * 20;

            event = MotionEvent.obtain(downTime - i * 20,
                    downTime,
                    MotionEvent.ACTION_UP,
                    mPoints[i * 2] - lastMargin,
                    mPoints[i * 2 + 1],
                    mPressures[i],
                    scaledSize,
                    0,
                    0.0f,
                    0.0f,
                    0,
                    0);
            event.addBatch(downTime, mPoints[i * 2] - lastMargin, mPoints[i * 2 + 1], mPressures[i],
                    scaledSize, 0);
            penInterface.draw(event, mRect);

            event.recycle();

        } else if (mPenType.contains("BrushPen")) {
            MotionEvent e;

            // Running time offset: step i adds NUM_POINTS - i ms, giving 19, 37, 54 and so on, a
            // total of 190 ms at the up event, so the gaps between events shrink along the stroke.
            long sumShif = 0;
            for (int i = 0; i < NUM_POINTS; i++) {
                if (i == 0) {
                    downTime = System.currentTimeMillis();
                    e = MotionEvent.obtain(downTime,
                            downTime,
                            MotionEvent.ACTION_DOWN,
                            mPoints[i * 2] + initMargin,
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    // Each event goes through SpenSettingUtil.createEvent; the source event is
                    // recycled right away, and the returned event is drawn and then recycled.
                    MotionEvent new_e = SpenSettingUtil.createEvent(e,
                            -1.57f,
                            0.0f);
                    e.recycle();

                    penInterface.draw(new_e, mRect);
                    new_e.recycle();
                } else if (i == NUM_POINTS - 1) {
                    int shift = NUM_POINTS - i;
                    sumShif += shift;
                    long currentTime = downTime + sumShif;

                    e = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_UP,
                            mPoints[i * 2] - lastMargin,
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    MotionEvent new_e = SpenSettingUtil.createEvent(e,
                            -1.57f,
                            0.0f);
                    e.recycle();

                    penInterface.draw(new_e, mRect);
                    new_e.recycle();
                } else {
                    int shift = NUM_POINTS - i;
                    sumShif += shift;
                    long currentTime = downTime + sumShif;

                    e = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_MOVE,
                            mPoints[i * 2],
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    MotionEvent new_e = SpenSettingUtil.createEvent(e,
                            -1.57f,
                            0.0f);
                    e.recycle();

                    penInterface.draw(new_e, mRect);
                    new_e.recycle();
                }

            }
        } else if (mPenType.contains("WaterColorBrush")) {
            // The sampled path is cached across frames and rebuilt only on the first watercolor
            // draw or after setStrokeSize.
            if (mStrokeWidthChanged || mWaterColorPoints == null) {
                // Wider inset than makePoints uses: twice the stroke padding plus the preview
                // margin, taken from each side of the stored layout width.
                int waterpaddings = (int) (2f * mPreviewStrokePadding) + getResources().getDimensionPixelSize(
                        R.dimen.drawing_brush_preview_margin);
                int width = (mright - mleft) - (waterpaddings * 2);
                int height = mbottom - mtop;

                float startX = (0 + (float) waterpaddings);
                float startY = height / 2F;
                float cx0 = startX + width / 4F;
                float cx1 = startX + width / 4F * 3F;
                float endX = startX + width;
                float endY = startY;

                Path path = new Path();
                path.moveTo(startX, startY);
                // Both control points lie on startY, so the cubic is a straight horizontal line
                // from startX to endX; PathMeasure then supplies its length and positions.
                path.cubicTo(cx0, startY, cx1, startY, endX, endY);
                PathMeasure pm = new PathMeasure(path, false);
                // About ten samples per stroke width of path: a 600 px path at scaledSize 12 gives
                // 600/12*10 = 500 points.
                mWaterColorPointCount = (int) ((pm.getLength() / scaledSize) * 10);
                mWaterColorPoints = new float[mWaterColorPointCount * 2];

                // The last slot is set explicitly to the path end, because the loop samples at
                // fraction i/count and stops before reaching the full length.
                mWaterColorPoints[(mWaterColorPointCount - 1) * 2 + 0] = endX;
                mWaterColorPoints[(mWaterColorPointCount - 1) * 2 + 1] = endY;

                for (int i = 0; i < mWaterColorPointCount - 1; i++) {
                    float diff = (1F / (float) mWaterColorPointCount) * i;
                    float[] aCoordinates = {0.0F, 0.0F};
                    pm.getPosTan(pm.getLength() * diff, aCoordinates, null);
                    mWaterColorPoints[i * 2 + 0] = aCoordinates[0];
                    mWaterColorPoints[i * 2 + 1] = aCoordinates[1];
                }

                mStrokeWidthChanged = false;
            }

            MotionEvent e;
            // Every watercolor event uses a fixed pressure of 0.5 and is stamped 20 ms after the
            // previous one.
            for (int i = 0; i < mWaterColorPointCount; i++) {
                if (i == 0) {
                    downTime = System.currentTimeMillis();
                    e = MotionEvent.obtain(downTime,
                            downTime,
                            MotionEvent.ACTION_DOWN,
                            mWaterColorPoints[i * 2] + initMargin,
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    e.addBatch(downTime, mWaterColorPoints[i * 2] + initMargin,
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0);

                    penInterface.draw(e, mRect);
                    e.recycle();
                } else if (i == mWaterColorPointCount - 1) {
                    long currentTime = downTime + i * 20L;
                    e = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_UP,
                            mWaterColorPoints[i * 2] - lastMargin,
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    e.addBatch(currentTime, mWaterColorPoints[i * 2] - lastMargin,
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0);

                    penInterface.draw(e, mRect);
                    e.recycle();
                } else {
                    long currentTime = downTime + i * 20L;
                    e = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_MOVE,
                            mWaterColorPoints[i * 2],
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    e.addBatch(currentTime, mWaterColorPoints[i * 2],
                            mWaterColorPoints[i * 2 + 1],
                            0.5f,
                            scaledSize,
                            0);

                    penInterface.draw(e, mRect);
                    e.recycle();
                }
            }

        } else {
            // Default path: a down event with no batched sample, then moves and an up at 20 ms
            // steps, each carrying one batched copy of its point.
            for (int i = 0; i < NUM_POINTS; i++) {
                if (i == 0) {
                    downTime = System.currentTimeMillis();
                    MotionEvent event = MotionEvent.obtain(downTime,
                            downTime,
                            MotionEvent.ACTION_DOWN,
                            mPoints[i * 2] + initMargin,
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    penInterface.draw(event, mRect);
                    event.recycle();
                } else if (i == NUM_POINTS - 1) {
                    long currentTime = downTime + i * 20L;

                    MotionEvent event = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_UP,
                            mPoints[i * 2] - lastMargin,
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    event.addBatch(currentTime, mPoints[i * 2] - lastMargin,
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0);
                    penInterface.draw(event, mRect);
                    event.recycle();
                } else {
                    long currentTime = downTime + i * 20L;

                    MotionEvent event = MotionEvent.obtain(downTime,
                            currentTime,
                            MotionEvent.ACTION_MOVE,
                            mPoints[i * 2],
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0,
                            0.0f,
                            0.0f,
                            0,
                            0);
                    event.addBatch(currentTime, mPoints[i * 2],
                            mPoints[i * 2 + 1],
                            mPressures[i],
                            scaledSize,
                            0);
                    penInterface.draw(event, mRect);
                    event.recycle();
                }

            }
        }

        // Detaching the bitmap keeps the plugin from drawing into the preview buffer outside this
        // method.
        penInterface.setBitmap(null);

        if (mIsEraserEnabled == true) {
            penInterface.setEraserEnabled(true);
        }

        // The bitmap is drawn at the view origin at its full size, which matches the view after
        // onSizeChanged.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        // Set pen size as before
        if (scale != 1.f) {
            penInterface.setSize(mStrokeWidth);
        }

    }

    /**
     * Set Stroke size with Brush setting
     *
     * @param width Stroke size
     */
    public void setStrokeSize(float width) {
        // Marks the watercolor samples stale, since their count depends on the stroke size.
        mStrokeWidth = width;
        mStrokeWidthChanged = true;
    }

    /**
     * Set Stroke alpha with Brush setting view
     *
     * @param alpha Stroke alpha
     */
    public void setStrokeAlpha(int alpha) {
        // Replaces only the top byte; for example alpha 0x80 on opaque black gives 0x80000000, and
        // an alpha of 0x1FF is masked to 0xFF.
        mColor = ((alpha & 0xff) << 24) | (mColor & 0x00ffffff);
    }

    /**
     * Set Stroke color with Brush setting view
     *
     * @param color Stroke color
     */
    public void setStrokeColor(int color) {
        // The full ARGB value replaces any alpha set before, and the background is chosen again
        // for the new color.
        mColor = color;

        setAdaptiveColor();
    }

    /**
     * Set Pen type which uses on preview
     *
     * @param penName pen type name
     */
    public void setPenType(String penName) {
        // Used as the exact lookup name in the manager and for the substring checks that pick the
        // event sequence in onDraw.
        mPenType = penName;
    }

    /**
     * Set the pen's advanced setting
     *
     * @param adnvance advanced setting value
     */
    public void setStrokeAdvancedSetting(String adnvance) {
        mAdvancedSetting = adnvance;
    }

    /**
     * Enable / disable eraser
     *
     * @param isEraserEnabled now draw by eraser or not.
     */
    public void setEraserEnabled(boolean isEraserEnabled) {
        mIsEraserEnabled = isEraserEnabled;
    }

    /**
     * Inject pen plugin manager
     *
     * @param manager pen plugin manager
     */
    public void setPenPlugin(SpenPenPluginManager manager) {
        mPenPluginManager = manager;
        // The list is cached here and indexed with the manager's lookups in onDraw; a null manager
        // throws NullPointerException on this line.
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Below the TABLET_MIN_DP threshold the shared padding is enlarged by 1.7, so a padding of 40
     * becomes 68; otherwise the resource value is restored. The result is truncated to int.
     */
    public void setScale(float dpi) {
        float scale = 1.0F;
        if (dpi < TABLET_MIN_DP) {
            scale = 1.7F;
        }
        mPreviewStrokePadding = (int) (PREVIEW_STROKE_PADDING * scale);
    }

    /**
     * Fills the points evenly across the view width, centered vertically in the stored layout
     * height, plus the pressure ramp; it runs from onLayout and on every onDraw.
     */
    private void makePoints() {
        // Example: padding 20 and margin 10 give 50 + 10 = 60 px of inset on each side.
        int padding = (int) (mPreviewStrokePadding * 2.5F) + getResources().getDimensionPixelSize(
                R.dimen.drawing_brush_preview_margin);

        int targetWidth = getWidth();
        int width = targetWidth - (padding * 2);
        // Spacing divides by NUM_POINTS, not NUM_POINTS - 1: with width 560, div is 28, point 18
        // lands at 60 + 504 = 564 and the fixed last point at 620, so the final step is twice div.
        float div = (float) width / (float) NUM_POINTS;

        int height = mbottom - mtop;

        float base = padding;
        float startY = height / 2f;

        float posX = base + width;
        this.mPoints[(NUM_POINTS - 1) * 2] = posX;
        this.mPoints[(NUM_POINTS - 1) * 2 + 1] = startY;

        this.mOilBrush2Points[(NUM_POINTS - 1) * 2] = posX;
        this.mOilBrush2Points[(NUM_POINTS - 1) * 2 + 1] = startY;

        int i;
        for (i = 0; i < NUM_POINTS - 1; i++) {
            this.mOilBrush2Points[i * 2] = this.mPoints[i * 2] = base + div * (float) i;
            this.mOilBrush2Points[i * 2 + 1] = this.mPoints[i * 2 + 1] = startY;
        }

        // The extra slot of the 21-point array sits 12 px right of and 7 px above the end of the
        // line.
        this.mOilBrush2Points[NUM_POINTS * 2 + 0] = base + width + 12;
        this.mOilBrush2Points[NUM_POINTS * 2 + 1] = startY - 7;

        // Pressure starts at 0.7 and decreases linearly along the stroke
        mPressures[0] = 0.70f;
        // Each step lowers the pressure by 0.3/20 = 0.015, so point 19 ends at 0.7 - 19*0.015 =
        // 0.415.
        float temp = (float) 0.3 / NUM_POINTS;
        for (i = 1; i < NUM_POINTS; i++) {
            mPressures[i] = mPressures[i - 1] - temp;
        }
    }

    /**
     * Reads through mContext, so it only works between construct and close; the int pixel size is
     * widened to float.
     */
    private float getDimensionPixelSize(int resId) {
        Resources resources = mContext.getResources();

        return resources.getDimensionPixelSize(resId);
    }

    /**
     * Colors for which SpenSettingUtil.isAdaptiveColor returns true get a light gray background
     * behind the stroke; all others get a transparent one.
     */
    private void setAdaptiveColor() {
        if (SpenSettingUtil.isAdaptiveColor(mColor)) {
            setBackgroundColor(ADAPTIVE_BG);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
