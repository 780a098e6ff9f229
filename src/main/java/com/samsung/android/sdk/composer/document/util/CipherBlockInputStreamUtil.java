/*
 * Caps reads from a wrapped stream at the content size padded to a 16-byte block, counting
 * consumed bytes so both read methods report end of stream (-1) once the cap is hit.
 */
package com.samsung.android.sdk.composer.document.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CipherBlockInputStreamUtil extends BufferedInputStream {

    private int mTotalSize;
    private int mAvailable;

    @SuppressWarnings("unused")
    private CipherBlockInputStreamUtil() {
        super(null);
        mTotalSize = 0;
        mAvailable = 0;
    }

    public CipherBlockInputStreamUtil(InputStream is, int contentsSize) {
        super(is);
        mTotalSize = 0;
        // For example, 20 gives 16 - 4 + 20 = 32; an exact multiple such as 32 still gains a full
        // block, giving 48.
        mAvailable = 16 - (contentsSize % 16) + contentsSize; // 16 is block size.
    }

    @Override
    public int read() throws IOException {

        int readLen = -1;

        if (mTotalSize < mAvailable) {
            mTotalSize += 1;
            readLen = super.read();
        }

        return readLen;
    }

    @Override
    public int read(byte[] readBuffer, int offset, int requestLength) throws IOException {

        int readLen = -1;

        // A request that would pass the cap is shortened to what remains; with nothing left, -1 is
        // returned without reading the wrapped stream.
        if (mTotalSize + requestLength > mAvailable) {
            requestLength = mAvailable - mTotalSize;

            if (requestLength <= 0) {
                return readLen;
            }
        }

        readLen = super.read(readBuffer, offset, requestLength);

        mTotalSize += readLen;

        return readLen;
    }
}
