package com.samsung.android.sdk.handwriting.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.GSIMLogger;
import com.samsung.android.sdk.handwriting.Recognizer;
import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.impl.DocumentAnalyzerLib;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;
import com.samsung.android.sdk.handwriting.document.sdl.DocumentAnalyzerLibSdl;

import java.util.ArrayList;

/**
 * The main class of Document Analyzer SDK.
 */

public final class DocumentAnalyzer {
    /**
     * The constant status value of API success.
     * It will be called when the API calls success.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * The constant status value of API failure.
     * It will be called when the API calls failed due to internal errors.
     */
    public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;

    private static final String TAG = DocumentAnalyzer.class.getSimpleName();
    private boolean mIsProcessing = false;
    private boolean mIsInitialized = false;
    private boolean mIsDestroyed = false;
    private DocumentAnalyzerInterface mAnalyzer = null;
    private Context mContext;

    /**
     * Instantiates a new Document analyzer.
     *
     * @param context the application context
     * @throws  UninitializedException that indicates the Recognizer SDK is not initialized.
     */
    public DocumentAnalyzer(Context context) {
        // The analyzer depends on the text recognizer, so construction fails before any engine is
        // chosen when it is unavailable.
        if(!Recognizer.isTextRecognizerAvailable(context)) { // document analyzer could work only if recognizer is available
            throw new UninitializedException("Recognizer SDK for Document Analyzer has not been initialized");
        } else {
            GSIMLogger.init(context);
        }

        // The framework engine is preferred; the SDK engine is only a fallback when the framework
        // one is unavailable.
        if(Recognizer.isSDLAvailable()) {
            Log.d(TAG, "Document analyzer in framework starts");
            mAnalyzer = new DocumentAnalyzerLibSdl(context);

        } else if(Recognizer.isSDKAvailable()) {
            Log.d(TAG, "Document analyzer in sdk starts");
            mAnalyzer = new DocumentAnalyzerLib(context);

        } else {
            throw new UninitializedException("Document Analyzer is not available");
        }
    }

    /**
     * Instantiates a new Document analyzer.
     *
     * @param context the application context
     * @param useSDL true uses the library in framework,
     *        false uses the library in sdk
     * @throws  UninitializedException when the Recognizer SDK or the requested library is not available.
     */    
    public DocumentAnalyzer(Context context, boolean useSDL) {
		if ( !Recognizer.isTextRecognizerAvailable(context)){
			throw new UninitializedException("Recognizer SDK for Document Analyzer has not been initialized");
		}
		
		Log.d(TAG, "framework library use = "+useSDL);
        GSIMLogger.init(context);
		// Unlike the single-argument constructor, there is no fallback: the requested engine must
		// be available or construction fails.
		if(useSDL && Recognizer.isSDLAvailable()) {
			Log.d(TAG, "Document analyzer in framework starts");
			mAnalyzer = new DocumentAnalyzerLibSdl(context);

		} else if(!useSDL && Recognizer.isSDKAvailable()) {
			Log.d(TAG, "Document analyzer in sdk starts");
			mAnalyzer = new DocumentAnalyzerLib(context);

		} else {
			throw new UninitializedException("Document Analyzer is not available");
		}
    }

    
    /**
     * @hide
     */
    private static DocumentAnalyzer create(Context context, boolean useSDL) {
    	return new DocumentAnalyzer(context, useSDL);
    }

    /**
     * @hide
     * @return 1 for the sdk engine, 2 for the framework engine, 0 otherwise
     */
    public int getTypeOfEngineIstance() {
        // Stays 0 only if mAnalyzer is null or is neither known engine class.
        int engineType = 0;

        if(mAnalyzer != null) {
            if(mAnalyzer instanceof DocumentAnalyzerLib) {
                engineType = 1;
            } else if(mAnalyzer instanceof DocumentAnalyzerLibSdl) {
                engineType = 2;
            }
        }

        return engineType;
    }
    
    /**
     * Closes Document Analyzer.
     *
     * This method should be called after Document Analyzer usage.
     * If an analysis is running, closing is delayed until it finishes.
     */
    public void close() {
        // Defers the destroy when an analysis is running; the analysis thread then calls close()
        // again once mIsProcessing is false.
        if(mIsProcessing) {
            Log.d(TAG, "Document analyzer is running");
            mIsDestroyed = true;

        } else {
            mAnalyzer.destroy();
            Log.d(TAG, "Document analyzer closed");
        }
    }

    /**
     * Initialize Analyzer.
     *
     * @param width the width
     * @param height the height
     * @param localeCode the Code of the locale e.g. en_US, ko-KR etc.  The full list of supported languages can be found at {@link Recognizer#getSupportedLanguages()}.
     * @throws  NullPointerException when can not load Analyzer DB
     */
    public void initialize(int width, int height, String localeCode) {
        Log.d(TAG, "initialize with width = "+width+", height = "+height
                +", language = "+localeCode);

        // mIsInitialized is set only after init() returns, so a failed init (for example the
        // NullPointerException from the SDK engine) leaves the analyzer uninitialized.
        mAnalyzer.init(width, height, localeCode);
        mIsInitialized = true;
    }

    /**
     * Add strokes.
     *
     * @param xPoints the x coordinate array of the stroke
     * @param yPoints the y coordinate array of the stroke
     * @throws  UninitializedException when Analysis is not initialized  (i.e. {@link DocumentAnalyzer#initialize(int, int, String)} hasn't been called before)
     * @throws  IllegalArgumentException when xPoints or yPoints are null or empty.
     */
    public void addStroke(float[] xPoints, float[] yPoints) {
        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }

        // Only null and empty arrays are rejected here; unequal lengths are left to the engine.
        if(xPoints == null || xPoints.length <= 0) {
            throw new IllegalArgumentException("stroke x point data is invalid");
        }

        if(yPoints == null || yPoints.length <= 0) {
            throw new IllegalArgumentException("stroke y point data is invalid");
        }

        mAnalyzer.addStroke(xPoints, yPoints);
    }

    /**
     * Clear strokes.
     */
    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    /**
     * Analysis the strokes asynchronously
     *
     * @param appListener the client listener for being notified when Analysis completes.
     */
    public void requestAnalysis(final AnalysisListener appListener) {

        Log.d(TAG, "Async mode analyzing");

        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }

        // mIsProcessing is set before the worker thread starts and cleared by it, and close() on
        // the caller's thread reads it, so a close() that arrives before or while analyze() runs
        // only marks mIsDestroyed and the worker finishes the destroy afterwards.
        Thread ctrlThread = new Thread() {

            @Override
            public void run() {
                DocumentAnalyzerInterface.ResultInterface result;
                try {
                    mIsProcessing = true;
                    result = mAnalyzer.analyze();
                    // Cleared before the result is checked, so the close() calls below take the
                    // destroy branch instead of re-marking mIsDestroyed.
                    mIsProcessing = false;

                    // result can be null when error occurred in native analysis library
                    if (result == null) {
                        // A pending close wins over the listener: after a delayed destroy the
                        // listener is never called, not even with a failure status.
                        if (mIsDestroyed) {
                            Log.d(TAG, "Delayed destroy...");
                            close();
                        } else if (appListener != null) {
                            appListener.onResult(STATUS_FAILURE_INTERNAL_ERROR, null);
                        }
                        return;
                    }

                    // Counts strokes across all groups; with zero groups the count is 0 and the
                    // logged bucket is "50".
                    int count = 0;
                    int nstroke;
                    int groupCount = result.getGroupCount();

                    for (int i = 0; i < groupCount; i++) {
                        count += result.getGroupStrokes(i).size();
                    }
                    // Buckets the total stroke count before logging, so 37 strokes log as "50",
                    // 150 as "200" and 1001 or more as "10000".
                    if (count <= 50)
                        nstroke = 50;
                    else if (count <= 100)
                        nstroke = 100;
                    else if (count <= 200)
                        nstroke = 200;
                    else if (count <= 500)
                        nstroke = 500;
                    else if (count <= 1000)
                        nstroke = 1000;
                    else
                        nstroke = 10000;

                    GSIMLogger.insertLog("DS", String.valueOf(nstroke));

                    if (mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                    } else {
                        if (appListener != null) {
                            appListener.onResult(STATUS_SUCCESS, new Result(result));
                        }
                    }


                } catch (Exception e) {
                    // when exception occurred, call the failure listener
                    e.printStackTrace();
                    // Must be reset here too, otherwise an exception from analyze() would leave
                    // close() deferring forever.
                    mIsProcessing = false;
                    if(mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                    } else {
                        if (appListener != null) {
                            appListener.onResult(STATUS_FAILURE_INTERNAL_ERROR, null);
                        }
                    }
                }
            }
        };

        mIsProcessing = true;
        ctrlThread.start();
    }

    /**
     * Analyze the strokes synchronously.
     *
     * @return the result object of document analyzer, {@link Result}.
     * @throws  UninitializedException when Analysis is not initialized (i.e. {@link DocumentAnalyzer#initialize(int, int, String)} hasn't been called before) 
     */
    
    public Result analyze() {
    	Result result = null;    
    	DocumentAnalyzerInterface.ResultInterface rawResult = null;
        
        Log.d(TAG, "Sync mode analyzing");

        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }        
		try {
			mIsProcessing = true;
			rawResult = mAnalyzer.analyze();
			mIsProcessing = false;

			// When a close arrived during analysis the engine is destroyed and null is returned,
			// even if analysis produced a result.
			if (mIsDestroyed) {
				Log.d(TAG, "delayed destroy...");
				close();
			} else {
				if(rawResult != null) {
					int count = 0;
					int nstroke;
					int groupCount = rawResult.getGroupCount();
					
					for (int i = 0; i < groupCount; i++) {
						count += rawResult.getGroupStrokes(i).size();
					}
					if (count <= 50)
						nstroke = 50;
					else if (count <= 100)
						nstroke = 100;
					else if (count <= 200)
						nstroke = 200;
					else if (count <= 500)
						nstroke = 500;
					else if (count <= 1000)
						nstroke = 1000;
					else
						nstroke = 10000;

					GSIMLogger.insertLog("DS", String.valueOf(nstroke));
					result = new Result(rawResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		
		return result; 
    }

    /**
     * Cancels the ongoing document analysis if any.
     */
    public void cancel() {
        mAnalyzer.cancel();
    }

    /**
     * The interface used in asynchronous {@link DocumentAnalyzer#requestAnalysis(AnalysisListener)} method to notify the results.
     */
    public interface AnalysisListener {
        /**
         * Notifies the status using specified status and result of Analyzer.
         *
         * @param status   the status value of Analysis     (available constants)
         *                 {@link DocumentAnalyzer#STATUS_FAILURE_INTERNAL_ERROR}
         *                 {@link DocumentAnalyzer#STATUS_SUCCESS}
         * @param result   the result object of Analysis. If {@link #STATUS_FAILURE_INTERNAL_ERROR} is indicated for status value, result is always null.
         */
        void onResult(int status, Result result);
    }

    /**
     * The enums of GroupType used in method {@link Result#getGroupType(int)}.
     */
    public enum GroupType {
        /**
         * The type of group that has text strokes inside. &nbsp;These strokes can be recognized using the Text Recognizer SDK.
         */
        TEXT,

        /**
         * The type of group that has only non-text strokes inside e.g. drawings, charts, diagrams, pictures.
         */
        NON_TEXT,

        /**
         * The type of group that has shape strokes inside.
         */
        SHAPE,

        /**
         * Returned for an invalid group id.
         */
        NONE
    }

    /**
     * The class of results obtained from analysis.
     *
     * @see DocumentAnalyzer#analyze()
     */
    public static class Result {
        private DocumentAnalyzerInterface.ResultInterface mResult;

        private Result(DocumentAnalyzerInterface.ResultInterface result) {
            mResult = result;
        }

        /**
         * Get the number of detected groups
         *
         * @return number of detected groups
         *
         */
        public int getGroupCount() {
            // A null wrapped result reads as zero groups.
            return mResult == null ? 0 : mResult.getGroupCount();
        }

        /**
         * Return the group type of {@code groupID}. If invalid {@code groupID} is given, it returns {@link GroupType#NONE}.
         *
         * @param groupID given group id starts from 0
         * @return {@link GroupType} of group index
         * @throws IndexOutOfBoundsException if the {@code groupID} pointed to a non-existing group
         */
        public GroupType getGroupType(int groupID) {
            // A negative groupID passes this check and reaches the underlying list, which throws
            // IndexOutOfBoundsException.
            return mResult != null && groupID < mResult.getGroupCount() ? mResult.getGroupType(groupID) : GroupType.NONE;
        }

        /**
         * Return the stroke indexes of a given group index. If invalid {@code groupID} is given, it returns null.
         *
         * The index of stroke starts from 0.
         *
         * @param groupID the index of group. starts from 0.
         * @return the list of Stroke Index of group index
         * @throws IndexOutOfBoundsException if the {@code groupID} pointed to a non-existing group
         */
        public ArrayList<Integer> getGroupStrokes(int groupID) {
            return mResult != null && groupID < mResult.getGroupCount() ? mResult.getGroupStrokes(groupID) : null;
        }
    }
}
