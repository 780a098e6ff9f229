/*
 * The contract an engine meets for DocumentAnalyzer: init with a canvas size and locale, feed
 * strokes as x and y arrays, analyze them into a result, and clear, cancel or destroy.
 */
package com.samsung.android.sdk.handwriting.document.interfaces;

import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;

/**
 * An engine behind DocumentAnalyzer: the SDK's own library or the platform's analyzer.
 */
public interface DocumentAnalyzerInterface {
    void init(int width, int height, String locale);

    void destroy();

    void addStroke(float[] xPoints, float[] yPoints);

    void clearStrokes();

    ResultInterface analyze();

    void cancel();

    /**
     * The groups an analysis found, each with its type and the indexes of its strokes.
     */
    interface ResultInterface {
        int getGroupCount();

        DocumentAnalyzer.GroupType getGroupType(int groupIdx);

        ArrayList<Integer> getGroupStrokes(int groupIdx);
    }
}
