package com.samsung.android.handwriting.document;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the platform's handwriting document analyzer. It takes the strokes and, like a
 * device without the analyzer, finds no group in them.
 */
public class SemDocumentAnalyzer {
    private final ArrayList<float[][]> mStrokes = new ArrayList<>();

    public SemDocumentAnalyzer(Context context) {
    }

    public void initialize(int width, int height, String language) {
        mStrokes.clear();
    }

    public void close() {
        mStrokes.clear();
    }

    public void addStroke(float[] x, float[] y) {
        mStrokes.add(new float[][] {x, y});
    }

    public void clearStrokes() {
        mStrokes.clear();
    }

    public Result analyze() {
        return new Result();
    }

    public void cancel() {
    }

    public enum GroupType {
        TEXT,
        NON_TEXT
    }

    /**
     * A result without groups.
     */
    public static class Result {
        private final ArrayList<GroupType> mTypes = new ArrayList<>();
        private final ArrayList<ArrayList<Integer>> mStrokes = new ArrayList<>();

        public int getGroupCount() {
            return mStrokes.size();
        }

        public GroupType getGroupType(int index) {
            return mTypes.get(index);
        }

        public ArrayList<Integer> getGroupStrokes(int index) {
            return mStrokes.get(index);
        }
    }
}
