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
 * gesture, and linearize joins each point to the next by a line.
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

    @Resetter
    public static void reset() {
        sObjects.clear();
    }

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
    protected static long VectorPointFVectors_size(long v, VectorPointFVectors v_) {
        return ((ArrayList<?>) get(v)).size();
    }

    @Implementation
    protected static long VectorPointFVectors_get(long v, VectorPointFVectors v_, int i) {
        return put(((ArrayList<?>) get(v)).get(i));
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
