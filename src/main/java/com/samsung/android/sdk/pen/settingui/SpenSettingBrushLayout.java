/*
 * A settings panel that sits over a drawing canvas. It holds a strip of pen types and a color view
 * side by side, and binds them to pen plugins and a canvas view reached through
 * SpenSettingViewPenInterface. Clicks on pens flow into penSelection, which loads the plugin and
 * fills the shared mSettingInfo from stored data or plugin defaults, then clamps the size to a
 * range derived from the canvas. setInfo then pushes that state to the plugin, the canvas, the pen
 * strip and the color view. Pen-setting and eraser popups are built on demand, attached to the
 * canvas layout, and detached by closeSettingPopup. The expected order of calls is construction,
 * then setCanvasView (which loads preferences), then use, then close, which saves preferences and
 * releases everything.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class implements the spen setting - brush pen layout.
 */
@SuppressLint("ViewConstructor")
public class SpenSettingBrushLayout extends RelativeLayout {

    /**
     * Public integer codes 0, 1 and 2, one per named way of closing a setting popup.
     */
    public static final int SETTING_POPUP_CLOSE_BUTTON = 0;

    public static final int SETTING_POPUP_TOUCH_CANVAS = 1;

    public static final int SETTING_POPUP_CLOSE_OTHER = 2;
    //-------------------------------------------------['child type']--------------------------------------------------------------
    // this type is used for child layout params
    /**
     * Setting dialog layout.
     */
    public static final int CHILD_TYPE_SETTINGS = 1;
    /**
     * eraser popup layout.
     */
    public static final int CHILD_TYPE_ERASER = 2;
    //-------------------------------------['Brush color view type']------------------------------------------------------

    /**
     * color selector type in brush color view
     */
    public static final int TYPE_COLOR_SELECTOR = 0;
    /**
     * color picker type in brush color view
     */
    public static final int TYPE_COLOR_PICKER = 1;

    /**
     * Plugin class names used as lookup keys into the plugin manager. penTypeLayout leaves
     * BRUSH_PEN_NAME out of mPenList, and setInfo swaps the brush index for FOUNTAIN_PEN_NAME when
     * mPenList lacks the brush.
     */
    private static final String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";

    private static final String FOUNTAIN_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.FountainPen";

    /**
     * Eraser and smudge are compared by exact name in setInfo and penSelectByName. Those checks
     * switch the pen strip into eraser mode instead of treating the pen as a drawing pen.
     */
    private static final String ERASER_PEN_NAME
            = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    private static final String SMUDGE_PEN_NAME
            = "com.samsung.android.sdk.pen.pen.preload.Smudge";
    /**
     * Compared only by isChinesePen.
     */
    private static final String CHINESE_PEN_NAME
            = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    /**
     * When an incoming color has zero alpha, setInfo gives this pen alpha 1 and keeps its RGB.
     * Every other pen becomes opaque black instead.
     */
    private static final String HIGHRIGHT_PEN_NAME
            = "com.samsung.android.sdk.pen.pen.preload.Marker";

    private static final boolean mIsEraserModeEnable = false;
    /**
     * Gates the position tracking in onVisibilityChanged and in the canvas layout-change listener.
     * It is static, so every instance of this layout shares one value.
     */
    private static boolean mIsMovable = false;
    /**
     * The alpha byte forced onto any pen whose name contains "Pencil2". For example 0xFF123456
     * becomes 0x32123456, because 50 is 0x32 and the mask keeps only the low 24 RGB bits.
     */
    private static final int PENCIL2_ALPHA_VALUE = 50;

    /**
     * The ordered list of pens this panel supports. Its order sets the order of mPenList and the
     * result of getPenNameIndex. setInfo ignores any name not in this list except the eraser, and
     * loadPreferences falls back to its first entry when no current pen is stored.
     */
    private static final String[] mPenNameList = {
            "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush",
            "com.samsung.android.sdk.pen.pen.preload.OilBrush3",
            "com.samsung.android.sdk.pen.pen.preload.BrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil3",
            "com.samsung.android.sdk.pen.pen.preload.Crayon2",
            "com.samsung.android.sdk.pen.pen.preload.AirBrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Marker2"
    };

    private static final int SMALLEST_WIDTH_TABLET = 768;
    /**
     * The default canvas size in pixels. Every canvas-size derivation in this class maps a derived
     * value of 0, 1520 or 1532 to this 1440.
     */
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    /**
     * The divisor that turns a plugin's min or max setting value into a pixel size: limit =
     * round(canvasSize * value / 360). For a 1080 canvas and a max of 10 the limit is 30.
     */
    private static final float SCREEN_UNIT = 360f;

    private static final String TAG = "SpenSettingBrushLayout";
    /**
     * Keys into the status preference store. PALETTE_PAGE_STATUS_KEY holds which color table the
     * color view shows; savePreferences writes it and initView reads it when building the color
     * view. setCanvasView reads PALETTE_COLOR_STATUS_KEY.
     */
    private static final String PALETTE_PEN_VIEW_STATUS_KEY = "pen_view_status";
    private static final String PALETTE_COLOR_STATUS_KEY = "color_status";
    private static final String PALETTE_PAGE_STATUS_KEY = "page_status";
    /**
     * Read from an integer resource in initView. A value of 0 starts the strip collapsed, selects
     * strip layout 1 and attaches a pen list view to the setting popup. Any other value starts the
     * strip expanded with layout 2.
     */
    private int DEVICE_TYPE;

    private SPenUtilImage mDrawableImg;
    /**
     * Set by close(). The focus listener then stops touching child views, whose drawables may
     * already be unbound.
     */
    private boolean mIsClose = false;
    /**
     * Set by dismissBrushPenSettingPopup. While it is set, penSelectByName will not reopen the
     * setting popup for the current pen. Only initialize() and construct clear it.
     */
    private boolean mIsDismissPopupCalled = false;
    private DisplayMetrics mDisplayMetrics;
    private Configuration mConfig;
    private Display mDisplay;
    private Context mPenContext;    // This context is used to get resource values or load plugins.
    /**
     * Used for the layout direction in setChildFocus and by isDexModeInPhone. mPenContext is the
     * one used for resources and plugins.
     */
    private Context mActivityContext;
    private RelativeLayout mCanvasLayout;
    /**
     * The screen-space area of the canvas this panel may occupy, recomputed by getMovableRect.
     * mOldMovableRect holds the previous value across layout and configuration changes, and
     * mTempMovableRect is a scratch copy used in onConfigurationChanged.
     */
    private Rect mMovableRect;
    private Rect mOldMovableRect;
    private int[] mOldLocation;
    private Rect mTempMovableRect;
    /**
     * The offset of this layout from the canvas origin on screen. It is measured once, the first
     * time the layout becomes visible in movable mode, and then added to the canvas origin by
     * getMovableRect.
     */
    private int mLeftMargin;
    private int mTopMargin;

    /**
     * Dimension resource names resolved at runtime with getIdentifier in initView. They fill the
     * three pixel sizes below.
     */
    private String mPalettePenTypeButtonWidthPath = "drawing_brush_type_button_width";
    private String mPalettePenTypeLayoutWidthPath = "drawing_brush_type_view_width";
    private String mPalettePenTypeLayoutMarginStartClosePath =
            "drawing_brush_type_view_margin_start_close";
    /**
     * Pixel sizes read in initView. The pen strip is given width LAYOUT_WIDTH minus
     * MARGIN_START_CLOSE and a start margin of MARGIN_START_CLOSE. If the resources were 300 and
     * 40, the strip would be 260 wide and start 40 in, so it still ends at 300.
     */
    private int PALETTE_PEN_TYPE_BUTTON_WIDTH;
    private int PALETTE_PEN_TYPE_LAYOUT_WIDTH;
    private int PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
    /**
     * Flipped by each configuration change that arrives while the layout is hidden after its first
     * showing. If it is still true at the next visible show, both movable rects are recomputed and
     * the flag is cleared. Two such changes in a row cancel out.
     */
    private boolean mNeedRecalculateRotate = false;
    /**
     * Cleared on the first visible show in movable mode. Until then, onConfigurationChanged leaves
     * the hidden-state rotation flag alone.
     */
    private boolean mIsFirstShown = true;

    private RelativeLayout mTotalLayout;
    private RelativeLayout mBodyLayout;

    private SpenBrushColorView mBrushColorView;
    private SpenShowButtonBgObserver mSpenSettingObserver;

    /**
     * The popup currently shown. It is the same object as mBrushPenSettingLayout or
     * mBrushPenEraserLayout, or null when no popup is open. Most entry points test it for null to
     * decide between opening and closing.
     */
    private SpenBrushPenBaseLayout mBrushPenSettingPopup;
    private SpenBrushPenEraserLayout mBrushPenEraserLayout;
    private SpenBrushPenSettingLayout mBrushPenSettingLayout;
    private SpenBrushPenTypeLayout mPenTypeLayout;
    /**
     * An overlay inside the pen strip. It is visible whenever the strip is collapsed and hidden
     * while the strip is expanded on DEVICE_TYPE 0.
     */
    private RelativeLayout mPenTypeSettingLayoutTalkback;
    private View mColorPickerColorImage;
    private View mColorPickerCurrentColor;
    private SpenColorSpoidLayout mColorPickerSetting;
    private View mColorPickerSettingExitButton;

    /**
     * Both fields refer to the canvas passed to setCanvasView, the second cast to the pen
     * interface. Whether the first is non-null decides if canvas size is derived from display
     * metrics or left at the 1440 default.
     */
    private SpenSettingViewInterface mSettingViewInterface = null;
    private SpenSettingViewPenInterface mSettingViewPenInterface = null;
    private SpenPluginManager mPluginManager;
    /**
     * Resolves pen names to indexes into mPenPluginInfoList and loads plugins on demand. Every
     * index this class uses with mPenPluginInfoList comes from its getPenPluginIndexByPenName.
     */
    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private EventListener mEraserListener = null;
    private GSIMLoggingListener mGSIMLoggingListener = null;
    /**
     * Stored or preset per-pen settings. It is consulted only the first time a plugin is used,
     * while its isLoaded flag is still false; later selections read the plugin's live values
     * instead.
     */
    private List<SpenSettingPenInfo> mPenDataList;
    /**
     * Two preference stores, built in initView with 2 and 3 as their last argument. The first
     * holds per-pen data and the current pen name; the second holds panel status values looked up
     * by key.
     */
    private SpenSharedPreferencesManager mPenSharedPreferencesManager;
    private SpenSharedPreferencesManager mSettingStatusSharedPreferencesManager;
    /**
     * mSettingInfo is the single live pen state shared by every selection path. setInfo copies it
     * into mTempSettingInfo, and onVisibilityChanged restores it from there when the layout hides
     * in movable mode.
     */
    private SpenSettingPenInfo mSettingInfo;
    private SpenSettingPenInfo mTempSettingInfo;
    private SpenUtilImageLoader mImageLoader;
    /**
     * Set until the first visible show in movable mode measures mLeftMargin and mTopMargin.
     */
    private boolean mNeedCalculateMargin = true;
    private boolean mIsRotated2 = false;
    /**
     * Portrait gives the pen strip rotation 0 and the strip-first focus order. Any other value
     * flips the strip by 180 degrees and reverses the focus order.
     */
    private int mOrientation = 1; //Configuration.ORIENTATION_PORTRAIT
    private int mEraserPopupIndicatorPositionX = 0;
    private int mEraserPopupIndicatorPositionY = 0;

    /**
     * Starts true when DEVICE_TYPE is nonzero. onTransitionEnd clears it after the strip animation
     * finishes.
     */
    private boolean mIsPenExpanded = false;
    /**
     * True only between showColorPicker succeeding and a later dismiss, hide or exit-button tap.
     * dismissColorPicker and showColorPicker both test it.
     */
    private boolean mColorPickerSettingShown = false;
    /**
     * When set, the next requestLayout call is swallowed. Several paths clear it right before
     * requesting a layout so that the request goes through.
     */
    private boolean requestLayoutDisable = false;
    private int mCurrentTopMargin = 0;
    /**
     * The index into mPenPluginInfoList of the pen currently applied. penSelection,
     * setAdditionalPen and setInfo update it, and setPenInfoList also writes it for each entry it
     * processes.
     */
    private int mPenNameIndex = 0;
    /**
     * Set by setPenInfoList. setCanvasView then skips loadPreferences so caller-supplied data is
     * not overwritten by stored data.
     */
    private boolean mIsUserDataSet = false;
    private TransitionSet mTransitionSet;
    /**
     * True from the start of a strip transition until onTransitionEnd. While it is true,
     * penSelectByName does not open the popup, unless DEVICE_TYPE is 1.
     */
    private boolean isTransitionStart = false;
    /**
     * The last drawing pen, meaning one whose name does not contain "Eraser". It is restored when
     * leaving the eraser or smudge, and savePreferences stores it as the current pen while the
     * eraser is active.
     */
    private String mPreviousSelectedPenName = "";
    /**
     * A color chosen while the eraser was current. The next non-eraser penSelection applies it to
     * the pen it selects and then clears the flag.
     */
    private int mChangedColorWithEraser = 0;
    private boolean isColorChangedWithEraser = false;
    private boolean mIsTabletMode = false;
    /**
     * -1 until setDisplaySize is called. Once set, this value replaces the display-metric
     * derivation of mCanvasSize everywhere.
     */
    private int mIsUsedDisplaySize = -1;
    private SpenBrushPenTypeListView mPenListView = null;
    /**
     * Canvas tool-type actions for types 2, 1 and 3, saved by showColorPicker before it overrides
     * them. The dismiss, hide and exit paths write them back.
     */
    private int mPreCanvasPenAction;
    private int mPreCanvasFingerAction;
    private int mPreCanvasMouseAction;
    /**
     * View ids outside this panel that setChildFocus passes into the focus chain. -1 means no id.
     */
    private int mNextDownFocusId = -1;
    private int mNextFocusId = -1;
    /**
     * Layout params from setChildLayoutParams. Each is applied to its popup when that popup is
     * created, and also to a popup that already exists.
     */
    private RelativeLayout.LayoutParams mSettingLayoutParams = null;
    private RelativeLayout.LayoutParams mEraserLayoutParams = null;

    /**
     * This listener is called when a pen view gains or loses focus.
     */
    private final OnFocusChangeListener mPenFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // After close() the views may have lost their drawables, so focus changes are ignored.
            if (mIsClose) {
                return;
            }
            // Assumes the focused view is a RelativeLayout with at least three children. Its third
            // child gets a fixed tint color on focus, and the tint is cleared on blur.
            if (v != null) {
                if (hasFocus) {
                    ((RelativeLayout) v).getChildAt(2).setBackgroundColor(0x20000000);
                } else {
                    ((RelativeLayout) v).getChildAt(2).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    };

    /**
     * Handles a tap on the pen strip. Any open popup is closed first, and mDismiss records that
     * fact. If the eraser is current, tapping the pen used before it restores that pen, and any
     * other pen is selected normally. Otherwise, tapping the pen already selected opens its
     * settings dialog, unless that same tap just closed a popup, which makes the tap a toggle;
     * tapping a different pen selects it.
     */
    private final SpenBrushPenTypeLayout.OnPenClickListener mPenTypeLayoutClickListenter
            = new SpenBrushPenTypeLayout.OnPenClickListener() {
        @Override
        public void onPenClicked(String penName, boolean isSelected) {
            Log.d(TAG, "onPenClicked() Name=" + penName + " selected=" + isSelected);
            boolean mDismiss = false;

            if (mBrushPenSettingPopup != null) {
                closeSettingPopup();
                mDismiss = true;
            }
            // This matches any pen name containing "Eraser", not only ERASER_PEN_NAME.
            if (mSettingInfo.name.contains("Eraser")) {
                if (mPreviousSelectedPenName.equals(penName)) {
                    Log.d(TAG, "restorePen : " + penName);
                    penSelectByName(penName);
                } else {
                    Log.d(TAG, "onPenSelected : " + penName);
                    // penSelection loads the plugin and resolves its stored or default values.
                    // setInfo then pushes the result everywhere, and setPenInfo refreshes the
                    // strip's highlight and color.
                    penSelection(penName);
                    setInfo(mSettingInfo);
                    mPenTypeLayout.setPenInfo(mSettingInfo.name, mSettingInfo.color);
                }
            } else {
                if ((isSelected) && !mDismiss) {
                    showBrushSettingDialog();
                } else if (!isSelected) {
                    Log.d(TAG, "onPenSelected : " + penName);
                    penSelection(penName);
                    setInfo(mSettingInfo);
                    mPenTypeLayout.setPenInfo(mSettingInfo.name, mSettingInfo.color);
                }
            }
        }
    };

    /**
     * The plugin's min and max setting values, recorded by penSelection and setInfo.
     * showBrushSettingDialog passes them on to the popup's setPenInfo.
     */
    private float mMinPensize = 0.0f;
    private float mMaxPensize = 0.0f;

    /**
     * This listener is called when user touches setting dialog.
     * Touch event is not sent to child views.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch. The request also stops ancestors from
            // intercepting the rest of the gesture, so touches on the panel body never reach the
            // canvas behind it.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    /**
     * This listener is called when user hovers on setting dialog.
     * Hover event is not sent to child views.
     */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * The alpha kept for pens that report plugin attribute 1. onColorChanged joins it to the new
     * RGB value: with mPenAlpha 128 and color 0xFF00FF00 the result is 0x8000FF00.
     */
    private int mPenAlpha = 255;
    /**
     * The canvas size in pixels used for size clamping and setScreenResolution. Each of setInfo,
     * penSelection, setAdditionalPen, setEraserInfoToCanvas and setCanvasView recomputes it.
     */
    private int mCanvasSize = SCREEN_WIDTH_WQHD;
    /**
     * The supported pens that exist in the plugin list, in mPenNameList order, with BRUSH_PEN_NAME
     * left out. penTypeLayout fills it once.
     */
    private final ArrayList<String> mPenList = new ArrayList<>();
    private boolean mIsSetPenList = false;
    private boolean isPenImageChanged = false;
    /**
     * Set at the end of construct to the size of mPenList.
     */
    int mNumberOfPenExist = 7;
    ArrayList<PenDrawable> mPenImageStoreList = new ArrayList<>();

    public SpenSettingBrushLayout(Context context, RelativeLayout canvasLayout) {
        super(context);
        // An empty image path is passed through to SPenUtilImage and SpenBrushColorView unchanged.
        construct(context, "", canvasLayout);
    }

    public SpenSettingBrushLayout(Context context, String imagePath, RelativeLayout canvasLayout) {
        super(context);
        construct(context, imagePath, canvasLayout);
    }

    /**
     * A set requestLayoutDisable swallows one layout request. The flag is cleared either way, so
     * only a single request is ever suppressed.
     */
    @Override
    public void requestLayout() {
        if (!requestLayoutDisable) {
            super.requestLayout();
        }
        requestLayoutDisable = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Becoming visible rewires the focus chain. Everything else runs only while mIsMovable is set:
     * it records screen geometry on show and, on hide, reverts mSettingInfo to the snapshot last
     * taken by setInfo.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            setChildFocus();
        }
        if (mIsMovable) {
            try {
                Log.d(TAG, "visibility change  view:  " + visibility);

                if ((changedView == this) && (visibility == View.VISIBLE)) {
                    int[] locationOnScreen = new int[2];
                    getLocationOnScreen(locationOnScreen);

                    // The parent's layout params are cast to MarginLayoutParams, so a parent using
                    // plain LayoutParams would throw ClassCastException here.
                    if (mIsFirstShown) {
                        View parent = (View) getParent();
                        ViewGroup.MarginLayoutParams parentParams
                                = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                        int parentLeftMargin = parentParams.leftMargin;
                        int parenTopMargin = parentParams.topMargin;

                        Log.d(TAG, "parent margin left: "
                                + parentLeftMargin + ", top: " + parenTopMargin);
                        mIsFirstShown = false;
                    }
                    // After configuration changes while hidden, the canvas may have moved, so both
                    // the current and old rects are rebuilt from fresh screen positions.
                    if (mNeedRecalculateRotate) {
                        mMovableRect.set(getMovableRect());
                        mOldMovableRect.set(getMovableRect());
                        mNeedRecalculateRotate = false;
                    } else {
                        // The offset is measured only once. For example, with this view at (100,
                        // 400) and the canvas at (0, 300) on screen, mLeftMargin is 100 and
                        // mTopMargin is 100.
                        if (mNeedCalculateMargin) {
                            int[] locationOnScreenCanvas = new int[2];
                            mCanvasLayout.getLocationOnScreen(locationOnScreenCanvas);
                            mLeftMargin = locationOnScreen[0] - locationOnScreenCanvas[0];
                            mTopMargin = locationOnScreen[1] - locationOnScreenCanvas[1];
                            int[] rootLocation = new int[2];
                            getRootView().getLocationOnScreen(rootLocation);
                            mNeedCalculateMargin = false;
                        }
                        mMovableRect.set(getMovableRect());
                    }
                    Log.d(TAG, "onVisi-Change: mCurrentTopMargin" + mCurrentTopMargin);
                } else {
                    mNeedRecalculateRotate = false;
                }
                if ((changedView == this) && (visibility != View.VISIBLE)) {
                    // Only name, color, size, curve and eraser flags are restored. advancedSetting
                    // keeps whatever value it currently has, and setInfo then reapplies the
                    // restored state to the plugin and canvas.
                    if (mSettingInfo != null && mTempSettingInfo != null) {
                        mSettingInfo.name = mTempSettingInfo.name;
                        mSettingInfo.color = mTempSettingInfo.color;
                        mSettingInfo.size = mTempSettingInfo.size;
                        mSettingInfo.isCurvable = mTempSettingInfo.isCurvable;
                        mSettingInfo.isEraserEnabled = mTempSettingInfo.isEraserEnabled;
                        setInfo(mSettingInfo);
                    }
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG, "onConfig pen " + getVisibility());
        try {
            // Until the margins have been measured, the stored top margin is reset so a later
            // measurement starts from zero.
            if (mNeedCalculateMargin && (mCanvasLayout != null)) {
                mCurrentTopMargin = 0;
            }

            mTempMovableRect.set(mOldMovableRect.left, mOldMovableRect.top
                    , mOldMovableRect.right, mOldMovableRect.bottom);

            if (this.getVisibility() == View.VISIBLE) {
                if ((mOldMovableRect.left == mMovableRect.left)
                        && (mOldMovableRect.top == mMovableRect.top) && (mOldMovableRect.right == mMovableRect.right)
                        && (mOldMovableRect.bottom == mMovableRect.bottom)) {
                    mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top
                            , mTempMovableRect.right, mTempMovableRect.bottom);
                    Log.d(TAG, "resote old moveable rect");
                } else {
                    getLocationOnScreen(mOldLocation);
                }
            } else {
                // While hidden, changes before the first showing are ignored. After it, each
                // change flips mNeedRecalculateRotate for the next onVisibilityChanged.
                if (!mIsFirstShown) {
                    mNeedRecalculateRotate = !mNeedRecalculateRotate;

                    if ((mOldMovableRect.left == mMovableRect.left)
                            && (mOldMovableRect.top == mMovableRect.top) && (mOldMovableRect.right == mMovableRect.right)
                            && (mOldMovableRect.bottom == mMovableRect.bottom)) {
                        mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top
                                , mTempMovableRect.right, mTempMovableRect.bottom);
                        Log.d(TAG, "resote old moveable rect");
                    } else {
                        getLocationOnScreen(mOldLocation);
                    }
                }
            }
            // Lets the color spoid reposition itself for the new orientation.
            if (mColorPickerSetting != null) {
                mColorPickerSetting.setRotation();
            }
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Closes brush pen setting popup window that is opened.
     *
     * @return true if brush pen setting popup is hidden.
     */
    public boolean closeSettingPopup() {
        // Hides the open popup, closes it and detaches it from the canvas layout. The matching
        // field is nulled, so the next showBrushSettingDialog builds a fresh popup.
        boolean closed = false;
        if (mBrushPenSettingPopup != null) {
            closed = true;
            mBrushPenSettingPopup.setVisibility(View.GONE);
            if (mBrushPenSettingPopup == mBrushPenSettingLayout) {
                mBrushPenSettingLayout.close();
                mCanvasLayout.removeView(mBrushPenSettingLayout);
                mBrushPenSettingLayout = null;
            } else if (mBrushPenSettingPopup == mBrushPenEraserLayout) {
                mBrushPenEraserLayout.close();
                mCanvasLayout.removeView(mBrushPenEraserLayout);
                mBrushPenEraserLayout = null;
            }
            mBrushPenSettingPopup = null;
        }
        return closed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == View.VISIBLE
                && !isPenTypeLayoutArea(ev)) {
            closeSettingPopup();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Uses strict comparisons, so a touch exactly on the strip's edge counts as outside. With no
     * strip, every touch is outside.
     */
    private boolean isPenTypeLayoutArea(MotionEvent event) {
        if (mPenTypeLayout != null) {
            return (mPenTypeLayout.getRight() > event.getX())
                    && (mPenTypeLayout.getTop() < event.getY())
                    && (mPenTypeLayout.getBottom() > event.getY())
                    && (mPenTypeLayout.getLeft() < event.getX());
        }
        return false;
    }

    /**
     * Builds everything in a fixed order: image helpers, contexts, the canvas listener, plugins,
     * the view tree, listeners, then the rects and the transition. The rects are created after
     * initView, so code run from initView must not use them.
     */
    private void construct(Context context, String imagePath, RelativeLayout canvasLayout) {
        Log.d(TAG, "construct 1");
        mIsClose = false;
        mIsDismissPopupCalled = false;

        requestLayoutDisable = false;
        mDrawableImg = new SPenUtilImage(context, imagePath, 1.0f);
        mImageLoader = new SpenUtilImageLoader(mDrawableImg);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mDrawableImg);
        // When given the application context, the activity context is taken from the canvas
        // layout. Otherwise the given activity context is kept, and its application context is
        // used for resources and plugins.
        if (context.equals(context.getApplicationContext())) {
            Log.d(TAG, "Input context is application context.");
            mPenContext = context;
            mActivityContext = canvasLayout.getContext();
        } else {
            Log.d(TAG, "Input context is activity context.");
            mActivityContext = context;
            mPenContext = context.getApplicationContext();
        }
        mCanvasLayout = canvasLayout;
        mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);

        // initPenPlugin runs only when a manager instance is returned. penTypeLayout, reached
        // through initView, relies on mPenPluginManager being set.
        mPluginManager = SpenPluginManager.getInstance(context);
        if (mPluginManager != null) {
            initPenPlugin(context);
        }
        mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        Log.d(TAG, "dpi: " + mDisplayMetrics.density);
        mConfig = getResources().getConfiguration();

        mSettingInfo = new SpenSettingPenInfo();
        mTempSettingInfo = new SpenSettingPenInfo();
        initView(imagePath);
        setListener();

        // DEVICE_TYPE 0 starts collapsed: the strip is narrowed by the close-mode start margin and
        // the overlay is shown, as loadPreferences also does later.
        if (DEVICE_TYPE == 0) {
            Log.d(TAG, "construct - pen is not expanded");
            RelativeLayout.LayoutParams mPenLayoutParam =
                    (RelativeLayout.LayoutParams) mPenTypeLayout.getLayoutParams();

            mPenLayoutParam.width = PALETTE_PEN_TYPE_LAYOUT_WIDTH
                    - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            mPenLayoutParam.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(mPenLayoutParam);
            if (mPenTypeSettingLayoutTalkback != null) {
                mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
            }
        }

        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[2];
        mTempMovableRect = new Rect();

        final String language = Locale.getDefault().getLanguage() + "&" + Locale.getDefault().getCountry();
        Log.d(TAG, "language: " + language);

        // mPenList has been filled by penTypeLayout during initView by this point.
        mNumberOfPenExist = getPenList().size();
        setTransition();

    }

    /**
     * Sizes this layout to the parent's width and its own content height, inflates the root
     * layout, and builds the body before attaching the root.
     */
    private void totalLayout() {
        RelativeLayout.LayoutParams mRelativeParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(mRelativeParam);

        mDisplay = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        LayoutInflater mLayoutInflater =
                (LayoutInflater) mPenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTotalLayout = (RelativeLayout) mLayoutInflater.inflate(
                R.layout.drawing_setting_brush_layout, null);
        bodyLayout();

        this.addView(mTotalLayout);
    }

    /**
     * The body and the consume layout absorb touch and hover so that they don't reach views behind
     * the panel. The empty click listener exists to make the consume layout clickable, so it
     * absorbs taps.
     */
    private void bodyLayout() {

        mBodyLayout = (RelativeLayout) mTotalLayout.findViewById(R.id.drawing_brush_body_layout);
        mBodyLayout.setOnTouchListener(mOnConsumedTouchListener);
        mBodyLayout.setOnHoverListener(mOnConsumedHoverListener);

        RelativeLayout mConsumeLayout =
                (RelativeLayout) mTotalLayout.findViewById(R.id.drawing_brush_consume_layout);
        final View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        mConsumeLayout.setOnClickListener(l);
        mConsumeLayout.setOnHoverListener(mOnConsumedHoverListener);

        // penTypeLayout must run first: it creates the strip and assigns its generated id, which
        // the END_OF rule below references.
        penTypeLayout();
        RelativeLayout.LayoutParams mHandlerParam =
                (RelativeLayout.LayoutParams) mBrushColorView.getLayoutParams();
        mHandlerParam.addRule(RelativeLayout.END_OF, mPenTypeLayout.getId());

        mBodyLayout.addView(mPenTypeLayout);

        mBodyLayout.addView(mBrushColorView);
    }

    /**
     * Left and top are the canvas's screen origin plus the measured margins; right and bottom are
     * the canvas's far edges. A canvas at (0, 300) of size 1080x1800 with margins 100 and 100
     * gives (100, 400, 1080, 2100). With no canvas the result is an empty rect.
     */
    private Rect getMovableRect() {

        int[] locationOnScreenCanvas = new int[2];
        Rect mMovableRect = new Rect();

        if (mCanvasLayout != null) {
            mCanvasLayout.getLocationOnScreen(locationOnScreenCanvas);
            mMovableRect.left = locationOnScreenCanvas[0] + mLeftMargin;
            mMovableRect.top = locationOnScreenCanvas[1] + mTopMargin;
            mMovableRect.right = locationOnScreenCanvas[0] + mCanvasLayout.getWidth();
            mMovableRect.bottom = locationOnScreenCanvas[1] + mCanvasLayout.getHeight();
        }
        return mMovableRect;
    }

    /**
     * Resets the close and popup state flags.
     */
    public void initialize() {
        // Clears the same three flags construct sets. It does not rebuild anything that close()
        // released.
        Log.d(TAG, "initialize");
        mIsClose = false;
        mIsDismissPopupCalled = false;
        requestLayoutDisable = false;
    }

    public boolean isBrushPenSettingPopupShowing() {
        return mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == View.VISIBLE;
    }

    public void setEraserListener(EventListener eraserListener) {
        // A null listener is ignored, so a listener can't be cleared this way; only close() clears
        // it.
        if (eraserListener != null) {
            mEraserListener = eraserListener;
        }
    }

    /**
     * Closes all objects and resource. After close , all methods are unable to use.
     */
    public void close() {
        // Preferences are saved first, while the plugins and mSettingInfo are still alive.
        // Everything after that is skipped when mDrawableImg is already null, so a second close
        // does nothing beyond a save that returns early.
        Log.d(TAG, "close");
        mIsClose = true;
        savePreferences();

        if (mDrawableImg != null) {
            if (mPenPluginInfoList != null) {
                if (mSettingInfo != null) {
                    if (mPluginManager != null) {
                        // Each loaded plugin has its bitmap dropped and is unloaded before its
                        // info object is closed and the list cleared.
                        for (int i = 0; i < mPenPluginInfoList.size(); i++) {
                            mSettingInfo.name = mPenPluginInfoList.get(i).getPenName();
                            if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                                mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                                mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                            }
                        }
                    }
                }

                for (SpenPenPluginInfo info : mPenPluginInfoList) {
                    info.close();
                }
                mPenPluginInfoList.clear();
                mPenPluginInfoList = null;
            }
            if (mPenDataList != null) {
                mPenDataList.clear();
                mPenDataList = null;
            }
            if (mPenTypeLayout != null) {
                mPenTypeLayout.setOnPenClickListener(null);
                mPenTypeLayout.close();
                mDrawableImg.unbindDrawables(mPenTypeLayout);
                mPenTypeLayout = null;
            }
            if (mBrushColorView != null) {
                mBrushColorView.setColorChangedListener(null);
                mBrushColorView.clearAnimation();
                mBrushColorView.close();
                mDrawableImg.unbindDrawables(mBrushColorView);
                mBrushColorView = null;
            }
            mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
            mColorPickerSettingExitButton = null;
            if (mColorPickerSetting != null) {
                mColorPickerSetting.close();
                mColorPickerSetting = null;
            }

            // The stored pen drawables release their references before the list itself is dropped.
            if (mPenImageStoreList != null) {
                for (int i = 0; i < mPenImageStoreList.size(); i++) {
                    PenDrawable mDrawable = mPenImageStoreList.get(i);
                    mDrawable.close();
                }
                mPenImageStoreList.clear();
                mPenImageStoreList = null;
            }

            mDrawableImg.unbindDrawables(mColorPickerColorImage);
            mColorPickerColorImage = null;
            mDrawableImg.unbindDrawables(mColorPickerCurrentColor);
            mColorPickerCurrentColor = null;
            try {
                mDrawableImg.unbindDrawables(mBodyLayout);
                mBodyLayout = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEraserListener = null;
            mGSIMLoggingListener = null;
            mSettingInfo = null;
            mCanvasLayout = null;
            mSettingViewInterface = null;
            mSettingViewPenInterface = null;
            mSettingLayoutParams = null;
            mEraserLayoutParams = null;
            mBrushPenSettingPopup = null;

            if (mBrushPenSettingLayout != null) {
                mBrushPenSettingLayout.close();
                mBrushPenSettingLayout = null;
            }
            if (mBrushPenEraserLayout != null) {
                mBrushPenEraserLayout.close();
                mBrushPenEraserLayout = null;
            }
            if (mPenListView != null) {
                mPenListView.close();
                mPenListView = null;
            }
            try {
                // Unbinding this layout's drawables and closing the image helper may throw on
                // views already released above, so failures are logged and the remaining cleanup
                // continues.
                mDrawableImg.unbindDrawables(this);
                mDrawableImg.close();
                mDrawableImg = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
            }
            // Runs outside the try blocks. mImageLoader is created together with mDrawableImg in
            // construct, so it is non-null whenever this branch runs.
            mImageLoader.close();
            mImageLoader = null;
            mPenContext = null;
            mActivityContext = null;
        }

    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView(String imagePath) {

        DEVICE_TYPE = mPenContext.getResources().getInteger(R.integer.common_device_type);
        mDisplay = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (DEVICE_TYPE == 0) {
            mIsPenExpanded = false;
        } else {
            mIsPenExpanded = true;
        }
        Log.d(TAG, "initView() - isTabletMode=" + mIsTabletMode + " DEVICE_TYPE=" + DEVICE_TYPE
                + "mIsPenExpended=" + mIsPenExpanded);

        // getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
        // Resources.NotFoundException, so all three dimension resources must exist in the pen
        // context's package.
        Resources resources = mPenContext.getResources();
        String pkgName = mPenContext.getPackageName();

        // Pen Type Button Width
        PALETTE_PEN_TYPE_BUTTON_WIDTH = resources.getDimensionPixelSize(resources.getIdentifier(
                mPalettePenTypeButtonWidthPath, "dimen", pkgName));

        // Pen Type Layout Width
        PALETTE_PEN_TYPE_LAYOUT_WIDTH = resources.getDimensionPixelSize(resources.getIdentifier(
                mPalettePenTypeLayoutWidthPath, "dimen", pkgName));
        // Pen Type Layout Margin Start - Mode: Mode Close
        PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE = resources.getDimensionPixelSize(
                resources.getIdentifier(mPalettePenTypeLayoutMarginStartClosePath, "dimen", pkgName));
        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mPenContext,
                mPenPluginInfoList, 1.0f, 2);
        mSettingStatusSharedPreferencesManager = new SpenSharedPreferencesManager(mPenContext,
                mPenPluginInfoList, 1.0f, 3);
        // The stored pen data is read once here and kept in memory. loadPreferences later clears
        // it from storage.
        mPenDataList = mPenSharedPreferencesManager.getPenDataList();

        mBrushColorView = new SpenBrushColorView(mPenContext, imagePath, mCanvasLayout,
                mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_PAGE_STATUS_KEY));

        totalLayout();

        isPenImageChanged = false;
        initColorPickerSetting();

        // The panel starts hidden. setVisibility also dismisses the color picker, which is a no-op
        // here because it isn't shown.
        this.setVisibility(View.GONE);
        updatePenMenu();

        // At this point mSettingInfo still holds the defaults of a new SpenSettingPenInfo, since
        // no pen has been selected yet.
        mPreviousSelectedPenName = mSettingInfo.name;
        mBrushPenSettingPopup = null;
        mBrushPenSettingLayout = null;
        mBrushPenEraserLayout = null;
    }

    /**
     * Creates the spoid at position 0, 0 and wires its exit button. showColorPicker calls this
     * again to rebuild the spoid at its previous position.
     */
    private void initColorPickerSetting() {

        mColorPickerSetting = new SpenColorSpoidLayout(mPenContext, mCanvasLayout, 0, 0);
        mColorPickerSettingExitButton = mColorPickerSetting.mColorSpoidExitBtn;
        mColorPickerSettingExitButton.setOnClickListener(mExitButtonListener);
    }

    /**
     * Toggles the eraser. If the eraser is current, its popup opens or closes. Otherwise any open
     * popup is closed and the eraser is selected through setAdditionalPen. The color picker is
     * dismissed first in every case.
     */
    public void setEraserPen() {
        dismissColorPicker();
        if (mSettingInfo == null) {
            return;
        }
        if (mSettingInfo.name.equals(ERASER_PEN_NAME)) {
            if (mBrushPenSettingPopup == null) {
                showBrushPenSettingPopup();
            } else {
                closeSettingPopup();
            }
        } else {
            if (mBrushPenSettingPopup != null) {
                closeSettingPopup();
            }
            setAdditionalPen(ERASER_PEN_NAME);
        }
    }

    /**
     * Loads pen settings.
     */
    public void loadPreferences() {
        Log.d(TAG, "loadPreferences");

        // Needs both the pen preference store and the plugin manager, and returns silently without
        // either one.
        if (mPenSharedPreferencesManager == null || mPenPluginManager == null) {
            return;
        }
        if (mSettingInfo == null) {
            return;
        }
        String currentPenName = mPenSharedPreferencesManager.getCurrentPenName();
        // With no stored current pen, the first supported pen is used and any stored current-pen
        // data is removed.
        if (currentPenName == null) {
            currentPenName = mPenNameList[0];
            mPenSharedPreferencesManager.removeCurrentPenData();
        }
        Log.i(TAG, "loadPreference current pen: " + currentPenName);
        penSelection(currentPenName);
        setInfo(mSettingInfo);
        mBrushColorView.setColor(mSettingInfo.color);
        // The stored pen data is cleared after the current pen is applied. mPenDataList still
        // holds what initView read, so later first-time selections still find it.
        mPenSharedPreferencesManager.clearSharedPenData();
        if (DEVICE_TYPE == 0) {
            RelativeLayout.LayoutParams mPenLayoutParam =
                    (RelativeLayout.LayoutParams) mPenTypeLayout.getLayoutParams();

            mPenLayoutParam.width = PALETTE_PEN_TYPE_LAYOUT_WIDTH
                    - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            mPenLayoutParam.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(mPenLayoutParam);
            // This line, unlike the same block in construct, does not check
            // mPenTypeSettingLayoutTalkback for null.
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves pen settings.
     */
    public void savePreferences() {
        Log.d(TAG, "savePreferences");
        if ((mPenSharedPreferencesManager == null) || (mSettingInfo == null)) {
            return;
        }
        if (mPenPluginInfoList == null || mPenPluginManager == null) {
            return;
        }

        // Builds the full pen list to write back. It holds one entry per plugin, except plugins
        // that can't be loaded, which are left out.
        ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<>();
        Iterator<SpenPenPluginInfo> pitr = mPenPluginInfoList.iterator();

        // Pens not used this session keep their stored entry. Other plugins are saved with their
        // live values. Unloaded plugins are loaded first, and any still missing are skipped.
        for (int i = 0; i < mPenPluginInfoList.size() && pitr.hasNext(); ++i) {
            SpenPenPluginInfo pluginInfo = pitr.next();
            SpenSettingPenInfo storedData = SpenSharedPreferencesManager.findPenData(mPenDataList, pluginInfo.getPenName());
            if (!pluginInfo.isLoaded() && storedData != null) {
                penDataList.add(storedData);
                continue;
            }
            if (pluginInfo.getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mPenContext, pluginInfo.getPenName());
                if (pluginInfo.getPenPluginObject() == null) {
                    continue;
                }
            }
            SpenSettingPenInfo mSharedPenData = new SpenSettingPenInfo();
            mSharedPenData.name = pluginInfo.getPenName();
            mSharedPenData.size = pluginInfo.getPenPluginObject().getSize();
            mSharedPenData.color = pluginInfo.getPenPluginObject().getColor();
            SpenSharedPreferencesManager.setSavedPenFields(mSharedPenData, pluginInfo.getPenPluginObject(), mSettingInfo, storedData);
            penDataList.add(mSharedPenData);
        }

        if (mSettingInfo != null) {
            mPenSharedPreferencesManager.setPenDataList(penDataList);

            // While the eraser is active, the pen used before it is stored as current, so a
            // restart never opens with the eraser selected.
            if (!mSettingInfo.name.contains("Eraser")) {
                mPenSharedPreferencesManager.setCurrentPenName(mSettingInfo.name);
            } else {
                mPenSharedPreferencesManager.setCurrentPenName(mPreviousSelectedPenName);
            }

        }

        if (mSettingStatusSharedPreferencesManager != null) {
            // The status store records 1 when the color view shows the picker table and 0 for any
            // other table.
            int penViewIndex = 0;
            if (mBrushColorView.getColorTableIndex() == TYPE_COLOR_PICKER) {
                penViewIndex = 1;
            }
            mSettingStatusSharedPreferencesManager.setSettingStatusData(penViewIndex,
                    PALETTE_PAGE_STATUS_KEY);

        }
    }

    /**
     * Watches the canvas layout. When its bounds change in movable mode, the current rect becomes
     * the old one and a new rect is computed. The layout request is posted so that it runs after
     * the current layout pass instead of inside it.
     */
    View.OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            boolean change = (left != oldLeft) || (right != oldRight) || (top != oldTop) || (bottom != oldBottom);

            if (change && mIsMovable) {
                try {
                    mOldMovableRect.set(mMovableRect);
                    mMovableRect.set(getMovableRect());
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        }
    };

    /**
     * Selects a pen by name outside the strip, as setEraserPen does for the eraser. If that pen is
     * already current and no popup is open, the popup opens instead. Otherwise the pen's values
     * are resolved, clamped and pushed to the plugin and canvas, and then applied through setInfo.
     */
    private void setAdditionalPen(String penName) {
        if (mSettingInfo == null) {
            return;
        }

        if (mSettingInfo.name.equals(penName) && (mBrushPenSettingPopup == null)) {
            showBrushPenSettingPopup();
        } else {
            mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
            mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
            }

            // Stored data is used only the first time a plugin is used this session and only for a
            // non-empty name. In every other case the plugin's live values are taken.
            if ((mPenDataList != null) && (mPenPluginInfoList.get(mPenNameIndex).isLoaded() == false)
                    && (mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("") == false)) {
                int mdataCount = 0;
                boolean mDataFound = false;
                while (mdataCount < mPenDataList.size()) {
                    if (mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                        mSettingInfo.color = mPenDataList.get(mdataCount).color;
                        // Stored colors for Pencil2 pens get alpha 50 regardless of what was
                        // saved.
                        if (mSettingInfo.name.contains("Pencil2")) {
                            mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                        }
                        mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                        mSettingInfo.size = mPenDataList.get(mdataCount).size;
                        mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                        mSettingInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                        mDataFound = true;
                        break;
                    }
                    ++mdataCount;
                }
                if (!mDataFound) {
                    mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                    if (mSettingInfo.name.contains("Pencil2")) {
                        mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                    }
                    mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                    mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
                    // advancedSetting is read only from plugins that report attribute 4; for all
                    // others it becomes an empty string.
                    if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                        mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                    } else {
                        mSettingInfo.advancedSetting = "";
                    }
                }
            } else {
                mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                }
                mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
            // Marking the plugin loaded makes later selections read its live values instead of
            // stored data.
            if (mPenPluginInfoList.get(mPenNameIndex).isLoaded() == false) {
                mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
            }

            // The canvas size is the shorter display side unless setDisplaySize pinned it. A
            // 1080x2340 display gives 1080, and a shorter side of 0, 1520 or 1532 becomes 1440.
            // Without a canvas view the 1440 default is used.
            if (mIsUsedDisplaySize != -1) {
                mCanvasSize = mIsUsedDisplaySize;
            } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
                if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                    mCanvasSize = mDisplayMetrics.widthPixels;
                } else {
                    mCanvasSize = mDisplayMetrics.heightPixels;
                }

                if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                        || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                    mCanvasSize = SCREEN_WIDTH_WQHD;
                }
            } else {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
            Log.i(TAG, "setAdditionalPen canvas width = " + mCanvasSize);
            float min = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
            float max = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
            // Clamps the size into the range derived from the plugin. With a canvas of 1080 and a
            // max of 10, round(1080*10/360) = 30, so a size of 42 becomes 30. With a min of 0.5
            // the floor is round(1.5) = 2, so a size of 1 becomes 2. The plugin is updated only
            // when clamping changes the size.
            if (Math.round(mCanvasSize * max / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
                mSettingInfo.size = Math.round(mCanvasSize * max / SCREEN_UNIT);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);

            }
            if (Math.round(mCanvasSize * min / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
                mSettingInfo.size = Math.round(mCanvasSize * min / SCREEN_UNIT);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
            }
            // The eraser-enabled flag is not pushed to pens whose name contains "Eraser".
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            if (!mSettingInfo.name.contains("Eraser")) {
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
            }

            if (mSettingViewPenInterface != null) {
                mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
            if (!mSettingInfo.name.equals(ERASER_PEN_NAME)
                    && mSettingInfo.name.equals(SMUDGE_PEN_NAME)) {
            }
            setInfo(mSettingInfo);
        }

    }

    /**
     * Resolves the eraser plugin's settings into a separate info object, leaving mSettingInfo
     * untouched, and sends them to the canvas. setCanvasView sends mSettingInfo right after this,
     * so the drawing pen ends up current on the canvas.
     */
    private void setEraserInfoToCanvas() {
        Log.d(TAG, "setEraserInfoToCanvas");
        SpenSettingPenInfo mEraserSettingInfo = new SpenSettingPenInfo();
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(ERASER_PEN_NAME);
        mEraserSettingInfo.name = mPenPluginInfoList.get(penIndex).getPenName();
        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mEraserSettingInfo.name);
        }

        if ((mPenDataList != null) && (mPenPluginInfoList.get(penIndex).isLoaded() == false)
                && (mPenPluginInfoList.get(penIndex).getPenName().equals("") == false)) {
            int mdataCount = 0;
            boolean mDataFound = false;
            while (mdataCount < mPenDataList.size()) {
                if (mEraserSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                    mEraserSettingInfo.color = mPenDataList.get(mdataCount).color;
                    mEraserSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    mEraserSettingInfo.size = mPenDataList.get(mdataCount).size;
                    mEraserSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    mEraserSettingInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                    mDataFound = true;
                    break;
                }
                ++mdataCount;
            }
            if (!mDataFound) {
                mEraserSettingInfo.color = mPenPluginInfoList.get(penIndex).getPenPluginObject().getColor();
                mEraserSettingInfo.size = mPenPluginInfoList.get(penIndex).getPenPluginObject().getSize();
                mEraserSettingInfo.isEraserEnabled = mPenPluginInfoList.get(penIndex).getPenPluginObject().isEraserEnabled();
                if (mPenPluginInfoList.get(penIndex).getPenPluginObject().getPenAttribute(4)) {
                    mEraserSettingInfo.advancedSetting = mPenPluginInfoList.get(penIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mEraserSettingInfo.advancedSetting = "";
                }
            }
        } else {
            mEraserSettingInfo.color = mPenPluginInfoList.get(penIndex).getPenPluginObject().getColor();
            mEraserSettingInfo.size = mPenPluginInfoList.get(penIndex).getPenPluginObject().getSize();
            mEraserSettingInfo.isEraserEnabled = mPenPluginInfoList.get(penIndex).getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(penIndex).getPenPluginObject().getPenAttribute(4)) {
                mEraserSettingInfo.advancedSetting = mPenPluginInfoList.get(penIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mEraserSettingInfo.advancedSetting = "";
            }
        }
        if (mPenPluginInfoList.get(penIndex).isLoaded() == false) {
            mPenPluginInfoList.get(penIndex).setLoaded(true);
        }

        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }
        float min = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMinSettingValue();
        float max = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMaxSettingValue();
        // Unlike penSelection, this if/else chain calls setSize exactly once, with either the
        // clamped or the unchanged size. The screen resolution is always set afterwards.
        if (Math.round(mCanvasSize * max / SCREEN_UNIT) < Math.round(mEraserSettingInfo.size)) {
            mEraserSettingInfo.size = Math.round(mCanvasSize * max / SCREEN_UNIT);
            mPenPluginInfoList.get(penIndex).getPenPluginObject().setSize(mEraserSettingInfo.size);

        } else if (Math.round(mCanvasSize * min / SCREEN_UNIT) > Math.round(mEraserSettingInfo.size)) {
            mEraserSettingInfo.size = Math.round(mCanvasSize * min / SCREEN_UNIT);
            mPenPluginInfoList.get(penIndex).getPenPluginObject().setSize(mEraserSettingInfo.size);
        } else {
            mPenPluginInfoList.get(penIndex).getPenPluginObject().setSize(mEraserSettingInfo.size);
        }
        mPenPluginInfoList.get(penIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        mPenPluginInfoList.get(penIndex).getPenPluginObject().setColor(mEraserSettingInfo.color);
        // The name here is the eraser plugin's own name, so this call is skipped whenever that
        // name contains "Eraser".
        if (!mEraserSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(penIndex).getPenPluginObject().setEraserEnabled(mEraserSettingInfo.isEraserEnabled);
        }

        if (mSettingViewPenInterface != null) {
            mSettingViewPenInterface.setPenSettingInfo(mEraserSettingInfo);
        }
    }

    /**
     * Each listener is attached only if its view exists; both views are built in initView, which
     * runs before this.
     */
    private void setListener() {
        if (mBrushColorView != null) {
            mBrushColorView.setColorChangedListener(mBrushColorViewChangedListener);
        }
        if (mColorPickerSetting != null) {
            mColorPickerSetting.setSpoidListener(mSpuitListener);
        }
    }

    /**
     * Receives changes from both popups. A change is passed to setInfo after Pencil2 pens have
     * their alpha forced to 50. A close request is logged and then closes the popup.
     */
    SpenBrushPenBaseLayout.ActionListener mBrushPenSettingChangedListener
            = new SpenBrushPenBaseLayout.ActionListener() {

        @Override
        public void onChanged(SpenSettingPenInfo changedPenInfo) {
            if (changedPenInfo.name.contains("Pencil2")) {
                changedPenInfo.color = ((changedPenInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
            }
            setInfo(changedPenInfo);
        }

        @Override
        public void onSeekbarChanged(int type, int value) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSeekbarChanged(type, value);
            }
        }

        @Override
        public void onSettingClose(int type) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSettingClose(type);
            }
            closeSettingPopup();
        }
    };

    /**
     * Forwards the eraser popup's clear-all request to the listener from setEraserListener.
     */
    SpenBrushPenEraserLayout.EventListener mBrushPenSettingClearAllListener = new SpenBrushPenEraserLayout.EventListener() {

        @Override
        public void onClearAll() {
            if (mEraserListener != null) {
                mEraserListener.onClearAll();
            }
        }
    };

    /**
     * Events from the color spoid are only passed on to the logging listener.
     */
    SpenColorSpoidLayout.ActionListener mSpuitListener
            = new SpenColorSpoidLayout.ActionListener() {
        @Override
        public void onHandlerTapped() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onHandlerTapped();
            }
        }

        @Override
        public void onSpoidClosed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSpuitClosed();
            }
        }
    };

    SpenBrushColorView.ActionListener mBrushColorViewChangedListener
            = new SpenBrushColorView.ActionListener() {
        // Keeps the open spoid's color in sync, forced opaque by OR-ing in 0xff000000. isDexPhone
        // is false here, so each call starts a delayed transition on the strip. isTransitionStart
        // stays true until onTransitionEnd clears it.
        @Override
        public void onPalleteChanged(boolean isIncreased) {
            if ((mColorPickerSetting != null) && (mColorPickerSettingShown)) {
                mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xff000000);
            }
            isTransitionStart = true;
            boolean isDexPhone = false;
            if (!isIncreased) {
                if (!isDexPhone) {
                    TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
                } else {
                    setChildFocus();
                    isTransitionStart = false;
                }
            } else if (!isDexPhone) {
                TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
            } else {
                mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
                mIsPenExpanded = false;
                setChildFocus();
                isTransitionStart = false;
            }
        }

        @Override
        public void onColorChanged(int color) {
            if (mSettingInfo != null) {
                closeSettingPopup();
                int penNameIndex =
                        mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);
                if (penNameIndex != -1 && mPenNameIndex == penNameIndex
                        && mPenPluginInfoList.get(penNameIndex).getPenPluginObject() != null) {
                    if (mSettingInfo.name.contains("Pencil2")) {
                        color = ((color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                    }
                    // With the eraser or smudge current, the previous drawing pen is restored
                    // first. penNameIndex was computed before this switch.
                    if (mSettingInfo.name.contains("Eraser") || mSettingInfo.name.contains("Smudge")) {
                        penSelectByName(mPreviousSelectedPenName);
                    }
                    if (mSettingViewPenInterface != null) {
                        SpenSettingPenInfo settingPenInfo = mSettingViewPenInterface.getPenSettingInfo();
                        if (settingPenInfo != null) {
                            // Pens with attribute 1 keep their own alpha, which is 50 for Pencil2
                            // and mPenAlpha otherwise. With mPenAlpha 0x80 and color 0xFF00FF00
                            // the result is 0x8000FF00. Other pens take the picked color as given.
                            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
                                if (settingPenInfo.name.contains("Pencil2")) {
                                    settingPenInfo.color = ((color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                                } else {
                                    settingPenInfo.color = ((mPenAlpha << 24) & 0xFF000000) | (color & 0x00FFFFFF);
                                }
                            } else {
                                settingPenInfo.color = color;
                            }
                            mSettingInfo.color = settingPenInfo.color;
                            if (!mSettingInfo.name.contains("Eraser")) {
                                mPenPluginInfoList.get(mPenNameIndex)
                                        .getPenPluginObject().setEraserEnabled(settingPenInfo.isEraserEnabled);
                            } else {
                                // While the eraser is current, the color is remembered so that the
                                // next drawing-pen selection applies it.
                                isColorChangedWithEraser = true;
                                mChangedColorWithEraser = settingPenInfo.color;
                            }
                            mPenPluginInfoList.get(mPenNameIndex)
                                    .getPenPluginObject().setColor(settingPenInfo.color);
                            // The info is written to the canvas, read back, and written again, so
                            // the canvas receives its own normalized copy a second time.
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                            settingPenInfo = mSettingViewPenInterface.getPenSettingInfo();
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                        }
                    }
                    // The flag is cleared so that the requestLayout below is not swallowed.
                    requestLayoutDisable = false;
                    if (!mSettingInfo.name.contains("Eraser")) {
                        updatePenMenu();
                    }
                    if (mColorPickerSetting != null) {
                        mColorPickerSetting.setColorSpoidColor(color | 0xff000000);
                    }
                    requestLayout();
                }
            }
        }

        @Override
        public void onMixerChanged() {
        }

        @Override
        public void onEraserEnabled(boolean isEraserEnabled) {
            Log.d(TAG, "onEraserEnabled=" + isEraserEnabled);
            if (!mSettingInfo.name.contains("Eraser")) {
                int penNameIndex =
                        mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);
                if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                    mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
                    if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                        return;
                    }
                }
                if (isEraserEnabled) {
                    mSettingInfo.isEraserEnabled = true;
                } else {
                    mSettingInfo.isEraserEnabled = false;
                }
                mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);

                Log.d(TAG, "onEraserMode pen name=" + mSettingInfo.name);
                if (mSettingViewPenInterface != null) {
                    SpenSettingPenInfo settingPenInfo = mSettingViewPenInterface.getPenSettingInfo();
                    if (settingPenInfo != null) {
                        if (isEraserEnabled) {
                            Log.d(TAG, "onEraserEnabled - enable Eraser mode !!!!!!");
                            settingPenInfo.isEraserEnabled = true;
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                            settingPenInfo = mSettingViewPenInterface.getPenSettingInfo();
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                        } else {
                            Log.d(TAG, "onEraserEnabled - disable Eraser mode !!!!!!");
                            settingPenInfo.isEraserEnabled = false;
                            mSettingInfo.isEraserEnabled = false;
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                            settingPenInfo = mSettingViewPenInterface.getPenSettingInfo();
                            mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                        }
                    }
                }
            }
        }

        @Override
        public void onColorPickerUsage(int position) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerUsage(position);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onRecentColorSelected();
            }
        }

        @Override
        public void onColorPickerSpuit() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSpuit();
            }
            if (mSettingInfo.name.contains("Eraser")) {
                penSelectByName(mPreviousSelectedPenName);
            }
            showColorPicker();
        }

        @Override
        public void onDismissColorPickerSpuit() {
            dismissColorPicker();
        }

        @Override
        public void onColorSelected(int color) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelected(color);
            }
        }

        @Override
        public void onColorSelectType(int position) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelectType(position);
            }
        }

        @Override
        public void onColorSwipe() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSwipe();
            }
        }

        @Override
        public void onColorPickerSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSelected();
            }
        }

        @Override
        public void onColorCirclePressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSeekBarPressed();
            }
        }
    };

    /**
     * Shows brush pen settings popup window.
     */
    public void showBrushPenSettingPopup() {
        showBrushSettingDialog();
    }

    /**
     * Dismisses brush pen settings popup window if active.
     */
    public void dismissBrushPenSettingPopup() {
        Log.d(TAG, "dismissBrushPenSettingPopup");

        if (mBrushPenSettingPopup != null && (mBrushPenSettingPopup.getVisibility() == View.VISIBLE)) {
            mIsDismissPopupCalled = true;
            mBrushPenSettingPopup.setVisibility(View.GONE);
            mBrushPenSettingPopup = null;
        }

        if (mBrushColorView != null && mBrushColorView.isDialogShowing()) {
            mBrushColorView.dismissDialog();
        }

    }

    /**
     * When leaving the eraser or smudge, the strip is set to eraser mode and the pen is selected
     * without opening a popup. Otherwise the brush is skipped when mPenList lacks it, and the
     * popup opens when the tapped pen is already current. Index errors from the plugin list, such
     * as those from an unknown name, are logged and swallowed.
     */
    private void penSelectByName(String penName) {
        Log.d(TAG, "penSelectByName name=" + penName);
        if (mSettingInfo.name.equals(ERASER_PEN_NAME) || mSettingInfo.name.equals(SMUDGE_PEN_NAME)) {
            requestLayoutDisable = false;
            mPenTypeLayout.setEraserMode();
            penSelection(penName);
            requestLayout();
            return;
        }

        try {
            if (!(penName.equals(BRUSH_PEN_NAME))
                    || mPenList.contains(BRUSH_PEN_NAME)) {
                // && binds tighter than ||, so the popup opens when the strip is neither expanded
                // nor animating, or when DEVICE_TYPE is 1.
                if ((penName.equals(mSettingInfo.name))
                        && (!mIsPenExpanded && !isTransitionStart || DEVICE_TYPE == 1)) {
                    if (mIsDismissPopupCalled) {
                        Log.d(TAG, "penSelectIndex - Not show mBrushPenSettingPopup");
                        return;
                    }
                    Log.d(TAG, "penSelectIndex - show mBrushPenSettingPopup visible");
                    showBrushSettingDialog();
                }
                requestLayoutDisable = false;
                penSelection(penName);
                requestLayout();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an accessibility description: the color or brush string, chosen by isExpand, followed
     * by the toggle and double-tap strings joined with ", " when isTalkback is set, as in "A, B,
     * C".
     */
    private void setBrushHandleContentDescription(View v, boolean isExpand, boolean isTalkback) {
        String rtnStr = "";

        if (isExpand) {
            String showStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_show_color);
            String toggleSwitchStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_toggle_switch);
            String dbTapStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_show_color_double_tap);
            rtnStr = rtnStr + showStr;
            if (isTalkback) {
                rtnStr = rtnStr + ", " + toggleSwitchStr + ", " + dbTapStr;
            }
        } else {
            String showStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_show_brush);
            String toggleSwitchStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_toggle_switch);
            String dbTapStr
                    = mPenContext.getResources().getString(R.string.pen_string_handler_show_color_double_tap);
            rtnStr = rtnStr + showStr;
            if (isTalkback) {
                rtnStr = rtnStr + ", " + toggleSwitchStr + ", " + dbTapStr;
            }
        }
        Log.d(TAG, "setBrushHandleContentDescription = " + rtnStr + ", isTalkback=" + isTalkback);
        v.setContentDescription(rtnStr);
    }

    @TargetApi(16)
    private void penTypeLayout() {

        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();

        for (String str : mPenNameList) {
            Iterator<SpenPenPluginInfo> pitr = mPenPluginInfoList.iterator();
            while (pitr.hasNext()) {
                SpenPenPluginInfo penPluginInfo = pitr.next();
                if (penPluginInfo.getPenName().equals(str)) {
                    if (!(penPluginInfo.getPenName().equals(BRUSH_PEN_NAME))) {
                        mPenList.add(penPluginInfo.getPenName());
                    }
                    if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)
                            || penPluginInfo.getPenPluginObject() != null) {
                    } else {
                        Log.i(TAG, "pen is not loaded : " + penPluginInfo.getPenName());
                        mPenPluginManager.loadPenPlugin(mPenContext, penPluginInfo.getPenName());
                        if (penPluginInfo.getPenPluginObject() != null) {
                            int color = penPluginInfo.getPenPluginObject().getColor();
                            Log.i(TAG, "color=" + color + " : " + penPluginInfo.getPenName());
                            Log.d(TAG, "penTypeLayout setColorFilter="
                                    + color + ", name=" + penPluginInfo.getPenName());

                        }
                    }
                }
            }
        }
        View penFocusedCursor = new View(mPenContext);
        RelativeLayout.LayoutParams mFocusedCursor = new RelativeLayout.LayoutParams(
                PALETTE_PEN_TYPE_BUTTON_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
        penFocusedCursor.setLayoutParams(mFocusedCursor);
        penFocusedCursor.setBackgroundResource(R.drawable.snote_popup_pensetting_focused);
        penFocusedCursor.setVisibility(GONE);

        LayoutInflater mLayoutInflater =
                (LayoutInflater) mPenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPenTypeLayout = new SpenBrushPenTypeLayout(mPenContext);
        // A generated id lets bodyLayout place the color view END_OF the strip.
        mPenTypeLayout.setId(View.generateViewId());
        mPenTypeLayout.setPlugInManager(mPenPluginManager);

        mPenTypeLayout.setOnPenClickListener(mPenTypeLayoutClickListenter);

        // Strip layout 1 goes with DEVICE_TYPE 0, and layout 2 with every other value.
        if (DEVICE_TYPE == 0) {
            mPenTypeLayout.setLayout(1);
        } else {
            mPenTypeLayout.setLayout(2);
        }

        int penLayoutWidth =
                PALETTE_PEN_TYPE_LAYOUT_WIDTH - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
        RelativeLayout.LayoutParams mPenTypeLayoutParams =
                new RelativeLayout.LayoutParams(penLayoutWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        mPenTypeLayoutParams.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
        mPenTypeLayout.setLayoutParams(mPenTypeLayoutParams);

        mPenTypeSettingLayoutTalkback
                = (RelativeLayout) mPenTypeLayout.findViewById(
                R.id.drawing_brush_type_setting_layout_talkback);

        ImageButton mButtonImage = (ImageButton) mPenTypeLayout.findViewById(
                R.id.drawing_brush_type_setting_layout_airview);

        // The hidden image button is removed from accessibility, focus and clicks, and the overlay
        // is brought to the front above the strip's other children.
        mButtonImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mButtonImage.setFocusable(false);
        mButtonImage.setFocusableInTouchMode(false);
        mButtonImage.setClickable(false);

        mPenTypeSettingLayoutTalkback.setClickable(false);
        mPenTypeSettingLayoutTalkback.bringToFront();

        // In initView mIsPenExpanded is false for DEVICE_TYPE 0, so the overlay is visible after
        // construction in every case.
        if (mIsPenExpanded && DEVICE_TYPE == 0) {
            mPenTypeSettingLayoutTalkback.setVisibility(View.GONE);
        } else {
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new list holding the same names, so callers can't change mPenList.
     */
    public ArrayList<String> getPenList() {
        ArrayList<String> penNameList = new ArrayList<>();

        for (int i = 0; i < mPenList.size(); i++) {
            String penName = mPenList.get(i);
            penNameList.add(penName);
        }
        return penNameList;
    }

    /**
     * Returns the position in mPenNameList, or -1 when the name is absent. setInfo uses it as the
     * supported-pen check.
     */
    private int getPenNameIndex(String penName) {
        for (int i = 0; i < mPenNameList.length; i++) {
            if (mPenNameList[i].equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isChinesePen(String penPluginName) {
        boolean isChineBrushPen = false;
        if (penPluginName != null) {
            if (CHINESE_PEN_NAME.equals(penPluginName)) {
                isChineBrushPen = true;
            }
        }
        return isChineBrushPen;
    }

    /**
     * Returns early when the plugin manager or list is missing, when the name is unknown, or when
     * the plugin can't be loaded. Otherwise the strip is refreshed from mSettingInfo.
     */
    private void drawExpendImage(String penName) {
        if (mPenPluginManager == null || mPenPluginInfoList == null) {
            return;
        }
        int penNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);

        if (penNameIndex == -1) {
            return;
        }
        if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
            if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                return;
            }
        }
        updatePenMenu();
    }

    /**
     * Passes the whole of mSettingInfo to the strip, which shows the current pen and color from
     * it.
     */
    private void updatePenMenu() {
        mPenTypeLayout.setPenInfo(mSettingInfo);
    }

    /**
     * The core of pen selection. It resolves the name to a plugin index and loads the plugin, then
     * fills mSettingInfo from stored data on first use or from the plugin otherwise. It clamps the
     * size, pushes size, resolution, color and eraser flag to the plugin, and informs the canvas,
     * alpha tracking, spoid and strip. An unknown name makes the list lookup throw.
     */
    private void penSelection(String penName) {
        Log.d(TAG, "penSelection " + penName);
        if (mSettingInfo == null) {
            return;
        }
        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
            // If loading fails, the method returns after mSettingInfo.name has already been set to
            // the new pen.
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                return;
            }
        }

        if ((mPenDataList != null)
                && (mPenPluginInfoList.get(mPenNameIndex).isLoaded() == false)
                && (mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("") == false)) {
            int mdataCount = 0;
            boolean mDataFound = false;
            while (mdataCount < mPenDataList.size()) {
                if (mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                    mSettingInfo.color = mPenDataList.get(mdataCount).color;
                    if (mSettingInfo.name.contains("Pencil2")) {
                        mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                    }
                    mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    mSettingInfo.size = mPenDataList.get(mdataCount).size;
                    mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    mSettingInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                    mDataFound = true;
                    break;
                }
                ++mdataCount;
            }
            if (!mDataFound) {
                mSettingInfo.color =
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                // A default Pencil2 color gets alpha 50, and the adjusted color is also written
                // back to the plugin.
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
                }
                mSettingInfo.size =
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                mSettingInfo.isEraserEnabled =
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                        .getPenAttribute(4)) {
                    mSettingInfo.advancedSetting =
                            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            mSettingInfo.color =
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
            if (mSettingInfo.name.contains("Pencil2")) {
                mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            }
            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled =
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                    .getPenAttribute(4)) {
                mSettingInfo.advancedSetting =
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        }

        if (!(mPenPluginInfoList.get(mPenNameIndex).isLoaded())) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        float min = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float max = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();

        // Recorded so showBrushSettingDialog can give the popup the same range used for clamping
        // here.
        mMinPensize = min;
        mMaxPensize = max;

        Log.i(TAG, "penSelection canvas width = " + mCanvasSize + " : min / max = " + min + " / " + max);
        // mSetSize makes sure the plugin receives the size and resolution even when no clamp
        // applied. It receives them twice when both clamps fire.
        boolean mSetSize = false;
        if (Math.round(mCanvasSize * max / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * max / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
            mSetSize = true;
        }
        if (Math.round(mCanvasSize * min / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * min / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
            mSetSize = true;
        }
        if (mSetSize == false) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        }

        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
            // A color chosen while the eraser was active replaces the value just resolved, so it
            // carries over to the selected pen.
            if (isColorChangedWithEraser) {
                isColorChangedWithEraser = false;
                mSettingInfo.color = mChangedColorWithEraser;
            }
            if (!mSettingInfo.name.contains("Eraser")) {
                Log.e(TAG, "backup previous selected pen name " + penName);
                mPreviousSelectedPenName = penName;
            }
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        if (mSettingViewPenInterface != null) {
            if (mSettingInfo != null && mTempSettingInfo != null) {
                // mTempSettingInfo is refreshed here only when mIsSetPenList is set. Otherwise the
                // snapshot keeps the values setInfo last wrote.
                if (mIsSetPenList) {
                    mTempSettingInfo.name = mSettingInfo.name;
                    mTempSettingInfo.color = mSettingInfo.color;
                    mTempSettingInfo.size = mSettingInfo.size;
                    mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
                    mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
                }
            }
            mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        }
        // For attribute-1 pens, the alpha byte is kept for later color changes. 0x80FF0000 gives
        // (color >> 24) & 0xFF = 128, and Pencil2 pens always get 50.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                .getPenAttribute(1)) {
            if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            } else {
                mPenAlpha = (mSettingInfo.color >> 24) & 0xFF;
            }
        }

        if ((mColorPickerSetting != null) && (mColorPickerSettingShown)) {
            mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xff000000);
        }
        drawExpendImage(mSettingInfo.name);
    }

    /**
     * Wraps the shared plugin manager and caches its info list. The list is fetched again in
     * penTypeLayout.
     */
    private void initPenPlugin(Context context) {
        mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Sets canvas view that will apply pen plug-in.
     *
     * @param canvasView canvas view
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        Log.d(TAG, "setCanvasView");
        if (canvasView == null) {
            return;
        }

        ((SpenSettingViewPenInterface) canvasView).setBackgroundColorChangeListener(this,
                new SpenSettingViewPenInterface.SpenBackgroundColorChangeListener() {
                    @Override
                    public void onChanged(boolean transparent) {
                    }
                });

        if (mSettingViewInterface == null) {
            mSettingViewInterface = canvasView;
            mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;
            if (mIsUsedDisplaySize != -1) {
                mCanvasSize = mIsUsedDisplaySize;
            } else if (mDisplayMetrics != null) {
                if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                    mCanvasSize = mDisplayMetrics.widthPixels;
                } else {
                    mCanvasSize = mDisplayMetrics.heightPixels;
                }

                if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                        || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                    mCanvasSize = SCREEN_WIDTH_WQHD;
                }
            } else {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }

            Log.i(TAG, "setCanvasView canvas width = " + mCanvasSize);
        } else {
            mSettingViewInterface = canvasView;
            mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;
            if (mSettingInfo != null) {
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = ((mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
                }
                mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
        }

        // Data from setPenInfoList takes priority, so stored preferences are not loaded over it.
        if (!mIsUserDataSet) {
            loadPreferences();
        } else {
            Log.d(TAG, "user data is set - not loadPreferences");
        }

        if ((mSettingViewPenInterface != null) && (mSettingInfo != null)) {
            setEraserInfoToCanvas();
            mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            SpenSettingPenInfo colorInfo = new SpenSettingPenInfo();
            // A stored color status of -1 counts as absent, and a fixed default color is used
            // instead.
            if (mSettingStatusSharedPreferencesManager != null
                    && mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_COLOR_STATUS_KEY) != -1) {
                colorInfo.color =
                        mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_COLOR_STATUS_KEY);
            } else {
                colorInfo.color = 0xffed0000;
            }
        }
    }

    /**
     * Sets the size of canvas layout.
     *
     * @param displaySize canvas layout size(pixel)
     * @see #getDisplaySize()
     */
    public void setDisplaySize(int displaySize) {
        Log.d(TAG, "setDisplaySize =" + displaySize);
        // Pins the canvas size for all later derivations. Passing -1 turns the derivation back on,
        // but mCanvasSize holds -1 until the next method that recomputes it runs.
        mCanvasSize = displaySize;
        mIsUsedDisplaySize = displaySize;
    }

    /**
     * Gets the size of canvas layout.
     *
     * @return canvas layout size(pixel)
     * @see #setDisplaySize(int)
     */
    public int getDisplaySize() {
        Log.d(TAG, "getDisplaySize =" + mCanvasSize);
        return mCanvasSize;
    }

    /**
     * Gets the pen information to be used by canvas.
     *
     * @return the current pen information.
     * @see #setInfo(SpenSettingPenInfo)
     */
    public SpenSettingPenInfo getInfo() {
        // Returns the live object itself, so changes made by the caller change this panel's state
        // without any plugin or canvas update.
        return mSettingInfo;
    }

    /**
     * Sets the pen information to be used by canvas.
     *
     * @param settingInfo the pen information to be used by canvas.
     * @see #getInfo()
     */
    public void setInfo(SpenSettingPenInfo settingInfo) {
        if (settingInfo == null || settingInfo.name == null) {
            throw new IllegalArgumentException("E_INVALID_ARG "
                    + ": parameter 'settingInfo' is null.");
        }
        if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
            return;
        }

        // Names missing from mPenNameList are ignored, except ERASER_PEN_NAME. SMUDGE_PEN_NAME is
        // not in the list, so it is ignored here.
        if ((getPenNameIndex(settingInfo.name)) == -1) {
            if (!settingInfo.name.equals(ERASER_PEN_NAME)) {
                Log.d(TAG, "Not supported in PenSetting. (name=" + settingInfo.name + ")");
                return;
            }
        }
        int alpha = ((settingInfo.color >> 24) & 0xFF);
        // A fully transparent color is replaced. The highlight pen keeps its RGB with alpha 1, so
        // 0x00FF0000 becomes 0x01FF0000; every other pen becomes 0xFF000000.
        if (alpha == 0) {
            if (HIGHRIGHT_PEN_NAME.equals(settingInfo.name)) {
                settingInfo.color = Color.argb(1, Color.red(settingInfo.color), Color.green(settingInfo.color), Color.blue(settingInfo.color));
            } else {
                settingInfo.color = Color.rgb(0, 0, 0);
            }
        }
        if (settingInfo.name.contains("Pencil2")) {
            settingInfo.color = ((settingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24));
        }
        int penNameIndex = mPenPluginManager.getPenPluginIndexByPenName(settingInfo.name);
        // When the resolved index equals the brush's index and mPenList lacks the brush, the
        // fountain pen's index and name are used instead.
        if (penNameIndex ==
                mPenPluginManager.getPenPluginIndexByPenName(BRUSH_PEN_NAME)
                && !mPenList.contains(BRUSH_PEN_NAME)) {
            penNameIndex = mPenPluginManager.getPenPluginIndexByPenName(FOUNTAIN_PEN_NAME);
            if (mPenPluginInfoList != null) {
                settingInfo.name = mPenPluginInfoList.get(penNameIndex).getPenName();
            }
        }
        if (penNameIndex < 0 || mSettingInfo == null || mPenPluginInfoList == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'SettingPenInfo.name'"
                    + " is incorrect.");
        }
        mSettingInfo.color = settingInfo.color;
        mSettingInfo.isCurvable = settingInfo.isCurvable;
        mSettingInfo.name = settingInfo.name;
        mSettingInfo.size = settingInfo.size;
        mSettingInfo.advancedSetting = settingInfo.advancedSetting;
        mSettingInfo.isEraserEnabled = settingInfo.isEraserEnabled;
        Log.d(TAG, "setInfo: name:" + settingInfo.name
                + " color:" + settingInfo.color + " size:" + settingInfo.size + ", isEraserMode:" + settingInfo.isEraserEnabled);

        // The snapshot that onVisibilityChanged restores when the panel hides in movable mode.
        if (mTempSettingInfo != null) {
            mTempSettingInfo.name = mSettingInfo.name;
            mTempSettingInfo.color = mSettingInfo.color;
            mTempSettingInfo.size = mSettingInfo.size;
            mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
            mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
        }
        mPenNameIndex = penNameIndex;
        // If the plugin can't be loaded, the method returns with mSettingInfo already updated but
        // nothing applied to a plugin.
        if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, settingInfo.name);
            if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                return;
            }
        }
        float min = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float max = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();

        mMinPensize = min;
        mMaxPensize = max;

        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        Log.i(TAG, "setInfo canvas width = " + mCanvasSize);
        if (Math.round(mCanvasSize * max / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * max / SCREEN_UNIT);
        }
        if (Math.round(mCanvasSize * min / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round(mCanvasSize * min / SCREEN_UNIT);
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }
        // mPenAlpha comes from the incoming color after the zero-alpha and Pencil2 adjustments
        // above.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                .getPenAttribute(1)) {
            mPenAlpha = ((settingInfo.color >> 24) & 0xFF);
            if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            }
        }
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                .getPenAttribute(4)) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                    .setAdvancedSetting(mSettingInfo.advancedSetting);
        }
        if (!(mPenPluginInfoList.get(mPenNameIndex).isLoaded())) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        // Drawing pens become the previous pen and are sent to the canvas as a copy. mSettingInfo
        // is then replaced by whatever getPenSettingInfo returns. The strip is updated, and the
        // color view only when its color differs.
        if (!mSettingInfo.name.equals(ERASER_PEN_NAME)
                && !mSettingInfo.name.equals(SMUDGE_PEN_NAME)) {
            if (!mSettingInfo.name.contains("Eraser")) {
                mPreviousSelectedPenName = mSettingInfo.name;
            }
            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo settingPenInfo = new SpenSettingPenInfo();
                if (settingPenInfo != null) {
                    settingPenInfo.color = mSettingInfo.color;
                    settingPenInfo.isCurvable = mSettingInfo.isCurvable;
                    settingPenInfo.name = mSettingInfo.name;
                    settingPenInfo.size = mSettingInfo.size;
                    settingPenInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
                    settingPenInfo.advancedSetting = mSettingInfo.advancedSetting;
                    mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                    mSettingInfo = mSettingViewPenInterface.getPenSettingInfo();
                }
            }
            updatePenMenu();


            if (mBrushColorView.getColor() != mSettingInfo.color) {
                mBrushColorView.setColor(mSettingInfo.color);
            }
        } else {
            // For the eraser and smudge, the strip switches to eraser mode and the canvas gets a
            // copy. mSettingInfo keeps its object, and the color view is not changed.
            mPenTypeLayout.setEraserMode();
            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo settingPenInfo = new SpenSettingPenInfo();
                if (settingPenInfo != null) {
                    settingPenInfo.color = mSettingInfo.color;
                    settingPenInfo.isCurvable = mSettingInfo.isCurvable;
                    settingPenInfo.name = mSettingInfo.name;
                    settingPenInfo.size = mSettingInfo.size;
                    settingPenInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
                    settingPenInfo.advancedSetting = mSettingInfo.advancedSetting;
                    mSettingViewPenInterface.setPenSettingInfo(settingPenInfo);
                }
            }
        }
        if (mColorPickerSetting != null) {
            mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xff000000);
        }
    }

    /**
     * Sets the preset pen information. <br>
     * The pen information added by developer has top priority.
     *
     * @param infoList the preset pen information.
     */
    public void setPenInfoList(List<SpenSettingPenInfo> infoList) {
        // Stores the caller's list itself, without copying, as the pen data used for first-time
        // selections, and marks user data as set. Each entry is also applied at once to plugins
        // that already have an object; the rest are applied when penSelection first loads them.
        // Failures on one entry are logged and the loop goes on.
        Log.d(TAG, "setPenInfoList");
        if (infoList != null) {
            mPenDataList = infoList;
            mIsUserDataSet = true;
            for (int i = 0; i < mPenDataList.size(); i++) {
                mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenDataList.get(i).name);

                if (mPenNameIndex >= 0) {
                    SpenPenInterface penPlugin = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();
                    if (penPlugin != null) {
                        try {
                            if (mPenDataList.get(i).name.contains("Pencil2")) {
                                int color = mPenDataList.get(i).color & 0x00FFFFFF;
                                color = (color | (PENCIL2_ALPHA_VALUE << 24));
                                penPlugin.setColor(color);
                            } else {
                                penPlugin.setColor(mPenDataList.get(i).color);
                            }

                            penPlugin.setSize(mPenDataList.get(i).size);
                            // Uses the current mCanvasSize, which is still 1440 unless
                            // setDisplaySize or setCanvasView ran earlier.
                            penPlugin.setScreenResolution(mCanvasSize, mCanvasSize);

                            if (penPlugin.getPenAttribute(4)) {
                                penPlugin.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
                            }
                            if (penPlugin.getPenAttribute(3)) {
                                penPlugin.setCurveEnabled(mPenDataList.get(i).isCurvable);
                            }

                            if (!mPenDataList.get(i).name.contains("Eraser")) {
                                penPlugin.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "setPenInfoList Pendata --- name: " + mPenDataList.get(i).name
                            + ", color: " + mPenDataList.get(i).color + ", size: " + mPenDataList.get(i).size + ", isEraserMode=" + mPenDataList.get(i).isEraserEnabled);
                }
            }
        }
    }

    /**
     * Sets the listener that is notified of brush pen setting events.
     *
     * @param loggingListener Implemented methods of this interface will be called
     *                        when the brush pen setting layout has changed.
     */
    public void setGSIMLoggingListener(GSIMLoggingListener loggingListener) {
        // A null listener is ignored, so only close() clears it.
        if (loggingListener != null) {
            mGSIMLoggingListener = loggingListener;
        }
    }

    /**
     * Sets the visibility of this layout.
     *
     * @param visibility {@link #VISIBLE} or {@link #GONE}
     */
    @Override
    public void setVisibility(int visibility) {
        // On the first visible show the images are loaded lazily. The color picker is always
        // dismissed, restoring the canvas tool actions, before the visibility changes. After
        // close(), GONE still works, but VISIBLE hits a null loader, and that exception is caught
        // before super runs.
        Log.d(TAG, "setVisibility: " + visibility);
        try {
            if (visibility == View.VISIBLE && !mImageLoader.mLoaded) {
                mImageLoader.loadImage();
                if (isPenImageChanged) {
                    isPenImageChanged = false;
                }
            }
            dismissColorPicker();
            super.setVisibility(visibility);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    /**
     * Rotates the pen list of the Pen pop-up.
     *
     * @param angle To be rotated angle, 0 or 180.
     * @return true if Pen pop-up is rotated.
     */
    public boolean setPenDegree(int angle) {
        // Only 0 and 180 are accepted. The strip is rotated about its horizontal axis, which flips
        // it vertically.
        boolean isRotatedPenType = false;

        if (mPenTypeLayout == null) {
            return false;
        }
        if (angle == 0 || angle == 180) {
            mPenTypeLayout.setRotationX(angle);
            isRotatedPenType = true;
        } else {
            isRotatedPenType = false;
        }
        return isRotatedPenType;
    }

    /**
     * Rotates the color selector of the Pen pop-up.
     *
     * @param angle To be rotated angle.
     * @return true if Color Slector is rotated.
     */
    public boolean setSelectorDegree(int angle) {
        if (mBrushColorView != null) {
            return mBrushColorView.setSelectorDegree(angle);
        }
        return false;
    }

    /**
     * Rotates pen list layout and color selector layout to opposite direction. <br>
     * If the mode is portrait, two sublayouts will be located vertical. <br>
     * If the mode is landscape, two sublayouts will be located horizontally.
     *
     * @param mode It can be one of the following.<br>
     *             Configuration#ORIENTATION_PORTRAIT<br>
     *             Configuration#ORIENTATION_LANDSCAPE<br>
     */
    public void setOrientationMode(int mode) {
        // Portrait leaves the strip at 0 degrees and anything else flips it by 180. The color view
        // gets the same mode, and the focus chain is rebuilt for the new order.
        Log.d(TAG, "setOrientationMode=" + mode);
        mOrientation = mode;
        mPenTypeLayout.setRotationX((mOrientation == Configuration.ORIENTATION_PORTRAIT)
                ? 0.0f : 180.0f);
        mBrushColorView.setOrientationMode(mOrientation);
        setChildFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            if (this.getVisibility() == View.VISIBLE) {
                if (mIsRotated2) {
                    mIsRotated2 = false;
                    onSizeChanged(w, mMovableRect.height(), oldw, oldh);
                    this.requestLayout();
                } else {
                    requestLayoutDisable = false;
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                    super.onSizeChanged(w, h, oldw, oldh);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Opens the popup for the current pen and does nothing if a popup is already visible. The
     * eraser gets the eraser layout and every other pen gets the setting layout. Each layout is
     * built lazily with the canvas's context, the change listener and any stored layout params.
     * The current pen info and orientation are then pushed, and the popup is attached to the
     * canvas if needed and shown.
     */
    private void showBrushSettingDialog() {
        if (mSettingInfo == null) {
            return;
        }
        if (mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == VISIBLE) {
            return;
        }

        dismissColorPicker();

        if (mSettingInfo.name.equals(ERASER_PEN_NAME)) {
            if (mBrushPenEraserLayout == null) {
                mBrushPenEraserLayout
                        = new SpenBrushPenEraserLayout(mCanvasLayout.getContext(),
                        mSettingViewPenInterface, mPenPluginManager);
                mBrushPenEraserLayout.setOnChangedListener(mBrushPenSettingChangedListener);
                mBrushPenEraserLayout.setEraserListener(mBrushPenSettingClearAllListener);
                if (mEraserLayoutParams != null) {
                    mBrushPenEraserLayout.setLayoutParams(mEraserLayoutParams);
                }
            }

            mBrushPenSettingPopup = mBrushPenEraserLayout;
        } else {
            if (mBrushPenSettingLayout == null) {
                mBrushPenSettingLayout
                        = new SpenBrushPenSettingLayout(mCanvasLayout.getContext(),
                        mSettingViewPenInterface, mPenPluginManager);
                mBrushPenSettingLayout.setOnChangedListener(mBrushPenSettingChangedListener);
                if (mSettingLayoutParams != null) {
                    mBrushPenSettingLayout.setLayoutParams(mSettingLayoutParams);
                }
                if (DEVICE_TYPE == 0) {
                    // On DEVICE_TYPE 0 one pen list view is shared across popups. It is detached
                    // from its old parent first, because Android throws IllegalStateException when
                    // a view that still has a parent is added elsewhere.
                    if (mPenListView == null) {
                        mPenListView
                                = new SpenBrushPenTypeListView(mCanvasLayout.getContext(),
                                mPenPluginManager);
                        mPenListView.addOnPenSelectionListener(
                                new SpenBrushPenTypeListView.OnPenSelectionListener() {
                                    @Override
                                    public void onPenSelected(String name, int type) {
                                        Log.d(TAG, "onPenSelected : " + name);
                                        penSelection(name);
                                        setInfo(mSettingInfo);
                                        mPenListView.setPenType(mSettingInfo.name, mSettingInfo.color);
                                        if (mBrushPenSettingPopup != null) {
                                            mBrushPenSettingPopup.setPenInfo(mSettingInfo
                                                    , mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);
                                        }
                                    }
                                });
                    } else {
                        if (mPenListView.getParent() != null) {
                            ((ViewGroup) mPenListView.getParent()).removeView(mPenListView);
                        }
                    }

                    mBrushPenSettingLayout.addPenListView(mPenListView);
                }
            }

            mBrushPenSettingPopup = mBrushPenSettingLayout;
        }

        mBrushPenSettingPopup.setPenInfo(mSettingInfo, mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);
        if (DEVICE_TYPE == 0 && mBrushPenSettingPopup == mBrushPenSettingLayout
                && mPenListView != null) {
            mPenListView.setPenType(mSettingInfo.name, mSettingInfo.color);
        }
        mBrushPenSettingPopup.setOrientationMode(mOrientation);
        // A popup hidden by dismissBrushPenSettingPopup is still attached, so it is not added a
        // second time.
        if (mBrushPenSettingPopup.getParent() == null) {
            mCanvasLayout.addView(mBrushPenSettingPopup);
        }

        mBrushPenSettingPopup.setVisibility(View.VISIBLE);
        // The open event is logged for drawing pens only.
        if (!mSettingInfo.name.contains("Eraser")) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onBrushSettingOpen();
            }
        }
    }

    /**
     * Returns null when there is no plugin manager or the name resolves to a negative index.
     */
    private SpenPenPluginInfo getDrawingPenPluginInfo(String penName) {
        SpenPenPluginInfo penPluginInfo = null;
        if (mPenPluginManager == null) {
            return penPluginInfo;
        }
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        if (penIndex < 0) {
            return penPluginInfo;
        }
        penPluginInfo = mPenPluginInfoList.get(penIndex);
        return penPluginInfo;
    }

    /**
     * Sends the focus down to brush pen setting view.
     *
     * @param turnFocusId The id of next view which will get focus.
     */
    public void setNextDownFocus(int turnFocusId) {
        // Stores the id and rebuilds the focus chain at once, as setNextFocus does.
        Log.d(TAG, "setNextDownFocus id=" + turnFocusId);
        mNextDownFocusId = turnFocusId;
        setChildFocus();
    }

    /**
     * Sends the focus up to brush pen setting view.
     *
     * @param turnFocusId The id of next view which will get focus.
     */
    public void setNextFocus(int turnFocusId) {
        Log.d(TAG, "setNextFocus id=" + turnFocusId);
        mNextFocusId = turnFocusId;
        setChildFocus();
    }

    /**
     * In portrait the strip's first item leads and the color view's picker button ends the chain;
     * any other orientation reverses this, matching the flipped strip.
     */
    public int getFirstFocusId() {
        return (mOrientation == Configuration.ORIENTATION_PORTRAIT)
                ? mPenTypeLayout.getFirstFocusId() : mBrushColorView.getPickerButtonId();
    }

    public int getLastFocusId() {
        return (mOrientation == Configuration.ORIENTATION_PORTRAIT)
                ? mBrushColorView.getPickerButtonId() : mPenTypeLayout.getFirstFocusId();
    }

    /**
     * Shows color picker window.
     */
    public void showColorPicker() {
        Log.d(TAG, "showColorPicker");
        if (mColorPickerSetting == null || mColorPickerSettingShown) {
            return;
        }

        int x = mColorPickerSetting.getPositionX();
        int y = mColorPickerSetting.getPositionY();
        mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
        mColorPickerSettingExitButton = null;
        mColorPickerSetting.close();
        initColorPickerSetting();
        mColorPickerSetting.setSpoidListener(mSpuitListener);
        mColorPickerSetting.setPosition(x, y);
        if (mSettingViewInterface != null) {
            mPreCanvasPenAction = mSettingViewInterface.getToolTypeAction(2);
            mPreCanvasFingerAction = mSettingViewInterface.getToolTypeAction(1);
            mPreCanvasMouseAction = mSettingViewInterface.getToolTypeAction(3);
            mColorPickerSetting.show();
            mColorPickerSettingShown = true;
            mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
            mSettingViewInterface.setToolTypeAction(2, 5);
            mSettingViewInterface.setToolTypeAction(1, 5);
            mSettingViewInterface.setToolTypeAction(3, 5);
            mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xff000000);
        }

    }

    /**
     * Hides color picker window.
     */
    public void hideColorPicker() {
        Log.d(TAG, "hideColorPicker");
        if (mColorPickerSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
            if (mSettingInfo != null) {
                int settingInfoColor = mSettingInfo.color;
                if (settingInfoColor != 0 && mSettingViewInterface != null
                        && mSettingViewPenInterface != null) {

                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
                    SpenSettingPenInfo settingInfo = mSettingViewPenInterface.getPenSettingInfo();
                    settingInfo.color = settingInfoColor;
                    mSettingViewPenInterface.setPenSettingInfo(settingInfo);

                }
            }
            mColorPickerSetting.hide();
            mColorPickerSettingShown = false;
        }
    }

    public boolean isColorPickerVisible() {
        return mColorPickerSettingShown;
    }

    /**
     * Hides color picker window.
     */
    public void dismissColorPicker() {
        Log.d(TAG, "dismissColorPicker");

        if ((mColorPickerSetting == null) || (!mColorPickerSettingShown)) {
            return;
        }
        if (mSettingViewInterface != null) {
            mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
            mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
            mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
        }
        mColorPickerSetting.hide();
        mColorPickerSettingShown = false;
        mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
    }

    /**
     * Shows color gradation popup
     */
    public void showColorGradationPopup() {
        Log.d(TAG, "showColorGradationPopup");
        if (mBrushColorView != null) {
            mBrushColorView.showDialog();
        }
    }

    private void setPenMaskColor(String penName, int color) {
    }

    @TargetApi(19)
    private void setTransition() {
        long duration = 400;
        mTransitionSet = new TransitionSet();
        mTransitionSet.addTransition(new ChangeBounds()
                .setDuration(duration).setInterpolator(
                        new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f)));
        mTransitionSet.addTransition(new Fade(Fade.OUT)
                .setDuration(duration).setInterpolator(
                        new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f)));
        mTransitionSet.addTransition(new Fade(Fade.IN)
                .setDuration(duration).setInterpolator(
                        new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f)));
        mTransitionSet.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // After close() the color view is null, so a transition ending late changes
                // nothing.
                if (mBrushColorView != null) {
                    if (mIsPenExpanded) {
                        if (!(mSettingInfo.name.contains("Eraser"))) {
                            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
                        }
                        mIsPenExpanded = false;
                        mBrushColorView.updateFocus();
                    } else {
                        mBrushColorView.updateFocus();
                    }
                    isTransitionStart = false;
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Sets layout params for child layout of this class.
     *
     * @param path   It can be one of the following <br>
     *               {@link #CHILD_TYPE_SETTINGS}<br>
     *               {@link #CHILD_TYPE_ERASER}<br>
     * @param params Layout params for child layout.
     */
    public void setChildLayoutParams(int path, RelativeLayout.LayoutParams params) {
        Log.d(TAG, "setChildLayoutParams() type=" + ((path == 1) ? "SETTING" : "ERASER"));
        Log.d(TAG, "layoutParams[" + params.width + "," + params.height + ","
                + (params.isMarginRelative() ? " MARGIN_RELATIVE" : " NOT_MARGIN_RELATIVE"));
        Log.d(TAG, "layoutParams[ start=" + params.getMarginStart()
                + ", end=" + params.getMarginEnd() + ", top=" + params.topMargin + ", bottom=" + params.bottomMargin + "]");
        if (params.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        if (params.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        if (path == CHILD_TYPE_SETTINGS) {
            mSettingLayoutParams = params;
            if (mBrushPenSettingLayout != null) {
                mBrushPenSettingLayout.setLayoutParams(mSettingLayoutParams);
            }
        } else if (path == CHILD_TYPE_ERASER) {
            mEraserLayoutParams = params;
            if (mBrushPenEraserLayout != null) {
                mBrushPenEraserLayout.setLayoutParams(mEraserLayoutParams);
            }
        }
    }

    /**
     * Scales the shorter display side by percentage / 1000. For example 1080 * 250 * 0.001 gives
     * 270. Without display metrics the result is 0.
     */
    private int getLayoutWidth(float percentage) {
        int dpi = 0;
        if (mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                dpi = mDisplayMetrics.widthPixels;
            } else {
                dpi = mDisplayMetrics.heightPixels;
            }
        }
        return (int) (dpi * percentage * 0.001);
    }

    /**
     * True only when the pen context's device-type resource is 0 and the activity context's is 1.
     */
    private boolean isDexModeInPhone() {
        int display_type
                = mActivityContext.getResources().getInteger(R.integer.common_device_type);
        int device_type = mPenContext.getResources().getInteger(R.integer.common_device_type);
        Log.d(TAG, "display_type = " + display_type + " device_type=" + device_type);
        return device_type == 0 && display_type == 1;
    }

    /**
     * Pairs a drawable with a pen name. close() drops both references so the drawable can be
     * released.
     */
    protected static class PenDrawable {
        private Drawable mDrawable;
        private String mName;

        protected PenDrawable(Drawable drawable, String name) {
            mDrawable = drawable;
            mName = name;
        }

        protected String getName() {
            return mName;
        }

        protected Drawable getImageDrawable() {
            return mDrawable;
        }

        protected void close() {
            mDrawable = null;
            mName = null;
        }
    }

    /**
     * Links the focus neighbors of the strip and the color view with each other and with the outer
     * ids. One of four argument layouts is chosen by orientation and layout direction, and -1
     * fills slots with no id. It reads mActivityContext, so calling it after close() throws.
     */
    private void setChildFocus() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mActivityContext.getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_LTR) {
                mPenTypeLayout.setFocus(mOrientation
                        , mBrushColorView.getFirstFocusId()
                        , -1, -1, mBrushColorView.getFirstFocusId(), mNextDownFocusId);
                mBrushColorView.setFocus(mNextFocusId
                        , mPenTypeLayout.getLastFocusId(), -1, mNextFocusId, mNextDownFocusId);
            } else {
                mPenTypeLayout.setFocus(mOrientation
                        , mBrushColorView.getFirstFocusId(), mBrushColorView.getFirstFocusId()
                        , -1, -1, mNextDownFocusId);
                mBrushColorView.setFocus(mNextFocusId, mNextFocusId
                        , -1, mPenTypeLayout.getLastFocusId(), mNextDownFocusId);
            }
        } else {
            if (mActivityContext.getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_LTR) {
                mPenTypeLayout.setFocus(mOrientation
                        , mNextDownFocusId
                        , -1, mBrushColorView.getLastFocusId(), mNextDownFocusId, -1);
                mBrushColorView.setFocus(mPenTypeLayout.getLastFocusId()
                        , -1, mNextFocusId, mNextDownFocusId, mPenTypeLayout.getLastFocusId());
            } else {
                mPenTypeLayout.setFocus(mOrientation
                        , mNextDownFocusId, mNextDownFocusId, mBrushColorView.getLastFocusId(), -1, -1);
                mBrushColorView.setFocus(mPenTypeLayout.getLastFocusId(), mNextDownFocusId
                        , mNextFocusId, -1, mPenTypeLayout.getLastFocusId());
            }
        }

    }

    /**
     * Restores the canvas actions and pen color when the spoid is visible and a nonzero color and
     * canvas are present. It then hides the spoid and, unlike hideColorPicker, also tells the
     * color view the picker is closed.
     */
    private final View.OnClickListener mExitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mColorPickerSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
                int settingInfoColor = mSettingInfo.color;
                if (settingInfoColor != 0 && mSettingViewInterface != null
                        && mSettingViewPenInterface != null) {

                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
                    SpenSettingPenInfo settingInfo = mSettingViewPenInterface.getPenSettingInfo();
                    settingInfo.color = settingInfoColor;
                    mSettingViewPenInterface.setPenSettingInfo(settingInfo);

                }
                mColorPickerSetting.hide();
                mColorPickerSettingShown = false;
                mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
            }
        }
    };

    /**
     * A callback interface for brush pen events.
     */
    public interface GSIMLoggingListener {

        void onSeekbarChanged(int type, int progress);

        void onSettingClose(int type);

        void onColorPickerUsage(int position);

        void onColorPickerSpuit();

        void onSpuitClosed();

        void onRecentColorSelected();

        void onColorSelected(int colorIndex);

        void onColorSelectType(int colorIndex);

        void onColorSwipe();

        void onColorPickerSelected();

        void onBrushSettingOpen();

        void onToolbarArrow(int position);

        void onColorCirclePressed();

        void onColorSeekBarPressed();

        void onHandlerTapped();
    }

    /**
     * A callback interface for brush pen eraser events.
     */
    public interface EventListener {
        void onClearAll();
    }
}
