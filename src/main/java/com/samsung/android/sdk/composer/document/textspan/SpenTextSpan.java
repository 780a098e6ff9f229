/*
 * Holds one styled range of text (a type code from 11 to 18, start and end positions, an expansion
 * mode from 0 to 3, type-dependent values and a map of integer-keyed strings) and stores it as a
 * binary record. The two general ints mArg1 and mArg2 are shared by the typed setters and getters,
 * so each accessor checks the span type first and ignores the call or returns a default on a
 * mismatch. isSame and copy compare or transfer those typed values through the getters and
 * setters, leaving the custom map out. writeBinary emits the type followed by the body that
 * readBinary parses, so a reader consumes the leading type, builds a span of that type and then
 * calls readBinary.
 */
package com.samsung.android.sdk.composer.document.textspan;

import android.util.Log;

import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

public class SpenTextSpan {
    /**
     * Equals the version int that writeBinary puts after the expansion; readBinary reads that slot
     * and discards it.
     */
    private static final int SPAN_VERSION = 1;
    /**
     * Expansion modes accepted by init and setExpansion, range 0 to 3; a span built from only a
     * type gets 3.
     */
    public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;
    public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;
    public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;
    public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;
    /**
     * Hypertext kinds held in mArg1 of a type-16 span; only kind 5 makes setDateTimeType and
     * getDateTimeType use mArg2.
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    public static final int HYPERTEXT_TYPE_URL = 1;
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    public static final int HYPERTEXT_TYPE_DATETIME = 5;
    /**
     * Date-time formats, 0 to 21, kept in mArg2 only while the span is hypertext of kind 5.
     */
    public static final int DATETIME_TYPE_NONE = 0;
    public static final int DATETIME_TYPE_STANDARD_DATE = 1;
    public static final int DATETIME_TYPE_STANDARD_TIME = 2;
    public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;
    public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;
    public static final int DATETIME_TYPE_ENGLISH_DATE = 5;
    public static final int DATETIME_TYPE_ENGLISH_TIME = 6;
    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;
    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;
    public static final int DATETIME_TYPE_KOREAN_DATE = 11;
    public static final int DATETIME_TYPE_KOREAN_TIME = 12;
    public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;
    public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;
    public static final int DATETIME_TYPE_WESTERN_DATE = 17;
    public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;
    public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;
    /**
     * The code tests the raw numbers: 11, 12, 13 and 18 are on/off properties held in mArg1, 14
     * and 17 are colors in mArg1, 15 is a size in mFontSize and 16 a hypertext kind in mArg1.
     * TYPE_NONE, 0, falls outside init's accepted range.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BOLD = 11;
    public static final int TYPE_ITALIC = 12;
    public static final int TYPE_UNDERLINE = 13;
    public static final int TYPE_FOREGROUND_COLOR = 14;
    public static final int TYPE_FONT_SIZE = 15;
    public static final int TYPE_HYPERTEXT = 16;
    public static final int TYPE_BACKGROUND_COLOR = 17;
    public static final int TYPE_COMPOSING = 18;
    private int mType = 0;
    private int mStart = 0;
    private int mEnd = 0;
    /**
     * Defaults to 3, the same value the one-argument constructor passes.
     */
    private int mExpansion = 3;
    /**
     * Meaning depends on mType: the on/off flag as 1 or 0, an ARGB color, or the hypertext kind;
     * type 15 ignores it and uses mFontSize instead.
     */
    private int mArg1 = 0;
    /**
     * Date-time format, meaningful only for hypertext of kind 5.
     */
    private int mArg2 = 0;
    /**
     * Application-defined strings by integer key; written and read with the binary record, but
     * neither compared by isSame nor transferred by copy.
     */
    private HashMap<Integer, String> mCustomData = new HashMap();
    private float mFontSize = 0.0F;

    /**
     * Creates an empty range at position 0 with expansion 3.
     */
    public SpenTextSpan(int type) {
        this.init(type, 0, 0, 3);
    }

    public SpenTextSpan(int type, int startPosition, int endPosition, int expansionType) {
        this.init(type, startPosition, endPosition, expansionType);
    }

    /**
     * Checks the type (11 to 18) and expansion (0 to 3), reporting error code 3 through SpenError,
     * then stores the values without checking that start is at most end, unlike setPosition.
     * Toggle types start out enabled.
     */
    private void init(int type, int startPosistion, int endPosition, int expansionType) {
        if (type < 11 || type > 18) {
            SpenError.ThrowUncheckedException(3);
        }

        if (expansionType < 0 || expansionType > 3) {
            SpenError.ThrowUncheckedException(3);
        }

        this.mType = type;
        this.mStart = startPosistion;
        this.mEnd = endPosition;
        this.mExpansion = expansionType;
        if (type == 11 || type == 12 || type == 13 || type == 18) {
            this.mArg1 = 1;
        }

    }

    public int getType() {
        return this.mType;
    }

    /**
     * A zero-length range with start equal to end is accepted; only a start greater than end is
     * reported.
     */
    public void setPosition(int startPosition, int endPosition) {
        if (startPosition > endPosition) {
            SpenError.ThrowUncheckedException(3);
        }

        this.mStart = startPosition;
        this.mEnd = endPosition;
    }

    public int getStart() {
        return this.mStart;
    }

    public int getEnd() {
        return this.mEnd;
    }

    public void setExpansion(int type) {
        if (type >= 0 && type <= 3) {
            this.mExpansion = type;
        } else {
            SpenError.ThrowUncheckedException(3);
        }

    }

    public int getExpansion() {
        return this.mExpansion;
    }

    public void setCustomData(int key, String value) {
        this.mCustomData.put(key, value);
    }

    public boolean hasCustomData(int key) {
        return this.mCustomData.containsKey(key);
    }

    public String getCustomData(int key) {
        return this.mCustomData.get(key);
    }

    /**
     * Ignored unless the span is type 14, so other types never store a foreground color.
     */
    public void setForegroundColor(int color) {
        if (this.mType == 14) {
            this.mArg1 = color;
        }

    }

    /**
     * Falls back to -16777216, 0xFF000000, which as an Android ARGB int is opaque black, when the
     * span is not type 14.
     */
    public int getForegroundColor() {
        int color = -16777216;
        if (this.mType == 14) {
            color = this.mArg1;
        }

        return color;
    }

    /**
     * The size check runs before the type check: zero or negative sizes are reported on any span
     * type, while a positive size on a span other than type 15 is dropped.
     */
    public void setFontSize(float size) {
        if (size > 0.0F) {
            if (this.mType == 15) {
                this.mFontSize = size;
            }
        } else {
            SpenError.ThrowUncheckedException(3);
        }

    }

    /**
     * Returns 0 for any type other than 15.
     */
    public float getFontSize() {
        float size = 0.0F;
        if (this.mType == 15) {
            size = this.mFontSize;
        }

        return size;
    }

    /**
     * The range 0 to 5 is checked on every span, but the value is stored only on type 16.
     */
    public void setHypertextType(int type) {
        if (type < 0 || type > 5) {
            SpenError.ThrowUncheckedException(3);
        }

        if (this.mType == 16) {
            this.mArg1 = type;
        }

    }

    public int getHypertextType() {
        return this.mType == 16 ? this.mArg1 : 0;
    }

    /**
     * Stored only when the span is type 16 and its hypertext kind is already 5, so
     * setHypertextType must be called first; copy keeps that order.
     */
    public void setDateTimeType(int type) {
        if (type < 0 || type > 21) {
            SpenError.ThrowUncheckedException(3);
        }

        if (this.mType == 16 && this.mArg1 == 5) {
            this.mArg2 = type;
        }

    }

    public int getDateTimeType() {
        int type = 0;
        if (this.mType == 16 && this.mArg1 == 5) {
            type = this.mArg2;
        }

        return type;
    }

    /**
     * Applies only to types 11, 12, 13 and 18 and stores the flag as 1 or 0 in mArg1.
     */
    public void setProrpertyEnabled(boolean enable) {
        if (this.mType == 11 || this.mType == 12 || this.mType == 13 || this.mType == 18) {
            this.mArg1 = enable ? 1 : 0;
        }

    }

    /**
     * Any other type reports true; for the toggle types any nonzero mArg1 counts as enabled,
     * including values read from a file.
     */
    public boolean isPropertyEnabled() {
        return this.mType != 11 && this.mType != 12 && this.mType != 13 && this.mType != 18 ? true : this.mArg1 != 0;
    }

    public void setBackgroundColor(int color) {
        if (this.mType == 17) {
            this.mArg1 = color;
        }

    }

    /**
     * Uses the same opaque-black fallback as getForegroundColor when the span is not type 17.
     */
    public int getBackgroundColor() {
        int color = -16777216;
        if (this.mType == 17) {
            color = this.mArg1;
        }

        return color;
    }

    /**
     * Requires equal type, start, end and expansion, then compares only the value that type uses,
     * read through the getters so unused fields do not matter. For example, two type-14 spans over
     * 2..5 with the same color match even if their mArg2 differ. Font sizes compare with float ==.
     */
    public boolean isSame(SpenTextSpan span) {
        boolean isSame = false;
        if (span != null && span.getType() == this.getType() && span.getStart() == this.getStart() && span.getEnd() == this.getEnd() && span.getExpansion() == this.getExpansion()) {
            switch(span.getType()) {
                case 11:
                case 12:
                case 13:
                case 18:
                    if (span.isPropertyEnabled() == this.isPropertyEnabled()) {
                        isSame = true;
                    }
                    break;
                case 14:
                    if (span.getForegroundColor() == this.getForegroundColor()) {
                        isSame = true;
                    }
                    break;
                case 15:
                    if (span.getFontSize() == this.getFontSize()) {
                        isSame = true;
                    }
                    break;
                case 16:
                    if (span.getHypertextType() == this.getHypertextType() && span.getDateTimeType() == this.getDateTimeType()) {
                        isSame = true;
                    }
                    break;
                case 17:
                    if (span.getBackgroundColor() == this.getBackgroundColor()) {
                        isSame = true;
                    }
            }
        }

        return isSame;
    }

    /**
     * Only a source of the same type is copied; otherwise nothing changes and false is returned.
     * Position and expansion pass through their setters, so the same checks apply as for direct
     * calls.
     */
    public boolean copy(SpenTextSpan source) {
        boolean isCopied = false;
        if (source != null && source.getType() == this.getType()) {
            this.setPosition(source.getStart(), source.getEnd());
            this.setExpansion(source.getExpansion());
            switch(source.getType()) {
                case 11:
                case 12:
                case 13:
                case 18:
                    this.setProrpertyEnabled(source.isPropertyEnabled());
                    break;
                case 14:
                    this.setForegroundColor(source.getForegroundColor());
                    break;
                case 15:
                    this.setFontSize(source.getFontSize());
                    break;
                case 16:
                    this.setHypertextType(source.getHypertextType());
                    this.setDateTimeType(source.getDateTimeType());
                    break;
                case 17:
                    this.setBackgroundColor(source.getBackgroundColor());
                    break;
                default:
                    return isCopied;
            }

            isCopied = true;
        }

        return isCopied;
    }

    /**
     * The record length that EndTagUtil stores before each title span: the 4-byte size int itself
     * (as reminder records count it), seven fixed ints (type, start, end, expansion, version, arg1
     * or font size, arg2) and the custom-data count. Each entry then adds a 4-byte key, a 4-byte
     * length and 2 bytes per char. For example, the value "abc" adds 4 + 4 + 6 = 14.
     */
    public int getBinarySize() {
        int size = 32;
        size += 4;
        Iterator<Integer> it = this.mCustomData.keySet().iterator();

        while(it.hasNext()) {
            Integer key = it.next();
            String value = this.mCustomData.get(key);
            size += 4;
            size += 4;
            // A null value adds only its key and length ints, matching writeString, which writes a
            // zero length for null.
            if (value != null) {
                size += value.length() * 2;
            }
        }

        return size;
    }

    /**
     * Writes big-endian ints in this order: type, start, end, expansion, a version of 1, then
     * mArg1 or, for type 15, the font size as a float, then mArg2 and the entry count, then each
     * key followed by its length-prefixed string. Returns true; write failures surface as
     * IOException.
     */
    public boolean writeBinary(RandomAccessFile raf) throws IOException {
        raf.writeInt(this.mType);
        raf.writeInt(this.mStart);
        raf.writeInt(this.mEnd);
        raf.writeInt(this.mExpansion);
        raf.writeInt(1);
        Log.d("SpenTextSpan", "writeBinary() type : " + this.mType + " / start : " + this.mStart + " / end : " + this.mEnd + " / extension : " + this.mExpansion);
        if (this.mType == 15) {
            raf.writeFloat(this.mFontSize);
        } else {
            raf.writeInt(this.mArg1);
        }

        raf.writeInt(this.mArg2);
        Log.d("SpenTextSpan", "writeBinary() mFontSize : " + this.mFontSize + " / mArg1 : " + this.mArg1 + " / mArg2 : " + this.mArg2);
        int customSize = 0;
        if (this.mCustomData != null && this.mCustomData.size() > 0) {
            customSize = this.mCustomData.size();
        }

        Log.d("SpenTextSpan", "writeBinary() customSize: " + customSize);
        raf.writeInt(customSize);
        if (this.mCustomData != null && this.mCustomData.size() > 0) {
            Iterator<Integer> it = this.mCustomData.keySet().iterator();

            while(it.hasNext()) {
                Integer key = it.next();
                String value = this.mCustomData.get(key);
                raf.writeInt(key);
                this.writeString(raf, value);
            }
        }

        return true;
    }

    /**
     * Parses the record from writeBinary starting after its type int, which the caller has already
     * consumed and which must match this span's mType, since mType decides whether the sixth int
     * is read as a float font size. Values come through readString, so an empty string comes back
     * as null.
     */
    public boolean readBinary(RandomAccessFile raf) throws IOException {
        this.mStart = raf.readInt();
        this.mEnd = raf.readInt();
        this.mExpansion = raf.readInt();
        Log.d("SpenTextSpan", "readBinary() type : " + this.mType + " / start : " + this.mStart + " / end : " + this.mEnd + " / extension : " + this.mExpansion);
        // span version, not used
        raf.readInt();
        if (this.mType == 15) {
            this.mFontSize = raf.readFloat();
        } else {
            this.mArg1 = raf.readInt();
        }

        this.mArg2 = raf.readInt();
        Log.d("SpenTextSpan", "readBinary() FontSize : " + this.mFontSize + " / mArg1 : " + this.mArg1 + " / mArg2 : " + this.mArg2);
        int customSize = raf.readInt();
        // With a count of zero or less the existing map is left as it was; otherwise it is cleared
        // first, and a repeated key keeps its last value.
        if (customSize > 0) {
            if (this.mCustomData == null) {
                this.mCustomData = new HashMap();
            }

            this.mCustomData.clear();
            Log.d("SpenTextSpan", "readBinary() customSize : " + customSize);

            for(int i = 0; i < customSize; ++i) {
                int key = raf.readInt();
                String value = this.readString(raf);
                this.mCustomData.put(key, value);
            }
        }

        return true;
    }

    /**
     * Writes the char count, then each char as two big-endian bytes via writeChars; null and empty
     * both become a count of 0 with no chars.
     */
    private void writeString(RandomAccessFile raf, String data) throws IOException {
        int fieldSize = 0;
        if (data != null && data.length() > 0) {
            fieldSize = data.length();
        }

        raf.writeInt(fieldSize);
        if (fieldSize > 0) {
            raf.writeChars(data);
        }

    }

    /**
     * Reads a char count and returns null for a count of 0 or less; otherwise it decodes count*2
     * bytes as UTF-16BE in chunks of 1024 bytes.
     */
    private String readString(RandomAccessFile raf) throws IOException {
        StringBuilder rtn = null;
        int stringSize = raf.readInt();
        if (stringSize > 0) {
            // Rejecting counts above Integer.MAX_VALUE / 2 keeps stringSize * 2 from overflowing
            // an int, and the second test refuses counts needing more bytes than remain in the
            // file.
            if (stringSize > Integer.MAX_VALUE / 2 || (long) stringSize * 2 > raf.length() - raf.getFilePointer()) {
                throw new IOException("Invalid string size : " + stringSize);
            }

            // Two bytes beyond the 1024-byte chunk leave room for a trailing low surrogate, so a
            // surrogate pair is not split across two String conversions.
            byte[] buf = new byte[1026];
            rtn = new StringBuilder(stringSize);
            int readByteCount = stringSize * 2;

            // Example: 600 chars make 1200 bytes; one 1024-byte chunk is decoded here and the
            // remaining 176 bytes go to the tail read, or 174 if the chunk ended in a high
            // surrogate and took two extra bytes. Exactly 1024 bytes skip this loop and go through
            // the tail.
            while(readByteCount > 1024) {
                int count = raf.read(buf, 0, 1024);
                readByteCount -= 1024;
                // chunk ends in a high surrogate: also read its low surrogate
                if ((buf[1022] & 255) >> 2 == 54 && readByteCount >= 2) {
                    int lowSurrogateCount = raf.read(buf, 1024, 2);
                    count += lowSurrogateCount;
                    readByteCount -= lowSurrogateCount;
                }

                rtn.append(new String(buf, 0, count, StandardCharsets.UTF_16BE));
            }

            // Reads the last 1024 bytes or fewer, including a whole string that never needed the
            // loop.
            if (readByteCount > 0) {
                int count = raf.read(buf, 0, readByteCount);
                rtn.append(new String(buf, 0, count, StandardCharsets.UTF_16BE));
            }
        }

        return rtn == null ? null : rtn.toString();
    }
}
