/*
 * Wraps a native shape path (its type, path segments, rotation angle and arrow kinds at each end)
 * behind a Java handle whose calls go through RecognitionEngineJNI. Enum arguments cross to native
 * code as ordinals and come back as integers that are mapped to constants by declaration order, so
 * the Java enums must list their constants in the same order as the native numbering. Public
 * constructors and the results of getPathSegments and getBounds own their native objects, and
 * delete frees an owned object once and zeroes the pointer.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapePath {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * Ordinals are ArrowType_None 0, ArrowType_Angle 1 and ArrowType_TypesCount 2; a native value
     * of 3 or more makes the arrow getters throw ArrayIndexOutOfBoundsException.
     */
    public enum ArrowType {
        ArrowType_None,
        ArrowType_Angle,
        ArrowType_TypesCount
    }

    /**
     * Positions are the integer codes exchanged with native code: Type_Unknown is 0, Type_Line 1
     * and Type_ShapeCount 44, so inserting or reordering a constant shifts every later code.
     */
    public enum Type {
        Type_Unknown,
        Type_Line,
        Type_Arrow,
        Type_DoubleArrow,
        Type_IsoscelesTriangle,
        Type_RightTriangle,
        Type_Rectangle,
        Type_Parallelogram,
        Type_IsoscelesTrapezoid,
        Type_Diamond,
        Type_RegularPentagon,
        Type_RegularHexagon,
        Type_Star4,
        Type_Star5,
        Type_LShape,
        Type_Cross,
        Type_Ellipse,
        Type_Moon,
        Type_Donut,
        Type_Heart,
        Type_BlockArrow,
        Type_BlockDoubleArrow,
        Type_NotchedArrow,
        Type_RightPentagon,
        Type_Chevron,
        Type_RightTrapezoid,
        Type_RectCallout,
        Type_OvalCallout,
        Type_Triangle,
        Type_Quadrilateral,
        Type_ElongatedHexagon,
        Type_Star6,
        Type_Cube,
        Type_Cylinder,
        Type_Wave,
        Type_FlowchartPredefinedProcess,
        Type_FlowchartDocument,
        Type_FlowchartCard,
        Type_FlowchartStoredData,
        Type_FlowchartDelay,
        Type_FlowchartTerminator,
        Type_Connector_Straight,
        Type_Connector_Elbow,
        Type_Connector_Curved,
        Type_ShapeCount
    }

    protected ShapePath(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapePath obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Clearing the ownership flag before the native free and zeroing the pointer afterwards make
     * further calls no-ops.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapePath(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapePath() {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_0(), true);
    }

    /**
     * A null pathSegmentVector is passed as pointer 0, while a null type throws
     * NullPointerException at ordinal() before any native call.
     */
    public ShapePath(Type type, PathSegmentVector pathSegmentVector, float angleOfShape) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_1(type.ordinal(), PathSegmentVector.getCPtr(pathSegmentVector), pathSegmentVector, angleOfShape), true);
    }

    public ShapePath(Type type, PathSegmentVector pathSegmentVector, ArrowType beginArrowType, ArrowType endArrowType) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_2(type.ordinal(), PathSegmentVector.getCPtr(pathSegmentVector), pathSegmentVector, beginArrowType.ordinal(), endArrowType.ordinal()), true);
    }

    public ShapePath(ShapePath other) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_3(getCPtr(other), other), true);
    }

    public void swap(ShapePath other) {
        RecognitionEngineJNI.ShapePath_swap(this.swigCPtr, this, getCPtr(other), other);
    }

    public boolean compare(ShapePath other) {
        return RecognitionEngineJNI.ShapePath_compare(this.swigCPtr, this, getCPtr(other), other);
    }

    public Type getType() {
        // The native integer indexes the constants array, so 6 yields Type_Rectangle.
        return Type.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getType(this.swigCPtr, this)];
    }

    public String getTypeString() {
        return RecognitionEngineJNI.ShapePath_getTypeString(this.swigCPtr, this);
    }

    public PathSegmentVector getPathSegments() {
        // The vector is marked as owning, so it frees its native memory when it is deleted or
        // finalized.
        return new PathSegmentVector(RecognitionEngineJNI.ShapePath_getPathSegments(this.swigCPtr, this), true);
    }

    public RectF getBounds() {
        return new RectF(RecognitionEngineJNI.ShapePath_getBounds(this.swigCPtr, this), true);
    }

    public float getAngleOfShape() {
        return RecognitionEngineJNI.ShapePath_getAngleOfShape(this.swigCPtr, this);
    }

    public ArrowType getBeginPointType() {
        return ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getBeginPointType(this.swigCPtr, this)];
    }

    public ArrowType getEndPointType() {
        return ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getEndPointType(this.swigCPtr, this)];
    }
}
