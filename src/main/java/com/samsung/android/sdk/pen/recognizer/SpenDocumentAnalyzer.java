/*
 * Wraps a handwriting DocumentAnalyzer engine behind a Spen-named API. Every engine
 * UninitializedException is rethrown as SpenUninitializedException, and every engine result is
 * wrapped in Result. Analysis runs either synchronously through analyze or asynchronously through
 * requestAnalysis, where the private EventListener relays the engine callback to the caller's
 * AnalysisListener. Result answers a null engine result or an index past the group count with NONE
 * or an empty list, so these cases do not reach the engine.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;
import java.util.List;

public final class SpenDocumentAnalyzer {

    private static final String TAG = "SpenDocumentAnalyzer";

    private DocumentAnalyzer mAnalyzer = null;

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;

    /**
     * Constructing the engine can fail with UninitializedException, which is rethrown as
     * SpenUninitializedException with the same message.
     */
    public SpenDocumentAnalyzer(Context context) {
        try {
            mAnalyzer = new DocumentAnalyzer(context);
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    public void close() {
        mAnalyzer.close();
    }

    public void initialize(int width, int height, String language) {
        mAnalyzer.initialize(width, height, language);
    }

    public void addStroke(float[] x, float[] y) {
        mAnalyzer.addStroke(x, y);
    }

    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    /**
     * Each call builds a fresh EventListener bound to this listener. If the listener is null, the
     * engine still runs, but its result is dropped in onResult.
     */
    public void requestAnalysis(AnalysisListener listener) {
        EventListener handler = new EventListener();
        handler.setListener(listener);
        try {
            mAnalyzer.requestAnalysis(handler);
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    /**
     * Analyzes synchronously and wraps whatever the engine returns, even null, in a Result whose
     * getters treat null as zero groups.
     */
    public Result analyze() {
        try {
            return new Result(mAnalyzer.analyze());
        } catch (UninitializedException exception) {
            throw new SpenUninitializedException(exception.getMessage());
        }
    }

    public void cancel() {
        mAnalyzer.cancel();
    }

    // Forwards results from the engine to the public listener, wrapped in Result.
    private class EventListener implements DocumentAnalyzer.AnalysisListener {

        private AnalysisListener mListener = null;

        public void setListener(AnalysisListener lister) {
            mListener = lister;
        }

        @Override
        public void onResult(int status, DocumentAnalyzer.Result result) {
            // The null check lets requestAnalysis be called with no listener without causing a
            // NullPointerException on callback.
            if (mListener != null) {
                mListener.onResult(status, new Result(result));
            }
        }
    }

    public interface AnalysisListener {

        void onResult(int status, Result result);
    }

    public static class Result {
        public static enum GroupType {
            TEXT,
            NON_TEXT,
            NONE;

            /**
             * Any engine value other than TEXT or NON_TEXT, including null, maps to NONE.
             */
            private static GroupType convert(DocumentAnalyzer.GroupType groupType) {
                if (groupType == DocumentAnalyzer.GroupType.TEXT) {
                    return GroupType.TEXT;
                } else if (groupType == DocumentAnalyzer.GroupType.NON_TEXT) {
                    return GroupType.NON_TEXT;
                }

                return GroupType.NONE;
            }
        };

        private DocumentAnalyzer.Result mResult;

        /**
         * The private constructor means only the analyzer and its listener relay create results.
         */
        private Result(DocumentAnalyzer.Result result) {
            mResult = result;
        }

        public int getGroupCount() {
            return mResult == null ? 0 : mResult.getGroupCount();
        }

        /**
         * An index at or past the group count yields NONE without asking the engine. For example,
         * with 3 groups, index 3 returns NONE.
         */
        public GroupType getGroupType(int index) {
            return mResult == null || index >= mResult.getGroupCount() ?
                    GroupType.NONE : GroupType.convert(mResult.getGroupType(index));
        }

        /**
         * For a null result or an index past the end, a new empty list is returned. Otherwise the
         * engine's list is returned as given.
         */
        public List<Integer> getGroupStrokes(int index) {
            return mResult == null || index >= mResult.getGroupCount() ?
                    new ArrayList<Integer>() : mResult.getGroupStrokes(index);
        }
    }
}
