/*
 * Converts a Scene into stroke data through two static native calls. One returns a vector of
 * stroke vectors for the whole scene. The other returns a single stroke vector chosen by id. Both
 * results own their native memory.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneConverter {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneConverter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneConverter obj) {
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
        RecognitionEngineJNI.delete_SceneConverter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Built with ownership true, so delete or finalize on the returned vector frees the native data;
   * a null scene goes in as a zero handle.
   */
  public static VectorSceneStrokeVector convert2Strokes(Scene scene) {
    return new VectorSceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_0(Scene.getCPtr(scene), scene), true);
  }

  /**
   * The id goes to native code unchecked.
   */
  public static SceneStrokeVector convert2Strokes(Scene scene, long id) {
    return new SceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_1(Scene.getCPtr(scene), scene, id), true);
  }

  /**
   * Allocates and owns a native converter; the static methods above need no instance.
   */
  public SceneConverter() {
    this(RecognitionEngineJNI.new_SceneConverter(), true);
  }

}
