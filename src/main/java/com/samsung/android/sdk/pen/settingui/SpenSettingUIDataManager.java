/*
 * Tracks the settings of the selected pen for a pen setting UI and keeps them in step with the pen
 * plugins, with stored per-pen data and with the canvas size. Construction builds the plugin info
 * list and measures the canvas. loadPreferences reads stored pen entries, and selectPen merges
 * those entries or the plugin's live values into mSettingInfo and writes the result back to the
 * plugin. savePreferences snapshots the plugins for storage. Pen sizes are pixels scaled by canvas
 * size, and only an instance made by the single-argument constructor owns the plugin manager and
 * unloads plugins on close.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SpenSettingUIDataManager {
    private final String TAG = "SpenSettingUIDataManager";

    final int SDK_VERSION = Build.VERSION.SDK_INT;
    private final int MARKER_ALPHA_VALUE = 0x4C;
    private final int PENCIL2_ALPHA_VALUE = 0xA0;

    Context mContext;

    private SpenPluginManager mPluginManager;
    /**
     * Pen plugin wrapper; created here when this instance owns the plugin manager, otherwise
     * supplied by the caller and shared with it.
     */
    SpenPenPluginManager mPenPluginManager;
    /**
     * Plugin info list from mPenPluginManager; other methods index it with positions returned by
     * getPenPluginIndexByPenName.
     */
    ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    /**
     * Per-pen entries read by loadPreferences or handed in through setInfoList; null until one of
     * them runs, and selectPen then takes all values from the plugins.
     */
    List<SpenSettingPenInfo> mPenDataList;
    SpenSharedPreferencesManager mPenSharedPreferencesManager;

    SpenSettingViewPenInterface mSettingViewPenInterface;

    /**
     * Index into mPenPluginInfoList of the last selected pen; setInfoList also overwrites it while
     * walking its list.
     */
    int mPenNameIndex = 0;
    /**
     * Alpha byte of the current pen, updated by selectPen only for plugins reporting attribute 1;
     * 255 until then.
     */
    int mPenAlpha = 255;

    /**
     * Settings of the selected pen, filled by selectPen and pushed to a replacement canvas view by
     * setCanvasView.
     */
    SpenSettingPenInfo mSettingInfo;
    Display mDisplay;
    DisplayMetrics localDisplayMetrics;

    /**
     * Plugin min/max setting values are in 1/360ths of the canvas: pixels = canvas * value / 360,
     * so value 10 on a 1440 canvas is 40 px.
     */
    static final float SCREEN_UNIT = 360.0F;
    /**
     * Canvas sizes that calculateCanvasSize maps to SCREEN_WIDTH_WQHD, as it also does with zero.
     */
    static final int SCREEN_WIDTH_WQHD_TB = 1520;
    static final int SCREEN_WIDTH_WQHD = 1440;
    static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;

    /**
     * Shorter side of the display in pixels, from calculateCanvasSize; used to scale and clamp pen
     * sizes.
     */
    int mCanvasSize = SCREEN_WIDTH_WQHD;
    /**
     * A value other than -1 overrides any measurement in calculateCanvasSize.
     */
    private int mIsUsedDisplaySize = -1;
    /**
     * True only for the single-argument constructor; decides whether close unloads plugins and
     * whether a canvas change rescales pen sizes.
     */
    private boolean mIsOwnerOfPluginManager;
    private boolean mIsUserDataSet = false;

    /**
     * Choices for calculateCanvasSize: the display's physical resolution or the application's
     * display metrics.
     */
    static final int USE_PHYSICAL_SIZE = 1;
    static final int USE_DISPLAY_SIZE = 2;

    /**
     * Owns the plugin manager: takes the SpenPluginManager instance for the context, and
     * initPenPlugin wraps it in a new SpenPenPluginManager.
     */
    SpenSettingUIDataManager(Context context) {
        mContext = context;

        mIsOwnerOfPluginManager = true;

        mPluginManager = SpenPluginManager.getInstance(context);
        construct(context);
    }

    /**
     * Borrows penPluginManager, which must be non-null because initPenPlugin reads its plugin list
     * at once; close leaves its plugins loaded.
     */
    SpenSettingUIDataManager(Context context, SpenPenPluginManager penPluginManager) {
        mContext = context;

        mIsOwnerOfPluginManager = false;

        mPenPluginManager = penPluginManager;
        construct(context);
    }

    /**
     * An owning instance clears each loaded plugin's bitmap and unloads it, closes every plugin
     * info and drops the list and manager; a borrowing instance leaves them to their owner.
     */
    void close() {
        if (mIsOwnerOfPluginManager) {
            if (mPenPluginInfoList != null && mPenPluginManager != null) {
                for (int i = 0; i < mPenPluginInfoList.size(); i++) {
                    if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                        mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }
            if (mPenPluginInfoList != null) {
                for (SpenPenPluginInfo tmp : mPenPluginInfoList) {
                    tmp.close();
                }
                mPenPluginInfoList.clear();
                mPenPluginInfoList = null;
            }

            mPluginManager = null;
        }

        if (mPenSharedPreferencesManager != null && mPenDataList != null) {
            mPenDataList.clear();
            mPenDataList = null;
        }
    }

    /**
     * A null view is ignored. The first view only triggers a fresh canvas measurement; a
     * replacement view also receives mSettingInfo, with the Marker or Pencil2 alpha forced onto
     * its color first.
     */
    void setCanvasView(SpenSettingViewPenInterface canvasViewInterface) {
        if (canvasViewInterface != null) {
            if (mSettingViewPenInterface == null) {
                mSettingViewPenInterface = canvasViewInterface;
                mCanvasSize = calculateCanvasSize();
            } else {
                mSettingViewPenInterface = canvasViewInterface;

                if (mSettingInfo != null && mSettingViewPenInterface != null) {
                    modifyCurrentPenColor();
                    mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
                }
            }
        }
    }

    /**
     * initPenPlugin must run first so mPenPluginInfoList exists, and the metrics and display must
     * be set before calculateCanvasSize reads them. Clearing the view makes the next setCanvasView
     * count as the first.
     */
    private void construct(Context context) {
        initPenPlugin(context);

        mSettingViewPenInterface = null;

        localDisplayMetrics = context.getResources().getDisplayMetrics();
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        mCanvasSize = calculateCanvasSize();

        mSettingInfo = new SpenSettingPenInfo();
    }

    private void initPenPlugin(Context context) {
        if (mIsOwnerOfPluginManager) {
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        }

        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Builds the preferences manager over the current plugin list, keeps its stored pen entries in
     * mPenDataList, then calls clearSharedPenData; savePreferences needs this manager and returns
     * early without it.
     */
    void loadPreferences() {
        Log.d(TAG, "loadPreferences");

        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mContext, mPenPluginInfoList, 0.f, 2);

        mPenDataList = mPenSharedPreferencesManager.getPenDataList();
        mPenSharedPreferencesManager.clearSharedPenData();
    }

    void savePreferences() {
        Log.d(TAG, "savePreferences");

        // Nothing is saved before loadPreferences or after close has released the plugin list.
        if (mPenSharedPreferencesManager == null || mSettingInfo == null || mPenPluginInfoList == null || mPenPluginManager == null) {
            return;
        }

        ArrayList<SpenSettingPenInfo> PenDataList = new ArrayList<SpenSettingPenInfo>();

        Iterator<SpenPenPluginInfo> pluginInfoIterator = mPenPluginInfoList.iterator();
        SpenSettingPenInfo localPenData;
        SpenPenPluginInfo penPluginInfo;

        int penCount = 0;

        // Pens whose plugin cannot be loaded are skipped and not counted. A pen not used since the
        // load keeps its stored entry.
        while (penCount < mPenPluginInfoList.size() && pluginInfoIterator.hasNext()) {
            penPluginInfo = pluginInfoIterator.next();
            // Entry read by loadPreferences for this pen, or null; it goes to setSavedPenFields
            // together with the current pen settings.
            SpenSettingPenInfo storedData = SpenSharedPreferencesManager.findPenData(mPenDataList, penPluginInfo.getPenName());
            if (!penPluginInfo.isLoaded() && storedData != null) {
                PenDataList.add(storedData);
                penCount++;
                continue;
            }

            if (penPluginInfo.getPenPluginObject() == null) {
                // Loading fills the plugin object of this same info entry, which is why the check
                // is repeated.
                mPenPluginManager.loadPenPlugin(mContext, penPluginInfo.getPenName());

                if (penPluginInfo.getPenPluginObject() == null) {
                    continue;
                }
            }

            localPenData = new SpenSettingPenInfo();
            localPenData.name = penPluginInfo.getPenName();
            localPenData.size = penPluginInfo.getPenPluginObject().getSize();
            localPenData.color = penPluginInfo.getPenPluginObject().getColor();
            SpenSharedPreferencesManager.setSavedPenFields(localPenData, penPluginInfo.getPenPluginObject(), mSettingInfo, storedData);

            PenDataList.add(localPenData);

            penCount++;
        }

        // The new list replaces what the preferences manager holds; pens skipped above are absent
        // from it.
        mPenSharedPreferencesManager.setPenDataList(PenDataList);
    }

    SpenSettingViewPenInterface getSettingViewPenInterface() {
        return mSettingViewPenInterface;
    }

    /**
     * Forces the fixed alpha for Marker and Pencil2 pens onto mSettingInfo.color and returns true
     * only then; for example 0xFF112233 on a Marker becomes 0x4C112233. The name must already be
     * set.
     */
    private boolean modifyCurrentPenColor() {
        if (mSettingInfo.name.contains("Marker")) {
            mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (MARKER_ALPHA_VALUE << 24);
        } else if (mSettingInfo.name.contains("Pencil2")) {
            mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Uses the display metrics, not the physical resolution.
     */
    int calculateCanvasSize() {
        return calculateCanvasSize(USE_DISPLAY_SIZE);
    }

    /**
     * Takes the shorter side so the result does not depend on orientation: metrics of 1080x2220
     * give 1080. Below Android M the physical size comes from getRealSize, later from the display
     * mode. A result of 0, 1520 or 1532 becomes 1440. Without metrics, the previous mCanvasSize is
     * kept.
     */
    int calculateCanvasSize(int useType) {
        int canvasSize = mCanvasSize;
        if (mIsUsedDisplaySize != -1) {
            canvasSize = mIsUsedDisplaySize;
        } else {

            if (useType == USE_PHYSICAL_SIZE) {
                if (SDK_VERSION < Build.VERSION_CODES.M) {
                    Point screenSize = new Point();
                    mDisplay.getRealSize(screenSize);
                    if (screenSize.x < screenSize.y) {
                        canvasSize = screenSize.x;
                    } else {
                        canvasSize = screenSize.y;
                    }
                } else {
                    if (mDisplay.getMode().getPhysicalWidth() < mDisplay.getMode().getPhysicalHeight()) {
                        canvasSize = mDisplay.getMode().getPhysicalWidth();
                    } else {
                        canvasSize = mDisplay.getMode().getPhysicalHeight();
                    }
                }
            } else {
                if (localDisplayMetrics != null) {
                    if (localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels) {
                        canvasSize = localDisplayMetrics.widthPixels;
                    } else {
                        canvasSize = localDisplayMetrics.heightPixels;
                    }
                }
            }

            if (canvasSize == 0 || canvasSize == SCREEN_WIDTH_WQHD_TB || canvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                canvasSize = SCREEN_WIDTH_WQHD;
            }
        }
        return canvasSize;
    }

    /**
     * Keeps the pen at the same slider percentage between min and max on the new canvas. Example:
     * canvas 1440, size 20, min 1, max 10 gives 20*360/1440 = 5 and (5-1)/9 = 44%; on canvas 1080
     * the range is 3..30 px, so the result is 3 + 27*0.44 = 14.88. Percentages of 99 or more snap
     * to the maximum, 0 or less to the minimum.
     */
    float updatePenSize(int oldCanvas, float oldPenSize, int newCanvas, float minSize, float maxSize) {
        int oldProgress = Math.round((oldPenSize * SCREEN_UNIT / oldCanvas - minSize) / (maxSize - minSize) * 100);

        float newPenSize;
        float newMinSize = newCanvas * minSize / SCREEN_UNIT;
        float newMaxSize = newCanvas * maxSize / SCREEN_UNIT;

        if (oldProgress <= 0) {
            newPenSize = newMinSize;
        } else if (oldProgress >= 99) {
            newPenSize = newMaxSize;
        } else {
            newPenSize = newMinSize + (newMaxSize - newMinSize) * oldProgress / 100.f;
        }

        // Recomputed only for the log line.
        int newProgress = Math.round((newPenSize * SCREEN_UNIT / newCanvas - minSize) / (maxSize - minSize) * 100);
        Log.d(TAG, "oldCanvas=" + oldCanvas + " oldSize=" + oldPenSize + " oldProgress=" + oldProgress + " -> " +
                "newCanvas=" + newCanvas + " newSize=" + newPenSize + " newProgress=" + newProgress);

        return newPenSize;
    }

    /**
     * Finds the first of levelCount evenly spaced sizes on the old canvas that is at least
     * oldPenSize, and returns the same level on the new canvas. Example: canvas 1440, min 1, max
     * 10 and 5 levels give 4, 13, 22, 31, 40; size 15 is level 2, so on canvas 720 (2..20 px) the
     * result is 2 + 2*18/4 = 11.
     */
    float updatePenSizeByLevel(int oldCanvas, float oldPenSize, int newCanvas, float minSize, float maxSize, int levelCount) {
        int oldIndex = -1;
        float oldMinSize = oldCanvas * minSize / SCREEN_UNIT;
        float oldMaxSize = oldCanvas * maxSize / SCREEN_UNIT;

        float step = (oldMaxSize - oldMinSize) / (levelCount - 1);

        float levelSize;
        for (int i = 0; i < levelCount; i++) {
            if (i == levelCount - 1) {
                levelSize = oldMaxSize;
            } else {
                levelSize = oldMinSize + i * step;
            }

            if (oldPenSize <= levelSize) {
                oldIndex = i;
                break;
            }
        }

        float newPenSize;
        float newMinSize = newCanvas * minSize / SCREEN_UNIT;
        float newMaxSize = newCanvas * maxSize / SCREEN_UNIT;

        // A size above every level (oldIndex -1) is kept on the top level.
        if (oldIndex == levelCount - 1 || oldIndex == -1) {
            newPenSize = newMaxSize;
        } else {
            // Middle levels are spaced by the level step of the new canvas.
            newPenSize = newMinSize + oldIndex * (newMaxSize - newMinSize) / (levelCount - 1);
        }

        return newPenSize;
    }

    /**
     * Acts only for the owning instance and only when the size changed; each pen, loading its
     * plugin if needed, is rescaled through updatePenSize, and pens whose plugin cannot load are
     * skipped.
     */
    void checkPenSizeByChangeCanvasSize(int oldCanvasSize, int updateCanvasSize) {
        if (oldCanvasSize != updateCanvasSize && mIsOwnerOfPluginManager && mPenPluginInfoList != null) {
            ListIterator<SpenPenPluginInfo> Iterator = mPenPluginInfoList.listIterator();
            SpenPenPluginInfo penPluginInfo;

            float newSize;

            while (Iterator.hasNext()) {
                penPluginInfo = Iterator.next();

                if (penPluginInfo.getPenPluginObject() == null) {
                    mPenPluginManager.loadPenPlugin(mContext, penPluginInfo.getPenName());

                    if (penPluginInfo.getPenPluginObject() == null) {
                        continue;
                    }
                }

                float minSize = penPluginInfo.getPenPluginObject().getMinSettingValue();
                float maxSize = penPluginInfo.getPenPluginObject().getMaxSettingValue();

                newSize = updatePenSize(oldCanvasSize, penPluginInfo.getPenPluginObject().getSize(), updateCanvasSize, minSize, maxSize);

                // setSize is skipped when the rescaled size equals the current one.
                if (newSize != penPluginInfo.getPenPluginObject().getSize()) {
                    Log.d(TAG, "#change size [" + penPluginInfo.getPenPluginObject().getSize() + "->" + newSize + "]");
                    penPluginInfo.getPenPluginObject().setSize(newSize);
                }
            }
        }
    }

    /**
     * penName must be a pen the plugin manager knows, since its index is used on the list
     * directly. If the plugin cannot be loaded, mSettingInfo is left with only the new name.
     */
    void selectPen(String penName) {
        int mdataCount = 0;

        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();

        // check PenPluginObject and load it
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, mSettingInfo.name);

            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                Log.d(TAG, "Failed loadPenPlugin() - index=" + mPenNameIndex + " penName=" + penName);
                return;
            }
        }

        // Live plugin values are used when there is no stored list, when the pen was already
        // selected once (isLoaded), or when its name is empty; so only a pen's first selection
        // reads its stored entry.
        if (mPenDataList == null || mPenPluginInfoList.get(mPenNameIndex).isLoaded() ||
                mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
            mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();

            if (mSettingInfo.name.contains("Pencil2")) {
                // Pencil2 keeps its fixed alpha in the plugin as well.
                mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            }

            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();

            mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();

            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        } else {
            boolean mDataFound = false;

            // Linear search by name; the first matching stored entry wins.
            while (mdataCount < mPenDataList.size()) {
                if (mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {

                    mSettingInfo.color = mPenDataList.get(mdataCount).color;
                    modifyCurrentPenColor();

                    mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    mSettingInfo.size = mPenDataList.get(mdataCount).size;
                    mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;

                    mDataFound = true;
                    break;
                }
                mdataCount++;
            }

            // Without a stored entry the plugin's own values are used, and a forced alpha is
            // written back to it.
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
        }

        // Marks the pen so later selections read its live plugin values instead of the stored
        // entry.
        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        //Check if penSize is reached extremism
        float minSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();

        boolean isSizeSet = false;

        // Clamps the size to this canvas's pixel range, comparing rounded values. With canvas
        // 1440, min 1 and max 10 the range is 4..40, so 55 becomes 40 and 2 becomes 4; a clamped
        // size is written to the plugin.
        if (Math.round(mCanvasSize * maxSize / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * maxSize / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeSet = true;
        }

        if (Math.round(mCanvasSize * minSize / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * minSize / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeSet = true;
        }

        // An unclamped size is still written so the plugin matches mSettingInfo.
        if (!isSizeSet) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
        }

        // Pens named Eraser never receive the eraser flag.
        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        // Pencil2 reports its fixed 0xA0; other pens report the color's top byte, so 0x4C112233
        // gives 0x4C (76).
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
            if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            } else {
                mPenAlpha = (mSettingInfo.color >> 24) & 0xFF;
            }
        }
    }

    /**
     * Keeps the caller's list as mPenDataList and pushes each entry into its pen's plugin when
     * that plugin is loaded; names the manager does not know (negative index) are skipped, and a
     * null list changes nothing. mPenNameIndex ends at the index looked up for the last entry.
     */
    void setInfoList(List<SpenSettingPenInfo> list) {
        if (list != null) {
            mPenDataList = list;
            mIsUserDataSet = true;

            SpenPenInterface pluginObject;
            for (int i = 0; i < mPenDataList.size(); i++) {
                mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenDataList.get(i).name);

                if (mPenNameIndex >= 0) {
                    pluginObject = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();

                    if (pluginObject != null) {
                        try {
                            if (mPenDataList.get(i).name.contains("Pencil2")) {
                                int color = mPenDataList.get(i).color;
                                color = (color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
                                pluginObject.setColor(color);
                            } else {
                                pluginObject.setColor(mPenDataList.get(i).color);
                            }
                            pluginObject.setSize(mPenDataList.get(i).size);
                            // Both resolution dimensions get the square canvas size.
                            pluginObject.setScreenResolution(mCanvasSize, mCanvasSize);

                            if (pluginObject.getPenAttribute(4)) {
                                pluginObject.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
                            }
                            if (pluginObject.getPenAttribute(3)) {
                                pluginObject.setCurveEnabled(mPenDataList.get(i).isCurvable);
                            }
                            if (!mPenDataList.get(i).name.contains("Eraser")) {
                                pluginObject.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Out-of-range indexes give null, as does an in-range pen whose plugin is not loaded.
     */
    SpenPenInterface getPenPluginObject(int index) {
        if (index >= 0 && index < mPenPluginInfoList.size()) {
            return mPenPluginInfoList.get(index).getPenPluginObject();
        } else {
            return null;
        }
    }

    /**
     * An unknown name (negative index) gives null.
     */
    SpenPenInterface getPenPluginObject(String penName) {
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);

        return penIndex > -1 ? mPenPluginInfoList.get(penIndex).getPenPluginObject() : null;
    }
}
