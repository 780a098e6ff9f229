/*
 * PDF content item whose native side keeps an object rectangle, an attached PDF path, an attached
 * spd path, a page count, bookmarked pages and an embedded SpenPdfDoc. Unlike the Drawing and
 * Image items, the constructor runs a native init and throws if it fails. Setters raise failures
 * through a private helper, while createPdfDoc, closePdfDoc and discardPdfDoc map error 11 to
 * IOException and 19 to SpenAlreadyClosedException themselves.
 */
package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;

public class SpenContentPdf extends SpenContentBase {
    /**
     * Needed because the base helper is private; the closed message names SpenContentPdf.
     */
    private void throwUncheckedException(int errno) {
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentPdf(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }

    /**
     * Native init runs right after the type is recorded; a false result throws from the
     * constructor.
     */
    public SpenContentPdf() {
        super(TYPE_PDF);
        boolean rnt = ContentPdf_init();
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void setObjectRect(RectF location) {
        boolean rnt = ContentPdf_setObjectRect(location);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public RectF getObjectRect() {
        return ContentPdf_getObjectRect();
    }

    /**
     * PDF and spd paths are stored separately and read back by getAttachedPdfFile and
     * getAttachedSpdFile.
     */
    public void attachPdfFile(String path) {
        boolean rnt = ContentPdf_attachPdfFile(path);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getAttachedPdfFile() {
        return ContentPdf_getAttachedPdfFile();
    }

    public void attachSpdFile(String path) {
        boolean rnt = ContentPdf_attachSpdFile(path);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getAttachedSpdFile() {
        return ContentPdf_getAttachedSpdFile();
    }

    public void setPdfPageCount(int pageCount) {
        boolean rnt = ContentPdf_setPdfPageCount(pageCount);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getPdfPageCount() {
        return ContentPdf_getPdfPageCount();
    }

    /**
     * Bookmarks are page numbers kept natively; add, remove and removeAll raise on a false result,
     * while hasBookmark and getBookmarkList return the native answer directly.
     */
    public void addBookmark(int page) {
        boolean rnt = ContentPdf_addBookmark(page);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void removeBookmark(int page) {
        boolean rnt = ContentPdf_removeBookmark(page);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void removeAllBookmark() {
        boolean rnt = ContentPdf_removeAllBookmark();
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<Integer> getBookmarkList() {
        return ContentPdf_getBookmarkList();
    }

    public boolean hasBookmark(int page) {
        return ContentPdf_hasBookmark(page);
    }

    @Override
    public void copy(SpenContentBase content) {
        // Null is tested first so getType is not called on it; a null or non-PDF source goes to
        // SpenError with code 7 before the native copy.
        if (content == null || content.getType() != TYPE_PDF) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentPdf_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Uses the absolute path of context.getFilesDir(). On a null result, 11 becomes IOException,
     * 5, 7 and 8 go to SpenError, 19 becomes SpenAlreadyClosedException, and any other code falls
     * out of the switch so null is returned.
     */
    public SpenPdfDoc createPdfDoc(Context context, int width, int height) throws IOException {
        SpenPdfDoc pdfDoc = ContentPdf_createPdfDoc(context.getFilesDir().getAbsolutePath(), width, height);
        if (pdfDoc == null) {
            switch (SpenError.getError()) {
            case 11:
                throw new IOException();
            case 5:
            case 7:
            case 8:
                SpenError.ThrowUncheckedException(SpenError.getError());
                break;
            case 19:
                throw new SpenAlreadyClosedException("SpenPdfDoc(" + this
                                                     + ") is already closed.");
            }
        }
        return pdfDoc;
    }

    public SpenPdfDoc getPdfDoc() {
        return ContentPdf_getPdfDoc();
    }

    public void deletePdfDoc() {
        boolean rnt = ContentPdf_deletePdfDoc();
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Passes false for the native saveDoc argument. Error 11 gives IOException, 19 gives
     * SpenAlreadyClosedException with a PdfDoc message, and the default branch sends every other
     * code to SpenError, so no failure code passes silently.
     */
    public void closePdfDoc() throws IOException {
        boolean rnt = ContentPdf_closePdfDoc(false);
        if (rnt == false) {
            switch (SpenError.getError()) {
            case 11:
                throw new IOException();
            case 19:
                throw new SpenAlreadyClosedException("PdfDoc(" + this
                                                     + ") is already closed.");
            default:
                SpenError.ThrowUncheckedException(SpenError.getError());
                break;
            }
        }
    }

    /**
     * Same error mapping as closePdfDoc, using the native discard call, which takes no save flag.
     */
    public void discardPdfDoc() throws IOException {
        boolean rnt = ContentPdf_discardPdfDoc();
        if (rnt == false) {
            switch (SpenError.getError()) {
            case 11:
                throw new IOException();
            case 19:
                throw new SpenAlreadyClosedException("PdfDoc(" + this
                                                     + ") is already closed.");
            default:
                SpenError.ThrowUncheckedException(SpenError.getError());
                break;
            }
        }
    }

    /**
     * Native bindings; each public method and the constructor call exactly one of them.
     */
    private native boolean ContentPdf_init();
    private native boolean ContentPdf_setObjectRect(RectF location);
    private native RectF ContentPdf_getObjectRect();
    private native boolean ContentPdf_attachPdfFile(String path);
    private native String ContentPdf_getAttachedPdfFile();
    private native boolean ContentPdf_attachSpdFile(String path);
    private native String ContentPdf_getAttachedSpdFile();
    private native boolean ContentPdf_setPdfPageCount(int pageCount);
    private native int ContentPdf_getPdfPageCount();
    private native boolean ContentPdf_addBookmark(int page);
    private native boolean ContentPdf_removeBookmark(int page);
    private native boolean ContentPdf_removeAllBookmark();
    private native ArrayList<Integer> ContentPdf_getBookmarkList();
    private native boolean ContentPdf_hasBookmark(int page);
    private native boolean ContentPdf_copy(SpenContentBase source);
    private native SpenPdfDoc ContentPdf_createPdfDoc(String absoluteFilePath, int width, int height);
    private native SpenPdfDoc ContentPdf_getPdfDoc();
    private native boolean ContentPdf_deletePdfDoc();
    private native boolean ContentPdf_closePdfDoc(boolean saveDoc);
    private native boolean ContentPdf_discardPdfDoc();
}
