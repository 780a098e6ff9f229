package com.samsung.android.sdk.composer;

import android.support.v13.view.inputmethod.InputContentInfoCompat;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;

/**
 * An interface of EventListener for SpenActionListener.
 */
public abstract class SpenActionListener {
	/**
	 * Zoom-in Image Object Event.
	 */
	public void zoomIn() {
	}

	/**
	 * Zoom-out Image Object Event.
	 */
	public void zoomOut() {
	}

	/**
	 * Pen, Eraser mode is changed to input text mode and vice versa.
	 *
	 * @param mode    the changed mode.
	 *
	 */
	public void onModeChanged(int mode) {
	}

	/**
	 * Call when text input is changed..
	 */
	public void onTextChanged() {
	}

	/**
	 * Visible Image To Text Sheet
	 *
	 * @param isVisible         true : Visible Image To Text Sheet by Application Specified.
	 *                          false : Visible Image To Text Sheet by Samsung Default.
	 * @return                  if you don't need to call default HWR sheet, please return true.
	 *
	 */
	public boolean onVisibleImageSheet(boolean isVisible) {
		// Returning false lets the SDK go on to show its own sheet; an override returns true only
		// when the application shows its own.
		return false;
	}

	/**
	 * Return true when the application has handled the context menu item id; the default false
	 * leaves the action to the SDK.
	 */
	public boolean onPerformContextMenuAction(int id) {
		return false;
	}

	/**
	 * Called when content is committed from the IME (Input Method Editor).
	 *
	 * @param inputContentInfo  information of mime type.
	 */
	public void onCommitContent(InputContentInfoCompat inputContentInfo) {
	}

	/**
	 * Called when text has been recognized by HWR engine.
	 *
	 * @param textPart content object to which recognized text is applied.
	 */
	public void onTextRecognition(SpenContentHandWriting textPart) {
	}
}
