package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the part of the native pen engines that the stand-ins of the direct view and of
 * SpenSurfaceView's backends share: it makes a stroke of the touched points in the pen's name,
 * colour, size and curve, and paints a page (its background colour and image when asked, and each
 * visible stroke as a polyline) onto a canvas.
 */
final class PageStrokes {
    private static final int STROKE_MASK = 1;

    private PageStrokes() {
    }

    /** A stroke through the page points, at full pressure, drawn with the pen. */
    static SpenObjectStroke stroke(SpenSettingPenInfo pen, ArrayList<PointF> points) {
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
    static void paint(Canvas canvas, SpenPageDoc page, boolean background) {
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
}
