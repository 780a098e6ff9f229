/*
 * Keeps the current pen setting in the inherited mSettingInfo and pushes it through applyInfo to
 * the plug-in, the canvas and the two child views. Every change ends in applyInfo: the size view's
 * callback, the palette, the colour picker, setColorPickerColor and both setInfo forms. The
 * constructor loads the preferences, builds the size view, the palette and the close button in a
 * vertical body, and prepares the spoid over the canvas layout. It then selects the pen and
 * applies the setting once. close saves the preferences before it releases the popup, the spoid
 * and the views, and only then calls the parent's close.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen setting panel of the note: five pen sizes, the colour palette, the colour picker popup
 * and the colour spoid. Every change goes to the pen's plug-in and to the canvas.
 */
public class SpenSettingPenLayout extends SpenSettingBrushBase {
    /**
     * Maps size button levels 1 to 5 onto sizeLevel values; level 3 gives 50.
     */
    private static final int[] SIZE_LEVELS = {1, 25, 50, 75, 100};

    /**
     * Told when the panel is closed by its button and when the colour picker is opened.
     */
    public interface GSIMLoggingListener {
        void onClosed();

        void onColorPickerSelected();
    }

    /**
     * Told the panel's new visibility.
     */
    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Told the colour spoid's new visibility.
     */
    public interface SpenPenSpuitViewListener {
        void onVisibilityChanged(int visibility);
    }

    private SpenPenSizeView mPenSizeView;
    private SpenPenColorView mPenColorView;
    private SpenColorPickerPopup mColorPickerPopup;
    private SpenColorSpoidLayout mColorSpoid;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;
    private SpenPenSpuitViewListener mSpuitViewListener;
    private int mViewMode;

    public SpenSettingPenLayout(Context context, String imagePath, RelativeLayout canvasLayout) {
        super(context);
        // Runs before the views are built, so they start from the loaded mSettingInfo, such as the
        // palette's colour.
        loadPreferences();

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        mPenSizeView = new SpenPenSizeView(context, imagePath == null ? "" : imagePath, mPenPluginManager);
        mPenSizeView.setActionListener(new SpenPenSizeView.ActionListener() {
            @Override
            public void onSizeChanged(int size, int level) {
                mSettingInfo.size = size;
                mSettingInfo.sizeLevel = level;
                applyInfo();
            }
        });
        body.addView(mPenSizeView);
        mPenColorView = new SpenPenColorView(context, imagePath == null ? "" : imagePath, mSettingInfo.color);
        mPenColorView.setColorChangeListener(new SpenPenColorView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color, int index, String description) {
                setColor(color);
            }
        });
        body.addView(mPenColorView);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.pen_string_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setVisibility, so the view listener hears GONE
                // before onClosed is logged.
                setVisibility(View.GONE);
                if (mGSIMLoggingListener != null) {
                    mGSIMLoggingListener.onClosed();
                }
            }
        });
        body.addView(closeButton);
        addView(body);

        mColorSpoid = new SpenColorSpoidLayout(context, canvasLayout, 0, 0);
        mColorSpoid.setSpoidListener(new SpenColorSpoidLayout.ActionListener() {
            @Override
            public void onSpoidClosed() {
                // Closing the spoid from inside it still tells the spoid listener, through
                // hideColorSpoid.
                hideColorSpoid();
            }

            @Override
            public void onHandlerTapped() {
            }
        });
        // Starts on the default pen of SpenSettingPenInfo.
        selectPen(mSettingInfo.name);
        // Must stay after the views are built, because applyInfo uses mPenSizeView and
        // mPenColorView.
        applyInfo();
    }

    public void setPenInfoList(List<SpenSettingPenInfo> infoList) {
        setInfoList(infoList);
    }

    /**
     * Returns mSettingInfo itself, not a copy; a caller's changes take effect only at the next
     * applyInfo.
     */
    public SpenSettingPenInfo getInfo() {
        return mSettingInfo;
    }

    /**
     * Selects the pen of the info and gives it the info's colour, size and options.
     */
    public void setInfo(SpenSettingPenInfo info) {
        // Both checks throw before any state changes, so bad input leaves the current pen as it
        // was.
        if (info == null || info.name == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null.");
        }
        if (mPenPluginManager.getPenPluginIndexByPenName(info.name) < 0) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info.name' is incorrect.");
        }
        selectPen(info.name);
        mSettingInfo.color = info.color;
        mSettingInfo.size = info.size;
        mSettingInfo.sizeLevel = info.sizeLevel;
        mSettingInfo.isCurvable = info.isCurvable;
        mSettingInfo.advancedSetting = info.advancedSetting;
        mSettingInfo.isEraserEnabled = info.isEraserEnabled;
        // A pen whose object is not loaded skips the clamp and keeps the size it was given.
        SpenPenInterface pen = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();
        if (pen != null) {
            // The size stays within the pen's range scaled to the canvas over 360 units.
            float max = Math.round(mCanvasSize * pen.getMaxSettingValue() / SCREEN_UNIT);
            float min = Math.round(mCanvasSize * pen.getMinSettingValue() / SCREEN_UNIT);
            mSettingInfo.size = Math.max(min, Math.min(max, mSettingInfo.size));
        }
        applyInfo();
    }

    /**
     * As setInfo, at the size of size button level (1 to 5).
     */
    public void setInfo(SpenSettingPenInfo info, int level) {
        // Works on a copy, so the caller's info is not changed.
        SpenSettingPenInfo levelInfo = copy(info);
        // Only sizeLevel is replaced; the size still comes from info. The level is clamped first:
        // 0 becomes level 1 (value 1), 9 becomes level 5 (value 100), and 3 gives 50.
        levelInfo.sizeLevel = SIZE_LEVELS[Math.max(1, Math.min(level, SIZE_LEVELS.length)) - 1];
        setInfo(levelInfo);
    }

    /**
     * The selected size button, 1 to 5.
     */
    public int getPenSizeLevel() {
        return mPenSizeView.getPenSizeLevel();
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    public void showColorPickerPopup() {
        // At most one popup is open; a second call while it shows does nothing.
        if (isColorPickerPopupVisible()) {
            return;
        }
        // Each opening builds a new popup, seeded with the pen's colour.
        mColorPickerPopup = new SpenColorPickerPopup(mContext, mSettingInfo.color);
        mColorPickerPopup.setColorPickerChangeListener(new SpenColorPickerPopup.ColorPickerChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setColor(color);
                // Clearing the reference after a pick makes isColorPickerPopupVisible false, so
                // the next call opens a new popup.
                mColorPickerPopup = null;
            }
        });
        mColorPickerPopup.show(this);
        if (mGSIMLoggingListener != null) {
            mGSIMLoggingListener.onColorPickerSelected();
        }
    }

    public boolean isColorPickerPopupVisible() {
        return mColorPickerPopup != null && mColorPickerPopup.isShowing();
    }

    public void closeColorPickerPopup() {
        if (mColorPickerPopup != null) {
            mColorPickerPopup.dismiss();
            mColorPickerPopup.close();
            mColorPickerPopup = null;
        }
    }

    public ArrayList<Integer> getColorPickerRecentColors() {
        if (isColorPickerPopupVisible()) {
            return mColorPickerPopup.getRecentlyUsedColors();
        }
        // While no popup is open, a popup is built only to read the recent colours and is then
        // closed without being shown.
        SpenColorPickerPopup popup = new SpenColorPickerPopup(mContext, mSettingInfo.color);
        ArrayList<Integer> colors = popup.getRecentlyUsedColors();
        popup.close();
        return colors;
    }

    /**
     * The open picker's colour, or the pen's when the picker is closed.
     */
    public void setColorPickerColor(int color) {
        if (isColorPickerPopupVisible()) {
            mColorPickerPopup.setCurrentColor(color);
        } else {
            setColor(color);
        }
    }

    public int getColorPickerColor() {
        return isColorPickerPopupVisible() ? mColorPickerPopup.getCurrentColor() : mSettingInfo.color;
    }

    public boolean isColorSpoidVisible() {
        // False after close, when mColorSpoid is null.
        return mColorSpoid != null && mColorSpoid.getColorSpoidSettingVisible() == View.VISIBLE;
    }

    public void showColorSpoid() {
        // Forces the alpha byte to 0xFF; example: 0x80FF0000 becomes 0xFFFF0000.
        mColorSpoid.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
        mColorSpoid.show();
        if (mSpuitViewListener != null) {
            mSpuitViewListener.onVisibilityChanged(View.VISIBLE);
        }
    }

    public void hideColorSpoid() {
        // After close there is no spoid, so the listener is not told anything.
        if (mColorSpoid == null) {
            return;
        }
        mColorSpoid.hide();
        if (mSpuitViewListener != null) {
            mSpuitViewListener.onVisibilityChanged(View.GONE);
        }
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    public void setPenSpuitVisibilityChangedListener(SpenPenSpuitViewListener listener) {
        mSpuitViewListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every change, the close button's included, reaches the view listener after the view
        // itself has changed.
        super.setVisibility(visibility);
        if (mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Saves the pens' settings and releases the views and plug-ins.
     */
    @Override
    public void close() {
        // Runs first, before anything below is released.
        savePreferences();
        closeColorPickerPopup();
        if (mColorSpoid != null) {
            mColorSpoid.close();
            mColorSpoid = null;
        }
        if (mPenSizeView != null) {
            mPenSizeView.close();
            mPenSizeView = null;
        }
        if (mPenColorView != null) {
            mPenColorView.close();
            mPenColorView = null;
        }
        mGSIMLoggingListener = null;
        mViewListener = null;
        mSpuitViewListener = null;
        // The parent's close runs last, after this class has released its own views.
        super.close();
    }

    private void setColor(int color) {
        mSettingInfo.color = color;
        applyInfo();
    }

    /**
     * Gives mSettingInfo to the pen's plug-in, the canvas and the panel's views.
     */
    private void applyInfo() {
        // Takes the plug-in object of the selected pen; a pen that is not loaded gets no size or
        // colour, but the canvas and the views are still updated.
        SpenPenInterface pen = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();
        if (pen != null) {
            pen.setSize(mSettingInfo.size);
            pen.setColor(mSettingInfo.color);
        }
        if (mSettingViewPenInterface != null) {
            // The canvas gets a copy, so it cannot change mSettingInfo.
            mSettingViewPenInterface.setPenSettingInfo(copy(mSettingInfo));
        }
        mPenSizeView.setPenInfo(mSettingInfo);
        mPenColorView.setColor(mSettingInfo.color);
    }

    /**
     * A field-by-field copy that includes sizeLevel.
     */
    private static SpenSettingPenInfo copy(SpenSettingPenInfo info) {
        SpenSettingPenInfo copy = new SpenSettingPenInfo();
        copy.name = info.name;
        copy.color = info.color;
        copy.size = info.size;
        copy.sizeLevel = info.sizeLevel;
        copy.isCurvable = info.isCurvable;
        copy.advancedSetting = info.advancedSetting;
        copy.isEraserEnabled = info.isEraserEnabled;
        return copy;
    }
}
