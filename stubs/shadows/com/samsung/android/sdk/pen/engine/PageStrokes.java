package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the part of the native pen engines that the stand-ins of the direct view, of
 * SpenSurfaceView's backends and of the composer's writing engine share: it makes a stroke of the
 * touched points in the pen's name, colour, size and curve, paints a page (its background colour
 * and image when asked, and each visible stroke as a polyline) onto a canvas, removes the strokes
 * that a path crosses, and turns the strokes in which the shape recognizer finds shapes or lines
 * into those.
 */
public final class PageStrokes {
    private static final int STROKE_MASK = 1;

    private PageStrokes() {
    }

    /** A stroke through the page points, at full pressure, drawn with the pen. */
    public static SpenObjectStroke stroke(SpenSettingPenInfo pen, ArrayList<PointF> points) {
        int count = points.size();
        float[] pressures = new float[count];
        int[] timestamps = new int[count];
        Arrays.fill(pressures, 1.0f);
        SpenObjectStroke stroke = new SpenObjectStroke(pen.name, points.toArray(new PointF[count]), pressures,
                timestamps);
        stroke.setColor(pen.color);
        stroke.setPenSize(pen.size);
        stroke.setCurveEnabled(pen.isCurvable);
        return stroke;
    }

    /** Paints the page at page scale: with the background, its colour replaces what was there. */
    public static void paint(Canvas canvas, SpenPageDoc page, boolean background) {
        if (background) {
            canvas.drawColor(page.getBackgroundColor(), PorterDuff.Mode.SRC);
            if (page.getBackgroundImage() != null) {
                canvas.drawBitmap(page.getBackgroundImage(), null, new Rect(0, 0, page.getWidth(), page.getHeight()),
                        null);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (SpenObjectBase object : page.getObjectList(STROKE_MASK)) {
            PointF[] points = ((SpenObjectStroke) object).getPoints();
            if (!object.isVisible() || points == null) {
                continue;
            }
            paint.setColor(((SpenObjectStroke) object).getColor());
            paint.setStrokeWidth(((SpenObjectStroke) object).getPenSize());
            if (points.length == 1) {
                canvas.drawPoint(points[0].x, points[0].y, paint);
            }
            for (int i = 1; i < points.length; i++) {
                canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, paint);
            }
        }
    }

    /**
     * Removes, as one step of the page's history, the visible strokes whose lines come within
     * the half of size plus their own pen size of the path.
     */
    public static void removeCrossed(SpenPageDoc page, ArrayList<PointF> path, float size) {
        page.startHistoryGroup();
        for (SpenObjectBase object : page.getObjectList(STROKE_MASK)) {
            SpenObjectStroke stroke = (SpenObjectStroke) object;
            PointF[] points = stroke.getPoints();
            if (stroke.isVisible() && points != null && isNear(path, points, (size + stroke.getPenSize()) / 2)) {
                page.removeObject(stroke);
            }
        }
        page.stopHistoryGroup();
    }

    /** Whether the path comes within reach of the line through points. */
    private static boolean isNear(ArrayList<PointF> path, PointF[] points, float reach) {
        for (int i = 0; i < path.size(); i++) {
            for (int j = 0; j < points.length; j++) {
                if (distance(path.get(Math.max(0, i - 1)), path.get(i), points[Math.max(0, j - 1)], points[j]) <= reach) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The distance between the segments ab and cd: 0 where they cross. */
    private static float distance(PointF a, PointF b, PointF c, PointF d) {
        if (side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0) {
            return 0;
        }
        return Math.min(Math.min(distance(a, c, d), distance(b, c, d)), Math.min(distance(c, a, b), distance(d, a, b)));
    }

    /** Which side of the line ab the point p lies on: the sign of the cross product. */
    private static float side(PointF a, PointF b, PointF p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    /** The distance from p to the segment ab. */
    private static float distance(PointF p, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float length2 = dx * dx + dy * dy;
        float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length2));
        return (float) Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy);
    }

    /**
     * Hands the page's visible strokes to the shape recognizer that SpenSurfaceView's recognition
     * runs, at the screen's density over the zoom, and puts each shape or line it finds in place
     * of the strokes it was made of, as one step of the page's history.
     */
    public static void recognizeShapes(Context context, SpenPageDoc page, float zoomRatio) {
        ArrayList<SpenObjectStroke> strokes = new ArrayList<SpenObjectStroke>();
        for (SpenObjectBase object : page.getObjectList(STROKE_MASK)) {
            if (object.isVisible()) {
                strokes.add((SpenObjectStroke) object);
            }
        }
        SpenShapeRecognitionHandler recognizer = new SpenShapeRecognitionHandler(context, 0);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        recognizer.setPPI((metrics.xdpi + metrics.ydpi) / 2 / zoomRatio);
        ArrayList<SpenObjectBase> shapes = recognizer.processRecognition(strokes);
        if (shapes == null || shapes.isEmpty()) {
            return;
        }
        page.startHistoryGroup();
        for (SpenObjectBase shape : shapes) {
            for (byte index : shape.getExtraDataByteArray("rawStrokeIndex")) {
                if (page.isObjectContained(strokes.get(index))) {
                    page.removeObject(strokes.get(index));
                }
            }
            page.appendObject(shape);
        }
        page.stopHistoryGroup();
    }
}
