/*
 * Exercises the static file reader and writer on .sdoc files that a document has saved: reading
 * metadata without opening the file, changing the favorite flag and reminders in place, checking
 * validity, locking with a password, and the cache that holds unsaved data. savedDoc() writes one
 * fixed document and returns its path, and most tests start from it. It always uses the same file
 * name, so each call overwrites the last one. The cache test also uses size(), which totals the
 * bytes stored under a folder.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocFileTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes a titled note with a bold span over the first four title characters and one text
     * content, saving with created time 1000 and modified time 2000 so both can be read back
     * exactly.
     */
    private String savedDoc() throws Exception {
        String path = new File(mContext.getFilesDir(), "note.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        doc.getTitle().setText("Shopping");
        doc.getTitle().appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 4, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        SpenContentText text = new SpenContentText();
        text.setText("milk and bread");
        doc.appendContent(text);
        doc.save(path, null, 1000L, 2000L);
        doc.close();
        return path;
    }

    @Test
    public void savedDocumentReadsBack() throws Exception {
        String path = savedDoc();

        // Each static getter reads one value straight from the file without building an SpenSDoc.
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
        assertEquals(1000L, SpenSDocFile.getCreatedTime(path));
        assertEquals(2000L, SpenSDocFile.getModifiedTime(path));
        assertEquals(0, SpenSDocFile.getDocumentType(path));
        // Opening the file as a document must agree with the static reads.
        SpenSDoc reopened = new SpenSDoc(mContext, path, null, null);
        assertEquals("Shopping", reopened.getTitle().getText());
        assertEquals(1000L, reopened.getCreatedTime());
    }

    @Test
    public void fileGivesItsEndTagAndKeepsFavoriteAndReminders() throws Exception {
        String path = savedDoc();
        // The bold span written by savedDoc() ends at 4.
        assertEquals(4, SpenSDocFile.getTitleSpan(path).get(0).getEnd());
        assertEquals(29, SpenSDocFile.getFormatVersion(path));
        // Size before the edit; inserting the six characters of "fresh " is expected to raise it
        // by exactly 6.
        long size = SpenSDocFile.getUncompressedSize(path);
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        ((SpenContentText) doc.getContent(0)).insertText("fresh ", 0);
        doc.save(path, null);
        assertEquals(size + 6, SpenSDocFile.getUncompressedSize(path));

        SpenSDoc.ReminderData reminder = new SpenSDoc.ReminderData();
        reminder.reminderUUID = "dentist";
        reminder.time = 5000L;
        // setReminderData and setFavorite write into the saved file directly, and the title read
        // afterwards shows the rest of the file is still readable.
        SpenSDocFile.setReminderData(path, new ArrayList<>(Arrays.asList(reminder)));
        SpenSDocFile.setFavorite(path, true);
        assertTrue(SpenSDocFile.isFavorite(path));
        assertEquals("dentist", SpenSDocFile.getReminderData(path).get(0).reminderUUID);
        assertEquals(5000L, SpenSDocFile.getReminderData(path).get(0).time);
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
    }

    @Test
    public void checkValidityRefusesAPlainTextFile() throws Exception {
        File plain = new File(mContext.getFilesDir(), "notes.txt");
        // A short plain text file that is not an .sdoc, which checkValidity must refuse.
        Files.write(plain.toPath(), "milk, bread and a few more words".getBytes(StandardCharsets.UTF_8));
        try {
            SpenSDocFile.checkValidity(plain.getPath());
            fail();
        } catch (SpenSDocUnsupportedFileException expected) {
        }
        // A real saved document passes without an exception.
        SpenSDocFile.checkValidity(savedDoc());
    }

    @Test
    public void lockedDocumentOpensOnlyWithItsPassword() throws Exception {
        String path = savedDoc();
        // Keeps the file's leading bytes, as many as getUncompressedSize reports; Arrays.copyOf
        // pads with zeros if the file is shorter, and every later comparison cuts the file the
        // same way.
        byte[] body = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), (int) SpenSDocFile.getUncompressedSize(path));

        SpenSDocFile.lock(path, "secret");
        assertTrue(SpenSDocFile.isLocked(path));
        assertTrue(SpenSDocFile.isEncrypted(path));
        // Locking rewrites those leading bytes, so they no longer match.
        assertFalse(Arrays.equals(body, Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), body.length)));
        try {
            // A wrong password throws, and the file stays locked.
            SpenSDocFile.unlock(path, "wrong");
            fail();
        } catch (SpenSDocInvalidPasswordException expected) {
        }
        assertTrue(SpenSDocFile.isLocked(path));

        // The right password brings back the same leading bytes, and the static readers work
        // again.
        SpenSDocFile.unlock(path, "secret");
        assertFalse(SpenSDocFile.isLocked(path));
        assertFalse(SpenSDocFile.isEncrypted(path));
        assertArrayEquals(body, Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), body.length));
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
        assertEquals(1000L, SpenSDocFile.getCreatedTime(path));
    }

    /**
     * Sums file lengths recursively; listFiles returns null for a plain file, which then counts
     * its own length, while a folder counts only what lies inside it, so an empty folder gives 0.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        long size = children == null ? file.length() : 0;
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }

    @Test
    public void documentClosedWithoutASaveLeavesItsUnsavedDataInTheCache() throws Exception {
        String edited = new File(mContext.getFilesDir(), "edited.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, edited, null, null);
        SpenContentText text = new SpenContentText();
        text.setText("first draft");
        doc.appendContent(text);
        doc.save(edited, null);
        // Edited after the save and then closed without saving, so this change exists only in the
        // cache.
        text.insertText("second ", 0);
        doc.close();
        // A document saved and closed with nothing pending, used as the contrast case.
        String saved = savedDoc();

        assertTrue(SpenSDocFile.hasUnsavedData(mContext, edited));
        assertTrue(SpenSDocFile.isCacheAvailable(mContext, edited, 0));
        assertFalse(SpenSDocFile.hasUnsavedData(mContext, saved));
        // Deleting the cache drops the unsaved data but leaves the saved file in place.
        assertTrue(SpenSDocFile.deleteCacheDirectory(mContext, edited));
        assertFalse(SpenSDocFile.hasUnsavedData(mContext, edited));
        assertFalse(SpenSDocFile.isCacheAvailable(mContext, edited, 0));
        assertTrue(new File(edited).exists());

        // two documents' unsaved data: trimming to just under their size removes one
        for (String name : new String[] {"a.sdoc", "b.sdoc"}) {
            // Two documents that are never saved, each closed holding one content, so both leave
            // unsaved data in the cache.
            SpenSDoc draft = new SpenSDoc(mContext, new File(mContext.getFilesDir(), name).getPath(), null, null);
            draft.appendContent(new SpenContentText());
            draft.close();
        }
        // The cache root under the files directory, the same folder that document caches are
        // created in.
        File cache = new File(mContext.getFilesDir(), "SPenSDK30");
        // One byte less than everything cached, so trimCache must remove something; the checks
        // after it expect one draft's data to be gone and the other's kept.
        long limit = size(cache) - 1;
        SpenSDocFile.trimCache(mContext, (int) limit);
        assertTrue(size(cache) <= limit);
        // Exclusive or: true only when exactly one of the two drafts still has unsaved data.
        assertTrue(SpenSDocFile.hasUnsavedData(mContext, new File(mContext.getFilesDir(), "a.sdoc").getPath())
                ^ SpenSDocFile.hasUnsavedData(mContext, new File(mContext.getFilesDir(), "b.sdoc").getPath()));
    }
}
