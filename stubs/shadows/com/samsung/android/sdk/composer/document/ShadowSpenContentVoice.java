package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the composer engine's voice content: keeps its voice file, play time, hash code and
 * bookmark id, and copies another voice content.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentVoice")
public class ShadowSpenContentVoice extends ShadowSpenContentBase {
    private String mPlayTime = null;
    private String mAttachedFile = null;
    private String mHashCode = null;
    private String mBookmarkId = null;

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

    @Implementation
    protected boolean ContentVoice_setHashCode(String hashCode) {
        mHashCode = hashCode;
        return true;
    }

    @Implementation
    protected String ContentVoice_getHashCode() {
        return mHashCode;
    }

    @Implementation
    protected boolean ContentVoice_setBookmarkID(String bookmarkID) {
        mBookmarkId = bookmarkID;
        return true;
    }

    @Implementation
    protected String ContentVoice_getBookmarkID() {
        return mBookmarkId;
    }

    @Implementation
    protected boolean ContentVoice_copy(SpenContentBase contentBase) {
        return copyFrom(contentBase);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        writeText(out, mPlayTime);
        writeText(out, mAttachedFile);
        writeText(out, mHashCode);
        writeText(out, mBookmarkId);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mPlayTime = readText(in);
        mAttachedFile = readText(in);
        mHashCode = readText(in);
        mBookmarkId = readText(in);
    }
}
