package com.samsung.android.sdk.pen.util;

/**
 * A native texture handle together with its pixel offset.
 */
public class SpenTextureInfo {
    /** canvas texture type */
    public final static int TEXTURE_CANVAS = 0;
    /** background texture type */
    public final static int TEXTURE_BACKGROUND = 1;

    public SpenTextureInfo(long nativeHandler, int offsetX, int offsetY) {
        mNativeHandler = nativeHandler;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public long mNativeHandler; /**< handler of the texture */
    public int mOffsetX;        /**< x offset of the texture */
    public int mOffsetY;        /**< y offset of the texture */
}
