package com.samsung.android.sdk.pen.engine;

/**
 * One item of the context menu that a control listener may add when a control is created.
 */
public class SpenContextMenuItemInfo {
}
