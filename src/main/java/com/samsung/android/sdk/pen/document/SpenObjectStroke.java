package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A pen stroke: its points with pressure, time, tilt and orientation each, drawn with a pen of a
 * name, size and colour. Its rectangle spans its points.
 */
public class SpenObjectStroke extends SpenObjectBase {
    private String mPenName = null;
    private float mPenSize = 10.0f;
    private int mColor = 0xff000000;
    private boolean mCurveEnabled = true;
    private int mToolType = 0;
    private final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private float[] mPressures = new float[0];
    private int[] mTimeStamps = new int[0];
    private float[] mTilts = new float[0];
    private float[] mOrientations = new float[0];

    public SpenObjectStroke() {
        this(false);
    }

    public SpenObjectStroke(boolean isTemplateObject) {
        super(TYPE_STROKE, isTemplateObject);
    }

    public SpenObjectStroke(String penName) {
        this(false);
        mPenName = penName;
    }

    /** A stroke through points; each point has a pressure and a time stamp, tilt and orientation 0. */
    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        this(penName);
        setPoints(points, pressures, timestamps);
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps, float[] tilts, float[] orientations) {
        this(penName, points, pressures, timestamps);
        if (tilts == null || orientations == null || tilts.length != mPoints.size() || orientations.length != mPoints.size()) {
            throw new IllegalArgumentException("tilts and orientations must hold a value for each point.");
        }
        mTilts = tilts.clone();
        mOrientations = orientations.clone();
    }

    /** Replaces the points; pressures and timestamps must hold a value for each point. */
    public void setPoints(PointF[] points, float[] pressures, int[] timestamps) {
        if (points == null || pressures == null || timestamps == null
                || pressures.length != points.length || timestamps.length != points.length) {
            throw new IllegalArgumentException("points, pressures and timestamps must be of one length.");
        }
        mPoints.clear();
        for (PointF point : points) {
            mPoints.add(new PointF(point.x, point.y));
        }
        mPressures = pressures.clone();
        mTimeStamps = timestamps.clone();
        mTilts = new float[points.length];
        mOrientations = new float[points.length];
        updateBounds();
    }

    /** Adds a point at the end, with tilt and orientation 0. */
    public void addPoint(PointF point, float pressure, int timestamp) {
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        int n = mPoints.size();
        mPoints.add(new PointF(point.x, point.y));
        mPressures = Arrays.copyOf(mPressures, n + 1);
        mPressures[n] = pressure;
        mTimeStamps = Arrays.copyOf(mTimeStamps, n + 1);
        mTimeStamps[n] = timestamp;
        mTilts = Arrays.copyOf(mTilts, n + 1);
        mOrientations = Arrays.copyOf(mOrientations, n + 1);
        updateBounds();
    }

    private void updateBounds() {
        RectF bounds = new RectF();
        for (int i = 0; i < mPoints.size(); i++) {
            PointF p = mPoints.get(i);
            if (i == 0) {
                bounds.set(p.x, p.y, p.x, p.y);
            } else {
                bounds.union(p.x, p.y);
            }
        }
        updateRect(bounds);
    }

    /** Resizing the stroke moves its points into the new rectangle. */
    @Override
    void onRectChanged(RectF oldRect, RectF newRect) {
        float sx = oldRect.width() == 0 ? 1 : newRect.width() / oldRect.width();
        float sy = oldRect.height() == 0 ? 1 : newRect.height() / oldRect.height();
        for (PointF p : mPoints) {
            p.set(newRect.left + (p.x - oldRect.left) * sx, newRect.top + (p.y - oldRect.top) * sy);
        }
    }

    /** Returns copies of the points, or null for a stroke without points; so do the getters below. */
    public PointF[] getPoints() {
        if (mPoints.isEmpty()) {
            return null;
        }
        PointF[] points = new PointF[mPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(mPoints.get(i).x, mPoints.get(i).y);
        }
        return points;
    }

    public float[] getPressures() {
        return mPoints.isEmpty() ? null : mPressures.clone();
    }

    public int[] getTimeStamps() {
        return mPoints.isEmpty() ? null : mTimeStamps.clone();
    }

    public float[] getTilts() {
        return mPoints.isEmpty() ? null : mTilts.clone();
    }

    public float[] getOrientations() {
        return mPoints.isEmpty() ? null : mOrientations.clone();
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setPenSize(float size) {
        mPenSize = size;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** Whether the points are joined by curves rather than straight segments. */
    public void setCurveEnabled(boolean enabled) {
        mCurveEnabled = enabled;
    }

    /** The tool that drew the stroke, as a MotionEvent tool type (0: unknown). */
    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        SpenObjectStroke stroke = (SpenObjectStroke) source;
        mPenName = stroke.mPenName;
        mPenSize = stroke.mPenSize;
        mColor = stroke.mColor;
        mCurveEnabled = stroke.mCurveEnabled;
        mToolType = stroke.mToolType;
        mPoints.clear();
        for (PointF p : stroke.mPoints) {
            mPoints.add(new PointF(p.x, p.y));
        }
        mPressures = stroke.mPressures.clone();
        mTimeStamps = stroke.mTimeStamps.clone();
        mTilts = stroke.mTilts.clone();
        mOrientations = stroke.mOrientations.clone();
    }
}
