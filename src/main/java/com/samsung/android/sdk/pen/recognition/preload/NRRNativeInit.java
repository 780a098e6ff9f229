/*
 * Loads the native recognition libraries, one static method per library, each taking the same two
 * paths. In preload mode the library is loaded by name through System.loadLibrary, and an
 * Exception there is logged and rethrown as IllegalStateException. Otherwise an absolute path to
 * lib<name>.so in the Spen package's lib directory is built and loaded with System.load only if
 * that file exists; a missing file returns silently and a load Exception is only logged.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

class NRRNativeInit {

	// Log tag
	private static final String LOG_TAG = "NRRNativeInit";
	/**
	 * Bare names: System.loadLibrary adds the platform prefix and suffix itself, while the
	 * non-preload branches add lib and .so by hand.
	 */
	private static final String nrrLibName = "SPenNRR";
    private static final String SHAPE_LIBNAME = "SPenRecognizerShape";
    private static final String SIGNATURE_LIBNAME = "SPenRecognitionNRRSignature";

	@SuppressLint("SdCardPath")
	public static void initialize() throws IllegalStateException {
		Log.d(LOG_TAG, "initialize");
		if (Spen.IS_SPEN_PRELOAD_MODE) {
		    try {
		        System.loadLibrary(nrrLibName);
            } catch (Exception e) {
		        Log.e(LOG_TAG, e.getMessage());
		        throw new IllegalStateException("NRR library is not initialized.");
            }
		} else {
            String libFullName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + nrrLibName + ".so";
            File libFilePath = new File(libFullName);
            // Checking for the file first makes an absent library a silent no-op rather than an
            // error.
            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
	}

    @SuppressLint("SdCardPath")
    public static void initializeShape() throws IllegalStateException {
        // Logs the same message as initialize(), so the log alone does not show which library was
        // requested.
        Log.d(LOG_TAG, "initialize");
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SHAPE_LIBNAME);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            // For example, SHAPE_LIBNAME gives a path ending in lib/libSPenRecognizerShape.so
            // under the package directory.
            String libFullName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + SHAPE_LIBNAME + ".so";
            File libFilePath = new File(libFullName);
            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    @SuppressLint("SdCardPath")
    public static void initializeSignature() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SIGNATURE_LIBNAME);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                // The message names the NRR library for all three loaders.
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            String libFullName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + SIGNATURE_LIBNAME + ".so";
            File libFilePath = new File(libFullName);
            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }
}
