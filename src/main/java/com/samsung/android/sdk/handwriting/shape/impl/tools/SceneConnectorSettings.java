/*
 * Wraps a single native field, the arrow size for connectors, behind a getter and a setter. An
 * instance built here owns its native struct, while one taken from
 * SceneBeautifierSettings.getConnectorSettings only borrows it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneConnectorSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneConnectorSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneConnectorSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneConnectorSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneConnectorSettings() {
    this(RecognitionEngineJNI.new_SceneConnectorSettings(), true);
  }

  /**
   * Written straight to native memory; nothing is stored in Java, so getArrowSize always reads the
   * native value.
   */
  public void setArrowSize(float value) {
    RecognitionEngineJNI.SceneConnectorSettings_arrowSize_set(swigCPtr, this, value);
  }

  public float getArrowSize() {
    return RecognitionEngineJNI.SceneConnectorSettings_arrowSize_get(swigCPtr, this);
  }

}
