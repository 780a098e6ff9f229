/*
 * Groups the linker, connector, align and circumscriber settings that a SceneBeautifier is built
 * from into one native struct. Each setter passes the handle of the given settings object to
 * native code. Each getter wraps the native handle it gets back without taking ownership, so
 * deleting that wrapper never frees native memory. The public constructor allocates and owns the
 * struct. Configure it, then pass it to the SceneBeautifier(SceneBeautifierSettings) constructor.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneBeautifierSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneBeautifierSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneBeautifierSettings obj) {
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
        RecognitionEngineJNI.delete_SceneBeautifierSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null value is sent as a zero handle via getCPtr.
   */
  public void setLinkerSettings(SceneLinkerSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_set(swigCPtr, this, SceneLinkerSettings.getCPtr(value), value);
  }

  /**
   * Zero maps to null; otherwise ownership is false, so delete or finalize on the returned wrapper
   * only clears its handle.
   */
  public SceneLinkerSettings getLinkerSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneLinkerSettings(cPtr, false);
  }

  public void setConnectorSettings(SceneConnectorSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_set(swigCPtr, this, SceneConnectorSettings.getCPtr(value), value);
  }

  public SceneConnectorSettings getConnectorSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneConnectorSettings(cPtr, false);
  }

  /**
   * Takes the handle of an align settings object, for example one configured through its own
   * setters before being passed here.
   */
  public void setAlignSettings(SceneAlignSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_set(swigCPtr, this, SceneAlignSettings.getCPtr(value), value);
  }

  public SceneAlignSettings getAlignSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneAlignSettings(cPtr, false);
  }

  public void setCircumscriberSettings(SceneCircumscriberSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_set(swigCPtr, this, SceneCircumscriberSettings.getCPtr(value), value);
  }

  /**
   * Like the other getters, this returns a fresh non-owning wrapper on every call, so two calls
   * give distinct Java objects.
   */
  public SceneCircumscriberSettings getCircumscriberSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneCircumscriberSettings(cPtr, false);
  }

  public SceneBeautifierSettings() {
    this(RecognitionEngineJNI.new_SceneBeautifierSettings(), true);
  }

}
