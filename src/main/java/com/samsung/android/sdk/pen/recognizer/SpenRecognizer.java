/*
 * Pairs a loaded recognizer plug-in with its context; only this package can build one or read the
 * plug-in back.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;

/**
 * A recognizer that SpenRecognizerManager created: the loaded plug-in and its context.
 */
public final class SpenRecognizer {
    private final Context mContext;
    private final SpenRecognizerInterface mPluginObject;

    SpenRecognizer(Context context, SpenRecognizerInterface pluginObject) {
        mContext = context;
        mPluginObject = pluginObject;
    }

    /**
     * Lets the manager unload the plug-in later.
     */
    SpenRecognizerInterface getPluginObject() {
        return mPluginObject;
    }
}
