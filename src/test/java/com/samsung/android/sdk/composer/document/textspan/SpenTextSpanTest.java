/*
 * Checks two things about SpenTextSpan: that spans survive a binary round trip through one
 * RandomAccessFile, and that copy only accepts a span of the same type. The reading loop first
 * reads an int and builds the span from it, then lets readBinary consume the rest of that span's
 * bytes. So each span's record starts with that int, and spans must be read back in the order they
 * were written.
 */
package com.samsung.android.sdk.composer.document.textspan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SpenTextSpanTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void exportedSpansImportInStep() throws Exception {
        SpenTextSpan size = new SpenTextSpan(SpenTextSpan.TYPE_FONT_SIZE, 2, 9, SpenTextSpan.SPAN_INCLUSIVE_INCLUSIVE);
        size.setFontSize(17.5f);
        size.setCustomData(4, "note");
        SpenTextSpan date = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, 0, 10, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
        date.setHypertextType(SpenTextSpan.HYPERTEXT_TYPE_DATETIME);
        date.setDateTimeType(SpenTextSpan.DATETIME_TYPE_ENGLISH_DATE);
        SpenTextSpan bold = new SpenTextSpan(SpenTextSpan.TYPE_BOLD);
        bold.setProrpertyEnabled(false);

        RandomAccessFile raf = new RandomAccessFile(mFolder.newFile(), "rw");
        for (SpenTextSpan span : new SpenTextSpan[] {size, date, bold}) {
            span.writeBinary(raf);
        }
        raf.seek(0);
        for (SpenTextSpan span : new SpenTextSpan[] {size, date, bold}) {
            // The leading int is read before construction because the constructor needs it, and
            // readBinary then starts right after it in the file.
            SpenTextSpan read = new SpenTextSpan(raf.readInt());
            read.readBinary(raf);
            assertTrue(read.isSame(span));
        }
        // The pointer must sit exactly at the end, so each readBinary consumed precisely what its
        // writeBinary produced; a short or long read would shift every later span.
        assertEquals(raf.length(), raf.getFilePointer());
        raf.seek(0);
        // Reading the first span again from offset 0 checks its font size and the custom data
        // under key 4 directly, not only through isSame.
        SpenTextSpan read = new SpenTextSpan(raf.readInt());
        read.readBinary(raf);
        raf.close();
        assertEquals(17.5f, read.getFontSize(), 0f);
        assertEquals("note", read.getCustomData(4));
    }

    @Test
    public void copyTakesOnlyTheSameKind() {
        SpenTextSpan date = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, 1, 5, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE);
        date.setHypertextType(SpenTextSpan.HYPERTEXT_TYPE_DATETIME);
        date.setDateTimeType(SpenTextSpan.DATETIME_TYPE_KOREAN_TIME);
        date.setCustomData(1, "x");

        SpenTextSpan copy = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT);
        assertTrue(copy.copy(date));
        assertEquals(SpenTextSpan.DATETIME_TYPE_KOREAN_TIME, copy.getDateTimeType());
        assertTrue(copy.isSame(date));
        // The copy has no custom data, yet isSame above still held, so isSame does not compare
        // custom data and copy does not carry it over.
        assertFalse(copy.hasCustomData(1));

        SpenTextSpan color = new SpenTextSpan(SpenTextSpan.TYPE_FOREGROUND_COLOR);
        // A foreground-colour span refuses a hypertext source, returns false and keeps its default
        // end of 0.
        assertFalse(color.copy(date));
        assertEquals(0, color.getEnd());
        assertFalse(color.isSame(date));
    }
}
