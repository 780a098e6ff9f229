/*
 * Keeps a fixed width and height, checked to be positive when the note is built, and an ordered
 * list of pages that appendPage creates at that size. Every accessor first calls checkValid, so
 * any use after close throws SpenAlreadyClosedException. Calling close more than once is harmless.
 */
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

/**
 * A note: pages of one size, in order. Closing it closes its pages.
 */
public class SpenNoteDoc {
    private final int mWidth;
    private final int mHeight;
    private final ArrayList<SpenPageDoc> mPages = new ArrayList<SpenPageDoc>();
    private boolean mClosed = false;

    public SpenNoteDoc(int width, int height) {
        // Rejecting zero and negative sizes here means appendPage always builds pages of a
        // positive size.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width(" + width + ") or height(" + height + ") is not positive.");
        }
        mWidth = width;
        mHeight = height;
    }

    private void checkValid() {
        if (mClosed) {
            throw new SpenAlreadyClosedException("SpenNoteDoc(" + this + ") is already closed");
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

    /** Adds an empty page of the note's size after the others and returns it. */
    public SpenPageDoc appendPage() {
        checkValid();
        SpenPageDoc page = new SpenPageDoc(mWidth, mHeight);
        mPages.add(page);
        return page;
    }

    public SpenPageDoc getPage(int index) {
        checkValid();
        // An index outside 0 to getPageCount() - 1 throws IndexOutOfBoundsException from
        // ArrayList.
        return mPages.get(index);
    }

    public int getPageCount() {
        checkValid();
        return mPages.size();
    }

    public void close() {
        // The flag makes a second close do nothing, so each page is closed exactly once.
        if (!mClosed) {
            for (SpenPageDoc page : mPages) {
                page.close();
            }
            // The list is cleared before the flag is set, so the closed note keeps no references
            // to its pages.
            mPages.clear();
            mClosed = true;
        }
    }
}
