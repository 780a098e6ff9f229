/*
 * Lets the single-object control base handle several selected objects by wrapping them in one
 * composite object whose rect is the union of theirs. setObject stores the list and passes the
 * wrapper to setObjectBase. When the base later calls setRect, the wrapper maps each member's
 * offset from the old union into the new rect, scaling position and size by the same factors. The
 * group is movable or allowed out of view only if every member is, and its resize option is 2 as
 * soon as one member's is.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

/**
 * The control of several selected objects: one frame around all of them that moves and scales
 * them together.
 */
public class SpenControlList extends SpenControlBase {

    /**
     * The selected objects as one object: its rect is their union, a new rect moves and scales
     * each of them into it. The group does not turn.
     */
    private static class ObjectList extends SpenObjectBase {
        /**
         * Held by reference, not copied, so later changes to the caller's list change the group.
         */
        private final ArrayList<SpenObjectBase> mObjects;

        ObjectList(ArrayList<SpenObjectBase> objects) {
            super(4);
            mObjects = objects;
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public RectF getRect() {
            // Members with no rect are skipped; the result stays null when none has one, and
            // setRect then does nothing. The first rect is copied so that union() grows the copy
            // and not the member's own rect.
            RectF union = null;
            for (SpenObjectBase object : mObjects) {
                RectF rect = object.getRect();
                if (rect != null) {
                    if (union == null) {
                        union = new RectF(rect);
                    } else {
                        union.union(rect);
                    }
                }
            }
            return union;
        }

        @Override
        public void setRect(RectF rect, boolean keepRatio) {
            RectF prev = getRect();
            // There is nothing to scale from without both rects, and a zero-width or zero-height
            // old union would make the factors divide by zero.
            if (prev == null || rect == null || prev.width() == 0 || prev.height() == 0) {
                return;
            }
            // Example: an old union 100 wide and a new rect 150 wide give scaleX 1.5, so a member
            // 20 from the old left lands 30 from the new left.
            float scaleX = rect.width() / prev.width();
            float scaleY = rect.height() / prev.height();
            for (SpenObjectBase object : mObjects) {
                RectF r = object.getRect();
                if (r == null) {
                    continue;
                }
                float left = rect.left + (r.left - prev.left) * scaleX;
                float top = rect.top + (r.top - prev.top) * scaleY;
                // Members whose resize option is 2 only move with the group and keep their own
                // width and height.
                if (object.getResizeOption() == 2) {
                    object.setRect(new RectF(left, top, left + r.width(), top + r.height()), keepRatio);
                } else {
                    // Other members grow by the same factors: at scaleX 1.5 a member 40 wide
                    // becomes 60 wide.
                    object.setRect(new RectF(left, top, left + r.width() * scaleX, top + r.height() * scaleY), keepRatio);
                }
            }
        }

        @Override
        public float getRotation() {
            // The group always reports no rotation and refuses to turn, so its frame stays
            // axis-aligned.
            return 0;
        }

        @Override
        public boolean isRotatable() {
            return false;
        }

        @Override
        public boolean isMovable() {
            // One member that cannot move pins the whole selection.
            for (SpenObjectBase object : mObjects) {
                if (!object.isMovable()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getResizeOption() {
            // A single member with option 2 makes the group report 2; otherwise it reports 1.
            for (SpenObjectBase object : mObjects) {
                if (object.getResizeOption() == 2) {
                    return 2;
                }
            }
            return 1;
        }

        @Override
        public boolean isOutOfViewEnabled() {
            // Out of view is allowed for the group only when every member allows it.
            for (SpenObjectBase object : mObjects) {
                if (!object.isOutOfViewEnabled()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public float getMinWidth() {
            return 0;
        }

        @Override
        public float getMinHeight() {
            return 0;
        }

        @Override
        public float getMaxWidth() {
            return 0;
        }

        @Override
        public float getMaxHeight() {
            return 0;
        }
    }

    /**
     * The same list the wrapper holds, returned by getObjectList so callers get the members and
     * not the wrapper.
     */
    private ArrayList<SpenObjectBase> mObjectList = null;

    public SpenControlList(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(ArrayList<SpenObjectBase> objectList) {
        // A null or empty list is ignored, leaving the previous selection and wrapper in place.
        if (objectList != null && !objectList.isEmpty()) {
            mObjectList = objectList;
            setObjectBase(new ObjectList(objectList));
        }
    }

    @Override
    public ArrayList<SpenObjectBase> getObjectList() {
        return mObjectList;
    }
}
