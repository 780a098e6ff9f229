/*
 * A single platform call giving the font file path of the current font style for the given paint
 * flags; it may throw.
 */
package com.samsung.android.spen.libinterface;

import android.content.Context;

/**
 * The device platform's typeface call: the file path of the font style the user chose.
 */
public interface TypefaceInterface {
    String getFontPathOfCurrentFontStyle(Context context, int paintFlag) throws Exception;
}
