/*
 * Hides file paths in logs: logPath returns the path only when Build.TYPE is "eng", and a fixed
 * placeholder otherwise.
 */
package com.samsung.android.sdk.composer.document.util;

import android.os.Build;

public class LogUtil
{
	private static final String STR_USER_MODE = "[##### User mode]";
	private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);

	private LogUtil()
	{

	}

	public static String logPath(String strPath) {
		if (!mIsEngineerMode) {
			strPath = STR_USER_MODE;
		}

		return strPath;
	}
}
