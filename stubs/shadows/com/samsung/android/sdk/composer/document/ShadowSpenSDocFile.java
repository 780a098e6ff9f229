package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.ReminderDataUtil;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stands in for the composer engine's file reader: answers from the file's end tag, read with
 * EndTagUtil; a file it can't read leaves 11 (I/O), 12 (version) or 13 (not a document). Favorite
 * and reminders are written into that end tag, its times kept. The cache calls look at the
 * document's cache folder in SPenSDK30 (ShadowSpenSDoc.cacheFolder): it has unsaved data when a
 * document closed with edits not saved left its copy there, and it can be used while it is there;
 * trimming removes the least recently changed documents' cache folders until the cache fits.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenSDocFile")
public class ShadowSpenSDocFile {

    private static EndTagUtil read(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = new EndTagUtil(null);
        int error = 0;
        try {
            tag.parse(sdocPath, isVersionCheck);
        } catch (IOException e) {
            error = 11;
        } catch (SpenSDocUnsupportedVersionException e) {
            error = 12;
        } catch (SpenSDocUnsupportedFileException e) {
            error = 13;
        }
        ShadowSpenError.setError(error);
        return error == 0 ? tag : null;
    }

    private static boolean update(String sdocPath, EndTagUtil tag) {
        // set again, the read times count as given, so the update keeps them instead of stamping now
        tag.setCreatedTime(tag.getCreatedTime());
        tag.setModifiedTime(tag.getModifiedTime());
        try {
            tag.update(sdocPath);
        } catch (IOException e) {
            ShadowSpenError.setError(11);
            return false;
        }
        return true;
    }

    @Implementation
    protected static boolean SDocFile_checkValidity(String sdocPath) {
        return read(sdocPath, true) != null;
    }

    @Implementation
    protected static ArrayList<SpenTextSpan> SDocFile_getTitleSpan(String sdocPath,
            boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        if (tag == null) {
            return null;
        }
        return tag.getTitleSpan() == null ? new ArrayList<SpenTextSpan>() : tag.getTitleSpan();
    }

    @Implementation
    protected static int SDocFile_getFormatVersion(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag == null ? -1 : tag.getCurrentFormatVersion();
    }

    @Implementation
    protected static long SDocFile_getUncompressedSize(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag == null ? -1 : tag.getUncompressedSize();
    }

    @Implementation
    protected static boolean SDocFile_setFavorite(String sdocPath, boolean on) {
        EndTagUtil tag = read(sdocPath, true);
        if (tag == null) {
            return false;
        }
        tag.setFavorite(on);
        return update(sdocPath, tag);
    }

    @Implementation
    protected static boolean SDocFile_isFavorite(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag != null && tag.isFavorite();
    }

    @Implementation
    protected static boolean SDocFile_setReminderData(String sdocPath,
            ArrayList<SpenSDoc.ReminderData> data) {
        EndTagUtil tag = read(sdocPath, true);
        if (tag == null) {
            return false;
        }
        tag.setReminderData(tagReminders(data));
        return update(sdocPath, tag);
    }

    @Implementation
    protected static ArrayList<SpenSDoc.ReminderData> SDocFile_getReminderData(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag == null ? null : reminders(tag.getReminderData());
    }

    /** The reminders as the end tag keeps them. */
    static ArrayList<ReminderDataUtil> tagReminders(ArrayList<SpenSDoc.ReminderData> data) {
        ArrayList<ReminderDataUtil> reminders = new ArrayList<>();
        for (SpenSDoc.ReminderData item : data) {
            ReminderDataUtil reminder = new ReminderDataUtil();
            reminder.reminderUuid = item.reminderUUID;
            reminder.time = item.time;
            reminders.add(reminder);
        }
        return reminders;
    }

    /** The reminders of an end tag as the document gives them. */
    static ArrayList<SpenSDoc.ReminderData> reminders(ArrayList<ReminderDataUtil> tagReminders) {
        ArrayList<SpenSDoc.ReminderData> data = new ArrayList<>();
        for (ReminderDataUtil reminder : tagReminders) {
            SpenSDoc.ReminderData item = new SpenSDoc.ReminderData();
            item.reminderUUID = reminder.reminderUuid;
            item.time = reminder.time;
            data.add(item);
        }
        return data;
    }

    @Implementation
    protected static String SDocFile_getTitle(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        if (tag == null) {
            return null;
        }
        return tag.getTitle() == null ? "" : tag.getTitle();
    }

    @Implementation
    protected static long SDocFile_getCreatedTime(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        return tag == null ? 0 : tag.getCreatedTime();
    }

    @Implementation
    protected static long SDocFile_getModifiedTime(String sdocPath, boolean isVersionCheck) {
        EndTagUtil tag = read(sdocPath, isVersionCheck);
        return tag == null ? 0 : tag.getModifiedTime();
    }

    @Implementation
    protected static int SDocFile_getDocumentType(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag == null ? -1 : tag.getDocumentType();
    }

    @Implementation
    protected static boolean SDocFile_isLocked(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag != null && tag.getDocumentType() == 1;
    }

    @Implementation
    protected static boolean SDocFile_isEncrypted(String sdocPath) {
        EndTagUtil tag = read(sdocPath, true);
        return tag != null && tag.isEncrypted();
    }

    @Implementation
    protected static boolean SDocFile_hasUnsavedData(String cacheDir, String sdocPath) {
        return new File(ShadowSpenSDoc.cacheFolder(cacheDir, sdocPath), ShadowSpenSDoc.UNSAVED_FILE)
                .exists();
    }

    /** The document's cache folder is there; the open mode is not looked at. */
    @Implementation
    protected static boolean SDocFile_isCacheAvailable(String cacheDir, String sdocPath,
            int readMode) {
        return ShadowSpenSDoc.cacheFolder(cacheDir, sdocPath).isDirectory();
    }

    @Implementation
    protected static boolean SDocFile_deleteCacheDirectory(String cacheDir, String sdocPath) {
        if (!ShadowSpenSDoc.delete(ShadowSpenSDoc.cacheFolder(cacheDir, sdocPath))) {
            ShadowSpenError.setError(11);
            return false;
        }
        return true;
    }

    /** Removes cache folders, the least recently changed first, until the cache fits the limit. */
    @Implementation
    protected static boolean SDocFile_trimCache(String cacheDir, int limitSize) {
        File cache = new File(cacheDir, ShadowSpenSDoc.CACHE_DIR);
        File[] folders = cache.listFiles(File::isDirectory);
        if (folders == null) {
            return true;
        }
        Arrays.sort(folders, Comparator.comparingLong(File::lastModified));
        long size = size(cache);
        for (int i = 0; i < folders.length && size > limitSize; i++) {
            long folderSize = size(folders[i]);
            if (ShadowSpenSDoc.delete(folders[i])) {
                size -= folderSize;
            }
        }
        return true;
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }
}
