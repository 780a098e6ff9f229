package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Stands in for the composer engine's file reader: answers from the file's end tag, read with
 * EndTagUtil; a file it can't read leaves 11 (I/O), 12 (version) or 13 (not a document).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenSDocFile")
public class ShadowSpenSDocFile {

    private static EndTagUtil read(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = new EndTagUtil(null);
        int error = 0;
        try {
            tag.parse(sdocPath, isVersionCheck);
        } catch (IOException e) {
            error = 11;
        } catch (SpenSDocUnsupportedVersionException e) {
            error = 12;
        } catch (SpenSDocUnsupportedFileException e) {
            error = 13;
        }
        ShadowSpenError.setError(error);
        return error == 0 ? tag : null;
    }

    @Implementation
    protected static String SDocFile_getTitle(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        if (tag == null) {
            return null;
        }
        return tag.getTitle() == null ? "" : tag.getTitle();
    }

    @Implementation
    protected static long SDocFile_getCreatedTime(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        return tag == null ? 0 : tag.getCreatedTime();
    }

    @Implementation
    protected static long SDocFile_getModifiedTime(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        return tag == null ? 0 : tag.getModifiedTime();
    }

    @Implementation
    protected static int SDocFile_getDocumentType(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag == null ? -1 : tag.getDocumentType();
    }

    @Implementation
    protected static boolean SDocFile_isLocked(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag != null && tag.getDocumentType() == 1;
    }

    @Implementation
    protected static boolean SDocFile_isEncrypted(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag != null && tag.isEncrypted();
    }
}
