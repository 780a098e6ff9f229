/*
 * Holds the bullet type of a paragraph style as a plain int, starting at 0, on a base that carries
 * paragraph type id 5.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The bullet of a range of lines.
 */
public final class SpenBulletParagraph extends SpenTextParagraphBase {
    private int mBulletType = 0;

    public SpenBulletParagraph() {
        // Paragraph type id 5.
        super(5);
    }

    public void setBulletType(int type) {
        mBulletType = type;
    }

    public int getBulletType() {
        return mBulletType;
    }
}
