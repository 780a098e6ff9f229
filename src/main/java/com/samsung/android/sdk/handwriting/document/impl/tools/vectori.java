/*
 * Wraps a native vector of ints that the wrapper owns. The constructors allocate it, and delete,
 * called directly or from finalize, frees it once. Elements are read and written by index through
 * native calls, for example to build the strokes argument of DLAClassifier.splitToTextLines.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class vectori {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;
	  
	  protected vectori(long cPtr, boolean cMemoryOwn)
	  {
	    this.swigCMemOwn = cMemoryOwn;
	    this.swigCPtr = cPtr;
	  }
	  
	  protected static long getCPtr(vectori obj)
	  {
	    return obj == null ? 0L : obj.swigCPtr;
	  }
	  
	  protected void finalize()
	  {
	    delete();
	  }
	  
	  /**
	   * Zeroing the pointer after the first call makes any repeated delete, including the one from
	   * finalize, a no-op.
	   */
	  public synchronized void delete()
	  {
	    if (this.swigCPtr != 0L) {
	      if (this.swigCMemOwn) {
	        this.swigCMemOwn = false;
	        DLAJNI.delete_vectori(this.swigCPtr);
	      }
	      this.swigCPtr = 0L;
	    }
	  }
	  
	  public vectori()
	  {
	    this(DLAJNI.new_vectori__SWIG_0(), true);
	  }
	  
	  public vectori(long n)
	  {
	    this(DLAJNI.new_vectori__SWIG_1(n), true);
	  }
	  
	  public long size()
	  {
	    return DLAJNI.vectori_size(this.swigCPtr, this);
	  }
	  
	  public long capacity()
	  {
	    return DLAJNI.vectori_capacity(this.swigCPtr, this);
	  }
	  
	  public void reserve(long n)
	  {
	    DLAJNI.vectori_reserve(this.swigCPtr, this, n);
	  }
	  
	  public boolean isEmpty()
	  {
	    return DLAJNI.vectori_isEmpty(this.swigCPtr, this);
	  }
	  
	  public void clear()
	  {
	    DLAJNI.vectori_clear(this.swigCPtr, this);
	  }
	  
	  public void add(int x)
	  {
	    DLAJNI.vectori_add(this.swigCPtr, this, x);
	  }
	  
	  /**
	   * No bounds check is done here; the index goes straight to the native side.
	   */
	  public int get(int i)
	  {
	    return DLAJNI.vectori_get(this.swigCPtr, this, i);
	  }
	  
	  public void set(int i, int val)
	  {
	    DLAJNI.vectori_set(this.swigCPtr, this, i, val);
	  }
}
