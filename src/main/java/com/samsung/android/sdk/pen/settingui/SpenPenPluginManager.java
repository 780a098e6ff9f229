/*
 * Lists every plug-in of type "Pen" once, when the manager is built, and keeps that one list for
 * all the setting views. Lookups go by the full pen name of each entry. loadPenPlugin finds the
 * entry and stores the loaded object in it, so every holder of the list sees it. A null plug-in
 * manager leaves the list empty, so lookups give -1 and loads do nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;

/**
 * The pen plug-ins that the setting views share: one list, whose entries get their objects when
 * loaded.
 */
class SpenPenPluginManager {
    private static final String TAG = "SpenPenPluginManager";

    private final SpenPluginManager mPluginManager;
    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList = new ArrayList<SpenPenPluginInfo>();

    SpenPenPluginManager(SpenPluginManager pluginManager) {
        mPluginManager = pluginManager;
        if (pluginManager != null) {
            for (SpenPluginInfo info : pluginManager.getPluginList("Pen")) {
                mPenPluginInfoList.add(new SpenPenPluginInfo(info));
            }
        }
    }

    /**
     * The shared list itself, so entries loaded through this manager show their objects to every
     * holder of the list.
     */
    ArrayList<SpenPenPluginInfo> getPenPluginInfoList() {
        return mPenPluginInfoList;
    }

    /**
     * -1 for a name that no listed pen has.
     */
    int getPenPluginIndexByPenName(String penName) {
        // Linear search; when two entries have the same name the first one wins.
        for (int i = 0; i < mPenPluginInfoList.size(); i++) {
            if (mPenPluginInfoList.get(i).getPenName().equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the pen's object into its entry; a pen that fails to load keeps a null object.
     */
    void loadPenPlugin(Context context, String penName) {
        int index = getPenPluginIndexByPenName(penName);
        if (index < 0 || mPluginManager == null) {
            return;
        }
        SpenPenPluginInfo info = mPenPluginInfoList.get(index);
        try {
            // A load that throws, or a plug-in that is not a SpenPenInterface and fails the cast,
            // is caught below.
            info.setPenPluginObject((SpenPenInterface) mPluginManager.loadPlugin(context, info.getPluginInfo(), ""));
        } catch (Exception e) {
            // On failure the entry keeps whatever object it had before. Neither outcome calls
            // setLoaded.
            Log.e(TAG, "loadPenPlugin failed : " + penName, e);
        }
    }
}
