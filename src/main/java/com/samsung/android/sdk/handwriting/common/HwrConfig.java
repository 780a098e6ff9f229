package com.samsung.android.sdk.handwriting.common;

/**
 * Constants shared by the handwriting engines.
 */
public class HwrConfig {
    /**
     * Separator of asset paths, which is '/' on every platform.
     */
    public static final String FILE_SEPARATOR = "/";
}
