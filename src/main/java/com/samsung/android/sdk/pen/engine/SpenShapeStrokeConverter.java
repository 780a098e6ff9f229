/*
 * Turns a line or shape object from the pen document into a list of SpenObjectStroke, one stroke
 * per contour of its path. Convert fetches the object's SpenPath through getPath. In the default
 * segment mode, renderPath walks the path's segments and samples lines, quadratic curves and cubic
 * curves into point lists, and makeObjectStroke turns each list into a stroke with the fixed pen,
 * size, pressure and time stamp. The other mode measures an android.graphics.Path with PathMeasure
 * instead. The line and curve sampling steps are static, so a value set through either setter is
 * shared by every converter instance.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import java.util.ArrayList;
import java.util.Iterator;

// Line / Shape 오브젝트를 SpenObjectStroke 리스트로 변환
class SpenShapeStrokeConverter {
    public SpenShapeStrokeConverter() {

    }

    // Line과 Curve 샘플링 스텝. pixel 단위를 가진다.
    private static final float DEFALUT_LINE_STEP = 10;
    /**
     * Maximum spacing in pixels between sampled line points: renderLineSegment divides the segment
     * length by it and rounds up, so neighbouring points are never further apart than this.
     */
    private static float mLineStep = DEFALUT_LINE_STEP;
    private static final float DEFALUT_CURVE_STEP = 10;
    /**
     * Same rule for curves, applied to the chord-estimated length from getQuadBezierLength or
     * getCubicBezierLength.
     */
    private static float mCurveStep = DEFALUT_CURVE_STEP;

    // Stroke 설정 (Default.)
    private static String mDefaultPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static float mDefaultPenSize = 10f;
    /**
     * Every generated point gets this pressure and the time stamp below, so the resulting strokes
     * carry no pressure or timing variation.
     */
    private static float mPressure = 1.0f;
    private static int mTimeStamp = 0;

    // 생성된 Shape에 대해 SpenObjectStroke 형변환 모드
    private SamplingMode mMode = SamplingMode.SampleBySegmets;

    private static final String TAG = "SpenShapeStrokeConverter";
    // Constants
    private enum SamplingMode {
        SampleByDistance, // PathMeasure 거리 기준 샘플링
        SampleBySegmets, // Segment 기준 샘플링
    }

    /**
     * Number of chords used to estimate a curve's length: the curve is evaluated at 11 evenly
     * spaced t values, and the straight distances between them are summed.
     */
    private static final int mIterForLength = 10;

    /**
     * Returns null when getPath finds neither a line nor a shape, or when segment rendering
     * reports failure. Otherwise it returns one stroke per non-empty contour, which may be an
     * empty list.
     */
    public ArrayList<SpenObjectStroke> Convert(SpenObjectBase object) {
        ArrayList<SpenObjectStroke> result = null;
        SpenPath path = getPath(object);
        if (path != null) {
            switch (mMode) {
                case SampleByDistance :
                    Path androidpath = path.copyToAndroidPath();
                    result = convertPath2StrokeByDistance(androidpath);
                    break;
                case SampleBySegmets :
                    result = convertPath2StrokeBySegment(path);
                    break;
            }
        }

        return result;
    }

    /**
     * Steps below 1, including zero and negative values, fall back to the 10-pixel default, which
     * keeps the sample-count division away from zero. The field is static, so the change reaches
     * every converter.
     */
    public void setLineStrokeStep(float step) {
        mLineStep = step;
        if (mLineStep < 1) {
            mLineStep = DEFALUT_LINE_STEP;
        }
    }

    public void setCurveStrokeStep(float step) {
        mCurveStep = step;
        if (mCurveStep < 1) {
            mCurveStep = DEFALUT_CURVE_STEP;
        }
    }

    /**
     * Type 8 is handled as a line whose path comes straight from the object. Type 7 is handled as
     * a shape that fills a freshly created SpenPath. Any other type yields null, which Convert
     * passes on as its result.
     */
    private SpenPath getPath(SpenObjectBase obj) {
        SpenPath path = null;
        if (obj.getType() == 8) { // line
            SpenObjectLine nextShape = (SpenObjectLine) obj;
            path = nextShape.getPath();
        } else if (obj.getType() == 7) { // shape
            SpenObjectShape nextShape = (SpenObjectShape) obj;
            path = new SpenPath();
            nextShape.getPath(path);
        }

		return path;
	}


    // Contour 별로 일정 거리(5 pixel)마다 샘플링하여 Stroke를 만든다.
    private ArrayList<SpenObjectStroke> convertPath2StrokeByDistance(Path shapePath) {
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();

        PathMeasure pm = new PathMeasure(shapePath, false);
        boolean bCont = true; // nextContour가 실패할때까지 수행.
        while (bCont) {
            // getLength measures only the current contour. Zero-length contours produce no stroke.
            float curLen = pm.getLength();
            if (curLen > 0)
            {
                // One slot per 5 pixels, rounded up, with the last slot reserved for the exact end
                // point. A 12-pixel contour gives 3 points, at distances 0, 5 and 12. A contour
                // shorter than 5 pixels gives a single point at its end.
                int arraySize = (int) Math.ceil(curLen / 5);
                float[] Xstrokes = new float[arraySize];
                float[] Ystrokes = new float[arraySize];
                float[] pos = new float[2];
                float[] tan = new float[2];
                float distance = 0;
                for (int i=0; i<arraySize-1; i++) {
                    pm.getPosTan(distance, pos, tan);
                    Xstrokes[i] = pos[0];
                    Ystrokes[i] = pos[1];
                    distance += 5;
                }
                // 마지막 점은 contour의 끝점
                pm.getPosTan(curLen, pos, tan);
                Xstrokes[arraySize-1] = pos[0];
                Ystrokes[arraySize-1] = pos[1];
                // make out one contour Stroke
                SpenObjectStroke stroke = makeObjectStroke(Xstrokes, Ystrokes, arraySize);
                strokeList.add(stroke);
            }
            // nextContour moves the measure to the following contour and returns false once none
            // remain, which ends the loop.
            bCont = pm.nextContour();
        }

        return strokeList;
    }

    private static SpenObjectStroke makeObjectStroke(ArrayList<PointF> points) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);
        for (PointF p : points) {
            stroke.addPoint(p, mPressure, mTimeStamp);
        }
        return stroke;
    }

    /**
     * Only the first size entries of each array are turned into points.
     */
    private SpenObjectStroke makeObjectStroke(float[] Xstrokes, float[] Ystrokes, int size) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);
        for (int i=0; i<size; i++) {
            stroke.addPoint(new PointF(Xstrokes[i], Ystrokes[i]), mPressure, mTimeStamp);
        }
        return stroke;
    }

    // Segment 별로 타입이 저장되어 바로 커브인지 라인인지 구별한다.
    // 다만 각 Segment의 시작점이 이전 Segment의 끝점과 겹쳐 같은 포인트가 나오게 된다.
    private ArrayList<SpenObjectStroke> convertPath2StrokeBySegment(SpenPath shapePath) {
        ArrayList<ArrayList<PointF>> pointsList = new ArrayList<ArrayList<PointF>>();
        // renderPath fills pointsList with one point list per contour. A false return makes
        // Convert return null.
        boolean ret = renderPath(shapePath, pointsList);
        if (!ret) {
            return null;
        }

        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
        Iterator<ArrayList<PointF>> it = pointsList.iterator();
        while (it.hasNext()) {
            ArrayList<PointF> points = it.next();
            SpenObjectStroke stroke = makeObjectStroke(points);
            strokeList.add(stroke);
        }
        return strokeList;
    }

    // SpenPath의 Segment 정보를 Contour 별 포인트 리스트로 변환
    private static boolean renderPath(SpenPath shapePath, ArrayList<ArrayList<PointF>> pointsList) {
        SpenPath.Segment[] segList = shapePath.getSegment();

        PointF c0 = new PointF();
        PointF c1 = new PointF();
        PointF p0;
        PointF p1 = new PointF();

        ArrayList<PointF> curPoints = new ArrayList<PointF>();
        // The list's first element is the current pen position, starting at (0,0). Each segment
        // reads p0 as the list's last point, so samples chain on from where the previous segment
        // ended.
        curPoints.add(new PointF(0,0));
        for (SpenPath.Segment seg : segList) {
            p0 = curPoints.get(curPoints.size()-1);

            switch (seg.type) {
                case 1:
                    //move to x,y
                    if (curPoints != null && curPoints.size() > 1) {
                        pointsList.add(curPoints);
                        curPoints = new ArrayList<PointF>();
                        curPoints.add(new PointF(0,0));
                        p0 = curPoints.get(curPoints.size()-1);
                    }

                    // p0 is the list's last PointF itself, so set() moves the stored point in
                    // place, and that point becomes the contour's start.
                    p0.set(seg.x, seg.y);
                    break;
                case 2:
                    // line to x,y
                    p1.set(seg.x, seg.y);
                    renderLineSegment(curPoints, p0, p1, mLineStep);
                    break;
                case 3:
                    // bezier to x,y
                    c0.set(seg.x, seg.y);
                    p1.set(seg.x2, seg.y2);
                    renderQuadBezierSegment(curPoints, p0, c0, p1, mCurveStep);
                    break;
                case 4:
                    // Cubic to x,y
                    c0.set(seg.x, seg.y);
                    c1.set(seg.x1, seg.y1);
                    p1.set(seg.x2, seg.y2);
                    renderCubicBezierSegment(curPoints, p0, c0, c1, p1, mCurveStep);
                    break;
                case 5:
                    // Arc to x,y
                    Log.d(TAG, "TYPE_ARCTO should not be shown!!");
                    break;
                case 6:
                    // Close the loop
                    if (curPoints != null && curPoints.size() > 1) {
                        // Joins the last point back to index 0, the contour's start set by the
                        // move. If the two already coincide, the zero-length line adds nothing.
                        PointF start = curPoints.get(curPoints.size()-1);
                        PointF end = curPoints.get(0);
                        renderLineSegment(curPoints, start, end, mLineStep);

                        pointsList.add(curPoints);
                    }
                    // The reset runs even when nothing was flushed. A segment drawn after a close
                    // without a new move therefore starts from (0,0).
                    curPoints = new ArrayList<PointF>();
                    curPoints.add(new PointF(0,0));
                    break;
                case 7:
                    // Add oval
                    Log.d(TAG, "TYPE_ADDOVAL should not be shown!!");
                    break;
            }
        }

        // Flushes a trailing contour that was never closed.
        if (curPoints != null && curPoints.size() > 1) {
            pointsList.add(curPoints);
        }

        return true;
    }

    // Calculation functions
    private static float quadBezierPoint(float p0, float c0, float p1, float t) {
        // Quadratic Bezier in Bernstein form for one coordinate: t=0 gives p0, t=1 gives p1, and
        // t=0.5 gives (p0 + 2c0 + p1)/4.
        return (1.f - t)*(1.f - t) * p0 + 2.f*(1.f - t)*t * c0 + t*t * p1;
    }

    private static float cubicBezierPoint(float p0, float c0, float c1, float p1, float t) {
        // Cubic Bezier in Bernstein form for one coordinate: (1-t)^3 p0 + 3(1-t)^2 t c0 + 3(1-t)
        // t^2 c1 + t^3 p1.
        return (1.f - t)*(1.f - t)*(1.f - t) * p0 + (1.f - t)*3.f*(1.f - t)*t * c0 + (1.f - t)*3.f*t*t * c1 + t*t*t*p1;
    }

    private static void renderLineSegment(ArrayList<PointF> points, PointF p0, PointF p1, float step) {
        float length = getLineLength(p0, p1);
        if (length != 0) {
            // Both end points are emitted, giving samples+1 points. A 25-pixel line with step 10
            // gives 3 samples and points at t = 0, 1/3, 2/3 and 1. Zero length is skipped, which
            // also avoids dividing by zero samples.
            int samples = (int) Math.ceil(length / step); // line samples
            
            for (int i=0; i<=samples; ++i) {
                float t = (float)i / samples;
                float x = p0.x + (p1.x - p0.x) * t;
                float y = p0.y + (p1.y - p0.y) * t;
                points.add(new PointF(x, y));
            }
        }
    }

    private static void renderQuadBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF p1, float step) {
        double length = getQuadBezierLength(p0, c0, p1);
        // A zero-length curve gives 0 samples and adds no points.
        int samples = (int) Math.ceil(length / step); // quad bezier samples
        // The samples > 0 guard keeps t from being 0/0. Otherwise the loop emits samples+1 points
        // from t=0 to t=1, as renderLineSegment does.
        for (int i=0; i<=samples && samples > 0; ++i) {
            float t = (float)i / samples;
            float x = quadBezierPoint(p0.x, c0.x, p1.x, t);
            float y = quadBezierPoint(p0.y, c0.y, p1.y, t);
            points.add(new PointF(x, y));
        }
    }
    private static void renderCubicBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF c1, PointF p1, float step) {
        double length = getCubicBezierLength(p0, c0, c1, p1);
        // Same sampling as the quadratic case; a curve whose estimated length is zero adds no
        // points.
        int samples = (int) Math.ceil(length / step); // cubic bezier samples
        for (int i=0; i<=samples && samples > 0; ++i) {
            float t = (float)i / samples;
            float x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, t);
            float y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, t);
            points.add(new PointF(x, y));
        }
    }

    private static float getLineLength(PointF p0, PointF p1) {
        return (float) Math.sqrt((p1.x - p0.x)*(p1.x - p0.x) + (p1.y - p0.y)*(p1.y - p0.y));
    }

    /**
     * A sum of chords is never larger than the true arc length, so strongly bent curves may get
     * slightly fewer samples than their real length calls for.
     */
    private static float getQuadBezierLength(PointF p0, PointF c0, PointF p1) {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        float length = 0;
        for (int i=0; i<=mIterForLength; ++i) { // sample small steps along the bezier and acumulate the length
            float t = (float) i / mIterForLength;
            curPt.x = quadBezierPoint(p0.x, c0.x, p1.x, t);
            curPt.y = quadBezierPoint(p0.y, c0.y, p1.y, t);
            if (i > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length += (float) Math.sqrt(diffX*diffX + diffY*diffY);
            }
            prevPt.set(curPt);
        }
        return length;
    }
    private static double getCubicBezierLength(PointF p0, PointF c0, PointF c1, PointF p1) {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        // The sum is kept in float and widened to double only on return.
        float length = 0;
        for (int i=0; i<=mIterForLength; ++i) { // sample small steps along the bezier and accumulate the length
            float t = (float) i / mIterForLength;
            curPt.x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, t);
            curPt.y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, t);
            if (i > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length += Math.sqrt(diffX*diffX + diffY*diffY);
            }
            prevPt.set(curPt);
        }
        return length;
    }
}
