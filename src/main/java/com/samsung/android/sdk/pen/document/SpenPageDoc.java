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
 *
 * Each object appended or removed is a step of the page's history, unless a history group is
 * open: then the group's changes make one step. undo and redo take back or redo the last step.
 */
public class SpenPageDoc {
    /** A change of the page that undo or redo brings back, handed to the views to redraw. */
    public static class HistoryUpdateInfo {
        /** The changed object's type and its drawn rectangle. */
        public int type;
        public RectF rect;

        HistoryUpdateInfo(SpenObjectBase object) {
            type = object.getType();
            rect = object.getDrawnRect();
        }
    }

    /** One object put on the page (added) or taken off it, at index. */
    private static class Change {
        final SpenObjectBase object;
        final int index;
        final boolean added;

        Change(SpenObjectBase object, int index, boolean added) {
            this.object = object;
            this.index = index;
            this.added = added;
        }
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
    /** The step of the open history group, once it holds a change. */
    private ArrayList<Change> mGroupStep = null;
    private final ArrayList<ArrayList<Change>> mUndoSteps = new ArrayList<ArrayList<Change>>();
    private final ArrayList<ArrayList<Change>> mRedoSteps = new ArrayList<ArrayList<Change>>();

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
        mUndoSteps.clear();
        mRedoSteps.clear();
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
        record(new Change(object, mObjects.size() - 1, true));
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
        int index = mObjects.indexOf(object);
        if (index < 0) {
            throw new IllegalArgumentException("object is not on the page.");
        }
        mObjects.remove(index);
        mSelection.remove(object);
        record(new Change(object, index, false));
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

    /** Opens a history group: the changes until the matching stopHistoryGroup make one step. */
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
        if (mHistoryGroupDepth == 0) {
            mGroupStep = null;
        }
    }

    /** Adds change to the open group's step or as a step of its own; the redo steps go. */
    private void record(Change change) {
        mRedoSteps.clear();
        if (mGroupStep != null) {
            mGroupStep.add(change);
            return;
        }
        ArrayList<Change> step = new ArrayList<Change>();
        step.add(change);
        mUndoSteps.add(step);
        if (mHistoryGroupDepth > 0) {
            mGroupStep = step;
        }
    }

    public boolean isUndoable() {
        checkValid();
        return !mUndoSteps.isEmpty();
    }

    public boolean isRedoable() {
        checkValid();
        return !mRedoSteps.isEmpty();
    }

    /** Takes back the last step and returns what it changed. */
    public HistoryUpdateInfo[] undo() {
        checkValid();
        if (mUndoSteps.isEmpty()) {
            throw new IllegalStateException("nothing to undo.");
        }
        ArrayList<Change> step = mUndoSteps.remove(mUndoSteps.size() - 1);
        mRedoSteps.add(step);
        HistoryUpdateInfo[] infos = new HistoryUpdateInfo[step.size()];
        for (int i = step.size() - 1; i >= 0; i--) {
            infos[i] = apply(step.get(i), false);
        }
        return infos;
    }

    /** Does the last undone step again and returns what it changed. */
    public HistoryUpdateInfo[] redo() {
        checkValid();
        if (mRedoSteps.isEmpty()) {
            throw new IllegalStateException("nothing to redo.");
        }
        ArrayList<Change> step = mRedoSteps.remove(mRedoSteps.size() - 1);
        mUndoSteps.add(step);
        HistoryUpdateInfo[] infos = new HistoryUpdateInfo[step.size()];
        for (int i = 0; i < step.size(); i++) {
            infos[i] = apply(step.get(i), true);
        }
        return infos;
    }

    /** Makes change, or its reverse, and ends the open group's step: later changes start another. */
    private HistoryUpdateInfo apply(Change change, boolean forward) {
        mGroupStep = null;
        if (change.added == forward) {
            mObjects.add(change.index, change.object);
        } else {
            mObjects.remove(change.object);
            mSelection.remove(change.object);
        }
        return new HistoryUpdateInfo(change.object);
    }
}
