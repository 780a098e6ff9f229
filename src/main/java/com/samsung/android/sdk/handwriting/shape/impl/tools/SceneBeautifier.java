/*
 * Runs beautification passes over a Scene through a native beautifier, built either from a
 * SceneBeautifierSettings or with the native defaults. process runs the passes selected by a flags
 * value, or the native default when no flags are passed. Each processShape method calls one pass
 * on its own: linking, axis adjusting, aligning, standardizing or circumscribing. Every call
 * returns the native boolean result unchanged. ProcessFlags supplies the flag values, which are
 * read from native getters.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneBeautifier {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneBeautifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneBeautifier obj) {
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
        RecognitionEngineJNI.delete_SceneBeautifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Settings are passed as a handle; a null settings object reaches native code as a zero handle.
   */
  public SceneBeautifier(SceneBeautifierSettings settings) {
    this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_0(SceneBeautifierSettings.getCPtr(settings), settings), true);
  }

  public SceneBeautifier() {
    this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_1(), true);
  }

  /**
   * flags takes the int from a ProcessFlags constant's swigValue(), widened to long, for example
   * PROCESS_ALL.swigValue().
   */
  public boolean process(Scene scene, long flags) {
    return RecognitionEngineJNI.SceneBeautifier_process__SWIG_0(swigCPtr, this, Scene.getCPtr(scene), scene, flags);
  }

  public boolean process(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_process__SWIG_1(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  /**
   * Passing a null scene sends a zero handle; the boolean is whatever the native pass reports.
   */
  public boolean processShapeLinking(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeLinking(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeAdjustingToAxis(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeAdjustingToAxis(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeAligning(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeAligning(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeStandardize(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeStandardize(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeCircumscribing(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeCircumscribing(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

/**
 * Each constant's number comes from a native getter when the enum class initialises, so the values
 * are set by the native library and need not match the ordinals.
 */
public enum ProcessFlags {
  PROCESS_SHAPE_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_SHAPE_AXIS_ADJUSTING_get()),
  PROCESS_CONNECTOR_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CONNECTOR_AXIS_ADJUSTING_get()),
  PROCESS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_ADJUSTING_get()),
  PROCESS_STANDARTIZE(RecognitionEngineJNI.SceneBeautifier_PROCESS_STANDARTIZE_get()),
  PROCESS_CIRCUMSCRIBING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CIRCUMSCRIBING_get()),
  PROCESS_LINKING(RecognitionEngineJNI.SceneBeautifier_PROCESS_LINKING_get()),
  PROCESS_ALL(RecognitionEngineJNI.SceneBeautifier_PROCESS_ALL_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * First tries the value as an array index and accepts it only if that constant's value matches,
   * then falls back to a linear scan, and throws IllegalArgumentException when nothing matches.
   * For instance, if the constant at index 2 held value 4, then swigToEnum(2) would fail the fast
   * check and find its match by scanning.
   */
  public static ProcessFlags swigToEnum(int swigValue) {
    ProcessFlags[] swigValues = ProcessFlags.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ProcessFlags swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ProcessFlags.class + " with value " + swigValue);
  }

  ProcessFlags(int swigValue) {
    this.swigValue = swigValue;
  }

  /**
   * Copies another constant's value, so two constants can share a number; swigToEnum then returns
   * whichever comes first in declaration order.
   */
  ProcessFlags(ProcessFlags swigEnum) {
    this.swigValue = swigEnum.swigValue;
  }

  private final int swigValue;
}

}
