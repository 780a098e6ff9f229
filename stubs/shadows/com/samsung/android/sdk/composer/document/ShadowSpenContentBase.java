package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the composer engine's content object: keeps the text and the thumbnail path that
 * the calls hand it. A content gets its native handle when a document takes it (bind), and a change
 * of its text is reported to the document that holds it.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentBase")
public class ShadowSpenContentBase {
    private static int sLastHandle = 0;

    @RealObject
    private SpenContentBase mReal;
    String mText = null;
    private String mThumbnailPath = null;
    // the document that holds this content (or has it as its title), told of text changes
    ShadowSpenSDoc mOwner = null;

    /**
     * Gives the content a handle of its own, as the engine does when a document takes it, and makes
     * the document (or none) its holder.
     */
    static void bind(SpenContentBase content, ShadowSpenSDoc owner) {
        if (ReflectionHelpers.<Integer>getField(content, "mHandle") == -1) {
            ReflectionHelpers.setField(content, "mHandle", ++sLastHandle);
        }
        Shadow.<ShadowSpenContentBase>extract(content).mOwner = owner;
    }

    @Implementation
    protected int ContentBase_getType() {
        return ReflectionHelpers.getField(mReal, "mType");
    }

    /** Tells the holding document that the text changed. */
    void textChanged() {
        if (mOwner != null) {
            mOwner.onTextChanged(mReal);
        }
    }

    @Implementation
    protected boolean ContentBase_setText(String text) {
        mText = text;
        textChanged();
        return true;
    }

    @Implementation
    protected String ContentBase_getText() {
        return mText;
    }

    @Implementation
    protected int ContentBase_getLength() {
        return mText == null ? 0 : mText.length();
    }

    @Implementation
    protected boolean ContentBase_setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
        return true;
    }

    @Implementation
    protected String ContentBase_getThumbnailPath() {
        return mThumbnailPath;
    }

    /** Writes the content's fields into a saved document, after its type. */
    void write(DataOutputStream out) throws IOException {
        writeText(out, mText);
    }

    /** Reads back the fields that write wrote. */
    void read(DataInputStream in) throws IOException {
        mText = readText(in);
    }

    static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
        } else {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    static String readText(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
