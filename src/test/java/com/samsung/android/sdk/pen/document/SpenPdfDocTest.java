/*
 * Checks the PDF-backed document: opening a file at a requested page width, scaling each page's
 * height to that width, refusing missing or non-PDF files, removing and inserting pages, and
 * writing the current page order back to disk. Fixture files go into the Robolectric app's files
 * directory. They are made either through PDFBox with chosen page sizes or as raw text. Each test
 * opens them through the document's constructor at width 612.
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.pen.util.SpenError;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SpenPdfDocTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes one byte per character, since ISO-8859-1 maps every char below 256 to a single byte,
     * so hand-written PDF text reaches the file exactly as typed.
     */
    private File write(String name, String content) throws IOException {
        File file = new File(mContext.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /** A PDF whose pages have the given widths and heights, one pair a page. */
    private File pdf(String name, float... sizes) throws IOException {
        File file = new File(mContext.getFilesDir(), name);
        try (PDDocument document = new PDDocument()) {
            // Sizes are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
            // sizes[i + 1] for the last, unpaired value.
            for (int i = 0; i < sizes.length; i += 2) {
                document.addPage(new PDPage(new PDRectangle(sizes[i], sizes[i + 1])));
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void opensAPdfAndRefusesAMissingFile() throws Exception {
        // The page is 612 wide and opened at width 612, so no scaling applies and both sides come
        // back unchanged.
        File pdf = pdf("a.pdf", 612, 792);
        SpenPdfDoc doc = new SpenPdfDoc(mContext, pdf.getAbsolutePath(), 612);
        assertEquals(612, doc.getWidth());
        assertEquals(792, doc.getHeight());
        doc.close();

        // A path with no file behind it must fail with IOException; reaching fail() means the
        // constructor returned normally.
        try {
            new SpenPdfDoc(mContext, new File(mContext.getFilesDir(), "missing.pdf").getAbsolutePath(), 612);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void givesEachPageAtTheDocumentsWidth() throws Exception {
        // Page 2 has no MediaBox of its own and takes 612 by 792 from its parent Pages node, while
        // page 3 is 306 by 198. The text has no cross-reference table or trailer, so this also
        // checks that such a file opens.
        String content = "%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
                + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 306 198] >> endobj\n"
                + "4 0 obj << /Type /Catalog /Pages 1 0 R >> endobj\n%%EOF\n";
        SpenPdfDoc doc = new SpenPdfDoc(mContext, write("two.pdf", content).getAbsolutePath(), 612);
        assertEquals(792, doc.getPage(0).getHeight());
        SpenPageDoc second = doc.getPage(1);
        assertEquals(612, second.getWidth());
        // Scaled to the document width: 612 / 306 = 2, so the height becomes 198 × 2 = 396.
        assertEquals(396, second.getHeight());
        assertNull(doc.getPage(2));
        assertEquals(3, SpenError.getError()); // E_OUT_OF_RANGE

        // A blank page keeps the size asked for; scaled to width 612, a 200 by 300 page would be
        // 918 high instead of 300.
        assertEquals(300, doc.getBlankPage(200, 300).getHeight());
    }

    @Test
    public void aFileOfAnotherKindIsAnUnsupportedType() throws Exception {
        // Readable text that is not a PDF fails with UnsupportedOperationException, unlike the
        // IOException of a missing file.
        File text = write("notes.txt", "not a pdf");
        try {
            new SpenPdfDoc(mContext, text.getAbsolutePath(), 612);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void removesAndBindsPagesAndIsChangedUntilSaved() throws Exception {
        SpenPdfDoc doc = new SpenPdfDoc(mContext, pdf("pages.pdf", 612, 792, 612, 306).getAbsolutePath(), 612);
        assertFalse(doc.isChanged());
        // Removing page 0 marks the document changed and records 0 as the last edited index; the
        // 306-high page moves up to index 0.
        doc.removePage(0);
        assertTrue(doc.isChanged());
        assertEquals(0, doc.getLastEditedPageIndex());
        assertEquals(306, doc.getPage(0).getHeight());
        assertNull(doc.getPage(1));

        // The blank page is only made here and is placed later by bindBlankPage, after the one
        // remaining page; removeBlankPage then takes it out again.
        doc.getBlankPage(612, 100);
        doc.bindBlankPage(1);
        assertEquals(1, doc.getLastEditedPageIndex());
        assertEquals(100, doc.getPage(1).getHeight());
        doc.removeBlankPage();
        assertNull(doc.getPage(1));

        // Saving to a new path clears the changed flag.
        doc.save(new File(mContext.getFilesDir(), "pages-saved.pdf").getAbsolutePath());
        assertFalse(doc.isChanged());
    }

    @Test
    public void savesThePagesAsTheyNowStand() throws Exception {
        SpenPdfDoc doc = new SpenPdfDoc(mContext, pdf("edited.pdf", 612, 792, 612, 306).getAbsolutePath(), 612);
        // After removal and binding at 0, the order is the 100-high blank page, then the 306-high
        // page; reopening checks that save wrote exactly that order and nothing more.
        doc.removePage(0);
        doc.getBlankPage(612, 100);
        doc.bindBlankPage(0);
        File saved = new File(mContext.getFilesDir(), "edited-saved.pdf");
        doc.save(saved.getAbsolutePath());

        SpenPdfDoc reopened = new SpenPdfDoc(mContext, saved.getAbsolutePath(), 612);
        assertEquals(100, reopened.getPage(0).getHeight());
        assertEquals(306, reopened.getPage(1).getHeight());
        assertNull(reopened.getPage(2));
    }
}
