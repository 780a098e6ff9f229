/*
 * Builds a reader for integer system settings: create only checks the context, and getIntForUser
 * reads through Settings.System with the caller's content resolver.
 */
package com.samsung.android.spen.libwrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * System settings read per user. An app reads the settings of the user it runs as, so the user id is
 * not passed on.
 */
public class SettingsSystemWrapper {
    public static final String PEN_HOVERING = "pen_hovering";
    public static final int USER_OWNER = 0;

    public static SettingsSystemWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        return new SettingsSystemWrapper();
    }

    /**
     * Returns the stored integer for name, or def when the setting is absent or not an int; for
     * example, reading PEN_HOVERING with def 0 gives 0 on a device that never stored it.
     */
    public int getIntForUser(ContentResolver cr, String name, int def, int userId) {
        return Settings.System.getInt(cr, name, def);
    }
}
