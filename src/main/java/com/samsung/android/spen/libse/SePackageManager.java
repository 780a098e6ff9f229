/*
 * Wraps a PackageManager and answers feature-level queries by reflectively calling its
 * semGetSystemFeatureLevel method.
 */
package com.samsung.android.spen.libse;

import android.content.pm.PackageManager;

import com.samsung.android.spen.libinterface.PackageManagerInterface;

public class SePackageManager implements PackageManagerInterface {
    private PackageManager mPackageManager = null;

    public SePackageManager(PackageManager packageManager){
        mPackageManager = packageManager;
    }

    @Override
    public int getSystemFeatureLevel(String featureName) throws Exception {
        // Lookup and invocation exceptions propagate; the Object result is cast and unboxed to
        // int.
        return (Integer) mPackageManager.getClass().getMethod("semGetSystemFeatureLevel", String.class).invoke(mPackageManager, featureName);
    }
}
