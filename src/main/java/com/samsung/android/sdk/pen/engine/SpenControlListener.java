/*
 * Callback contract through which an object control reports its life. onCreated receives the
 * selected objects with their relative rects, menu items, styles, press type and point, and
 * returns a boolean. The rect and rotation calls report each change to one object, while menu
 * selection, object change and closing report the whole list.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/**
 * Told when an object control is created, changed, used or closed.
 */
public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objectList, ArrayList<Rect> relativeRectList,
            ArrayList<SpenContextMenuItemInfo> menuList, ArrayList<Integer> styleList, int pressType, PointF point);
    void onRectChanged(RectF rect, SpenObjectBase object);
    void onRotationChanged(float angle, SpenObjectBase object);
    void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);
    void onClosed(ArrayList<SpenObjectBase> objectList);
    void onObjectChanged(ArrayList<SpenObjectBase> objectList);
}
