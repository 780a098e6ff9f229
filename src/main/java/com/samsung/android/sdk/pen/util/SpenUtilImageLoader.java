/*
 * Collects pairs of view and image name, then sets each view's background from SPenUtilImage in
 * one pass. Registering a view clears mLoaded, so a caller can tell that new views still wait for
 * loadImage.
 */
package com.samsung.android.sdk.pen.util;

import android.view.View;

import java.util.ArrayList;

/**
 * Sets the background images of views only when they are first needed: views are registered with
 * an image name, and loadImage sets them all.
 */
public class SpenUtilImageLoader {
    public boolean mLoaded = false;

    private SPenUtilImage mUtilImage;
    /**
     * Parallel lists: index i of mViews goes with index i of mNames.
     */
    private final ArrayList<View> mViews = new ArrayList<View>();
    private final ArrayList<String> mNames = new ArrayList<String>();

    public SpenUtilImageLoader(SPenUtilImage utilImage) {
        mUtilImage = utilImage;
    }

    public void addViewSetBackgroundImageLoad(View view, String name) {
        mViews.add(view);
        mNames.add(name);
        mLoaded = false;
    }

    public void loadImage() {
        // Once closed, the loader has no image source and this does nothing.
        if (mUtilImage == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            // Every registered view is set again on each call, including views set by an earlier
            // call.
            mUtilImage.setViewBackground(mViews.get(i), mUtilImage.setDrawableImg(mNames.get(i)));
        }
        mLoaded = true;
    }

    public void close() {
        mViews.clear();
        mNames.clear();
        mUtilImage = null;
    }
}
