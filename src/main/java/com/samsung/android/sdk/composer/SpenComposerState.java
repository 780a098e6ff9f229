/*
 * Holds a snapshot of composer state (a list of integers, a center index and two vertical ratios)
 * and carries it through an Android Parcel. writeToParcel and the Parcel constructor must agree on
 * the same order: a count marker, then the list only when that count is nonzero, then the index
 * and the two floats.
 */
package com.samsung.android.sdk.composer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpenComposerState implements Parcelable {
    private static final String TAG = "SpenComposerState";

    public ArrayList<Integer> mWritingState = null;
    public int mCenterIndex;

    public float mCenterVerticalRatio;
    public float mCenterVerticalUnderLineRatio;

    protected SpenComposerState(Parcel in) {
        int length = in.readInt();
        // A zero count means the writer had a null or empty list and wrote no list after it, so
        // mWritingState stays null; an empty list therefore comes back as null.
        if (length != 0) {
            mWritingState = in.readArrayList(Integer.class.getClassLoader());
        }
        mCenterIndex = in.readInt();
        mCenterVerticalRatio = in.readFloat();
        mCenterVerticalUnderLineRatio = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(mWritingState != null && !mWritingState.isEmpty()) {
            dest.writeInt(mWritingState.size());
            dest.writeList(mWritingState);
        } else {
            dest.writeInt(0);
        }
        // These three values must be written in the same order the Parcel constructor reads them
        // back, or later fields get the wrong values.
        dest.writeInt(mCenterIndex);
        dest.writeFloat(mCenterVerticalRatio);
        dest.writeFloat(mCenterVerticalUnderLineRatio);
    }

    public static final Creator<SpenComposerState> CREATOR = new Creator<SpenComposerState>() {
        @Override
        public SpenComposerState createFromParcel(Parcel in) {
            return new SpenComposerState(in);
        }

        @Override
        public SpenComposerState[] newArray(int size) {
            return new SpenComposerState[size];
        }
    };

    public SpenComposerState() {
    }
}
