/*
 * Implements SystemPropertiesInterface with a get that ignores its key and always returns null.
 */
package com.samsung.android.spen.libse;

import com.samsung.android.spen.libinterface.SystemPropertiesInterface;

public class SeSystemProperties implements SystemPropertiesInterface {
    @Override
    public String get(String font_FactoryId) throws Exception {
        return null;
    }
}
