package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the composer engine's PDF content: its native init, which the constructor checks,
 * succeeds.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentPdf")
public class ShadowSpenContentPdf extends ShadowSpenContentBase {
    @Implementation
    protected boolean ContentPdf_init() {
        return true;
    }
}
