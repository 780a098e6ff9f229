/*
 * Checks EndTagUtil, which appends a tag holding a document's metadata to the end of a file and
 * parses it back. The metadata covers the title, favourite flag, document type, times, reminders
 * and title spans. The tests cover a full round trip of these fields and show that parse still
 * finds the tag with bytes after it. They also check that makeFile cuts the tag out into a file of
 * its own, that update rewrites the tag behind the body, and that a file with no tag is rejected.
 * fileWithTag supplies the usual layout: four body bytes followed by one tag.
 */
package com.samsung.android.sdk.composer.document.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EndTagUtilTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Writes the four bytes of "body" and then appends a tag with the given title and a created
     * time of 500, so the tag always begins at offset 4.
     */
    private File fileWithTag(String title) throws Exception {
        File file = mFolder.newFile();
        Files.write(file.toPath(), "body".getBytes());
        EndTagUtil tag = new EndTagUtil(null);
        tag.setTitle(title);
        tag.setCreatedTime(500L);
        tag.writeBytes(file.getPath(), true);
        return file;
    }

    @Test
    public void tagKeepsItsFields() throws Exception {
        File file = mFolder.newFile();
        EndTagUtil tag = new EndTagUtil(null);
        tag.setTitle("Title");
        tag.setFavorite(true);
        tag.setDocumentType(1);
        tag.setCreatedTime(100L);
        tag.setModifiedTime(200L);
        ReminderDataUtil reminder = new ReminderDataUtil();
        reminder.reminderUuid = "uuid-1";
        reminder.time = 300L;
        // The reminder list is wrapped in a mutable ArrayList holding one entry, which must come
        // back with the same uuid and time.
        tag.setReminderData(new ArrayList<>(Arrays.asList(reminder)));
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        spans.add(new SpenTextSpan(SpenTextSpan.TYPE_UNDERLINE, 0, 3, 0));
        spans.add(new SpenTextSpan(SpenTextSpan.TYPE_BACKGROUND_COLOR, 0, 3, 0));
        tag.setTitleSpan(spans);
        tag.writeBytes(file.getPath(), true);

        EndTagUtil read = new EndTagUtil(null);
        read.parse(file.getPath(), true);
        assertEquals("Title", read.getTitle());
        assertTrue(read.isFavorite());
        assertEquals(1, read.getDocumentType());
        assertEquals(100L, read.getCreatedTime());
        assertEquals(200L, read.getModifiedTime());
        // Reading back reports ComponentUtil.FORMAT_VERSION as the version the tag was written
        // with.
        assertEquals(ComponentUtil.FORMAT_VERSION, read.getCurrentFormatVersion());
        assertEquals("uuid-1", read.getReminderData().get(0).reminderUuid);
        assertEquals(300L, read.getReminderData().get(0).time);
        // the background colour span is not saved
        assertEquals(1, read.getTitleSpan().size());
        assertEquals(SpenTextSpan.TYPE_UNDERLINE, read.getTitleSpan().get(0).getType());
        // The file held nothing before the tag, so the size parse reports for the tag equals the
        // whole file length.
        assertEquals(file.length(), read.getSize());
    }

    @Test
    public void tagIsFoundReplacedAndCutOut() throws Exception {
        File file = fileWithTag("First");
        // Eight bytes are appended after the tag, so parse must find the tag even though it no
        // longer ends the file.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write("trailing".getBytes());
        }
        EndTagUtil tag = new EndTagUtil(null);
        tag.parse(file.getPath(), true);
        assertEquals("First", tag.getTitle());

        // the tag alone, cut out of the file's bytes
        File copy = mFolder.newFile();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // makeFile gets the whole file content and its length, and writes out only the tag, which
        // then parses on its own.
        EndTagUtil.makeFile(bytes, bytes.length, copy.getPath());
        EndTagUtil cut = new EndTagUtil(null);
        cut.parse(copy.getPath(), true);
        assertEquals("First", cut.getTitle());

        // update replaces the tag (and what trails it) after the body
        tag.setTitle("Second");
        // Only the title changed on a tag that was parsed from the file, so the created time of
        // 500 must survive the rewrite.
        tag.update(file.getPath());
        EndTagUtil read = new EndTagUtil(null);
        read.parse(file.getPath(), true);
        assertEquals("Second", read.getTitle());
        assertEquals(500L, read.getCreatedTime());
        // The new length is the four body bytes plus the tag alone, which shows the eight trailing
        // bytes were dropped.
        assertEquals(4 + read.getSize(), file.length());

        File plain = mFolder.newFile();
        Files.write(plain.toPath(), "no tag in here, only some plain words".getBytes());
        try {
            // Plain text with no tag fails to parse with SpenSDocUnsupportedFileException, and
            // reaching fail() means it was wrongly accepted.
            new EndTagUtil(null).parse(plain.getPath(), true);
            fail();
        } catch (SpenSDocUnsupportedFileException expected) {
        }
    }

    @Test
    public void aRemovedTitleSpanIsDropped() {
        EndTagUtil tag = new EndTagUtil(null);
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        spans.add(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 3, 0));
        spans.add(new SpenTextSpan(SpenTextSpan.TYPE_UNDERLINE, 0, 3, 0));
        tag.setTitleSpan(spans);
        // The same list object is passed again after its second span is removed, and the tag must
        // reflect the shortened list.
        spans.remove(1);
        tag.setTitleSpan(spans);
        assertEquals(1, tag.getTitleSpan().size());
    }
}
