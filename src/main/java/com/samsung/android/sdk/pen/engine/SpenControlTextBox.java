/*
 * Gives text boxes a control type of their own that behaves exactly as SpenControlShape, adding
 * nothing beyond its constructor.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a selected text box: a text box is a shape that holds text, so it is edited the
 * way a shape's text is.
 */
public class SpenControlTextBox extends SpenControlShape {

    public SpenControlTextBox(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
