package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the document engine's PDF document behind SpenPdfDoc: it opens a file that starts
 * as a PDF does, sized to the asked width and the first page's proportions, and fails with the
 * engine's code for a missing file (11) or another kind of file (13). Closing succeeds.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenPdfDoc")
public class ShadowSpenPdfDoc {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private int mWidth;
    private int mHeight;

    @Implementation
    protected boolean PdfDoc_construct1(String path, int width, int height) {
        mWidth = width;
        mHeight = height;
        return true;
    }

    @Implementation
    protected boolean PdfDoc_construct2(String path, String docPath, int width, int mode) {
        File file = docPath == null ? null : new File(docPath);
        if (file == null || !file.isFile()) {
            ShadowSpenError.setError(11);
            return false;
        }
        String content;
        try {
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        if (!content.startsWith("%PDF-")) {
            ShadowSpenError.setError(13);
            return false;
        }
        mWidth = width;
        Matcher box = MEDIA_BOX.matcher(content);
        if (box.find()) {
            float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            mHeight = w > 0 ? (int) (width * h / w) : 0;
        }
        return true;
    }

    @Implementation
    protected int PdfDoc_getWidth() {
        return mWidth;
    }

    @Implementation
    protected int PdfDoc_getHeight() {
        return mHeight;
    }

    @Implementation
    protected boolean PdfDoc_close(boolean forAddingPages) {
        return true;
    }

    @Implementation
    protected boolean PdfDoc_discard() {
        return true;
    }
}
