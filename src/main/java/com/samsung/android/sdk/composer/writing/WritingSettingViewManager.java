/*
 * Connects the pen, remover and selection setting panels to the composer's writing canvas. It
 * implements the setting-view interfaces, so the panels push new pen, remover, selection and text
 * settings into it. Each setter caches the value, forwards it to the SettingActionListener
 * registered by the host, and saves it through SettingViewInfoManager when the stored copy
 * differs. Panels are created lazily by initSettingLayout and added to the container passed to
 * setSettingContainer, which must run before any panel is shown. settingVisible leaves at most one
 * of the three panels visible, and rearrangeSettingView places that panel above or below the tool
 * that opened it; analytics events are logged on setting changes and panel closes.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.spen.R;

import java.util.ArrayList;

/**
 * Manager class to manage the settings of the pen, eraser and selection.
 */
public class WritingSettingViewManager implements SpenSettingViewInterface,
        SpenSettingViewPenInterface, SpenSettingViewTextInterface,
        SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface,
        SpenSettingViewSelectionInterface {

    /**
     * Panel identifiers passed to settingVisible and reported back through
     * onRequestSetSettingVisible; SETTING_NONE dismisses every panel.
     */
    static final int SETTING_NONE = 0;
    static final int SETTING_PEN = 1;
    static final int SETTING_REMOVER = 2;
    static final int SETTING_SELECTION = 3;

    /**
     * The color picker and the spuit are not separate panels: both are served by the pen layout,
     * so initSettingLayout creates the pen panel for either of them.
     */
    static final int SETTING_COLORPICKER = 4;
    static final int SETTING_SPUIT = 5;

    /**
     * Palette colors recognised by getColorType for analytics; a pen color that matches none of
     * them exactly is not logged.
     */
    private static final int COLOR_RED = -769226;
    private static final int COLOR_BLUE = -16566064;
    private static final int COLOR_BLACK = -14342875;
    private static final int COLOR_PURPLE = -5831728;
    private static final int COLOR_GREY = -5921371;
    private static final int COLOR_YELLOW = -5317;
    private static final int COLOR_ORANGE = -26624;
    private static final int COLOR_LIGHT_BLUE = -16537100;
    private static final int COLOR_LIGHT_GREEN = -7617718;

    /**
     * Parent that each lazily created panel is added to. It is null until setSettingContainer runs
     * and again after close, and creating a panel while it is null fails at addView.
     */
    private ViewGroup mSpenSettingContainer = null;
    /**
     * Each panel stays null until it is first requested and is created in initSettingLayout; most
     * other methods check for null before using a panel.
     */
    private SpenSettingPenLayout mSpenSettingPenLayout = null;
    private SpenSettingRemoverLayout mSpenSettingRemoverLayout = null;
    private SpenSettingSelectionLayout mSpenSettingSelectionLayout = null;

    /**
     * Host callback that receives every setting change and visibility change; every call through
     * it is skipped while it is null.
     */
    private SettingActionListener mActionListener = null;

    /**
     * Cached settings returned by the getters. The pen object is replaced whole by
     * setPenSettingInfo, while the remover and selection objects are updated field by field; close
     * sets all three to null.
     */
    private SpenSettingPenInfo mSpenSettingPenInfo = new SpenSettingPenInfo();
    private SpenSettingRemoverInfo mSpenSettingRemoverInfo = new SpenSettingRemoverInfo();
    private SpenSettingSelectionInfo mSpenSettingSelectionInfo = new SpenSettingSelectionInfo();
    private ViewGroup mCanvasLayout;
    private Context mContext;
    private View mComposerView;
    /**
     * Persistent store of the pen list, the selected pen and remover indices, and the selection
     * info; the setters write back to it only when the cached value differs from the stored one.
     */
    private SettingViewInfoManager mSettingViewInfoManager;

    /**
     * Implemented by the host that owns the canvas; this class does not change the canvas itself
     * but asks for each change through these callbacks.
     */
    interface SettingActionListener {
        void onRequestStopPlayingVideo();

        void onRequestSetPenSettingInfo(String penName, float size, int color, String advancedSetting, boolean isCurvable, boolean isEraserEnabled);

        void onRequestSetRemoverSettingInfo(int type, float size);

        void onRequestSetSelectionSettingInfo(int type);

        void onRequestSetSettingVisible(int type, boolean show);

        void onRequestClearAll();

        void onRequestSetToolTypeAction(int toolType, int action);

        void onCloseControl();

        int onRequestGetToolTypeAction(int toolType);

        void onRequestSetTextSettingInfo(int align, int bgColor, int bulletType, int color,
                                         int direction, String font, boolean isRTLmode, int lineIndent,
                                         float lineSpacing, int lineSpacingType, float size, int style);
    }

    /**
     * Caches the selection type and logs a type change, using one of two event codes depending on
     * whether the new type is zero. It then forwards the type to the host and saves it when the
     * stored type differs. A null argument does nothing, and so does any call after close has
     * nulled the cache.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo spenSettingSelectionInfo) {
        if (spenSettingSelectionInfo != null && mSpenSettingSelectionInfo != null) {
            // SAMM
            if (mSpenSettingSelectionInfo.type != spenSettingSelectionInfo.type) {
                if (spenSettingSelectionInfo.type == 0) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4142);
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4143);
                }
            }

            mSpenSettingSelectionInfo.type = spenSettingSelectionInfo.type;
            if (mActionListener != null) {
                mActionListener.onRequestSetSelectionSettingInfo(spenSettingSelectionInfo.type);
            }

            // The stored copy is compared first, so an unchanged type causes no write to the
            // store.
            SpenSettingSelectionInfo eufSpenSettingEraserInfo = mSettingViewInfoManager.getSettingSelectionInfo();
            if (eufSpenSettingEraserInfo != null && eufSpenSettingEraserInfo.type != mSpenSettingSelectionInfo.type) {
                mSettingViewInfoManager.setSettingSelectionInfo(mSpenSettingSelectionInfo);
            }
        }
    }

    /**
     * Returns the cached object itself, not a copy, so a caller that changes its fields changes
     * this manager's state.
     */
    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return mSpenSettingSelectionInfo;
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo spenSettingEraserInfo) {
        return;
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return null;
    }

    /**
     * Copies size and type into the cached remover info and logs a type change; type 1 and any
     * other type give the two log payloads. It then forwards both values to the host and saves
     * them when they differ from the stored entry at the selected remover index. A null argument
     * does nothing.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo spenSettingRemoverInfo) {
        if (spenSettingRemoverInfo != null && mSpenSettingRemoverInfo != null) {
            // SAMM
            if (mSpenSettingRemoverInfo.type != spenSettingRemoverInfo.type) {
                if (spenSettingRemoverInfo.type == 1) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4132, "1");
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4132, "2");
                }
            }

            mSpenSettingRemoverInfo.size = spenSettingRemoverInfo.size;
            mSpenSettingRemoverInfo.type = spenSettingRemoverInfo.type;
            if (mActionListener != null) {
                mActionListener.onRequestSetRemoverSettingInfo(spenSettingRemoverInfo.type, spenSettingRemoverInfo.size);
            }


            // The cache is compared with the entry at the currently selected index, so only a real
            // change in size or type leads to a store write.
            SpenSettingRemoverInfo eufSpenSettingRemoverInfo = mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex());
            if (eufSpenSettingRemoverInfo != null && (mSpenSettingRemoverInfo.size != eufSpenSettingRemoverInfo.size || mSpenSettingRemoverInfo.type != eufSpenSettingRemoverInfo.type)) {
                mSettingViewInfoManager.setSettingRemoverInfo(mSpenSettingRemoverInfo);
            }
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return mSpenSettingRemoverInfo;
    }

    /**
     * Logs the type and colour of the pen in use; WritingManager calls it once per writing session.
     */
    public void updateGSIMLoggingPenSettingInfo() {
        // Pen names and colors outside the known sets map to zero and are not logged, so each of
        // the two events is sent only for a recognised value.
        if (mSpenSettingPenInfo != null) {
            int penType = getPenType(mSpenSettingPenInfo.name);
            if (penType > 0) {
                SpenAnalyticsUtil.getInstance().insertLog(411, 4122, String.valueOf(penType));
            }
            int colorType = getColorType(mSpenSettingPenInfo.color);
            if (colorType > 0) {
                SpenAnalyticsUtil.getInstance().insertLog(411, 4124, String.valueOf(colorType));
            }
        }
    }

    /**
     * Makes the given object the cached pen info, then pushes it to the host and to the store.
     * Before replacing the cache it logs either a change of pen name or, for the same name, a size
     * change and a color change. The argument must not be null, and it is stored by reference
     * rather than copied.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo spenSettingPenInfo) {
        if (mSpenSettingPenInfo != null) {
            // SAMM
            if (mSpenSettingPenInfo.name.compareTo(spenSettingPenInfo.name) != 0) {
                int penType = getPenType(spenSettingPenInfo.name);
                if (penType > 0) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4122, String.valueOf(penType));
                }
            } else {
                if (mSpenSettingPenInfo.size != spenSettingPenInfo.size && mSpenSettingPenLayout != null) {
                    // The panel's size level is logged plus one; for example, a panel level of 2
                    // is logged as 3.
                    int level = mSpenSettingPenLayout.getPenSizeLevel() + 1;
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4123, String.valueOf(level));
                }

                if (mSpenSettingPenInfo.color != spenSettingPenInfo.color) {
                    int colorType = getColorType(spenSettingPenInfo.color);
                    if (colorType > 0) {
                        SpenAnalyticsUtil.getInstance().insertLog(411, 4124, String.valueOf(colorType));
                    }
                }
            }
        }


        // A non-zero size level takes priority over the given size: the size is recomputed from
        // the level for this pen name, so a level set through setPenSizeLevel reaches the host as
        // a concrete size. A level of zero keeps the given size.
        if (spenSettingPenInfo.sizeLevel != 0)
            spenSettingPenInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, spenSettingPenInfo.name, spenSettingPenInfo.sizeLevel);
        mSpenSettingPenInfo = spenSettingPenInfo;

        // The host receives the size after any level conversion above.
        if (mActionListener != null) {
            mActionListener.onRequestSetPenSettingInfo(spenSettingPenInfo.name, spenSettingPenInfo.size, spenSettingPenInfo.color, spenSettingPenInfo.advancedSetting,
                    spenSettingPenInfo.isCurvable, spenSettingPenInfo.isEraserEnabled);
        }

        // The stored entry at the selected pen index is rewritten only when a compared field
        // differs. For the Beautify pen (name matched ignoring case) the advancedSetting string is
        // compared as well; for other pens it is not, so a change in advancedSetting alone is not
        // saved.
        SpenSettingPenInfo eufSpenSettingPenInfo = mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex());
        if (eufSpenSettingPenInfo != null) {
            if (mSpenSettingPenInfo.name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
                if (mSpenSettingPenInfo.color != eufSpenSettingPenInfo.color ||
                        mSpenSettingPenInfo.isCurvable != eufSpenSettingPenInfo.isCurvable ||
                        !mSpenSettingPenInfo.name.equals(eufSpenSettingPenInfo.name) ||
                        mSpenSettingPenInfo.size != eufSpenSettingPenInfo.size ||
                        !mSpenSettingPenInfo.advancedSetting.equals(eufSpenSettingPenInfo.advancedSetting)) {
                    mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
                }
            } else {
                if (mSpenSettingPenInfo.color != eufSpenSettingPenInfo.color ||
                        mSpenSettingPenInfo.isCurvable != eufSpenSettingPenInfo.isCurvable ||
                        !mSpenSettingPenInfo.name.equals(eufSpenSettingPenInfo.name) ||
                        mSpenSettingPenInfo.size != eufSpenSettingPenInfo.size) {
                    mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
                }
            }
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mSpenSettingPenInfo;
    }

    @Override
    public void setBackgroundColorChangeListener(Object o, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener spenBackgroundColorChangeListener) {

    }

    /**
     * Text settings are not cached: each field is passed straight to the host, and
     * getTextSettingInfo returns null. The argument must not be null while a listener is set.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo spenSettingTextInfo) {
        if (mActionListener != null) {
            mActionListener.onRequestSetTextSettingInfo(spenSettingTextInfo.align,
                    spenSettingTextInfo.bgColor, spenSettingTextInfo.bulletType, spenSettingTextInfo.color,
                    spenSettingTextInfo.direction, spenSettingTextInfo.font, spenSettingTextInfo.isRTLmode,
                    spenSettingTextInfo.lineIndent, spenSettingTextInfo.lineSpacing,
                    spenSettingTextInfo.lineSpacingType, spenSettingTextInfo.size, spenSettingTextInfo.style);
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return null;
    }

    /**
     * Creates the store first and subscribes to its pen list changes, so a pen panel that exists
     * gets the new list. The listener checks for a null panel because panels are created later. No
     * panel is created here, and setSettingContainer must follow before any panel is shown.
     */
    WritingSettingViewManager(Context context, View composerView) {
        mSettingViewInfoManager = new SettingViewInfoManager(context);
        mSettingViewInfoManager.setInfoListChangeListener(new SettingViewInfoManager.InfoListChangeListener() {
            @Override
            public void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> infoList) {
                if (mSpenSettingPenLayout != null)
                    mSpenSettingPenLayout.setPenInfoList(infoList);
            }
        });

        mContext = context;
        mComposerView = composerView;
    }

    void setActionListener(SettingActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * A null layout is ignored and the previous canvas stays in use; rearrangeSettingView reads
     * the layout's size.
     */
    void setCanvasLayout(ViewGroup canvasLayout) {
        if (canvasLayout != null)
            mCanvasLayout = canvasLayout;
    }

    /**
     * Closes the three panels and the store and drops the cached settings and views. After this
     * call the cached infos are null, so the getters return null and the methods that read those
     * fields cannot be used.
     */
    void close() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.close();
            mSpenSettingPenLayout = null;
        }
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.close();
            mSpenSettingRemoverLayout = null;
        }
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.close();
            mSpenSettingSelectionLayout = null;
        }

        mSpenSettingPenInfo = null;
        mSpenSettingRemoverInfo = null;
        mSpenSettingSelectionInfo = null;

        if (mSettingViewInfoManager != null) {
            mSettingViewInfoManager.close();
            mSettingViewInfoManager = null;
        }

        mCanvasLayout = null;

        mSpenSettingContainer = null;
    }

    /**
     * Besides storing the container, it replays the stored choices through the three setters. The
     * host is told the initial pen, remover and selection settings, and analytics records any
     * change from the defaults. The store must have a pen entry at the selected index, because
     * setPenSettingInfo needs a non-null argument.
     */
    void setSettingContainer(ViewGroup settingContainer) {
        mSpenSettingContainer = settingContainer;

        int penInfoIndex = mSettingViewInfoManager.getSettingPenSelectedIndex();
        SpenSettingPenInfo settingPenInfo = mSettingViewInfoManager.getSettingPenInfoByIndex(penInfoIndex);
        setPenSettingInfo(settingPenInfo);

        int removerInfoIndex = mSettingViewInfoManager.getSettingRemoverSelectedIndex();
        SpenSettingRemoverInfo settingRemoverInfo = mSettingViewInfoManager.getSettingRemoverInfoByIndex(removerInfoIndex);
        setRemoverSettingInfo(settingRemoverInfo);

        SpenSettingSelectionInfo setingSelectionInfo = mSettingViewInfoManager.getSettingSelectionInfo();
        setSelectionSettingInfo(setingSelectionInfo);
    }

    /**
     * Opens and closes the panels. Each panel type toggles: a visible panel is hidden, while a
     * hidden one is shown and positioned against rectF, and the other two panels are hidden.
     * isHover decides whether a close is logged as a canvas touch or as another cause.
     */
    void settingVisible(int type, boolean isHover, RectF rectF) {
        switch (type) {
            case SETTING_NONE:
                // A hover-driven dismiss does nothing while the color spoid is showing; a
                // non-hover dismiss still closes everything.
                if (isHover && mSpenSettingPenLayout != null) {
                    if (mSpenSettingPenLayout.isColorSpoidVisible()) {
                        break;
                    }
                }

                // The host is asked to stop video playback on every dismiss that gets this far.
                if (mActionListener != null) {
                    mActionListener.onRequestStopPlayingVideo();
                }

                if (mSpenSettingPenLayout != null) {
                    // The close is logged only when the panel was actually visible, and before it
                    // is hidden, so the log reflects the state this call changes.
                    if (isPenSettingViewShown()) {
                        if (isHover) {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Canvas touch");
                        } else {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Others");
                        }
                    }

                    hideColorSpuit();
                    hideColorPickerPopup();
                    hidePenSettingView();
                }
                if (mSpenSettingRemoverLayout != null) {
                    if (isRemoverSettingViewShown()) {
                        if (isHover) {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Canvas touch");
                        } else {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Others");
                        }
                    }
                    hideRemoverSettingView();
                }
                if (mSpenSettingSelectionLayout != null) {
                    if (isSelectionSettingViewShown()) {
                        if (isHover) {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Canvas touch");
                        } else {
                            SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Others");
                        }
                    }
                    hideSelectionSettingView();
                }
                break;
            case SETTING_PEN:
                // Creates the layout on first use. Visibility is checked for logging before the
                // toggle below changes it.
                initSettingLayout(SETTING_PEN);
                if (isPenSettingViewShown()) {
                    if (isHover) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Others");
                    }
                }
                if (!isPenSettingViewShown()) {
                    // Shown in view mode 0 and then positioned; rearrangeSettingView returns early
                    // unless the panel is visible, so visibility has to be set first.
                    mSpenSettingPenLayout.setVisibility(View.VISIBLE);
                    mSpenSettingPenLayout.setViewMode(0);
                    rearrangeSettingView(type, rectF);
                } else {
                    hidePenSettingView();
                }
                hideRemoverSettingView();
                hideSelectionSettingView();
                break;
            case SETTING_REMOVER:
                initSettingLayout(SETTING_REMOVER);
                // The remover and selection branches read the layout's visibility directly, which
                // works because initSettingLayout has just made the layout non-null.
                if (mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE) {
                    if (isHover) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Others");
                    }
                }
                if (mSpenSettingRemoverLayout.getVisibility() != View.VISIBLE) {
                    mSpenSettingRemoverLayout.setVisibility(View.VISIBLE);
                    rearrangeSettingView(type, rectF);
                } else {
                    hideRemoverSettingView();
                }
                hidePenSettingView();
                hideSelectionSettingView();
                break;
            case SETTING_SELECTION:
                initSettingLayout(SETTING_SELECTION);
                if (mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE) {
                    if (isHover) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Others");
                    }
                }
                if (mSpenSettingSelectionLayout.getVisibility() != View.VISIBLE) {
                    mSpenSettingSelectionLayout.setVisibility(View.VISIBLE);
                    rearrangeSettingView(type, rectF);
                } else {
                    hideSelectionSettingView();
                }
                hidePenSettingView();
                hideRemoverSettingView();
                break;
            // Makes the pen panel visible and opens its color picker popup without repositioning
            // it. The spoid is hidden, so only one color tool is active.
            case SETTING_COLORPICKER:
                initSettingLayout(SETTING_PEN);
                mSpenSettingPenLayout.setVisibility(View.VISIBLE);
                mSpenSettingPenLayout.showColorPickerPopup();
                hideColorSpuit();
                hideRemoverSettingView();
                hideSelectionSettingView();
                break;
            // The spoid replaces both the pen panel and the picker popup, so both are hidden
            // before the spoid is shown.
            case SETTING_SPUIT:
                initSettingLayout(SETTING_PEN);
                hidePenSettingView();
                hideColorPickerPopup();
                showColorSpuit();
                hideRemoverSettingView();
                hideSelectionSettingView();
                break;
            default:
                break;
        }
    }

    /**
     * Places the visible panel on whichever side of the tool rectangle has more room. It returns
     * without change if the panel of the given type is not visible, or if the rectangle is null or
     * empty. The rectangle's top and bottom are compared with the canvas layout's height.
     */
    void rearrangeSettingView(int type, RectF toolRect) {
        if ((type == SETTING_PEN && !isPenSettingViewShown())
                || (type == SETTING_REMOVER && !isRemoverSettingViewShown())
                || (type == SETTING_SELECTION && !isSelectionSettingViewShown()))
            return;

        if (toolRect == null || toolRect.isEmpty())
            return;

        int[] textLocation = new int[2];
        mCanvasLayout.getLocationInWindow(textLocation);
        int orientation;
        // Gap kept between the panel, the tool and the canvas edges, read from resources in
        // pixels.
        int popupMargin = (int) (mContext.getResources().getDimension(R.dimen.handwriting_pen_setting_popup_margin));
        int canvasWidth = mCanvasLayout.getWidth();
        int canvasHeight = mCanvasLayout.getHeight();
        int spaceAbove = 0;
        int spaceBelow = 0;

        // Orientation comes from the canvas shape, not the device configuration, so a canvas wider
        // than it is tall counts as landscape on any device.
        if (canvasWidth > canvasHeight) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Room on each side after two margins. Only spaceBelow is clamped at zero, so spaceAbove
        // can be negative when the tool is near the top. Example: canvas height 1000, margin 20,
        // tool top 300 and bottom 360 give spaceAbove 260 and spaceBelow 600.
        spaceAbove = Math.round(toolRect.top) - popupMargin * 2;
        spaceBelow = canvasHeight - Math.round(toolRect.bottom) - popupMargin * 2;
        spaceBelow = Math.max(spaceBelow, 0);

        // Smallest room a panel is allowed: two and a half title-bar heights.
        int defaultPopupHeight = (int) (mContext.getResources().getDimension(R.dimen.common_setting_title_layout_height) * 2.5f);

        // The larger side wins, and a tie goes above. If the winning side is smaller than the
        // default height, its space becomes the whole canvas height, or the default height when
        // even the canvas is shorter. One margin is then subtracted. Continuing the example with a
        // default height of 150: below wins with 600, which is enough, and it ends at 580.
        if (spaceAbove >= spaceBelow) {
            if (spaceAbove < defaultPopupHeight) {
                if (defaultPopupHeight < canvasHeight) {
                    spaceAbove = canvasHeight;
                } else {
                    spaceAbove = defaultPopupHeight;
                }
            }
            spaceAbove -= popupMargin;
        } else {
            if (spaceBelow < defaultPopupHeight) {
                if (defaultPopupHeight < canvasHeight) {
                    spaceBelow = canvasHeight;
                } else {
                    spaceBelow = defaultPopupHeight;
                }
            }
            spaceBelow -= popupMargin;
        }

        switch (type) {
            case SETTING_PEN:
                if (mSpenSettingPenLayout != null) {
                    RelativeLayout.LayoutParams prevLayoutParams = (RelativeLayout.LayoutParams) mSpenSettingPenLayout.getLayoutParams();
                    final RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(prevLayoutParams.width, prevLayoutParams.height);

                    // In portrait, or when the panel wraps its height, space above means aligning
                    // to the parent's bottom, with a bottom margin that lifts the panel above the
                    // tool. Space below means aligning to the top, with a top margin that pushes
                    // it below the tool. Example: canvas 1000, spaceBelow 580, margin 20 give
                    // topMargin 1000 - 580 - 20 = 400 and bottomMargin 20.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT
                            || prevLayoutParams.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (spaceAbove >= spaceBelow) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.topMargin = popupMargin;
                            layoutParams.bottomMargin = Math.max(canvasHeight - spaceAbove - popupMargin, 0);
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutParams.topMargin = Math.max(canvasHeight - spaceBelow - popupMargin, 0);
                            layoutParams.bottomMargin = popupMargin;
                        }
                    } else {
                        // In landscape with a fixed panel height, the panel is pinned at the top
                        // with one margin at each edge, whatever the tool position.
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = popupMargin;
                        layoutParams.bottomMargin = popupMargin;
                    }

                    // The new params are applied on a later UI pass; the null check covers a close
                    // that runs before the runnable does.
                    mSpenSettingPenLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingPenLayout != null)
                                mSpenSettingPenLayout.setLayoutParams(layoutParams);
                        }
                    });
                }
                break;
            case SETTING_REMOVER:
                if (mSpenSettingRemoverLayout != null) {
                    // The remover and selection panels use the same placement as the pen's
                    // portrait rule in every orientation.
                    RelativeLayout.LayoutParams prevLayoutParams = (RelativeLayout.LayoutParams) mSpenSettingRemoverLayout.getLayoutParams();
                    final RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(prevLayoutParams.width, prevLayoutParams.height);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    if (spaceAbove >= spaceBelow) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.topMargin = popupMargin;
                        layoutParams.bottomMargin = Math.max(canvasHeight - spaceAbove - popupMargin, 0);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = Math.max(canvasHeight - spaceBelow - popupMargin, 0);
                        layoutParams.bottomMargin = popupMargin;
                    }

                    mSpenSettingRemoverLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingRemoverLayout != null)
                                mSpenSettingRemoverLayout.setLayoutParams(layoutParams);
                        }
                    });
                }
                break;
            case SETTING_SELECTION:
                if (mSpenSettingSelectionLayout != null) {
                    RelativeLayout.LayoutParams prevLayoutParams = (RelativeLayout.LayoutParams) mSpenSettingSelectionLayout.getLayoutParams();
                    final RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(prevLayoutParams.width, prevLayoutParams.height);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    if (spaceAbove >= spaceBelow) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.topMargin = popupMargin;
                        layoutParams.bottomMargin = Math.max(canvasHeight - spaceAbove - popupMargin, 0);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = Math.max(canvasHeight - spaceBelow - popupMargin, 0);
                        layoutParams.bottomMargin = popupMargin;
                    }

                    mSpenSettingSelectionLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingSelectionLayout != null)
                                mSpenSettingSelectionLayout.setLayoutParams(layoutParams);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Creates the requested panel once and reuses it afterwards. The new panel is parented to the
     * composer view's parent, which must be a RelativeLayout, and the container must already be
     * set. The color picker and spuit types map to the pen panel.
     */
    private void initSettingLayout(int type) {
        switch (type) {
            case SETTING_PEN:
            case SETTING_COLORPICKER:
            case SETTING_SPUIT:
                if (mSpenSettingPenLayout == null) {
                    mSpenSettingPenLayout = new SpenSettingPenLayout(mContext, null, (RelativeLayout) mComposerView.getParent());
                    setSettingPenLayout(mSpenSettingPenLayout);
                }
                break;
            case SETTING_REMOVER:
                if (mSpenSettingRemoverLayout == null) {
                    mSpenSettingRemoverLayout = new SpenSettingRemoverLayout(mContext, null, (RelativeLayout) mComposerView.getParent());
                    setSettingRemoverLayout(mSpenSettingRemoverLayout);
                }
                break;
            case SETTING_SELECTION:
                if (mSpenSettingSelectionLayout == null) {
                    mSpenSettingSelectionLayout = new SpenSettingSelectionLayout(mContext, null, (RelativeLayout) mComposerView.getParent());
                    setSettingSelectionLayout(mSpenSettingSelectionLayout);
                }
                break;
        }
    }

    /**
     * Wires a new pen panel to the store and to this manager, then adds it to the container
     * hidden. The store's pen list and its selected entry seed the panel before it is ever shown.
     */
    private void setSettingPenLayout(SpenSettingPenLayout spenSettingPenLayout) {
        mSpenSettingPenLayout = spenSettingPenLayout;
        if (mSpenSettingPenLayout != null) {
            //Add pen info list
            mSpenSettingPenLayout.setPenInfoList(mSettingViewInfoManager.getSettingPenInfoList());

            //Set Default PenInfo
            mSpenSettingPenLayout.setInfo(mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex()));

            // The panel calls back into this object through the setting-view interfaces it
            // implements, which reach setPenSettingInfo and the other setters.
            mSpenSettingPenLayout.setCanvasView(this);

            mSpenSettingPenLayout.setGSIMLoggingListener(new SpenSettingPenLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4121);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Close button");
                }

                @Override
                public void onColorPickerSelected() {
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4125);
                }
            });

            mSpenSettingPenLayout.setVisibilityChangedListener(new SpenSettingPenLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    // The host is told only when the reported visibility matches the panel's
                    // actual visibility at that moment.
                    if (mSpenSettingPenLayout.getVisibility() == visibility) {
                        if (mActionListener != null) {
                            mActionListener.onRequestSetSettingVisible(SETTING_PEN, (visibility == View.VISIBLE));
                        }
                    }
                }
            });

            // Spoid visibility is reported to the host under SETTING_COLORPICKER, not
            // SETTING_SPUIT.
            mSpenSettingPenLayout.setPenSpuitVisibilityChangedListener(new SpenSettingPenLayout.SpenPenSpuitViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(SETTING_COLORPICKER, (visibility == View.VISIBLE));
                    }
                }
            });

            // Starts GONE so that creating a panel never shows it; settingVisible is what makes it
            // visible.
            mSpenSettingPenLayout.setVisibility(View.GONE);
            mSpenSettingContainer.addView(mSpenSettingPenLayout);
        }
    }

    /**
     * Same wiring as the pen panel, seeded from the stored remover entry at the selected index;
     * the panel's clear-all action is routed to the host's onRequestClearAll and logged.
     */
    private void setSettingRemoverLayout(SpenSettingRemoverLayout spenSettingRemoverLayout) {
        mSpenSettingRemoverLayout = spenSettingRemoverLayout;
        if (mSpenSettingRemoverLayout != null) {
            //Set Default EraserInfo
            mSpenSettingRemoverLayout.setInfo(mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex()));

            mSpenSettingRemoverLayout.setCanvasView(this);
            mSpenSettingRemoverLayout.setRemoverListener(new SpenSettingRemoverLayout.EventListener() {
                @Override
                public void onClearAll() {
                    if (mActionListener != null) {
                        mActionListener.onRequestClearAll();
                    }
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9935);
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4134);
                }
            });

            mSpenSettingRemoverLayout.setGSIMLoggingListener(new SpenSettingRemoverLayout.GSIMLoggingListener() {
                @Override
                public void onSeekbarChanged(int progress) {
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4133, progress);
                }

                @Override
                public void onClosed() {
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4131);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Close button");
                }
            });

            mSpenSettingRemoverLayout.setVisibilityChangedListener(new SpenSettingRemoverLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(SETTING_REMOVER, (visibility == View.VISIBLE));
                    }
                }
            });
            // Hidden before it is added, so it starts GONE like the pen panel.
            hideRemoverSettingView();

            mSpenSettingContainer.addView(mSpenSettingRemoverLayout);
        }
    }

    /**
     * Same pattern for the selection panel, seeded from the stored selection info.
     */
    private void setSettingSelectionLayout(SpenSettingSelectionLayout spenSettingSelectionLayout) {
        mSpenSettingSelectionLayout = spenSettingSelectionLayout;
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.setCanvasView(this);

            //Set Default SelectionInfo
            mSpenSettingSelectionLayout.setInfo(mSettingViewInfoManager.getSettingSelectionInfo());

            mSpenSettingSelectionLayout.setGSIMLoggingListener(new SpenSettingSelectionLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    // SAMM
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4141);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Close button");
                }
            });

            mSpenSettingSelectionLayout.setVisibilityChangedListener(new SpenSettingSelectionLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(SETTING_SELECTION, (visibility == View.VISIBLE));
                    }
                }
            });

            hideSelectionSettingView();

            mSpenSettingContainer.addView(mSpenSettingSelectionLayout);
        }
    }

    /**
     * The shown checks return false while a panel does not exist, and the hide methods do nothing
     * in that case, so both can be called before the panels are created.
     */
    public boolean isPenSettingViewShown() {
        return (mSpenSettingPenLayout != null && mSpenSettingPenLayout.getVisibility() == View.VISIBLE);
    }

    public void hidePenSettingView() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.setVisibility(View.GONE);
        }
    }

    public boolean isRemoverSettingViewShown() {
        return (mSpenSettingRemoverLayout != null && mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE);
    }

    public void hideRemoverSettingView() {
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.setVisibility(View.GONE);
        }
    }

    public boolean isSelectionSettingViewShown() {
        return (mSpenSettingSelectionLayout != null && mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE);
    }

    public void hideSelectionSettingView() {
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a pen name to an analytics code by substring, testing in a fixed order so the first
     * match wins; for example, a name containing both Ink and Brush gives 3. Zero means unknown
     * and callers skip logging; penName must not be null.
     */
    private int getPenType(String penName) {
        int penType = 0;

        if (penName.contains("Fountain")) {
            penType = 1;
        } else if (penName.contains("Oblique")) {
            penType = 2;
        } else if (penName.contains("Ink")) {
            penType = 3;
        } else if (penName.contains("Pencil")) {
            penType = 4;
        } else if (penName.contains("Marker")) {
            penType = 5;
        } else if (penName.contains("Brush")) {
            penType = 6;
        }

        return penType;
    }

    /**
     * Matches the exact int value of a palette color and returns a code from 1 to 9; any other
     * value, including one that differs only in alpha, gives 0.
     */
    private int getColorType(int color) {
        int colorType = 0;
        switch (color) {
            case COLOR_RED:
                colorType = 1;
                break;
            case COLOR_ORANGE:
                colorType = 2;
                break;
            case COLOR_YELLOW:
                colorType = 3;
                break;
            case COLOR_LIGHT_GREEN:
                colorType = 4;
                break;
            case COLOR_LIGHT_BLUE:
                colorType = 5;
                break;
            case COLOR_BLUE:
                colorType = 6;
                break;
            case COLOR_PURPLE:
                colorType = 7;
                break;
            case COLOR_GREY:
                colorType = 8;
                break;
            case COLOR_BLACK:
                colorType = 9;
                break;
            default:
                colorType = 0;
                break;
        }

        return colorType;
    }

    /**
     * Returns false when the pen panel does not exist rather than creating it.
     */
    public boolean isColorPickerPopupShown() {
        return (mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorPickerPopupVisible());
    }

    public void hideColorPickerPopup() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.closeColorPickerPopup();
        }
    }

    /**
     * Creates the pen panel if needed. index must not be negative; an index at or past the end of
     * the recent list is ignored.
     */
    public void selectRecentColorPickerColor(int index) {
        initSettingLayout(SETTING_PEN);
        ArrayList<Integer> recentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
        if (recentColors != null && recentColors.size() > index) {
            int color = recentColors.get(index);
            mSpenSettingPenLayout.setColorPickerColor(color);
        }
    }

    /**
     * Creates the pen panel if needed so the recent colors can be read; returns false when the
     * panel has no list or the index is past its end.
     */
    public boolean hasRecentColorPickerColor(int index) {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }
        ArrayList<Integer> recentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
        return recentColors != null && recentColors.size() > index;
    }

    /**
     * Reads the color from the panel's own info rather than from the cached pen info, creating the
     * panel first if needed.
     */
    public int getCurrentColorPickerColor() {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }
        return mSpenSettingPenLayout.getInfo().color;
    }

    /**
     * Returns the color currently chosen in the picker, as opposed to the pen color returned by
     * getCurrentColorPickerColor.
     */
    public int getNewColorPickerColor() {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }
        return mSpenSettingPenLayout.getColorPickerColor();
    }

    /**
     * Writes the color into the cached pen info at once, but passes it to the panel only on a
     * later pass of the composer view's message queue; this method does not call the host
     * listener.
     */
    public void setColorPicker(int newColor) {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }

        // Splits the 32-bit ARGB int into four 8-bit channels, with alpha in the top byte.
        int a = (newColor >> 24) & 0xFF;
        int r = (newColor >> 16) & 0xFF;
        int g = (newColor >> 8) & 0xFF;
        int b = newColor & 0xFF;

        // the channels are recombined in ARGB order
        mSpenSettingPenInfo.color = Color.argb(a, r, g, b);

        // The runnable reads the field when it runs, so a setPenSettingInfo call made before then
        // decides which info the panel receives.
        mComposerView.post(new Runnable() {
            @Override
            public void run() {
                if (mSpenSettingPenLayout != null)
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
            }
        });
    }

    /**
     * Creates the pen panel if needed; unlike settingVisible with SETTING_COLORPICKER, this does
     * not change the pen panel's own visibility or hide the other panels.
     */
    public void showColorPickerPopup() {
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.showColorPickerPopup();
    }

    public boolean isColorSpuitShown() {
        return (mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorSpoidVisible());
    }


    /**
     * Creates the pen panel if needed and shows the spoid without hiding the pen panel or the
     * picker, unlike settingVisible with SETTING_SPUIT.
     */
    public void showColorSpuit() {
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.showColorSpoid();
    }

    public void hideColorSpuit() {
        if (mSpenSettingPenLayout != null)
            mSpenSettingPenLayout.hideColorSpoid();
    }
    /**
     * Returns the pen type.
     *
     * @see #setPenType(String)
     */
    public String currentPenType() {
        // Reads the cached info directly without consulting the panel.
        return mSpenSettingPenInfo.name;
    }

    /**
     * Sets the pen type.
     *
     * @see #currentPenType()
     */
    public void setPenType(String penType) {
        // Changes the name in place on the cached object and pushes it to the panel; this method
        // does not notify the host or update the store.
        mSpenSettingPenInfo.name = penType;
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    /**
     * Returns the current {@link android.graphics.Color color} of the pen.
     *
     * @see #setPenColor(int)
     */
    public int currentPenColor() {
        return mSpenSettingPenInfo.color;
    }

    /**
     * Sets the {@link android.graphics.Color color} of the pen.
     *
     * @param color The color of the pen
     * @see #currentPenColor()
     */
    public void setPenColor(int color) {
        // Same pattern as setPenType: only the cached info and the panel change here.
        mSpenSettingPenInfo.color = color;
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    /**
     * Sets the type of selection.
     *
     * @see #getSelectionType()
     */
    public void setSelectionType(int selectionType) {
        // Updates the selection cache and panel without logging or notifying the host; it creates
        // the selection panel if needed, which needs the container to be set.
        mSpenSettingSelectionInfo.type = selectionType;
        initSettingLayout(SETTING_SELECTION);
        mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
    }

    /**
     * Returns the current selection type.
     *
     * @see #setSelectionType(int)
     */
    public int getSelectionType() {
        return mSpenSettingSelectionInfo.type;
    }

    /**
     * Returns the selected eraser type
     *
     * @return Current eraser type
     * @see #setEraserType(int)
     */
    public int getEraserType() {
        return mSpenSettingRemoverInfo.type;
    }

    /**
     * Sets the eraser type
     *
     * @param eraserType Type of eraser
     * @see #getEraserType()
     */
    public void setEraserType(int eraserType) {
        // Same as setSelectionType, for the remover type; the remover size is left unchanged.
        mSpenSettingRemoverInfo.type = eraserType;
        initSettingLayout(SETTING_REMOVER);
        mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
    }

    /**
     * Returns the maximum level value of the pen size.
     */
    public int getMaxPenSizeLevel() {
        // Fixed range of size levels reported to callers; setPenSizeLevel does not clamp its
        // argument to this range.
        return 5;
    }

    /**
     * Returns the minimum level value of the pen size.
     */
    public int getMinPenSizeLevel() {
        return 1;
    }

    /**
     * Returns the value of the current pen size level.
     */
    public int getCurrentPenSizeLevel() {
        // Reads the level from the pen panel, creating it if needed, rather than from the cached
        // sizeLevel.
        initSettingLayout(SETTING_PEN);
        return mSpenSettingPenLayout.getPenSizeLevel();
    }

    /**
     * Sets the value of the pen size level.
     */
    public void setPenSizeLevel(int level) {
        // Stores the level on the cached pen info and passes it to the panel; the concrete size is
        // derived when setPenSettingInfo later converts a non-zero level.
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenInfo.sizeLevel = level;
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, level);
    }

    /**
     * Tool-type actions are kept by the host; this setter and the getter below only pass through,
     * and the getter returns 0 when no listener is set.
     */
    @Override
    public void setToolTypeAction(int toolType, int toolTypeAction) {
        if (mActionListener != null) {
            mActionListener.onRequestSetToolTypeAction(toolType, toolTypeAction);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        return (mActionListener != null) ? mActionListener.onRequestGetToolTypeAction(toolType) : 0;
    }

    @Override
    public int getCanvasWidth() {
        return 0;
    }

    @Override
    public int getCanvasHeight() {
        return 0;
    }

    /**
     * Lets a panel ask the host to close its control; nothing happens without a listener.
     */
    @Override
    public void closeControl() {
        if (mActionListener != null)
            mActionListener.onCloseControl();
    }
}
