/*
 * Wraps a native SDoc note document behind JNI. Nearly every public method calls a private native
 * SDoc_ method and treats a false, null or -1 result as failure. It then reads the code from
 * SpenError.getError() and turns it into an exception: 11 becomes IOException and 19 becomes
 * SpenAlreadyClosedException. Opening goes through init: preConstruct reads the file's end tag
 * and, for an encrypted locked document, decrypts it into a temporary copy; SDoc_init then opens
 * that copy, and postConstruct deletes it. Saving a locked document writes a temporary file beside
 * the target, encrypts it with LockUtil and moves it over the target with forceRenameTo.
 */
package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenExceedImageLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocCancelException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance has a native document only after a constructor's SDoc_init call has returned true.
 * The private constructor that takes just a Context never calls SDoc_init.
 */
public class SpenSDoc {

    private static final String TAG = "SpenSDoc";

    // Document type, also available in EndTag
    private static final int UNLOCKED_SDOC = 0;
    /**
     * preConstruct and every save method compare the document type against LOCKED_SDOC (1) to
     * decide whether the file on disk is encrypted with LockUtil.
     */
    private static final int LOCKED_SDOC = 1;
    private static final int LOCKED_SPD = 2;
    private static final int LOCKED_SNB = 3;
    private static final int LOCKED_TMEMO = 4;

    /**
     * Starts at 0 and is set to -1 by a successful close or discard, and by finalize. close and
     * discard reach the native side only while it is not -1.
     */
    private int mHandle = 0;

    /**
     * For a LOCKED_SDOC file, init's confirmResult must equal this string, or preConstruct throws
     * SpenSDocInvalidPasswordException before it looks at the password.
     */
    private static final String EXTRA_VALUE_LOCK_CONFIRMED = "CONFIRMED_PASSWORD";

    /**
     * Appended to the app's files directory to form mTempDirPath. The directory is created with
     * File.mkdir, which makes only the last path component, so its SPenSDK30 parent must already
     * exist or the open or save fails with IOException.
     */
    private static final String SDOC_TEMP_PATH = "/SPenSDK30/SdocTemp";
    // Temp path of the decrypted copy of a locked file
    private String mTempFilePath = null;
    // Temp directory holding decrypted copies
    private String mTempDirPath = null;

    /**
     * registContentListener hands an implementation to the native side under an integer cookie,
     * and unregistContentListener removes it by the same cookie. The callbacks arrive from the
     * native side with parallel lists of contents and indices.
     */
    public interface ContentEventListener {
        int CHANGED_CONTENT = 0;
        int CHANGED_TASK = 1;
        int CHANGED_TEXT = 2;

        void onContentAdded(SpenSDoc document, ArrayList<SpenContentBase> etc,
                ArrayList<Integer> indices);

        void onContentChanged(SpenSDoc document, ArrayList<SpenContentBase> content,
                ArrayList<Integer> indices, ArrayList<Integer> types, ArrayList<Integer> changes);

        void onContentRemoved(SpenSDoc document, ArrayList<SpenContentBase> content,
                ArrayList<Integer> indices);

        void onThumbnailAddable(SpenSDoc document, boolean addable);
    }

    /**
     * Installed through setContentTextChangedListener, which passes it to the native side. The
     * overLength flag in each callback is supplied by that side.
     */
    public interface ContentTextChangedListener {
        void onExceedSDocTextLimit(SpenSDoc document, SpenContentText content, boolean overLength);
        void onExceedSDocTitleLimit(SpenSDoc document, SpenContentText content, boolean overLength);
    }

    /**
     * Plain holder exchanged with the native side by both setSearchData overloads and both
     * getSearchData overloads. The constructor sets every reference field to null, hasVisualCue to
     * false and pageWidth to 0.
     */
    public static class SearchData {

        public static final String CONTENT_TYPE_STROKE = "stroke";
        public static final String CONTENT_TYPE_TEXTBOX = "textbox";
        public static final int CONTENT_TYPE = 0;

        public String text;
        public Rect rect;
        public boolean hasVisualCue;
        public String filePath;
        public int pageWidth;
        public HashMap<Integer, String> customData;

        public SearchData() {
            hasVisualCue = false;
            rect = null;
            text = null;
            filePath = null;
            pageWidth = 0;
            customData = null;
        }

    }

    /**
     * Holder passed to setReminderData and returned by getReminderData. It defaults to a null
     * reminderUUID and a time of 0.
     */
    public static class ReminderData {
        public String reminderUUID;
        public long time;

        public ReminderData() {
            reminderUUID = null;
            time = 0;
        }
    }

    /**
     * Index and pos pair read and written by the selection and cursor methods. The no-argument
     * constructor leaves both fields at 0.
     */
    public static class CursorInfo {

        public CursorInfo() {
        }

        public CursorInfo(int _index, int _pos) {
            index = _index;
            pos = _pos;
        }

        public int index;
        public int pos;
    }

    /**
     * Releases native resources through SDoc_finalize even when close was never called.
     * super.finalize runs in the finally block, so it runs even if the native call throws.
     */
    protected void finalize() throws Throwable {
        try {
            this.SDoc_finalize();
        } finally {
            super.finalize();
        }

        mHandle = -1;
    }

    private SpenSDoc() {
    }

    /**
     * Initializes an instance with a few arguments
     *
     * @param context context
     * @param fileFullPath
     * @param confirmResult
     * @param password  password for loading locked file
     * @throws IOException
     * @throws SpenSDocUnsupportedFileException
     * @throws SpenSDocInvalidPasswordException
     * @throws SpenSDocUnsupportedVersionException
     */
    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password)
            throws IOException, SpenSDocUnsupportedFileException,
            SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException {
        // Opens with restoreUnsavedData false and mode 0. Only whether confirmResult is non-null
        // is logged, and the path is passed through logPath first. A null confirmResult makes any
        // LOCKED_SDOC file fail in preConstruct.
        Log.d(TAG, "SpenSDoc2() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath)
                + "], [" + (confirmResult != null) + "]");
        this.init(context, fileFullPath, confirmResult, password, false, 0);
    }

    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password,
            boolean restoreUnsavedData)
                    throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException,
                    SpenSDocUnsupportedVersionException, IOException {
        // Same as the four-argument form, but restoreUnsavedData is forwarded to SDoc_init and
        // mode stays 0.
        Log.d(TAG, "SpenSDoc3() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], restoreUnsavedData = [" + restoreUnsavedData + "]");
        this.init(context, fileFullPath, confirmResult, password, restoreUnsavedData, 0);
    }

    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password,
            int mode) throws SpenSDocUnsupportedFileException,
                    SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException,
                    IOException {
        // Forwards mode as SDoc_init's openOption, with restoreUnsavedData false.
        Log.d(TAG, "SpenSDoc4() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], mode = [" + mode + "]");
        this.init(context, fileFullPath, confirmResult, password, false, mode);
    }

    public SpenSDoc(Context context, String fileFullPath, String password, int mode)
            throws SpenSDocUnsupportedFileException,
            SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException,
            IOException {
        Log.d(TAG, "SpenSDoc5() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath)
                + "], mode = [" + mode + "]");
        // Supplies the confirmation string itself, so a locked file opens with just the password.
        // For example, an encrypted LOCKED_SDOC file opened with a non-empty password goes
        // straight to decryption in preConstruct.
        this.init(context, fileFullPath, EXTRA_VALUE_LOCK_CONFIRMED, password, false, mode);
    }

    private SpenSDoc(Context context, String fileFullPath, String confirmResult,
            boolean restoreUnsavedData, int mode) {
        Log.d(TAG, "SpenSDoc0() start!, fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath)
                + "], [" + (confirmResult != null) + "], restoreUnsavedData = ["
                + restoreUnsavedData + "] mode = [" + mode + "]");
        // Calls SDoc_init directly on fileFullPath with no end-tag check and no decryption, and it
        // does not set mTempDirPath. Every failure goes through throwUncheckedException, so no
        // checked exception can leave this constructor.
        boolean rtn = SDoc_init(context.getFilesDir().getAbsolutePath(), fileFullPath, confirmResult,
                restoreUnsavedData, mode);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    private SpenSDoc(Context context) throws IOException {
        // Only logs. SDoc_init is never called here.
        Log.d(TAG, "SpenSDoc1()");
    }

    /**
     * Initializes an instance with a few arguments
     *
     * @param context context
     * @param fileFullPath fully qualified path to open
     * @param confirmResult confirmation string. It can be "CONFIRMED_PASSWORD" when you want to
     *            open a password-protected document or null in other cases.
     * @param password This is used when opening a password-protected document.
     * @param restoreUnsavedData
     * @param mode open mode
     * @throws IOException IO error. Occurs when attempting to open a file without proper
     *             permissions.
     * @throws SpenSDocUnsupportedFileException This error occurs when attempting to open an
     *             unsupported file format.
     * @throws SpenSDocInvalidPasswordException This error occurs If you do not provide password
     *             when opening a password-protected file or if you provide an invalid password.
     * @throws SpenSDocUnsupportedVersionException This error occurs If you attempt to open a
     *             document saved by the latest SDK but used the earlier SDK version.
     */
    private void init(Context context, String fileFullPath, String confirmResult, String password,
            boolean restoreUnsavedData, int mode)
                    throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException,
                    SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "init() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], mode = [" + mode + "]");
        // Must be set before preConstruct, which decrypts into this directory. It stays set
        // afterwards because the locked-document save methods create the same directory.
        mTempDirPath = context.getFilesDir().getAbsolutePath() + SDOC_TEMP_PATH;
        String filePath = fileFullPath;

        // preConstruct may redirect the open. When it decrypted the file, mTempFilePath is opened
        // instead of the original path.
        this.preConstruct(fileFullPath, confirmResult, password);
        if (mTempFilePath != null) {
            filePath = mTempFilePath;
        }
        // The temp parameter of SDoc_init receives confirmResult, and the first argument is the
        // app's files directory.
        boolean rtn = SDoc_init(context.getFilesDir().getAbsolutePath(), filePath, confirmResult,
                restoreUnsavedData, mode);
        // Runs before the result is checked, so the decrypted copy is removed whether or not
        // SDoc_init succeeded.
        this.postConstruct();

        if (!rtn) {
            // Codes map as follows: 13 to unsupported file, 12 to unsupported version, 11 to
            // IOException and 19 to already closed. For example, a file the native side rejects as
            // not being SDoc yields code 13 and SpenSDocUnsupportedFileException. Any other code
            // becomes an unchecked exception from SpenError.
            int errorCode = SpenError.getError();
            switch (errorCode) {
                case 13:
                    throw new SpenSDocUnsupportedFileException(
                            "E_UNSUPPORTED_TYPE : It does not correspond to the SDoc file format");
                case 12:
                    throw new SpenSDocUnsupportedVersionException(
                            "E_UNSUPPORTED_VERSION : It can not support SDoc version");
                case 11:
                    throw new IOException();
                case 19:
                    throw new SpenAlreadyClosedException(
                            "SpenSDoc(" + this + ") is already closed");
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
                    break;
            }
        }
    }

    /**
     * Leaves mTempFilePath null for a missing file, for an end tag whose type is not LOCKED_SDOC,
     * and for a locked file that is not encrypted. In those cases init opens the original path.
     */
    private void preConstruct(String fileFullPath, String confirmResult, String password)
            throws IOException, SpenSDocUnsupportedVersionException,
            SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "preConstruct()");

        File docFile = new File(fileFullPath);
        // A missing path is logged as a new document, and nothing is parsed.
        if (!docFile.exists()) {
            Log.d(TAG, "preConstruct() - new");
        } else {
            // parse can throw IOException, SpenSDocUnsupportedFileException or
            // SpenSDocUnsupportedVersionException. For the original file these propagate to the
            // caller unchanged.
            EndTagUtil endTagUtil = new EndTagUtil(null);
            endTagUtil.parse(fileFullPath, true);

            Log.d(TAG, "preConstruct() - ct = " + endTagUtil.getCreatedTime() + ", mt = "
                    + endTagUtil.getModifiedTime());

            // Only type LOCKED_SDOC gets lock handling. Every other type value is opened as it is.
            if (endTagUtil.getDocumentType() != LOCKED_SDOC) {
                Log.d(TAG, "preConstruct() - normal");
            } else {
                Log.d(TAG, "preConstruct() - Locked file [" + endTagUtil.getDocumentType() + "], ["
                        + endTagUtil.getCurrentFormatVersion() + "], ["
                        + endTagUtil.isEncrypted() + "]");
                // Confirmation is checked before the password, so a locked file with a correct
                // password but a null or different confirmResult is still rejected.
                if (confirmResult == null || !confirmResult.equals(EXTRA_VALUE_LOCK_CONFIRMED)) {
                    throw new SpenSDocInvalidPasswordException(
                            "preConstruct() - open locked file without confirmation");
                } else {
                    // A locked file whose end tag reports it is not encrypted falls through with
                    // mTempFilePath still null, and the original file is opened directly.
                    if (endTagUtil.isEncrypted()) {
                        // An empty password is rejected the same way as null.
                        if (password == null || password.isEmpty()) {
                            throw new SpenSDocInvalidPasswordException(
                                    "preConstruct() - open locked file with no password");
                        }

                        // The directory is created on demand. A failed mkdir stops the open with
                        // IOException before anything is decrypted.
                        File spenTempPath = new File(mTempDirPath);
                        if (!spenTempPath.exists()) {
                            if (!spenTempPath.mkdir()) {
                                throw new IOException(
                                        "preConstruct() - fail to create temp directory");
                            }
                        }

                        // Keeps the base name with its leading slash, drops the extension and adds
                        // a millisecond stamp: /storage/notes/trip.sdoc becomes mTempDirPath +
                        // "/trip_" + millis + ".tmp". fileFullPath must contain a slash followed
                        // later by a dot, otherwise substring throws
                        // StringIndexOutOfBoundsException.
                        mTempFilePath = mTempDirPath + fileFullPath.substring(
                                fileFullPath.lastIndexOf("/"), fileFullPath.lastIndexOf("."))
                                + "_" + System.currentTimeMillis() + ".tmp";
                        // The outcome of decryption is judged afterwards rather than from this
                        // call, by whether an output file appears and whether it parses.
                        LockUtil.decrypt(fileFullPath, mTempFilePath, password);

                        File tempSDocFile = new File(mTempFilePath);
                        // A missing output file is treated as a failed unlock and reported as an
                        // invalid password.
                        if (!tempSDocFile.exists()) {
                            throw new SpenSDocInvalidPasswordException(
                                    "preConstruct() - fail to unlock file");
                        }

                        // Parsing the decrypted copy serves as the password check. An
                        // unsupported-file result here is reported as
                        // SpenSDocInvalidPasswordException, with the original file's format
                        // version in the message.
                        EndTagUtil tempEndTagUtil = new EndTagUtil(null);
                        try {
                            tempEndTagUtil.parse(mTempFilePath, true);
                        } catch (SpenSDocUnsupportedFileException e) {
                            // The temporary copy is deleted before rethrowing. A failed delete is
                            // only logged, so the password exception still reaches the caller.
                            if (!tempSDocFile.delete()) {
                                Log.d(TAG,
                                        "preConstruct() - fail to delete temporary file.");
                            }
                            throw new SpenSDocInvalidPasswordException("preConstruct() - decrypt fail. ["
                                    + endTagUtil.getCurrentFormatVersion() + "]");
                        } catch (IOException | SpenSDocUnsupportedVersionException e) {
                            if (!tempSDocFile.delete()) {
                                Log.d(TAG,
                                        "preConstruct() - fail to delete temporary file.");
                            }
                            throw e;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the decrypted copy if it still exists and resets mTempFilePath to null. A failed
     * delete is only logged. When preConstruct did not decrypt anything, this does nothing.
     */
    private void postConstruct() {
        if (mTempFilePath != null) {
            File tempSDocFile = new File(mTempFilePath);
            if (tempSDocFile.exists()) {
                if (!tempSDocFile.delete()) {
                    Log.d(TAG, "load() - fail to delete temporary file.");
                }
            }
            mTempFilePath = null;
        }
    }

    /**
     * Closes a SpenSDoc instance. Clears all objects in memory kept for SpenSDoc instance.
     *
     * @throws IOException IO error. This occur when attempting to close a file without proper
     *             permissions.
     */
    public void close() throws IOException {
        // If the native close fails and an exception is thrown, mHandle keeps its value, so close
        // can be tried again. After a successful close, later calls return without reaching the
        // native side.
        if (mHandle != -1) {
            boolean rtn = SDoc_close();
            if (!rtn) {
                int errorCode = SpenError.getError();
                switch (errorCode) {
                    case 11:
                        throw new IOException();
                    case 19:
                        throw new SpenAlreadyClosedException(
                                "SpenSDoc(" + this + ") is already closed.");
                    default:
                        SpenError.ThrowUncheckedException(SpenError.getError());
                        break;
                }
            }
            mHandle = -1;
        }
    }

    /**
     * Returns the current status of the document.
     *
     * @return true if this document is already closed.
     */
    public boolean isClosed() {
        // Reads the native state; mHandle is not consulted.
        return SDoc_isClosed();
    }

    /**
     * Remove a SDoc file. Clears files and objects created in memory for complete removal of
     * SpenSDoc instance.
     */
    public void discard() {
        // Guarded by mHandle like close, but no IOException is declared. Every failure other than
        // code 19 goes to SpenError as an unchecked exception.
        if (mHandle != -1) {
            boolean rtn = SDoc_discard();
            if (!rtn) {
                switch (SpenError.getError()) {
                    case 19:
                        throw new SpenAlreadyClosedException("SpenSDoc(" + this
                                + ") is already closed.");
                    default:
                        SpenError.ThrowUncheckedException(SpenError.getError());
                        break;
                }
            }
            mHandle = -1;
        }
    }

    /**
     * Reserves that a SDoc file will be clean up while leave the inflate cache on the disk.
     *
     * @param enable enable or disable the flag of reserve to clear a SDoc file.
     */
    public void reserveDiscard(boolean enable) {
        // Not guarded by mHandle. A failure, including code 19, goes through
        // throwUncheckedException.
        boolean rtn = SDoc_reserveDiscard(enable);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the SpenSDoc title.
     *
     * @return title in SpenSDoc instance
     */
    public SpenContentText getTitle() {
        // Getters like this one return the native result directly. SpenError is not consulted, so
        // a failure is not turned into an exception here.
        return SDoc_getTitle();
    }

    /**
     * Sets whether this SpenSDoc instance is marked as favorite.
     *
     * @param flag If this parameter is true, this SpenSDoc will be marked favorite. If this
     *            parameter is false, Favorite mark will be removed.
     */
    public void setFavorite(boolean flag) {
        // Setter pattern used throughout: the native call returns false on failure, and the code
        // read from SpenError picks the exception through throwUncheckedException, where code 19
        // becomes SpenAlreadyClosedException.
        boolean rtn = SDoc_setFavorite(flag);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Checks whether the SpenSDoc instance is marked as favorite.
     *
     * @return true if this SpenSDoc instance is marked as favorite.
     */
    public boolean isFavorite() {
        return SDoc_isFavorite();
    }

    /**
     * Select content from begin to end
     *
     * @param begin CursorInfo
     * @param end CursorInfo
     */
    public void selectRegion(CursorInfo begin, CursorInfo end) {
        // Null cursors are rejected before the native call, with SpenError code 7.
        if (begin == null || end == null) {
            SpenError.ThrowUncheckedException(7);
        }
        boolean rtn = SDoc_SelectRegion(begin, end);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the first position of content that is selected by SelectRegion
     *
     * @return begin cursor position
     */
    public CursorInfo getSelectedRegionBegin() {
        // The native CursorInfo is returned without a null check.
        return SDoc_getSelectedRegionBegin();
    }

    /**
     * Gets the last position of content that is selected by SelectRegion
     *
     * @return end cursor position
     */
    public CursorInfo getSelectedRegionEnd() {
        return SDoc_getSelectedRegionEnd();
    }

    /**
     * Gets the selection information.
     *
     * @return selection status. true if the selection is on
     */
    public boolean isSelected() {
        return SDoc_isSelected();
    }

    /**
     * Changes cursor position and removes selection
     *
     * @param cursor cursor position
     */
    public void setCursorPosition(CursorInfo cursor) {
        boolean rnt = SDoc_setCursorPosition(cursor);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Clear the cursor information but Selection information does not remove.
     */
    public void clearCursorPosition() {
        // Calls SDoc_clearCursorInfo. The selection state is handled separately by clearSelection.
        boolean rnt = SDoc_clearCursorInfo();
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Clears selected information.
     */
    public void clearSelection() {
        boolean rnt = SDoc_clearSelection();
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the Cursor position
     *
     * @return Cursor position
     */
    public CursorInfo getCursorPosition() {
        return SDoc_getCursorPosition();
    }

    public String getCachePath() {
        return SDoc_getCachePath();
    }

    public long getModifiedTime() {
        return SDoc_getModifiedTime();
    }

    public long getCreatedTime() {
        return SDoc_getCreatedTime();
    }

    private void addExtraZipFileList(ArrayList<String> filePathList)
            throws IOException, IllegalArgumentException {
        // zip in sdk is not implemend.
    }

    private void clearExtraZipFileList() {
        // zip in sdk is not implemend.
    }

    /**
     * The save methods branch on SDoc_getDocumentType() equalling LOCKED_SDOC (1), so the document
     * type decides whether saved output is encrypted with LockUtil.
     */
    public void setDocumentType(int docType) {
        boolean rtn = SDoc_setDocumentType(docType);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public int getDocumentType() {
        return SDoc_getDocumentType();
    }

    /**
     * Checks whether this SpenSDoc instance is locked.
     *
     * @return true if this SpenSDoc instance is locked
     */
    public boolean isLocked() {
        // Reports the native lock state. The save methods do not read it; they check the document
        // type instead.
        Log.d(TAG, "isLocked");
        return SDoc_isLocked();
    }

    /**
     * Sets whether this SpenSDoc instance is locked.
     */
    public void lock() {
        // lock and unlock only change native state and log. Neither one touches files or passwords
        // in this class.
        Log.d(TAG, "lock");
        boolean rtn = SDoc_lock();
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Sets whether this SpenSDoc instance is unlocked.
     */
    public void unlock() {
        Log.d(TAG, "unlock");
        boolean rtn = SDoc_unlock();
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Append the content at last
     *
     * @param content appended content
     * @throws SpenExceedImageLimitException the number of images exceeds the limit
     * @throws SpenExceedTextLimitException the number of text exceeds the limit
     */
    public void appendContent(SpenContentBase content) throws SpenExceedImageLimitException,
            SpenExceedTextLimitException {
        // Code 20 becomes SpenExceedImageLimitException and code 21 becomes
        // SpenExceedTextLimitException. Both are checked exceptions the caller must handle; other
        // codes become unchecked exceptions.
        boolean rtn = SDoc_appendContent(content);
        if (!rtn) {
            int errorCode = SpenError.getError();
            if (errorCode == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (errorCode == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                this.throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Insert the content at the specific position.
     *
     * @param content inserted content
     * @param position position to be inserted content
     * @throws SpenExceedImageLimitException
     * @throws SpenExceedTextLimitException
     */
    public void insertContent(SpenContentBase content, int position)
            throws SpenExceedImageLimitException, SpenExceedTextLimitException {
        // Same error mapping as appendContent. position is not range-checked in Java before it is
        // passed to the native side.
        boolean rtn = SDoc_insertContent(content, position);
        if (!rtn) {
            int errorCode = SpenError.getError();
            if (errorCode == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (errorCode == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                this.throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Remove Content
     *
     * @param content removed content
     */
    public void removeContent(SpenContentBase content) {
        boolean rtn = SDoc_removeContent(content);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Removes all content
     */
    public void removeAllContent() {
        boolean rtn = SDoc_removeAllContent();
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the count of contents they have
     *
     * @return the count of contents
     */
    public int getContentCount() {
        return SDoc_getContentCount();
    }

    /**
     * Get the content specified by the index
     *
     * @param index content's position
     * @return SpenContentBase selected content
     */
    public SpenContentBase getContent(int index) {
        // A null result counts as failure, and the native error code is passed to
        // throwUncheckedException.
        SpenContentBase content = SDoc_getContent(index);
        if (content == null) {
            this.throwUncheckedException(SpenError.getError());
        }
        return content;
    }

    /**
     * Get the list of all contents
     *
     * @return ArrayList<SpenContentBase> contentList
     */
    public ArrayList<SpenContentBase> getContentList() {
        // A null list counts as failure. Any non-null list, possibly empty, is returned as the
        // native side built it.
        ArrayList<SpenContentBase> list = SDoc_getContentList();
        if (list == null) {
            this.throwUncheckedException(SpenError.getError());
        }
        return list;
    }

    /**
     * Register Content Listener
     *
     * @param cookie integer value that will be added to all callback messages.
     * @param listener ContentEventListener
     */
    public void registContentListener(int cookie, ContentEventListener listener) {
        // The cookie identifies this registration. unregistContentListener removes the listener by
        // the same cookie.
        boolean rnt = SDoc_registContentEventListener(cookie, listener);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Unregister Content Listener
     *
     * @param cookie integer value that will be added to all callback messages.
     */
    public void unregistContentListener(int cookie) {
        boolean rnt = SDoc_unregistContentEventListener(cookie);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Set ContentTextChangedListener Callback text count to ContentTextChangedListener
     * 
     * @param listener ContentTextChangedListener
     */
    public void setContentTextChangedListener(ContentTextChangedListener listener) {
        boolean rnt = SDoc_setContentTextChangedListener(listener);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the content index specified Content position is returned
     *
     * @param content target content
     * @return target index. -2 if content is null
     */
    public int getContentIndex(SpenContentBase content) {
        // -2 is a Java-side sentinel for null content, and the native side is not called in that
        // case. Any other value, including whatever the native side returns for content it does
        // not hold, is returned unchecked.
        int index = -2;
        if (content == null) {
            Log.i(TAG, "content is null");
        } else {
            index = SDoc_getContentIndex(content);
        }
        return index;
    }

    /**
     * Get the information whether the content has been changed after save
     *
     * @return true When there is changed content
     */
    public boolean isContentChanged() {
        return SDoc_isContentChanged();
    }

    /**
     * Get the information whether the content has been changed after save by App
     *
     * @return true When there is changed content
     */
    public boolean isContentChangedByApp() {
        return SDoc_isContentChangedByApp();
    }

    /**
     * Clear the changed information of the content so that it can't get whether there is changed
     * content
     */
    public boolean clearChangedFlag() {
        // Unlike the other mutators, this returns the native boolean instead of throwing on
        // failure.
        return SDoc_clearChangedFlag();
    }

    public void setThumbnailMaxCount(int count) {
        boolean rnt = SDoc_setThumbnailMaxCount(count);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public int getThumbnailMaxCount() {
        return SDoc_getThumbnailMaxCount();
    }

    public int getThumbnailCount() {
        return SDoc_getThumbnailCount();
    }

    public void setTextMaxCount(int count) {
        boolean rnt = SDoc_setTextMaxCount(count);
        if (!rnt) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public int getTextMaxCount() {
        return SDoc_getTextMaxCount();
    }

    /**
     * Bind the File
     *
     * @param path The path you want add
     * @return Unique value of added file
     */
    public int bindFile(String path) throws IOException {
        // -1 is the failure value, and code 11 becomes IOException. Any other value is returned to
        // the caller as is.
        int rtn = SDoc_bindFile1(path);
        if (rtn == -1) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    this.throwUncheckedException(errno);
                    break;
            }
        }
        return rtn;
    }

    public int bindFile(int id) {
        // Unlike the path overload, every failure here becomes an unchecked exception.
        int rtn = SDoc_bindFile2(id);
        if (rtn == -1) {
            this.throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Release the Bind file
     */
    public void releaseFile(String path) throws IOException {
        // false means failure. Code 11 becomes IOException and other codes are unchecked.
        boolean rtn = SDoc_releaseFile1(path);
        if (!rtn) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    this.throwUncheckedException(errno);
                    break;
            }
        }
    }

    public void releaseFile(int id) {
        boolean rtn = SDoc_releaseFile2(id);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void clearAllBoundFiles() {
        boolean rtn = SDoc_clearAllBoundFiles();
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * A null path counts as failure.
     */
    public String getBoundFilePath(int id) {
        String rtn = SDoc_getBoundFilePath(id);
        if (rtn == null) {
            this.throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Writes through the native side without the LockUtil step, so this call applies no
     * encryption, even for a LOCKED_SDOC document.
     */
    public void quickSave() throws IOException {
        boolean rtn = SDoc_quickSave();
        if (!rtn) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    this.throwUncheckedException(errno);
                    break;
            }
        }
    }

    /**
     * Delegates with paraDeleting false.
     */
    public void save(String path, String password) throws IOException {
        this.save(path, password, false);
    }

    public void save(String path, String password, boolean paraDeleting) throws IOException {
        Log.d(TAG, "save2() - [" + SpenSDocUtil.logPath(path) + "]");
        String savePath = path;
        boolean rtn = true;

        // For a LOCKED_SDOC document the output first goes to a temporary file. The target at path
        // is replaced only after the native save and the encryption have both succeeded.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            // A null password fails before anything is written. An empty string is not rejected
            // here, unlike the check in preConstruct.
            if (password == null) {
                throw new IllegalArgumentException("save2() - invalid argument");
            }

            // Ensures the temp directory exists. A failed mkdir stops the save with IOException
            // before any file is written.
            File spenTempPath = new File(mTempDirPath);
            if (!spenTempPath.exists()) {
                if (!spenTempPath.mkdir()) {
                    throw new IOException("save2() - fail to create temp directory");
                }
            }

            // For path /notes/a.sdoc the native save writes /notes/a.sdoc_<millis>.tmp. That keeps
            // the temporary file in the target's directory, on the same file system, which
            // File.renameTo in forceRenameTo needs.
            savePath = path + "_" + System.currentTimeMillis() + ".tmp";

            rtn = SDoc_save2(savePath, paraDeleting);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }

            // Encrypts savePath in place. Any exception, checked or unchecked, removes the
            // temporary file and becomes IOException; if that deletion fails, the IOException from
            // deleteFile propagates instead.
            try {
                LockUtil.encrypt(savePath, password);
            } catch (Exception e) {
                File tempSDocFile = new File(savePath);
                if (tempSDocFile.exists()) {
                    deleteFile(tempSDocFile);
                }
                throw new IOException("save2() - Fail to lock file");
            }

            // Moves the encrypted file over path. An existing file at path is moved aside first
            // and deleted only after the new file is in place.
            forceRenameTo(savePath, path);
        } else {
            // Unlocked documents are saved straight to path, and password is ignored.
            rtn = SDoc_save2(savePath, paraDeleting);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }
        }
    }

    public void save(String path, String password, long ct, long mt) throws IOException,
            IllegalArgumentException {
        this.save(path, password, false, ct, mt);
    }

    /**
     * Same flow as the three-argument save, but through SDoc_save4, which also receives ct and mt
     * unchanged.
     */
    public void save(String path, String password, boolean paraDeleting, long ct, long mt)
            throws IOException, IllegalArgumentException {
        Log.d(TAG, "save4() - [" + SpenSDocUtil.logPath(path) + "]");
        String savePath = path;
        boolean rtn = true;

        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            if (password == null) {
                throw new IllegalArgumentException("save4() - invalid argument");
            }

            File spenTempPath = new File(mTempDirPath);
            if (!spenTempPath.exists()) {
                if (!spenTempPath.mkdir()) {
                    throw new IOException("save4() - fail to create temp directory");
                }
            }

            savePath = path + "_" + System.currentTimeMillis() + ".tmp";

            rtn = SDoc_save4(savePath, paraDeleting, ct, mt);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }

            try {
                LockUtil.encrypt(savePath, password);
            } catch (Exception e) {
                File tempSDocFile = new File(savePath);
                if (tempSDocFile.exists()) {
                    deleteFile(tempSDocFile);
                }
                throw new IOException("save4() - Fail to lock file");
            }

            forceRenameTo(savePath, path);
        } else {
            rtn = SDoc_save4(savePath, paraDeleting, ct, mt);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }
        }
    }

    /**
     * Same flow as the five-argument save, except that code 22 from SDoc_save4 becomes
     * SpenSDocCancelException. password is not checked for null before it reaches
     * LockUtil.encrypt; any exception from encrypt becomes IOException.
     */
    public void saveEx(String path, String password, boolean paraDeleting, long ct, long mt)
            throws IOException, IllegalArgumentException,
            SpenSDocCancelException {
        Log.d(TAG, "saveEx() - [" + SpenSDocUtil.logPath(path) + "]");
        String savePath = path;
        boolean rtn = true;

        if (SDoc_getDocumentType() == LOCKED_SDOC) {

            File spenTempPath = new File(mTempDirPath);
            if (!spenTempPath.exists()) {
                if (!spenTempPath.mkdir()) {
                    throw new IOException("saveEx() - fail to create temp directory");
                }
            }

            savePath = path + "_" + System.currentTimeMillis() + ".tmp";

            rtn = SDoc_save4(savePath, paraDeleting, ct, mt);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    case 22:
                        throw new SpenSDocCancelException("Save cancel.");
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }

            try {
                LockUtil.encrypt(savePath, password);
            } catch (Exception e) {
                File tempSDocFile = new File(savePath);
                if (tempSDocFile.exists()) {
                    deleteFile(tempSDocFile);
                }
                throw new IOException("saveEx() - Fail to lock file");
            }

            forceRenameTo(savePath, path);
        } else {
            rtn = SDoc_save4(savePath, paraDeleting, ct, mt);
            if (!rtn) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    case 22:
                        throw new SpenSDocCancelException("Save cancel.");
                    default:
                        this.throwUncheckedException(errno);
                        break;
                }
            }
        }
    }

    /**
     * Sends a stop request to the native side. saveEx is the only save here that maps a cancel
     * code (22) to SpenSDocCancelException.
     */
    public void stopSave() {
        boolean rtn = SDoc_stopSave();
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Code 11 becomes IOException. Other failures are unchecked.
     */
    public void backupContentList(ArrayList<SpenContentBase> contentList, String path)
            throws IOException {
        boolean rtn = SDoc_backupContentList(contentList, path);
        if (!rtn) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    this.throwUncheckedException(errno);
                    break;
            }
        }
    }

    /**
     * null means failure. Code 11 becomes IOException and other codes are unchecked.
     */
    public ArrayList<SpenContentBase> restoreContentList(String path) throws IOException {
        ArrayList<SpenContentBase> rtn = SDoc_restoreContentList(path);
        if (rtn == null) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    this.throwUncheckedException(errno);
                    break;
            }
        }
        return rtn;
    }

    /**
     * Int, string and byte-array extra data each have their own native set, get, has and remove
     * calls, so the same key can hold one value of each type.
     */
    public void setExtraDataInt(String key, int x) {
        boolean rtn = SDoc_setExtraDataInt(key, x);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void setExtraDataString(String key, String x) {
        boolean rtn = SDoc_setExtraDataString(key, x);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void setExtraDataByteArray(String key, byte[] x) {
        // The array length is passed explicitly. A null array is forwarded with length 0 rather
        // than rejected in Java.
        if (x != null) {
            boolean rtn = SDoc_setExtraDataByteArray(key, x, x.length);
            if (!rtn) {
                this.throwUncheckedException(SpenError.getError());
            }
        } else {
            boolean rtn = SDoc_setExtraDataByteArray(key, x, 0);
            if (!rtn) {
                this.throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * No error check on the native value. The has methods report whether a key is present.
     */
    public int getExtraDataInt(String key) {
        return SDoc_getExtraDataInt(key);
    }

    public String getExtraDataString(String key) {
        return SDoc_getExtraDataString(key);
    }

    public byte[] getExtraDataByteArray(String key) {
        return SDoc_getExtraDataByteArray(key);
    }

    public boolean hasExtraDataInt(String key) {
        return SDoc_hasExtraDataInt(key);
    }

    public boolean hasExtraDataString(String key) {
        return SDoc_hasExtraDataString(key);
    }

    public boolean hasExtraDataByteArray(String key) {
        return SDoc_hasExtraDataByteArray(key);
    }

    public void removeExtraDataInt(String key) {
        boolean rtn = SDoc_removeExtraDataInt(key);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void removeExtraDataString(String key) {
        boolean rtn = SDoc_removeExtraDataString(key);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void removeExtraDataByteArray(String key) {
        boolean rtn = SDoc_removeExtraDataByteArray(key);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * The overloads with and without a path call different natives, and neither validates its list
     * in Java.
     */
    public void setSearchData(ArrayList<SearchData> list) {
        boolean rtn = SDoc_setSearchData(list);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<SearchData> getSearchData() {
        return SDoc_getSearchData();
    }

    public void setSearchData(String path, ArrayList<SearchData> list) {
        boolean rtn = SDoc_setSearchData2(path, list);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<SearchData> getSearchData(String path) {
        return SDoc_getSearchData2(path);
    }

    /**
     * Setter with the usual false-means-failure mapping. getReminderData returns the native list
     * unchecked.
     */
    public void setReminderData(ArrayList<ReminderData> list) {
        boolean rtn = SDoc_setReminderData(list);
        if (!rtn) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<ReminderData> getReminderData() {
        return SDoc_getReminderData();
    }

    /**
     * A null name counts as failure.
     */
    public String getNewVoiceName(String path) {
        String rtn = SDoc_getNewVoiceName(path);
        if (rtn == null) {
            this.throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    public boolean findVoiceName(String path) {
        return SDoc_findVoiceName(path);
    }

    public int getTextLength() {
        return SDoc_getTextLength();
    }

    /**
     * Central mapping for unchecked failures. Code 19 becomes SpenAlreadyClosedException naming
     * this instance; every other code goes to SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int errorCode) {
        if (errorCode == 19) {
            throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errorCode);
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. If listFiles returns null, the children are skipped and the directory
     * delete then fails. The first failed delete stops with IOException, and anything already
     * removed stays gone.
     */
    private static void deleteFile(File rootPath) throws IOException {
        if (rootPath.isDirectory()) {
            File[] fileList = rootPath.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    deleteFile(file);
                }
            }
        }

        if (!rootPath.delete()) {
            throw new IOException("Fail to delete [" + LogUtil.logPath(rootPath.getPath()) + "]");
        }
    }

    /**
     * Replaces newPath with curPath using two renames, so an existing destination is moved aside
     * rather than lost if the move fails. Null arguments only log an error and return, and equal
     * paths only log.
     */
    private static void forceRenameTo(String curPath, String newPath) throws IOException {
        if (curPath == null || newPath == null) {
            Log.e(TAG, "forceRenameTo() - Invalid argument.");
        } else if (curPath.equals(newPath)) {
            Log.i(TAG, "forceRenameTo() - cur path is same as new path. [" + LogUtil.logPath(curPath)
                    + "]");
        } else {
            File curPathFile = new File(curPath);
            // The source must exist. Otherwise IOException is thrown before the destination is
            // touched.
            if (!curPathFile.exists()) {
                throw new IOException("forceRenameTo() - Fail to get current path File. ["
                        + LogUtil.logPath(curPath) + "]");
            }

            // Backup name example: /notes/a.sdoc is moved to /notes/a.sdoc_<millis>.tmp while the
            // new file takes its place.
            String newTempPath = newPath + "_" + System.currentTimeMillis() + ".tmp";

            File newTempPathFile = new File(newTempPath);
            File newPathFile = new File(newPath);
            if (newPathFile.exists()) {
                // If moving the destination aside fails, the destination is untouched and
                // IOException is thrown.
                if (!newPathFile.renameTo(newTempPathFile)) {
                    throw new IOException("forceRenameTo() - Cannot rename origin dest file ["
                            + LogUtil.logPath(newPath) + "] to [" + LogUtil.logPath(newTempPath)
                            + "]");
                }
            }

            // If this rename fails, the previous destination stays under its backup name and
            // IOException is thrown.
            if (!curPathFile.renameTo(newPathFile)) {
                throw new IOException("forceRenameTo() - Cannot rename temp file ["
                        + LogUtil.logPath(curPath) + "] to [" + LogUtil.logPath(newPath) + "]");
            }
            // The backup is deleted only after the new file is in place. deleteFile throws
            // IOException if that removal fails.
            if (newTempPathFile.exists()) {
                deleteFile(newTempPathFile);
            }
        }
    }

    public boolean isTransaction() {
        return SDoc_isTransaction();
    }

    /**
     * Callers treat a false, null or, for the bind calls, -1 result from these natives as failure
     * and read the reason from SpenError. Both callers of SDoc_init pass confirmResult as its temp
     * argument.
     */
    private native boolean SDoc_init(String path, String file, String temp, boolean restore,
            int openOption);

    private native void SDoc_finalize();

    private native boolean SDoc_discard();

    private native boolean SDoc_reserveDiscard(boolean reserve);

    private native boolean SDoc_close();

    private native boolean SDoc_isClosed();

    private native long SDoc_getCreatedTime();

    private native long SDoc_getModifiedTime();

    private native SpenContentText SDoc_getTitle();

    private native boolean SDoc_setFavorite(boolean favorite);

    private native boolean SDoc_isFavorite();

    private native boolean SDoc_SelectRegion(CursorInfo begin, CursorInfo end);

    private native CursorInfo SDoc_getSelectedRegionBegin();

    private native CursorInfo SDoc_getSelectedRegionEnd();

    private native boolean SDoc_setCursorPosition(CursorInfo cursor);

    private native boolean SDoc_clearCursorInfo();

    private native CursorInfo SDoc_getCursorPosition();

    private native boolean SDoc_isSelected();

    private native boolean SDoc_clearSelection();

    private native String SDoc_getCachePath();

    private native boolean SDoc_setDocumentType(int version);

    private native int SDoc_getDocumentType();

    private native boolean SDoc_isLocked();

    private native boolean SDoc_lock();

    private native boolean SDoc_unlock();

    private native boolean SDoc_appendContent(SpenContentBase content);

    private native boolean SDoc_insertContent(SpenContentBase content, int position);

    private native boolean SDoc_removeContent(SpenContentBase content);

    private native boolean SDoc_removeAllContent();

    private native int SDoc_getContentCount();

    private native SpenContentBase SDoc_getContent(int position);

    private native ArrayList<SpenContentBase> SDoc_getContentList();

    private native boolean SDoc_registContentEventListener(int cookie, ContentEventListener listener);

    private native boolean SDoc_unregistContentEventListener(int cookie);

    private native boolean SDoc_setContentTextChangedListener(ContentTextChangedListener listener);

    private native int SDoc_getContentIndex(SpenContentBase content);

    private native boolean SDoc_isContentChanged();

    private native boolean SDoc_isContentChangedByApp();

    private native boolean SDoc_clearChangedFlag();

    private native boolean SDoc_setThumbnailMaxCount(int max);

    private native int SDoc_getThumbnailMaxCount();

    private native int SDoc_getThumbnailCount();

    private native boolean SDoc_setTextMaxCount(int max);

    private native int SDoc_getTextMaxCount();

    private native int SDoc_bindFile1(String fullPath);

    private native int SDoc_bindFile2(int uid);

    private native boolean SDoc_releaseFile1(String fullPath);

    private native boolean SDoc_releaseFile2(int uid);

    private native boolean SDoc_clearAllBoundFiles();

    private native String SDoc_getBoundFilePath(int uid);

    private native boolean SDoc_save1(String filePath);

    private native boolean SDoc_quickSave();

    private native boolean SDoc_stopSave();

    private native boolean SDoc_isTransaction();

    private native boolean SDoc_backupContentList(ArrayList<SpenContentBase> contentList,
            String path);

    private native ArrayList<SpenContentBase> SDoc_restoreContentList(String path);

    /**
     * The save methods write through SDoc_save2 or SDoc_save4; save4 additionally receives ct and
     * mt.
     */
    private native boolean SDoc_save2(String filePath, boolean paraDeleting);

    private native boolean SDoc_save3(String filePath, long ct, long mt);

    private native boolean SDoc_save4(String filePath, boolean paraDeleting, long ct, long mt);

    private native boolean SDoc_setExtraDataInt(String key, int x);

    private native boolean SDoc_setExtraDataString(String key, String x);

    /**
     * len must equal x.length, or be 0 with a null x, which is how setExtraDataByteArray calls it.
     */
    private native boolean SDoc_setExtraDataByteArray(String key, byte[] x, int len);

    private native int SDoc_getExtraDataInt(String key);

    private native String SDoc_getExtraDataString(String key);

    private native byte[] SDoc_getExtraDataByteArray(String key);

    private native boolean SDoc_hasExtraDataInt(String key);

    private native boolean SDoc_hasExtraDataString(String key);

    private native boolean SDoc_hasExtraDataByteArray(String key);

    private native boolean SDoc_removeExtraDataInt(String key);

    private native boolean SDoc_removeExtraDataString(String key);

    private native boolean SDoc_removeExtraDataByteArray(String key);

    private native boolean SDoc_setSearchData(ArrayList<SearchData> search);

    private native ArrayList<SearchData> SDoc_getSearchData();

    private native boolean SDoc_setSearchData2(String path, ArrayList<SearchData> search);

    private native ArrayList<SearchData> SDoc_getSearchData2(String path);

    private native boolean SDoc_setReminderData(ArrayList<ReminderData> reminder);

    private native ArrayList<ReminderData> SDoc_getReminderData();

    private native String SDoc_getNewVoiceName(String path);

    private native boolean SDoc_findVoiceName(String path);

    private native int SDoc_getTextLength();

}
