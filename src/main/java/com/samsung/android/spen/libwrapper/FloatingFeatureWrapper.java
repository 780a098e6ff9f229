/*
 * create decides once whether the device runs the platform. getString then asks SemFloatingFeature
 * on such a device and answers an empty string elsewhere.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.spen.libwrapper.utils.PlatformException;
import com.samsung.android.spen.libwrapper.utils.SemPlatform;

/**
 * The device's floating feature table: read from the platform where the device has it, empty on
 * plain Android.
 */
public class FloatingFeatureWrapper {
    /**
     * Fixed at creation by SemPlatform.isSemDevice, so every lookup of one instance takes the same
     * path.
     */
    private final boolean mIsSemDevice;

    private FloatingFeatureWrapper(boolean isSemDevice) {
        mIsSemDevice = isSemDevice;
    }

    public static FloatingFeatureWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        return new FloatingFeatureWrapper(SemPlatform.isSemDevice());
    }

    public String getString(String tag) {
        if (mIsSemDevice) {
            return SemFloatingFeature.getInstance().getString(tag);
        }
        // Off the platform, every tag gets this same result whatever the tag.
        return "";
    }
}
