package com.samsung.android.spen.libinterface;

/**
 * The hover popup that the device platform shows over a view.
 */
public interface HoverPopupWindowInterface {
}
