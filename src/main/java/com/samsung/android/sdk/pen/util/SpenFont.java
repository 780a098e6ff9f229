/*
 * Maps a position in the font list to a system typeface by family name, always in normal style.
 */
package com.samsung.android.sdk.pen.util;

import android.graphics.Typeface;

/**
 * The fonts that text can be set in, in the order of the font list: the system's font families.
 */
public class SpenFont {
    private static final String[] FAMILIES = {
            "sans-serif", "serif", "monospace", "sans-serif-condensed", "casual", "cursive"
    };

    /** The font at that place of the list; the default font past its end. */
    public static Typeface getTypeFace(int position) {
        // A negative or too-large position, such as 6 for this six-entry list, falls back to
        // Typeface.DEFAULT instead of throwing.
        if (position < 0 || position >= FAMILIES.length) {
            return Typeface.DEFAULT;
        }
        return Typeface.create(FAMILIES[position], Typeface.NORMAL);
    }
}
