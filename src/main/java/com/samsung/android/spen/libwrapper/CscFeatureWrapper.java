/*
 * create only checks the context; getBoolean hands back the caller's default for every tag.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * The carrier's feature table. Plain Android has none, and no platform call for it is bound here, so
 * every key answers its default.
 */
public class CscFeatureWrapper {
    public static CscFeatureWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        return new CscFeatureWrapper();
    }

    /**
     * The caller's default is always the answer, so it should be the value wanted on plain
     * Android.
     */
    public boolean getBoolean(String tag, boolean defaultValue) {
        return defaultValue;
    }
}
