/*
 * Checks when LockUtil agrees to encrypt or decrypt: encrypt refuses a file with no readable end
 * tag and refuses a tag whose minimum format version is newer than ComponentUtil.FORMAT_VERSION.
 * Decrypting an unlocked file in place leaves its bytes unchanged, while the two-path decrypt
 * throws IllegalStateException for it.
 */
package com.samsung.android.sdk.composer.document.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockUtilTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void locksOnlyFilesWithAReadableTag() throws Exception {
        File plain = mFolder.newFile();
        Files.write(plain.toPath(), "just some bytes, long enough to hold a tag".getBytes());
        try {
            LockUtil.encrypt(plain.getPath(), "pw");
            fail();
        } catch (SpenSDocUnsupportedFileException expected) {
        }

        File doc = mFolder.newFile();
        Files.write(doc.toPath(), "body".getBytes());
        // A tag with only default fields, written behind four body bytes, is enough for LockUtil
        // to accept the file as a document.
        new EndTagUtil(null).writeBytes(doc.getPath(), true);
        byte[] unlocked = Files.readAllBytes(doc.toPath());
        // decrypting a file that isn't encrypted leaves it as it is, or is refused
        LockUtil.decrypt(doc.getPath(), "pw");
        assertArrayEquals(unlocked, Files.readAllBytes(doc.toPath()));
        try {
            LockUtil.decrypt(doc.getPath(), mFolder.newFile().getPath(), "pw");
            fail();
        } catch (IllegalStateException expected) {
        }

        // a tag that asks for a newer reader: the minimum format version after the modified time
        try (RandomAccessFile raf = new RandomAccessFile(doc, "rw")) {
            // The offset is the four body bytes plus 32 bytes into the tag, and writeInt
            // overwrites four bytes there in big-endian order.
            raf.seek(4 + 32);
            raf.writeInt(ComponentUtil.FORMAT_VERSION + 1);
        }
        try {
            // The version check rejects the file with SpenSDocUnsupportedVersionException before
            // anything is encrypted.
            LockUtil.encrypt(doc.getPath(), "pw");
            fail();
        } catch (SpenSDocUnsupportedVersionException expected) {
        }
    }
}
