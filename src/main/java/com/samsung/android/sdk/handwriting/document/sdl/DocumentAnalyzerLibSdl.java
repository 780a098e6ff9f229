/*
 * Adapts the platform document analyzer to DocumentAnalyzerInterface and counts the strokes added
 * since the last init, clear, analyze or cancel. Callers construct it with a Context, call init
 * with page size and language, add strokes, then call analyze. After destroy closes the engine,
 * init, addStroke, clearStrokes and analyze throw IllegalStateException. analyze refuses batches
 * above MAX_STROKES and wraps an accepted result in ResultImpl, which maps platform group types to
 * DocumentAnalyzer.GroupType.
 */
package com.samsung.android.sdk.handwriting.document.sdl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.handwriting.document.SemDocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

public class DocumentAnalyzerLibSdl implements DocumentAnalyzerInterface {

	/**
	 * Uses the public DocumentAnalyzer class name so these log lines share its tag.
	 */
	private static final String TAG = DocumentAnalyzer.class.getSimpleName();

	private static final int MAX_STROKES = 200;
	private int mStrokeCount = 0;
	private SemDocumentAnalyzer mAnalyzer = null;

	// Constructor
	public DocumentAnalyzerLibSdl(Context context) {
		mStrokeCount = 0;
		mAnalyzer = null;

		mAnalyzer = new SemDocumentAnalyzer(context);
	}

	public void init(int width, int height, String language) {
		if (mAnalyzer != null) {
			mAnalyzer.initialize(width, height, language);
			mStrokeCount = 0;
		} else {
			throw new IllegalStateException("engine is null");
		}
	}

	public void destroy() {
		mStrokeCount = 0;
		if (mAnalyzer != null) {
			mAnalyzer.close();
			mAnalyzer = null;
		}
	}

	/**
	 * Adding a stroke increments mStrokeCount, so the limit in analyze is checked only
	 * against that counter.
	 */
	public void addStroke(float[] x, float[] y) {

		if (mAnalyzer != null) {
			mAnalyzer.addStroke(x, y);
			mStrokeCount++;
		} else {
			throw new IllegalStateException("engine is null");
		}
	}

	public void clearStrokes() {
		if (mAnalyzer != null) {
			mAnalyzer.clearStrokes();
			mStrokeCount = 0;
		} else {
			throw new IllegalStateException("engine is null");
		}
	}

	public DocumentAnalyzerInterface.ResultInterface analyze() {
		// The count is checked before anything else. With 201 strokes added, a warning is logged,
		// the count resets and null is returned without calling the engine.
		if (mStrokeCount > MAX_STROKES) {
			Log.w(TAG, "Too many strokes: " + mStrokeCount);
			mStrokeCount = 0;
			return null;
		}
		mStrokeCount = 0;

		if (mAnalyzer != null) {
			return new ResultImpl(mAnalyzer.analyze());
		} else {
			throw new IllegalStateException("engine is null");
		}
	}

	public void cancel() {
		try {
			// Reflection checks that the platform class has a public cancel method. When it is
			// absent, NoSuchMethodException is caught and only a warning is logged.
			SemDocumentAnalyzer.class.getMethod("cancel");
			mAnalyzer.cancel();
			mStrokeCount = 0;
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "No cancel api in platform!!!");
		}
	}

	public static class ResultImpl implements
			DocumentAnalyzerInterface.ResultInterface {
		private SemDocumentAnalyzer.Result mResult = null;

		ResultImpl(SemDocumentAnalyzer.Result result) {
			mResult = result;
		}

		public int getGroupCount() {
			return mResult.getGroupCount();
		}

		public DocumentAnalyzer.GroupType getGroupType(int index) {
			return getGroupID(mResult.getGroupType(index));
		}

		public ArrayList<Integer> getGroupStrokes(int index) {
			return mResult.getGroupStrokes(index);
		}

		private DocumentAnalyzer.GroupType getGroupID(
				SemDocumentAnalyzer.GroupType type) {
			DocumentAnalyzer.GroupType groupID = DocumentAnalyzer.GroupType.NONE;

			// TEXT and NON_TEXT map directly; any other platform type becomes NONE.
			switch (type) {
			case TEXT:
				groupID = DocumentAnalyzer.GroupType.TEXT;
				break;
			case NON_TEXT:
				groupID = DocumentAnalyzer.GroupType.NON_TEXT;
				break;
			default:
				groupID = DocumentAnalyzer.GroupType.NONE;
				break;
			}

			return groupID;
		}
	}
}
