/*
 * Binds a selected container object to the shared control base, so the base's frame, handles and
 * moves act on it; a null object is ignored and the current one stays in place.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a selected container: its frame, handles and moves.
 */
public class SpenControlContainer extends SpenControlBase {

    public SpenControlContainer(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(SpenObjectContainer object) {
        if (object != null) {
            setObjectBase(object);
        }
    }
}
