/*
 * Holds every shared property of a page object in plain Java fields, and hands out copies of its
 * rectangle and byte arrays. Each construction takes the next number from a counter shared by the
 * whole class as its runtime handle. Because of this, handles are distinct and rise in creation
 * order. setRect is the one path that lets subclasses react: it works out the final rectangle,
 * calls onRectChanged with the old and the new one, and only then stores it. updateRect stores
 * without that hook. copy moves all mutable state from an object of the same class or a subclass,
 * and leaves the type and handle untouched.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.HashMap;

/**
 * An object of a page: its type, rectangle, rotation, flags and extra data, kept in Java.
 */
public class SpenObjectBase {
    /**
     * The type numbers skip 5 and 6, so the masks from getTypeMask skip 16 and 32 as well.
     */
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_TEXT_BOX = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_CONTAINER = 4;
    public static final int TYPE_SHAPE = 7;
    public static final int TYPE_LINE = 8;

    /** Largest extent an object may be resized to. */
    private static final float MAX_SIZE = 100000;

    /** Runtime handles grow with each new object, so a newer object has a larger handle. */
    private static int sNextRuntimeHandle = 1;

    private final int mType;
    private final int mRuntimeHandle;
    /**
     * Changes only through the package-private constructor or through copy.
     */
    private boolean mTemplateObject = false;
    /**
     * Final and never handed out directly; getRect returns a copy, so callers cannot move the
     * object by editing a returned RectF.
     */
    private final RectF mRect = new RectF();
    private float mRotation = 0;
    private boolean mVisible = true;
    private boolean mRotatable = true;
    private int mResizeOption = 0;
    /**
     * Each kind of extra data has its own map, so one key can hold an int, a string and a byte
     * array independently.
     */
    private final HashMap<String, Integer> mExtraInt = new HashMap<String, Integer>();
    private final HashMap<String, String> mExtraString = new HashMap<String, String>();
    private final HashMap<String, byte[]> mExtraByteArray = new HashMap<String, byte[]>();

    protected SpenObjectBase(int type) {
        mType = type;
        // Locking on the class keeps two threads that construct at once from reading the same
        // counter value.
        synchronized (SpenObjectBase.class) {
            mRuntimeHandle = sNextRuntimeHandle++;
        }
    }

    SpenObjectBase(int type, boolean isTemplateObject) {
        this(type);
        mTemplateObject = isTemplateObject;
    }

    /**
     * Returns one of TYPE_STROKE, TYPE_TEXT_BOX, TYPE_IMAGE, TYPE_CONTAINER, TYPE_SHAPE, TYPE_LINE.
     */
    public int getType() {
        return mType;
    }

    /**
     * The bit that this object's type sets in a type mask of the page's find methods: 1 for a
     * stroke, 2 for a text box, 4 for an image, 8 for a container, 64 for a shape, 128 for a line.
     */
    static int getTypeMask(int type) {
        // Subtracting 1 makes TYPE_STROKE land on bit 0, and TYPE_SHAPE (7) gives 1 << 6 = 64.
        // Java uses only the low five bits of a shift count, so a type of 0 would give 1 << 31.
        return 1 << (type - 1);
    }

    public int getRuntimeHandle() {
        return mRuntimeHandle;
    }

    public boolean getTemplateProperty() {
        return mTemplateObject;
    }

    /**
     * Returns a copy of the object's rectangle on the page, before rotation.
     */
    public RectF getRect() {
        // A fresh RectF on each call, so a change to the result never reaches mRect.
        return new RectF(mRect);
    }

    /**
     * Moves and resizes the object. With sizeRatio the object keeps its width-to-height ratio and
     * is scaled to fit rect from its top left.
     */
    public void setRect(RectF rect, boolean sizeRatio) {
        if (rect == null) {
            throw new IllegalArgumentException("rect is null.");
        }
        // Works on a copy so the caller's RectF is never kept or changed.
        RectF next = new RectF(rect);
        // Keeps the ratio only when the current rectangle has a positive size. For example, a
        // 100x50 object asked to fit (10,20,310,320) gets scale min(3, 6) = 3 and becomes
        // (10,20,310,170). With a zero side the rectangle is taken as given.
        if (sizeRatio && mRect.width() > 0 && mRect.height() > 0) {
            float scale = Math.min(next.width() / mRect.width(), next.height() / mRect.height());
            next.right = next.left + mRect.width() * scale;
            next.bottom = next.top + mRect.height() * scale;
        }
        // Called before mRect changes, so subclasses still see the old rectangle. The container
        // relies on this to move its children by the old-to-new ratio.
        onRectChanged(new RectF(mRect), next);
        mRect.set(next);
    }

    /**
     * Called before the rectangle changes from oldRect to newRect, for kinds whose content follows
     * the rectangle.
     */
    void onRectChanged(RectF oldRect, RectF newRect) {
    }

    /**
     * Sets the rectangle without moving the content, for kinds whose rectangle follows the content.
     */
    void updateRect(RectF rect) {
        // Skips onRectChanged, so a container can fit its rectangle to its children without moving
        // them in turn.
        mRect.set(rect);
    }

    /**
     * The area that drawing the object covers: its rectangle turned by its rotation.
     */
    public RectF getDrawnRect() {
        RectF rect = getRect();
        // A 90 degree turn of a 100x50 rectangle gives a 50x100 area with the same centre. At 45
        // degrees, mapRect returns the larger box that bounds all four turned corners. Multiples
        // of 360, negative ones included, skip the matrix.
        if (mRotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(mRotation, rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /** Clockwise angle in degrees. */
    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float degree) {
        // Stored as given, so 450 stays 450 and is not reduced into 0 to 360.
        mRotation = degree;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    /** No caller restricts moving, selecting or leaving the view, so these answer true. */
    public boolean isMovable() {
        return true;
    }

    public boolean isRotatable() {
        return mRotatable;
    }

    public void setRotatable(boolean rotatable) {
        mRotatable = rotatable;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isOutOfViewEnabled() {
        return true;
    }

    public int getResizeOption() {
        return mResizeOption;
    }

    public void setResizeOption(int option) {
        mResizeOption = option;
    }

    /**
     * None of these bounds is checked by setRect, which takes any rectangle.
     */
    public float getMinWidth() {
        return 0;
    }

    public float getMinHeight() {
        return 0;
    }

    public float getMaxWidth() {
        return MAX_SIZE;
    }

    public float getMaxHeight() {
        return MAX_SIZE;
    }

    public void setExtraDataInt(String key, int value) {
        // A second put under the same key replaces the earlier value.
        mExtraInt.put(key, value);
    }

    /** Returns 0 for a key that holds no value. */
    public int getExtraDataInt(String key) {
        Integer value = mExtraInt.get(key);
        return value == null ? 0 : value;
    }

    public void setExtraDataString(String key, String value) {
        mExtraString.put(key, value);
    }

    /**
     * Returns null for a key that holds no value.
     */
    public String getExtraDataString(String key) {
        return mExtraString.get(key);
    }

    public void setExtraDataByteArray(String key, byte[] value) {
        // Cloned when stored and cloned again in getExtraDataByteArray. The caller's array and the
        // stored one therefore never share contents. A null value is kept as a null entry.
        mExtraByteArray.put(key, value == null ? null : value.clone());
    }

    public byte[] getExtraDataByteArray(String key) {
        byte[] value = mExtraByteArray.get(key);
        return value == null ? null : value.clone();
    }

    /**
     * Takes over the state of source, which must be of this object's kind (a text box copies into
     * a shape); the type and the runtime handle stay.
     */
    public void copy(SpenObjectBase source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null.");
        }
        // isInstance accepts the same class or any subclass of it. A plain shape can copy from an
        // image, but an image cannot copy from a plain shape.
        if (!getClass().isInstance(source)) {
            throw new IllegalArgumentException("source is not a " + getClass().getSimpleName() + ".");
        }
        // mType and mRuntimeHandle are final, so an object keeps its identity after copying.
        mTemplateObject = source.mTemplateObject;
        mRect.set(source.mRect);
        mRotation = source.mRotation;
        mVisible = source.mVisible;
        mRotatable = source.mRotatable;
        mResizeOption = source.mResizeOption;
        // Clearing first removes keys that source lacks. The byte arrays themselves are then
        // shared by reference, and every read and write of them goes through a clone.
        mExtraInt.clear();
        mExtraInt.putAll(source.mExtraInt);
        mExtraString.clear();
        mExtraString.putAll(source.mExtraString);
        mExtraByteArray.clear();
        mExtraByteArray.putAll(source.mExtraByteArray);
    }
}
