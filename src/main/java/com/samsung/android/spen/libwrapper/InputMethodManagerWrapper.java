/*
 * create requires both a context and an InputMethodManager, though only the context is kept.
 * isAccessoryKeyboardState reads the current configuration on each call, so it follows a keyboard
 * being attached or detached.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Input method facts beyond InputMethodManager: whether a keyboard accessory is attached, which plain
 * Android tells as a hardware keyboard that is not hidden.
 */
public class InputMethodManagerWrapper {
    private final Context mContext;

    private InputMethodManagerWrapper(Context context) {
        mContext = context;
    }

    public static InputMethodManagerWrapper create(Context context, InputMethodManager imm) throws PlatformException {
        if (context == null || imm == null) {
            throw new PlatformException("no input method manager");
        }
        return new InputMethodManagerWrapper(context);
    }

    public boolean isAccessoryKeyboardState() {
        Configuration config = mContext.getResources().getConfiguration();
        // Both conditions must hold: a device that reports no keys, or one whose keyboard is
        // hidden, gives false.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
