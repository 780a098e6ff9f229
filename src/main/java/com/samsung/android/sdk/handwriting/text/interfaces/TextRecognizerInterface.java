/*
 * The engine contract: configure language, type, mode and guide lines, then add or remove strokes.
 * After that, either recognize returns a result at once, or request asks for one that arrives
 * later through the EventListener.
 */
package com.samsung.android.sdk.handwriting.text.interfaces;

import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;

import java.util.List;

/**
 * A text recognition engine: strokes in, candidate texts out, at once or through the listener.
 */
public interface TextRecognizerInterface {
    void dispose();

    void setAsyncMode(boolean set);

    void setStrokeMode(boolean set);

    void setListener(EventListener listener);

    void setLanguage(String language);

    void setRecognitionType(TextRecognizer.RecognitionType type);

    void setRecognitionMode(TextRecognizer.RecognitionMode mode);

    void setBaseline(int baseline, int upperline);

    void setPositiveScaleIndicator(float baseline, float maxAscenderline, float minDescenderline);

    void addStroke(int[] x, int[] y, int pointNum);

    void addStroke(float[] x, float[] y, int pointNum);

    void addStroke(float[] x, float[] y);

    void addStroke(int[] x, int[] y);

    void removeStroke(int index);

    void clearStrokes();

    ResultInterface recognize() throws IncorrectUsageException;

    void request() throws IncorrectUsageException;

    void cancel();

    List<String> getSupportedLanguages();

    void setUserDictionary(List<String> words);

    /**
     * Receives the result of a request, with the id the engine gave it.
     */
    interface EventListener {
        /**
         * The id lets a caller match the result to its request.
         */
        void onResult(int id, ResultInterface result);
    }

    /**
     * Candidate texts, and for each the stroke and point where it starts and ends.
     */
    interface ResultInterface {
        String[] getCandidates();

        /**
         * i selects an entry of getCandidates, so it runs from 0 to that array's length minus one.
         */
        int getStartStrokeIndex(int i);

        int getStartPointOffset(int i);

        int getEndStrokeIndex(int i);

        int getEndPointOffset(int i);
    }
}
