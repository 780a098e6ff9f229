package com.samsung.android.sdk.composer.voice;

/**
 * Hears the floating voice bar ask its owner to confirm removing the recording under way.
 */
public interface SpenFloatingVoiceViewListener {
    void showRemoveRecordingDialog();
}
