/*
 * Holds native thresholds for the circumscribing pass. They cover centroid distance, relative
 * centre distance, the angle between axes, the length difference between an ellipse and a shape,
 * and a minimum and maximum radius ratio. Each getter and setter reads or writes the native field
 * directly, with no copy or check in Java. An instance built here owns its struct. One from
 * SceneBeautifierSettings.getCircumscriberSettings does not own it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneCircumscriberSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneCircumscriberSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneCircumscriberSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the struct only when this wrapper owns it, and at most once, because the flag and the
   * handle are both cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneCircumscriberSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneCircumscriberSettings() {
    this(RecognitionEngineJNI.new_SceneCircumscriberSettings(), true);
  }

  /**
   * Stored natively as given; negative or zero values are not rejected here.
   */
  public void setMaxCentroidsDistance(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_set(swigCPtr, this, value);
  }

  public float getMaxCentroidsDistance() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_get(swigCPtr, this);
  }

  public void setMaxRelativeCenterDistance(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_set(swigCPtr, this, value);
  }

  public float getMaxRelativeCenterDistance() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_get(swigCPtr, this);
  }

  /**
   * The float is passed on unchanged, with no unit conversion in Java.
   */
  public void setMaxAxesAngle(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_set(swigCPtr, this, value);
  }

  public float getMaxAxesAngle() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_get(swigCPtr, this);
  }

  public void setMaxLengthsDiffEllipseAndShape(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_set(swigCPtr, this, value);
  }

  public float getMaxLengthsDiffEllipseAndShape() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_get(swigCPtr, this);
  }

  /**
   * The minimum and maximum radius ratios are set separately, and nothing here checks that the
   * minimum stays at or below the maximum.
   */
  public void setMinRadiusRatio(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_set(swigCPtr, this, value);
  }

  public float getMinRadiusRatio() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_get(swigCPtr, this);
  }

  public void setMaxRadiusRatio(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_set(swigCPtr, this, value);
  }

  public float getMaxRadiusRatio() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_get(swigCPtr, this);
  }

}
