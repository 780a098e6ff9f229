/*
 * Loads a named asset into a byte array, looking first in the assets of the installed handwriting
 * SDK package and then in the calling application's own assets. The constructor resolves the SDK
 * package's AssetManager once, and getAssetFile reuses it for each lookup. Each attempt sizes the
 * stream with getFileSize and fills the buffer with one read. Null is returned when both sources
 * fail.
 */
package com.samsung.android.sdk.handwriting.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class HwrDataManager {
    private static final String TAG = HwrDataManager.class.getSimpleName();
    private static final String HWR_SDK_PACKAGE = "com.samsung.android.sdk.handwriting";
    private Context mContext = null;
    /**
     * Stays null when the SDK package is not found.
     */
    private AssetManager mSdkAM = null;

    public HwrDataManager(Context context) {
        mContext = context;
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(HWR_SDK_PACKAGE, PackageManager.GET_META_DATA);
            Resources hwrRes = pm.getResourcesForApplication(HWR_SDK_PACKAGE);
            mSdkAM = hwrRes.getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so construction still succeeds.
            Log.e(TAG, "[HwrCopyDB] package [" + HWR_SDK_PACKAGE + "] is not installed!");
        }
    }

    private static int getFileSize(InputStream file) {
        int nFileSize = 0;
        try {
            // available() is taken as the whole asset length; an IOException yields 0.
            nFileSize = file.available();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        Log.d(TAG, "loadDB : file size = " + nFileSize);
        return nFileSize;
    }

    public byte[] getAssetFile(String filename) {
        // Try to load the asset from the HWR SDK package
        byte[] data = null;
        Log.d(TAG, "Trying to load asset from HWR SDK");
        try {
            // With mSdkAM null this throws, and the broad catch sends control to the fallback.
            InputStream file = mSdkAM.open(filename);
            int len = getFileSize(file);
            // A zero size gives an empty array that passes the check below and is returned without
            // fallback.
            data = new byte[len];
            int read_len = file.read(data);
            // One read shorter than the reported size counts as failure and forces the fallback.
            if(read_len < len)
            {
                data = null;
            }
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the asset is not accessible from HWR SDK, try to load it from application
        if(data == null)
        {
            Log.d(TAG, "Trying to load asset from application");
            try {
                InputStream file = mContext.getAssets().open(filename);
                int len = getFileSize(file);
                data = new byte[len];
                int read_len = file.read(data);
                if(read_len < len)
                {
                    data = null;
                }
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
