/*
 * Turns a pen's setting range from its plug-in into pixel sizes for the current screen. The
 * constructor reads the shorter display side once. Each size query looks the pen up by name, loads
 * its plug-in on first use, and scales the plug-in's minimum or maximum setting by that side over
 * 360. close unloads every loaded plug-in and drops the manager and context, after which every
 * query returns 0.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * The smallest and largest size of a pen in pixels: its plug-in's setting range scaled by the
 * shorter screen side over 360 units.
 */
public class SpenSettingPenSizeManager {
    private static final String TAG = "SpenSettingPenSizeManager";
    /**
     * Setting values are measured per 360 units of the shorter screen side: on a 1080x2220 display
     * a setting of 12 gives 1080 * 12 / 360 = 36 px.
     */
    private static final float SCREEN_UNIT = 360.0f;

    private Context mContext;
    private SpenPenPluginManager mPenPluginManager;
    /**
     * Fixed at construction, and taken as the smaller of width and height so it is the same in
     * portrait and landscape.
     */
    private final int mScreenSize;

    public SpenSettingPenSizeManager(Context context) {
        mContext = context;
        mPenPluginManager = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 0 for a pen that is not installed or does not load.
     */
    public float getMinimumPenSize(String penName) {
        SpenPenInterface pen = getPen(penName);
        return pen == null ? 0 : mScreenSize * pen.getMinSettingValue() / SCREEN_UNIT;
    }

    public float getMaximumPenSize(String penName) {
        SpenPenInterface pen = getPen(penName);
        return pen == null ? 0 : mScreenSize * pen.getMaxSettingValue() / SCREEN_UNIT;
    }

    public void close() {
        if (mPenPluginManager != null) {
            // Every info is closed, even one whose plug-in never loaded. Nulling the manager makes
            // getPen return null from then on, so a second close does nothing more.
            SpenPluginManager pluginManager = SpenPluginManager.getInstance(mContext);
            for (SpenPenPluginInfo info : mPenPluginManager.getPenPluginInfoList()) {
                if (info.getPenPluginObject() != null) {
                    pluginManager.unloadPlugin(info.getPenPluginObject());
                }
                info.close();
            }
            mPenPluginManager = null;
        }
        mContext = null;
    }

    private SpenPenInterface getPen(String penName) {
        if (mPenPluginManager == null) {
            return null;
        }
        // A negative index means the name is not in the plug-in list.
        int index = mPenPluginManager.getPenPluginIndexByPenName(penName);
        if (index < 0) {
            Log.d(TAG, "unknown pen " + penName);
            return null;
        }
        SpenPenPluginInfo info = mPenPluginManager.getPenPluginInfoList().get(index);
        // Only the pen asked for is loaded. The object is then read again from the same info; if
        // it is still null, the size methods return 0.
        if (info.getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, penName);
        }
        return info.getPenPluginObject();
    }
}
