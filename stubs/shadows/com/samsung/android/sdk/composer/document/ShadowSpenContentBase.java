package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the composer engine's content object: keeps the text, thumbnail path, spans (in the
 * order they came; it finds copies of those that touch a range and removes a kept one), task style,
 * number and id, state and item height that the calls hand it. A content gets its native handle
 * when a document takes it (bind), and a change of its text is reported to the document that holds
 * it. Each kind writes its fields into a saved document and reads them back; a copy reads what the
 * source writes, and a content is changed while what it would write differs from what it held at
 * the last clearChangedFlag (a content never cleared is new, so changed).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentBase")
public class ShadowSpenContentBase {
    private static int sLastHandle = 0;

    @RealObject
    private SpenContentBase mReal;
    String mText = null;
    private String mThumbnailPath = null;
    final ArrayList<SpenTextSpan> mSpans = new ArrayList<>();
    private int mTaskStyle = 0;
    private int mTaskNumber = 0;
    private int mTaskId = 0;
    private int mState = 0;
    private int mItemHeight = 0;
    // what the content wrote at the last clearChangedFlag
    private byte[] mCleared = null;
    // the document that holds this content (or has it as its title), told of text changes
    ShadowSpenSDoc mOwner = null;

    /**
     * Gives the content a handle of its own, as the engine does when a document takes it, and makes
     * the document (or none) its holder.
     */
    static void bind(SpenContentBase content, ShadowSpenSDoc owner) {
        if (ReflectionHelpers.<Integer>getField(content, "mHandle") == -1) {
            ReflectionHelpers.setField(content, "mHandle", ++sLastHandle);
        }
        Shadow.<ShadowSpenContentBase>extract(content).mOwner = owner;
    }

    @Implementation
    protected int ContentBase_getType() {
        return ReflectionHelpers.getField(mReal, "mType");
    }

    /** Tells the holding document that the text changed. */
    void textChanged() {
        if (mOwner != null) {
            mOwner.onTextChanged(mReal);
        }
    }

    @Implementation
    protected boolean ContentBase_setText(String text) {
        mText = text;
        textChanged();
        return true;
    }

    @Implementation
    protected String ContentBase_getText() {
        return mText;
    }

    @Implementation
    protected int ContentBase_getLength() {
        return mText == null ? 0 : mText.length();
    }

    @Implementation
    protected boolean ContentBase_setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
        return true;
    }

    @Implementation
    protected String ContentBase_getThumbnailPath() {
        return mThumbnailPath;
    }

    @Implementation
    protected boolean ContentBase_setTaskStyle(int style) {
        mTaskStyle = style;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskStyle() {
        return mTaskStyle;
    }

    @Implementation
    protected boolean ContentBase_setTaskNumber(int num) {
        mTaskNumber = num;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskNumber() {
        return mTaskNumber;
    }

    @Implementation
    protected boolean ContentBase_setTaskId(int taskId) {
        mTaskId = taskId;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskId() {
        return mTaskId;
    }

    @Implementation
    protected boolean ContentBase_setState(int state) {
        mState = state;
        return true;
    }

    @Implementation
    protected int ContentBase_getState() {
        return mState;
    }

    @Implementation
    protected boolean ContentBase_setItemHeight(int height) {
        mItemHeight = height;
        return true;
    }

    @Implementation
    protected int ContentBase_getItemHeight() {
        return mItemHeight;
    }

    @Implementation
    protected boolean ContentBase_setSpan(ArrayList<SpenTextSpan> spans) {
        mSpans.clear();
        if (spans != null) {
            mSpans.addAll(spans);
        }
        return true;
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentBase_getSpan() {
        return new ArrayList<>(mSpans);
    }

    /** Copies of the spans that touch the range from start to end, ends included. */
    @Implementation
    protected ArrayList<SpenTextSpan> ContentBase_findSpan(int start, int end) {
        ArrayList<SpenTextSpan> found = new ArrayList<>();
        for (SpenTextSpan span : mSpans) {
            if (span.getStart() <= end && span.getEnd() >= start) {
                SpenTextSpan copy = new SpenTextSpan(span.getType());
                copy.copy(span);
                found.add(copy);
            }
        }
        return found;
    }

    /** Removes the kept span that is the same as the one given. */
    @Implementation
    protected boolean ContentBase_removeSpan(SpenTextSpan span) {
        for (int i = 0; i < mSpans.size(); i++) {
            if (mSpans.get(i).isSame(span)) {
                mSpans.remove(i);
                break;
            }
        }
        return true;
    }

    @Implementation
    protected boolean ContentBase_appendSpan(SpenTextSpan span) {
        mSpans.add(span);
        return true;
    }

    @Implementation
    protected boolean ContentBase_isChanged() {
        return !Arrays.equals(fields(this), mCleared);
    }

    @Implementation
    protected void ContentBase_clearChangedFlag() {
        mCleared = fields(this);
    }

    /** The content's fields as write writes them. */
    private static byte[] fields(ShadowSpenContentBase content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            content.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Takes the fields of the source, which the Java side has checked to be of this kind. */
    boolean copyFrom(SpenContentBase source) {
        try {
            read(new DataInputStream(new ByteArrayInputStream(
                    fields(Shadow.<ShadowSpenContentBase>extract(source)))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        textChanged();
        return true;
    }

    /** Writes the content's fields into a saved document, after its type. */
    void write(DataOutputStream out) throws IOException {
        writeText(out, mText);
        writeText(out, mThumbnailPath);
        out.writeInt(mSpans.size());
        for (SpenTextSpan span : mSpans) {
            for (String field : new String[] {"mType", "mStart", "mEnd", "mExpansion", "mArg1",
                    "mArg2"}) {
                out.writeInt(ReflectionHelpers.<Integer>getField(span, field));
            }
            out.writeFloat(ReflectionHelpers.<Float>getField(span, "mFontSize"));
            HashMap<Integer, String> custom = ReflectionHelpers.getField(span, "mCustomData");
            out.writeInt(custom.size());
            for (Map.Entry<Integer, String> entry : custom.entrySet()) {
                out.writeInt(entry.getKey());
                writeText(out, entry.getValue());
            }
        }
        for (int value : new int[] {mTaskStyle, mTaskNumber, mTaskId, mState, mItemHeight}) {
            out.writeInt(value);
        }
    }

    /** Reads back the fields that write wrote. */
    void read(DataInputStream in) throws IOException {
        mText = readText(in);
        mThumbnailPath = readText(in);
        mSpans.clear();
        for (int count = in.readInt(); count > 0; count--) {
            SpenTextSpan span = new SpenTextSpan(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            ReflectionHelpers.setField(span, "mArg1", in.readInt());
            ReflectionHelpers.setField(span, "mArg2", in.readInt());
            ReflectionHelpers.setField(span, "mFontSize", in.readFloat());
            for (int entries = in.readInt(); entries > 0; entries--) {
                span.setCustomData(in.readInt(), readText(in));
            }
            mSpans.add(span);
        }
        mTaskStyle = in.readInt();
        mTaskNumber = in.readInt();
        mTaskId = in.readInt();
        mState = in.readInt();
        mItemHeight = in.readInt();
    }

    static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
        } else {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    static String readText(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A rectangle, or none, into a saved document. */
    static void writeRect(DataOutputStream out, RectF rect) throws IOException {
        out.writeBoolean(rect != null);
        if (rect != null) {
            out.writeFloat(rect.left);
            out.writeFloat(rect.top);
            out.writeFloat(rect.right);
            out.writeFloat(rect.bottom);
        }
    }

    static RectF readRect(DataInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        return new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
}
