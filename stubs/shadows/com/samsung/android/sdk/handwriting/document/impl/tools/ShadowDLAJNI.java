/*
 * One counter hands out handles to classifiers, results and groups alike. The object a handle maps
 * to shows what it is: an int[1] stroke counter, a long[] of child handles, or an int[] of stroke
 * indexes.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native document analysis engine behind DLAJNI: a classifier counts the strokes
 * added since its last reset, and its result holds one group of all of them (label 0, text).
 */
@Implements(className = "com.samsung.android.sdk.handwriting.document.impl.tools.DLAJNI")
public class ShadowDLAJNI {
    private static final Map<Long, Object> sObjects = new ConcurrentHashMap<>();
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    @Resetter
    public static void reset() {
        sObjects.clear();
    }

    private static long put(Object object) {
        long handle = sNextHandle.getAndIncrement();
        sObjects.put(handle, object);
        return handle;
    }

    /** Any model will do: the stand-in has no model to read. */
    @Implementation
    protected static long DLAClassifier_init__SWIG_1(byte[] model) {
        return put(new int[1]);
    }

    @Implementation
    protected static int DLAClassifier_addStroke(long c, DLAClassifier c_, Stroke s) {
        ((int[]) sObjects.get(c))[0]++;
        return 0;
    }

    @Implementation
    protected static void DLAClassifier_reset(long c, DLAClassifier c_, boolean finish) {
        ((int[]) sObjects.get(c))[0] = 0;
    }

    /** The root group (children's handles) with one child group (stroke indexes), when any. */
    @Implementation
    protected static long DLAClassifier_getResult(long c, DLAClassifier c_) {
        int count = ((int[]) sObjects.get(c))[0];
        if (count == 0) {
            return put(new long[0]);
        }
        int[] strokes = new int[count];
        for (int i = 0; i < count; i++) {
            strokes[i] = i;
        }
        return put(new long[] {put(strokes)});
    }

    @Implementation
    protected static int Group_getChildCount(long g, Group g_) {
        Object group = sObjects.get(g);
        return group instanceof long[] ? ((long[]) group).length : 0;
    }

    @Implementation
    protected static long Group_getChild(long g, Group g_, int i) {
        return ((long[]) sObjects.get(g))[i];
    }

    @Implementation
    protected static int Group_getStrokeCount(long g, Group g_) {
        Object group = sObjects.get(g);
        return group instanceof int[] ? ((int[]) group).length : 0;
    }

    @Implementation
    protected static int Group_getStroke(long g, Group g_, int i) {
        return ((int[]) sObjects.get(g))[i];
    }
}
