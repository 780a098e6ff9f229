/*
 * Keeps the pen, eraser and selection settings in memory and stores each one as a colon-separated
 * string in private SharedPreferences. The constructor reads the current preference file. If its
 * pen string is empty, it migrates the older file through loadData_1_5; if that also has no pen
 * data, it falls back to loadData. It then reconciles the pen list with the pens SpenPenManager
 * reports and writes all three strings back. Pen install and uninstall events repeat that
 * reconciliation and pass the rebuilt list to the InfoListChangeListener. After close clears the
 * state, no other method may be called.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.List;

public class SettingViewInfoManager {
    private static final boolean DBG = true;
    private static final String TAG = "SettingViewInfoManager";
    /**
     * Appended to the package name to form the current preference file name; the older name below
     * is only read during migration.
     */
    private final static String PREFERENCE_NAME = "_spensettings0_1";
    private static final String PREFERENCE_NAME_1_5 = "_spensettings0";
    private final static String KEY_SETTING_PEN_INFO = "KEY_SETTING_PEN_INFO";
    private final static String KEY_SETTING_REMOVER_INFO = "KEY_SETTING_REMOVER_INFO";
    private final static String KEY_SETTING_SELECTION_INFO = "KEY_SETTING_SELECTION_INFO";

    /**
     * Number of colon-separated fields each pen takes in the stored string, used as the parse
     * stride; the older format has one fewer because it has no sizeLevel.
     */
    private final static int PEN_INFO_ITEM_COUNT = 6;
    private final static int PEN_INFO_ITEM_COUNT_1_5 = 5;
    /**
     * Both the number of eraser entries and the number of fields per entry (type and size), so it
     * also serves as the parse stride in loadData and loadData_1_5.
     */
    private final static int REMOVER_INFO_ITEM_COUNT = 2;

    /**
     * getCandidatePenList replaces this list rather than editing it; mSelectedPenIndex indexes
     * into it.
     */
    private ArrayList<SpenSettingPenInfo> mPenInfoList;
    /**
     * Indexed by eraser type, so entry i is expected to hold type i.
     */
    private SpenSettingRemoverInfo[] mRemoverInfoList;
    private int mSelectedRemoverIndex;
    private SpenSettingSelectionInfo mSelectionInfo;

    private List<SpenPenInfo> mPenList;

    private SpenPenManager mPenManager;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is kept and reused by every save method, each of which ends with apply.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    private int mSelectedPenIndex = 0;

    public interface InfoListChangeListener {
        void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> penInfoList);
    }

    private InfoListChangeListener mInfoListChangeListener;
    /**
     * Only holds a pen created briefly in getCandidatePenList to read its default size.
     */
    private SpenPen mPen = null;

    /**
     * The editor is kept for later apply calls instead of being committed here, and the lint
     * suppression covers that.
     */
    @SuppressLint("CommitPrefEdits")
    public SettingViewInfoManager(Context context) {
        boolean isLoadedOldPreference = false;
        String packageName = context.getPackageName();

        mSharedPreferences = context.getSharedPreferences(packageName + PREFERENCE_NAME, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        String buf = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        // An empty pen string means the current file has never been written, so the older file is
        // tried.
        if (buf.isEmpty()) {
            isLoadedOldPreference = loadData_1_5(context);
        }

        // Must exist before getCandidatePenList runs, because that method clears it.
        mPenList = new ArrayList<>();

        mPenManager = new SpenPenManager(context);
        // Both events rebuild the list from the manager's current pens, and the listener receives
        // the new list object.
        mPenManager.setListener(new SpenPenManager.InstallListener() {
            @Override
            public void onUninstalled(String packageName) {
                getCandidatePenList();
                if (mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }
            @Override
            public void onInstalled(String packageName) {
                getCandidatePenList();
                if (mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }
        });

        // A successful migration has already filled the pen, eraser and selection fields.
        // Otherwise loadData reads the current file, filling in defaults for any missing key.
        if(!isLoadedOldPreference) {
            loadData();
        }
        // Also writes the pen string, so migrated data lands in the current file. The two saves
        // that follow do the same for the eraser and selection.
        getCandidatePenList();
        saveRemoverData();
        saveSelectionData();
    }

    public void close() {
        if (mPenInfoList != null) {
            mPenInfoList.clear();
            mPenInfoList = null;
        }
        if (mPenList != null) {
            mPenList.clear();
            mPenList = null;
        }
        if (mPenManager != null) {
            // The listener is detached before closing, so no install callback can run against the
            // fields cleared below.
            mPenManager.setListener(null);
            mPenManager.close();
            mPenManager = null;
        }
        mPen = null;
        mRemoverInfoList = null;
        mSelectionInfo = null;
        mSharedPreferences = null;
        mSharedPreferencesEditor = null;
        mInfoListChangeListener = null;
    }

    public final void setInfoListChangeListener(InfoListChangeListener listener) {
        mInfoListChangeListener = listener;
    }

    /**
     * Requires mPenInfoList to be non-empty and mSelectedPenIndex to be in range, because the
     * selected pen's name and color are read before the loop.
     */
    final void getCandidatePenList() {
        ArrayList<SpenSettingPenInfo> tempPenInfoList = new ArrayList<>();
        if (mPenManager == null) {
            return;
        }
        // When the manager returns no list, the previous mPenList is kept.
        if (mPenManager.getPenInfoList() != null) {
            mPenList.clear();
            mPenList = mPenManager.getPenInfoList();
        }
        if (mPenList != null) {
            int penInfoCount = mPenInfoList.size();
            // The selection is remembered by name so that it survives the list being rebuilt in
            // the manager's order.
            String selectedPenName = mPenInfoList.get(mSelectedPenIndex).name;
            int selectedPenColor = mPenInfoList.get(mSelectedPenIndex).color;

            for (SpenPenInfo penInfo : mPenList) {
                boolean exitPenInfo = false;
                SpenSettingPenInfo settingPenInfo;
                // A pen that already has a stored entry with the same name keeps that entry, with
                // the user's color and size.
                for (int j = 0; j < penInfoCount; j++) {
                    settingPenInfo = mPenInfoList.get(j);
                    if (settingPenInfo.name.equals(penInfo.className)) {
                        tempPenInfoList.add(settingPenInfo);
                        exitPenInfo = true;
                        break;
                    }
                }
                if (!exitPenInfo) {
                    // A new pen is created only to read its default size and is destroyed straight
                    // after. Creation failures are logged.
                    try {
                        mPen = mPenManager.createPen(penInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "getCandidatePenList() : fail to create penmanager");
                    }
                    if (mPen != null) {
                        SpenSettingPenInfo info = new SpenSettingPenInfo();
                        if (penInfo.className.equals("Marker")) {
                            // Keeps the selected RGB and forces alpha to 0x7f. For example,
                            // 0xFF252525 becomes 0x7F252525.
                            info.color = (selectedPenColor & 0x00ffffff) | 0x7f000000;
                        } else if (penInfo.className.equals("MagicPen")) {
                            info.color = 0x7f000000;
                        } else {
                            info.color = selectedPenColor;
                        }
                        info.advancedSetting = "";
                        info.isCurvable = true;
                        info.name = penInfo.className;
                        info.size = mPen.getSize();
                        tempPenInfoList.add(info);
                        mPenManager.destroyPen(mPen);
                    }
                }
            }

            mPenInfoList.clear();
            // The old list object is emptied before being replaced, so a caller still holding it
            // from getSettingPenInfoList sees an empty list.
            mPenInfoList = tempPenInfoList;

            penInfoCount = mPenInfoList.size();
            // The index is restored by name. If the name is gone it ends at 0; if the list is
            // empty it is left unchanged.
            for (int i = 0; i < penInfoCount; i++) {
                SpenSettingPenInfo settingPenInfo = mPenInfoList.get(i);
                if (settingPenInfo.name.equals(selectedPenName)) {
                    mSelectedPenIndex = i;
                    break;
                } else {
                    mSelectedPenIndex = 0;
                }
            }
            savePenData();
        } else {
            Log.e(TAG, "Pen List is null!!");
        }
    }

    public SpenSettingPenInfo getSettingPenInfoByIndex(int index) {
        return mPenInfoList.get(index);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<SpenSettingPenInfo> getSettingPenInfoList() {
        return mPenInfoList;
    }

    public int getSettingPenSelectedIndex() {
        return mSelectedPenIndex;
    }

    /**
     * Matches by name. An unknown name is ignored. A match becomes the selected pen and is stored
     * as a copy, so later edits to info do not reach the stored entry.
     */
    public void setSettingPenInfo(SpenSettingPenInfo info) {
        int count = mPenInfoList.size();
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo penInfo = mPenInfoList.get(i);
            if (penInfo.name.equals(info.name)) {
                mSelectedPenIndex = i;
                mPenInfoList.set(i, makePenInfo(info));
                savePenData();
                break;
            }
        }
    }

    public SpenSettingRemoverInfo getSettingRemoverInfoByIndex(int index) {
        return mRemoverInfoList[index];
    }

    public SpenSettingRemoverInfo[] getSettingRemoverInfoList() {
        return mRemoverInfoList;
    }

    public int getSettingRemoverSelectedIndex() {
        return mSelectedRemoverIndex;
    }

    /**
     * The type doubles as the array index, so any type outside 0 and 1 is ignored. Only type and
     * size are copied.
     */
    public void setSettingRemoverInfo(SpenSettingRemoverInfo info) {
        int index = info.type;
        if (index >= REMOVER_INFO_ITEM_COUNT || index < 0) {
            return;
        }
        mSelectedRemoverIndex = index;
        mRemoverInfoList[index].type = info.type;
        mRemoverInfoList[index].size = info.size;
        saveRemoverData();
    }

    /**
     * Only type is copied, and mSelectionInfo must already have been loaded.
     */
    public void setSettingSelectionInfo(SpenSettingSelectionInfo info) {
        mSelectionInfo.type = info.type;
        saveSelectionData();
    }

    public SpenSettingSelectionInfo getSettingSelectionInfo() {
        return mSelectionInfo;
    }

    /**
     * The pen string is "count:selected:" followed by six fields per pen: color, advancedSetting,
     * isCurvable, name, size, sizeLevel. No field may contain a colon, or the fixed offsets would
     * shift.
     */
    private void loadData() {
        SettingViewDefaultInfo defaultInfo = new SettingViewDefaultInfo();

        mPenInfoList = new ArrayList<>();
        // Pen
        String buf = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (buf.isEmpty()) {
            StringBuilder tempBuf = new StringBuilder();
            // The default string has six pens taken from SettingViewDefaultInfo, selected index 0,
            // and an empty advancedSetting in each.
            buf = PEN_INFO_ITEM_COUNT + ":" + 0 + ":";
            for (int i = 0; i < PEN_INFO_ITEM_COUNT; i++) {
                String oneInfoStr = defaultInfo.penColor[i] + ":" +
                        ":" + true + ":" +
                        (SettingViewDefaultInfo.penName[i]) + ":" +
                        defaultInfo.penSize[i] + ":" +
                        defaultInfo.penSizeLevel[i] + ":";
                tempBuf.append(oneInfoStr);
            }
            buf += tempBuf.toString();
        }

        // split keeps inner empty strings, so an empty advancedSetting still takes its slot; only
        // trailing empties are dropped.
        String[] data = buf.split(":");
        int count = Integer.parseInt(data[0]);
        mSelectedPenIndex = Integer.parseInt(data[1]);
        if (DBG) Log.d(TAG, "loadData()");
        if (DBG) Log.d(TAG+"-", "count = " + count + " ,  SelectedPenIndex" + mSelectedPenIndex);
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            // Pen i starts at data[i*6+2], so pen 1's color is at data[8] and its name at
            // data[11]. The advancedSetting field at offset 3 is skipped.
            info.color = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT + 2]);
            info.isCurvable = Boolean.parseBoolean(data[i * PEN_INFO_ITEM_COUNT + 4]);
            info.name = data[i * PEN_INFO_ITEM_COUNT + 5];
            info.size = Float.parseFloat(data[i * PEN_INFO_ITEM_COUNT + 6]);
            info.sizeLevel = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT + 7]);
            mPenInfoList.add(info);
            if (DBG) Log.i(TAG+"-", "Pendata name: " +
                            mPenInfoList.get(i).name + ":" +
                            mPenInfoList.get(i).color + ":" +
                            mPenInfoList.get(i).size + ":" +
                            mPenInfoList.get(i).isCurvable + ":" +
                            mPenInfoList.get(i).advancedSetting
            );
        }
        // Remover
        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();
        buf = mSharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (buf.isEmpty()) {
            // The default eraser string is "1:0:0.0:1:0.0:", which selects index 1 and gives both
            // entries size 0.
            buf = (1) + ":";
            StringBuilder tempBuf = new StringBuilder();
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                String oneInfoStr = i + ":" +
                        0f + ":";
                tempBuf.append(oneInfoStr);
            }
            buf += tempBuf.toString();
        }
        data = buf.split(":");
        mSelectedRemoverIndex = Integer.parseInt(data[0]);
        if (DBG) Log.d(TAG+"-", "Remover : selected = " + mSelectedRemoverIndex);
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            // Entry 0 reads data[1] and data[2]; entry 1 reads data[3] and data[4].
            mRemoverInfoList[i].type = Integer.parseInt(data[i * REMOVER_INFO_ITEM_COUNT + 1]);
            mRemoverInfoList[i].size = Float.parseFloat(data[i * REMOVER_INFO_ITEM_COUNT + 2]);
            if (DBG) Log.d(TAG+"-", "Remover : type = " + (mRemoverInfoList[i].type) + " ,  size = " + mRemoverInfoList[i].size);
        }

        // Selection
        mSelectionInfo = new SpenSettingSelectionInfo();
        buf = mSharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (buf.isEmpty()) {
            // The default "0:" splits to a single element, giving selection type 0.
            buf = (0) + ":" + "";
        }
        data = buf.split(":");
        mSelectionInfo.type = Integer.parseInt(data[0]);
        if (DBG) Log.d(TAG+"-", "Selection : type = " + mSelectionInfo.type);
    }

    /**
     * Writes exactly the layout loadData reads. The count comes from the list size, so it always
     * matches the number of pen records.
     */
    private void savePenData() {
        int penCount = mPenInfoList.size();
        String data = penCount + ":" + mSelectedPenIndex + ":";
        if (DBG) Log.d(TAG, "savePenData()");
        if (DBG) Log.d(TAG+"+", "count = " + penCount + " ,  SelectedPenIndex" + mSelectedPenIndex);
        StringBuilder buf = new StringBuilder();
        for (SpenSettingPenInfo penInfo : mPenInfoList) {
            String oneInfoStr = penInfo.color + ":" +
                    penInfo.advancedSetting + ":" +
                    penInfo.isCurvable + ":" +
                    penInfo.name + ":" +
                    penInfo.size + ":" +
                    penInfo.sizeLevel + ":";
            buf.append(oneInfoStr);
            if (DBG) Log.i(TAG+"+", "Pendata : " + oneInfoStr);
        }
        data += buf.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_PEN_INFO, data);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        mSharedPreferencesEditor.apply();
    }

    private void saveRemoverData() {
        // The layout is "selected:type0:size0:type1:size1:", matching the offsets used when
        // loading.
        String data = mSelectedRemoverIndex + ":";
        SpenSettingRemoverInfo[] removerInfoList = getSettingRemoverInfoList();
        StringBuilder buf = new StringBuilder();
        for (SpenSettingRemoverInfo removerInfo : removerInfoList) {
            String oneInfoStr = (removerInfo.type) + ":" +
                    removerInfo.size + ":";
            buf.append(oneInfoStr);
        }
        data += buf.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_REMOVER_INFO, data);
        mSharedPreferencesEditor.apply();
    }

    private void saveSelectionData() {
        SpenSettingSelectionInfo selectionInfo = getSettingSelectionInfo();
        // Skipped when the selection has not been loaded.
        if (selectionInfo != null) {
            String data = (selectionInfo.type) + ":";
            mSharedPreferencesEditor.putString(KEY_SETTING_SELECTION_INFO, data);
            mSharedPreferencesEditor.apply();
        }
    }

    /**
     * Copies the fields into a new object so the stored entry stays independent of the caller's
     * instance.
     */
    public SpenSettingPenInfo makePenInfo(SpenSettingPenInfo penInfo) {
        SpenSettingPenInfo tempPenInfo = new SpenSettingPenInfo();
        tempPenInfo.color = penInfo.color;
        tempPenInfo.advancedSetting = penInfo.advancedSetting;
        tempPenInfo.isCurvable = penInfo.isCurvable;
        tempPenInfo.name = penInfo.name;
        tempPenInfo.size = penInfo.size;
        tempPenInfo.sizeLevel = penInfo.sizeLevel;
        return tempPenInfo;
    }

    /**
     * Reads the older file, where each pen has five fields and no sizeLevel, so sizeLevel keeps
     * the SpenSettingPenInfo default. It returns false without changing any field when that file
     * has no pen string.
     */
    private boolean loadData_1_5(Context context) {
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(packageName + PREFERENCE_NAME_1_5,
                        Context.MODE_PRIVATE);

        // Pen
        String buf = sharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (buf.isEmpty()) {
            return false;
        }
        String[] data = buf.split(":");
        int count = Integer.parseInt(data[0]);
        mSelectedPenIndex = Integer.parseInt(data[1]);

        if (DBG) Log.d(TAG, "loadData 1.5()");
        if (DBG) Log.d(TAG+"-", "count = " + count + " ,  SelectedPenIndex" + mSelectedPenIndex);
        mPenInfoList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            // Pen i starts at data[i*5+2]. For example, pen 1's color is data[7] and its name
            // data[10]; offset 3 (advancedSetting) is skipped.
            info.color = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT_1_5 + 2]);
            info.isCurvable = Boolean.parseBoolean(data[i * PEN_INFO_ITEM_COUNT_1_5 + 4]);
            info.name = data[i * PEN_INFO_ITEM_COUNT_1_5 + 5];
            info.size = Float.parseFloat(data[i * PEN_INFO_ITEM_COUNT_1_5 + 6]);
            mPenInfoList.add(info);

            if (DBG) Log.i(TAG+"-", "Pendata name: " +
                            mPenInfoList.get(i).name + ":" +
                            mPenInfoList.get(i).color + ":" +
                            mPenInfoList.get(i).size + ":" +
                            mPenInfoList.get(i).isCurvable + ":" +
                            mPenInfoList.get(i).advancedSetting
            );
        }

        // Remover
        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();
        // The eraser and selection strings use the same layout and defaults as loadData but are
        // read from the older file.
        buf = sharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (buf.isEmpty()) {
            buf = (1) + ":";
            StringBuilder tempBuf = new StringBuilder();
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                String oneInfoStr = i + ":" +
                        0f + ":";
                tempBuf.append(oneInfoStr);
            }
            buf += tempBuf.toString();
        }
        data = buf.split(":");
        mSelectedRemoverIndex = Integer.parseInt(data[0]);
        if (DBG) Log.d(TAG+"-", "Remover : selected = " + mSelectedRemoverIndex);
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            mRemoverInfoList[i].type = Integer.parseInt(data[i * REMOVER_INFO_ITEM_COUNT + 1]);
            mRemoverInfoList[i].size = Float.parseFloat(data[i * REMOVER_INFO_ITEM_COUNT + 2]);
            if (DBG) Log.d(TAG+"-", "Remover : type = " + (mRemoverInfoList[i].type) + " ,  size = " + mRemoverInfoList[i].size);
        }

        // Selection
        mSelectionInfo = new SpenSettingSelectionInfo();
        buf = sharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (buf.isEmpty()) {
            buf = (0) + ":" + "";
        }
        data = buf.split(":");
        mSelectionInfo.type = Integer.parseInt(data[0]);
        if (DBG) Log.d(TAG+"-", "Selection : type = " + mSelectionInfo.type);
        return true;
    }
}
