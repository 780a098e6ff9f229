/*
 * Shows a two-page palette of sixteen color circles in a ViewFlipper with page indicator dots,
 * plus a button that opens a color picker popup, and reports every choice through ActionListener.
 * Taps on a circle, swipes on a page and colors coming back from the popup all update the shared
 * state mColor, mTableIndex and mSelectedItemIndex. They then move the selected cursor, flip to
 * the matching page when needed and rebuild the spoken labels. setColor lets the owner push a
 * color the same way without notifying the listener. updateFocus rewires keyboard focus links for
 * the visible page, and close releases views and listeners, after which the view must not be used.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenBrushColorView extends RelativeLayout {
    private static final String TAG = "SpenBrushColorView";
    /**
     * Highest color button index; there are COLOR_NUM_MAX + 1 = 16 buttons, indexed 0 to 15, and
     * index 15 is the slot treated specially in eraser mode.
     */
    private static final int COLOR_NUM_MAX = 15;
    /**
     * Buttons per page; index i lives on page i / 8 at position i % 8, so index 10 is page 1,
     * position 2.
     */
    private static final int COLOR_ITEM_NUM_MAX = 8;
    /**
     * Rows per page; updateFocus derives 8 / 2 = 4 buttons per row from it.
     */
    private static final int COLOR_ITEM_ROW_MAX = 2;
    /**
     * Pixel sizes read from dimension resources in the constructor: COLOR_SIZE sizes the selected
     * cursors, FOCUS_SIZE the focus circles, and FOCUS_MARGIN is how far a focus circle is shifted
     * up and toward the start edge from its button.
     */
    private int COLOR_SIZE;
    private int FOCUS_SIZE;
    private int FOCUS_MARGIN;
    /**
     * Number of color tables, one per page; it equals the row count only by value, giving two
     * tables of eight colors.
     */
    private static final int COLOR_TABLE_NUM = COLOR_ITEM_ROW_MAX;
    /**
     * Values passed to ActionListener.onColorSelectType: 0 when a palette button is tapped, 1 when
     * the color comes from the picker popup.
     */
    private static final int TYPE_COLOR_SELECTOR = 0;
    private static final int TYPE_COLOR_PICKER = 1;
    private static final int SMALLEST_WIDTH_TABLET = 768;
    /**
     * Static, so it is shared by every instance; when true, button 15 switches the listener into
     * eraser mode instead of applying a color, and setColorTable leaves its layout background
     * untouched.
     */
    private static boolean isEraserPenMode = false;
    /**
     * Current color; setColor forces it opaque, while colors from a table or from the popup are
     * stored as given.
     */
    private int mColor = Color.WHITE;
    private int[][] mColorTableSet = null;
    private String[][] mColorTableSetStringName = null;
    /**
     * Per-button accessibility labels indexed [page][position], rebuilt by
     * setColorContentDescritionTableSet.
     */
    protected String[][] mColorContentDescritionTableSet = null;
    /**
     * Index 0 to 15 of the button whose color matches mColor, or -1 when the color is in neither
     * table; it decides which button is labelled as selected.
     */
    private int mSelectedItemIndex = 0;
    /**
     * Visible page, 0 or 1; it must stay in step with the ViewFlipper's displayed child, so every
     * page switch in this class changes both together.
     */
    private int mTableIndex = 0;
    /**
     * Owner callbacks; may be null, and every call site checks it before calling.
     */
    private ActionListener mActionListener = null;
    private View mBtFocusLeftView = null;
    private int mBtFocusLeftViewId = -1;
    private boolean mIsDismissCalled = false;
    /**
     * Set by the owner; when true, showDialog first asks the listener to dismiss the spuit before
     * opening a new popup.
     */
    private boolean mColorPickerSettingShown = false;
    private boolean mIsTabletMode = false;
    private RelativeLayout mTotalLayout;
    private int mNextFocusId = -1;
    /**
     * Shows the picker button's separate focus image only while the button holds focus.
     */
    private View.OnFocusChangeListener mPickerBtnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPickerButtonFocus.setVisibility(View.VISIBLE);
            } else {
                mPickerButtonFocus.setVisibility(View.GONE);
            }
        }
    };

    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Notifies the listener and then opens the popup; showDialog ignores the tap if a popup is
     * already showing.
     */
    private final View.OnClickListener mColorPickerClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick colorPicker");

            if (mActionListener != null) {
                mActionListener.onColorPickerSelected();
            }
            showDialog();
        }
    };

    /**
     * Sixteen color buttons: slots 0 to 7 come from the first page and 8 to 15 from the second;
     * filled in setColorTable and nulled by close.
     */
    private RelativeLayout[] mColorButton;
    /**
     * Finds which of the 16 buttons was tapped, reports it one-based (button 0 gives
     * onColorSelected(1)), moves the visible page's selected cursor onto it, updates labels and
     * applies its color.
     */
    private final View.OnClickListener mColorClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is shared by all 16 buttons, so the loop compares the clicked view with
            // each slot to recover its index.
            for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
                if (!view.equals(mColorButton[i])) {
                    continue;
                }

                // Index and source type are reported before the color itself.
                if (mActionListener != null) {
                    mActionListener.onColorSelected(i + 1);
                    mActionListener.onColorSelectType(TYPE_COLOR_SELECTOR);
                }

                // The cursor takes the tapped button's own LayoutParams, so it lands at the same
                // position and size inside the palette.
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The cursor is chosen by the visible page rather than by the index, since only
                // buttons on the shown page can be tapped.
                if (mTableIndex == 0) {
                    mColorSelectedCursor1.setVisibility(VISIBLE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor1.setLayoutParams(mLayoutParams);
                    colorSelectAnimation(mColorSelectedCursor1);
                } else if (mTableIndex == 1) {
                    mColorSelectedCursor2.setVisibility(VISIBLE);
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor2.setLayoutParams(mLayoutParams);
                    colorSelectAnimation(mColorSelectedCursor2);
                } else {
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(VISIBLE);
                }
                // Recorded before the labels are rebuilt so the tapped button is announced as
                // selected; the two accessibility events make a screen reader move to it again and
                // read the new label.
                mSelectedItemIndex = i;
                SpenBrushColorView.this.setColorContentDescritionTableSet();
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                Log.d(TAG, "color click index=" + i);
                // Maps the flat index onto the tables, e.g. i = 13 reads mColorTableSet[1][5].
                mColor = mColorTableSet[(i) / COLOR_ITEM_NUM_MAX][(i) % COLOR_ITEM_NUM_MAX];
                // eraser
                if (i < COLOR_NUM_MAX || (i == COLOR_NUM_MAX && !isEraserPenMode)) {
                    Log.d(TAG, "onClick color=" + mColor);
                    if (mActionListener != null) {
                        mActionListener.onColorChanged(mColor);
                    }
                }
                // In eraser mode, buttons 0 to 14 turn eraser off and apply the color, while
                // button 15 only turns eraser on and reports no color; outside eraser mode every
                // button just reports its color above.
                if (isEraserPenMode) {
                    if (i < COLOR_NUM_MAX) {
                        Log.d(TAG, "color click - change to color mode");
                        Log.d(TAG, "onClick color=" + mColor);
                        if (mActionListener != null) {
                            mActionListener.onEraserEnabled(false);
                            mActionListener.onColorChanged(mColor);
                        }
                    } else {
                        Log.d(TAG, "color click - change to eraser mode");

                        if (mActionListener != null) {
                            mActionListener.onEraserEnabled(true);
                        }
                    }
                }
                // Stops at the first match, since each view sits in one slot.
                break;
            }
        }
    };

    /**
     * Receives colors chosen in the popup: reports the picker as the source, applies the color
     * (leaving eraser mode if it was on), then looks the color up in both tables so the palette
     * reflects it.
     */
    private final SpenColorPickerPopup.ColorPickerChangedListener mColorPickerGradientChangedListener = new SpenColorPickerPopup.ColorPickerChangedListener() {
        @Override
        public void onColorChanged(final int color) {
            if (mActionListener != null) {
                mActionListener.onColorSelectType(TYPE_COLOR_PICKER);
            }

            Log.d(TAG, "color picker changed color=" + color);
            mColor = color;
            // eraser
            if (isEraserPenMode) {
                Log.d(TAG, "color picker - change to color mode");
                if (mActionListener != null) {
                    mActionListener.onEraserEnabled(false);
                    mActionListener.onColorChanged(color);
                }
            } else if (mActionListener != null) {
                mActionListener.onColorChanged(color);
            }
            // All cursors are hidden first; the loop below leaves at most one of them visible.
            mColorSelectedCursor1.setVisibility(GONE);
            mColorSelectedCursor2.setVisibility(GONE);
            mPickerSelectedCursor.setVisibility(GONE);
            // check index
            for (int i = 0; i < COLOR_NUM_MAX + 1; ++i) {
                // col 1~8
                if (i < COLOR_ITEM_NUM_MAX && mColor == mColorTableSet[0][i]) {
                    // Exact match against the first table, alpha included: the cursor moves onto
                    // that button and the palette flips back to page 0 if page 1 is showing. Only
                    // the first matching index wins because of the break.
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i]
                            .getLayoutParams();
                    mColorSelectedCursor1.setVisibility(VISIBLE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor1.setLayoutParams(mLayoutParams);
                    if (mTableIndex == 1) {
                        Animation showIn2 = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                                R.anim.brush_color_slide_in_left_to_right);
                        mPalleteflipper.setInAnimation(showIn2);
                        mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                                R.anim.brush_color_slide_out_left_to_right);
                        // showPrevious with left-to-right slides returns the flipper to the first
                        // page before the page index and dots are reset.
                        mPalleteflipper.showPrevious();
                        mTableIndex = 0;
                        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                    }
                    mSelectedItemIndex = i;
                    break;
                } else if (i >= COLOR_ITEM_NUM_MAX && mColor == mColorTableSet[1][i - COLOR_ITEM_NUM_MAX]) { // col9~16
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i]
                            .getLayoutParams();
                    mColorSelectedCursor2.setVisibility(VISIBLE);
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor2.setLayoutParams(mLayoutParams);
                    if (mTableIndex == 0) {
                        Animation showIn = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                                R.anim.brush_color_slide_in_right_to_left);
                        mPalleteflipper.setInAnimation(showIn);
                        mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                                R.anim.brush_color_slide_out_right_to_left);
                        mPalleteflipper.showNext();
                        mTableIndex = 1;
                        mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                    }
                    mSelectedItemIndex = i;

                    break;
                }
                // Reached for each non-matching index; a later match overwrites these, so they
                // only remain when no table entry equals the color, leaving the picker cursor
                // shown and no button selected.
                mColorSelectedCursor1.setVisibility(GONE);
                mColorSelectedCursor2.setVisibility(GONE);
                mPickerSelectedCursor.setVisibility(VISIBLE);
                mSelectedItemIndex = -1;
            }
            // Runs after any page flip so focus links point at the page now showing.
            updateFocus();
            setColorContentDescritionTableSet();
        }
    };
    /**
     * Passes the popup's usage and interaction events straight to the owner's listener; each does
     * nothing while no listener is set.
     */
    SpenColorPickerPopup.ColorPickerListener mColorPickerListener = new SpenColorPickerPopup.ColorPickerListener() {
        @Override
        public void onColorPickerUsage(int type) {
            if (mActionListener != null) {
                mActionListener.onColorPickerUsage(type);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mActionListener != null) {
                mActionListener.onRecentColorSelected();
            }
        }

        @Override
        public void onColorPickerSpuit() {
            if (mActionListener != null) {
                mActionListener.onColorPickerSpuit();
            }
        }

        @Override
        public void onColorCirclePressed() {
            if (mActionListener != null) {
                mActionListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mActionListener != null) {
                mActionListener.onColorSeekBarPressed();
            }
        }
    };
    private ViewFlipper mPalleteflipper;
    private RelativeLayout mPallete1;
    private RelativeLayout mPallete2;
    private SpenSwipeDetector mPalleteSwipeDetector;
    /**
     * Gradient layers of the two indicator dots, recolored on each page switch.
     */
    private GradientDrawable mIndicatorGradient1;
    private GradientDrawable mIndicatorGradient2;
    /**
     * Flips between the pages: case 1 shows the next child, case 0 the previous, and any other
     * direction is ignored. mTableIndex and the dot colors are toggled rather than derived from
     * the flipper, so the code relies on the flipper holding exactly two pages.
     */
    private final SpenSwipeDetector.SwipeDetectListener mPalleteSwipeListener = new SpenSwipeDetector.SwipeDetectListener() {
        @Override
        public void onSwipe(int direction) {
            switch (direction) {
            case 1:
                if (mActionListener != null) {
                    mActionListener.onColorSwipe();
                }

                Animation showIn = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                        R.anim.brush_color_slide_in_right_to_left);
                mPalleteflipper.setInAnimation(showIn);
                mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                        R.anim.brush_color_slide_out_right_to_left);
                mPalleteflipper.showNext();

                if (mTableIndex == 1) {
                    Log.d(TAG, "mPalleteSwipeListener setFocus table 0");
                    mTableIndex = 0;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                } else {
                    Log.d(TAG, "mPalleteSwipeListener setFocus table 1");
                    mTableIndex = 1;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }

                // Focus links are rebuilt for the new page; when an accessory keyboard state is
                // reported or the device model string matches, focus also jumps to the first
                // button of the new page, index 0 or 16 - 8 = 8.
                updateFocus();
                if (isAccessoryKeyboardState() != 0 || Build.MODEL.contains("SM-W201")) {
                    if (mTableIndex == 0) {
                        mColorButton[0].requestFocusFromTouch();
                    } else {
                        mColorButton[COLOR_NUM_MAX + 1 - COLOR_ITEM_NUM_MAX].requestFocusFromTouch();
                    }
                }
                break;
            // Mirror of case 1 with the opposite slide animations and showPrevious.
            case 0:
                if (mActionListener != null) {
                    mActionListener.onColorSwipe();
                }

                Animation showIn2 = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                        R.anim.brush_color_slide_in_left_to_right);
                mPalleteflipper.setInAnimation(showIn2);
                mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                        R.anim.brush_color_slide_out_left_to_right);
                mPalleteflipper.showPrevious();

                if (mTableIndex == 1) {
                    Log.d(TAG, "mPalleteSwipeListener setFocus table 0");
                    mTableIndex = 0;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                } else {
                    Log.d(TAG, "mPalleteSwipeListener setFocus table 1");
                    mTableIndex = 1;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }

                updateFocus();
                if (isAccessoryKeyboardState() != 0 || Build.MODEL.contains("SM-W201")) {
                    if (mTableIndex == 0) {
                        mColorButton[0].requestFocusFromTouch();
                    } else {
                        mColorButton[COLOR_NUM_MAX + 1 - COLOR_ITEM_NUM_MAX].requestFocusFromTouch();
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Consumes every touch on the whole panel and tells ancestors not to intercept, so touches in
     * gaps between buttons stay inside the panel.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);

            return true;
        }
    };
    /**
     * Consumes hover events on the panel as well.
     */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Negative page indexes fall back to 0, and 1 opens on the second page. Dimensions and both
     * color-name arrays are read before initView because setColorPickerButton uses COLOR_SIZE and
     * setColorTable copies the names.
     */
    public SpenBrushColorView(Context context, String custom_imagepath, RelativeLayout canvasLayout, int tableIndex) {
        super(context);
        mContext = context;
        // Image helper that supplies sprite backgrounds and color state lists and unbinds
        // drawables in close.
        mUtilImage = new SPenUtilImage(context, custom_imagepath, 1.0f);
        mUtilText = new SPenUtilText(context);
        mUtilTypedArray = new SpenUtilTypedArray(context);
        // The popup is shown on this canvas layout and built with its context.
        mCanvasLayout = canvasLayout;

        Log.d(TAG, "create DrawingBrushColorView : tabletIndex = " + tableIndex);
        if (tableIndex < 0) {
            mTableIndex = 0;
        } else {
            mTableIndex = tableIndex;
        }

        mIsDismissCalled = false;
        Resources res = getResources();
        COLOR_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_size);
        FOCUS_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_size);
        FOCUS_MARGIN = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_margin);
        // Color names, eight per page, used for spoken labels; both arrays are indexed by position
        // 0 to 7.
        mColorArray1 = getResources().getStringArray(R.array.spen_setting_brush_color_table_string_1);
        mColorArray2 = getResources().getStringArray(R.array.spen_setting_brush_color_table_string_2);
        initView();
    }

    /**
     * Same value as getColorTableIndex: the visible page.
     */
    public int getPageIndex() {
        return mTableIndex;
    }

    /**
     * Inflates the panel and wires it up in a fixed order: the picker button and pages must exist
     * before setColorTable and the cursors attach to them, the dot gradients must exist before the
     * page-1 branch recolors them, and setFocus needs the buttons and picker button.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();
        // Inflated without a parent and added as this view's child only at the end, once every
        // part is set up.
        mTotalLayout = (RelativeLayout) inflater.inflate(R.layout.setting_brush_color_setting, null);
        LayoutParams param = new LayoutParams(res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width),
                res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        Log.d(TAG, "initView() - width=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width)
                + " height=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        setLayoutParams(param);
        // The consuming handlers sit on the inflated root, so child buttons still handle their own
        // events first.
        mTotalLayout.setOnTouchListener(mOnConsumedTouchListener);
        mTotalLayout.setOnHoverListener(mOnConsumedHoverListener);
        setColorPickerButton();
        setPalleteSwipe();
        setColorTable();
        setColorTableIndicator();
        setSelectedCursor();
        setFocusCursor();

        // Starting on page 1 flips without animation by clearing both animations before showNext.
        if (mTableIndex == 1) {
            mPalleteflipper.setInAnimation(null);
            mPalleteflipper.setOutAnimation(null);
            mPalleteflipper.showNext();

            mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
            mIndicatorGradient2.setColor(ACTIVATION_COLOR);
        }
        // -1 for every direction means no outside neighbours, so edge buttons point focus at
        // themselves.
        setFocus(-1,-1,-1,-1,-1);
        addView(mTotalLayout);
    }

    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilTypedArray mUtilTypedArray;
    private Context mContext;
    private RelativeLayout mCanvasLayout;

    /**
     * Pops a cursor in by scaling from 10% to full size over 300 ms while fading in over 200 ms.
     * measure(0, 0) gives the view a size before layout so a pivot can be computed; both pivot
     * coordinates use the measured width, so the scale centres on the view only when it is square.
     */
    private void colorSelectAnimation(View view) {
        if (view != null) {
            view.measure(0, 0);
            Animation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f,
                    0.1f, 1.0f, view.getMeasuredWidth() / 2f, view.getMeasuredWidth() / 2f);
            mScaleAnimation.setDuration(300);
            Animation mAlphaAnimation = new AlphaAnimation(0f, 1f);
            mAlphaAnimation.setDuration(200);
            mScaleAnimation.setInterpolator(new PathInterpolator(0.09f, 0.91f, 0.46f, 1.34f));
            AnimationSet mAnimationSet = new AnimationSet(true);
            mAnimationSet.addAnimation(mScaleAnimation);
            mAnimationSet.addAnimation(mAlphaAnimation);

            view.startAnimation(mAnimationSet);
        }
    }

    private View mPickerButton;
    private ImageView mPickerButtonFocus;
    private FrameLayout mColorPickerLayout;
    private View mPickerSelectedCursor;

    /**
     * Finds the picker button, its focus image and its hover view, sets spoken labels, and adds a
     * hidden selected cursor centred in the picker frame; it is shown when the current color
     * matches no palette entry.
     */
    private void setColorPickerButton() {
        mColorPickerLayout = (FrameLayout) mTotalLayout.findViewById(R.id.brush_color_picker_view);
        mPickerButton = mTotalLayout.findViewById(R.id.brush_color_picker_btn);
        mPickerButtonFocus = (ImageView) mTotalLayout.findViewById(R.id.brush_color_picker_btn_focus);
        mPickerButton.setOnFocusChangeListener(mPickerBtnFocusChangeListener);
        mPickerButton.setOnClickListener(mColorPickerClickListenter);
        // The hover view gets only the plain name and cannot take focus, so keyboard focus goes to
        // the picker button, whose label appends the button word.
        ImageButton pickerAirView = (ImageButton) mTotalLayout.findViewById(R.id.brush_color_picker_btn_air_view);

        String picker = mContext.getResources().getString(R.string.pen_string_color_picker);
        mPickerButton.setContentDescription(picker +  " " + mContext.getResources().getString(R.string.pen_string_button));
        pickerAirView.setContentDescription(picker);
        pickerAirView.setFocusable(false);

        // The picker's cursor is centred by gravity, unlike the palette cursors, which copy a
        // button's RelativeLayout params.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(COLOR_SIZE, COLOR_SIZE);
        mPickerSelectedCursor = new View(mContext);
        layoutParams.gravity = Gravity.CENTER;
        mPickerSelectedCursor.setLayoutParams(layoutParams);
        mUtilImage.setSprViewBackground(mPickerSelectedCursor, "note_drawing_setting_color_selected");
        mPickerSelectedCursor.setVisibility(GONE);
        mColorPickerLayout.addView(mPickerSelectedCursor);
    }

    /**
     * One swipe detector serves as touch listener for both pages; the color buttons get it too in
     * setColorTable, so a swipe that starts on a button still flips pages. The pages themselves
     * are not focusable, so focus moves only between buttons.
     */
    private void setPalleteSwipe() {
        mPalleteflipper = (ViewFlipper) mTotalLayout.findViewById(R.id.brush_color_pallete_flipper);
        mPalleteSwipeDetector = new SpenSwipeDetector();
        mPalleteSwipeDetector.setSwipeDetectListener(mPalleteSwipeListener);
        mPallete1 = (RelativeLayout) mTotalLayout.findViewById(R.id.brush_color_pallete_1);
        mPallete2 = (RelativeLayout) mTotalLayout.findViewById(R.id.brush_color_pallete_2);
        mPallete1.setOnTouchListener(mPalleteSwipeDetector);
        mPallete2.setOnTouchListener(mPalleteSwipeDetector);
        mPallete1.setFocusable(false);
        mPallete2.setFocusable(false);
    }
    /**
     * Dot colors: the active page's dot gets ACTIVATION_COLOR, the other DEACTIVATION_COLOR.
     */
    private static final int ACTIVATION_COLOR = 0xff436076;
    private static final int DEACTIVATION_COLOR = 0xffaab4b9;
    /**
     * Loads the two color tables by resource name with suffix _1 and _2, copies the names, and
     * binds the first eight children of each page as buttons 0 to 7 and 8 to 15. It takes children
     * by position, so it relies on those first children being the buttons.
     */
    private void setColorTable() {
        mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < mColorTableSet.length; i++) {
            mUtilTypedArray.setColorArray(mColorTableSet[i], "spen_setting_brush_color_table_"+((Integer)(i+1)).toString());
        }
        mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (i == 0) {
                    mColorTableSetStringName[i][j] = mColorArray1[j];
                } else {
                    mColorTableSetStringName[i][j] = mColorArray2[j];
                }
            }
        }
        // Sixteen slots, filled in pairs below: slot i from the first page and slot i + 8 from the
        // second.
        mColorButton = new RelativeLayout[COLOR_NUM_MAX + 1];
        for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
            mColorButton[i] = (RelativeLayout) mPallete1.getChildAt(i);
            mColorButton[i].setOnFocusChangeListener(mColorFocusChangeListener);
            mColorButton[i + COLOR_ITEM_NUM_MAX] = (RelativeLayout) mPallete2.getChildAt(i);
            mColorButton[i + COLOR_ITEM_NUM_MAX].setOnFocusChangeListener(mColorFocusChangeListener);
            // Each button gets a ripple over the circle shape; layer 0 of the ripple is then cast
            // to GradientDrawable and tinted with the table color, so the drawable resource must
            // be a shape.
            mColorButton[i].setBackground(new RippleDrawable(
                    mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                    mContext.getResources().getDrawable(R.drawable.brush_color_circle_shape, null), null));
            // Button 15 keeps its layout background in eraser mode and gets no tint; every other
            // button is tinted. E.g. i = 7 gives 7 + 8 = 15, which is replaced only when eraser
            // mode is off.
            if (i + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || (i + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX && !isEraserPenMode)) {
                mColorButton[i + COLOR_ITEM_NUM_MAX].setBackground(new RippleDrawable(
                        mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                        mContext.getResources().getDrawable(R.drawable.brush_color_circle_shape, null), null));
            }
            // mGradient2 stays null for the untinted slot, and the tint below checks for that.
            GradientDrawable mGradient = (GradientDrawable) ((RippleDrawable) mColorButton[i].getBackground()).getDrawable(0);
            GradientDrawable mGradient2 = null;
            if ((i + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || (i + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX && !isEraserPenMode))) {
                mGradient2 = (GradientDrawable) ((RippleDrawable) mColorButton[i + COLOR_ITEM_NUM_MAX]
                        .getBackground()).getDrawable(0);
            }

            mGradient.setColor(mColorTableSet[0][i]);
            if ((i + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || (i + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX && !isEraserPenMode))
                    && mGradient2 != null) {
                mGradient2.setColor(mColorTableSet[1][i]);
            }

            // Click and swipe listeners are attached to every button, button 15 included.
            mColorButton[i].setOnClickListener(mColorClickListenter);
            mColorButton[i + COLOR_ITEM_NUM_MAX].setOnClickListener(mColorClickListenter);
            mColorButton[i].setOnTouchListener(mPalleteSwipeDetector);
            mColorButton[i + COLOR_ITEM_NUM_MAX].setOnTouchListener(mPalleteSwipeDetector);
        }
    }

    String[] mColorArray1;
    String[] mColorArray2;
    /**
     * Builds "<color name> <selected or not selected>" for all 16 buttons, marking only
     * mSelectedItemIndex as selected (none when it is -1), and sets it as each button's content
     * description. Does nothing after close, when the tables are null.
     */
    private void setColorContentDescritionTableSet() {
        String string_color_selected;
        String string_color_not_selected;

        if (mUtilText != null &&  mColorContentDescritionTableSet != null && mColorTableSetStringName != null) {
            string_color_selected = mContext.getResources().getString(R.string.drawing_string_selected);
            string_color_not_selected = mContext.getResources().getString(R.string.drawing_string_not_selected);
            for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
                // Index / 8 picks the name array: 0 to 7 use the first page's names, 8 to 15 the
                // second, e.g. 11 reads mColorArray2[3].
                if (i / COLOR_ITEM_NUM_MAX == 0) {
                    if (i == mSelectedItemIndex) {
                        mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                                % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX]
                                + " " + string_color_selected;
                    } else {
                        mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                                % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX]
                                + " " + string_color_not_selected;
                    }
                } else {
                    if (i == mSelectedItemIndex) {
                        mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                                % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX]
                                + " " + string_color_selected;
                    } else {
                        mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                                % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX]
                                + " " + string_color_not_selected;
                    }
                }
            }
            // Labels are applied in a second pass once all sixteen strings are built.
            for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
                mColorButton[i].setContentDescription(mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                            % COLOR_ITEM_NUM_MAX]);
            }
        }
    }

    /**
     * Gives both page dots a ripple over the indicator shape and keeps their gradient layers so
     * page switches can recolor them; page 0 starts active.
     */
    private void setColorTableIndicator() {
        ImageView indicator1 = (ImageView) mTotalLayout.findViewById(R.id.brush_color_pallete_activation1);
        ImageView indicator2 = (ImageView) mTotalLayout.findViewById(R.id.brush_color_pallete_activation2);
        indicator1.setBackground(new RippleDrawable(
                mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                mContext.getResources()
                        .getDrawable(R.drawable.brush_color_pallete_activation_shape, getContext().getTheme()),
                null));
        indicator2.setBackground(new RippleDrawable(
                mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                mContext.getResources()
                        .getDrawable(R.drawable.brush_color_pallete_activation_shape, getContext().getTheme()),
                null));
        mIndicatorGradient1 = (GradientDrawable) ((RippleDrawable) indicator1.getBackground()).getDrawable(0);
        mIndicatorGradient2 = (GradientDrawable) ((RippleDrawable) indicator2.getBackground()).getDrawable(0);
        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
    }

    /**
     * Selected cursors inside the first and second page; at most one of these and the picker
     * cursor is visible at a time.
     */
    private View mColorSelectedCursor1;
    private View mColorSelectedCursor2;

    /**
     * Creates one selected cursor per page, sized COLOR_SIZE and hidden; they are added after the
     * buttons so they draw above them. Both start with the same LayoutParams object, which is
     * replaced by a button's params when a cursor is shown.
     */
    private void setSelectedCursor() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(COLOR_SIZE, COLOR_SIZE);

        mColorSelectedCursor1 = new View(mContext);
        mColorSelectedCursor1.setLayoutParams(layoutParams);
        mUtilImage.setSprViewBackground(mColorSelectedCursor1, "note_drawing_setting_color_selected");
        mColorSelectedCursor1.setVisibility(GONE);
        mPallete1.addView(mColorSelectedCursor1);

        mColorSelectedCursor2 = new View(mContext);
        mColorSelectedCursor2.setLayoutParams(layoutParams);
        mUtilImage.setSprViewBackground(mColorSelectedCursor2, "note_drawing_setting_color_selected");
        mColorSelectedCursor2.setVisibility(GONE);
        mPallete2.addView(mColorSelectedCursor2);
    }

    /**
     * Focus circles for the first and second page.
     */
    private View mColorFocusedCursor1;
    private View mColorFocusedCursor2;
    /**
     * Shows the visible page's focus circle at the focused button, shifted up and toward the start
     * edge by FOCUS_MARGIN. The circle's own LayoutParams are edited and set back so it is laid
     * out again. Returns at once after close, when the circles are null.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focused) {
            if (mColorFocusedCursor1 == null || mColorFocusedCursor2 == null) {
                return;
            }

            if (focused) {
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                RelativeLayout.LayoutParams mFocusColorParams = null;
                if (mTableIndex == 0) {
                    mFocusColorParams = (RelativeLayout.LayoutParams) mColorFocusedCursor1.getLayoutParams();
                } else {
                    mFocusColorParams = (RelativeLayout.LayoutParams) mColorFocusedCursor2.getLayoutParams();
                }
                // Margins are derived from the focused button, so the circle follows it; e.g. a
                // button at start margin 40 and top margin 10 with FOCUS_MARGIN 4 puts the circle
                // at 36 and 6.
                mFocusColorParams.setMarginStart(mLayoutParams.getMarginStart() - FOCUS_MARGIN);
                mFocusColorParams.topMargin = mLayoutParams.topMargin - FOCUS_MARGIN;
                if (mTableIndex == 0) {
                    mColorFocusedCursor1.setVisibility(VISIBLE);
                    mColorFocusedCursor2.setVisibility(GONE);
                    mColorFocusedCursor1.setLayoutParams(mFocusColorParams);
                } else {
                    mColorFocusedCursor2.setVisibility(VISIBLE);
                    mColorFocusedCursor1.setVisibility(GONE);
                    mColorFocusedCursor2.setLayoutParams(mFocusColorParams);
                }
            } else {
                // Losing focus hides only the visible page's circle.
                if (mTableIndex == 0) {
                    mColorFocusedCursor1.setVisibility(GONE);
                } else {
                    mColorFocusedCursor2.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Creates the per-page focus circles, hidden, after the selected cursors so they draw on top.
     * The two share one oval drawable and one LayoutParams object, so a margin change made for one
     * moves the other too; only one is shown at a time.
     */
    private void setFocusCursor() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FOCUS_SIZE, FOCUS_SIZE);

        mColorFocusedCursor1 = new View(mContext);
        mColorFocusedCursor1.setLayoutParams(layoutParams);
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(0x20000000);
        mColorFocusedCursor1.setBackground(mDrawable);
        mColorFocusedCursor1.setVisibility(GONE);
        mPallete1.addView(mColorFocusedCursor1);

        mColorFocusedCursor2 = new View(mContext);
        mColorFocusedCursor2.setLayoutParams(layoutParams);
        mColorFocusedCursor2.setBackground(mDrawable);
        mColorFocusedCursor2.setVisibility(GONE);
        mPallete2.addView(mColorFocusedCursor2);
    }

    /**
     * Sets the current color without notifying the listener. Alpha is forced opaque, e.g.
     * 0x00336699 becomes 0xff336699, then the color is matched against both tables like a picker
     * result: a match moves the cursor and flips to its page, no match shows the picker cursor and
     * sets mSelectedItemIndex to -1.
     */
    public void setColor(int color) {
        Log.d(TAG, "setColor = " + color);
        mColor = color | 0xff000000;
        mColorSelectedCursor1.setVisibility(GONE);
        mColorSelectedCursor2.setVisibility(GONE);
        mPickerSelectedCursor.setVisibility(View.GONE);
        int i = 0;

        // check index
        for (i = 0; i < COLOR_NUM_MAX + 1; ++i) {
            // col 1~8
            if (i < COLOR_ITEM_NUM_MAX && mColor == mColorTableSet[0][i]) {
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i]
                        .getLayoutParams();
                mColorSelectedCursor1.setVisibility(VISIBLE);
                mColorSelectedCursor2.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.GONE);
                mColorSelectedCursor1.setLayoutParams(mLayoutParams);
                if (mTableIndex == 1) {
                    Animation showIn2 = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                            R.anim.brush_color_slide_in_left_to_right);
                    mPalleteflipper.setInAnimation(showIn2);
                    mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                            R.anim.brush_color_slide_out_left_to_right);
                    mPalleteflipper.showPrevious();

                    mTableIndex = 0;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                }
                mSelectedItemIndex = i;
                break;
            } else if (i >= COLOR_ITEM_NUM_MAX && mColor == mColorTableSet[1][i - COLOR_ITEM_NUM_MAX]) { // col9~16
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i]
                        .getLayoutParams();
                mColorSelectedCursor2.setVisibility(VISIBLE);
                mColorSelectedCursor1.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.GONE);
                mColorSelectedCursor2.setLayoutParams(mLayoutParams);
                if (mTableIndex == 0) {
                    Animation showIn = AnimationUtils.loadAnimation(SpenBrushColorView.this.mContext,
                            R.anim.brush_color_slide_in_right_to_left);
                    mPalleteflipper.setInAnimation(showIn);
                    mPalleteflipper.setOutAnimation(SpenBrushColorView.this.mContext,
                            R.anim.brush_color_slide_out_right_to_left);
                    mPalleteflipper.showNext();
                    mTableIndex = 1;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }
                mSelectedItemIndex = i;
                break;
            }
            mColorSelectedCursor1.setVisibility(GONE);
            mColorSelectedCursor2.setVisibility(GONE);
            mPickerSelectedCursor.setVisibility(VISIBLE);
            mSelectedItemIndex = -1;
        }
        // Focus links and labels are refreshed on every call, matched or not.
        updateFocus();
        setColorContentDescritionTableSet();
    }

    /**
     * Releases the popup, listeners, drawables and references. Guarded by mContext, which is
     * nulled last, so a second call does nothing. Afterwards most fields are null, so setColor,
     * updateFocus, showDialog and the focus getters must not be called.
     */
    public void close() {
        Log.d(TAG, "close");
        if (mContext != null) {
            if (mColorGradationPopup != null) {
                mColorGradationPopup.dismiss();
                mColorGradationPopup = null;
            }
            // Each button loses its listeners and drawables before its slot is cleared; the array
            // itself is dropped further down.
            for (int i = 0; i < COLOR_NUM_MAX + 1; ++i) {
                if (mColorButton[i] != null) {
                    mColorButton[i].setOnClickListener(null);
                    mColorButton[i].setOnTouchListener(null);
                    mColorButton[i].setOnFocusChangeListener(null);
                    mUtilImage.unbindDrawables(mColorButton[i]);
                    mColorButton[i] = null;
                }
            }

            mUtilImage.unbindDrawables(mColorFocusedCursor1);
            mColorFocusedCursor1 = null;
            mUtilImage.unbindDrawables(mColorFocusedCursor2);
            mColorFocusedCursor2 = null;
            mUtilImage.unbindDrawables(mColorSelectedCursor1);
            mColorSelectedCursor1 = null;
            mUtilImage.unbindDrawables(mColorSelectedCursor2);
            mColorSelectedCursor2 = null;
            mUtilImage.unbindDrawables(mPickerSelectedCursor);
            mPickerSelectedCursor = null;

            mUtilImage.unbindDrawables(mPickerButtonFocus);
            mPickerButtonFocus = null;

            if (mPickerButton != null) {
                mPickerButton.setOnFocusChangeListener(null);
            }
            mUtilImage.unbindDrawables(mPickerButton);
            mPickerButton = null;

            // The detector's callback is cleared here; the buttons already dropped it as touch
            // listener above and the pages do so below.
            if (mPalleteSwipeDetector != null) {
                mPalleteSwipeDetector.setSwipeDetectListener(null);
                mPalleteSwipeDetector = null;
            }

            mColorTableSet = null;
            mColorTableSetStringName = null;
            mColorContentDescritionTableSet = null;
            mColorButton = null;
            mColorPickerLayout = null;
            mColorArray1 = null;
            mColorArray2 = null;
            mUtilText = null;
            mUtilTypedArray = null;
            mBtFocusLeftView = null;

            mIndicatorGradient1 = null;
            mIndicatorGradient2 = null;
            if (mPalleteflipper != null) {
                mPalleteflipper.setInAnimation(null);
                mPalleteflipper.setOutAnimation(null);
                mPalleteflipper = null;
            }
            if (mPallete1 != null) {
                mPallete1.setOnTouchListener(null);
                mUtilImage.unbindDrawables(mPallete1);
                mPallete1 = null;
            }
            if (mPallete2 != null) {
                mPallete2.setOnTouchListener(null);
                mUtilImage.unbindDrawables(mPallete2);
                mPallete2 = null;
            }
            if (mTotalLayout != null) {
                mTotalLayout.setOnTouchListener(null);
                mTotalLayout.setOnHoverListener(null);
            }
            mUtilImage.unbindDrawables(mTotalLayout);
            mTotalLayout = null;
            mCanvasLayout = null;

            // The panel itself is unbound before the image helper is closed, since unbinding goes
            // through the helper.
            mUtilImage.unbindDrawables(this);
            mUtilImage.close();
            mUtilImage = null;
            mContext = null;
        }
    }

    public void setColorChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * The popup last opened, or null before the first open and after dismissDialog or close.
     */
    private SpenColorPickerPopup mColorGradationPopup;
    /**
     * Compared in onConfigurationChanged with the new layout direction; starts at -1.
     */
    private int mLayoutDirection = -1;
    /**
     * Records the orientation for the popup and for focus order, forwards it to a showing popup,
     * and rotates the selected cursors: 0 degrees in portrait, 90 in landscape, or -90 when the
     * layout is right-to-left. It does not rebuild focus links; updateFocus reads mOrientation on
     * its next run.
     */
    public void setOrientationMode(int orientation) {
        mOrientation = orientation;
        Log.d(TAG, "setOrientationMode =" + orientation);

        // Only a popup that is showing gets the new orientation; a later popup receives
        // mOrientation from showDialog.
        if (mColorGradationPopup != null && mColorGradationPopup.isShowing()) {
            mColorGradationPopup.setOrientationMode(orientation);
        }

        // Skipped after close, when the cursors are null.
        if (mColorSelectedCursor1 != null && mColorSelectedCursor2 != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setSelectorDegree(0);
            } else {
                if (mContext.getResources().getConfiguration()
                        .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    setSelectorDegree(-90);
                } else {
                    setSelectorDegree(90);
                }
            }
        }

        if (mColorPickerLayout != null) {
            mColorPickerLayout.requestLayout();
        }
    }

    public void dismissDialog() {
        Log.d(TAG, "dismissDialog");

        if (mColorGradationPopup != null && mColorGradationPopup.isShowing()) {
            // Setting this flag stops showDialog from opening the popup again while the dismissal
            // runs; it is cleared once the popup is gone.
            mIsDismissCalled = true;
            mColorGradationPopup.dismiss();
            mColorGradationPopup = null;
            mIsDismissCalled = false;
        }
    }

    public boolean isDialogShowing() {
        if (mColorGradationPopup != null && mColorGradationPopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Opens a new popup seeded with mColor unless one is already showing or dismissDialog is in
     * progress. If the picker setting is shown, the listener is first asked to dismiss the spuit.
     * The popup reports colors to mColorPickerGradientChangedListener and interactions to
     * mColorPickerListener.
     */
    public void showDialog() {
        if ((mColorGradationPopup == null || !mColorGradationPopup.isShowing()) && !mIsDismissCalled) {
            if (mColorPickerSettingShown && mActionListener != null) {
                mActionListener.onDismissColorPickerSpuit();
            }
            // A new popup is built on every open from the canvas layout's context, so it starts
            // from the current color each time.
            mColorGradationPopup = new SpenColorPickerPopup(mCanvasLayout.getContext(), mColor);
            mColorGradationPopup
                    .setColorPickerChangeListener(mColorPickerGradientChangedListener);
            mColorGradationPopup.setColorPickerListener(mColorPickerListener);
            mColorGradationPopup.setOrientationMode(mOrientation);
            mColorGradationPopup.show(mCanvasLayout);
            // After dismissal, focus returns to the picker button through a post, so the request
            // runs after the dismissal has finished; the inner null check covers close running in
            // between.
            mColorGradationPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mPickerButton != null) {
                        mPickerButton.post(new Runnable() {
                            public void run() {
                                if (mPickerButton != null) {
                                    mPickerButton.requestFocus();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    protected int getPickerButtonId() {
        return mPickerButton.getId();
    }

    protected int getColorTableIndex() {
        return mTableIndex;
    }

    protected int getColor() {
        return mColor;
    }

    protected void setColorPickerSettingShown(boolean isShown) {
        mColorPickerSettingShown = isShown;
    }

    /**
     * Callbacks to the owner. onColorSelected receives a one-based button index (button 0 gives 1,
     * button 15 gives 16), onColorSelectType receives TYPE_COLOR_SELECTOR or TYPE_COLOR_PICKER,
     * and onEraserEnabled reports switches into and out of eraser mode.
     */
    public interface ActionListener {
        void onColorChanged(int color);

        void onMixerChanged();

        void onPalleteChanged(boolean isEnabled);

        void onColorSwipe();

        void onColorSelected(int index);

        void onColorSelectType(int type);

        void onColorPickerSelected();

        void onColorPickerUsage(int categoryTag);

        void onColorPickerSpuit();

        void onDismissColorPickerSpuit();

        void onRecentColorSelected();

        void onColorCirclePressed();

        void onColorSeekBarPressed();

        void onEraserEnabled(boolean isEnabled);
    }

    /**
     * Returns 1 when the wrapper reports an accessory keyboard state and 0 otherwise, including
     * when creating or querying the wrapper throws PlatformException.
     */
    private int isAccessoryKeyboardState() {
        Log.d(TAG, "isAccessoryKeyboardState()");
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // The wrapper is created anew on each call.
            InputMethodManagerWrapper mInputMethodManagerWrapper = InputMethodManagerWrapper.create(getContext(), imm);
            return (mInputMethodManagerWrapper.isAccessoryKeyboardState() ? 1 : 0);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * First focus target: in portrait the first button of the visible page (index 0 or 8), in
     * landscape the picker button.
     */
    protected int getFirstFocusId() {
        Log.d(TAG, "getFirstFocusView() tabIndex=" + mTableIndex + " orientation=" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTableIndex == 0) {
                return mColorButton[0].getId();
            }
            return mColorButton[COLOR_NUM_MAX + 1 - COLOR_ITEM_NUM_MAX].getId();
        }
        return mPickerButton.getId();
    }

    /**
     * Mirror of getFirstFocusId: the picker is last in portrait, and the page's first button is
     * last in landscape.
     */
    protected int getLastFocusId() {
        Log.d(TAG, "getLastFocusId() tabIndex=" + mTableIndex + " orientation=" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return mPickerButton.getId();
        } else {
            if (mTableIndex == 0) {
                return mColorButton[0].getId();
            }
            return mColorButton[COLOR_NUM_MAX + 1 - COLOR_ITEM_NUM_MAX].getId();
        }
    }

    /**
     * Rotates all three selected cursors; only multiples of 90 are accepted, e.g. 45 returns false
     * without change, and false is also returned after close when the cursors are null.
     */
    protected boolean setSelectorDegree(int degree) {
        boolean result = false;
        Log.d(TAG, "setSelectorDegree =" + degree);
        if (degree % 90 != 0) {
            return result;
        }

        if (mColorSelectedCursor1 != null && mColorSelectedCursor2 != null) {
            mColorSelectedCursor1.setRotation((float) degree);
            mColorSelectedCursor2.setRotation((float) degree);
            mPickerSelectedCursor.setRotation((float) degree);
            result = true;
        }
        return result;
    }

    /**
     * Ids of views that focus moves to from the palette's edges; -1 means none.
     */
    private int mFocusForwardId = -1;
    private int mFocusLeftId = -1;
    private int mFocusUpId = -1;
    private int mFocusRightId = -1;
    private int mFocusDownId = -1;

    /**
     * Stores the outside neighbours and rebuilds all focus links; initView calls it with all -1.
     */
    protected void setFocus(int nextFocusForwardId, int nextFocusLeftId, int nextFocusUpId, int nextFocusRightId,
            int nextFocusDownId) {
        mFocusForwardId = nextFocusForwardId;
        mFocusLeftId = nextFocusLeftId;
        mFocusUpId = nextFocusUpId;
        mFocusRightId = nextFocusRightId;
        mFocusDownId = nextFocusDownId;
        updateFocus();
    }

    /**
     * Direction codes for updateRelation.
     */
    private final int NEXT_FOCUS_FORWARD = 0;
    private final int NEXT_FOCUS_LEFT = 1;
    private final int NEXT_FOCUS_UP = 2;
    private final int NEXT_FOCUS_RIGHT = 3;
    private final int NEXT_FOCUS_DOWN = 4;

    /**
     * Sets the back link on a neighbour so focus can return; e.g. when a top-row button goes up to
     * a neighbour, that neighbour's down link is set to the button. The id is looked up only
     * within this view's hierarchy, and -1 or an id not found there changes nothing.
     */
    private void updateRelation(int focusId, int index, int id) {
        if (focusId == -1) {
            return;
        }

        View mView = this.findViewById(focusId);
        if (mView == null) {
            return;
        }

        switch (index) {
        case NEXT_FOCUS_FORWARD:
            mView.setNextFocusForwardId(id);
            break;
        case NEXT_FOCUS_LEFT:
            mView.setNextFocusLeftId(id);
            break;
        case NEXT_FOCUS_UP:
            mView.setNextFocusUpId(id);
            break;
        case NEXT_FOCUS_RIGHT:
            mView.setNextFocusRightId(id);
            break;
        case NEXT_FOCUS_DOWN:
            mView.setNextFocusDownId(id);
            break;
        default:
            break;
        }
    }

    /**
     * Rewires focus for the visible page's eight buttons and the picker button. With idx = page *
     * 8, end = idx + 7 is the page's last button, etc = idx + 3 the last button of the first row,
     * and row = 4 buttons per row; e.g. page 1 gives idx 8, end 15, etc 11. Where no outside
     * neighbour is set, an edge points at the view itself so focus stays put.
     */
    protected void updateFocus() {
        Log.d(TAG, "setFocus() orientation = " + mOrientation);
        int idx = mTableIndex * COLOR_ITEM_NUM_MAX;
        int end = idx + COLOR_ITEM_NUM_MAX - 1;
        // last button of the first row, next to the picker button
        int etc = idx + COLOR_ITEM_NUM_MAX / COLOR_ITEM_ROW_MAX - 1;
        int row = COLOR_ITEM_NUM_MAX / COLOR_ITEM_ROW_MAX;
        // Portrait: two rows of four with the picker beside the first row; forward order runs
        // through the eight buttons and then the picker, which goes on to the outside forward
        // target.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mPickerButton.setNextFocusForwardId(mFocusForwardId);
            if (mFocusUpId != -1) {
                mPickerButton.setNextFocusUpId(mFocusUpId);
                updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusUpId(mPickerButton.getId());
            }
            if (mFocusDownId != -1) {
                mPickerButton.setNextFocusDownId(mFocusDownId);
                updateRelation(mFocusDownId, NEXT_FOCUS_UP, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusDownId(mPickerButton.getId());
            }

            // In left-to-right layouts the picker sits to the right of button etc, so its left
            // link goes there and its right link outward; right-to-left swaps the sides.
            if (mContext.getResources().getConfiguration()
                    .getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                mPickerButton.setNextFocusLeftId(mColorButton[etc].getId());
                if (mFocusRightId != -1) {
                    mPickerButton.setNextFocusRightId(mFocusRightId);
                    updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusRightId(mPickerButton.getId());
                }
            } else {
                if (mFocusLeftId != -1) {
                    mPickerButton.setNextFocusLeftId(mFocusLeftId);
                    updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusLeftId(mPickerButton.getId());
                }
                mPickerButton.setNextFocusRightId(mColorButton[etc].getId());
            }
            // etcIndex is the row of position i: 0 for i = 0 to 3, 1 for i = 4 to 7.
            for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
                int etcIndex = i / row;

                // The page's last button forwards to the picker.
                if (idx + i == end) {
                    mColorButton[idx + i].setNextFocusForwardId(mPickerButton.getId());
                } else {
                    mColorButton[idx + i]
                            .setNextFocusForwardId(
                                    mColorButton[idx + i + 1].getId());
                }

                if (mContext.getResources().getConfiguration()
                        .getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    // The first column (i = 0 or 4) links left outward or to itself; the last
                    // column (i = 3 or 7) links right to the picker.
                    if (i % row == 0) {
                        if (mFocusLeftId == -1) {
                            mColorButton[idx + i].setNextFocusLeftId(mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i]
                                .setNextFocusLeftId(mColorButton[idx + i - 1].getId());
                    }

                    if (i % row == row - 1) {
                        mColorButton[idx + i].setNextFocusRightId(mPickerButton.getId());
                    } else {
                        mColorButton[idx + i]
                                .setNextFocusRightId(
                                        mColorButton[idx + i + 1].getId());
                    }
                } else {
                    // Right-to-left mirrors the links: the last column links left to the picker
                    // and the first column links right outward.
                    if (i % row == row - 1) {
                        mColorButton[idx + i].setNextFocusLeftId(mPickerButton.getId());
                    } else {
                        mColorButton[idx + i]
                                .setNextFocusLeftId(
                                        mColorButton[idx + i + 1].getId());
                    }

                    if (i % row == 0) {
                        if (mFocusRightId != -1) {
                            mColorButton[idx + i].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusRightId(mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i]
                                .setNextFocusRightId(mColorButton[idx + i - 1].getId());
                    }
                }

                // The top row links up outward and the bottom row down outward; otherwise up and
                // down step by a whole row, e.g. position 5 goes up to 1 and position 1 down to 5.
                if (etcIndex == 0) {
                    if (mFocusUpId == -1) {
                        mColorButton[idx + i].setNextFocusUpId(mColorButton[idx + i].getId());
                    } else {
                        mColorButton[idx + i].setNextFocusUpId(mFocusUpId);
                        updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mColorButton[idx + i].getId());
                    }
                } else {
                    mColorButton[idx + i]
                            .setNextFocusUpId(mColorButton[idx + i - row].getId());
                }

                // COLOR_ITEM_ROW_MAX - 1 = 1 is the bottom row.
                if (etcIndex == COLOR_ITEM_ROW_MAX - 1) {
                    if (mFocusDownId != -1) {
                        mColorButton[idx + i].setNextFocusDownId(mFocusDownId);
                        updateRelation(mFocusDownId, NEXT_FOCUS_UP, mColorButton[idx + i].getId());
                    } else {
                        mColorButton[idx + i].setNextFocusDownId(mColorButton[idx + i].getId());
                    }
                } else {
                    mColorButton[idx + i]
                            .setNextFocusDownId(mColorButton[idx + i + row].getId());
                }
            }
        } else {
            // Landscape: the grid is turned, with positions 0 to 3 forming the first column and 4
            // to 7 the second. The picker comes first in forward order, leads forward to the
            // page's first button and down to button etc, and the page's last button goes forward
            // to the outside target.
            mPickerButton.setNextFocusForwardId(mColorButton[idx].getId());
            if (mFocusUpId != -1) {
                mPickerButton.setNextFocusUpId(mFocusUpId);
                updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusUpId(mPickerButton.getId());
            }
            mPickerButton.setNextFocusDownId(mColorButton[etc].getId());
            if (mFocusLeftId != -1) {
                mPickerButton.setNextFocusLeftId(mFocusLeftId);
                updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusLeftId(mPickerButton.getId());
            }
            if (mFocusRightId != -1) {
                mPickerButton.setNextFocusRightId(mFocusRightId);
                updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusRightId(mPickerButton.getId());
            }
            for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
                if (idx + i == end) {
                    mColorButton[idx + i].setNextFocusForwardId(mFocusForwardId);
                } else {
                    mColorButton[idx + i]
                            .setNextFocusForwardId(
                                    mColorButton[idx + i + 1].getId());
                }

                if (mContext.getResources().getConfiguration()
                        .getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    // In left-to-right layouts the first column (i < 4) links left outward and
                    // right to i + 4, and the second column links left to i - 4 and right outward;
                    // right-to-left swaps these.
                    if (i < row) {
                        if (mFocusLeftId != -1) {
                            mColorButton[idx + i].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusLeftId(mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i].setNextFocusLeftId(
                                mColorButton[idx + i - row].getId());
                    }
                    if (i >= row) {
                        if (mFocusRightId != -1) {
                            mColorButton[idx + i].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusRightId(mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i].setNextFocusRightId(
                                mColorButton[idx + i + row].getId());
                    }
                } else {
                    if (i >= row) {
                        if (mFocusLeftId != -1) {
                            mColorButton[idx + i].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusLeftId(mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i].setNextFocusLeftId(
                                mColorButton[idx + i + row].getId());
                    }
                    if (i < row) {
                        if (mFocusRightId != -1) {
                            mColorButton[idx + i].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[idx + i].getId());
                        } else {
                            mColorButton[idx + i].setNextFocusRightId(mColorButton[idx + i].getId());
                        }
                    } else {
                        mColorButton[idx + i].setNextFocusRightId(
                                mColorButton[idx + i - row].getId());
                    }
                }

                // Up steps to i + 1, and the top position of each column (i % 4 == 3) goes to the
                // picker; down steps to i - 1, and the bottom positions 0 and 4 go outward or to
                // themselves.
                if (i % row == row - 1) {
                    mColorButton[idx + i].setNextFocusUpId(mPickerButton.getId());
                } else {
                    mColorButton[idx + i]
                            .setNextFocusUpId(
                                    mColorButton[idx + i + 1].getId());
                }

                if (i % row == 0) {
                    if (mFocusDownId != -1) {
                        mColorButton[idx + i].setNextFocusDownId(mFocusDownId);
                        updateRelation(mFocusDownId, NEXT_FOCUS_UP, mColorButton[idx + i].getId());
                    } else {
                        mColorButton[idx + i].setNextFocusDownId(mColorButton[idx + i].getId());
                    }
                } else {
                    mColorButton[idx + i]
                            .setNextFocusDownId(
                                    mColorButton[idx + i - 1].getId());
                }
            }
        }
    }
    /**
     * Lays the picker frame out again when the new layout direction differs from mLayoutDirection.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.getLayoutDirection() != mLayoutDirection &&
                mColorPickerLayout != null) {
            mColorPickerLayout.requestLayout();
        }
    }
}
