/*
 * Wraps the platform's hover popup object, held as Object so that no platform type is named here.
 */
package com.samsung.android.spen.libse;

import com.samsung.android.spen.libinterface.HoverPopupWindowInterface;

/**
 * Holds the hover popup that the device platform made for a view.
 */
public class SeHoverPopupWindow implements HoverPopupWindowInterface {
    private Object mHoverPopupWindow = null;

    public SeHoverPopupWindow(Object hoverPopupWindow) {
        mHoverPopupWindow = hoverPopupWindow;
    }
}
