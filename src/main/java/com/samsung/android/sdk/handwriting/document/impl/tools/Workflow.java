/*
 * Holds a native pointer and whether this object owns that native memory. getCPtr turns a null
 * workflow into pointer 0.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

/**
 * Java handle for a native analysis workflow; DLAClassifier passes it as pointer 0 when null.
 */
public class Workflow {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  /**
	   * Protected, so only the package and subclasses wrap native pointers.
	   */
	  protected Workflow(long cPtr, boolean cMemoryOwn)
	  {
	    this.swigCMemOwn = cMemoryOwn;
	    this.swigCPtr = cPtr;
	  }

	  protected static long getCPtr(Workflow obj)
	  {
	    return obj == null ? 0L : obj.swigCPtr;
	  }
}
