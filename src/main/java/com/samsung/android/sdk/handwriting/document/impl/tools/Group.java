/*
 * Gives a read-only view of one node in a native result tree: its child groups, reached by index,
 * the ints stored for its strokes, and a label. Every Group built in this code is created without
 * ownership, so delete only clears the pointer. A tree is walked with getChildCount and getChild
 * until getChild yields null or the count is exhausted.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Group {
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;
	  
	  protected Group(long cPtr, boolean cMemoryOwn)
	  {
	    this.swigCMemOwn = cMemoryOwn;
	    this.swigCPtr = cPtr;
	  }
	  
	  protected static long getCPtr(Group obj)
	  {
	    return obj == null ? 0L : obj.swigCPtr;
	  }
	  
	  /**
	   * An owned pointer cannot be freed from Java, so that case throws
	   * UnsupportedOperationException; a non-owned wrapper just drops its pointer.
	   */
	  public synchronized void delete()
	  {
	    if (this.swigCPtr != 0L) {
	      if (this.swigCMemOwn) {
	        this.swigCMemOwn = false;
	        throw new UnsupportedOperationException("C++ destructor does not have public access");
	      }
	      this.swigCPtr = 0L;
	    }
	  }
	  
	  public int getChildCount()
	  {
	    return DLAJNI.Group_getChildCount(this.swigCPtr, this);
	  }
	  
	  public Group getChild(int childNum)
	  {
	    long cPtr = DLAJNI.Group_getChild(this.swigCPtr, this, childNum);
	    return cPtr == 0L ? null : new Group(cPtr, false);
	  }
	  
	  public int getStrokeCount()
	  {
	    return DLAJNI.Group_getStrokeCount(this.swigCPtr, this);
	  }
	  
	  public int getStroke(int strokeNum)
	  {
	    // Returns the int the native side stores at position strokeNum, not a Stroke wrapper.
	    return DLAJNI.Group_getStroke(this.swigCPtr, this, strokeNum);
	  }
	  
	  public GroupType getLabel()
	  {
	    // Converts the native int label; a value with no matching constant throws
	    // IllegalArgumentException.
	    return GroupType.swigToEnum(DLAJNI.Group_getLabel(this.swigCPtr, this));
	  }
	  
	  public enum GroupType
	  {
	    GT_TEXT(DLAJNI.Group_GT_TEXT_get()),
	    /**
	     * Constants declared without an argument take the previous value plus one through
	     * SwigNext. So if GT_TEXT is 0, GT_OTHER is 1 and GT_SHAPE is 2.
	     */
	    GT_OTHER,
	    GT_SHAPE;
	    
	    public final int swigValue() { return swigValue; }
	    
	    public static GroupType swigToEnum(int swigValue)
	    {
	      GroupType[] swigValues = (GroupType[])GroupType.class.getEnumConstants();
	      if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
	        return swigValues[swigValue];
	      }
	      for (GroupType swigEnum : swigValues) {
	        if (swigEnum.swigValue == swigValue) { return swigEnum;
	        }
	      }
	      throw new IllegalArgumentException("No enum " + GroupType.class + " with value " + swigValue);
	    }
	    
	    private GroupType()
	    {
	      this.swigValue = SwigNext.next++;
	    }
	    
	    private GroupType(int swigValue) {
	      this.swigValue = swigValue;
	      SwigNext.next = swigValue + 1;
	    }
	    
	    private GroupType(GroupType swigEnum) {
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
