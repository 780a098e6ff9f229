/*
 * Hands a selected image to the shared control base, which then draws and moves it; passing null
 * is ignored, so the control keeps the object it already held.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a selected image: its frame, handles and moves.
 */
public class SpenControlImage extends SpenControlBase {

    public SpenControlImage(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(SpenObjectImage object) {
        if (object != null) {
            setObjectBase(object);
        }
    }
}
