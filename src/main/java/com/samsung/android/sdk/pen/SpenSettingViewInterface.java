/*
 * A canvas implements this so setting views can set and read one action for each tool type and
 * read the canvas width and height.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that the setting views drive: the action of each tool type and the canvas size.
 */
public interface SpenSettingViewInterface {
    void setToolTypeAction(int toolType, int action);

    int getToolTypeAction(int toolType);

    int getCanvasWidth();

    int getCanvasHeight();

    void closeControl();
}
