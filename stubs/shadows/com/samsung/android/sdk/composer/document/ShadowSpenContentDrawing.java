package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the composer engine's drawing content: keeps its attached file, object rect and
 * ratio, and copies another drawing content.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentDrawing")
public class ShadowSpenContentDrawing extends ShadowSpenContentBase {
    private String mAttachedFile = null;
    private RectF mObjectRect = null;
    private float mRatio = 0;

    @Implementation
    protected boolean ContentDrawing_attachFile(String attachedFile) {
        mAttachedFile = attachedFile;
        return true;
    }

    @Implementation
    protected String ContentDrawing_getAttachedFile() {
        return mAttachedFile;
    }

    @Implementation
    protected boolean ContentDrawing_setObjectRect(RectF location) {
        mObjectRect = location;
        return true;
    }

    @Implementation
    protected RectF ContentDrawing_getObjectRect() {
        return mObjectRect;
    }

    @Implementation
    protected boolean ContentDrawing_setRatio(float ratio) {
        mRatio = ratio;
        return true;
    }

    @Implementation
    protected float ContentDrawing_getRatio() {
        return mRatio;
    }

    @Implementation
    protected boolean ContentDrawing_copy(SpenContentBase source) {
        return copyFrom(source);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        writeText(out, mAttachedFile);
        writeRect(out, mObjectRect);
        out.writeFloat(mRatio);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mAttachedFile = readText(in);
        mObjectRect = readRect(in);
        mRatio = in.readFloat();
    }
}
