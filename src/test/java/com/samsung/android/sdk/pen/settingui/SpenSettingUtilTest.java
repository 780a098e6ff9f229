/*
 * Checks SpenSettingUtil.isAdaptiveColor on fixed opaque colours. White and a light grey pass. A
 * slightly darker grey, a strongly tinted red and black fail, which pins the brightness and
 * saturation limits named in the notes below.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenSettingUtilTest {

    @Test
    public void paleBrightColoursAreAdaptive() {
        assertTrue(SpenSettingUtil.isAdaptiveColor(0xFFFFFFFF));
        assertTrue(SpenSettingUtil.isAdaptiveColor(0xFFF0F0F0));
        // saturation 0.12, value 1
        assertTrue(SpenSettingUtil.isAdaptiveColor(0xFFFFE0E0));
        // value 0.878 is below 0.88
        assertFalse(SpenSettingUtil.isAdaptiveColor(0xFFE0E0E0));
        // saturation 0.4
        assertFalse(SpenSettingUtil.isAdaptiveColor(0xFFFF9999));
        // Black fails on brightness alone.
        assertFalse(SpenSettingUtil.isAdaptiveColor(0xFF000000));
    }
}
