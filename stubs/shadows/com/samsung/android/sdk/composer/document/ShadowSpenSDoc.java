package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stands in for the composer engine's document: keeps its title, contents in order, limits, extra
 * data, content listeners, cursor, selected region and lock (over the document type). Its init
 * makes the engine's cache folder, SPenSDK30, in the folder it is given. It saves a file of its
 * contents (count, then each one's type and text) followed by the end tag that EndTagUtil writes
 * (title, times, document type, the contents' size as uncompressed size); opening a file reads both
 * back (each content writes and reads its own fields). As the engine does, it calls its listeners when a content is added or removed and when the
 * text of a content or of the title (index -1) changes (CHANGED_TEXT, with no history positions).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenSDoc")
public class ShadowSpenSDoc {
    // the text limit that SpenInputManager tells the user about
    private static final int DEFAULT_TEXT_MAX_COUNT = 30000;

    // the cache folder that init makes in the folder it is given
    private static final String CACHE_DIR = "SPenSDK30";
    private static final int UNLOCKED_SDOC = 0;
    private static final int LOCKED_SDOC = 1;
    // an index below -1 is no place: the cursor after it is cleared
    private static final int NO_INDEX = -2;

    @RealObject
    private SpenSDoc mReal;
    private final ArrayList<SpenContentBase> mContents = new ArrayList<>();
    private final LinkedHashMap<Integer, SpenSDoc.ContentEventListener> mListeners = new LinkedHashMap<>();
    private SpenSDoc.CursorInfo mCursor = new SpenSDoc.CursorInfo(NO_INDEX, 0);
    private SpenSDoc.CursorInfo mSelectBegin = null;
    private SpenSDoc.CursorInfo mSelectEnd = null;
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
        new File(path, CACHE_DIR).mkdirs();
        mTitle = new SpenContentText();
        ShadowSpenContentBase.bind(mTitle, this);
        mCreatedTime = mModifiedTime = System.currentTimeMillis();
        if (file != null && new File(file).exists()) {
            EndTagUtil tag = new EndTagUtil(null);
            try {
                tag.parse(file, true);
                readContents(file);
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
        ShadowSpenContentBase.bind(content, this);
        mContents.add(position, content);
        for (SpenSDoc.ContentEventListener listener : listeners()) {
            listener.onContentAdded(mReal, list(content), list(position));
        }
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeContent(SpenContentBase content) {
        int index = indexOf(content);
        if (index < 0) {
            return result(7);
        }
        mContents.remove(index);
        ShadowSpenContentBase.bind(content, null);
        for (SpenSDoc.ContentEventListener listener : listeners()) {
            listener.onContentRemoved(mReal, list(content), list(index));
        }
        return result(0);
    }

    @Implementation
    protected boolean SDoc_removeAllContent() {
        ArrayList<SpenContentBase> removed = new ArrayList<>(mContents);
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < removed.size(); i++) {
            ShadowSpenContentBase.bind(removed.get(i), null);
            indices.add(i);
        }
        mContents.clear();
        if (!removed.isEmpty()) {
            for (SpenSDoc.ContentEventListener listener : listeners()) {
                listener.onContentRemoved(mReal, removed, indices);
            }
        }
        return result(0);
    }

    @Implementation
    protected boolean SDoc_registContentEventListener(int cookie,
            SpenSDoc.ContentEventListener listener) {
        mListeners.put(cookie, listener);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_unregistContentEventListener(int cookie) {
        mListeners.remove(cookie);
        return result(0);
    }

    /** A text content or the title told of a change of its text. */
    void onTextChanged(SpenContentBase content) {
        for (SpenSDoc.ContentEventListener listener : listeners()) {
            listener.onContentChanged(mReal, list(content), list(indexOf(content)),
                    list(SpenSDoc.ContentEventListener.CHANGED_TEXT), new ArrayList<Integer>());
        }
    }

    /** Moves the cursor, and the text content's own cursor there; clears the selection. */
    @Implementation
    protected boolean SDoc_setCursorPosition(SpenSDoc.CursorInfo cursor) {
        if (cursor == null) {
            return result(7);
        }
        SpenContentBase content = contentAt(cursor.index);
        if (content == null) {
            return result(3);
        }
        if (content instanceof SpenContentText && !Shadow.<ShadowSpenContentText>extract(content)
                .ContentText_setCursorPosition(cursor.pos)) {
            return false;
        }
        mCursor = new SpenSDoc.CursorInfo(cursor.index, cursor.pos);
        mSelectBegin = mSelectEnd = null;
        return result(0);
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getCursorPosition() {
        return new SpenSDoc.CursorInfo(mCursor.index, mCursor.pos);
    }

    @Implementation
    protected boolean SDoc_clearCursorInfo() {
        mCursor = new SpenSDoc.CursorInfo(NO_INDEX, 0);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_SelectRegion(SpenSDoc.CursorInfo begin, SpenSDoc.CursorInfo end) {
        if (contentAt(begin.index) == null || contentAt(end.index) == null) {
            return result(3);
        }
        mSelectBegin = new SpenSDoc.CursorInfo(begin.index, begin.pos);
        mSelectEnd = new SpenSDoc.CursorInfo(end.index, end.pos);
        return result(0);
    }

    @Implementation
    protected boolean SDoc_isSelected() {
        return mSelectBegin != null;
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getSelectedRegionBegin() {
        return mSelectBegin == null ? null : new SpenSDoc.CursorInfo(mSelectBegin.index, mSelectBegin.pos);
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getSelectedRegionEnd() {
        return mSelectEnd == null ? null : new SpenSDoc.CursorInfo(mSelectEnd.index, mSelectEnd.pos);
    }

    @Implementation
    protected boolean SDoc_clearSelection() {
        mSelectBegin = mSelectEnd = null;
        return result(0);
    }

    @Implementation
    protected boolean SDoc_isLocked() {
        return mDocumentType != UNLOCKED_SDOC;
    }

    @Implementation
    protected boolean SDoc_lock() {
        if (mDocumentType == UNLOCKED_SDOC) {
            mDocumentType = LOCKED_SDOC;
        }
        return result(0);
    }

    @Implementation
    protected boolean SDoc_unlock() {
        mDocumentType = UNLOCKED_SDOC;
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

    private ArrayList<SpenSDoc.ContentEventListener> listeners() {
        return new ArrayList<>(mListeners.values());
    }

    private static <T> ArrayList<T> list(T item) {
        return new ArrayList<>(Arrays.asList(item));
    }

    /** The title at -1, a content at its index, else null. */
    private SpenContentBase contentAt(int index) {
        if (index == -1) {
            return mTitle;
        }
        return index >= 0 && index < mContents.size() ? mContents.get(index) : null;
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

    private static SpenContentBase newContent(int type) throws SpenSDocUnsupportedFileException {
        switch (type) {
            case SpenContentBase.TYPE_TEXT:
                return new SpenContentText();
            case SpenContentBase.TYPE_IMAGE:
                return new SpenContentImage();
            case SpenContentBase.TYPE_HANDWRITING:
                return new SpenContentHandWriting();
            case SpenContentBase.TYPE_DRAWING:
                return new SpenContentDrawing();
            case SpenContentBase.TYPE_WEB:
                return new SpenContentWeb();
            case SpenContentBase.TYPE_VOICE:
                return new SpenContentVoice();
            case SpenContentBase.TYPE_PDF:
                return new SpenContentPdf();
            case SpenContentBase.TYPE_VIDEO:
                return new SpenContentVideo();
            default:
                throw new SpenSDocUnsupportedFileException("unknown content type " + type);
        }
    }

    /** Reads the contents that save wrote before the end tag. */
    private void readContents(String file) throws IOException, SpenSDocUnsupportedFileException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                SpenContentBase content = newContent(in.readInt());
                Shadow.<ShadowSpenContentBase>extract(content).read(in);
                ShadowSpenContentBase.bind(content, this);
                mContents.add(content);
            }
        }
    }

    /** Times of 0 or less: the created time kept and the time of the save. */
    private boolean save(String filePath, long ct, long mt) {
        EndTagUtil tag = new EndTagUtil(null);
        tag.setTitle(mTitle.getText());
        tag.setTitleSpan(mTitle.getSpan());
        tag.setDocumentType(mDocumentType);
        tag.setCreatedTime(ct > 0 ? ct : mCreatedTime);
        if (mt > 0) {
            tag.setModifiedTime(mt);
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(body);
            data.writeInt(mContents.size());
            for (SpenContentBase content : mContents) {
                data.writeInt(content.getType());
                Shadow.<ShadowSpenContentBase>extract(content).write(data);
            }
            tag.setUncompressedSize(body.size());
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                body.writeTo(out);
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
