/*
 * Recognizer counterpart of the pen life cycle: onLoad, an optional key unlock, and onUnload.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;

/**
 * A recognizer plug-in, as the plug-in manager loads, unlocks and unloads it.
 */
public interface SpenRecognizerInterface {

    void onLoad(Context context);

    String getPrivateKeyHint();

    boolean unlock(String key);

    void onUnload();
}
