/*
 * Describes one recognised shape held in native memory: its type, its points or bounding
 * rectangle, its relevance, its angle and a trace string. Constructors build it from a type with
 * either points or a rectangle, optionally with relevance and angle, and own the native result.
 * Methods that return objects differ in ownership: the ByRef points are borrowed, while copied
 * points, bounds, clones and generated points are owned. setAngle rotates around a given pivot,
 * and adjustToAxis reports its outcome as a boolean.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeInfo obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Frees the native description only while owned, then zeroes the address, so a second
        // delete or a later finalize does nothing.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeInfo(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public static float getDefaultRelevance() {
        return RecognitionEngineJNI.ShapeInfo_DefaultRelevance_get();
    }

    public ShapeInfo() {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_0(), true);
    }

    public ShapeInfo(ShapeType type, PointFVector recognizedPoints, float relevance) {
        // The type crosses JNI as its ordinal, so ShapeType's declaration order must match the
        // native numbering; this applies to every typed constructor and to nameByType.
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_1(type.ordinal(), PointFVector.getCPtr(recognizedPoints), recognizedPoints, relevance), true);
    }

    public ShapeInfo(ShapeType type, PointFVector recognizedPoints) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_2(type.ordinal(), PointFVector.getCPtr(recognizedPoints), recognizedPoints), true);
    }

    public ShapeInfo(ShapeType type, PointFVector recognizedPoints, float angleOfShape, float relevance) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_3(type.ordinal(), PointFVector.getCPtr(recognizedPoints), recognizedPoints, angleOfShape, relevance), true);
    }

    public ShapeInfo(ShapeType type, RectF boundRect, float relevance) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_4(type.ordinal(), RectF.getCPtr(boundRect), boundRect, relevance), true);
    }

    public ShapeInfo(ShapeType type, RectF boundRect) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_5(type.ordinal(), RectF.getCPtr(boundRect), boundRect), true);
    }

    public ShapeInfo(ShapeInfo other) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_6(getCPtr(other), other), true);
    }

    public boolean isValid() {
        return RecognitionEngineJNI.ShapeInfo_isValid(this.swigCPtr, this);
    }

    @Override
    public ShapeInfo clone() {
        // Built with ownership true, so the clone is freed with its own wrapper, apart from this
        // instance.
        return new ShapeInfo(RecognitionEngineJNI.ShapeInfo_clone(this.swigCPtr, this), true);
    }

    public ShapeType getShapeType() {
        // Indexes the enum constants with the native integer, so a value outside the constant
        // range throws ArrayIndexOutOfBoundsException. For example, a native 0 maps to the first
        // declared ShapeType.
        return ShapeType.class.getEnumConstants()[RecognitionEngineJNI.ShapeInfo_getShapeType(this.swigCPtr, this)];
    }

    public RectF getBounds() {
        // Owned result: the RectF wrapper frees its native rectangle when deleted or finalised.
        return new RectF(RecognitionEngineJNI.ShapeInfo_getBounds(this.swigCPtr, this), true);
    }

    public PointFVector getRecognizedPointsByRef() {
        // Wrapped with ownership false, unlike getRecognizedPoints, so deleting it never frees the
        // native points.
        return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPointsByRef(this.swigCPtr, this), false);
    }

    public PointFVector getRecognizedPoints() {
        // Owned result, freed when the returned wrapper is deleted or finalised.
        return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPoints(this.swigCPtr, this), true);
    }

    public void setRecognizedPoints(PointFVector aRecognizedPoints) {
        RecognitionEngineJNI.ShapeInfo_setRecognizedPoints(this.swigCPtr, this, PointFVector.getCPtr(aRecognizedPoints), aRecognizedPoints);
    }

    public void setRelevance(float relevance) {
        RecognitionEngineJNI.ShapeInfo_setRelevance(this.swigCPtr, this, relevance);
    }

    public float getRelevance() {
        return RecognitionEngineJNI.ShapeInfo_getRelevance(this.swigCPtr, this);
    }

    public String shapeTypeToString() {
        return RecognitionEngineJNI.ShapeInfo_shapeTypeToString(this.swigCPtr, this);
    }

    public boolean isComplexShape() {
        return RecognitionEngineJNI.ShapeInfo_isComplexShape(this.swigCPtr, this);
    }

    public boolean isClosedShape() {
        return RecognitionEngineJNI.ShapeInfo_isClosedShape(this.swigCPtr, this);
    }

    public float angle() {
        return RecognitionEngineJNI.ShapeInfo_angle(this.swigCPtr, this);
    }

    public void setAngle(float newAngle, PointF pivotPoint) {
        RecognitionEngineJNI.ShapeInfo_setAngle(this.swigCPtr, this, newAngle, PointF.getCPtr(pivotPoint), pivotPoint);
    }

    public boolean adjustToAxis(float adjustmentAngle) {
        return RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_0(this.swigCPtr, this, adjustmentAngle);
    }

    public boolean adjustToAxis() {
        return RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_1(this.swigCPtr, this);
    }

    public VectorPointFVectors generatePoints(long countToGenerate) {
        // Returns an owned nested vector of point vectors; countToGenerate is passed to the native
        // side unchanged.
        return new VectorPointFVectors(RecognitionEngineJNI.ShapeInfo_generatePoints(this.swigCPtr, this, countToGenerate), true);
    }

    public boolean compare(ShapeInfo other) {
        return RecognitionEngineJNI.ShapeInfo_compare(this.swigCPtr, this, getCPtr(other), other);
    }

    public void setTrace(String trace) {
        RecognitionEngineJNI.ShapeInfo_setTrace(this.swigCPtr, this, trace);
    }

    public String getTrace() {
        return RecognitionEngineJNI.ShapeInfo_getTrace(this.swigCPtr, this);
    }

    public static String nameByType(ShapeType shapeType) {
        // Static lookup by ordinal, so it needs no ShapeInfo instance; a null shapeType throws
        // NullPointerException at ordinal().
        return RecognitionEngineJNI.ShapeInfo_nameByType(shapeType.ordinal());
    }
}
