package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the composer engine's web content: keeps its title, body, URI and image type id,
 * and copies another web content.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentWeb")
public class ShadowSpenContentWeb extends ShadowSpenContentBase {
    private String mTitle = null;
    private String mBody = null;
    private String mUri = null;
    private int mImageTypeId = 0;

    @Implementation
    protected boolean ContentWeb_setTitle(String title) {
        mTitle = title;
        return true;
    }

    @Implementation
    protected String ContentWeb_getTitle() {
        return mTitle;
    }

    @Implementation
    protected boolean ContentWeb_setBody(String body) {
        mBody = body;
        return true;
    }

    @Implementation
    protected String ContentWeb_getBody() {
        return mBody;
    }

    @Implementation
    protected boolean ContentWeb_setUri(String uri) {
        mUri = uri;
        return true;
    }

    @Implementation
    protected String ContentWeb_getUri() {
        return mUri;
    }

    @Implementation
    protected boolean ContentWeb_setImageTypeId(int imageTypeId) {
        mImageTypeId = imageTypeId;
        return true;
    }

    @Implementation
    protected int ContentWeb_getImageTypeId() {
        return mImageTypeId;
    }

    @Implementation
    protected boolean ContentWeb_copy(SpenContentBase contentBase) {
        return copyFrom(contentBase);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        writeText(out, mTitle);
        writeText(out, mBody);
        writeText(out, mUri);
        out.writeInt(mImageTypeId);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mTitle = readText(in);
        mBody = readText(in);
        mUri = readText(in);
        mImageTypeId = in.readInt();
    }
}
