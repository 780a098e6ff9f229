/*
 * A container keeps its children in insertion order and holds a rectangle that always bounds them.
 * Appending recomputes that bound with updateRect, so the children stay where they are. Moving or
 * resizing the container with setRect reaches onRectChanged, which maps every child from the old
 * frame into the new one. Nested containers repeat this through their own setRect.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A group of objects that moves as one: its rectangle spans its objects' rectangles.
 */
public class SpenObjectContainer extends SpenObjectBase {
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();

    public SpenObjectContainer() {
        this(false);
    }

    public SpenObjectContainer(boolean isTemplateObject) {
        super(TYPE_CONTAINER, isTemplateObject);
    }

    /** A container of the objects of list, in order; list may be null. */
    public SpenObjectContainer(ArrayList<SpenObjectBase> list) {
        this(false);
        if (list != null) {
            for (SpenObjectBase object : list) {
                appendObject(object);
            }
        }
    }

    public void appendObject(SpenObjectBase object) {
        // Rejecting the container itself stops it from being listed as its own child.
        if (object == null || object == this) {
            throw new IllegalArgumentException("object is null or this container.");
        }
        mObjects.add(object);
        // Rebuilds the union of every child on each append. Children (0,0,10,10) and (20,5,30,40)
        // give (0,0,30,40).
        RectF union = null;
        for (SpenObjectBase o : mObjects) {
            if (union == null) {
                union = o.getRect();
            } else {
                union.union(o.getRect());
            }
        }
        // updateRect, not setRect, so setting the bound does not set off onRectChanged and move
        // the children.
        updateRect(union);
    }

    public SpenObjectBase getObject(int index) {
        return mObjects.get(index);
    }

    /** Returns the objects in order, in a new list. */
    public ArrayList<SpenObjectBase> getObjectList() {
        // A new list holding the same child objects; adding to or removing from it does not change
        // the container.
        return new ArrayList<SpenObjectBase>(mObjects);
    }

    /** Moving or resizing the container moves and resizes its objects with it. */
    @Override
    void onRectChanged(RectF oldRect, RectF newRect) {
        // A zero side keeps a factor of 1 so the division never meets zero. Moving (0,0,100,100)
        // to (50,50,250,150) gives sx 2 and sy 1, and a child at (10,10,20,20) lands at
        // (70,60,90,70).
        float sx = oldRect.width() == 0 ? 1 : newRect.width() / oldRect.width();
        float sy = oldRect.height() == 0 ? 1 : newRect.height() / oldRect.height();
        for (SpenObjectBase object : mObjects) {
            RectF r = object.getRect();
            // Passes false so each child stretches freely, because the ratio was already applied
            // to the container as a whole.
            object.setRect(new RectF(newRect.left + (r.left - oldRect.left) * sx,
                    newRect.top + (r.top - oldRect.top) * sy,
                    newRect.left + (r.right - oldRect.left) * sx,
                    newRect.top + (r.bottom - oldRect.top) * sy), false);
        }
    }
}
