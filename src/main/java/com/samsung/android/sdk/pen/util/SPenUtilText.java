/*
 * Three text helpers: a string looked up by resource name in the SDK package, a typeface loaded
 * from a font file, and the file path of the selected font style. Only setString uses the stored
 * context.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.Typeface;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.spen.libse.SeTypeface;
import com.samsung.android.spen.libwrapper.utils.SemPlatform;

import java.io.File;

/**
 * The SDK's strings by resource name, its typefaces from font files and the path of the font the
 * user chose.
 */
public class SPenUtilText {
    private final Context mContext;

    public SPenUtilText(Context context) {
        mContext = context;
    }

    /** The string resource of that name; the name itself when the SDK has no such string. */
    public String setString(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", Spen.getSpenPackageName());
        // A missing string shows up as its raw name instead of throwing.
        return id == 0 ? name : mContext.getResources().getString(id);
    }

    /** The font of that file; the default font when the file is not there. */
    public static Typeface getTyface(String path) {
        // Only an existing file is loaded; a null or missing path falls back to the default
        // typeface.
        if (path != null && new File(path).exists()) {
            return Typeface.createFromFile(path);
        }
        return Typeface.DEFAULT;
    }

    /**
     * The file path of the font style the user chose, from the device platform where it has one;
     * plain Android has only its default font, named "default".
     */
    public String getFontPathFlipFont(Context context, int paintFlag) throws Exception {
        // On a device that reports the platform, the path comes from SeTypeface, and any exception
        // it throws reaches the caller.
        if (SemPlatform.isSemDevice()) {
            return new SeTypeface().getFontPathOfCurrentFontStyle(context, paintFlag);
        }
        return "default";
    }
}
