package com.samsung.android.sdk.composer;

/**
 * Class for SpenImageResizeListener. To resize the item, drag the point icon which displayed on the
 * outline of the item selected by the finger.
 */
public abstract class SpenImageResizeListener {
	/**
	 * Called when start to resize.
	 */
	public void start() {
	}

	/**
	 * Called when finish to resize.
	 */
	public void finish() {
	}
}
