/*
 * Wraps a native vector whose elements are SceneStrokeVector objects, forwarding each operation
 * with the stored native pointer to RecognitionEngineJNI. The public constructors allocate
 * natively and take ownership, so delete, called directly or from finalize, frees the native
 * vector once and then zeroes the pointer. Wrappers returned by get are created without ownership,
 * so deleting them never frees the element.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorSceneStrokeVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected VectorSceneStrokeVector(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	/**
	 * A null wrapper maps to native pointer 0.
	 */
	protected static long getCPtr(VectorSceneStrokeVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	public synchronized void delete() {
		if ((this.swigCPtr != 0L)) {
			if (this.swigCMemOwn) {
				// Ownership is dropped before the native free so this block runs at most once per
				// owned pointer.
				this.swigCMemOwn = false;
				RecognitionEngineJNI
						.delete_VectorSceneStrokeVector(this.swigCPtr);
			}

			// Zeroed even when not owned, so a second delete does nothing.
			this.swigCPtr = 0L;
		}
	}

	public VectorSceneStrokeVector() {
		this(RecognitionEngineJNI.new_VectorSceneStrokeVector__SWIG_0(), true);
	}

	public VectorSceneStrokeVector(long n) {
		this(RecognitionEngineJNI.new_VectorSceneStrokeVector__SWIG_1(n), true);
	}

	public long size() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_size(this.swigCPtr,
				this);
	}

	public long capacity() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_capacity(
				this.swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.VectorSceneStrokeVector_reserve(this.swigCPtr,
				this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_isEmpty(
				this.swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.VectorSceneStrokeVector_clear(this.swigCPtr, this);
	}

	public void add(SceneStrokeVector x) {
		RecognitionEngineJNI.VectorSceneStrokeVector_add(this.swigCPtr, this,
				SceneStrokeVector.getCPtr(x), x);
	}

	public SceneStrokeVector get(int i) {
		return new SceneStrokeVector(
				RecognitionEngineJNI.VectorSceneStrokeVector_get(this.swigCPtr,
						this, i), false);
	}

	public void set(int i, SceneStrokeVector val) {
		RecognitionEngineJNI.VectorSceneStrokeVector_set(this.swigCPtr, this,
				i, SceneStrokeVector.getCPtr(val), val);
	}
}
