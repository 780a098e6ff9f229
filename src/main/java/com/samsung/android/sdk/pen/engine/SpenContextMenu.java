package com.samsung.android.sdk.pen.engine;

/**
 * The context menu that a text box shows over its selected text.
 */
public class SpenContextMenu {
}
