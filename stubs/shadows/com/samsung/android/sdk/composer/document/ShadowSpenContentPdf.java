package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Stands in for the composer engine's PDF content: its native init, which the constructor checks,
 * succeeds, and it keeps its attached PDF file, its page count and its bookmarked pages in order.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentPdf")
public class ShadowSpenContentPdf extends ShadowSpenContentBase {
    private String mPdfFile = null;
    private int mPageCount = 0;
    private final TreeSet<Integer> mBookmarks = new TreeSet<>();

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
    protected ArrayList<Integer> ContentPdf_getBookmarkList() {
        return new ArrayList<>(mBookmarks);
    }

    @Implementation
    protected boolean ContentPdf_hasBookmark(int page) {
        return mBookmarks.contains(page);
    }
}
