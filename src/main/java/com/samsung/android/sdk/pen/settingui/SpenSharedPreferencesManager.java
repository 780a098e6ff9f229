/*
 * Stores pen settings in a private SharedPreferences file named by the given type, so each type
 * keeps its own keys. Pen data is one JSON array string under a single key. setPenDataList writes
 * it whole, and getPenDataList reads it back, keeping only entries whose pen is still in the
 * plug-in list. The current pen name and integer status values are plain keys beside it. The
 * static helpers find a stored entry and fill a pen's saved fields. Writes use apply, so they are
 * queued rather than committed before the call returns.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pen settings in SharedPreferences: the saved data of each pen and the current pen name
 * (type 2), or the status values of the palette (type 3), each type in its own file.
 */
class SpenSharedPreferencesManager {
    private static final String TAG = "SpenSharedPreferencesManager";
    private static final String PREFERENCE_NAME = "spen_setting_";
    private static final String KEY_PEN_DATA = "pen_data";
    private static final String KEY_CURRENT_PEN = "current_pen";

    private SharedPreferences mPreferences;
    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    /**
     * Appears only in the log message when stored data can't be parsed.
     */
    private final float mVersion;

    SpenSharedPreferencesManager(Context context, ArrayList<SpenPenPluginInfo> penPluginInfoList,
            float version, int type) {
        // The type is appended to the file name, so type 2 reads the file spen_setting_2.
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME + type, Context.MODE_PRIVATE);
        mPenPluginInfoList = penPluginInfoList;
        mVersion = version;
    }

    /**
     * The saved data of the pens still in the plug-in list, or null when nothing is saved.
     */
    List<SpenSettingPenInfo> getPenDataList() {
        String data = mPreferences.getString(KEY_PEN_DATA, null);
        if (data == null) {
            // Null, not an empty list, tells the caller nothing was saved; a saved empty array
            // gives an empty list.
            return null;
        }
        List<SpenSettingPenInfo> list = new ArrayList<SpenSettingPenInfo>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SpenSettingPenInfo info = new SpenSettingPenInfo();
                info.name = item.getString("name");
                // Entries of pens no longer in the list are skipped before their other fields are
                // read.
                if (!hasPen(info.name)) {
                    continue;
                }
                info.color = item.getInt("color");
                info.size = (float) item.getDouble("size");
                info.isCurvable = item.getBoolean("curvable");
                info.advancedSetting = item.getString("advancedSetting");
                info.isEraserEnabled = item.getBoolean("eraserEnabled");
                list.add(info);
            }
        } catch (JSONException e) {
            Log.e(TAG, "pen data of version " + mVersion + " is unreadable", e);
            return null;
        }
        return list;
    }

    void setPenDataList(List<SpenSettingPenInfo> penDataList) {
        JSONArray array = new JSONArray();
        try {
            for (SpenSettingPenInfo info : penDataList) {
                JSONObject item = new JSONObject();
                item.put("name", info.name);
                item.put("color", info.color);
                item.put("size", (double) info.size);
                item.put("curvable", info.isCurvable);
                // A null advanced setting is stored as an empty string. Putting null would leave
                // the key out, and getPenDataList would then fail on the whole list.
                item.put("advancedSetting", info.advancedSetting == null ? "" : info.advancedSetting);
                item.put("eraserEnabled", info.isEraserEnabled);
                array.put(item);
            }
        } catch (JSONException e) {
            // An exception here, such as a NaN size, leaves the stored data unchanged.
            Log.e(TAG, "setPenDataList", e);
            return;
        }
        // Replaces the whole stored list; penDataList must not be null.
        mPreferences.edit().putString(KEY_PEN_DATA, array.toString()).apply();
    }

    void clearSharedPenData() {
        mPreferences.edit().remove(KEY_PEN_DATA).apply();
    }

    /**
     * Null when no pen was saved as the current one.
     */
    String getCurrentPenName() {
        return mPreferences.getString(KEY_CURRENT_PEN, null);
    }

    void setCurrentPenName(String penName) {
        mPreferences.edit().putString(KEY_CURRENT_PEN, penName).apply();
    }

    void removeCurrentPenData() {
        mPreferences.edit().remove(KEY_CURRENT_PEN).apply();
    }

    /**
     * -1 when the value was never saved.
     */
    int getSettingStatusData(String key) {
        // A saved value of -1 reads the same as one never saved.
        return mPreferences.getInt(key, -1);
    }

    void setSettingStatusData(int value, String key) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * The stored entry of the named pen in penDataList, or null when there is none.
     */
    static SpenSettingPenInfo findPenData(List<SpenSettingPenInfo> penDataList, String penName) {
        if (penDataList == null) {
            return null;
        }
        for (SpenSettingPenInfo data : penDataList) {
            // penName must not be null. Entries with a null name are passed over.
            if (penName.equals(data.name)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Fills the fields saved beside a pen's size and color: its eraser and advanced settings from
     * the plug-in, and its curve from the current pen's settings or else from its stored entry.
     */
    static void setSavedPenFields(SpenSettingPenInfo penData, SpenPenInterface pen,
            SpenSettingPenInfo current, SpenSettingPenInfo stored) {
        penData.isEraserEnabled = pen.isEraserEnabled();
        // The advanced setting is copied only for pens with attribute 4; otherwise the field keeps
        // its value.
        if (pen.getPenAttribute(4)) {
            penData.advancedSetting = pen.getAdvancedSetting();
        }
        // The current pen's curve setting wins over the stored one. With neither, isCurvable keeps
        // its value. penData.name and current must not be null.
        if (penData.name.equals(current.name)) {
            penData.isCurvable = current.isCurvable;
        } else if (stored != null) {
            penData.isCurvable = stored.isCurvable;
        }
    }

    private boolean hasPen(String penName) {
        if (mPenPluginInfoList == null) {
            // Without a plug-in list, every stored pen is kept.
            return true;
        }
        for (SpenPenPluginInfo info : mPenPluginInfoList) {
            if (info.getPenName().equals(penName)) {
                return true;
            }
        }
        return false;
    }
}
