/*
 * Both setters resolve the name to an array resource in the SDK's package and copy its entries
 * into the caller's array. The caller's array is never resized.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.samsung.android.sdk.pen.Spen;

/**
 * Copies the SDK's array resources, looked up by name, into the caller's arrays.
 */
public class SpenUtilTypedArray {
    private final Context mContext;

    public SpenUtilTypedArray(Context context) {
        mContext = context;
    }

    /** Fills colors from the array's start; an entry that is no colour is 0. */
    public void setColorArray(int[] colors, String name) {
        TypedArray array = mContext.getResources().obtainTypedArray(getId(name));
        try {
            // Only as many entries as both arrays hold are copied: a 5-entry target with a 3-entry
            // resource keeps its last two values.
            for (int i = 0; i < colors.length && i < array.length(); i++) {
                colors[i] = array.getColor(i, 0);
            }
        } finally {
            // The typed array must be recycled, even when getColor throws.
            array.recycle();
        }
    }

    public void setStringArray(String[] strings, String name) {
        String[] values = mContext.getResources().getStringArray(getId(name));
        // The same truncation rule as setColorArray applies: extra entries on either side are
        // skipped.
        System.arraycopy(values, 0, strings, 0, Math.min(values.length, strings.length));
    }

    private int getId(String name) {
        int id = mContext.getResources().getIdentifier(name, "array", Spen.getSpenPackageName());
        if (id == 0) {
            // An unknown name throws instead of returning ID 0.
            throw new Resources.NotFoundException("array/" + name);
        }
        return id;
    }
}
