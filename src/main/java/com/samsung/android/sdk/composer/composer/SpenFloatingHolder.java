/*
 * Pairs a native holder handle with the view, layout and size used to show one floating item, plus
 * two flags the caller polls. Once a real size change is seen, the size-changed flag stays set
 * until clearSizeChanged is called. The page-finished flag is never reset. close drops the handle
 * and content and detaches the view and layout from their parents.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentBase;

public class SpenFloatingHolder {
    private SpenContentBase mContent = null;
    private long mNativeHolder = 0;
    private View mView = null;
    private RelativeLayout mLayout = null;
    private Rect mSize = new Rect();
    private boolean mIsSizeChanged = false;
    private boolean mIsPageFinished = false;

    public SpenFloatingHolder(long nativeHolder, SpenContentBase content) {
        mNativeHolder = nativeHolder;
        mContent = content;
    }

    /**
     * Returns the native holder handle.
     */
    public long getHolder() {
        return mNativeHolder;
    }

    /**
     * Sets the {@link View} to the {@link SpenFloatingHolder}.
     *
     * @param view  The {@link View} object.
     */
    public void setView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }

    public RelativeLayout getLayout() {
        return mLayout;
    }

    /**
     * The flag is sticky: starting from 100x50, setSize(100,50) leaves it false, setSize(120,50)
     * sets it true, and a repeat of 120x50 keeps it true. The stored rect always starts at 0,0.
     */
    public void setSize(int w, int h) {
        if (!mIsSizeChanged) {
            mIsSizeChanged = (mSize.width() != w || mSize.height() != h);
        }
        mSize.set(0, 0, w, h);
    }

    /**
     * Only width and height are compared, so a moved rect of the same size does not raise the
     * flag, but its offsets are still copied.
     */
    public void setSize(Rect rect) {
        if (!mIsSizeChanged) {
            mIsSizeChanged = (mSize.width() != rect.width() || mSize.height() != rect.height());
        }
        mSize.set(rect);
    }

    /**
     * Returns the holder's own Rect, so changes made by the caller alter the stored size without
     * touching the flag.
     */
    public Rect getSize() {
        return mSize;
    }

    public int getWidth() {
        return mSize.width();
    }

    public int getHeight() {
        return mSize.height();
    }

    public boolean isSizeChanged() {
        return mIsSizeChanged;
    }

    public void clearSizeChanged() {
        mIsSizeChanged = false;
    }

    public void onPageFinished() {
        mIsPageFinished = true;
    }

    public boolean isPageFinished() {
        return mIsPageFinished;
    }

    public void close() {
        mNativeHolder = 0;
        mContent = null;

        if (mView != null) {
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            mView = null;
        }
        if (mLayout != null) {
            ViewGroup parent = (ViewGroup)mLayout.getParent();
            if (parent != null) {
                parent.removeView(mLayout);
            }
            // The layout's children are removed after the layout is detached, so none of them stay
            // attached to it.
            mLayout.removeAllViews();
            mLayout = null;
        }
    }
}
