/*
 * Holds alignment settings in a native struct: a snap delta and separate angle values for
 * polygons, polylines and shapes. Each setter writes straight into the native field and each
 * getter reads it back, so no value is kept on the Java side. An instance built here owns the
 * struct. One returned by SceneBeautifierSettings.getAlignSettings does not, and its delete leaves
 * the native memory alone.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneAlignSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneAlignSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneAlignSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Release happens at most once: the ownership flag is cleared first and the handle zeroed after,
   * so finalize after an explicit delete is a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneAlignSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneAlignSettings() {
    this(RecognitionEngineJNI.new_SceneAlignSettings(), true);
  }

  /**
   * No range check is done in Java; the float goes to the native field exactly as given.
   */
  public void setSnapDelta(float value) {
    RecognitionEngineJNI.SceneAlignSettings_snapDelta_set(swigCPtr, this, value);
  }

  public float getSnapDelta() {
    return RecognitionEngineJNI.SceneAlignSettings_snapDelta_get(swigCPtr, this);
  }

  public void setPolygonAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_polygonAngle_set(swigCPtr, this, value);
  }

  public float getPolygonAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_polygonAngle_get(swigCPtr, this);
  }

  public void setPolylineAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_polylineAngle_set(swigCPtr, this, value);
  }

  public float getPolylineAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_polylineAngle_get(swigCPtr, this);
  }

  public void setShapeAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_shapeAngle_set(swigCPtr, this, value);
  }

  public float getShapeAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_shapeAngle_get(swigCPtr, this);
  }

}
