/*
 * Holds three native distance limits used for shape linking: one for vertex points, one for middle
 * points and one for line points. Each setter writes directly into the native field and each
 * getter reads it back, with no checks or copies in Java.
 * SceneBeautifierSettings.setLinkerSettings passes this struct in, and getLinkerSettings returns a
 * non-owning wrapper around the native value.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneLinkerSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneLinkerSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneLinkerSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free and the handle is zeroed after, so
   * repeated calls are harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneLinkerSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneLinkerSettings() {
    this(RecognitionEngineJNI.new_SceneLinkerSettings(), true);
  }

  /**
   * Each limit is independent; setting one leaves the other two unchanged.
   */
  public void setMaxConnectionDistance_VertexPoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_VertexPoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_get(swigCPtr, this);
  }

  public void setMaxConnectionDistance_MiddlePoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_MiddlePoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_get(swigCPtr, this);
  }

  public void setMaxConnectionDistance_LinePoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_LinePoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_get(swigCPtr, this);
  }

}
