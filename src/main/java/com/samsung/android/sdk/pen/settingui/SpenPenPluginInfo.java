/*
 * Wraps one SpenPluginInfo with the pen object loaded for it and a loaded flag. The manager fills
 * the object; the flag changes only through setLoaded. The pen name built from the info is the key
 * that lookups match against. close drops the info and the object but leaves the flag.
 */
package com.samsung.android.sdk.pen.settingui;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * A pen plug-in as the setting views hold it: its info, its object once loaded, and whether its
 * saved settings were applied yet.
 */
class SpenPenPluginInfo {
    private SpenPluginInfo mPluginInfo;
    private SpenPenInterface mPenPluginObject;
    private boolean mIsLoaded = false;

    SpenPenPluginInfo(SpenPluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    /**
     * The pen's full class name; empty after close.
     */
    String getPenName() {
        if (mPluginInfo == null) {
            return "";
        }
        // Example: packageName a.b and canonicalClassName C give a.b.C.
        return mPluginInfo.packageName + "." + mPluginInfo.canonicalClassName;
    }

    SpenPluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    SpenPenInterface getPenPluginObject() {
        return mPenPluginObject;
    }

    void setPenPluginObject(SpenPenInterface penPluginObject) {
        mPenPluginObject = penPluginObject;
    }

    boolean isLoaded() {
        return mIsLoaded;
    }

    void setLoaded(boolean isLoaded) {
        mIsLoaded = isLoaded;
    }

    /**
     * After this getPenName returns "", so name lookups no longer match this entry.
     */
    void close() {
        mPluginInfo = null;
        mPenPluginObject = null;
    }
}
