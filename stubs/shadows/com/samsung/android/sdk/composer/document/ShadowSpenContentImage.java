package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the composer engine's image content: keeps its ratio and paragraph number, and
 * copies another image content.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentImage")
public class ShadowSpenContentImage extends ShadowSpenContentBase {
    private float mRatio = 0;
    private int mParagraphNumber = 0;

    @Implementation
    protected boolean ContentImage_setRatio(float ratio) {
        mRatio = ratio;
        return true;
    }

    @Implementation
    protected float ContentImage_getRatio() {
        return mRatio;
    }

    @Implementation
    protected boolean ContentImage_setParagraphNumber(int number) {
        mParagraphNumber = number;
        return true;
    }

    @Implementation
    protected int ContentImage_getParagraphNumber() {
        return mParagraphNumber;
    }

    @Implementation
    protected boolean ContentImage_copy(SpenContentBase source) {
        return copyFrom(source);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeFloat(mRatio);
        out.writeInt(mParagraphNumber);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mRatio = in.readFloat();
        mParagraphNumber = in.readInt();
    }
}
