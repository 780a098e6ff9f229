/*
 * Base layout for pen setting panels that holds the pen plugin list, the selected pen's settings
 * in mSettingInfo, and a canvas size used to scale pen sizes. Construction either builds its own
 * pen plugin manager over the plugin framework or borrows one passed in, and only the owning form
 * unloads plugins in close and rescales sizes on canvas changes. selectPen loads a plugin on first
 * use, restores its colour, size and advanced setting from saved data or from the plugin, clamps
 * the size to the canvas range and writes the result back to the plugin. loadPreferences and
 * savePreferences move per-pen data between shared preferences and mPenDataList, and setCanvasView
 * passes the current settings to the attached canvas view.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

abstract class SpenSettingBrushBase extends RelativeLayout {
    private static final String TAG = "SpenSettingBrushBase";
    final int SDK_VERSION = Build.VERSION.SDK_INT;

    Context mContext;
    private SpenPluginManager mPluginManager;
    /**
     * True when this instance created its own pen plugin manager; close and
     * checkPenSizeByChangeCanvasSize act on plugins only in that case.
     */
    private boolean mIsOwnerOfPluginManager;

    SpenPenPluginManager mPenPluginManager;
    ArrayList<SpenPenPluginInfo> mPenPluginInfoList;

    SpenSharedPreferencesManager mPenSharedPreferencesManager;
    List<SpenSettingPenInfo> mPenDataList;
    SpenSettingPenInfo mSettingInfo;
    private SpenSettingViewInterface mSettingViewInterface;
    SpenSettingViewPenInterface mSettingViewPenInterface;

    final private int MARKER_ALPHA_VALUE = 76; // = (0 ~ 255) * 0.3
    final private int PENCIL2_ALPHA_VALUE = 160;

    /**
     * Position of the selected pen in mPenPluginInfoList; setInfoList also overwrites it while
     * walking its entries.
     */
    int mPenNameIndex;
    /**
     * Alpha byte of the selected pen's colour, refreshed by selectPen only for plugins reporting
     * attribute 1.
     */
    int mPenAlpha = 255;

    /**
     * Plugin size limits are expressed per 360 units of canvas width and scaled by canvasSize /
     * 360, so a limit of 10 becomes 40 on a 1440-wide canvas.
     */
    static final float SCREEN_UNIT = 360.0f;

    static final int SCREEN_WIDTH_WQHD = 1440;
    /**
     * This width and the next one are mapped back to 1440 by calculateCanvasSize, so both give the
     * same canvas size as a 1440 screen.
     */
    static final int SCREEN_WIDTH_WQHD_TB = 1520;
    static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;

    static final int USE_PHYSICAL_SIZE = 1;
    static final int USE_DISPLAY_SIZE = 2;

    static final int SMALLEST_WIDTH_TABLET = 768;

    /**
     * Starting value, and the value calculateCanvasSize keeps when no display metrics are
     * available.
     */
    int mCanvasSize = SCREEN_WIDTH_WQHD;
    /**
     * -1 means no fixed size; any other value is returned by calculateCanvasSize as is, bypassing
     * the display.
     */
    private int mIsUsedDisplaySize = -1;

    private boolean mIsUserDataSet = false;

    DisplayMetrics localDisplayMetrics;
    Display mDisplay;

    SpenSettingBrushBase(Context context) {
        super(context);
        mContext = context;

        // The owning form gets the framework singleton here and wraps it in its own
        // SpenPenPluginManager inside initPenPlugin.
        mIsOwnerOfPluginManager = true;
        mPluginManager = SpenPluginManager.getInstance(context);

        construct(context);
    }

    SpenSettingBrushBase(Context context, SpenPenPluginManager pluginManager) {
        super(context);
        mContext = context;

        // The borrowed manager must be set before construct, because initPenPlugin reads its
        // plugin list right away.
        mIsOwnerOfPluginManager = false;
        mPenPluginManager = pluginManager;

        construct(context);
    }

    /**
     * The owning form clears each loaded plugin's bitmap and unloads it before closing every info
     * entry and dropping the list; a borrowed manager's plugins are left to their owner. The saved
     * pen data list is dropped only once loadPreferences has created the preferences manager.
     */
    void close() {
        if (mIsOwnerOfPluginManager) {
            // unloadPlugin() launches all of penPlugin.close()
            if ((mPenPluginInfoList != null) && (mPenPluginManager != null)) {
                for (int i = 0; i < mPenPluginInfoList.size(); i++) {
                    if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                        mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }

            if (mPenPluginInfoList != null) {
                for (SpenPenPluginInfo info : mPenPluginInfoList) {
                    info.close();
                }
                mPenPluginInfoList.clear();
                mPenPluginInfoList = null;
            }
            mPluginManager = null;
        }

        if (mPenSharedPreferencesManager != null) {
            if (mPenDataList != null) {
                mPenDataList.clear();
                mPenDataList = null;
            }
        }
    }

    public void setCanvasView(SpenSettingViewInterface view) {
        Log.d(TAG, "setCanvasView");
        // A null view is ignored and the current view is kept.
        if (view == null) {
            return;
        }

        // On the first call the canvas size is calculated
        if (mSettingViewInterface == null) {
            mSettingViewInterface = view;
            if (mSettingViewInterface instanceof SpenSettingViewPenInterface) {
                mSettingViewPenInterface = (SpenSettingViewPenInterface) mSettingViewInterface;
            }
            // The first view only triggers a canvas size recalculation; later views also receive
            // the current pen settings with the Marker or Pencil2 alpha reapplied first.
            mCanvasSize = calculateCanvasSize();
            Log.i(TAG, "setCanvasView canvas width = " + mCanvasSize);
        } else {
            mSettingViewInterface = view;
            if (mSettingViewInterface instanceof SpenSettingViewPenInterface) {
                mSettingViewPenInterface = (SpenSettingViewPenInterface) mSettingViewInterface;
            }
            if ((mSettingInfo != null) && (mSettingViewPenInterface != null)) {
                modifyCurrentPenColor();
                mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
        }
    }

    private void construct(Context context) {
        // The plugin list is read first; display metrics and the default display must be set
        // before calculateCanvasSize, which keeps mCanvasSize when metrics are missing.
        initPenPlugin(context);

        mSettingViewInterface = null;
        mSettingViewPenInterface = null;

        localDisplayMetrics = context.getResources().getDisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();

        mCanvasSize = calculateCanvasSize();
        mSettingInfo = new SpenSettingPenInfo();
    }

    private void initPenPlugin(Context context) {
        if (mIsOwnerOfPluginManager) {
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        }
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    void loadPreferences() {
        Log.d(TAG, "loadPreferences");
        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mContext, mPenPluginInfoList, 0.0f, 2);

        mPenDataList = mPenSharedPreferencesManager.getPenDataList();

        // The stored data is cleared right after being read, so from here on the list in
        // mPenDataList is what savePreferences falls back on for pens never selected.
        mPenSharedPreferencesManager.clearSharedPenData();
    }

    void savePreferences() {
        Log.d(TAG, "savePreferences");
        // Nothing is written until loadPreferences has created the preferences manager.
        if ((mPenSharedPreferencesManager == null) || (mSettingInfo == null) || (mPenPluginInfoList == null)
                || (mPenPluginManager == null)) {
            return;
        }
        // s1. create infoList
        ArrayList<SpenSettingPenInfo> infoList = new ArrayList<SpenSettingPenInfo>();
        // s2. fill the pen data: a pen not used since the load keeps its stored entry
        Iterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.iterator();
        for (int dataCount = 0; (dataCount < mPenPluginInfoList.size()) && iterator.hasNext(); dataCount++) {
            SpenPenPluginInfo info = iterator.next();
            SpenSettingPenInfo storedData = SpenSharedPreferencesManager.findPenData(mPenDataList, info.getPenName());
            // A pen not selected since loading keeps its stored entry unchanged; a pen with no
            // stored entry is loaded and saved from the plugin's current values.
            if (!info.isLoaded() && storedData != null) {
                infoList.add(storedData);
                continue;
            }
            if (info.getPenPluginObject() == null) {
                // The entry is checked again after the load call, and a pen that still has no
                // plugin object is left out of the saved list.
                mPenPluginManager.loadPenPlugin(mContext, info.getPenName());
                if (info.getPenPluginObject() == null) {
                    // This penPlugin had failed to load.
                    continue;
                }
            }
            SpenSettingPenInfo localPenData = new SpenSettingPenInfo();
            localPenData.name = info.getPenName();
            localPenData.size = info.getPenPluginObject().getSize();
            localPenData.color = info.getPenPluginObject().getColor();
            // The remaining fields are filled by the preferences manager from the plugin, the
            // current setting and the stored entry, which may be null here.
            SpenSharedPreferencesManager.setSavedPenFields(localPenData, info.getPenPluginObject(), mSettingInfo, storedData);

            infoList.add(localPenData);
        }
        // s3. set shared preferences by the pen data
        mPenSharedPreferencesManager.setPenDataList(infoList);
    }

    SpenSettingViewPenInterface getSettingViewPenInterface() {
        return mSettingViewPenInterface;
    }

    /**
     * Replaces only the top alpha byte and keeps the RGB bits: 0xFF112233 becomes 0x4C112233 for a
     * Marker name (76) or 0xA0112233 for Pencil2 (160). A name containing both gets the Marker
     * alpha; any other pen returns false with its colour untouched.
     */
    private boolean modifyCurrentPenColor() {
        if (mSettingInfo.name.contains("Marker")) {
            mSettingInfo.color = (mSettingInfo.color & 0xFFFFFF) | (MARKER_ALPHA_VALUE << 24);
        } else if (mSettingInfo.name.contains("Pencil2")) {
            mSettingInfo.color = (mSettingInfo.color & 0xFFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
        } else {
            return false;
        }
        return true;
    }

    int calculateCanvasSize() {
        return calculateCanvasSize(USE_DISPLAY_SIZE);
    }

    /**
     * Uses the shorter side of the screen so the size does not change with orientation; a 1080 x
     * 2220 display gives 1080.
     */
    int calculateCanvasSize(int type) {
        int canvasSize;

        if (mIsUsedDisplaySize != -1) {
            canvasSize = mIsUsedDisplaySize;
        } else {
            canvasSize = mCanvasSize;
            if (type == USE_PHYSICAL_SIZE) {
                // Before API 23 the real display size is used, since Display.getMode is not
                // available there.
                if (SDK_VERSION < 23) {
                    Point outSize = new Point();
                    mDisplay.getRealSize(outSize);
                    if (outSize.x < outSize.y) {
                        canvasSize = outSize.x;
                    } else {
                        canvasSize = outSize.y;
                    }
                } else {
                    if (mDisplay.getMode().getPhysicalWidth() < mDisplay.getMode().getPhysicalHeight()) {
                        canvasSize = mDisplay.getMode().getPhysicalWidth();
                    } else {
                        canvasSize = mDisplay.getMode().getPhysicalHeight();
                    }
                }
            } else {
                // Without metrics canvasSize stays at the current mCanvasSize.
                if (localDisplayMetrics != null) {
                    if (localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels) {
                        canvasSize = localDisplayMetrics.widthPixels;
                    } else {
                        canvasSize = localDisplayMetrics.heightPixels;
                    }
                }
            }

            // A zero result and the 1520 and 1532 widths are all treated as 1440.
            if ((canvasSize == 0) || (canvasSize == SCREEN_WIDTH_WQHD_TB) || (canvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL)) {
                canvasSize = SCREEN_WIDTH_WQHD;
            }
        }

        return canvasSize;
    }

    /**
     * Keeps the pen at the same percentage of its size range across canvas sizes. With min 1, max
     * 100, an old canvas of 1440 and size 200, the per-360 size is 50 and progress rounds to 49;
     * on a 1080 canvas the range becomes 3 to 300, giving 297 * 0.49 + 3 = 148.53.
     */
    float updatePenSize(int oldCanvaSize, float oldPenSize, int newCanvaSize, float minPenSize, float maxPenSize) {
        float newPenSize;
        float min = (minPenSize) * newCanvaSize / SCREEN_UNIT;
        float max = (maxPenSize) * newCanvaSize / SCREEN_UNIT;
        int oldProgress = Math.round((oldPenSize * SCREEN_UNIT / oldCanvaSize - minPenSize) / (maxPenSize - minPenSize)
                * 100);
        // Progress at or below 0 snaps to the new minimum and 99 or above to the new maximum, so
        // the result stays inside the new range.
        if (oldProgress <= 0) {
            newPenSize = min;
        } else if (oldProgress >= 99) {
            newPenSize = max;
        } else {
            newPenSize = (max - min) * oldProgress / 100.0f + min;
        }
        // newProgress is computed only for the log line.
        int newProgress = Math.round((newPenSize * SCREEN_UNIT / newCanvaSize - minPenSize) / (maxPenSize - minPenSize)
                * 100);
        Log.d(TAG, "oldCanvas=" + oldCanvaSize + " oldSize=" + oldPenSize + " oldProgress=" + oldProgress + " -> newCanvas="
                + newCanvaSize + " newSize=" + newPenSize + " newProgress=" + newProgress);
        return newPenSize;
    }

    /**
     * Snaps the old size up to the first of level evenly spaced steps across the old range, then
     * returns the same step on the new range; level must be at least 2 because the step width
     * divides by level - 1. With min 0, max 40, level 5 and canvas 360 to 720, the old steps are
     * 0, 10, 20, 30, 40, size 15 picks step 2, and the result is 2 * 20 = 40.
     */
    float updatePenSizeByLevel(int oldCanvaSize, float oldPenSize, int newCanvaSize, float minPenSize, float maxPenSize,
            int level) {
        float diffPenSize;
        float newPenSize;
        float newMin = newCanvaSize * minPenSize / SCREEN_UNIT;
        float newMax = newCanvaSize * maxPenSize / SCREEN_UNIT;
        float oldMin = oldCanvaSize * minPenSize / SCREEN_UNIT;
        float oldMax = oldCanvaSize * maxPenSize / SCREEN_UNIT;
        diffPenSize = (oldMax - oldMin) / (level - 1);
        int oldLevel = -1;
        // The last step compares against oldMax itself rather than an accumulated sum of step
        // widths.
        for (int i = 0; i < level; i++) {
            float levelSize;
            if (i == (level - 1)) {
                levelSize = oldMax;
            } else {
                levelSize = oldMin + i * diffPenSize;
            }
            if (oldPenSize <= levelSize) {
                oldLevel = i;
                break;
            }
        }
        newMin = newCanvaSize * minPenSize / SCREEN_UNIT;
        newMax = newCanvaSize * maxPenSize / SCREEN_UNIT;
        // A size above the old maximum matches no step and, like the last step, maps to the new
        // maximum.
        if ((oldLevel == (level - 1)) || (oldLevel == -1)) {
            newPenSize = newMax;
        } else {
            // The step width is taken from the new canvas range.
            newPenSize = newMin + oldLevel * ((newMax - newMin) / (level - 1));
        }
        return newPenSize;
    }

    /**
     * Does nothing when the size is unchanged, when the plugins belong to another manager or when
     * there is no list; otherwise every pen, including ones never selected, is loaded so its size
     * can be rescaled with updatePenSize.
     */
    void checkPenSizeByChangeCanvasSize(int oldCanvasSize, int newCanvasSize) {
        if (oldCanvasSize == newCanvasSize) {
            return;
        }
        if (!mIsOwnerOfPluginManager) {
            return;
        }
        if (mPenPluginInfoList == null) {
            return;
        }
        ListIterator<SpenPenPluginInfo> pluginIter = mPenPluginInfoList.listIterator();
        while (pluginIter.hasNext()) {
            SpenPenPluginInfo penPlugin = pluginIter.next();
            if (penPlugin.getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mContext, penPlugin.getPenName());
                if (penPlugin.getPenPluginObject() == null) {
                    // This penPlugin had failed to load.
                    continue;
                }
            }

            float minPenSize = penPlugin.getPenPluginObject().getMinSettingValue();
            float maxPenSize = penPlugin.getPenPluginObject().getMaxSettingValue();
            float newPenSize = updatePenSize(oldCanvasSize, penPlugin.getPenPluginObject().getSize(), newCanvasSize,
                    minPenSize, maxPenSize);
            // setSize is called only when the rescaled value differs from the plugin's current
            // size.
            if (newPenSize != penPlugin.getPenPluginObject().getSize()) {
                Log.d(TAG, "#change size ["+penPlugin.getPenPluginObject().getSize()+"->"+newPenSize+"]");
                penPlugin.getPenPluginObject().setSize(newPenSize);
            }
        }
    }

    /**
     * The manager's index is used directly against mPenPluginInfoList, so penName must match a
     * listed pen.
     */
    void selectPen(String penName) {
        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        // set the name of the selected PenPlugin
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();

        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            // Load the pen plugin on first use.
            mPenPluginManager.loadPenPlugin(mContext, mSettingInfo.name);
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                // This penPlugin had failed to load.
                Log.d(TAG, "Failed loadPenPlugin() - index=" + mPenNameIndex + " penName=" + penName);
                return;
            }
        }

        // initialize the penPlugin from the saved pen data
        // mPenDataList is loaded from shared preferences or set by setInfoList()
        if (mPenDataList != null && !mPenPluginInfoList.get(mPenNameIndex).isLoaded() && !mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
            // Saved values are used only on the first selection of a pen; after that isLoaded is
            // set and later selections take the plugin's live values.
            boolean mDataFound = false;
            for (int mdataCount = 0; mdataCount < mPenDataList.size(); mdataCount++) {
                if (mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                    mSettingInfo.color = mPenDataList.get(mdataCount).color;
                    modifyCurrentPenColor();
                    mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    mSettingInfo.size = mPenDataList.get(mdataCount).size;
                    mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    mDataFound = true;
                    break;
                }
            }
            // Without a saved entry the plugin's own colour is used, written back to the plugin if
            // its alpha was replaced, and the advanced setting is read only for plugins reporting
            // attribute 4.
            if (!mDataFound) {
                mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                if (modifyCurrentPenColor()) {
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
                }
                mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            // This branch also reads the eraser flag from the plugin, which the saved-data branch
            // leaves at its previous value.
            mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
            // Only Pencil2 has its alpha forced here; a Marker keeps the plugin's alpha in this
            // branch.
            if (mSettingInfo.name.contains("Pencil2")) {
                mSettingInfo.color = (mSettingInfo.color & 0xFFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            }
            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        }

        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        float min = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float max = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
        boolean isSizeSet = false;
        // The size is clamped to the rounded canvas-scaled range: with a 1440 canvas and max 100
        // the upper bound is 400, so a saved size of 450 becomes 400 and is written to the plugin.
        if (Math.round((mCanvasSize * max / SCREEN_UNIT)) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((mCanvasSize * max / SCREEN_UNIT));
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeSet = true;
        }
        if (Math.round((mCanvasSize * min / SCREEN_UNIT)) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((mCanvasSize * min / SCREEN_UNIT));
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeSet = true;
        }

        // An unclamped size is still written so the plugin matches restored data.
        if (!isSizeSet) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
        }

        // Eraser pens keep their own eraser flag.
        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }
        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        // For plugins reporting attribute 1, mPenAlpha follows the colour's top byte, except for
        // Pencil2, which always gets 160.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
            if (mSettingInfo.name.contains("Pencil2")) {
                // Always get default alpha value.
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            } else {
                mPenAlpha = (mSettingInfo.color >> 24) & 0xff;
            }
        }
    }

    /**
     * A null list is ignored; otherwise the list is kept by reference as mPenDataList, so later
     * selectPen calls restore from it. Entries with no matching plugin, or whose plugin is not
     * loaded yet, are only stored; loaded plugins receive colour, size, canvas resolution and the
     * optional settings at once.
     */
    void setInfoList(List<SpenSettingPenInfo> info) {
        if (info != null) {
            mPenDataList = info;
            mIsUserDataSet = true;

            for (int i = 0; i < mPenDataList.size(); i++) {
                mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenDataList.get(i).name);
                if (mPenNameIndex >= 0) {
                    SpenPenInterface pen = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();
                    if (pen != null) {
                        // Any exception from a plugin call is caught per entry, so one failing pen
                        // does not stop the rest, and settings already applied to that pen stay.
                        try {
                            if (mPenDataList.get(i).name.contains("Pencil2")) {
                                int color = mPenDataList.get(i).color;
                                // Pencil2 colours get alpha 160 before reaching the plugin, while
                                // the entry in the list keeps its own alpha.
                                color = (color & 0xFFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
                                pen.setColor(color);
                            } else {
                                pen.setColor(mPenDataList.get(i).color);
                            }
                            pen.setSize(mPenDataList.get(i).size);
                            pen.setScreenResolution(mCanvasSize, mCanvasSize);
                            if (pen.getPenAttribute(4)) {
                                pen.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
                            }
                            if (pen.getPenAttribute(3)) {
                                pen.setCurveEnabled(mPenDataList.get(i).isCurvable);
                            }
                            if (!mPenDataList.get(i).name.contains("Eraser")) {
                                pen.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "setPenInfoList Pendata --- name: " + mPenDataList.get(i).name + ", color: "
                            + mPenDataList.get(i).color + ", size: " + mPenDataList.get(i).size + ", isEraserMode="
                            + mPenDataList.get(i).isEraserEnabled);
                }
            }
        }
    }
}
