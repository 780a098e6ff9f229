package com.samsung.android.sdk.handwriting.shape.impl.tools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native shape engine behind RecognitionEngineJNI: points, point vectors,
 * shapes and lines live in Java under handles. A shape generates its recognized points as one
 * gesture, and linearize joins each point to the next by a line. The shape recognizer finds in
 * each closed stroke (its ends nearer than a fifth of its larger side) a rectangle or an ellipse
 * at the stroke's bounds, by how much of them the stroke encloses, and nothing else.
 */
@Implements(className = "com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionEngineJNI")
public class ShadowRecognitionEngineJNI {
    private static final Map<Long, Object> sObjects = new ConcurrentHashMap<>();
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    /** A shape: its type ordinal, points and relevance. */
    private static final class Shape {
        int type;
        ArrayList<float[]> points;
        float relevance;
    }

    /** Path segment types, as PathSegment reads them. */
    private static final int MOVETO = 0;
    private static final int LINETO = 1;
    private static final int CUBICTO = 3;
    private static final int CLOSE = 5;
    /** Ordinals of ShapePath.Type. */
    private static final int TYPE_RECTANGLE = 6;
    private static final int TYPE_ELLIPSE = 16;

    /** A recognized shape path: its type, segments {type, x, y, x1, y1, x2, y2}, bounds and stroke. */
    private static final class Path {
        int type;
        final ArrayList<float[]> segments = new ArrayList<>();
        float[] bounds;
        final ArrayList<Long> strokes = new ArrayList<>();

        void add(int type, float... values) {
            float[] segment = new float[7];
            segment[0] = type;
            System.arraycopy(values, 0, segment, 1, values.length);
            segments.add(segment);
        }
    }

    @Resetter
    public static void reset() {
        sObjects.clear();
    }

    /**
     * Handles here are numbers counted up from 1 that key sObjects, unlike SWIG's generated native
     * code, which hands back the C++ object's address as the long; reset empties the map without
     * restarting the count, so a handle is never reused.
     */
    private static long put(Object object) {
        long handle = sNextHandle.getAndIncrement();
        sObjects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) sObjects.get(handle);
    }

    private static ArrayList<float[]> copy(ArrayList<float[]> points) {
        ArrayList<float[]> out = new ArrayList<>();
        for (float[] p : points) {
            out.add(p.clone());
        }
        return out;
    }

    @Implementation
    protected static long new_PointF__SWIG_1(float x, float y) {
        return put(new float[] {x, y});
    }

    @Implementation
    protected static float PointF_getX(long p, PointF p_) {
        return ((float[]) get(p))[0];
    }

    @Implementation
    protected static float PointF_getY(long p, PointF p_) {
        return ((float[]) get(p))[1];
    }

    @Implementation
    protected static long new_PointFVector__SWIG_0() {
        return put(new ArrayList<float[]>());
    }

    @Implementation
    protected static long PointFVector_size(long v, PointFVector v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static void PointFVector_add(long v, PointFVector v_, long p, PointF p_) {
        ArrayList<float[]> points = get(v);
        points.add(((float[]) get(p)).clone());
    }

    /** The element itself, as C++ hands out a reference into the vector. */
    @Implementation
    protected static long PointFVector_get(long v, PointFVector v_, int i) {
        ArrayList<float[]> points = get(v);
        return put(points.get(i));
    }

    @Implementation
    protected static void PointFVector_set(long v, PointFVector v_, int i, long p, PointF p_) {
        ArrayList<float[]> points = get(v);
        points.set(i, ((float[]) get(p)).clone());
    }

    @Implementation
    protected static long new_ShapeInfo__SWIG_1(int type, long v, PointFVector v_, float relevance) {
        Shape shape = new Shape();
        shape.type = type;
        shape.points = copy(get(v));
        shape.relevance = relevance;
        return put(shape);
    }

    @Implementation
    protected static int ShapeInfo_getShapeType(long s, ShapeInfo s_) {
        return ((Shape) get(s)).type;
    }

    @Implementation
    protected static float ShapeInfo_getRelevance(long s, ShapeInfo s_) {
        return ((Shape) get(s)).relevance;
    }

    @Implementation
    protected static long ShapeInfo_getRecognizedPoints(long s, ShapeInfo s_) {
        return put(copy(((Shape) get(s)).points));
    }

    @Implementation
    protected static long ShapeInfo_generatePoints(long s, ShapeInfo s_, long count) {
        ArrayList<ArrayList<float[]>> gestures = new ArrayList<>();
        gestures.add(copy(((Shape) get(s)).points));
        return put(gestures);
    }

    @Implementation
    protected static long new_VectorPointFVectors__SWIG_0() {
        return put(new ArrayList<ArrayList<float[]>>());
    }

    @Implementation
    protected static void VectorPointFVectors_add(long v, VectorPointFVectors v_, long p, PointFVector p_) {
        ArrayList<ArrayList<float[]>> strokes = get(v);
        strokes.add(copy(get(p)));
    }

    @Implementation
    protected static long VectorPointFVectors_size(long v, VectorPointFVectors v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long VectorPointFVectors_get(long v, VectorPointFVectors v_, int i) {
        return put(((ArrayList<?>) get(v)).get(i));
    }

    @Implementation
    protected static long new_ShapeRecognizerExternal() {
        return put(new Object());
    }

    @Implementation
    protected static long ShapeRecognizerExternal_recognize(long r, ShapeRecognizerExternal r_, long v,
            VectorPointFVectors v_) {
        ArrayList<ArrayList<float[]>> strokes = get(v);
        ArrayList<Path> paths = new ArrayList<>();
        for (int i = 0; i < strokes.size(); i++) {
            Path path = recognize(strokes.get(i));
            if (path != null) {
                path.strokes.add((long) i);
                paths.add(path);
            }
        }
        return put(paths);
    }

    /** A closed stroke enclosing over 86% of its bounds is a rectangle, over 70% an ellipse. */
    private static Path recognize(ArrayList<float[]> points) {
        if (points.size() < 4) {
            return null;
        }
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        float area = 0;
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            float[] q = points.get((i + 1) % points.size());
            l = Math.min(l, p[0]);
            t = Math.min(t, p[1]);
            r = Math.max(r, p[0]);
            b = Math.max(b, p[1]);
            area += p[0] * q[1] - q[0] * p[1];
        }
        float[] first = points.get(0);
        float[] last = points.get(points.size() - 1);
        float w = r - l;
        float h = b - t;
        if (w <= 0 || h <= 0 || Math.hypot(last[0] - first[0], last[1] - first[1]) > Math.max(w, h) / 5) {
            return null;
        }
        float filled = Math.abs(area) / 2 / (w * h);
        Path path = new Path();
        path.bounds = new float[] {l, t, r, b};
        if (filled > 0.86f) {
            path.type = TYPE_RECTANGLE;
            path.add(MOVETO, l, t);
            path.add(LINETO, r, t);
            path.add(LINETO, r, b);
            path.add(LINETO, l, b);
        } else if (filled > 0.7f) {
            // four quarter arcs as cubics: control point 1, control point 2, end
            path.type = TYPE_ELLIPSE;
            float cx = (l + r) / 2, cy = (t + b) / 2, k = 0.5523f;
            path.add(MOVETO, r, cy);
            path.add(CUBICTO, r, cy + k * h / 2, cx + k * w / 2, b, cx, b);
            path.add(CUBICTO, cx - k * w / 2, b, l, cy + k * h / 2, l, cy);
            path.add(CUBICTO, l, cy - k * h / 2, cx - k * w / 2, t, cx, t);
            path.add(CUBICTO, cx + k * w / 2, t, r, cy - k * h / 2, r, cy);
        } else {
            return null;
        }
        path.add(CLOSE);
        return path;
    }

    @Implementation
    protected static long ShapePathVector_size(long v, ShapePathVector v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long ShapePathVector_get(long v, ShapePathVector v_, int i) {
        return put(((ArrayList<?>) get(v)).get(i));
    }

    @Implementation
    protected static int ShapePath_getType(long s, ShapePath s_) {
        return ((Path) get(s)).type;
    }

    @Implementation
    protected static long ShapePath_getPathSegments(long s, ShapePath s_) {
        return put(((Path) get(s)).segments);
    }

    @Implementation
    protected static long ShapePath_getBounds(long s, ShapePath s_) {
        return put(((Path) get(s)).bounds);
    }

    @Implementation
    protected static long ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(long r,
            ShapeRecognizerExternal r_, long s, ShapePath s_) {
        return put(((Path) get(s)).strokes);
    }

    @Implementation
    protected static long SizeTVector_size(long v, SizeTVector v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long SizeTVector_get(long v, SizeTVector v_, int i) {
        return ((ArrayList<Long>) get(v)).get(i);
    }

    @Implementation
    protected static long RectF_getLeftTop(long r, RectF r_) {
        float[] bounds = get(r);
        return put(new float[] {bounds[0], bounds[1]});
    }

    @Implementation
    protected static long RectF_getRightBottom(long r, RectF r_) {
        float[] bounds = get(r);
        return put(new float[] {bounds[2], bounds[3]});
    }

    @Implementation
    protected static long PathSegmentVector_size(long v, PathSegmentVector v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long PathSegmentVector_get(long v, PathSegmentVector v_, int i) {
        return put(((ArrayList<?>) get(v)).get(i));
    }

    @Implementation
    protected static int PathSegment_TYPE_MOVETO_get() {
        return MOVETO;
    }

    @Implementation
    protected static int PathSegment_TYPE_LINETO_get() {
        return LINETO;
    }

    @Implementation
    protected static int PathSegment_TYPE_QUADTO_get() {
        return 2;
    }

    @Implementation
    protected static int PathSegment_TYPE_CUBICTO_get() {
        return CUBICTO;
    }

    @Implementation
    protected static int PathSegment_TYPE_ARCTO_get() {
        return 4;
    }

    @Implementation
    protected static int PathSegment_TYPE_CLOSE_get() {
        return CLOSE;
    }

    @Implementation
    protected static int PathSegment_type_get(long s, PathSegment s_) {
        return (int) ((float[]) get(s))[0];
    }

    @Implementation
    protected static float PathSegment_x_get(long s, PathSegment s_) {
        return ((float[]) get(s))[1];
    }

    @Implementation
    protected static float PathSegment_y_get(long s, PathSegment s_) {
        return ((float[]) get(s))[2];
    }

    @Implementation
    protected static float PathSegment_x1_get(long s, PathSegment s_) {
        return ((float[]) get(s))[3];
    }

    @Implementation
    protected static float PathSegment_y1_get(long s, PathSegment s_) {
        return ((float[]) get(s))[4];
    }

    @Implementation
    protected static float PathSegment_x2_get(long s, PathSegment s_) {
        return ((float[]) get(s))[5];
    }

    @Implementation
    protected static float PathSegment_y2_get(long s, PathSegment s_) {
        return ((float[]) get(s))[6];
    }

    @Implementation
    protected static long new_LineF__SWIG_1(long a, PointF a_, long b, PointF b_) {
        return put(new float[][] {((float[]) get(a)).clone(), ((float[]) get(b)).clone()});
    }

    @Implementation
    protected static long LineF_getStartPoint(long l, LineF l_) {
        return put(((float[][]) get(l))[0]);
    }

    @Implementation
    protected static long LineF_getEndPoint(long l, LineF l_) {
        return put(((float[][]) get(l))[1]);
    }

    @Implementation
    protected static long PolylineSmoother_linearize(long v, PointFVector v_, float angle,
            float minRecoDistance, float smallLineCoeff) {
        ArrayList<float[]> points = get(v);
        ArrayList<float[][]> lines = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            lines.add(new float[][] {points.get(i).clone(), points.get(i + 1).clone()});
        }
        return put(lines);
    }

    @Implementation
    protected static long LinesFVector_size(long v, LinesFVector v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long LinesFVector_get(long v, LinesFVector v_, int i) {
        return put(((ArrayList<?>) get(v)).get(i));
    }

    @Implementation
    protected static void LinesFVector_set(long v, LinesFVector v_, int i, long l, LineF l_) {
        ArrayList<float[][]> lines = get(v);
        float[][] line = get(l);
        lines.set(i, new float[][] {line[0].clone(), line[1].clone()});
    }
}
