package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A page of a note: its size and background, its layers, its objects from bottom to top and the
 * objects selected among them. A closed page refuses every call but isValid.
 *
 * The find and count methods take a type mask: the bits of SpenObjectBase.getTypeMask, e.g. 1 for
 * strokes, 2 for text boxes and 66 for text boxes and shapes.
 */
public class SpenPageDoc {
    /** A change of the page that undo or redo brings back, handed to the views to redraw. */
    public static class HistoryUpdateInfo {
    }

    /** The lines drawn under text: their colour, width, spacing and margin. */
    public static class BackgroundEffect {
        public int color;
        public float width;
        public float space;
        public float margin;
    }

    /** The id of the page's one layer. */
    private static final int DEFAULT_LAYER_ID = 0;

    private final int mWidth;
    private final int mHeight;
    private boolean mValid = true;
    private int mBackgroundColor = 0;
    private Bitmap mBackgroundImage = null;
    private final ArrayList<Integer> mLayerIds = new ArrayList<Integer>();
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();
    private final ArrayList<SpenObjectBase> mSelection = new ArrayList<SpenObjectBase>();
    /** How many history groups are open: changes made inside them count as one step. */
    private int mHistoryGroupDepth = 0;

    SpenPageDoc(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width(" + width + ") or height(" + height + ") is not positive.");
        }
        mWidth = width;
        mHeight = height;
        mLayerIds.add(DEFAULT_LAYER_ID);
    }

    public boolean isValid() {
        return mValid;
    }

    /** Closes the page with its note; it keeps nothing after. */
    void close() {
        mValid = false;
        mObjects.clear();
        mSelection.clear();
        mBackgroundImage = null;
    }

    private void checkValid() {
        if (!mValid) {
            throw new SpenAlreadyClosedException("SpenPageDoc(" + this + ") is already closed");
        }
    }

    public int getWidth() {
        checkValid();
        return mWidth;
    }

    public int getHeight() {
        checkValid();
        return mHeight;
    }

    /** An ARGB colour; 0, transparent, when none is set. */
    public int getBackgroundColor() {
        checkValid();
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        checkValid();
        mBackgroundColor = color;
    }

    public Bitmap getBackgroundImage() {
        checkValid();
        return mBackgroundImage;
    }

    /** Sets the background image; null removes it. */
    public void setBackgroundImage(Bitmap image) {
        checkValid();
        mBackgroundImage = image;
    }

    public boolean hasBackgroundImage() {
        checkValid();
        return mBackgroundImage != null;
    }

    /** The page draws no lines under text, so this is null. */
    public BackgroundEffect getBackgroundEffect() {
        checkValid();
        return null;
    }

    public int getLayerCount() {
        checkValid();
        return mLayerIds.size();
    }

    public int getLayerIdByIndex(int index) {
        checkValid();
        return mLayerIds.get(index);
    }

    /** The layers stay as the page was made, so they never change. */
    public boolean isLayerChanged() {
        checkValid();
        return false;
    }

    /** Puts object on top of the page's objects. */
    public void appendObject(SpenObjectBase object) {
        checkValid();
        if (object == null) {
            throw new IllegalArgumentException("object is null.");
        }
        if (mObjects.contains(object)) {
            throw new IllegalArgumentException("object is already on the page.");
        }
        mObjects.add(object);
    }

    public void appendObjectList(ArrayList<SpenObjectBase> objects) {
        checkValid();
        if (objects == null) {
            throw new IllegalArgumentException("objects is null.");
        }
        for (SpenObjectBase object : objects) {
            appendObject(object);
        }
    }

    /** Takes object off the page and out of the selection. */
    public void removeObject(SpenObjectBase object) {
        checkValid();
        if (!mObjects.remove(object)) {
            throw new IllegalArgumentException("object is not on the page.");
        }
        mSelection.remove(object);
    }

    public boolean isObjectContained(SpenObjectBase object) {
        checkValid();
        return mObjects.contains(object);
    }

    /** The object at index, counted from the bottom. */
    public SpenObjectBase getObject(int index) {
        checkValid();
        return mObjects.get(index);
    }

    public int getObjectIndex(SpenObjectBase object) {
        checkValid();
        int index = mObjects.indexOf(object);
        if (index < 0) {
            throw new IllegalArgumentException("object is not on the page.");
        }
        return index;
    }

    public SpenObjectBase getObjectByRuntimeHandle(int handle) {
        checkValid();
        for (SpenObjectBase object : mObjects) {
            if (object.getRuntimeHandle() == handle) {
                return object;
            }
        }
        return null;
    }

    /** Counts the objects, the invisible ones too when includeInvisible. */
    public int getObjectCount(boolean includeInvisible) {
        return getObjectCount(0xffffffff, includeInvisible);
    }

    public int getObjectCount(int typeMask, boolean includeInvisible) {
        checkValid();
        int count = 0;
        for (SpenObjectBase object : mObjects) {
            if (matches(object, typeMask) && (includeInvisible || object.isVisible())) {
                count++;
            }
        }
        return count;
    }

    /** Returns the objects of the mask's types from the bottom up. */
    public ArrayList<SpenObjectBase> getObjectList(int typeMask) {
        checkValid();
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase object : mObjects) {
            if (matches(object, typeMask)) {
                list.add(object);
            }
        }
        return list;
    }

    private static boolean matches(SpenObjectBase object, int typeMask) {
        return (SpenObjectBase.getTypeMask(object.getType()) & typeMask) != 0;
    }

    /** Returns the topmost visible object of the mask's types whose rectangle holds (x, y), or null. */
    public SpenObjectBase findTopObjectAtPosition(int typeMask, float x, float y) {
        return findTopObjectAtPosition(typeMask, x, y, 0);
    }

    /** As above, with the rectangles widened by threshold on each side. */
    public SpenObjectBase findTopObjectAtPosition(int typeMask, float x, float y, float threshold) {
        checkValid();
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            SpenObjectBase object = mObjects.get(i);
            RectF rect = object.getDrawnRect();
            rect.inset(-threshold, -threshold);
            if (matches(object, typeMask) && object.isVisible() && rect.contains(x, y)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Returns the visible objects of the mask's types whose rectangles meet rect, from the bottom
     * up; only the topmost one unless findAll.
     */
    public ArrayList<SpenObjectBase> findObjectInRect(int typeMask, RectF rect, boolean findAll) {
        checkValid();
        if (rect == null) {
            throw new IllegalArgumentException("rect is null.");
        }
        ArrayList<SpenObjectBase> found = new ArrayList<SpenObjectBase>();
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            SpenObjectBase object = mObjects.get(i);
            if (matches(object, typeMask) && object.isVisible() && RectF.intersects(object.getDrawnRect(), rect)) {
                found.add(0, object);
                if (!findAll) {
                    break;
                }
            }
        }
        return found;
    }

    /** Selects object alone; null clears the selection. */
    public void selectObject(SpenObjectBase object) {
        checkValid();
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        if (object != null) {
            list.add(object);
        }
        selectObject(list);
    }

    /** Selects the objects of list, which must be on the page; null or empty clears the selection. */
    public void selectObject(ArrayList<SpenObjectBase> list) {
        checkValid();
        if (list != null) {
            for (SpenObjectBase object : list) {
                if (!mObjects.contains(object)) {
                    throw new IllegalArgumentException("object is not on the page.");
                }
            }
        }
        mSelection.clear();
        if (list != null) {
            mSelection.addAll(list);
        }
    }

    public ArrayList<SpenObjectBase> getSelectedObject() {
        checkValid();
        return new ArrayList<SpenObjectBase>(mSelection);
    }

    public int getSelectedObjectCount() {
        checkValid();
        return mSelection.size();
    }

    /**
     * Opens a history group: the changes until the matching stopHistoryGroup make one step. The
     * page keeps no steps (nothing here undoes them), only how many groups are open.
     */
    public void startHistoryGroup() {
        checkValid();
        mHistoryGroupDepth++;
    }

    public void stopHistoryGroup() {
        checkValid();
        if (mHistoryGroupDepth == 0) {
            throw new IllegalStateException("no history group is open.");
        }
        mHistoryGroupDepth--;
    }
}
