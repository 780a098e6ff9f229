/*
 * Holds one action link's record: an id, a link type, its text, a datetime value and the objects
 * it applies to, all left at Java defaults by the no-argument constructor.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public class SpenActionLinkInfo {
    int mId;
    int mActionLinkType;
    String mActionLinkText;
    int mDatetime;

    private ArrayList<SpenObjectBase> mObjectList = null;

    public SpenActionLinkInfo() {
    }

    public SpenActionLinkInfo(int id, ArrayList<SpenObjectBase> objectList,
                              int actionLinkType, String actionLinkText, int datetime) {
        this.mId = id;
        // The caller's list reference is stored itself, so later changes to that list show through
        // this object.
        this.mObjectList = objectList;
        this.mActionLinkType = actionLinkType;
        this.mActionLinkText = actionLinkText;
        this.mDatetime = datetime;
    }
}
