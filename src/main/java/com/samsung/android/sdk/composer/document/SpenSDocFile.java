package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class for managing the SDOC file.
 */
public class SpenSDocFile {

    private static final String TAG = "SpenSDocFile";

    // Default limit size of the cache, 500MB.
    private static final int DEFAULT_CACHE_LIMIT_SIZE = 500*1024*1024;

    /**
     * Get the modified time of the SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @exception IOException An I/O error occurred while accessing the SDOC file.
     * @exception SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @exception SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @return The time at which the SDOC file was last modified, in millisecond.
     */
    public static long getModifiedTime(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException{

        final boolean isVersionCheck = true;
        // Zero is the native failure value, so a genuine timestamp of zero cannot be told apart
        // from an error. In that case the pending native error code is turned into an exception.
        long rtn = SDocFile_getModifiedTime(sdocFilePath, isVersionCheck);
        // When the error code has no mapping, throwUncheckedException hands it to SpenError, and
        // this method returns only if that call does not throw.
        if(rtn == 0L) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the modified time of the SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @param checkUnsupportedVersionException The version check flag of the SDOC file.
     * @exception IOException An I/O error occurred while accessing the SDOC file.
     * @exception SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @exception SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @return The time at which the SDOC file was last modified, in millisecond.
     */
    public static long getModifiedTime(String sdocFilePath, boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException{

        // The caller's flag is passed straight through to the native layer. The single-argument
        // overload always passes true.
        long rtn = SDocFile_getModifiedTime(sdocFilePath, checkUnsupportedVersionException);
        // Zero signals failure here as well, and the cause is read from SpenError right after the
        // native call.
        if(rtn == 0L) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the time of creation of the SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @exception IOException An I/O error occurred while accessing the SDOC file.
     * @exception SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @exception SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @return The value of the time when the SDOC file is created, in milliseconds.
     */
    public static long getCreatedTime(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        final boolean isVersionCheck = true;
        // The native layer reports failure as zero rather than throwing. The error code must be
        // read before any other native call can replace it.
        long rtn = SDocFile_getCreatedTime(sdocFilePath, isVersionCheck);
        if(rtn == 0L) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the time of creation of the SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @param checkUnsupportedVersionException The version check flag of the SDOC file.
     * @exception IOException An I/O error occurred while accessing the SDOC file.
     * @exception SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @exception SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @return The value of the time when the SDOC file is created, in milliseconds.
     */
    public static long getCreatedTime(String sdocFilePath,  boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Same contract as the one-argument form, except that the caller picks whether an
        // unsupported version is reported.
        long rtn = SDocFile_getCreatedTime(sdocFilePath, checkUnsupportedVersionException);
        if(rtn == 0L) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Check if the SDOC file can be used.
     * @param sdocFilePath The full path of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @exception SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static void checkValidity(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {

        // A false result means the file failed the native check. The specific cause is then raised
        // as the matching checked exception.
        boolean rtn = SDocFile_checkValidity(sdocFilePath);
        if(rtn == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Trim the cache so that its entire size does not exceed the specified size.
     * @param context The {@link Context} instance.
     * @param limitSize The maximum limit in bytes.
     */
    public static void trimCache(Context context, int limitSize) {
        // The cache lives under the app's internal files directory, so that path identifies the
        // cache root to the native side.
        boolean rtn = SDocFile_trimCache(context.getFilesDir().getAbsolutePath(), limitSize);
        if(rtn == false) {
            // Unlike the other methods, a failure here always goes straight to SpenError. Codes
            // 11, 12 and 13 therefore never become the checked exceptions this class raises
            // elsewhere.
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Lock the SDOC file.
     * If this method is executed, the content of SDOC file can't be modified until the {@link #unlock(String, String)} is executed.
     * @param filePath The full path of SDOC file.
     * @param password The password used to encrypt the SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @throws IllegalStateException The file is locked already.
     */
    public static void lock(String filePath, String password)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {

        Log.d(TAG, "lock()");

        // Check the parameters.
        File file = new File(filePath);
        if (!file.exists()) {
            // The file's existence is checked before the end tag is parsed, so a missing file is
            // reported as an IOException naming the path.
            throw new IOException("lock() - the file isn't exist.[" + LogUtil.logPath(filePath) + "]");
        }

        EndTagUtil endTag = new EndTagUtil(null);
        // The end tag is read first because it carries the document type, and that type decides
        // whether locking is allowed.
        endTag.parse(filePath, true);

        // Document type 0: normal, 1: locked.
        if (endTag.getDocumentType() != 0) {
            // Locking a file whose type is not 0 is refused. This prevents encrypting content that
            // is already locked a second time.
            throw new IllegalStateException("lock() - the file[" + LogUtil.logPath(filePath) + "] is locked already.");
        }

        // Change the document type to lock.
        endTag.setDocumentType(1);
        // The stored created and modified times are written back unchanged, so changing the lock
        // state does not alter the timestamps.
        endTag.setCreatedTime(endTag.getCreatedTime());
        endTag.setModifiedTime(endTag.getModifiedTime());
        // The type is set to locked before encryption runs. If encrypt then fails, the file is
        // marked locked while its content is still unencrypted.
        endTag.update(filePath);

        // Encrypt.
        LockUtil.encrypt(filePath, password);
    }

    /**
     * Unlock the SDOC file.
     * If this method is executed, the content of SDOC file can be modified by the {@link SpenSDoc}.
     * @param filePath The full path of SDOC file.
     * @param password The password to unencrypt the SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     * @throws SpenSDocInvalidPasswordException The password is invalid.
     * @throws IllegalStateException The file is not locked.
     */
    public static void unlock(String filePath, String password)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException,
            SpenSDocInvalidPasswordException {

        Log.d(TAG, "unlock()");

        // Check the parameters.
        File file = new File(filePath);
        if (!file.exists()) {
            // The existence check comes first so that parse is never given a missing path.
            throw new IOException("unlock() - the file isn't exist.[" + LogUtil.logPath(filePath) + "]");
        }

        // Check the lock state.
        EndTagUtil endTag = new EndTagUtil(null);
        endTag.parse(filePath, true);

        // Only type 1 files can be unlocked. Calling this on a normal file throws before anything
        // is changed.
        if (endTag.getDocumentType() != 1) {
            throw new IllegalStateException("lock() - the file[" + LogUtil.logPath(filePath) + "] is not locked.");
        }

        // Unencrypt.
        if (endTag.isEncrypted()) {
            // Decryption runs only when the end tag reports encryption, so a locked file without
            // encryption skips the password check entirely.
            LockUtil.decrypt(filePath, password);
        }

        // Initialize the encryption.
        endTag.removeEncryptionInfo();

        // Change the document type to normal.
        endTag.setDocumentType(0);
        // The timestamps are carried over as they are, so unlocking leaves the created and
        // modified times unchanged.
        endTag.setCreatedTime(endTag.getCreatedTime());
        endTag.setModifiedTime(endTag.getModifiedTime());
        // The start position is reset before update writes the tag. This order lets the rewritten
        // end tag match the decrypted layout.
        endTag.resetStartPosition(filePath);
        endTag.update(filePath);
    }

    /**
     * Check if a file is encrypted or not.
     * @param sdocFilePath The full path of an SDOC file.
     * @return true if encrypted, otherwise false.
     */
    public static boolean isEncrypted(String sdocFilePath) {
        return SDocFile_isEncrypted(sdocFilePath);
    }

    /**
     * Check if a file is locked or not.
     * @param sdocFilePath The full path of an SDOC file
     * @return true if locked, otherwise false.
     */
    public static boolean isLocked(String sdocFilePath) {
        return SDocFile_isLocked(sdocFilePath);
    }

    /**
     * Check if an SDOC file has unsaved cached data.
     * This method checks if cache data, which was not flushed to the file, remains in the application internal data directory.
     * @param context The {@link Context} instance
     * @param fileFullPath The full path of an SDOC file.
     * @return True if unsaved data exists in the cache; otherwise, false.
     */
    public static boolean hasUnsavedData(Context context, String fileFullPath) {
        // The cache root is resolved from the Context, which lets the native side find leftover
        // data for this particular file.
        return SDocFile_hasUnsavedData(context.getFilesDir().getAbsolutePath(), fileFullPath);
    }

    /**
     * Get a type of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file
     * @return the type of the SDOC file: 0 (normal) or 1 (locked).
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static int getDocumentType(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int rtn = SDocFile_getDocumentType(sdocFilePath);
        // -1 is the failure value because valid types are 0 (normal) and 1 (locked).
        if(rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the title of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return The title of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static String getTitle(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        boolean isVersionCheck = true;
        // The one-argument overload always asks for an unsupported version to be reported.
        return getTitle(sdocFilePath, isVersionCheck);
    }

    /**
     * Get the title of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @param checkUnsupportedVersionException The version check flag of the SDOC file.
     * @return The title of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static String getTitle(String sdocFilePath, boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        String rtn = SDocFile_getTitle(sdocFilePath, checkUnsupportedVersionException);
        // A null title signals failure. A successful call therefore never returns null.
        if(rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the title span of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return The title span of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static ArrayList<SpenTextSpan> getTitleSpan(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        boolean isVersionCheck = true;
        // Version checking is always enabled for this overload.
        return getTitleSpan(sdocFilePath, isVersionCheck);
    }

    /**
     * Get the title span of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @param checkUnsupportedVersionException The version check flag of the SDOC file.
     * @return The title span of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static ArrayList<SpenTextSpan> getTitleSpan(String sdocFilePath, boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        ArrayList<SpenTextSpan> rtn = SDocFile_getTitleSpan(sdocFilePath, checkUnsupportedVersionException);
        // A null list means failure. An empty list is a valid result that means the file has no
        // spans.
        if(rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Set the reminder to an SDOC file.
     * @param sdocFilePath The full path of SDOC file that you want to set a reminder.
     * @param dataList The list of reminder data.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static void setReminderData(String sdocFilePath, ArrayList<SpenSDoc.ReminderData> dataList)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // A false result maps the native error code to an exception. The reminder data is handed
        // over as given.
        boolean rtn = SDocFile_setReminderData(sdocFilePath, dataList);
        if(rtn == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the reminder data in an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return The list of {@link SpenSDoc.ReminderData}.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static ArrayList<SpenSDoc.ReminderData> getReminderData(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        ArrayList<SpenSDoc.ReminderData> rtn = SDocFile_getReminderData(sdocFilePath);
        // Null means failure, while an empty list is a valid result.
        if(rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Set or reset the favorite value of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @param flag Setting value of the favorite.
     * The value can be one of the following values:
     * TRUE (Favorite) or
     * FALSE (Not favorite).
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static void setFavorite(String sdocFilePath, boolean flag)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // A false result is mapped to an exception. Success returns nothing.
        boolean rtn = SDocFile_setFavorite(sdocFilePath, flag);
        if(rtn == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Get the favorite information of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return TRUE (Favorite) or FALSE (Not favorite).
     */
    public static boolean isFavorite(String sdocFilePath) {
        // This call never throws, so a failure cannot be told apart from a file that is not a
        // favorite.
        return SDocFile_isFavorite(sdocFilePath);
    }

    /**
     * Get the format version of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return The format version of an SDOC file.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static int getFormatVersion(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int rtn = SDocFile_getFormatVersion(sdocFilePath);
        // -1 is the failure value and is passed on as an exception.
        if(rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Get the uncompressed size of an SDOC file.
     * @param sdocFilePath The full path of an SDOC file.
     * @return An uncompressed size of an SDOC file in byte.
     * @throws IOException An I/O error occurred while accessing the SDOC file.
     * @throws SpenSDocUnsupportedFileException It is no SDOC file with the specified name.
     * @throws SpenSDocUnsupportedVersionException Unsupported version of the SDOC file.
     */
    public static long getUncompressedSize(String sdocFilePath)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {

        long rtn = SDocFile_getUncompressedSize(sdocFilePath);
        // -1 is the failure value. A size of zero is still returned as a valid result.
        if(rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Force to delete the cache directory.
     * @param context The {@link Context} instance
     * @param fileFullPath The full path of an SDOC file
     * @return true (success) or false (failure).
     * @throws IOException An I/O error occurred while deleting the cache directory.
     */
    public static boolean deleteCacheDirectory(Context context, String fileFullPath)
            throws IOException {
        boolean rtn = SDocFile_deleteCacheDirectory(context.getFilesDir().getAbsolutePath(), fileFullPath);
        if(rtn == false) {
            int errno = SpenError.getError();
            switch(errno) {
                // Code 11 becomes an IOException, matching the mapping in throwUncheckedException.
                // Every other code is passed to SpenError.
                case 11:
                    throw new IOException();

                default:
                    SpenError.ThrowUncheckedException(errno);
                    break;
            }
        }
        // This returns true on success. It returns false only if SpenError does not throw for the
        // code.
        return rtn;
    }

    /**
     * Check if the cache directory can be used for a specified file.
     * @param context The {@link Context} instance
     * @param fileFullPath The full path of an SDOC file.
     * @param mode The open mode.
     * @return true (available) or false (unavailable).
     */
    public static boolean isCacheAvailable(Context context, String fileFullPath, int mode) {
        // Open failures are not raised as exceptions here. The result is simply passed back to the
        // caller.
        boolean isAvailable = SDocFile_isCacheAvailable(context.getFilesDir().getAbsolutePath(), fileFullPath, mode);
        return isAvailable;
    }

    // Throw the exception matching the native error code.
    private static void throwUncheckedException(int errno)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Native error codes are mapped to exceptions: 11 to IOException, 12 to an unsupported
        // version, 13 to an unsupported file, and 19 to already closed.
        switch(errno) {
            case 11:
                throw new IOException();

            case 19:
                // Unlike the other cases, SpenAlreadyClosedException does not appear in this
                // method's throws list.
                throw new SpenAlreadyClosedException("SpenSDocFile is already closed");

            case 13:
                throw new SpenSDocUnsupportedFileException(
                        "E_UNSUPPORTED_TYPE : It does not correspond to the SDoc file format");

            case 12:
                throw new SpenSDocUnsupportedVersionException("E_UNSUPPORTED_VERSION : code version can note support this file");

            default:
                // Codes not listed above are left to SpenError. If it does not throw, this method
                // returns and the caller goes on.
                SpenError.ThrowUncheckedException(errno);
                break;
        }
    }

    //////////////////////////////////////////
    // Native methods
    /////////////////////////////////////////
    private static native boolean SDocFile_trimCache(String cacheDir, int limitSize);
    private static native long SDocFile_getModifiedTime(String sdocPath, boolean isVersionCheck);
    private static native long SDocFile_getCreatedTime(String sdocPath, boolean isVersionCheck);
    private static native int SDocFile_getDocumentType(String sdocPath);
    private static native boolean SDocFile_hasUnsavedData(String cacheDir, String sdocPath);
    private static native String SDocFile_getTitle(String sdocPath, boolean isVersionCheck);
    private static native ArrayList<SpenTextSpan> SDocFile_getTitleSpan(String sdocPath, boolean isVersionCheck);
    private static native boolean SDocFile_setReminderData(String sdocPath, ArrayList<SpenSDoc.ReminderData> data);
    private static native ArrayList<SpenSDoc.ReminderData> SDocFile_getReminderData(String sdocPath);
    private static native boolean SDocFile_setFavorite(String sdocPath, boolean on);
    private static native boolean SDocFile_isFavorite(String sdocPath);
    private static native int SDocFile_getFormatVersion(String sdocPath);
    private static native long SDocFile_getUncompressedSize(String sdocPath);
    private static native boolean SDocFile_isEncrypted(String sdocPath);
    private static native boolean SDocFile_isLocked(String sdocPath);
    private static native boolean SDocFile_checkValidity(String sdocPath);
    private static native boolean SDocFile_deleteCacheDirectory(String cacheDir, String sdocPath);
    private static native boolean SDocFile_isCacheAvailable(String cacheDir, String sdocPath, int readMode);
}
