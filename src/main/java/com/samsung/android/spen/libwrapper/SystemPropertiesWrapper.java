/*
 * Reads system property strings. create picks the backend once: a libse SeSystemProperties when
 * SemPlatform reports the platform, none otherwise. get then routes each call to that backend.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.os.SystemProperties;

import com.samsung.android.spen.libse.SeSystemProperties;
import com.samsung.android.spen.libinterface.SystemPropertiesInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;
import com.samsung.android.spen.libwrapper.utils.SemPlatform;

/**
 * System properties: through libse where the device has the platform, through android.os otherwise.
 */
public class SystemPropertiesWrapper {
    /**
     * Null means each read goes to plain android.os SystemProperties.
     */
    private final SystemPropertiesInterface mSeProperties;

    private SystemPropertiesWrapper(SystemPropertiesInterface seProperties) {
        mSeProperties = seProperties;
    }

    public static SystemPropertiesWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        return new SystemPropertiesWrapper(SemPlatform.isSemDevice() ? new SeSystemProperties() : null);
    }

    /**
     * The plain path wraps nothing. On the libse path, any exception from the read is rethrown as
     * a PlatformException that carries it as the cause, so callers handle one checked type.
     */
    public String get(String key) throws PlatformException {
        if (mSeProperties == null) {
            return SystemProperties.get(key);
        }
        try {
            return mSeProperties.get(key);
        } catch (Exception e) {
            throw new PlatformException(e);
        }
    }
}
