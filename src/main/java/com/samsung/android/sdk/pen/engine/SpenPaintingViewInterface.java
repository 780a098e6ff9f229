/*
 * Contract of a painting view. It opens and closes a painting document, chooses the pen and how
 * each tool type acts, and refreshes the view whole or after undo and redo with the history
 * entries. It also registers a pre-touch and a touch listener, captures the page or one layer
 * scaled by a ratio, and sets backgrounds and bitmaps of the canvas and of single layers with a
 * wrapping mode.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * What SpenPaintingView offers its users: a painting, its pen, touch listeners and captures.
 */
public interface SpenPaintingViewInterface {
    void close();
    void setPenSettingInfo(SpenSettingPenInfo settingInfo);
    SpenSettingPenInfo getPenSettingInfo();
    void setToolTypeAction(int type, int action);
    int getToolTypeAction(int type);
    boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean mustUpdate);
    void update();
    void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList);
    void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList);
    void setPreTouchListener(SpenTouchListener listener);
    void setTouchListener(SpenTouchListener listener);
    Bitmap capturePage(float retScaleRatio, int type);
    Bitmap captureLayer(float retScaleRatio, int layerId);
    boolean setTransparentBackgroundImage(Bitmap bitmap, int wrapping);
    boolean setTransparentBackgroundColor(boolean transparent, int color);
    boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int wrapping);
    boolean setLayerBitmap(int layerId, Bitmap bitmap, int wrapping);
}
