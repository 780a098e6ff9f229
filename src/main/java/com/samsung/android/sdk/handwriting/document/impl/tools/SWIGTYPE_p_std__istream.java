/*
 * Holds an opaque native input-stream pointer, with no ownership or cleanup, for passing a stream
 * into DLAClassifier.init.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class SWIGTYPE_p_std__istream {
	  private transient long swigCPtr;
	  
	  protected SWIGTYPE_p_std__istream(long cPtr, boolean futureUse)
	  {
	    this.swigCPtr = cPtr;
	  }
	  
	  protected SWIGTYPE_p_std__istream()
	  {
	    this.swigCPtr = 0L;
	  }
	  
	  protected static long getCPtr(SWIGTYPE_p_std__istream obj)
	  {
	    return obj == null ? 0L : obj.swigCPtr;
	  }
}
