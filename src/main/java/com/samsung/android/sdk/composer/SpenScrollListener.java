package com.samsung.android.sdk.composer;

/**
 * Listener interface for scrolling event occurred in SDK.
 */
public abstract class SpenScrollListener {
	/**
     * @param y  the changed scroll position.
     * @return  true if the scroll change is handled.
     * 
     */
	public boolean onScrollChanged(int y) {
		// Implementation is empty !!
		return false;
	}
}
