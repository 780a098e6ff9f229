/*
 * Holds only constants; since plain Android never sends these actions, code that branches on them
 * runs only on devices with a pen button.
 */
package com.samsung.android.spen.libwrapper;

/**
 * The motion actions that a device with a pen button reports while the button is held; plain Android
 * never sends them.
 */
public class MotionEventWrapper {
    public static final int ACTION_PEN_DOWN = 211;
    public static final int ACTION_PEN_UP = 212;
    public static final int ACTION_PEN_MOVE = 213;
    public static final int ACTION_PEN_CANCEL = 214;
}
