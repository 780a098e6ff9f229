package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenPdfDoc;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Stands in for the composer engine's PDF content: its native init, which the constructor checks,
 * succeeds, and it keeps its attached PDF and SPD files, object rect, page count and its bookmarked
 * pages in order. It keeps the PDF document it creates at the given size (a size of 0 or less is
 * refused with 7, invalid argument) until it closes, discards or deletes it, and copies another PDF
 * content (not its document).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentPdf")
public class ShadowSpenContentPdf extends ShadowSpenContentBase {
    private String mPdfFile = null;
    private String mSpdFile = null;
    private RectF mObjectRect = null;
    private int mPageCount = 0;
    private final TreeSet<Integer> mBookmarks = new TreeSet<>();
    private SpenPdfDoc mPdfDoc = null;

    @Implementation
    protected boolean ContentPdf_init() {
        return true;
    }

    @Implementation
    protected boolean ContentPdf_attachPdfFile(String path) {
        mPdfFile = path;
        return true;
    }

    @Implementation
    protected String ContentPdf_getAttachedPdfFile() {
        return mPdfFile;
    }

    @Implementation
    protected boolean ContentPdf_attachSpdFile(String path) {
        mSpdFile = path;
        return true;
    }

    @Implementation
    protected String ContentPdf_getAttachedSpdFile() {
        return mSpdFile;
    }

    @Implementation
    protected boolean ContentPdf_setObjectRect(RectF location) {
        mObjectRect = location;
        return true;
    }

    @Implementation
    protected RectF ContentPdf_getObjectRect() {
        return mObjectRect;
    }

    @Implementation
    protected boolean ContentPdf_setPdfPageCount(int pageCount) {
        mPageCount = pageCount;
        return true;
    }

    @Implementation
    protected int ContentPdf_getPdfPageCount() {
        return mPageCount;
    }

    @Implementation
    protected boolean ContentPdf_addBookmark(int page) {
        mBookmarks.add(page);
        return true;
    }

    @Implementation
    protected boolean ContentPdf_removeBookmark(int page) {
        mBookmarks.remove(page);
        return true;
    }

    @Implementation
    protected boolean ContentPdf_removeAllBookmark() {
        mBookmarks.clear();
        return true;
    }

    @Implementation
    protected ArrayList<Integer> ContentPdf_getBookmarkList() {
        return new ArrayList<>(mBookmarks);
    }

    @Implementation
    protected boolean ContentPdf_hasBookmark(int page) {
        return mBookmarks.contains(page);
    }

    @Implementation
    protected boolean ContentPdf_copy(SpenContentBase source) {
        return copyFrom(source);
    }

    @Implementation
    protected SpenPdfDoc ContentPdf_createPdfDoc(String absoluteFilePath, int width, int height) {
        if (width <= 0 || height <= 0) {
            ShadowSpenError.setError(7);
            return null;
        }
        try {
            mPdfDoc = new SpenPdfDoc(RuntimeEnvironment.getApplication(), width, height);
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return null;
        }
        return mPdfDoc;
    }

    @Implementation
    protected SpenPdfDoc ContentPdf_getPdfDoc() {
        return mPdfDoc;
    }

    @Implementation
    protected boolean ContentPdf_closePdfDoc(boolean saveDoc) {
        return release(false);
    }

    @Implementation
    protected boolean ContentPdf_discardPdfDoc() {
        return release(true);
    }

    @Implementation
    protected boolean ContentPdf_deletePdfDoc() {
        return release(true);
    }

    /** Closes or discards the kept document, if any, and lets it go. */
    private boolean release(boolean discard) {
        try {
            if (mPdfDoc != null && discard) {
                mPdfDoc.discard();
            } else if (mPdfDoc != null) {
                mPdfDoc.close();
            }
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        mPdfDoc = null;
        return true;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        writeText(out, mPdfFile);
        writeText(out, mSpdFile);
        writeRect(out, mObjectRect);
        out.writeInt(mPageCount);
        out.writeInt(mBookmarks.size());
        for (int page : mBookmarks) {
            out.writeInt(page);
        }
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mPdfFile = readText(in);
        mSpdFile = readText(in);
        mObjectRect = readRect(in);
        mPageCount = in.readInt();
        mBookmarks.clear();
        for (int count = in.readInt(); count > 0; count--) {
            mBookmarks.add(in.readInt());
        }
    }
}
