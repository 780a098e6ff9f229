package com.samsung.android.spen.libse;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.samsung.android.spen.libinterface.TypefaceInterface;

public class SeTypeface implements TypefaceInterface {
    @Override
    public String getFontPathOfCurrentFontStyle(Context context, int paintFlag) throws Exception{
        // Both handlers log the same message and rethrow unchanged, so callers see the original
        // Error or Exception, such as NoSuchMethodException for a missing method.
        try {
            return (String) Typeface.class.getMethod("semGetFontPathOfCurrentFontStyle", Context.class, int.class).invoke(null, context, paintFlag);
        } catch (Error e) {
            Log.e("SpenUtilText", "Exception is occurred with reflection of getFontPathFlipFont.");
            throw e;
        } catch (Exception e) {
            Log.e("SpenUtilText", "Exception is occurred with reflection of getFontPathFlipFont.");
            throw e;
        }
    }
}
