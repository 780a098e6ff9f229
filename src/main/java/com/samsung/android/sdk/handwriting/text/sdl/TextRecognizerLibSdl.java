/*
 * Adapts the SDK's TextRecognizerInterface to a SemTextRecognizer engine that is created once in
 * the constructor. Settings, strokes and the user dictionary are passed to the engine, and SDK
 * enum values are translated to the engine's enums. recognize() returns a result straight away.
 * request() returns its result later, through the listener stored by setListener, so the listener
 * has to be set before request() is called. Engine results are wrapped in ResultImpl and engine
 * usage exceptions are rethrown as the SDK's IncorrectUsageException, so callers see only SDK
 * types.
 */
package com.samsung.android.sdk.handwriting.text.sdl;

import android.content.Context;

import com.samsung.android.handwriting.text.SemIncorrectUsageException;
import com.samsung.android.handwriting.text.SemTextRecognizer;
import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.handwriting.text.interfaces.TextRecognizerInterface;

import java.util.List;

public class TextRecognizerLibSdl implements TextRecognizerInterface {
	/**
	 * The engine is assigned only in the constructor, and every method that forwards to it first
	 * checks it for null and throws IllegalStateException.
	 */
	private SemTextRecognizer mRecognizer = null;
	/**
	 * Read when an asynchronous result arrives, not when request() is called, so the listener set
	 * at that moment receives the result.
	 */
	private EventListener mListener = null;
	
	public TextRecognizerLibSdl(Context context, boolean bAsyncMode) {
		// The async flag reaches the engine only here, at construction.
		mRecognizer = new SemTextRecognizer(context, bAsyncMode);
	}	

	public void dispose() {
		// Releases the engine; the null guard makes dispose do nothing when there is no engine.
		if (mRecognizer != null)	mRecognizer.close();
	}

	public void setAsyncMode(boolean set) {
	}
	
	public void setStrokeMode(boolean set) {
	}

	public void setListener(TextRecognizerInterface.EventListener listener) {
		mListener = listener;
	}

	public void setLanguage(String language) {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");
		
		mRecognizer.setLanguage(language);
	}

	public void setRecognitionType(TextRecognizer.RecognitionType type) {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");
		
		// Each SDK constant maps to the engine constant of the same name; any constant not listed
		// falls to default and leaves the engine's type as it was.
		switch(type) {
		case TEXT_PLAIN:
			mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.TEXT_PLAIN);
			break;
			
		case EMAIL:
			mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.EMAIL);
			break;
		
		case URL:
			mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.URL);
			break;
			
		case NUMBER:
			mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.NUMBER);
			break;
		case PHONE:
			mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.PHONE);
			break;
			
		default:
			break;			
		}
	}
	
	public void setRecognitionMode(TextRecognizer.RecognitionMode mode) {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");
		
		// Same name-for-name mapping as the recognition type; unlisted modes leave the engine's
		// mode unchanged.
		switch(mode) {
		case CHARACTER:
			mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.CHARACTER);
			break;
		case SINGLE_LINE:
			mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.SINGLE_LINE);
			break;
		case MULTI_LINE:
			mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.MULTI_LINE);
			break;
		case OVERLAY:
			mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.OVERLAY);
			break;
		default:
			break;			
		}
	}
	
	public void setBaseline(int baseline, int upperline) {
	}	
	
	public void setPositiveScaleIndicator(float baseline, float maxAscenderline, float minDescenderline) {
	}
	
	public void addStroke(int[] x, int[] y, int pointNum) {
	}
	
	public void addStroke(float[] x, float[] y, int pointNum) {
	}

	public void addStroke(float[] x, float[] y) {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");
		
		// The engine receives both arrays as given; no point count is passed, so the array lengths
		// set how many points there are.
		mRecognizer.addStroke(x, y);
	}
	
	public void addStroke(int[] x, int[] y) {
	}
	
	public void removeStroke(int index) {
	}
	
	public void clearStrokes() {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");
		
		mRecognizer.clearStrokes();
	}
	
	public ResultInterface recognize() throws IncorrectUsageException {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");

		try {
			// Synchronous path: the engine's result is wrapped before returning, and the engine's
			// usage exception becomes the SDK exception with the same message.
			return new ResultImpl(mRecognizer.recognize());
		} catch (SemIncorrectUsageException e) {
			throw new IncorrectUsageException(e.getMessage());
		}
	}
	
	public void request() throws IncorrectUsageException {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");

		try {
			// Asynchronous path: the anonymous engine listener wraps each result in ResultImpl and
			// passes it, with the engine's request id, to mListener.
			mRecognizer.requestRecognition(new SemTextRecognizer.RecognitionListener() {
				@Override
				public void onResult(int id, SemTextRecognizer.Result result) {
					mListener.onResult(id, new ResultImpl(result));
				}
			});
		} catch (SemIncorrectUsageException e) {
			throw new IncorrectUsageException(e.getMessage());
		}
	}
	
	public void cancel() {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");

		mRecognizer.cancel();
	}
	
	public List<String> getSupportedLanguages() {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");

		// Returns the engine's list as given.
		return mRecognizer.getSupportedLanguages();
	}
	
	public void setUserDictionary(List<String> words) {
		if (mRecognizer == null)	throw new IllegalStateException("engine is null");

		mRecognizer.setUserDictionary(words);
	}
	
	/**
	 * Read-only view of one engine result; each getter delegates to the wrapped result and passes
	 * the index through unchanged.
	 */
	public static class ResultImpl implements ResultInterface {
		private SemTextRecognizer.Result mResult = null;

		public ResultImpl(SemTextRecognizer.Result result) {
			this.mResult = result;
		}

		public String[] getCandidates() {
			return mResult.getCandidates();
		}

		public int getStartStrokeIndex(int i) {
			return mResult.getStartStrokeIndex(i);
		}

		public int getStartPointOffset(int i) {
			return mResult.getStartPointOffset(i);
		}

		public int getEndStrokeIndex(int i) {
			return mResult.getEndStrokeIndex(i);
		}

		public int getEndPointOffset(int i) {
			return mResult.getEndPointOffset(i);
		}

	}
}
