/*
 * Resolves names in the SDK's own package to resource IDs through getIdentifier. It then reads
 * layouts, dimensions or integers through the context's resources.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;

/**
 * Reads the SDK's layouts, dimensions and integers by resource name.
 */
public class SpenUtilLayout {
    private final Context mContext;

    public SpenUtilLayout(Context context) {
        mContext = context;
    }

    public int getLayoutID(String name) {
        return getId(name, "layout");
    }

    public View getLayout(String name) {
        // The view is inflated with no parent, so its root's layout params are not applied until
        // the caller adds it to a parent.
        return LayoutInflater.from(mContext).inflate(getLayoutID(name), null);
    }

    public int getDimensionPixelSize(String name) {
        return mContext.getResources().getDimensionPixelSize(getId(name, "dimen"));
    }

    public int getInteger(String name) {
        return mContext.getResources().getInteger(getId(name, "integer"));
    }

    /**
     * An unknown name throws Resources.NotFoundException naming the type and name, such as
     * "layout/x", instead of passing ID 0 on.
     */
    private int getId(String name, String type) {
        int id = mContext.getResources().getIdentifier(name, type, Spen.getSpenPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }
}
