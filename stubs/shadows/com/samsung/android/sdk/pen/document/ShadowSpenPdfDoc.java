package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stands in for the document engine's PDF document behind SpenPdfDoc, reading and writing the PDF
 * with PDFBox: it opens a PDF file, sized to the asked width and the first page's proportions, and
 * fails with the engine's code for a missing file (11) or a file PDFBox can't read as a PDF (13).
 * Its pages are the file's pages, each at the asked width and its MediaBox's proportions (a page
 * without one takes its page tree's); a page index past them leaves the code for out of range (3).
 * A blank page is a new page of the asked size. Removing a page moves the later pages up; binding
 * puts the blank page last asked (else one of the document's size) in as the page at the index, and
 * removing the blank page takes out the one bound last (none bound leaves the code for an invalid
 * state, 8). Each of these changes the document and names the page it changed as the last edited
 * one (-1 before any). Saving writes the pages as they now stand (a new document has no page) and
 * leaves the document unchanged; closing and discarding release the PDF.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenPdfDoc")
public class ShadowSpenPdfDoc {
    private int mWidth;
    private int mHeight;
    /** The PDF with its pages as they now stand. */
    private PDDocument mDocument;
    /** The size of the blank page last asked for, or null. */
    private float[] mBlankBox;
    /** The bound blank pages, the last bound at the end. */
    private final ArrayList<PDPage> mBoundBlanks = new ArrayList<PDPage>();
    private boolean mChanged;
    private int mLastEdited = -1;

    @Implementation
    protected boolean PdfDoc_construct1(String path, int width, int height) {
        mDocument = new PDDocument();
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
        byte[] content = null;
        try {
            content = Files.readAllBytes(file.toPath());
            mDocument = Loader.loadPDF(content);
        } catch (IOException e) {
            ShadowSpenError.setError(content == null ? 11 : 13);
            return false;
        }
        mWidth = width;
        if (mDocument.getNumberOfPages() > 0) {
            mHeight = height(mDocument.getPage(0));
        }
        return true;
    }

    /** The height of the page at the document's width. */
    private int height(PDPage page) {
        PDRectangle box = page.getMediaBox();
        return box.getWidth() > 0 ? (int) (mWidth * box.getHeight() / box.getWidth()) : 0;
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
    protected SpenPageDoc PdfDoc_getPage(int index) {
        if (index < 0 || index >= mDocument.getNumberOfPages()) {
            ShadowSpenError.setError(3);
            return null;
        }
        return new SpenPageDoc(mWidth, height(mDocument.getPage(index)));
    }

    @Implementation
    protected SpenPageDoc PdfDoc_getBlankPage(int width, int height) {
        mBlankBox = new float[] {width, height};
        return new SpenPageDoc(width, height);
    }

    @Implementation
    protected boolean PdfDoc_bindBlankPage(int index) {
        PDPageTree pages = mDocument.getPages();
        if (index < 0 || index > pages.getCount()) {
            ShadowSpenError.setError(3);
            return false;
        }
        float[] size = mBlankBox != null ? mBlankBox : new float[] {mWidth, mHeight};
        PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
        if (index < pages.getCount()) {
            pages.insertBefore(page, pages.get(index));
        } else {
            pages.add(page);
        }
        mBoundBlanks.add(page);
        edited(index);
        return true;
    }

    @Implementation
    protected boolean PdfDoc_removeBlankPage() {
        if (mBoundBlanks.isEmpty()) {
            ShadowSpenError.setError(8);
            return false;
        }
        int index = mDocument.getPages().indexOf(mBoundBlanks.remove(mBoundBlanks.size() - 1));
        mDocument.removePage(index);
        edited(index);
        return true;
    }

    @Implementation
    protected boolean PdfDoc_removePage(int index) {
        if (index < 0 || index >= mDocument.getNumberOfPages()) {
            ShadowSpenError.setError(3);
            return false;
        }
        mBoundBlanks.remove(mDocument.getPage(index));
        mDocument.removePage(index);
        edited(index);
        return true;
    }

    private void edited(int index) {
        mChanged = true;
        mLastEdited = index;
    }

    @Implementation
    protected boolean PdfDoc_isChanged() {
        return mChanged;
    }

    @Implementation
    protected int PdfDoc_getLastEditedPageIndex() {
        return mLastEdited;
    }

    @Implementation
    protected boolean PdfDoc_save(String path) {
        try {
            mDocument.save(path);
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        mChanged = false;
        return true;
    }

    @Implementation
    protected boolean PdfDoc_close(boolean forAddingPages) {
        return release();
    }

    @Implementation
    protected boolean PdfDoc_discard() {
        return release();
    }

    private boolean release() {
        try {
            mDocument.close();
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        return true;
    }
}
