/*
 * Handwriting content item holding an object rectangle, an attached file, thumbnail paths and
 * count, a canvas type, a background pattern, an embedded SpenNoteDoc and action link data, all
 * through native methods. Most setters make one native call and, on a false result, read SpenError
 * and raise through the class's own helper. Only the canvasType constructor initializes native
 * state; the no-argument one just records TYPE_HANDWRITING. createNoteDoc builds the note document
 * under the app's files directory and maps native errors to IOException or unchecked exceptions.
 */
package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SpenContentHandWriting extends SpenContentBase {
    /**
     * Two groups of pattern codes, line spacing 1 to 4 and check density 11 to 14;
     * setBackgroundPattern forwards the int without checking it against them.
     */
    public static final int BACKGROUND_PATTERN_NONE = 0;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;

    /**
     * Codes for the canvasType constructor, read back through getCanvasType.
     */
    public static final int CANVAS_TYPE_INFINITE = 0;
    public static final int CANVAS_TYPE_FINITE = 1;

    /**
     * Public mutable record exchanged with native code as a list by setActionLinkData and
     * getActionLinkData; customData is null unless a caller sets it.
     */
    public static class ActionLinkData {
        /**
         * Link kind codes 0 to 3.
         */
        public static final int ACTIONLINK_TYPE_PHONE = 0;
        public static final int ACTIONLINK_TYPE_URL = 1;
        public static final int ACTIONLINK_TYPE_EMAIL = 2;
        public static final int ACTIONLINK_TYPE_FORMULA = 3;
        public Rect strokeRect;
        public Rect firstCharRect;
        public Rect lastCharRect;
        public int linkType;
        public int pageWidth;
        public ArrayList<Integer> handleList;
        public String linkStr;
        public HashMap<Integer, String> customData = null;
    }

    /**
     * Needed because the base helper is private; the closed message names SpenContentHandWriting.
     */
    private void throwUncheckedException(int errno) {
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentHandWriting(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }

    /**
     * Makes no native init call, unlike the canvasType constructor.
     */
    public SpenContentHandWriting() {
        super(TYPE_HANDWRITING);

    }

    /**
     * init2 sets up native state with the given canvas type; a false result throws from the
     * constructor, so no object is returned.
     */
    public SpenContentHandWriting(int canvasType) {
        super(TYPE_HANDWRITING);
        boolean rnt = ContentHandWriting_init2(canvasType);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void setObjectRect(RectF location) {
        boolean rnt = ContentHandWriting_setObjectRect(location);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public RectF getObjectRect() {
        return ContentHandWriting_getObjectRect();
    }

    public void attachFile(String attachedFile) {
        boolean rnt = ContentHandWriting_attachFile(attachedFile);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Replaces the full path list in one native call.
     */
    public void setThumbnailPathList(ArrayList<String> list) {
        boolean rnt = ContentHandWriting_setThumbnailPathList(list);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Overload that sets a single entry through the native per-index setter; index is not
     * range-checked on the Java side.
     */
    public void setThumbnailPathList(int index, String thumbnailPath) {
        boolean rnt = ContentHandWriting_setThumbnailPath(index, thumbnailPath);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<String> getThumbnailPathList() {
        return ContentHandWriting_getThumbnailPathList();
    }

    @Override
    public void copy(SpenContentBase content) {
        // Null is tested first so getType is not called on it; a null or non-handwriting source
        // goes to SpenError with code 7 before the native copy.
        if (content == null || content.getType() != TYPE_HANDWRITING) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentHandWriting_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getAttachedFile() {
        return ContentHandWriting_getAttachedFile();
    }

    public int getCanvasType() {
        return ContentHandWriting_getCanvasType();
    }

    public void setBackgroundPattern(int type) {
        boolean rnt = ContentHandWriting_setBackgroundPattern(type);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getBackgroundPattern() {
        return ContentHandWriting_getBackgroundPattern();
    }

    /**
     * Passes the absolute path of context.getFilesDir() with width and height to native code, so a
     * null context fails before any native call. On a null result, 11 becomes IOException, 5, 7
     * and 8 go to SpenError.ThrowUncheckedException, and 19 becomes SpenAlreadyClosedException;
     * any other code leaves the switch and null is returned.
     */
    public SpenNoteDoc createNoteDoc(Context context, int width, int height) throws IOException {
        SpenNoteDoc noteDoc = ContentHandWriting_createNoteDoc(context.getFilesDir().getAbsolutePath(), width, height);
        if (noteDoc == null) {
            switch (SpenError.getError()) {
            case 11:
                throw new IOException();
            case 5:
            case 7:
            case 8:
                SpenError.ThrowUncheckedException(SpenError.getError());
                break;
            // Thrown directly rather than through throwUncheckedException; the message starts with
            // SpenNoteDoc but embeds this content object.
            case 19:
                throw new SpenAlreadyClosedException("SpenNoteDoc(" + this
                                                     + ") is already closed.");
            }
        }
        return noteDoc;
    }

    public SpenNoteDoc getNoteDoc() {
        return ContentHandWriting_getNoteDoc();
    }

    public void deleteNoteDoc() {
        boolean rnt = ContentHandWriting_deleteNoteDoc();
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public boolean isImageIncluded() {
        return ContentHandWriting_isImageIncluded();
    }

    public void setThumbnailCount(int thumbnailCount) {
        boolean rnt = ContentHandWriting_setThumbnailCount(thumbnailCount);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getThumbnailCount() {
        return ContentHandWriting_getThumbnailCount();
    }

    /**
     * The whole list is sent in one native call; a false result raises through the helper.
     */
    public void setActionLinkData(ArrayList<ActionLinkData> linkDataList) {
        boolean rnt = ContentHandWriting_setActionLinkData(linkDataList);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<ActionLinkData> getActionLinkData() {
        return ContentHandWriting_getActionLinkData();
    }

    public void setActionLinkDataState(int actionLinkDataState) {
        boolean rnt = ContentHandWriting_setActionLinkDataState(actionLinkDataState);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getActionLinkDataState() {
        return ContentHandWriting_getActionLinkDataState();
    }

    /**
     * Native bindings; init2 is the one the canvasType constructor uses.
     */
    private native boolean ContentHandWriting_init();
    private native boolean ContentHandWriting_setObjectRect(RectF location);
    private native RectF ContentHandWriting_getObjectRect();
    private native boolean ContentHandWriting_attachFile(String attachedFile);
    private native boolean ContentHandWriting_setThumbnailPath(int index, String thumbnailPath);
    private native boolean ContentHandWriting_setThumbnailPathList(ArrayList<String> list);
    private native ArrayList<String> ContentHandWriting_getThumbnailPathList();
    private native boolean ContentHandWriting_copy(SpenContentBase dest);
    private native String ContentHandWriting_getAttachedFile();
    private native int ContentHandWriting_getCanvasType();
    private native boolean ContentHandWriting_init2(int canvasType);
    private native boolean ContentHandWriting_setBackgroundPattern(int type);
    private native int ContentHandWriting_getBackgroundPattern();
    private native SpenNoteDoc ContentHandWriting_createNoteDoc(String absoluteFilePath, int width, int height);
    private native SpenNoteDoc ContentHandWriting_getNoteDoc();
    private native boolean ContentHandWriting_deleteNoteDoc();
    private native boolean ContentHandWriting_isImageIncluded();
    private native boolean ContentHandWriting_setThumbnailCount(int thumbnailCount);
    private native int ContentHandWriting_getThumbnailCount();
    private native boolean ContentHandWriting_setActionLinkData(ArrayList<ActionLinkData> linkData);
    private native ArrayList<ActionLinkData> ContentHandWriting_getActionLinkData();
    private native boolean ContentHandWriting_setActionLinkDataState(int actionLinkDataState);
    private native int ContentHandWriting_getActionLinkDataState();
}
