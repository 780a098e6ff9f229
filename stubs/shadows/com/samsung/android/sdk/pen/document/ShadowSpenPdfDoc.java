package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the document engine's PDF document behind SpenPdfDoc: it opens a file that starts
 * as a PDF does, sized to the asked width and the first page's proportions, and fails with the
 * engine's code for a missing file (11) or another kind of file (13). Its pages are the file's page
 * objects, each at the asked width and its own MediaBox's proportions (a page without one takes its
 * page tree's); a page index past them leaves the code for out of range (3). A blank page is a new
 * page of the asked size. Removing a page moves the later pages up; binding puts the blank page
 * last asked (else one of the document's size) in as the page at the index, and removing the blank
 * page takes out the one bound last (none bound leaves the code for an invalid state, 8). Each of
 * these changes the document and names the page it changed as the last edited one (-1 before any).
 * Saving writes the PDF as it was opened (a new document has no page) and leaves the document
 * unchanged; closing succeeds.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenPdfDoc")
public class ShadowSpenPdfDoc {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");

    private int mWidth;
    private int mHeight;
    private String mContent = "%PDF-1.4\n%%EOF\n";
    /** Width and height of each page's MediaBox, in page order. */
    private final ArrayList<float[]> mPageBoxes = new ArrayList<float[]>();
    /** The size of the blank page last asked for, or null. */
    private float[] mBlankBox;
    /** The bound blank pages' boxes, the last bound at the end. */
    private final ArrayList<float[]> mBoundBlanks = new ArrayList<float[]>();
    private boolean mChanged;
    private int mLastEdited = -1;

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
        mContent = content;
        mWidth = width;
        float[] treeBox = null;
        ArrayList<String> pages = new ArrayList<String>();
        Matcher object = OBJECT.matcher(content);
        while (object.find()) {
            String dictionary = object.group(1);
            if (PAGES.matcher(dictionary).find()) {
                treeBox = box(dictionary);
            } else if (PAGE.matcher(dictionary).find()) {
                pages.add(dictionary);
            }
        }
        for (String page : pages) {
            float[] box = box(page);
            if (box == null) {
                box = treeBox;
            }
            if (box != null) {
                mPageBoxes.add(box);
            }
        }
        if (!mPageBoxes.isEmpty()) {
            mHeight = height(mPageBoxes.get(0));
        }
        return true;
    }

    /** The width and height of the dictionary's MediaBox, or null without one. */
    private static float[] box(String dictionary) {
        Matcher box = MEDIA_BOX.matcher(dictionary);
        if (!box.find()) {
            return null;
        }
        return new float[] {Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))};
    }

    /** The height of a page of the box at the document's width. */
    private int height(float[] box) {
        return box[0] > 0 ? (int) (mWidth * box[1] / box[0]) : 0;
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
        if (index < 0 || index >= mPageBoxes.size()) {
            ShadowSpenError.setError(3);
            return null;
        }
        return new SpenPageDoc(mWidth, height(mPageBoxes.get(index)));
    }

    @Implementation
    protected SpenPageDoc PdfDoc_getBlankPage(int width, int height) {
        mBlankBox = new float[] {width, height};
        return new SpenPageDoc(width, height);
    }

    @Implementation
    protected boolean PdfDoc_bindBlankPage(int index) {
        if (index < 0 || index > mPageBoxes.size()) {
            ShadowSpenError.setError(3);
            return false;
        }
        float[] box = mBlankBox != null ? mBlankBox.clone() : new float[] {mWidth, mHeight};
        mPageBoxes.add(index, box);
        mBoundBlanks.add(box);
        edited(index);
        return true;
    }

    @Implementation
    protected boolean PdfDoc_removeBlankPage() {
        if (mBoundBlanks.isEmpty()) {
            ShadowSpenError.setError(8);
            return false;
        }
        int index = mPageBoxes.indexOf(mBoundBlanks.remove(mBoundBlanks.size() - 1));
        mPageBoxes.remove(index);
        edited(index);
        return true;
    }

    @Implementation
    protected boolean PdfDoc_removePage(int index) {
        if (index < 0 || index >= mPageBoxes.size()) {
            ShadowSpenError.setError(3);
            return false;
        }
        mBoundBlanks.remove(mPageBoxes.remove(index));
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
            Files.write(new File(path).toPath(), mContent.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        mChanged = false;
        return true;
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
