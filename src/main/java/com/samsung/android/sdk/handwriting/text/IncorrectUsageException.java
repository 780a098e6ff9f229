/*
 * Checked exception carrying only a message, handed to the superclass.
 */
package com.samsung.android.sdk.handwriting.text;

public class IncorrectUsageException extends java.lang.Exception {
	public IncorrectUsageException(java.lang.String message) {
		super(message);
	}
}
