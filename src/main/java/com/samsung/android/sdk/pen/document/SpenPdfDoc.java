/*
 * SpenPdfDoc wraps a native PDF document. Both public constructors hand the app's files directory
 * to a native construct call, and the remaining methods forward page access, blank-page handling,
 * change tracking and saving to native methods. When a native call returns false or null, the
 * class reads SpenError.getError(): code 19 becomes SpenAlreadyClosedException, code 11 becomes
 * IOException in the constructors, save, discard and close, and other codes go to
 * SpenError.ThrowUncheckedException. discard and close both set mHandle to -1 and clear the
 * context, so later calls to either skip the native step.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;

public class SpenPdfDoc {
	private static final String TAG = "SpenPdfDoc";
	
	/**
	 * Mode values for the native open call; the file-path constructor passes MODE_WRITABLE.
	 */
	private static final int MODE_READ_ONLY = 0;
	private static final int MODE_WRITABLE = 1;
	
	private Context mContext = null;
	/**
	 * discard and close check this field; once it is -1 they skip their native call.
	 */
	private long mHandle = 0;
	
	private SpenPdfDoc() {
		
	}

	public SpenPdfDoc(Context context, int width, int height) throws IOException {
		mContext = context;
		boolean rtn = false;
		
		// The files directory is read through context before any native work, so a null context
		// throws NullPointerException here.
		rtn = PdfDoc_construct1(context.getFilesDir().getAbsolutePath(), width, height);
		
		if(!rtn) {
			// 11: I/O error, 19: already closed
			switch(SpenError.getError()) {
	    	case 11:
	    		throw new IOException();
	    	case 19:
	    		throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed.");
	    	default:
	    		// Codes other than 11 and 19 go to SpenError; the break is reached only if that
	    		// call returns without throwing.
	    		SpenError.ThrowUncheckedException(SpenError.getError());
	    		break;
	    	}
		}
	}
	
	public SpenPdfDoc(Context context, String filePath, int width) throws IOException, SpenUnsupportedTypeException, SpenInvalidPasswordException, SpenUnsupportedVersionException {
		mContext = context;
		boolean rtn = false;
		
		// Opens the file at filePath in writable mode; unlike the first constructor, no height is
		// passed.
		rtn = PdfDoc_construct2(context.getFilesDir().getAbsolutePath(), filePath, width, MODE_WRITABLE);
		
		if(!rtn) {
			switch(SpenError.getError()) {
	    	case 11:
	    		throw new IOException();
	    	case 19:
	    		throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed.");
	    	default:
	    		SpenError.ThrowUncheckedException(SpenError.getError());
	    		break;
	    	}
		}
	}
	
	public void discard() throws IOException {
		if(mHandle != -1) {
			
			boolean rnt = PdfDoc_discard();
			
			// A failed discard throws before mHandle is reset, so the document stays marked open
			// and a retry calls native again.
			if(!rnt){
		    	switch(SpenError.getError()) {
		    	case 11:
		    		throw new IOException();
		    	case 19:
		    		throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed.");
		    	default:
		    		SpenError.ThrowUncheckedException(SpenError.getError());
		    		break;
			}
		}
		
		mHandle = -1;
		mContext = null;        
		}
	}
	
	public void close() throws IOException {
		if(mHandle != -1) {
			
			// Passes false for the forAddingPages flag; otherwise this mirrors discard.
			boolean rnt = PdfDoc_close(false);
			
			if(!rnt){
		    	switch(SpenError.getError()) {
		    	case 11:
		    		throw new IOException();
		    	case 19:
		    		throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed.");
		    	default:
		    		SpenError.ThrowUncheckedException(SpenError.getError());
		    		break;
			}
		}
		
		mHandle = -1;
		mContext = null;        
		}
	}
	
	public int getWidth() {
		return PdfDoc_getWidth();
	}
	
	public int getHeight() {
		return PdfDoc_getHeight();
	}
	
	public SpenPageDoc getBlankPage(int width, int height) {
		SpenPageDoc rtn = null;
		
		rtn = PdfDoc_getBlankPage(width, height);
		
		// A null page from native counts as failure and becomes an exception.
		if(rtn == null) {
			throwUncheckedException(SpenError.getError());
		}
		
		return rtn;
		
	}
	
	public void bindBlankPage(int pdfPageIndex) {
		if(!PdfDoc_bindBlankPage(pdfPageIndex)) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	public void removeBlankPage() {
		if(!PdfDoc_removeBlankPage()) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	public SpenPageDoc getPage(int pdfPageIndex) {
		// Unlike getBlankPage, a null result is returned to the caller unchecked.
		return PdfDoc_getPage(pdfPageIndex);
	}
	
	public void removePage(int pdfPageIndex) {
		if(!PdfDoc_removePage(pdfPageIndex)) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	public int getLastEditedPageIndex() {
		return PdfDoc_getLastEditedPageIndex();
	}
	
	public boolean isChanged() {
		return PdfDoc_isChanged();
	}
	
	public void save(String filePath) throws IOException {
		boolean rnt = PdfDoc_save(filePath);
		
		if(!rnt) {
			switch(SpenError.getError()) {
	    	case 11:
	    		throw new IOException();
	    	case 19:
	    		throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed.");
	    	default:
	    		SpenError.ThrowUncheckedException(SpenError.getError());
	    		break;
	    	}
		}
	}
	
	private void throwUncheckedException(int errno) {
		// Code 19 becomes SpenAlreadyClosedException naming this document; every other code goes
		// to SpenError.
		if(errno == 19) {
			throw new SpenAlreadyClosedException("SpenPdfDoc("+ this +") is already closed");
		}
		else {
			SpenError.ThrowUncheckedException(errno);
		}
	}
	
	private native boolean PdfDoc_construct1(String path, int width, int height);
	private native boolean PdfDoc_construct2(String path, String docPath, int width, int mode);
	private native boolean PdfDoc_discard();
	private native boolean PdfDoc_close(boolean forAddingPages);
	private native SpenPageDoc PdfDoc_getBlankPage(int width, int height);
	private native int PdfDoc_getHeight();
	private native int PdfDoc_getLastEditedPageIndex();
	private native SpenPageDoc PdfDoc_getPage(int index);
	private native int PdfDoc_getRotation();
	private native int PdfDoc_getWidth();
	private native void PdfDoc_finalize();
	private native boolean PdfDoc_isChanged();
	private native boolean PdfDoc_removeBlankPage();
	private native boolean PdfDoc_removePage(int index);
	private native boolean PdfDoc_save(String path);
	private native boolean PdfDoc_bindBlankPage(int index);

}
