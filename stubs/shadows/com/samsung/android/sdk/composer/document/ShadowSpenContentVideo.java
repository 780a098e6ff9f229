package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the composer engine's video content: keeps its attached file, and copies another
 * video content.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentVideo")
public class ShadowSpenContentVideo extends ShadowSpenContentBase {
    private String mAttachedFile = null;

    @Implementation
    protected boolean ContentVideo_attachFile(String filePath) {
        mAttachedFile = filePath;
        return true;
    }

    @Implementation
    protected String ContentVideo_getAttachedFile() {
        return mAttachedFile;
    }

    @Implementation
    protected boolean ContentVideo_copy(SpenContentBase contentBase) {
        return copyFrom(contentBase);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        writeText(out, mAttachedFile);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mAttachedFile = readText(in);
    }
}
