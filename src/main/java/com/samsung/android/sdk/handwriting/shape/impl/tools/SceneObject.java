/*
 * Wraps a native scene object, usually returned by Scene, and offers two operations: visitor
 * dispatch through accept and reading its stroke style.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObject obj) {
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
        RecognitionEngineJNI.delete_SceneObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The visitor's handle and Java object are both passed; a null visitor is sent as a zero handle.
   */
  public void accept(SceneObjectVisitor visitor) {
    RecognitionEngineJNI.SceneObject_accept(swigCPtr, this, SceneObjectVisitor.getCPtr(visitor), visitor);
  }

  /**
   * Unlike Scene's getters, this does not check for zero, so a new non-owning wrapper is built for
   * whatever handle native code returns.
   */
  public SceneStrokeStyle getStrokeStyle() {
    return new SceneStrokeStyle(RecognitionEngineJNI.SceneObject_getStrokeStyle(swigCPtr, this), false);
  }

}
