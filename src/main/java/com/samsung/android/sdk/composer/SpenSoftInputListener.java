package com.samsung.android.sdk.composer;

/**
 * Interface listener for SoftKeyboard event.
 */
public class SpenSoftInputListener {
	/**
	 * Request show softkeboard
	 *
	 * @param isShow     if visible softkeboard return true.
	 */
	public void onShowInput(boolean isShow) {
	}
}
