/*
 * An image object that stores only a file path on top of everything SpenObjectShape holds. It is
 * built with shape type 0 and has no path, so its outline is its rectangle.
 */
package com.samsung.android.sdk.pen.document;

/**
 * An image on a page: a shape whose content is the image file it names.
 */
public class SpenObjectImage extends SpenObjectShape {
    private String mImagePath = null;

    public SpenObjectImage() {
        this(false);
    }

    public SpenObjectImage(boolean isTemplateObject) {
        // Shape type 0 makes getPath draw the plain rectangle.
        super(TYPE_IMAGE, 0, isTemplateObject);
    }

    /** Sets the path of the image file; null leaves the image empty. */
    public void setImage(String filePath) {
        mImagePath = filePath;
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        // The cast cannot fail, because super.copy has already checked that source is a
        // SpenObjectImage or a subclass of it.
        mImagePath = ((SpenObjectImage) source).mImagePath;
    }
}
