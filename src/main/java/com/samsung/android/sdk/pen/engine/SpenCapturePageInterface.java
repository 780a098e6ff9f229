/*
 * Declares a page renderer that works without a view. A page is set, with or without a redraw, and
 * is then captured whole at a scale ratio or by rectangle, into a bitmap or a file, and close ends
 * its use. Two flag pairs switch hypertext and thumbnail drawing on and off.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Renders a page into bitmaps or files without a view.
 */
public interface SpenCapturePageInterface {
    /** The display size and density handed to the renderer. */
    class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    void setPageDoc(SpenPageDoc pageDoc);
    void setPageDocWithoutRedraw(SpenPageDoc pageDoc);
    void compressPage(String filename, float ratio);
    Bitmap captureRect(RectF rect);
    String captureRect(RectF rect, String fileName);
    Bitmap capturePage(float ratio);
    void close();
    void setHyperTextViewEnabled(boolean enable);
    boolean isHyperTextViewEnabled();
    void setThumbnailEnabled(boolean enable);
    boolean isThumbnailEnabled();
}
