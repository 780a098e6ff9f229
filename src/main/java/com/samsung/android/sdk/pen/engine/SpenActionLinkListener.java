/*
 * Receives the clicked link text, its hypertext kind and an int named datetime.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told when the hypertext of an action link is clicked.
 */
public interface SpenActionLinkListener {
    void onHyperTextClicked(String text, int hyperTextType, int datetime);
}
