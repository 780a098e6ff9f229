package com.samsung.android.sdk.composer.document.util;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stands in for the composer engine's document editor behind SpenSDocUtil, working on the document
 * it is given through the document's public calls. Over a range from (startIndex, startPos) to
 * (endIndex, endPos) it gives each text content the bold, italic, underline or colour span over its
 * part of the range (turning it off takes that part out of such spans), and removes the text in
 * the range and the contents wholly inside it; a content other than text counts as one position.
 * It puts contents at the document's cursor (a text content is split there; the cursor moves after
 * them), or, as a unit, there and then after the unit's last contents, the cursor moving when the
 * unit ends. It sets the task style of the text content at the cursor, and splits a text content at
 * its line breaks into one content a line, each keeping the task style. A call answers false for a
 * range or cursor outside the document.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.util.SpenSDocUtil")
public class ShadowSpenSDocUtil {
    private static long sLastHandle = 0;
    private static final HashMap<Long, SpenSDoc> sDocs = new HashMap<>();
    // where the next contents of a unit insert under way go, by handle
    private static final HashMap<Long, Integer> sUnitNext = new HashMap<>();

    @Resetter
    public static void reset() {
        sDocs.clear();
        sUnitNext.clear();
    }

    @Implementation
    protected static long Native_init() {
        return ++sLastHandle;
    }

    @Implementation
    protected static void Native_setDocument(long handle, SpenSDoc spenSDoc) {
        sDocs.put(handle, spenSDoc);
    }

    @Implementation
    protected static boolean Native_setBold(long handle, boolean isBold, int startIndex,
            int startPos, int endIndex, int endPos) {
        return format(handle, SpenTextSpan.TYPE_BOLD, isBold, 0, startIndex, startPos, endIndex, endPos);
    }

    @Implementation
    protected static boolean Native_setItalic(long handle, boolean isItalic, int startIndex,
            int startPos, int endIndex, int endPos) {
        return format(handle, SpenTextSpan.TYPE_ITALIC, isItalic, 0, startIndex, startPos, endIndex,
                endPos);
    }

    @Implementation
    protected static boolean Native_setUnderline(long handle, boolean isUnderline, int startIndex,
            int startPos, int endIndex, int endPos) {
        return format(handle, SpenTextSpan.TYPE_UNDERLINE, isUnderline, 0, startIndex, startPos,
                endIndex, endPos);
    }

    @Implementation
    protected static boolean Native_setTextColor(long handle, int color, int startIndex,
            int startPos, int endIndex, int endPos) {
        return format(handle, SpenTextSpan.TYPE_FOREGROUND_COLOR, true, color, startIndex, startPos,
                endIndex, endPos);
    }

    @Implementation
    protected static boolean Native_removeContents(long handle, int startIndex, int startPos,
            int endIndex, int endPos) {
        SpenSDoc doc = sDocs.get(handle);
        if (!inDocument(doc, startIndex, startPos, endIndex, endPos)) {
            return false;
        }
        for (int i = endIndex; i >= startIndex; i--) {
            SpenContentBase content = doc.getContent(i);
            int from = i == startIndex ? startPos : 0;
            int to = i == endIndex ? endPos : length(content);
            boolean text = content instanceof SpenContentText;
            if ((startIndex < i && i < endIndex) || (!text && from == 0 && to == 1)) {
                doc.removeContent(content);
            } else if (text && from < to) {
                ((SpenContentText) content).removeText(from, to - from);
            }
        }
        return true;
    }

    @Implementation
    protected static boolean Native_insertContents(long handle,
            ArrayList<SpenContentBase> contentList, int count) {
        SpenSDoc doc = sDocs.get(handle);
        int next = insert(doc, contentList, atCursor(doc));
        return next >= 0 && moveCursorBefore(doc, next);
    }

    @Implementation
    protected static boolean Native_insertContentUnit(long handle,
            ArrayList<SpenContentBase> contentList, int count) {
        SpenSDoc doc = sDocs.get(handle);
        int next = insert(doc, contentList, atCursor(doc));
        if (next < 0) {
            return false;
        }
        sUnitNext.put(handle, next);
        return true;
    }

    @Implementation
    protected static boolean Native_insertContentUnitNext(long handle,
            ArrayList<SpenContentBase> contentList, int count) {
        Integer at = sUnitNext.get(handle);
        int next = at == null ? -1 : insert(sDocs.get(handle), contentList, at);
        if (next < 0) {
            return false;
        }
        sUnitNext.put(handle, next);
        return true;
    }

    @Implementation
    protected static boolean Native_insertContentUnitEnd(long handle) {
        Integer next = sUnitNext.remove(handle);
        return next != null && moveCursorBefore(sDocs.get(handle), next);
    }

    @Implementation
    protected static boolean Native_setTaskStyle(long handle, int taskStyle) {
        SpenContentText content = textAtCursor(sDocs.get(handle));
        if (content == null) {
            return false;
        }
        content.setTaskStyle(taskStyle);
        return true;
    }

    /** Splits the text contents from the first index to the second at each line break. */
    @Implementation
    protected static boolean Native_DivideTextContentByEnter(long handle, int startPos,
            int textLength) {
        SpenSDoc doc = sDocs.get(handle);
        if (!inDocument(doc, startPos, 0, textLength, 0)) {
            return false;
        }
        try {
            for (int i = textLength; i >= startPos; i--) {
                if (doc.getContent(i) instanceof SpenContentText) {
                    String text = doc.getContent(i).getText();
                    for (int at = text == null ? -1 : text.lastIndexOf('\n'); at >= 0;
                            at = text.lastIndexOf('\n', at - 1)) {
                        split(doc, i, at, 1);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /** Splits the text content at the cursor at its line break; the cursor goes to the new one. */
    @Implementation
    protected static boolean Native_DivideTaskStyleByEnter(long handle) {
        SpenSDoc doc = sDocs.get(handle);
        SpenContentText content = textAtCursor(doc);
        int at = content == null || content.getText() == null ? -1 : content.getText().indexOf('\n');
        if (at < 0) {
            return false;
        }
        int index = doc.getContentIndex(content);
        try {
            split(doc, index, at, 1);
        } catch (Exception e) {
            return false;
        }
        doc.setCursorPosition(new SpenSDoc.CursorInfo(index + 1, 0));
        return true;
    }

    /** A text content's length; any other content is one position. */
    private static int length(SpenContentBase content) {
        return content instanceof SpenContentText ? content.getLength() : 1;
    }

    private static boolean inDocument(SpenSDoc doc, int startIndex, int startPos, int endIndex,
            int endPos) {
        return doc != null && startIndex >= 0 && startIndex <= endIndex
                && endIndex < doc.getContentCount() && startPos >= 0
                && startPos <= length(doc.getContent(startIndex)) && endPos >= 0
                && endPos <= length(doc.getContent(endIndex))
                && (startIndex < endIndex || startPos <= endPos);
    }

    /**
     * Takes the spans of the type out of each text content's part of the range, and, when on, gives
     * it one over that part (with the colour, for a colour span).
     */
    private static boolean format(long handle, int type, boolean on, int color, int startIndex,
            int startPos, int endIndex, int endPos) {
        SpenSDoc doc = sDocs.get(handle);
        if (!inDocument(doc, startIndex, startPos, endIndex, endPos)) {
            return false;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            SpenContentBase content = doc.getContent(i);
            if (!(content instanceof SpenContentText)) {
                continue;
            }
            int from = i == startIndex ? startPos : 0;
            int to = i == endIndex ? endPos : content.getLength();
            ArrayList<SpenTextSpan> spans = new ArrayList<>();
            for (SpenTextSpan span : content.getSpan()) {
                if (span.getType() != type || span.getEnd() <= from || span.getStart() >= to) {
                    spans.add(span);
                    continue;
                }
                if (span.getStart() < from) {
                    spans.add(piece(span, span.getStart(), from));
                }
                if (span.getEnd() > to) {
                    spans.add(piece(span, to, span.getEnd()));
                }
            }
            if (on && from < to) {
                SpenTextSpan span = new SpenTextSpan(type);
                span.setPosition(from, to);
                span.setForegroundColor(color);
                spans.add(span);
            }
            content.setSpan(spans);
        }
        return true;
    }

    private static SpenTextSpan piece(SpenTextSpan span, int start, int end) {
        SpenTextSpan piece = new SpenTextSpan(span.getType());
        piece.copy(span);
        piece.setPosition(start, end);
        return piece;
    }

    /**
     * Where contents go at the cursor: before the content it is at the start of, else after it; a
     * text content with the cursor inside is split there first. -1 without a cursor in the document.
     */
    private static int atCursor(SpenSDoc doc) {
        SpenSDoc.CursorInfo cursor = doc == null ? null : doc.getCursorPosition();
        if (cursor == null || cursor.index < 0 || cursor.index >= doc.getContentCount()) {
            return cursor != null && cursor.index == -1 ? 0 : -1;
        }
        int length = length(doc.getContent(cursor.index));
        if (cursor.pos <= 0 && length > 0) {
            return cursor.index;
        }
        if (cursor.pos >= length) {
            return cursor.index + 1;
        }
        try {
            split(doc, cursor.index, cursor.pos, 0);
        } catch (Exception e) {
            return -1;
        }
        return cursor.index + 1;
    }

    /** Inserts the contents from the index on; the index after them, or -1. */
    private static int insert(SpenSDoc doc, ArrayList<SpenContentBase> contents, int at) {
        if (at < 0 || at > doc.getContentCount()) {
            return -1;
        }
        try {
            for (SpenContentBase content : contents) {
                doc.insertContent(content, at++);
            }
        } catch (Exception e) {
            return -1;
        }
        return at;
    }

    /** Puts the cursor at the end of the content before the index. */
    private static boolean moveCursorBefore(SpenSDoc doc, int index) {
        if (index > 0) {
            doc.setCursorPosition(new SpenSDoc.CursorInfo(index - 1, length(doc.getContent(index - 1))));
        }
        return true;
    }

    private static SpenContentText textAtCursor(SpenSDoc doc) {
        SpenSDoc.CursorInfo cursor = doc == null ? null : doc.getCursorPosition();
        if (cursor == null || cursor.index < 0 || cursor.index >= doc.getContentCount()
                || !(doc.getContent(cursor.index) instanceof SpenContentText)) {
            return null;
        }
        return (SpenContentText) doc.getContent(cursor.index);
    }

    /**
     * Moves the text of a text content after the position, leaving out skip characters there, into
     * a new text content after it with the same task style; each keeps its part of the spans.
     */
    private static void split(SpenSDoc doc, int index, int pos, int skip) throws Exception {
        SpenContentText head = (SpenContentText) doc.getContent(index);
        String text = head.getText();
        SpenContentText tail = new SpenContentText();
        tail.setText(text.substring(pos + skip));
        tail.setTaskStyle(head.getTaskStyle());
        ArrayList<SpenTextSpan> headSpans = new ArrayList<>();
        ArrayList<SpenTextSpan> tailSpans = new ArrayList<>();
        for (SpenTextSpan span : head.getSpan()) {
            if (span.getStart() < pos) {
                headSpans.add(piece(span, span.getStart(), Math.min(span.getEnd(), pos)));
            }
            if (span.getEnd() > pos + skip) {
                tailSpans.add(piece(span, Math.max(span.getStart() - pos - skip, 0),
                        span.getEnd() - pos - skip));
            }
        }
        head.removeText(pos, text.length() - pos);
        head.setSpan(headSpans);
        tail.setSpan(tailSpans);
        doc.insertContent(tail, index + 1);
    }
}
