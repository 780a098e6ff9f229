/*
 * Visibility query that a floating image view puts to its owner about its native holder.
 */
package com.samsung.android.sdk.composer.composer;

/**
 * Asked by a floating image view whether its native image holder is on screen at a top margin.
 */
public interface SpenImageFloatingViewListener {
    boolean isInScreen(long holder, int topMargin);
}
