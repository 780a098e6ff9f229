/*
 * Implements the plug-in life cycle with no lock: getPrivateKeyHint gives no hint and unlock
 * accepts every key, null included. onLoad stores the context and onUnload drops it, so mContext
 * holds a context only between those two calls.
 */
package com.samsung.android.sdk.pen.recognizer.preload;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;

/**
 * The preloaded recognizer plug-in that SpenRecognizerManager names: it needs no key and keeps
 * the context it was loaded with until it is unloaded.
 */
public class SpenRecognizerPlugin implements SpenRecognizerInterface {
    private Context mContext = null;

    @Override
    public void onLoad(Context context) {
        mContext = context;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public void onUnload() {
        mContext = null;
    }
}
