/*
 * The ordinal order is what native code reads, so reordering these values changes their meaning.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Which ends of a line LineF.extendLine extends; passed to native code as the ordinal.
 */
public enum LineEnds {
    LineEnds_Start,
    LineEnds_End,
    LineEnds_Both
}
