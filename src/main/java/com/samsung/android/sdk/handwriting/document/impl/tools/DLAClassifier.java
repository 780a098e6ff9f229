/*
 * Wraps a native classifier whose address is held in swigCPtr and forwards every operation to
 * DLAJNI. An instance comes from one of the init factories. Strokes are added or removed, then
 * analyze, classify or a split method runs on them, and getResult exposes the outcome as a Group
 * tree. The native object is deleted at most once by dispose, which is called directly or from
 * finalize.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class DLAClassifier {
	  /**
	   * Address of the native classifier; zero means there is none or it has already been
	   * released.
	   */
	  private transient long swigCPtr;
	  /**
	   * True only when this wrapper must delete the native object. It is cleared before deletion,
	   * so a second dispose does nothing.
	   */
	  protected transient boolean swigCMemOwn;
	  
	  protected DLAClassifier(long cPtr, boolean cMemoryOwn)
	  {
	    this.swigCMemOwn = cMemoryOwn;
	    this.swigCPtr = cPtr;
	  }
	  
	  protected static long getCPtr(DLAClassifier obj)
	  {
	    return obj == null ? 0L : obj.swigCPtr;
	  }
	  
	  protected void finalize()
	  {
	    dispose();
	  }
	  
	  public synchronized void dispose()
	  {
	    // Deletes only when a pointer exists and is owned. The pointer is zeroed in every case, so
	    // later calls pass zero to the native side.
	    if ((this.swigCPtr != 0L) && (this.swigCMemOwn))
	    {
	      this.swigCMemOwn = false;
	      DLAJNI.delete_DLAClassifier(this.swigCPtr);
	    }
	    this.swigCPtr = 0L;
	  }
	  
	  public static DLAClassifier init(String modelPath)
	  {
	    long cPtr = DLAJNI.DLAClassifier_init__SWIG_0(modelPath);
	    // A zero native pointer yields null instead of a wrapper. Any other pointer is owned by
	    // the new wrapper, so dispose will delete it.
	    return cPtr == 0L ? null : new DLAClassifier(cPtr, true);
	  }
	  
	  public static DLAClassifier init(byte[] modelMemory) {
		long cPtr = DLAJNI.DLAClassifier_init__SWIG_1(modelMemory);
		return cPtr == 0L ? null : new DLAClassifier(cPtr, true);
	  }
	  
	  public static DLAClassifier init(SWIGTYPE_p_std__istream modelStream)
	  {
	    long cPtr = DLAJNI.DLAClassifier_init__SWIG_2(SWIGTYPE_p_std__istream.getCPtr(modelStream));
	    return cPtr == 0L ? null : new DLAClassifier(cPtr, true);
	  }
	  
	  public int addStroke(Stroke s)
	  {
	    // The wrapper is passed along with its pointer so it stays reachable, and cannot be
	    // finalized, while the native call runs.
	    return DLAJNI.DLAClassifier_addStroke(this.swigCPtr, this, s);
	  }
	  
	  public int removeStroke(int id)
	  {
	    return DLAJNI.DLAClassifier_removeStroke(this.swigCPtr, this, id);
	  }
	  
	  public int analyze(boolean incremental, Workflow wf)
	  {
	    return DLAJNI.DLAClassifier_analyze(this.swigCPtr, this, incremental, Workflow.getCPtr(wf), wf);
	  }
	  
	  public int classify(boolean incremental, Workflow wf)
	  {
	    return DLAJNI.DLAClassifier_classify(this.swigCPtr, this, incremental, Workflow.getCPtr(wf), wf);
	  }
	  
	  public int splitToTextLines(vectori strokes, Workflow wf)
	  {
	    return DLAJNI.DLAClassifier_splitToTextLines(this.swigCPtr, this, vectori.getCPtr(strokes), strokes, Workflow.getCPtr(wf), wf);
	  }
	  
	  public int splitAllToTextLines(Workflow wf)
	  {
	    return DLAJNI.DLAClassifier_splitAllToTextLines(this.swigCPtr, this, Workflow.getCPtr(wf), wf);
	  }
	  
	  public Group getResult()
	  {
	    long cPtr = DLAJNI.DLAClassifier_getResult(this.swigCPtr, this);
	    // Created with ownership false, so no Java call deletes the native result; a zero pointer
	    // gives null.
	    return cPtr == 0L ? null : new Group(cPtr, false);
	  }
	  
	  public String getModelsDescription()
	  {
	    return DLAJNI.DLAClassifier_getModelsDescription(this.swigCPtr, this);
	  }
	  
	  public void reset(boolean finish)
	  {
	    DLAJNI.DLAClassifier_reset(this.swigCPtr, this, finish);
	  }
	  
	  public enum ErrorCode
	  {
	    EC_SUCCESS(DLAJNI.DLAClassifier_EC_SUCCESS_get()),
	    EC_FAIL(DLAJNI.DLAClassifier_EC_FAIL_get());
	    
	    public final int swigValue() { return swigValue; }
	    
	    public static ErrorCode swigToEnum(int swigValue)
	    {
	      ErrorCode[] swigValues = (ErrorCode[])ErrorCode.class.getEnumConstants();
	      // When the constants carry the values 0, 1, 2 in declaration order, each value is its
	      // own index and is found directly. Otherwise a linear scan runs, and an unknown value
	      // throws IllegalArgumentException.
	      if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
	        return swigValues[swigValue];
	      }
	      for (ErrorCode swigEnum : swigValues) {
	        if (swigEnum.swigValue == swigValue) { return swigEnum;
	        }
	      }
	      throw new IllegalArgumentException("No enum " + ErrorCode.class + " with value " + swigValue);
	    }
	    
	    private ErrorCode()
	    {
	      this.swigValue = SwigNext.next++;
	    }
	    
	    private ErrorCode(int swigValue) {
	      this.swigValue = swigValue;
	      SwigNext.next = swigValue + 1;
	    }
	    
	    private ErrorCode(ErrorCode swigEnum) {
	      this.swigValue = swigEnum.swigValue;
	      SwigNext.next = this.swigValue + 1;
	    }
	    
	    private final int swigValue;
	    
	    // Enum constructors cannot touch the enum's own static fields, so the counter lives here
	    private static class SwigNext {
	      private static int next = 0;
	    }
	  }
}
