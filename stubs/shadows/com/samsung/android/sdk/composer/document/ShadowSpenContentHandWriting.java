package com.samsung.android.sdk.composer.document;

import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the composer engine's handwriting content: its init succeeds and keeps the canvas
 * type it is made with; it keeps its attached file, object rect, thumbnail paths and count,
 * background pattern, action link data and its state, and the note document it creates, which it
 * closes when deleting it. An image is included when a page of that note holds an image object. It
 * copies another handwriting content (not its note document); a thumbnail index past the list is
 * refused with 3 (out of range).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentHandWriting")
public class ShadowSpenContentHandWriting extends ShadowSpenContentBase {
    private SpenNoteDoc mNoteDoc = null;
    private int mCanvasType = SpenContentHandWriting.CANVAS_TYPE_INFINITE;
    private String mAttachedFile = null;
    private RectF mObjectRect = null;
    private ArrayList<String> mThumbnailPaths = new ArrayList<>();
    private int mThumbnailCount = 0;
    private int mBackgroundPattern = 0;
    private ArrayList<SpenContentHandWriting.ActionLinkData> mLinks = null;
    private int mLinkState = 0;

    @Implementation
    protected boolean ContentHandWriting_init2(int canvasType) {
        mCanvasType = canvasType;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getCanvasType() {
        return mCanvasType;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_createNoteDoc(String absoluteFilePath, int width,
            int height) {
        if (width <= 0 || height <= 0) {
            ShadowSpenError.setError(7);
            return null;
        }
        mNoteDoc = new SpenNoteDoc(width, height);
        return mNoteDoc;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_getNoteDoc() {
        return mNoteDoc;
    }

    @Implementation
    protected boolean ContentHandWriting_deleteNoteDoc() {
        if (mNoteDoc != null) {
            mNoteDoc.close();
            mNoteDoc = null;
        }
        return true;
    }

    @Implementation
    protected boolean ContentHandWriting_isImageIncluded() {
        for (int i = 0; mNoteDoc != null && i < mNoteDoc.getPageCount(); i++) {
            // the type mask bit of an image object
            if (!mNoteDoc.getPage(i).getObjectList(1 << (SpenObjectBase.TYPE_IMAGE - 1)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean ContentHandWriting_attachFile(String attachedFile) {
        mAttachedFile = attachedFile;
        return true;
    }

    @Implementation
    protected String ContentHandWriting_getAttachedFile() {
        return mAttachedFile;
    }

    @Implementation
    protected boolean ContentHandWriting_setObjectRect(RectF location) {
        mObjectRect = location;
        return true;
    }

    @Implementation
    protected RectF ContentHandWriting_getObjectRect() {
        return mObjectRect;
    }

    @Implementation
    protected boolean ContentHandWriting_setThumbnailPathList(ArrayList<String> list) {
        mThumbnailPaths = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        return true;
    }

    @Implementation
    protected boolean ContentHandWriting_setThumbnailPath(int index, String thumbnailPath) {
        if (index < 0 || index >= mThumbnailPaths.size()) {
            ShadowSpenError.setError(3);
            return false;
        }
        mThumbnailPaths.set(index, thumbnailPath);
        return true;
    }

    @Implementation
    protected ArrayList<String> ContentHandWriting_getThumbnailPathList() {
        return new ArrayList<>(mThumbnailPaths);
    }

    @Implementation
    protected boolean ContentHandWriting_setThumbnailCount(int thumbnailCount) {
        mThumbnailCount = thumbnailCount;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getThumbnailCount() {
        return mThumbnailCount;
    }

    @Implementation
    protected boolean ContentHandWriting_setBackgroundPattern(int type) {
        mBackgroundPattern = type;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getBackgroundPattern() {
        return mBackgroundPattern;
    }

    @Implementation
    protected boolean ContentHandWriting_setActionLinkData(
            ArrayList<SpenContentHandWriting.ActionLinkData> linkData) {
        mLinks = linkData == null ? null : new ArrayList<>(linkData);
        return true;
    }

    @Implementation
    protected ArrayList<SpenContentHandWriting.ActionLinkData> ContentHandWriting_getActionLinkData() {
        return mLinks == null ? null : new ArrayList<>(mLinks);
    }

    @Implementation
    protected boolean ContentHandWriting_setActionLinkDataState(int actionLinkDataState) {
        mLinkState = actionLinkDataState;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getActionLinkDataState() {
        return mLinkState;
    }

    @Implementation
    protected boolean ContentHandWriting_copy(SpenContentBase source) {
        return copyFrom(source);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(mCanvasType);
        writeText(out, mAttachedFile);
        writeRect(out, mObjectRect);
        out.writeInt(mThumbnailPaths.size());
        for (String path : mThumbnailPaths) {
            writeText(out, path);
        }
        out.writeInt(mThumbnailCount);
        out.writeInt(mBackgroundPattern);
        out.writeInt(mLinks == null ? -1 : mLinks.size());
        for (int i = 0; mLinks != null && i < mLinks.size(); i++) {
            SpenContentHandWriting.ActionLinkData link = mLinks.get(i);
            writeRect(out, link.strokeRect);
            writeRect(out, link.firstCharRect);
            writeRect(out, link.lastCharRect);
            out.writeInt(link.linkType);
            out.writeInt(link.pageWidth);
            out.writeInt(link.handleList == null ? -1 : link.handleList.size());
            for (int j = 0; link.handleList != null && j < link.handleList.size(); j++) {
                out.writeInt(link.handleList.get(j));
            }
            writeText(out, link.linkStr);
            out.writeInt(link.customData == null ? -1 : link.customData.size());
            if (link.customData != null) {
                for (Map.Entry<Integer, String> entry : link.customData.entrySet()) {
                    out.writeInt(entry.getKey());
                    writeText(out, entry.getValue());
                }
            }
        }
        out.writeInt(mLinkState);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mCanvasType = in.readInt();
        mAttachedFile = readText(in);
        mObjectRect = readRect(in);
        mThumbnailPaths = new ArrayList<>();
        for (int count = in.readInt(); count > 0; count--) {
            mThumbnailPaths.add(readText(in));
        }
        mThumbnailCount = in.readInt();
        mBackgroundPattern = in.readInt();
        int links = in.readInt();
        mLinks = links < 0 ? null : new ArrayList<SpenContentHandWriting.ActionLinkData>();
        for (; links > 0; links--) {
            SpenContentHandWriting.ActionLinkData link = new SpenContentHandWriting.ActionLinkData();
            link.strokeRect = readIntRect(in);
            link.firstCharRect = readIntRect(in);
            link.lastCharRect = readIntRect(in);
            link.linkType = in.readInt();
            link.pageWidth = in.readInt();
            int handles = in.readInt();
            link.handleList = handles < 0 ? null : new ArrayList<Integer>();
            for (; handles > 0; handles--) {
                link.handleList.add(in.readInt());
            }
            link.linkStr = readText(in);
            int entries = in.readInt();
            link.customData = entries < 0 ? null : new HashMap<Integer, String>();
            for (; entries > 0; entries--) {
                link.customData.put(in.readInt(), readText(in));
            }
            mLinks.add(link);
        }
        mLinkState = in.readInt();
    }

    private static void writeRect(DataOutputStream out, Rect rect) throws IOException {
        writeRect(out, rect == null ? null : new RectF(rect));
    }

    private static Rect readIntRect(DataInputStream in) throws IOException {
        RectF rect = readRect(in);
        return rect == null ? null
                : new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }
}
