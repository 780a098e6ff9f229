/*
 * Wraps a native editing object identified by the handle that Native_init returns. The constructor
 * creates the object, and close and finalize release it once and set the handle to 0. Every public
 * method passes the handle and its arguments to a matching static native function and returns that
 * function's boolean. logPath masks paths in logs the same way LogUtil does.
 */
package com.samsung.android.sdk.composer.document.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import java.util.ArrayList;

public class SpenSDocUtil
{
	private static final String TAG = "SpenSDocUtil";

	private static final String STR_USER_MODE = "[##### User mode]";
	private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);

	/**
	 * Returns the path unchanged only on "eng" builds; on other builds every path is logged as the
	 * same placeholder string.
	 */
	public static String logPath(String strPath) {
		if (!mIsEngineerMode) {
			strPath = STR_USER_MODE;
		}

		return strPath;
	}

	/********************************************
	 * 생성자, 소멸자
	 ********************************************/

	private long mHandle;
	public SpenSDocUtil()
	{
		mHandle = Native_init();
	}

	/**
	 * The zero check makes repeated calls, and a later finalize, do nothing; after close, the
	 * other methods pass a handle of 0 to native code.
	 */
	public void close()
	{
		if (mHandle != 0) {
			Native_finalize(mHandle);
			mHandle = 0;
		}
	}

	/**
	 * Releases the native object if close was never called; the zero check keeps it from being
	 * freed twice.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mHandle != 0) {
			Native_finalize(mHandle);
			mHandle = 0;
		}
		super.finalize();
	}

	private static native long Native_init();
	private static native void Native_finalize(long handle);

	/**
	 * Null is rejected in Java, so native code never receives a null document from here.
	 */
	public void setDocument(SpenSDoc spenSDoc)
	{
		Log.d(TAG, "setDocument()");
		if (spenSDoc == null) {
			throw new IllegalArgumentException("doc can not be null.");
		}
		Native_setDocument(mHandle, spenSDoc);
	}

	private static native void Native_setDocument(long handle, SpenSDoc spenSDoc);


	/**
	 * A null list returns false without calling native code; otherwise the list and its size are
	 * both passed, so an empty list reaches native code with count 0.
	 */
	public boolean insertContents (ArrayList<SpenContentBase> contentList)
	{
		Log.d(TAG, "insertContents()");
		if (contentList == null) {
			return false;
		}
		return Native_insertContents(mHandle, contentList, contentList.size());
	}
	private static native boolean Native_insertContents (long handle, ArrayList<SpenContentBase> contentList, int count);

	/**
	 * Null handling and size passing match insertContents, but through Native_insertContentUnit;
	 * insertContentUnitNext and insertContentUnitEnd each call their own native function.
	 */
	public boolean insertContentUnit (ArrayList<SpenContentBase> contentList)
	{
        Log.d(TAG, "insertContentUnit()");
		if (contentList == null) {
			return false;
		}
		return Native_insertContentUnit(mHandle, contentList, contentList.size());
	}
	private static native boolean Native_insertContentUnit (long handle, ArrayList<SpenContentBase> contentList, int count);

	public boolean insertContentUnitNext (ArrayList<SpenContentBase> contentList)
	{
        Log.d(TAG, "insertContentUnitNext()");
		if (contentList == null) {
            return false;
        }
		return Native_insertContentUnitNext(mHandle, contentList, contentList.size());
	}
	private static native boolean Native_insertContentUnitNext (long handle, ArrayList<SpenContentBase> contentList, int count);

	/**
	 * It takes no list, so it has no null check and always reaches native code.
	 */
	public boolean insertContentUnitEnd ()
	{
        Log.d(TAG, "insertContentUnitEnd()");
		return Native_insertContentUnitEnd(mHandle);
	}
	private static native boolean Native_insertContentUnitEnd (long handle);

	/**
	 * The range is given as start and end index/position pairs and passed through unchecked;
	 * setBold, setItalic, setUnderline and setTextColor below take the same four values.
	 */
	public boolean removeContents (int startIndex, int startPos, int endIndex, int endPos)
	{
		return Native_removeContents(mHandle, startIndex, startPos, endIndex, endPos);
	}
	private static native boolean Native_removeContents(long handle, int startIndex, int startPos, int endIndex, int endPos);

	public boolean setTaskStyle(int taskStyle)
	{
		return Native_setTaskStyle(mHandle, taskStyle);
	}
	private static native boolean Native_setTaskStyle(long handle, int taskStyle);

	public boolean setBold(boolean isBold, int startIndex, int startPos, int endIndex, int endPos)
	{
		return Native_setBold(mHandle, isBold, startIndex, startPos, endIndex, endPos);
	}
	private static native boolean Native_setBold(long handle, boolean isBold, int startIndex, int startPos, int endIndex, int endPos);

	public boolean setItalic(boolean isItalic, int startIndex, int startPos, int endIndex, int endPos)
	{
		return Native_setItalic(mHandle, isItalic, startIndex, startPos, endIndex, endPos);
	}
	private static native boolean Native_setItalic(long handle, boolean isItalic, int startIndex, int startPos, int endIndex, int endPos);

	public boolean setUnderline(boolean isUnderline, int startIndex, int startPos, int endIndex, int endPos)
	{
		return Native_setUnderline(mHandle, isUnderline, startIndex, startPos, endIndex, endPos);
	}
	private static native boolean Native_setUnderline(long handle, boolean isUnderline, int startIndex, int startPos, int endIndex, int endPos);

	public boolean setTextColor(int color, int startIndex, int startPos, int endIndex, int endPos)
	{
		return Native_setTextColor(mHandle, color, startIndex, startPos, endIndex, endPos);
	}
	private static native boolean Native_setTextColor(long handle, int color, int startIndex, int startPos, int endIndex, int endPos);

    /**
     * startPos and textLength are not checked in Java; the result is whatever the native call
     * returns.
     */
    public boolean divideTextContentByEnter(int startPos, int textLength)
    {
        Log.d(TAG, "divideTextContentByEnter()");
        return Native_DivideTextContentByEnter(mHandle, startPos, textLength);
    }
    private static native boolean Native_DivideTextContentByEnter(long handle, int startPos, int textLength);

    public boolean divideTaskStyleByEnter()
    {
        Log.d(TAG, "divideTaskStyleByEnter()");
        return Native_DivideTaskStyleByEnter(mHandle);
    }
    private static native boolean Native_DivideTaskStyleByEnter(long handle);
}
