package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the composer engine's voice content: keeps its voice file and play time.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentVoice")
public class ShadowSpenContentVoice extends ShadowSpenContentBase {
    private String mPlayTime = null;
    private String mAttachedFile = null;

    @Implementation
    protected boolean ContentVoice_setPlayTime(String playTime) {
        mPlayTime = playTime;
        return true;
    }

    @Implementation
    protected String ContentVoice_getPlayTime() {
        return mPlayTime;
    }

    @Implementation
    protected boolean ContentVoice_attachFile(String filePath) {
        mAttachedFile = filePath;
        return true;
    }

    @Implementation
    protected String ContentVoice_getAttachedFile() {
        return mAttachedFile;
    }
}
