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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the composer engine's document: keeps its title, contents in order, limits, extra
 * data, favorite, reminders, search data (its own and by path), content listeners, cursor, selected
 * region and lock (over the document type). Its init makes the engine's cache folder, SPenSDK30, in
 * the folder it is given, and in it the document's own cache folder, named after its file. It saves
 * a file of its contents (count, then each one's type and fields) followed by the end tag that
 * EndTagUtil writes (title, times, document type, favorite, reminders, the contents' size as
 * uncompressed size); opening a file reads both back. A save writes a file beside the target and
 * moves it in place; stopSave while a save runs (on another thread) stops it before the move, with
 * 22 and the target as it was, and changes nothing when no save runs. quickSave saves to the file
 * it was opened with; a content list is backed up and restored in the same form. An edit (a content
 * added or removed, a text changed) marks it changed until clearChangedFlag or a save; closed with
 * such an edit, it leaves its copy (UNSAVED_FILE) in its cache folder, unless reserveDiscard is on,
 * and then it removes that copy and keeps the folder. Opened with restore, it reads that copy, when
 * there is one, instead of the file, and is changed. discard removes the cache folder.
 * Bound files are copies in the cache folder, kept by id with a count of references. As the engine
 * does, it calls its listeners when a content is added or removed and when the text of a content or
 * of the title (index -1) changes (CHANGED_TEXT, with no history positions), and tells the text
 * listener when the title, or the text contents together, are past the text limit.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenSDoc")
public class ShadowSpenSDoc {
    // the text limit that SpenInputManager tells the user about
    private static final int DEFAULT_TEXT_MAX_COUNT = 30000;

    // the cache folder that init makes in the folder it is given
    static final String CACHE_DIR = "SPenSDK30";
    // in a document's cache folder: the document as it was closed with edits not saved
    static final String UNSAVED_FILE = "unsaved.sdoc";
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
    // the file the document was opened with: quickSave writes it, its path names the cache folder
    private String mFile;
    private File mCacheFolder;
    private boolean mFavorite = false;
    private ArrayList<SpenSDoc.ReminderData> mReminders = new ArrayList<>();
    private ArrayList<SpenSDoc.SearchData> mSearchData = new ArrayList<>();
    private final HashMap<String, ArrayList<SpenSDoc.SearchData>> mPathSearchData = new HashMap<>();
    // set by an edit (a content added or removed, a text changed), cleared by a save
    // and by clearChangedFlag
    private boolean mChanged = false;
    // set by reserveDiscard: close keeps no copy of edits not saved
    private boolean mReserveDiscard = false;
    // stopSave asked the save that runs to stop; each save clears it as it starts. Guarded by
    // mSaveLock, as a save and stopSave may run on different threads
    private final Object mSaveLock = new Object();
    private boolean mStopSave = false;
    private SpenSDoc.ContentTextChangedListener mTextListener;
    // bound files by id: the copy's path in the cache folder and its count of references
    private final HashMap<Integer, String> mBoundPaths = new HashMap<>();
    private final HashMap<Integer, Integer> mBoundReferences = new HashMap<>();
    private int mLastBoundId = 0;

    private static boolean result(int error) {
        ShadowSpenError.setError(error);
        return error == 0;
    }

    /** The cache folder of the document of a file: in SPenSDK30, named after the file's path. */
    static File cacheFolder(String path, String file) {
        return new File(new File(path, CACHE_DIR),
                Integer.toHexString(new File(file).getAbsolutePath().hashCode()));
    }

    /** Deletes a file, or a folder with all it holds; true when it is gone. */
    static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    @Implementation
    protected boolean SDoc_init(String path, String file, String temp, boolean restore,
            int openOption) {
        mFile = file;
        mCacheFolder = cacheFolder(path, file);
        // SPenSDK30 with the document's folder in it
        mCacheFolder.mkdirs();
        mTitle = new SpenContentText();
        ShadowSpenContentBase.bind(mTitle, this);
        mCreatedTime = mModifiedTime = System.currentTimeMillis();
        File unsaved = new File(mCacheFolder, UNSAVED_FILE);
        // restored: the copy that a close with edits not saved left, else the file
        boolean restored = restore && unsaved.exists();
        String source = restored ? unsaved.getPath() : file;
        if (source != null && new File(source).exists()) {
            EndTagUtil tag = new EndTagUtil(null);
            try {
                tag.parse(source, true);
                readContents(source);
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
            mFavorite = tag.isFavorite();
            mReminders = ShadowSpenSDocFile.reminders(tag.getReminderData());
        }
        // restored edits are still not saved
        mChanged = restored;
        return result(0);
    }

    /**
     * Leaves the document in its cache folder if it has edits not saved and no discard is reserved,
     * else removes that copy; the cache folder stays.
     */
    @Implementation
    protected boolean SDoc_close() {
        File unsaved = new File(mCacheFolder, UNSAVED_FILE);
        if (mChanged && !mReserveDiscard) {
            if (!save(unsaved.getPath(), 0, 0)) {
                return false;
            }
        } else {
            unsaved.delete();
        }
        mClosed = true;
        return result(0);
    }

    @Implementation
    protected boolean SDoc_reserveDiscard(boolean reserve) {
        mReserveDiscard = reserve;
        return result(0);
    }

    /** Closes the document and removes its cache folder. */
    @Implementation
    protected boolean SDoc_discard() {
        delete(mCacheFolder);
        mClosed = true;
        return result(0);
    }

    @Implementation
    protected String SDoc_getCachePath() {
        return mCacheFolder.getPath();
    }

    @Implementation
    protected boolean SDoc_setFavorite(boolean favorite) {
        mFavorite = favorite;
        return result(0);
    }

    @Implementation
    protected boolean SDoc_isFavorite() {
        return mFavorite;
    }

    @Implementation
    protected boolean SDoc_setReminderData(ArrayList<SpenSDoc.ReminderData> reminder) {
        mReminders = new ArrayList<>(reminder);
        return result(0);
    }

    @Implementation
    protected ArrayList<SpenSDoc.ReminderData> SDoc_getReminderData() {
        return new ArrayList<>(mReminders);
    }

    @Implementation
    protected boolean SDoc_setSearchData(ArrayList<SpenSDoc.SearchData> search) {
        mSearchData = new ArrayList<>(search);
        return result(0);
    }

    @Implementation
    protected ArrayList<SpenSDoc.SearchData> SDoc_getSearchData() {
        return new ArrayList<>(mSearchData);
    }

    @Implementation
    protected boolean SDoc_setSearchData2(String path, ArrayList<SpenSDoc.SearchData> search) {
        mPathSearchData.put(path, new ArrayList<>(search));
        return result(0);
    }

    /** The search data kept for the path, none if it has none. */
    @Implementation
    protected ArrayList<SpenSDoc.SearchData> SDoc_getSearchData2(String path) {
        ArrayList<SpenSDoc.SearchData> search = mPathSearchData.get(path);
        return search == null ? new ArrayList<SpenSDoc.SearchData>() : new ArrayList<>(search);
    }

    @Implementation
    protected boolean SDoc_isContentChanged() {
        return mChanged;
    }

    /** All edits here come through the app's calls, so this answers as isContentChanged. */
    @Implementation
    protected boolean SDoc_isContentChangedByApp() {
        return mChanged;
    }

    @Implementation
    protected boolean SDoc_clearChangedFlag() {
        mChanged = false;
        return result(0);
    }

    @Implementation
    protected boolean SDoc_setContentTextChangedListener(
            SpenSDoc.ContentTextChangedListener listener) {
        mTextListener = listener;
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
        mChanged = true;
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
        mChanged = true;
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
            mChanged = true;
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

    /**
     * A text content or the title told of a change of its text; the text listener hears when the
     * title, or the text contents together, are past the text limit.
     */
    void onTextChanged(SpenContentBase content) {
        mChanged = true;
        for (SpenSDoc.ContentEventListener listener : listeners()) {
            listener.onContentChanged(mReal, list(content), list(indexOf(content)),
                    list(SpenSDoc.ContentEventListener.CHANGED_TEXT), new ArrayList<Integer>());
        }
        if (mTextListener == null || !(content instanceof SpenContentText)) {
            return;
        }
        if (content == mTitle) {
            if (mTitle.getLength() > mTextMaxCount) {
                mTextListener.onExceedSDocTitleLimit(mReal, mTitle, true);
            }
        } else if (SDoc_getTextLength() > mTextMaxCount) {
            mTextListener.onExceedSDocTextLimit(mReal, (SpenContentText) content, true);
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

    /** Copies the file into the cache folder under a new id, with one reference. */
    @Implementation
    protected int SDoc_bindFile1(String fullPath) {
        int id = mLastBoundId + 1;
        File source = new File(fullPath);
        File copy = new File(mCacheFolder, id + "_" + source.getName());
        try {
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return -1;
        }
        mLastBoundId = id;
        mBoundPaths.put(id, copy.getPath());
        mBoundReferences.put(id, 1);
        result(0);
        return id;
    }

    @Implementation
    protected int SDoc_bindFile2(int uid) {
        if (!mBoundPaths.containsKey(uid)) {
            ShadowSpenError.setError(7);
            return -1;
        }
        mBoundReferences.put(uid, mBoundReferences.get(uid) + 1);
        result(0);
        return uid;
    }

    /** Releases the bound file whose copy is at the path. */
    @Implementation
    protected boolean SDoc_releaseFile1(String fullPath) {
        for (Map.Entry<Integer, String> bound : mBoundPaths.entrySet()) {
            if (bound.getValue().equals(fullPath)) {
                return SDoc_releaseFile2(bound.getKey());
            }
        }
        return result(7);
    }

    /** Drops one reference; the copy is deleted with the last one. */
    @Implementation
    protected boolean SDoc_releaseFile2(int uid) {
        Integer references = mBoundReferences.get(uid);
        if (references == null) {
            return result(7);
        }
        if (references > 1) {
            mBoundReferences.put(uid, references - 1);
            return result(0);
        }
        mBoundReferences.remove(uid);
        return result(delete(new File(mBoundPaths.remove(uid))) ? 0 : 11);
    }

    @Implementation
    protected boolean SDoc_clearAllBoundFiles() {
        for (String path : mBoundPaths.values()) {
            delete(new File(path));
        }
        mBoundPaths.clear();
        mBoundReferences.clear();
        return result(0);
    }

    @Implementation
    protected String SDoc_getBoundFilePath(int uid) {
        String path = mBoundPaths.get(uid);
        if (path == null) {
            result(7);
        }
        return path;
    }

    /** The first of voice_001.m4a, voice_002.m4a, ... in the folder that no voice content has. */
    @Implementation
    protected String SDoc_getNewVoiceName(String path) {
        for (int number = 1; ; number++) {
            String name = new File(path, String.format(Locale.US, "voice_%03d.m4a", number))
                    .getPath();
            if (!SDoc_findVoiceName(name)) {
                return name;
            }
        }
    }

    /** Whether a voice content of the document has the file attached. */
    @Implementation
    protected boolean SDoc_findVoiceName(String path) {
        for (SpenContentBase content : mContents) {
            if (content instanceof SpenContentVoice
                    && path.equals(((SpenContentVoice) content).getAttachedFile())) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean SDoc_save2(String filePath, boolean paraDeleting) {
        return save(filePath, 0, 0);
    }

    /** Saves to the file the document was opened with. */
    @Implementation
    protected boolean SDoc_quickSave() {
        return save(mFile, 0, 0);
    }

    /** Asks the save that runs, if one does, to stop. */
    @Implementation
    protected boolean SDoc_stopSave() {
        synchronized (mSaveLock) {
            mStopSave = true;
        }
        return result(0);
    }

    /** Writes the contents as save does: count, then each one's type and fields. */
    @Implementation
    protected boolean SDoc_backupContentList(ArrayList<SpenContentBase> contentList, String path) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            writeContents(out, contentList);
        } catch (IOException e) {
            return result(11);
        }
        return result(0);
    }

    /** New contents, not in the document, read from what backupContentList wrote. */
    @Implementation
    protected ArrayList<SpenContentBase> SDoc_restoreContentList(String path) {
        ArrayList<SpenContentBase> contents;
        try {
            contents = readContentList(path);
        } catch (IOException e) {
            result(11);
            return null;
        } catch (SpenSDocUnsupportedFileException e) {
            result(13);
            return null;
        }
        result(0);
        return contents;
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
        for (SpenContentBase content : readContentList(file)) {
            // as opened, a content has no change of its own
            Shadow.<ShadowSpenContentBase>extract(content).ContentBase_clearChangedFlag();
            ShadowSpenContentBase.bind(content, this);
            mContents.add(content);
        }
    }

    /** New contents read from the start of a file: count, then each one's type and fields. */
    private static ArrayList<SpenContentBase> readContentList(String file)
            throws IOException, SpenSDocUnsupportedFileException {
        ArrayList<SpenContentBase> contents = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                SpenContentBase content = newContent(in.readInt());
                Shadow.<ShadowSpenContentBase>extract(content).read(in);
                contents.add(content);
            }
        }
        return contents;
    }

    private static void writeContents(DataOutputStream out, ArrayList<SpenContentBase> contents)
            throws IOException {
        out.writeInt(contents.size());
        for (SpenContentBase content : contents) {
            out.writeInt(content.getType());
            Shadow.<ShadowSpenContentBase>extract(content).write(out);
        }
    }

    /**
     * Times of 0 or less: the created time kept and the time of the save. Writes a file beside the
     * target and moves it in place, unless stopSave asked the save to stop (22).
     */
    private boolean save(String filePath, long ct, long mt) {
        synchronized (mSaveLock) {
            mStopSave = false;
        }
        EndTagUtil tag = new EndTagUtil(null);
        tag.setTitle(mTitle.getText());
        tag.setTitleSpan(mTitle.getSpan());
        tag.setDocumentType(mDocumentType);
        tag.setFavorite(mFavorite);
        tag.setReminderData(ShadowSpenSDocFile.tagReminders(mReminders));
        tag.setCreatedTime(ct > 0 ? ct : mCreatedTime);
        if (mt > 0) {
            tag.setModifiedTime(mt);
        }
        File written = new File(filePath + ".saving");
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(body);
            writeContents(data, mContents);
            tag.setUncompressedSize(body.size());
            try (FileOutputStream out = new FileOutputStream(written)) {
                body.writeTo(out);
            }
            tag.writeBytes(written.getPath(), true);
            synchronized (mSaveLock) {
                if (mStopSave) {
                    written.delete();
                    return result(22);
                }
                Files.move(written.toPath(), new File(filePath).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            written.delete();
            return result(11);
        }
        mCreatedTime = tag.getCreatedTime();
        mModifiedTime = tag.getModifiedTime();
        mChanged = false;
        return result(0);
    }
}
