package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.HashMap;

/**
 * Stands in for the document engine's signature lock of note files behind SpenNoteFileSignature:
 * locking an existing file keeps the signature model for it, unlocking with that model removes
 * it. Failures leave the engine's codes: 11 a missing file, 8 a file not locked, 17 another model.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenNoteFileSignature")
public class ShadowSpenNoteFileSignature {
    private static final HashMap<String, String> sLocks = new HashMap<String, String>();

    @Implementation
    protected static boolean NoteFileSignature_lock(String cacheDir, String filePath, String signatureData) {
        if (!new File(filePath).isFile()) {
            ShadowSpenError.setError(11);
            return false;
        }
        sLocks.put(filePath, signatureData);
        return true;
    }

    @Implementation
    protected static String NoteFileSignature_getSignatureData(String cacheDir, String filePath) {
        if (!new File(filePath).isFile()) {
            ShadowSpenError.setError(11);
            return null;
        }
        String data = sLocks.get(filePath);
        if (data == null) {
            ShadowSpenError.setError(8);
        }
        return data;
    }

    @Implementation
    protected static boolean NoteFileSignature_unlock(String cacheDir, String filePath, String signatureData) {
        if (!new File(filePath).isFile()) {
            ShadowSpenError.setError(11);
            return false;
        }
        if (signatureData == null || !signatureData.equals(sLocks.get(filePath))) {
            ShadowSpenError.setError(17);
            return false;
        }
        sLocks.remove(filePath);
        return true;
    }

    @Implementation
    protected static boolean NoteFileSignature_isLocked(String filePath) {
        return sLocks.containsKey(filePath);
    }

    @Resetter
    public static void reset() {
        sLocks.clear();
    }
}
