package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocFileTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private String savedDoc() throws Exception {
        String path = new File(mContext.getFilesDir(), "note.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        doc.getTitle().setText("Shopping");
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

        assertEquals("Shopping", SpenSDocFile.getTitle(path));
        assertEquals(1000L, SpenSDocFile.getCreatedTime(path));
        assertEquals(2000L, SpenSDocFile.getModifiedTime(path));
        assertEquals(0, SpenSDocFile.getDocumentType(path));
        SpenSDoc reopened = new SpenSDoc(mContext, path, null, null);
        assertEquals("Shopping", reopened.getTitle().getText());
        assertEquals(1000L, reopened.getCreatedTime());
    }

    @Test
    public void lockedDocumentOpensOnlyWithItsPassword() throws Exception {
        String path = savedDoc();
        byte[] body = "milk and bread\n".getBytes(StandardCharsets.UTF_8);

        SpenSDocFile.lock(path, "secret");
        assertTrue(SpenSDocFile.isLocked(path));
        assertTrue(SpenSDocFile.isEncrypted(path));
        assertFalse(Arrays.equals(body, Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), body.length)));
        try {
            SpenSDocFile.unlock(path, "wrong");
            fail();
        } catch (SpenSDocInvalidPasswordException expected) {
        }
        assertTrue(SpenSDocFile.isLocked(path));

        SpenSDocFile.unlock(path, "secret");
        assertFalse(SpenSDocFile.isLocked(path));
        assertFalse(SpenSDocFile.isEncrypted(path));
        assertArrayEquals(body, Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), body.length));
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
        assertEquals(1000L, SpenSDocFile.getCreatedTime(path));
    }
}
