/*
 * Static native entry points for the classifier, its groups and an int vector. Each call on an
 * object takes the C pointer first and the Java proxy second. SWIG passes the proxy so that the
 * object stays reachable until the native call returns.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

/**
 * SWIG glue of the native document analysis engine: one static native per call that the proxy
 * classes beside it make.
 */
public class DLAJNI {
    /**
     * Frees the native classifier, after which its pointer must not be passed to any call.
     */
    public final static native void delete_DLAClassifier(long jarg1);
    /**
     * Three overloads, picked by suffix, build a classifier from a String, from bytes or from a
     * long. Each returns a new native pointer.
     */
    public final static native long DLAClassifier_init__SWIG_0(String jarg1);
    public final static native long DLAClassifier_init__SWIG_1(byte[] jarg1);
    public final static native long DLAClassifier_init__SWIG_2(long jarg1);
    public final static native int DLAClassifier_addStroke(long jarg1, DLAClassifier jarg1_, Stroke jarg2);
    public final static native int DLAClassifier_removeStroke(long jarg1, DLAClassifier jarg1_, int jarg2);
    /**
     * The workflow goes as pointer and proxy, and a null Workflow reaches native code as pointer
     * 0.
     */
    public final static native int DLAClassifier_analyze(long jarg1, DLAClassifier jarg1_, boolean jarg2, long jarg3, Workflow jarg3_);
    public final static native int DLAClassifier_classify(long jarg1, DLAClassifier jarg1_, boolean jarg2, long jarg3, Workflow jarg3_);
    /**
     * Takes a vectori the same way as a workflow, as pointer plus proxy.
     */
    public final static native int DLAClassifier_splitToTextLines(long jarg1, DLAClassifier jarg1_, long jarg2, vectori jarg2_, long jarg3, Workflow jarg3_);
    public final static native int DLAClassifier_splitAllToTextLines(long jarg1, DLAClassifier jarg1_, long jarg2, Workflow jarg2_);
    /**
     * Returns a raw native pointer that the proxy side wraps.
     */
    public final static native long DLAClassifier_getResult(long jarg1, DLAClassifier jarg1_);
    public final static native String DLAClassifier_getModelsDescription(long jarg1, DLAClassifier jarg1_);
    public final static native void DLAClassifier_reset(long jarg1, DLAClassifier jarg1_, boolean jarg2);
    /**
     * The _get calls read native constants at run time instead of copying them into Java.
     */
    public final static native int DLAClassifier_EC_SUCCESS_get();
    public final static native int DLAClassifier_EC_FAIL_get();
    public final static native int Group_getChildCount(long jarg1, Group jarg1_);
    public final static native long Group_getChild(long jarg1, Group jarg1_, int jarg2);
    public final static native int Group_getStrokeCount(long jarg1, Group jarg1_);
    public final static native int Group_getStroke(long jarg1, Group jarg1_, int jarg2);
    public final static native int Group_getLabel(long jarg1, Group jarg1_);
    public final static native int Group_GT_TEXT_get();
    /**
     * A native vector of int. The second constructor takes a long count, and size and capacity
     * come back as long.
     */
    public final static native void delete_vectori(long jarg1);
    public final static native long new_vectori__SWIG_0();
    public final static native long new_vectori__SWIG_1(long jarg1);
    public final static native long vectori_size(long jarg1, vectori jarg1_);
    public final static native long vectori_capacity(long jarg1, vectori jarg1_);
    public final static native void vectori_reserve(long jarg1, vectori jarg1_, long jarg2);
    public final static native boolean vectori_isEmpty(long jarg1, vectori jarg1_);
    public final static native void vectori_clear(long jarg1, vectori jarg1_);
    public final static native void vectori_add(long jarg1, vectori jarg1_, int jarg2);
    public final static native int vectori_get(long jarg1, vectori jarg1_, int jarg2);
    public final static native void vectori_set(long jarg1, vectori jarg1_, int jarg2, int jarg3);
}
