/*
 * Locks a note file with a handwritten signature and unlocks it when a matching signature is
 * drawn. The caller first registers sample signatures, and lock() refuses to run until three are
 * registered. lock() then stores the engine's model string in the file through a native call.
 * unlock() reads the stored data back, checks the new strokes against it with the engine, and only
 * then asks native code to unlock the file. The static isLocked and verifySignature need no
 * instance. Every path that uses the engine or the native methods first loads a native library,
 * and the loaded flag is shared by the whole process. Native failures are read from SpenError
 * codes and turned into exceptions. Strokes are converted into the engine's Signature with
 * timestamps built so that they never decrease.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.SignatureEngine;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */

public class SpenNoteFileSignature {
	/**
	 * Its files directory is passed to every native call as the cache directory.
	 */
	private Context mContext = null;
	private String mFilePath = null;
	/**
	 * False until resetRegister runs; register calls resetRegister on its first use, so an
	 * instance never registers without initRegister having been called.
	 */
	private boolean mInitFlag = false;
	private SignatureEngine mEngine = null;
	/**
	 * Process-wide; it turns true only after a load succeeds, so later calls skip loading, while a
	 * failed attempt leaves it false and the next call tries again.
	 */
	private static boolean flagLoadLibrary = false;
	private final static String SIGNATURE_LIBRARY_NAME = "SPenRecognitionNRRSignature";
	/**
	 * The number of registrations lock() needs; register also uses it as the point from which an
	 * unchanged count is no longer an error.
	 */
	private static final int SIGNATURE_REGISTRATION_MAX = 3;
	
	/**
	 * Keeps instances from being created without a context and file path.
	 */
	private SpenNoteFileSignature(){}
	
	public SpenNoteFileSignature(Context context, String filePath) {
		if(context == null || filePath == null){
			throw new IllegalArgumentException("context or filePath is null");
		}
		
		// The library has to be loaded before the engine or any native method is used; if loading
		// fails, the constructor throws here.
		if(loadSignatureLibrary() == false){
			throw new IllegalStateException("Signature Engine library is not loaded.");
		}
		mEngine = new SignatureEngine();
		
		mContext = context;
		mFilePath = filePath;
	}
	
	public void resetRegister(){
    	// Calls the engine's initRegister and records that it ran, so register will not call it
    	// again on its own.
    	mEngine.initRegister();
		mInitFlag = true;		
	}
	
	public void register(ArrayList<SpenObjectBase> signature) throws IllegalArgumentException{
		if(mInitFlag == false){
			resetRegister();
		}

		if(signature == null){
			throw new IllegalArgumentException("signature is null");
		}
		
		// Every object must be a stroke because the conversion casts each element to
		// SpenObjectStroke; an empty list passes this check.
		for(int i=0; i<signature.size(); i++){
			// 1 is the stroke object type
			if(signature.get(i).getType() != 1){
				throw new IllegalArgumentException("signature contain object is not stroke");
			}
		}
		
		// The count is read before registering so that a call the engine reports as successful,
		// but which adds no signature, can still be caught.
		final int oldRegisteredSignaturesNum = mEngine.getRegisteredCount();
		if(!mEngine.signatureRegister(convertSpenObjectStrokesToSignature(signature))){
			throw new IllegalArgumentException("fail to register the signature");
		}

		// Example: a count of 1 that stays at 1 throws, but once the count has reached 3 an
		// unchanged count is accepted without error.
		if( oldRegisteredSignaturesNum == mEngine.getRegisteredCount() && oldRegisteredSignaturesNum < SIGNATURE_REGISTRATION_MAX){
			throw new IllegalArgumentException("fail to register the signature");
		}
	}
	
	public int getRegisteredCount(){
		return mEngine.getRegisteredCount();
	}
	
	public void lock() throws IOException, SpenUnsupportedTypeException{
		// For example, with 2 registrations lock() throws at this point and nothing is written.
		if(mEngine.getRegisteredCount() < SIGNATURE_REGISTRATION_MAX){
			throw new IllegalStateException("Registered signatures are not enough.");
		}
		
		// The engine's model, as a string, is the data stored in the file and later checked by
		// unlock and verifySignature.
		String signatureData = mEngine.getModel();
		boolean success = NoteFileSignature_lock(mContext.getFilesDir().getAbsolutePath(), mFilePath, signatureData);
		if(success == false){
			// Code 11 becomes IOException and code 13 SpenUnsupportedTypeException; any other code
			// is passed to SpenError.ThrowUncheckedException.
			switch(SpenError.getError()){
			case 11:
				throw new IOException();
			case 13:
				throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : ["+ mFilePath + "] does not correspond to the SPD file format");
			default:
				SpenError.ThrowUncheckedException(SpenError.getError());
				break;
			}
		}
	}
	
	public void unlock(ArrayList<SpenObjectBase> signature) 
			throws IOException, SpenInvalidPasswordException, SpenUnsupportedTypeException{
		if(signature == null){
			throw new IllegalArgumentException("signature is null");
		}
		
		for(int i=0; i<signature.size(); i++){
			// 1 is the stroke object type
			if(signature.get(i).getType() != 1){
				throw new IllegalArgumentException("signature contain object is not stroke");
			}
		}
		
		String cachePathAbsolute = mContext.getFilesDir().getAbsolutePath();
		// A null result means the native read failed; codes 11 and 13 are mapped as in lock, and
		// any other code is reported as the file not being locked by a signature.
		String signatureData = NoteFileSignature_getSignatureData(cachePathAbsolute, mFilePath);
		
		if(signatureData == null){
			switch(SpenError.getError()){
			case 11:
				throw new IOException();
			case 13:
				throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : ["+ mFilePath + "] does not correspond to the SPD file format");
			default:
				throw new SpenInvalidPasswordException("E_INVALID_PASSWORD : the file isn't locked by signature.");
			}
		}
		
		// The drawn strokes are checked against the stored data before native unlock runs, so a
		// wrong signature never reaches the file.
		if(!mEngine.verify(signatureData, convertSpenObjectStrokesToSignature(signature))){
			throw new SpenInvalidPasswordException("E_INVALID_PASSWORD : the signature is wrong");
		}
		
		boolean success = NoteFileSignature_unlock(cachePathAbsolute, mFilePath, signatureData);
		if(success == false){
			switch(SpenError.getError()){
			case 11:
				throw new IOException();
			case 13:
				throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : ["+ mFilePath + "] does not correspond to the SPD file format");
			// On unlock the native side can also report code 17, which is mapped to a
			// wrong-signature error.
			case 17:
				throw new SpenInvalidPasswordException("E_INVALID_PASSWORD : the signature is wrong");
			default:
				SpenError.ThrowUncheckedException(SpenError.getError());
				break;
			}
		}
	}
	
	public static boolean isLocked(String filePath){
		// Loads the library here because this static call can come before any instance exists.
		if(loadSignatureLibrary() == false){
			throw new IllegalStateException("Signature Engine library is not loaded.");
		}
		
		return NoteFileSignature_isLocked(filePath);
	}

	/**
	 * Does the same read and check as unlock, using a fresh engine, but leaves the file locked and
	 * returns the stored signature data to the package-private caller.
	 */
	static String verifySignature(Context context, String filePath, ArrayList<SpenObjectBase> signature)
			throws IOException, SpenInvalidPasswordException, SpenUnsupportedTypeException{
		if(loadSignatureLibrary() == false){
			throw new IllegalStateException("Signature Engine library is not loaded.");
		}
		
		if(signature == null){
			throw new IllegalArgumentException("signature is null");
		}
		
		String cachePathAbsolute = context.getFilesDir().getAbsolutePath();
		String signatureData = NoteFileSignature_getSignatureData(cachePathAbsolute, filePath);
		
		if(signatureData == null){
			switch(SpenError.getError()){
			case 11:
				throw new IOException();
			case 13:
				throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : ["+ filePath + "] does not correspond to the SPD file format");
			default:
				throw new SpenInvalidPasswordException("E_INVALID_PASSWORD : the file isn't locked by signature.");
			}
		}

		SignatureEngine engine = new SignatureEngine();
		if(!engine.verify(signatureData, convertSpenObjectStrokesToSignature(signature))){
			throw new SpenInvalidPasswordException("E_INVALID_PASSWORD : the signature is wrong");
		}
		
		return signatureData;
	}
	
    private static boolean loadSignatureLibrary(){
    	if( flagLoadLibrary == false ){
    		// First tries a .so file at a fixed path under the data directory of the package named
    		// by Spen.getSpenPackageName(); if the file is missing or the load does not set the
    		// flag, the plain library name is tried through System.loadLibrary.
    		String signatureLibFilePath = "/data/data/"+Spen.getSpenPackageName()+"/lib/lib" + SIGNATURE_LIBRARY_NAME + ".so";
    		File testFile = new File(signatureLibFilePath);
    		if( testFile.exists() == true){
    			try{
    				System.load(signatureLibFilePath);
    				flagLoadLibrary = true;
    			}catch(Exception e){
    				e.printStackTrace();
    			}    			
    		}
    		
    		if( flagLoadLibrary == false ){
    			try{
    				System.loadLibrary(SIGNATURE_LIBRARY_NAME);
    				flagLoadLibrary = true;
    			}catch (Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    	return flagLoadLibrary;
    }
    
	/**
	 * Builds one engine Stroke for each stroke object whose pressure, timestamp, orientation and
	 * tilt arrays are present and the same length as its points; any other stroke is skipped and
	 * adds nothing. Times between strokes are made up from the previous stroke's speed and the gap
	 * to the next stroke.
	 */
	private static Signature convertSpenObjectStrokesToSignature(List<SpenObjectBase> spenObjectStrokes){
		final Signature ss = new Signature();
		
		double baseTimestamp  = 0;
		// Holds the latest timestamp written, across all strokes, so timestamps in the signature
		// never decrease.
		double prevTimestamp  = Double.MIN_VALUE;      // last valid timestamp
		double lastStrokeLength = 0.0;
		double lastStrokeDuration = 0.0;
		PointF prevStrokeEndPoint = new PointF();
		for (int i = 0; i < spenObjectStrokes.size(); ++i) {

			final SpenObjectStroke spenObjectStroke       = (SpenObjectStroke) spenObjectStrokes.get(i);
			final android.graphics.PointF[] pxys       = spenObjectStroke.getPoints();

			if (pxys == null) continue;
			final int                   numPnts           = spenObjectStroke.getPoints().length;
			final float[]               pressures         = spenObjectStroke.getPressures();
			if (pressures == null || numPnts != pressures.length) continue;
			final int[]                 timeStamps      = spenObjectStroke.getTimeStamps();
			if (timeStamps == null  ||  numPnts != timeStamps.length) continue;
			final float[]    orientations             = spenObjectStroke.getOrientations();
			if (orientations == null || numPnts != orientations.length) continue;
			final float[]  tilts          = spenObjectStroke.getTilts();
			if (tilts == null || numPnts != tilts.length) continue;
			// next stroke start = prev stroke duration / prev stroke length * gap length + 50
			if (i != 0) {
				float gapX = pxys[0].x - prevStrokeEndPoint.getX();
				float gapY = pxys[0].y - prevStrokeEndPoint.getY();
				double gapLength = Math.sqrt(gapX * gapX + gapY * gapY);
				baseTimestamp += lastStrokeDuration;
				baseTimestamp += lastStrokeDuration/lastStrokeLength*gapLength+50;
			}

			double strokeLength = 0.0;

			final Stroke strk = new Stroke();
			for (int j = 0; j < numPnts; ++j) {
				final TouchPoint sshapePoint = new TouchPoint();

				final PointF pntF         = new PointF(pxys[j].x, pxys[j].y);

				sshapePoint.setPoint(pntF);

				sshapePoint.setPressure(pressures[j]);
				sshapePoint.setOrientation(orientations[j]);
				sshapePoint.setTilt(tilts[j]);
				double pointTimestamp = 0.0;
				// The first timestamp decides the mode for the whole stroke: a positive one means
				// every value is used as is, otherwise each is divided by 1000 and added to the
				// base.
				if(timeStamps[0] > 0){
					// Absolute timestamps
					pointTimestamp = (double)timeStamps[j];
					// A point more than 1000 away from the last written timestamp is dropped;
					// continue skips both adding it and counting its segment length.
					if(j != 0 && (Math.abs(pointTimestamp - prevTimestamp) > 1000)){
						continue;
					}
				}else{
					// Relative timestamps, offset from the accumulated stroke time
					pointTimestamp = baseTimestamp + timeStamps[j]/1000.0;
					if(j != 0 && (Math.abs(pointTimestamp - prevTimestamp) > 10000)){
						continue;
					}
				}
				// A point earlier than the last written time gets that last time instead, and
				// prevTimestamp is left as it was.
				if (pointTimestamp < prevTimestamp) {
			          sshapePoint.setTimestamp(prevTimestamp);
			        }
			        else {
			          sshapePoint.setTimestamp(pointTimestamp);
			          prevTimestamp = pointTimestamp;
			        }
			    strk.add(sshapePoint);
			    if(j != 0) {
					float segX = pxys[j].x - pxys[j-1].x;
					float segY = pxys[j].y - pxys[j-1].y;
					strokeLength += Math.sqrt(segX * segX + segY * segY);
			    }
			}
			ss.add(strk);
			// The last stroke's measurements are not saved because no stroke follows it to use
			// them.
			if(i != spenObjectStrokes.size()-1){
				// Kept at least 1.0 so the gap formula never divides by zero; a one-point stroke
				// of length 0 uses 1.
				lastStrokeLength = Math.max(1.0, strokeLength);
				// For example, a last offset of 2000 gives a duration of 2.
				lastStrokeDuration = timeStamps[numPnts-1] / 1000;
				prevStrokeEndPoint = new PointF(pxys[numPnts-1].x, pxys[numPnts-1].y);
			}
		}
		
		return ss;
	}
	
	/**
	 * These native methods read, lock, unlock and test the file; cacheDir is always the app's
	 * files directory.
	 */
	private static native String NoteFileSignature_getSignatureData(String cacheDir, String filePath);
	private static native boolean NoteFileSignature_lock(String cacheDir, String filePath, String signatureData);
	private static native boolean NoteFileSignature_unlock(String cacheDir, String filePath, String signatureData);
	private static native boolean NoteFileSignature_isLocked(String filePath);
}
