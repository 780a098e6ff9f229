package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stands in for the composer engine's document: keeps its title, contents in order, limits and
 * extra data, and saves a file of the contents' text followed by the end tag that EndTagUtil
 * writes (title, times, document type). Opening a file reads its end tag back, not its contents.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenSDoc")
public class ShadowSpenSDoc {
    // the text limit that SpenInputManager tells the user about
    private static final int DEFAULT_TEXT_MAX_COUNT = 30000;

    private final ArrayList<SpenContentBase> mContents = new ArrayList<>();
    private final HashMap<String, Integer> mExtraInt = new HashMap<>();
    private final HashMap<String, String> mExtraString = new HashMap<>();
    private final HashMap<String, byte[]> mExtraByteArray = new HashMap<>();
    private SpenContentText mTitle;
    private int mTextMaxCount = DEFAULT_TEXT_MAX_COUNT;
    private int mThumbnailMaxCount = Integer.MAX_VALUE;
    private int mDocumentType = 0;
    private long mCreatedTime;
    private long mModifiedTime;
    private boolean mClosed = false;

    private static boolean result(int error) {
        ShadowSpenError.setError(error);
        return error == 0;
    }

    @Implementation
    protected boolean SDoc_init(String path, String file, String temp, boolean restore,
            int openOption) {
        mTitle = new SpenContentText();
        ShadowSpenContentBase.bind(mTitle);
        mCreatedTime = mModifiedTime = System.currentTimeMillis();
        if (file != null && new File(file).exists()) {
            EndTagUtil tag = new EndTagUtil(null);
            try {
                tag.parse(file, true);
            } catch (IOException e) {
                return result(11);
            } catch (SpenSDocUnsupportedVersionException e) {
                return result(12);
            } catch (SpenSDocUnsupportedFileException e) {
                return result(13);
            }
            mTitle.setText(tag.getTitle());
            mTitle.setSpan(tag.getTitleSpan());
            mCreatedTime = tag.getCreatedTime();
            mModifiedTime = tag.getModifiedTime();
            mDocumentType = tag.getDocumentType();
        }
        return result(0);
    }

    @Implementation
    protected boolean SDoc_close() {
        mClosed = true;
        return result(0);
    }

    @Implementation
    protected boolean SDoc_isClosed() {
        return mClosed;
    }

    @Implementation
    protected SpenContentText SDoc_getTitle() {
        return mTitle;
    }

    @Implementation
    protected long SDoc_getCreatedTime() {
        return mCreatedTime;
    }

    @Implementation
    protected long SDoc_getModifiedTime() {
        return mModifiedTime;
    }

    @Implementation
    protected boolean SDoc_setDocumentType(int type) {
        mDocumentType = type;
        return result(0);
    }

    @Implementation
    protected int SDoc_getDocumentType() {
        return mDocumentType;
    }

    @Implementation
    protected boolean SDoc_appendContent(SpenContentBase content) {
        return SDoc_insertContent(content, mContents.size());
    }

    /** Refuses a text past the text limit (21) and a picture past the thumbnail limit (20). */
    @Implementation
    protected boolean SDoc_insertContent(SpenContentBase content, int position) {
        if (content == null) {
            return result(7);
        }
        if (position < 0 || position > mContents.size()) {
            return result(3);
        }
        if (content.getType() == SpenContentBase.TYPE_TEXT
                && SDoc_getTextLength() + content.getLength() > mTextMaxCount) {
            return result(21);
        }
        if (isThumbnail(content) && SDoc_getThumbnailCount() >= mThumbnailMaxCount) {
            return result(20);
        }
        ShadowSpenContentBase.bind(content);
        mContents.add(position, content);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeContent(SpenContentBase content) {
        int index = indexOf(content);
        if (index < 0) {
            return result(7);
        }
        mContents.remove(index);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeAllContent() {
        mContents.clear();
        return result(0);
    }

    @Implementation
    protected int SDoc_getContentCount() {
        return mContents.size();
    }

    @Implementation
    protected SpenContentBase SDoc_getContent(int position) {
        if (position < 0 || position >= mContents.size()) {
            result(3);
            return null;
        }
        return mContents.get(position);
    }

    @Implementation
    protected ArrayList<SpenContentBase> SDoc_getContentList() {
        return new ArrayList<>(mContents);
    }

    @Implementation
    protected int SDoc_getContentIndex(SpenContentBase content) {
        return indexOf(content);
    }

    @Implementation
    protected boolean SDoc_setThumbnailMaxCount(int max) {
        mThumbnailMaxCount = max;
        return result(0);
    }

    @Implementation
    protected int SDoc_getThumbnailMaxCount() {
        return mThumbnailMaxCount;
    }

    /** The contents shown as a picture: image, handwriting, drawing, PDF and video. */
    @Implementation
    protected int SDoc_getThumbnailCount() {
        int count = 0;
        for (SpenContentBase content : mContents) {
            if (isThumbnail(content)) {
                count++;
            }
        }
        return count;
    }

    @Implementation
    protected boolean SDoc_setTextMaxCount(int max) {
        mTextMaxCount = max;
        return result(0);
    }

    @Implementation
    protected int SDoc_getTextMaxCount() {
        return mTextMaxCount;
    }

    /** The length of the text contents together, without the title. */
    @Implementation
    protected int SDoc_getTextLength() {
        int length = 0;
        for (SpenContentBase content : mContents) {
            if (content.getType() == SpenContentBase.TYPE_TEXT) {
                length += content.getLength();
            }
        }
        return length;
    }

    @Implementation
    protected boolean SDoc_save2(String filePath, boolean paraDeleting) {
        return save(filePath, 0, 0);
    }

    @Implementation
    protected boolean SDoc_save4(String filePath, boolean paraDeleting, long ct, long mt) {
        return save(filePath, ct, mt);
    }

    @Implementation
    protected boolean SDoc_setExtraDataInt(String key, int x) {
        mExtraInt.put(key, x);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_setExtraDataString(String key, String x) {
        mExtraString.put(key, x);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_setExtraDataByteArray(String key, byte[] x, int len) {
        mExtraByteArray.put(key, x);
        return result(0);
    }

    @Implementation
    protected int SDoc_getExtraDataInt(String key) {
        Integer x = mExtraInt.get(key);
        return x == null ? 0 : x;
    }

    @Implementation
    protected String SDoc_getExtraDataString(String key) {
        return mExtraString.get(key);
    }

    @Implementation
    protected byte[] SDoc_getExtraDataByteArray(String key) {
        return mExtraByteArray.get(key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataInt(String key) {
        return mExtraInt.containsKey(key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataString(String key) {
        return mExtraString.containsKey(key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataByteArray(String key) {
        return mExtraByteArray.containsKey(key);
    }

    @Implementation
    protected boolean SDoc_removeExtraDataInt(String key) {
        mExtraInt.remove(key);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeExtraDataString(String key) {
        mExtraString.remove(key);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeExtraDataByteArray(String key) {
        mExtraByteArray.remove(key);
        return result(0);
    }

    private int indexOf(SpenContentBase content) {
        for (int i = 0; i < mContents.size(); i++) {
            if (mContents.get(i) == content) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isThumbnail(SpenContentBase content) {
        switch (content.getType()) {
            case SpenContentBase.TYPE_IMAGE:
            case SpenContentBase.TYPE_HANDWRITING:
            case SpenContentBase.TYPE_DRAWING:
            case SpenContentBase.TYPE_PDF:
            case SpenContentBase.TYPE_VIDEO:
                return true;
            default:
                return false;
        }
    }

    /** Times of 0 or less: the created time kept and the time of the save. */
    private boolean save(String filePath, long ct, long mt) {
        StringBuilder body = new StringBuilder();
        for (SpenContentBase content : mContents) {
            if (content.getText() != null) {
                body.append(content.getText()).append('\n');
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        EndTagUtil tag = new EndTagUtil(null);
        tag.setTitle(mTitle.getText());
        tag.setTitleSpan(mTitle.getSpan());
        tag.setDocumentType(mDocumentType);
        tag.setUncompressedSize(bytes.length);
        tag.setCreatedTime(ct > 0 ? ct : mCreatedTime);
        if (mt > 0) {
            tag.setModifiedTime(mt);
        }
        try {
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                out.write(bytes);
            }
            tag.writeBytes(filePath, true);
        } catch (IOException e) {
            return result(11);
        }
        mCreatedTime = tag.getCreatedTime();
        mModifiedTime = tag.getModifiedTime();
        return result(0);
    }
}
