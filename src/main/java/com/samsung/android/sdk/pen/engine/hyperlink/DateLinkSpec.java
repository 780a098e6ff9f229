/*
 * Plain mutable holder with public fields and no checks on the values.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

/**
 * One date or time found in a text: the kind of pattern that matched and the span it covers.
 */
public class DateLinkSpec {
    public int mType;
    public int mStart;
    public int mEnd;
}
