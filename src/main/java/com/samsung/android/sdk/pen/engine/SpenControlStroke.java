/*
 * Hands a selected stroke to the shared control base, which then frames and moves it; a null
 * stroke is ignored and the current object stays.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a selected stroke: its frame, handles and moves.
 */
public class SpenControlStroke extends SpenControlBase {

    public SpenControlStroke(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(SpenObjectStroke object) {
        if (object != null) {
            setObjectBase(object);
        }
    }
}
