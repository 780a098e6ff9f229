/*
 * Holds just the class name, which createPen looks up.
 */
package com.samsung.android.sdk.pen.pen;

/**
 * An installed pen as SpenPenManager lists it: its full class name, which is also its pen name.
 */
public class SpenPenInfo {
    public String className;
}
