package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the composer engine's handwriting content: its init succeeds, and it keeps the
 * note document it creates.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentHandWriting")
public class ShadowSpenContentHandWriting extends ShadowSpenContentBase {
    private SpenNoteDoc mNoteDoc = null;

    @Implementation
    protected boolean ContentHandWriting_init2(int canvasType) {
        return true;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_createNoteDoc(String absoluteFilePath, int width,
            int height) {
        if (width <= 0 || height <= 0) {
            ShadowSpenError.setError(7);
            return null;
        }
        mNoteDoc = new SpenNoteDoc(width, height);
        return mNoteDoc;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_getNoteDoc() {
        return mNoteDoc;
    }
}
