/*
 * Wraps a native scene and lets Java build and read it. The public constructor allocates the
 * native scene, and each add method passes shape, polyline, polygon or connector data to native
 * code, with an optional stroke style. getChildCount and getChildAtIndex read objects back by
 * index. Every call forwards the stored handle together with this object to RecognitionEngineJNI,
 * and each object returned is a SceneObject that does not own its native memory. The handle stays
 * in use until delete runs, either when called directly or from finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class Scene {
  /**
   * Address of the native scene; set to zero once delete has run, after which calls pass a zero
   * handle.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native scene, which is the case for objects built by
   * the public no-argument constructor.
   */
  protected transient boolean swigCMemOwn;

  protected Scene(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so a null Scene reaches native calls as a zero handle instead of throwing in
   * Java.
   */
  protected static long getCPtr(Scene obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native scene at most once. The owner flag is cleared before the native delete and
   * the handle is zeroed afterward, so a second call, including the one from finalize, does
   * nothing. The method is synchronized, so an explicit call and a finalizer call cannot run it at
   * the same time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Scene(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Scene() {
    this(RecognitionEngineJNI.new_Scene(), true);
  }

  public long getChildCount() {
    return RecognitionEngineJNI.Scene_getChildCount(swigCPtr, this);
  }

  /**
   * A zero handle from native code becomes null. Otherwise the wrapper is built with ownership
   * false, so deleting it only clears its own handle and leaves the native child in place.
   */
  public SceneObject getChildAtIndex(long id) {
    long cPtr = RecognitionEngineJNI.Scene_getChildAtIndex(swigCPtr, this, id);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  /**
   * Passes both handles plus the Java objects; a null shape or style is sent as a zero handle
   * through getCPtr.
   */
  public SceneObject addShapeObject(ShapeInfo shape, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_0(swigCPtr, this, ShapeInfo.getCPtr(shape), shape, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  /**
   * Same as the two-argument form but calls the native overload that takes no style, leaving the
   * style choice to native code.
   */
  public SceneObject addShapeObject(ShapeInfo shape) {
    long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_1(swigCPtr, this, ShapeInfo.getCPtr(shape), shape);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolylineObject(PointFVector points, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_0(swigCPtr, this, PointFVector.getCPtr(points), points, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolylineObject(PointFVector points) {
    long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_1(swigCPtr, this, PointFVector.getCPtr(points), points);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolygonObject(PointFVector points, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_0(swigCPtr, this, PointFVector.getCPtr(points), points, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolygonObject(PointFVector points) {
    long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_1(swigCPtr, this, PointFVector.getCPtr(points), points);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addConnectorObject(ConnectorInfo connector, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_0(swigCPtr, this, ConnectorInfo.getCPtr(connector), connector, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addConnectorObject(ConnectorInfo connector) {
    long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_1(swigCPtr, this, ConnectorInfo.getCPtr(connector), connector);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

}
