/*
 * Thin helpers over BitmapFactory that turn streams and resource IDs into bitmaps or drawables.
 */
package com.samsung.android.sdk.pen.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Decodes the SDK's images, which the resources hold as plain images or drawable XML.
 */
public class SpenScreenCodecDecoder {
    public static Bitmap decodeStream(InputStream is) {
        // Returns whatever BitmapFactory gives, so the result is null when the stream is not a
        // decodable image.
        return BitmapFactory.decodeStream(is);
    }

    /** A bitmap resource as a BitmapDrawable; any other drawable resource as Resources makes it. */
    public static Drawable getDrawable(Resources res, int resId) {
        // Decoding first tells bitmap resources from XML ones: an XML drawable decodes to null and
        // falls through to Resources.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap != null) {
            return new BitmapDrawable(res, bitmap);
        }
        return res.getDrawable(resId, null);
    }
}
