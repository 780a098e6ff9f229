/*
 * Caches typefaces by asset path in a static map, so each font file is loaded from the assets once
 * per process and later calls get the same Typeface.
 */
package com.zalnevo.freedrawing.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces of the app's font assets, each made once and kept.
 */
public class FontManager {

    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    /**
     * Being synchronized keeps two threads from both missing the cache and loading the same path.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sTypefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
