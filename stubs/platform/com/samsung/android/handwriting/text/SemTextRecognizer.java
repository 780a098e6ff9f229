package com.samsung.android.handwriting.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's handwriting text recognizer. It takes the strokes and, like a device
 * without the recognizer, offers no language, ignores the settings and finds no candidate.
 */
public class SemTextRecognizer {
    private final List<float[][]> mStrokes = new ArrayList<>();
    private int mLastRequestId = 0;

    public SemTextRecognizer(Context context, boolean asyncMode) {
    }

    public void close() {
        mStrokes.clear();
    }

    public void setLanguage(String language) {
    }

    public void setRecognitionType(RecognitionType type) {
    }

    public void setRecognitionMode(RecognitionMode mode) {
    }

    public void addStroke(float[] x, float[] y) {
        mStrokes.add(new float[][] {x, y});
    }

    public void clearStrokes() {
        mStrokes.clear();
    }

    public Result recognize() throws SemIncorrectUsageException {
        return new Result();
    }

    public void requestRecognition(RecognitionListener listener) throws SemIncorrectUsageException {
        listener.onResult(++mLastRequestId, new Result());
    }

    public void cancel() {
    }

    public List<String> getSupportedLanguages() {
        return new ArrayList<>();
    }

    public void setUserDictionary(List<String> words) {
    }

    public enum RecognitionType {
        TEXT_PLAIN,
        EMAIL,
        URL,
        NUMBER,
        PHONE
    }

    public enum RecognitionMode {
        CHARACTER,
        SINGLE_LINE,
        MULTI_LINE,
        OVERLAY
    }

    public interface RecognitionListener {
        void onResult(int id, Result result);
    }

    /**
     * A result without candidates; the position getters answer -1 for any index.
     */
    public static class Result {
        public String[] getCandidates() {
            return new String[0];
        }

        public int getStartStrokeIndex(int i) {
            return -1;
        }

        public int getStartPointOffset(int i) {
            return -1;
        }

        public int getEndStrokeIndex(int i) {
            return -1;
        }

        public int getEndPointOffset(int i) {
            return -1;
        }
    }
}
