/*
 * Java handle to a native vector of ShapeInfoVector elements; each method passes swigCPtr together
 * with this object to a RecognitionEngineJNI call. swigCMemOwn records whether this handle must
 * free the native vector: the public constructors set it, and delete clears it before the free and
 * resets swigCPtr to 0, so repeated delete or finalize calls do nothing more. get builds its
 * ShapeInfoVector with ownership off, so deleting that wrapper never frees the element.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorShapeInfoVectors {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	/**
	 * Yields 0 for null, letting callers pass an absent vector as a null native pointer.
	 */
	protected static long getCPtr(VectorShapeInfoVectors obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	public synchronized void delete() {
		if ((this.swigCPtr != 0L)) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				RecognitionEngineJNI.delete_VectorShapeInfoVectors(this.swigCPtr);
			}

			this.swigCPtr = 0L;
		}
	}

	public VectorShapeInfoVectors() {
		this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
	}

	public VectorShapeInfoVectors(long n) {
		this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_1(n), true);
	}

	public long size() {
		return RecognitionEngineJNI.VectorShapeInfoVectors_size(this.swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.VectorShapeInfoVectors_capacity(this.swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.VectorShapeInfoVectors_reserve(this.swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.VectorShapeInfoVectors_isEmpty(this.swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.VectorShapeInfoVectors_clear(this.swigCPtr, this);
	}

	public void add(ShapeInfoVector x) {
		RecognitionEngineJNI.VectorShapeInfoVectors_add(this.swigCPtr, this, ShapeInfoVector.getCPtr(x), x);
	}

	public ShapeInfoVector get(int i) {
		// The index is an int although size reports a long.
		return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(this.swigCPtr, this, i), false);
	}

	public void set(int i, ShapeInfoVector val) {
		RecognitionEngineJNI.VectorShapeInfoVectors_set(this.swigCPtr, this, i, ShapeInfoVector.getCPtr(val), val);
	}
}
