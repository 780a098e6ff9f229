package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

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

    private File write(String name, String content) throws IOException {
        File file = new File(mContext.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void opensAPdfAndRefusesAMissingFile() throws Exception {
        File pdf = write("a.pdf", "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 612 792] >> endobj\n%%EOF\n");
        SpenPdfDoc doc = new SpenPdfDoc(mContext, pdf.getAbsolutePath(), 612);
        assertEquals(612, doc.getWidth());
        assertEquals(792, doc.getHeight());
        doc.close();

        try {
            new SpenPdfDoc(mContext, new File(mContext.getFilesDir(), "missing.pdf").getAbsolutePath(), 612);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void aFileOfAnotherKindIsAnUnsupportedType() throws Exception {
        File text = write("notes.txt", "not a pdf");
        try {
            new SpenPdfDoc(mContext, text.getAbsolutePath(), 612);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
