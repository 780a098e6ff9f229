/*
 * A single callback that receives a flick's direction as an int code.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told of a flick; returns true when it consumed it.
 */
public interface SpenFlickListener {
    boolean onFlick(int direction);
}
