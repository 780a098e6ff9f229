/*
 * Answers availability by probing. The platform engine counts as present when its class can be
 * looked up by name, and the SDK's engines always count as present.
 */
package com.samsung.android.sdk.handwriting;

import android.content.Context;

/**
 * Tells which handwriting engines the device offers: the platform's own (SDL) or this SDK's.
 */
public final class Recognizer {
    private static final String SDL_CLASS_NAME = "com.samsung.android.handwriting.text.SemTextRecognizer";

    private Recognizer() {
    }

    /**
     * The platform engine is there when the platform carries its recognizer classes.
     */
    public static boolean isSDLAvailable() {
        try {
            Class.forName(SDL_CLASS_NAME);
            // Class.forName(String) also initialises the class, so its static initialisers run
            // here.
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The SDK's own engines ship within it; each loads its native library when it is created.
     */
    public static boolean isSDKAvailable() {
        return true;
    }

    public static boolean isTextRecognizerAvailable(Context context) {
        // Because isSDKAvailable always returns true, this always returns true.
        return isSDLAvailable() || isSDKAvailable();
    }
}
