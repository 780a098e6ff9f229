package com.samsung.android.sdk.composer.document.util;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public abstract class ComponentUtil {
    private static final String TAG = "SDocComponent";

    static final String END_FILE_TAG_SDOC = "Document for SAMSUNG Note";
    static final int END_FILE_TAG_SDOC_SIZE = END_FILE_TAG_SDOC.length();
    static final String END_FILE_TAG_DATA = "EOF";
    static final int END_FILE_TAG_DATA_SIZE = END_FILE_TAG_DATA.length();
    public static final int BASE_FORMAT_VERSION = 6;
    public static final int FORMAT_VERSION = 29;

    boolean mIsChanged = false;
    int mCurrentFormatVersion = 0;

    public boolean isChanged() {
        return mIsChanged;
    }

    public int getCurrentFormatVersion() {
        return mCurrentFormatVersion;
    }

    /**
     * It should be called when write the data to the file.
     */
    public abstract void writeFile() throws IOException;

    /**
     * It should be called when read the data from the file.
     *
     * @throws IOException If an error occur when read file & stream.
     * @throws SpenSDocUnsupportedFileException If read invalid sd format.
     * @throws SpenSDocUnsupportedVersionException If read unsupported version.
     */
    public abstract void readFile() throws IOException, SpenSDocUnsupportedFileException,
            SpenSDocUnsupportedVersionException;

    /**
     * It should be called when set the cache data directory path.
     */
    public abstract void changeCacheDir(String cacheDirPath);

    /**
     * It should be called when get file names.
     */
    public abstract String[] getFileNames();

    void writeString(RandomAccessFile raf, String strValue) throws IOException {

        int length = 0;

        // Null and empty strings are both written as length 0, so readString returns null for
        // either.
        if (strValue != null && strValue.length() > 0) {
            length = strValue.length();
        }

        raf.writeInt(length);

        if (length > 0) {
            // writeChars writes two big-endian bytes per char, which matches the UTF-16BE decoding
            // in readString.
            raf.writeChars(strValue);
        }
    }

    String readString(RandomAccessFile raf) throws IOException {

        StringBuilder rtn = null;
        int length = 0;

        length = raf.readInt();

        // Each char takes two bytes, so a length longer than the rest of the file is rejected
        // before the buffer is sized; the long multiply avoids int overflow.
        if (length > 0 && length * 2L > raf.length() - raf.getFilePointer()) {
            throw new IOException("String length exceeds remaining file size: " + length);
        }

        if (length > 0) {
            int limitLen = 1024;
            // The two extra bytes hold the trailing surrogate read after a full 1024-byte chunk.
            byte arr[] = new byte[limitLen + 2];
            rtn = new StringBuilder(length);

            int readByteCount = length * 2;
            int count = 0;
            int readCount = 0;

            // Each pass decodes 1024 bytes; for example, 600 chars (1200 bytes) give one chunk and
            // a 176-byte remainder.
            while (readByteCount > limitLen) {
                // Read in chunks of 1024 bytes.
                count = raf.read(arr, 0, limitLen);
                readByteCount -= limitLen;

                // A big-endian byte whose top six bits are 110110 (0xD8-0xDB) starts a high
                // surrogate; its low half is pulled into the two spare bytes so the pair decodes
                // together.
                if ((((arr[limitLen - 2]) & 0xff) >> 2) == 0x36 && readByteCount >= 2) {
                    // means surrogate & trailing surrogate.
                    readCount = raf.read(arr, limitLen, 2);
                    count += readCount;
                    readByteCount -= readCount;
                }
                rtn.append(new String(arr, 0, count, StandardCharsets.UTF_16BE));
            }
            if (readByteCount > 0) {
                count = raf.read(arr, 0, readByteCount);
                rtn.append(new String(arr, 0, count, StandardCharsets.UTF_16BE));
            }
        }

        return rtn == null ? null : rtn.toString();
    }
}
