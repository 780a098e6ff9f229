/*
 * Single-method callback type whose onCompleted carries the SpenPaintingDoc the view now holds.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * Told when a painting has been set on a view.
 */
public interface SpenSetPaintingDocListener {
    void onCompleted(SpenPaintingDoc paintingDoc);
}
