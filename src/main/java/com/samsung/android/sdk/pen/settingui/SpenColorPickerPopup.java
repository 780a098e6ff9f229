/*
 * Shows a full-screen dialog in which the user picks a color from a hue and saturation wheel, a
 * brightness seek bar or a row of recent colors, and previews it next to the color the dialog
 * opened with. All three inputs read and write one shared HSV array and mCurrentColor. Each input
 * repaints the new-color preview, and the seek bar track, whose right end shows the chosen hue and
 * saturation at full value. Done or apply() notifies the listeners, moves the color to the front
 * of a history kept in SharedPreferences, and dismisses; cancel, back or a touch no view consumes
 * just dismisses. Every dismissal runs close(), which releases the views and helpers, so a popup
 * is not reused. An orientation change, reported through setOrientationMode or seen by a layout
 * listener on the host view, rebuilds the whole view tree and keeps the current color and focus.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 * Color picker popup
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SpenColorPickerPopup extends Dialog {
    private static String TAG = "SpenColorPickerPopup";

    /**
     * Color the popup opened with, forced opaque; it tints the current-color preview and never
     * changes, while mCurrentColor tracks the edits.
     */
    private final int mOldColor;
    /**
     * Radius of the circle in which a color can be picked.
     */
    private int ORBITAL_RADIUS;
    /**
     * Track drawable of the brightness seek bar, a two-stop gradient over mColors; newer SDKs
     * recolour it in place and older ones rebuild it.
     */
    private GradientDrawable progressDrawable;
    /**
     * Fill of a recent-color button whose slot holds no color.
     */
    private static final int DEFAULT_COLOR = 0xFFE6E6E6;
    private static final int TYPE_CUSTOMIZE = 0;
    private static final int TYPE_RECENT = TYPE_CUSTOMIZE + 1;
    /**
     * Recent-color buttons in slot order; index i shows mColorTableSet[i], which the click
     * listener and the focus lookup rely on.
     */
    private View[] mColorButtons;
    /**
     * Private preferences file named after the package plus RECENT_COLORS; close() does not drop
     * it, so the history outlives each popup.
     */
    private final SharedPreferences mSharedPreferences;
    private static final String RECENT_COLORS = "RECENT_COLORS";
    private static final String pointCircle = "color_picker_point_circle";
    private static final String showDialogActionPath = "setting_dialog_action_button";
    /**
     * Number of recent-color slots; it sizes the stored list, the parsed array and the button
     * array, and the layout must have that many buttons after the recent row's first child.
     */
    private static int RECENT_COLOR_BUTTON_MAX = 6;
    /**
     * These pixel sizes are static but assigned in every constructor, so all instances share them
     * and the values of the most recently built popup apply to all.
     */
    protected static int CONTENT_POINT_SIZE;
    /**
     * Pixel shift added to both coordinates when the wheel cursor is drawn; the constructor sets
     * it from the screen density.
     */
    protected static int PICKER_POINT_CORRECTION_VALUE = 0;
    private static int PORTRAIT_POINT_SIZE_DP;
    private static int PORTRAIT_POINT_SIZE;
    private static int TRACK_SEEK_HEIHT;
    private static int COLOR_FOCUS_WHEEL_THICKNESS;
    /**
     * Width that the cancel and done labels must share; findMinValue shrinks their text until they
     * fit in it.
     */
    private static int TOTAL_LAYOUT_WIDTH = 0;
    private Display mDisplay;
    private DisplayMetrics localDisplayMetrics;
    private static int SEEKBAR_OFFSET;
    private static int RIPPLE_EFFECT_OPACITY;
    private TextView mCurrentColorTextView, mNewColorTextView;
    private ImageView mSpuitButtonView;
    private View pickedColorView;
    private TextView cancelTextView;
    private TextView doneTextView;
    private RelativeLayout pickerRound;
    private ViewGroup totalLayout;
    private RelativeLayout mParentlayout;
    private RelativeLayout mRecentColorLayout;
    private View mColorFocusedCursor;
    private SeekBar mColorSeekBar;
    private GradientView mGradientView;
    private static final String COLOR_PICKER_LAYOUT_VERSION = "setting_color_picker_layout";
    /**
     * Half the width of the wheel container; the GradientView is 2*mRadius square and its centre
     * is (mRadius, mRadius).
     */
    private int mRadius;
    /**
     * Stops of the seek bar track: index 0 stays black and index 1 holds the current hue and
     * saturation at full value.
     */
    private int[] mColors;
    /**
     * Turns RTL once a focused button reports RTL and then stays RTL, which moves the focus ring
     * to right margins.
     */
    private int mCurrenLayoutDirection = View.LAYOUT_DIRECTION_LTR;
    /**
     * Color being edited; done and apply() deliver and save this value.
     */
    private int mCurrentColor = 0xFFFFFFFF;
    private ColorPickerListener mColorPickerListener = null;
    private final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    private ColorPickerChangedListener mColorPickerChangedListener;
    private Context mContext;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * setOrientationMode sets this and nothing clears it, so from then on the host layout listener
     * stops rebuilding and the caller handles orientation.
     */
    private boolean mDisableOnLayoutChanged = false;
    /**
     * Set by a recent-color click and cleared by a wheel touch; it decides whether
     * onColorPickerUsage gets 1 or 0.
     */
    private boolean mIsRecentColorSelected = false;
    /**
     * Records whether FLAG_FORCE_NOT_FULLSCREEN is on, so the flag is only added or cleared when
     * its state changes.
     */
    private boolean isFlagAdded = false;
    /**
     * Recent colors, most recent first, with 0 marking an empty slot; null when nothing has been
     * saved yet.
     */
    private int[] mColorTableSet;
    /**
     * Hue, saturation and value shared by the wheel, the seek bar and setColorForGradient; each
     * input changes its own components and rebuilds mCurrentColor from all three.
     */
    private float[] mHsv = new float[3];
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilLayout mUtilLayout;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    /**
     * When true the spuit button takes the place of the last recent slot; show(View) applies this
     * again, so a change made after construction takes effect.
     */
    private boolean mIsColorPickerSpuitEnabled = true;
    /**
     * View whose layout changes are watched for orientation changes; show(View) moves the listener
     * onto it and close() removes it.
     */
    private View mHostView;

    /**
     * Interface definition for a callback to be invoked when color picker is
     * applied. Set by setColorPickerChangeListener method.
     */
    public interface ColorPickerChangedListener {
        /**
         * Called when a color is applied by ColorPickerPopup.
         *
         * @param color applied color
         */
        void onColorChanged(int color);
    }

    /**
     * Gets finer-grained events than ColorPickerChangedListener: which input the user touched, the
     * spuit request, and whether the applied color came from the recent colors.
     */
    public interface ColorPickerListener {
        /**
         * Interface definition for a callback to be invoked when selecting a recent color.
         */
        void onRecentColorSelected();

        /**
         * Interface definition for a callback to be invoked when selecting the color
         * in the right side of seek bar.
         */
        void onColorSeekBarPressed();

        /**
         * Interface definition for a callback to be invoked when selecting the color in
         * the circle.
         */
        void onColorCirclePressed();

        /**
         * Interface definition for a callback to be invoked when selecting the color spuit.
         */
        void onColorPickerSpuit();

        /**
         * Interface definition for a callback to be invoked when a color is applied and the color picker closes.
         * @param applied  This is 1 when the applied color was chosen from the recent colors. Otherwise, this is 0.
         */
        void onColorPickerUsage(int applied);
    }

    /**
     * Reads the resource sizes before initView() because the layout maths uses them, then builds
     * the views and shows the opening color. Listeners are attached only after that, so the first
     * setColorForGradient call cannot reach the seek bar listener.
     */
    public SpenColorPickerPopup(Context context, int color) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mContext = context;
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + RECENT_COLORS, Context.MODE_PRIVATE);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilText = new SPenUtilText(context);
        mUtilLayout = new SpenUtilLayout(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);

        // ORing in a full alpha byte makes the color opaque, e.g. 0x00123456 becomes 0xFF123456.
        mOldColor = color | 0xff000000;
        mCurrentColor = mOldColor;

        mCurrentOrientation = context.getResources().getConfiguration().orientation;

        PORTRAIT_POINT_SIZE_DP = mContext.getResources().getInteger(R.integer.color_picker_popup_point_circle_size);
        Log.i(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE_DP=" + PORTRAIT_POINT_SIZE_DP);

        RIPPLE_EFFECT_OPACITY = mContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);
        PICKER_POINT_CORRECTION_VALUE = mContext.getResources().getInteger(
                R.integer.color_picker_popup_content_point_correction_value);
        Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + PICKER_POINT_CORRECTION_VALUE);

        float density = context.getResources().getDisplayMetrics().density;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // The correction is kept only for densities from 2.5 up to below 4.5; at densityDpi 540 a
        // resource value of 0 becomes 5, while a nonzero resource value stays.
        if (density >= 4.5f || density < 2.5) {
            PICKER_POINT_CORRECTION_VALUE = 0;
            Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=0");
        } else {
            if (densityDpi == 540) {
                if (PICKER_POINT_CORRECTION_VALUE == 0) {
                    PICKER_POINT_CORRECTION_VALUE = 5;
                    Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=5" + "  densityDpi=" + densityDpi);
                }
            }
        }

        SEEKBAR_OFFSET = (int) mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_seekbar_offset);
        TRACK_SEEK_HEIHT = (int) mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_seekbar_track_height);
        PORTRAIT_POINT_SIZE = (int) mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_point_size_v41);
        Log.d(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE=" + PORTRAIT_POINT_SIZE);

        COLOR_FOCUS_WHEEL_THICKNESS = (int) mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_color_focus_wheel_thickness);
        CONTENT_POINT_SIZE = (int) mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_content_point_size_v41_2);
        Log.i(TAG, "SpenColorPickerPopup - CONTENT_POINT_SIZE=" + CONTENT_POINT_SIZE);

        initView();
        setContentView(mParentlayout);
        setColorForGradient(mOldColor);
        setListener();
        localDisplayMetrics = context.getResources().getDisplayMetrics();
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation 0 or 180: force the status bar to stay visible
        if (mDisplay.getRotation() % 2 == 0) {
            if (!isFlagAdded) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = true;
            }
        } else {
            if (isFlagAdded) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = false;
            }
        }
        // The window draws behind the system bars, and its enter and exit animation comes from the
        // dialog animation style.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getAttributes().windowAnimations = R.style.ColorPickerDialogAnimation;
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Moves the wheel cursor, seek bar and new-color preview to the given color without changing
     * the opening color or the recent-pick flag. It uses the views, so it must be called before
     * close().
     */
    public void setCurrentColor(int color) {
        mCurrentColor = color;
        setColorForGradient(mCurrentColor);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reports the event as populated without adding any text, so the dialog's views add nothing to
     * the window's accessibility events.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Dialog gets a touch here only when no view consumed it, such as a tap on the dimmed area, so
     * such a tap closes the popup without applying the color. dismiss() already runs close(), so
     * the second close() skips all but the host check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        close();
        return super.onTouchEvent(event);
    }

    /**
     * Shows the dialog and watches parent for layout changes so that an orientation switch can
     * rebuild the content. A listener left on an earlier host is removed first, so only one host
     * is watched; parent must not be null.
     */
    @SuppressLint("InlinedApi")
    public void show(final View parent) {
        if (mIsColorPickerSpuitEnabled) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

        show();
        if (mHostView != null) {
            mHostView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mHostView = parent;
        parent.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Builds the track as a left-to-right gradient over mColors with corners rounded by
     * TRACK_SEEK_HEIHT, an intrinsic height of twice that, and a one-pixel outline. mColors must
     * already exist.
     */
    private GradientDrawable initProgressDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
        gradientDrawable.setCornerRadius((float) (TRACK_SEEK_HEIHT));
        gradientDrawable.setSize(0, TRACK_SEEK_HEIHT * 2);
        gradientDrawable.setStroke(1, 0xFF8D8D8D);

        return gradientDrawable;
    }

    /**
     * Brings every picker control to one color. The color is split into mHsv, the value sets the
     * seek bar (V 0.5 gives progress 127), and the full-value form of its hue and saturation
     * becomes the right end of the track before the wheel cursor moves. setProgress can fire
     * onProgressChanged, which repaints the preview with mCurrentColor, so callers set
     * mCurrentColor or the preview themselves. initView() must have run first.
     */
    private void setColorForGradient(int color) {
        Color.colorToHSV(color, mHsv);
        mColorSeekBar.setProgress((int) (mHsv[2] * 255));
        int colorIgnoreV = Color.HSVToColor(new float[] {
                mHsv[0], mHsv[1], 1.0f
        });
        mColors[1] = colorIgnoreV;

        // Before JELLY_BEAN a new drawable is built each time; when the bar is shown it is wrapped
        // in a layer inset 6 px at the top and bottom.
        if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
            progressDrawable = initProgressDrawable();
            if (mColorSeekBar.isShown()) {
                LayerDrawable mThumbDrawable = new LayerDrawable(new Drawable[] {
                    progressDrawable
                });
                mThumbDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(mThumbDrawable);
            } else {
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }
        } else {
            // mutate() gives this drawable its own state before setColors changes it in place.
            progressDrawable.mutate();
            progressDrawable.setColors(mColors);
            mColorSeekBar.setProgressDrawable(progressDrawable);
        }

        mGradientView.updateCursorPosition();
    }

    /**
     * Each caller runs this right after initView(), so the cancel, done and seek bar views created
     * there receive their listeners.
     */
    private void setListener() {
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(mCancelButtonClickListener);
        }

        if (doneTextView != null) {
            doneTextView.setOnClickListener(mDoneButtonClickListener);
        }

        if (mColorSeekBar != null) {
            mColorSeekBar.setOnSeekBarChangeListener(mOnColorSeekBarChangeListener);
        }
    }

    /**
     * Inflates the layout and finds each part by child position: in totalLayout, child 0 is the
     * preview, 1 the wheel, 2 the brightness row, 3 the recent colors and 4 the cancel/done row,
     * so reordering the layout breaks these casts. It computes mRadius and ORBITAL_RADIUS before
     * GradientView, which reads them, is created. The content is nested in vertical and horizontal
     * scroll views and centred over a dimmed background. The method runs again on every
     * orientation rebuild.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView() {
        ViewGroup temp = (ViewGroup) mUtilLayout.getLayout(COLOR_PICKER_LAYOUT_VERSION);
        TOTAL_LAYOUT_WIDTH = mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_width);

        totalLayout = (ViewGroup) temp.getChildAt(0);

        totalLayout.setBackgroundResource(R.drawable.color_picker_dialog_bg_shape);

        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            totalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            totalLayout.setContentDescription("\u00a0");
        }

        // Example: a wheel container 300 px wide with CONTENT_POINT_SIZE 20 gives mRadius 150 and
        // ORBITAL_RADIUS 140, so the cursor centre stays half a point inside the rim.
        mRadius = ((View) (totalLayout.getChildAt(1))).getLayoutParams().width / 2;

        ORBITAL_RADIUS = mRadius - CONTENT_POINT_SIZE / 2;

        SpenHorizontalScrollView scrollViewHorizontal = new SpenHorizontalScrollView(mContext);
        scrollViewHorizontal.addView(temp);
        scrollViewHorizontal.setScrollBarSize(20);

        SpenScrollView scrollViewVertical = new SpenScrollView(mContext);
        scrollViewVertical.addView(scrollViewHorizontal);
        scrollViewVertical.setScrollBarSize(20);

        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        param.alignWithParent = true;
        scrollViewVertical.setLayoutParams(param);

        mParentlayout = new RelativeLayout(mContext);
        // Mostly transparent black fills the rest of the full-screen window behind the centred
        // content.
        mParentlayout.setBackgroundColor(Color.argb(0x21, 0, 0, 0));
        mParentlayout.addView(scrollViewVertical);

        RelativeLayout mCancelDoneLayout = (RelativeLayout) totalLayout.getChildAt(4);
        cancelTextView = (TextView) ((RelativeLayout) mCancelDoneLayout.getChildAt(0)).getChildAt(0);
        String captionText = mContext.getResources().getString(R.string.pen_string_cancel).toUpperCase();
        cancelTextView.setText(captionText);

        doneTextView = (TextView) ((RelativeLayout) mCancelDoneLayout.getChildAt(1)).getChildAt(0);
        String applyText = " " + mContext.getString(R.string.pen_string_done).toUpperCase() + " ";
        doneTextView.setText(applyText);

        // checkSystemFont for cancel done textview
        try {
            // Only the file name after the last '/' of the flip-font path is compared, e.g.
            // ".../default" gives "default". For monotype, default or an empty name both labels
            // get the condensed bold system font; any other name sets Typeface.DEFAULT. A failure
            // is only printed, and the inflated typeface stays.
            String checkSystemFont = mUtilText.getFontPathFlipFont(mContext, 1);
            String arr[] = checkSystemFont.split("/");
            if (arr != null) {
                if (arr.length - 1 > 0) {
                    checkSystemFont = arr[arr.length - 1];
                }
            }

            if (!("monotype".equalsIgnoreCase(checkSystemFont) || "default".equalsIgnoreCase(checkSystemFont) || ""
                    .equals(checkSystemFont))) {
                cancelTextView.setTypeface(Typeface.DEFAULT);
                doneTextView.setTypeface(Typeface.DEFAULT);
            } else {
                cancelTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                doneTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        // Both labels take focus and read as the label followed by the word for button.
        cancelTextView.setFocusable(true);
        String definitionText = mContext.getResources().getString(R.string.pen_string_dialog_cancel) + " "
                + mContext.getResources().getString(R.string.pen_string_button);
        cancelTextView.setContentDescription(definitionText);
        doneTextView.setFocusable(true);
        definitionText = mContext.getResources().getString(R.string.pen_string_done) + " "
                + mContext.getResources().getString(R.string.pen_string_button);
        doneTextView.setContentDescription(definitionText);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            mSpenSettingObserver.addButtonBackground(cancelTextView, showDialogActionPath, Color.BLACK, Color.argb(
                    RIPPLE_EFFECT_OPACITY, 0, 0, 0));
            mSpenSettingObserver.addButtonBackground(doneTextView, showDialogActionPath, Color.BLACK, Color.argb(
                    RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
        // Shrinks both labels together until they fit side by side within the popup width.
        findMinValue(cancelTextView, doneTextView, TOTAL_LAYOUT_WIDTH);

        RelativeLayout mPreviewLayout = (RelativeLayout) totalLayout.getChildAt(0);
        LinearLayout mNewCurrentColorLayout = (LinearLayout) mPreviewLayout.getChildAt(0);
        mCurrentColorTextView = (TextView) mPreviewLayout.getChildAt(1);
        mCurrentColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_current));
        mCurrentColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mNewColorTextView = (TextView) mPreviewLayout.getChildAt(2);
        mNewColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_new));
        mNewColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        View currentPreviewView = (View) mNewCurrentColorLayout.getChildAt(0);
        pickedColorView = (View) mNewCurrentColorLayout.getChildAt(1);
        if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            /* If the layout is rtl(Arabic, Persian, or Hebrew), background image is displayed on reverse. */
            currentPreviewView.setBackgroundResource(R.drawable.note_color_picker_new_color_preview_bg);
            pickedColorView.setBackgroundResource(R.drawable.note_color_picker_current_color_preview_bg);
        }
        // One preview shows the opening color and the other the edited color; SRC_ATOP keeps each
        // background's shape and replaces its color.
        currentPreviewView.getBackground().setColorFilter(mOldColor, PorterDuff.Mode.SRC_ATOP);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);

        RelativeLayout mCircleLayout = (RelativeLayout) totalLayout.getChildAt(1);
        pickerRound = (RelativeLayout) mCircleLayout.getChildAt(0);
        pickerRound.setSoundEffectsEnabled(true);
        pickerRound.setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color) + " "
                + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));

        // GradientView reads mRadius and ORBITAL_RADIUS in its constructor, so it must be created
        // after they are set above.
        mGradientView = new GradientView(mContext);
        pickerRound.addView(mGradientView);

        FrameLayout mPointLayout;
        // Child 0 is still the point layout from the inflated file, since addView appended the
        // GradientView after it.
        mPointLayout = (FrameLayout) pickerRound.getChildAt(0);
        // Keep the point layout left-to-right regardless of the locale direction
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mPointLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // initColorSeekBar creates mColors and progressDrawable, which every setColorForGradient
        // call needs; initColorPalette creates mRecentColorLayout and mSpuitButtonView, used just
        // below.
        initColorSeekBar();
        initColorPalette();

        if (mIsColorPickerSpuitEnabled) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

        if (SDK_VERSION >= Build.VERSION_CODES.O) {
            totalLayout.setFocusable(View.NOT_FOCUSABLE);
        }
    }

    /**
     * Lowers both labels' text size by one pixel per pass until their measured widths add up to at
     * most width. measure(0, 0) uses UNSPECIFIED specs, so each width is the label's own
     * unconstrained width. Example: labels 180 and 160 px wide against 300 shrink step by step
     * until the sum is 300 or less; if they already fit, the sizes do not change.
     */
    private void findMinValue(TextView view, TextView view2, int width) {
        float i_float = view.getTextSize();
        float i2_float = view2.getTextSize();
        while (true) {
            view.measure(0, 0);
            view2.measure(0, 0);
            int real_with = view.getMeasuredWidth() + view2.getMeasuredWidth();

            if (real_with <= width) {
                break;
            }
            i_float -= 1.0f;
            i2_float -= 1.0f;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_float);
            view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, i2_float);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_float);
        view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, i2_float);
    }

    /**
     * Same shrinking loop for one view: the text size drops one pixel at a time until the view's
     * unconstrained width is at most width.
     */
    private void findTextSize(TextView view, int width) {
        float i_float = view.getTextSize();
        while (true) {
            view.measure(0, 0);
            int real_with = view.getMeasuredWidth();
            if (real_with <= width) {
                break;
            }
            i_float -= 1.0f;

            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_float);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_float);
    }

    /**
     * Takes the seek bar from the brightness row, gives it a black-to-white track, the thumb, the
     * thumb offset and the touch listener, and hides the bar from accessibility, while the row's
     * first child carries the spoken description.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initColorSeekBar() {
        ViewGroup mBrightnessLayout = (ViewGroup) totalLayout.getChildAt(2);
        View brightnessTextview = (View) mBrightnessLayout.getChildAt(0);
        brightnessTextview.setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color)
                + " " + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));
        brightnessTextview.setClickable(true);
        brightnessTextview.setFocusable(false);
        mColorSeekBar = (SeekBar) mBrightnessLayout.getChildAt(1);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // setSplitTrack is looked up by reflection and set to false so the thumb is not
                // clipped out of the track; a failed lookup or call is only printed.
                Method  setSplitTrackM = AbsSeekBar.class.getMethod("setSplitTrack", boolean.class);
                try {
                    setSplitTrackM.invoke(mColorSeekBar, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // Index 0 stays black so the track's left end is value 0; index 1 is replaced by
        // setColorForGradient and by wheel touches.
        mColors = new int[] {
                0xFF000000, 0xFFFFFFFF
        };

        progressDrawable = initProgressDrawable();

        mUtilImage.setViewBackground(mColorSeekBar, null);
        mColorSeekBar.setProgressDrawable(progressDrawable);
        mColorSeekBar.setThumb(mContext.getDrawable(R.drawable.color_picker_point_circle_2));
        mColorSeekBar.setThumbOffset(SEEKBAR_OFFSET);
        mColorSeekBar.setOnTouchListener(mColorSeekBarOnTouchListener);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            // A ripple with no content and no mask, tinted with RIPPLE_EFFECT_OPACITY black, gives
            // pressed feedback behind the bar.
            mColorSeekBar.setBackground(new RippleDrawable(
                    mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        }

        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            mColorSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mColorSeekBar.setContentDescription("\u00a0");
        }
    }

    /**
     * Loads the saved history and binds it to the recent-color buttons, which are children 1 to
     * RECENT_COLOR_BUTTON_MAX of the recent row; slot i shows mColorTableSet[i]. A slot with no
     * history, because the table is null or holds 0, becomes a disabled grey circle that cannot
     * take focus and is hidden from accessibility. A filled slot gets the click and focus
     * listeners. The method also adds the hidden focus ring and sets up the spuit button.
     */
    private void initColorPalette() {
        mColorTableSet = loadRecentColors();

        mRecentColorLayout = (RelativeLayout) totalLayout.getChildAt(3);
        mColorFocusedCursor = new View(mContext);
        // The focus ring is the button size plus COLOR_FOCUS_WHEEL_THICKNESS on every side: a 40
        // px button with thickness 3 gives a 46 px ring.
        LayoutParams params = new LayoutParams(
                mRecentColorLayout.getChildAt(1).getLayoutParams().width
                        + COLOR_FOCUS_WHEEL_THICKNESS * 2,
                mRecentColorLayout.getChildAt(1).getLayoutParams().height
                        + COLOR_FOCUS_WHEEL_THICKNESS * 2);

        params.addRule(RelativeLayout.BELOW, R.id.recent_color_title_layout);
        mColorFocusedCursor.setLayoutParams(params);
        mColorFocusedCursor.setBackgroundResource(R.drawable.snote_popup_color_picker_focused);
        mColorFocusedCursor.setVisibility(View.GONE);
        // The ring is added after the buttons as the row's last child, so the getChildAt(i + 1)
        // lookups below still find the buttons.
        mRecentColorLayout.addView(mColorFocusedCursor);

        TextView mPlatteText = (TextView) mRecentColorLayout.findViewById(R.id.recent_color_title);
        String recentColorString = mContext.getResources().getString(R.string.pen_string_recent_color);
        mPlatteText.setText(recentColorString);
        mPlatteText.setSingleLine(true);
        mPlatteText.setAllCaps(true);

        String contentDescrition = recentColorString + ", "
                + mContext.getResources().getString(R.string.pen_string_header);
        mPlatteText.setContentDescription(contentDescrition);

        // check well TextSize
        findTextSize(mPlatteText, mContext.getResources().getDimensionPixelSize(
                R.dimen.color_picker_popup_recent_color_text_width));
        String checkSystemFont = null;
        try {
            checkSystemFont = mUtilText.getFontPathFlipFont(mContext, 1);
            String arr[] = checkSystemFont.split("/");
            if (arr != null) {
                if (arr.length - 1 > 0) {
                    checkSystemFont = arr[arr.length - 1];
                }
            }

            if (!("monotype".equalsIgnoreCase(checkSystemFont) || "default".equalsIgnoreCase(checkSystemFont) || ""
                    .equals(checkSystemFont))) {
                mPlatteText.setTypeface(Typeface.DEFAULT);
            } else {
                mPlatteText.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        mRecentColorLayout.setVisibility(View.VISIBLE);

        mColorButtons = new View[RECENT_COLOR_BUTTON_MAX];
        GradientDrawable mColorButtonDrawable;
        for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
            View colorButton = (View) mRecentColorLayout.getChildAt(i + 1);

            // Above KITKAT the circle shape sits inside a RippleDrawable, so the GradientDrawable
            // to tint is its layer 0; otherwise the shape is the background itself.
            if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
                colorButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)),
                        mUtilImage.setDrawableImg("color_circle_shape"), null));
                mColorButtonDrawable = (GradientDrawable) ((RippleDrawable) colorButton.getBackground()).getDrawable(0);
            } else {
                mUtilImage.setViewBackground(colorButton, mUtilImage.setDrawableImg("color_circle_shape"));
                mColorButtonDrawable = (GradientDrawable) colorButton.getBackground();
            }

            // 0 marks an empty slot, so a saved color that is exactly 0 also shows as empty.
            if (mColorTableSet == null || mColorTableSet[i] == 0) {
                mColorButtonDrawable.setColor(DEFAULT_COLOR);
                colorButton.setEnabled(false);
                colorButton.setFocusable(false);
                if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
                    colorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    colorButton.setContentDescription("\u00a0");
                }
            } else {
                mColorButtonDrawable.setColor(mColorTableSet[i]);
                colorButton.setOnClickListener(mRecentColorClickListener);
                colorButton.setFocusable(true);
                colorButton.setOnFocusChangeListener(mColorFocusChangeListener);
                String colorString = mContext.getResources().getString(R.string.pen_string_color);
                colorButton.setContentDescription(colorString + " "
                        + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));
            }

            mColorButtons[i] = colorButton;
        }

        mSpuitButtonView = (ImageView) mRecentColorLayout.findViewById(R.id.color_picker_spuitBtn_view);

        if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
            mSpuitButtonView.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)),
                    mUtilImage.setDrawableImg("color_circle_shape"), null));
            mColorButtonDrawable = (GradientDrawable) ((RippleDrawable) mSpuitButtonView.getBackground()).getDrawable(0);
        } else {
            mUtilImage.setViewBackground(mSpuitButtonView, mUtilImage.setDrawableImg("color_circle_shape"));
            mColorButtonDrawable = (GradientDrawable) mSpuitButtonView.getBackground();
        }
        mColorButtonDrawable.setColor(0xFFFAFAFA);
        mSpuitButtonView.setFocusable(true);
        mSpuitButtonView.setContentDescription(mContext.getResources().getString(R.string.pen_string_color_spuit));
        mSpuitButtonView.setOnFocusChangeListener(mColorFocusChangeListener);
        // The click acts only when a ColorPickerListener is set: it reports onColorPickerSpuit and
        // closes without applying or saving the color. With no listener, the click does nothing.
        mSpuitButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mColorPickerListener != null) {
                    mColorPickerListener.onColorPickerSpuit();

                    dismiss();
                    close();
                }
            }
        });

        mUtilImage.setSprImageViewDrawable(mSpuitButtonView, "drawing_color_setting_ic_spoid");
    }

    /**
     * Index of the recent button that holds focus, or -1 if none does; a rebuild uses it to put
     * focus back on the same slot.
     */
    private int getFocusedRecentColorIndex() {

        for (int i = 0; mColorButtons != null && i < mColorButtons.length; i++) {
            View button = mColorButtons[i];

            if (button != null && button.hasFocus()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Releases what the popup built: stops watching the host, clears the fullscreen flag, closes
     * the settings observer and GradientView, unbinds drawables, and drops views, listeners and
     * helpers. The block is guarded by mUtilImage, which it nulls last, so a second call only
     * repeats the host check. mContext becomes null, which the host listener and the GradientView
     * touch handler check. mColorTableSet is dropped too, so the history must be saved before this
     * runs.
     */
    protected void close() {
        Log.d(TAG, "Color picker close!");
        if (mHostView != null) {
            mHostView.removeOnLayoutChangeListener(mLayoutChangeListener);
            mHostView = null;
        }
        if (mUtilImage != null) {
            mContext = null;
            if (isFlagAdded) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = false;
            }

            if (mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
            }

            if (mColorFocusChangeListener != null) {
                mColorFocusChangeListener = null;
            }

            if (mCancelButtonClickListener != null) {
                mCancelButtonClickListener = null;
            }

            if (mDoneButtonClickListener != null) {
                mDoneButtonClickListener = null;
            }

            if (mColorPickerChangedListener != null) {
                mColorPickerChangedListener = null;
            }

            if (mColorPickerListener != null) {
                mColorPickerListener = null;
            }

            if (mRecentColorClickListener != null) {
                mRecentColorClickListener = null;
            }

            if (mColorSeekBarOnTouchListener != null) {
                mColorSeekBarOnTouchListener = null;
            }

            if (mOnColorSeekBarChangeListener != null) {
                mOnColorSeekBarChangeListener = null;
            }

            mUtilImage.unbindDrawables(mSpuitButtonView);
            mSpuitButtonView = null;

            mUtilImage.unbindDrawables(pickedColorView);
            pickedColorView = null;

            mUtilImage.unbindDrawables(cancelTextView);
            cancelTextView = null;

            mUtilImage.unbindDrawables(doneTextView);
            doneTextView = null;

            mUtilImage.unbindDrawables(mRecentColorLayout);
            mRecentColorLayout = null;

            mUtilImage.unbindDrawables(pickerRound);
            pickerRound = null;

            mUtilImage.unbindDrawables(totalLayout);
            totalLayout = null;

            mUtilImage.unbindDrawables(mParentlayout);
            mParentlayout = null;

            if (mGradientView != null) {
                mGradientView.close();
                mGradientView = null;
            }

            if (mColorButtons != null) {
                for (int i = 0; i < mColorButtons.length; i++) {
                    mUtilImage.unbindDrawables(mColorButtons[i]);
                    mColorButtons[i] = null;
                }
                mColorButtons = null;
            }

            progressDrawable = null;
            mColorFocusedCursor = null;
            mColors = null;
            mHsv = null;
            mColorTableSet = null;

            mUtilLayout = null;
            mUtilText = null;
            mUtilImage = null;
        }
    }

    /**
     * Sets Colorpicker listener.
     *
     * @param listener the listener of color picker. This listener is called
     *            when a user selects one of these: colors in the circle, colors
     *            in the right side of seek bar or recent colors.
     */
    public void setColorPickerListener(ColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Set Color change listener.
     */
    public void setColorPickerChangeListener(ColorPickerChangedListener mListener) {
        mColorPickerChangedListener = mListener;
    }

    /**
     * Only true acts, by clearing FLAG_FORCE_NOT_FULLSCREEN; false leaves the window flags as they
     * are.
     */
    public void setFullscreenModeEnabled(boolean Enable) {
        Log.d(TAG, "setFullscreenModeEnabled=" + Enable);
        if (Enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFlagAdded = false;
        }
    }

    /**
     * Moves mCurrentColor to the front of the history and writes it out. Only the first five slots
     * are searched; the matching slot, or the last slot if none matched, is overwritten as the
     * entries before it shift down one. Example: [A,B,C,0,0,0] with C gives [C,A,B,0,0,0]; a full
     * [A,B,C,D,E,F] with G gives [G,A,B,C,D,E], and with F it gives [F,A,B,C,D,E], so F is kept
     * once. With no history, a zero-filled table receives the color in slot 0.
     */
    private void saveRecentColors() {
        if (mColorTableSet == null) {
            mColorTableSet = new int[RECENT_COLOR_BUTTON_MAX];
            Arrays.fill(mColorTableSet, 0);
        } else {
            int i, index;
            for (i = 0; i < RECENT_COLOR_BUTTON_MAX - 1; i++) {
                if (mCurrentColor == mColorTableSet[i]) {
                    break;
                }
            }

            for (index = i; index > 0; index--) {
                mColorTableSet[index] = mColorTableSet[index - 1];
            }
        }
        mColorTableSet[0] = mCurrentColor;

        // Saved as signed decimal ints, each followed by a space, e.g. opaque white is written as
        // -1 and an empty slot as 0.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
            stringBuffer.append(mColorTableSet[i]).append(" ");
        }

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(RECENT_COLORS, stringBuffer.toString());
        // commit() writes synchronously on the calling thread, and its result is ignored.
        mEditor.commit();
    }

    /**
     * Parses the saved string back into RECENT_COLOR_BUTTON_MAX ints, or returns null when nothing
     * was ever saved. split drops the trailing empty token, so a string written by
     * saveRecentColors gives six tokens; fewer tokens are padded with 0 (empty slots), and extra
     * tokens are ignored. A token that is not a decimal int makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    private int[] loadRecentColors() {

        int[] colors;
        if (!mSharedPreferences.contains(RECENT_COLORS))
            return null;

        String[] token = mSharedPreferences.getString(RECENT_COLORS, "").split(" ");
        colors = new int[RECENT_COLOR_BUTTON_MAX];
        if (token.length < RECENT_COLOR_BUTTON_MAX) {
            for (int i = 0; i < token.length; i++) {
                colors[i] = Integer.parseInt(token[i]);
            }
            for (int i = token.length; i < RECENT_COLOR_BUTTON_MAX; i++) {
                colors[i] = 0;
            }
        } else {
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
                colors[i] = Integer.parseInt(token[i]);
            }
        }

        return colors;
    }

    /**
     * Every dismissal, including Dialog's own cancel path, runs close() after the window goes, so
     * later close() calls from callers do nothing.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        Log.d(TAG, "dismiss");
        close();
    }

    /**
     * Back leaves without applying or saving the color; close() runs here and also through
     * dismiss() when super cancels the dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * Rebuilds the content the way the host layout listener does, keeps mCurrentColor, and
     * restores focus to done or else to the same recent slot, with done taking precedence. It also
     * turns that listener off for good. The fullscreen flag changes in a posted Runnable: portrait
     * adds FLAG_FORCE_NOT_FULLSCREEN and any other value clears it. new Handler() needs a Looper
     * on the calling thread, and the views must still exist, so call this before close().
     */
    public void setOrientationMode(final int orientation) {
        Log.d(TAG, "setOrientationMode = " + orientation);

        mDisableOnLayoutChanged = true;
        mCurrentOrientation = orientation;

        boolean isTextFocus = doneTextView.isFocused();
        int colorBtnFocused = getFocusedRecentColorIndex();

        // The old tree is emptied before initView() inflates a new one and reloads the recent
        // colors from preferences.
        mParentlayout.removeAllViews();

        initView();
        setContentView(mParentlayout);
        setListener();
        // initColorSeekBar reset mColors to black and white, so the edited color is pushed back
        // into the new seek bar and wheel.
        setColorForGradient(mCurrentColor);

        if (isTextFocus) {
            doneTextView.requestFocus();
        }

        if (!isTextFocus && colorBtnFocused != -1) {
            mColorButtons[colorBtnFocused].requestFocus();
        }

        mParentlayout.invalidate();

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!isFlagAdded) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = true;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                } else {
                    if (isFlagAdded) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = false;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            };
        });
    }

    /**
     * Takes effect at the next show(View) or rebuild, which apply the visibility swap between the
     * spuit button and the last recent slot.
     */
    public void setColorPickerSpuitEnable(boolean enable) {
        mIsColorPickerSpuitEnabled = enable;
    }

    /**
     * Same steps as the done button. The listeners get mCurrentColor, and usage is reported as 1
     * after a recent-color pick or 0 otherwise before the flag resets. The history is saved before
     * dismiss() because close() nulls mColorTableSet, and with a null table saveRecentColors would
     * start a new history holding only this color.
     */
    public void apply() {
        if (mColorPickerChangedListener != null) {
            mColorPickerChangedListener.onColorChanged(mCurrentColor);
        }

        if (mColorPickerListener != null) {
            if (mIsRecentColorSelected) {
                mColorPickerListener.onColorPickerUsage(1);
            } else {
                mColorPickerListener.onColorPickerUsage(0);
            }
            mIsRecentColorSelected = false;
        }
        saveRecentColors();

        // remove ColorPickerPopup
        dismiss();
        close();
    }

    /**
     * Retrieves the list of recently used colors.
     *
     * @return the list of recently used colors.
     */
    public ArrayList<Integer> getRecentlyUsedColors() {

        // Skips empty slots and keeps most-recent-first order, e.g. [C,A,B,0,0,0] gives [C,A,B];
        // after close() the table is null, so the list is empty.
        ArrayList<Integer> recentlyColors = new ArrayList<Integer>();
        if (mColorTableSet != null) {
            for (int i = 0; i < mColorTableSet.length; i++) {
                if (mColorTableSet[i] != 0) {
                    recentlyColors.add(mColorTableSet[i]);
                }
            }
        }

        return recentlyColors;
    }

    /**
     * Runs on every layout of the host view but rebuilds only when the configuration orientation
     * differs from the last one seen. It does nothing after close() (mContext null) or once
     * setOrientationMode has taken over. The rebuild matches setOrientationMode but leaves the
     * window flags alone.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {

            if (mContext != null && !mDisableOnLayoutChanged) {
                int orientation = mContext.getResources().getConfiguration().orientation;

                if (orientation != mCurrentOrientation) {
                    mCurrentOrientation = orientation;

                    Log.d(TAG, "mLayoutChangeListener orientation changed to = " + orientation);

                    if (mParentlayout != null) {
                        boolean isTextFocus = doneTextView.isFocused();
                        int colorBtnFocused = getFocusedRecentColorIndex();

                        mParentlayout.removeAllViews();

                        initView();
                        setContentView(mParentlayout);
                        setListener();
                        setColorForGradient(mCurrentColor);

                        if (isTextFocus) {
                            doneTextView.requestFocus();
                        }

                        if (!isTextFocus && colorBtnFocused != -1) {
                            mColorButtons[colorBtnFocused].requestFocus();
                        }

                    }
                }
            }
        }
    };

    /**
     * ACTION_DOWN is consumed here, so the SeekBar's own handler receives only the later events of
     * the gesture; returning false for those passes them on to the bar.
     */
    private View.OnTouchListener mColorSeekBarOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keep the parent scroll views from intercepting touches on the SeekBar.
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else {
                return false;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnColorSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // A user drag sets the value component from the progress, e.g. 128 gives 128/255 ≈ 0.502,
        // and rebuilds mCurrentColor with the current hue and saturation. A programmatic change
        // from setColorForGradient leaves mCurrentColor alone; in both cases the new-color preview
        // is repainted with mCurrentColor.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mHsv[2] = progress / 255.0f;
                mCurrentColor = Color.HSVToColor(mHsv);
            }

            pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();
        }

        // Reported once, when the drag ends, not on each progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mColorPickerListener != null) {
                mColorPickerListener.onColorSeekBarPressed();
            }
        }
    };

    /**
     * Places the ring around the focused button by copying its margins less
     * COLOR_FOCUS_WHEEL_THICKNESS: topMargin 10 and leftMargin 50 with thickness 3 put the ring at
     * 7 and 47. Losing focus hides the ring.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View colorBtn, boolean hasFocus) {
            if (mColorFocusedCursor != null) {

                if (hasFocus) {
                    LayoutParams buttonParams = (LayoutParams) colorBtn.getLayoutParams();
                    LayoutParams cursorParams = (LayoutParams) mColorFocusedCursor.getLayoutParams();
                    cursorParams.topMargin = buttonParams.topMargin - COLOR_FOCUS_WHEEL_THICKNESS;

                    // A button laid out RTL gives its right margin and switches
                    // mCurrenLayoutDirection to RTL; after that, a button that does not report RTL
                    // has its left margin used as the ring's right margin.
                    if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && colorBtn.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        mCurrenLayoutDirection = View.LAYOUT_DIRECTION_RTL;
                        cursorParams.rightMargin = buttonParams.rightMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                        cursorParams.leftMargin = 0;
                    } else if (mCurrenLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        cursorParams.rightMargin = buttonParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                        cursorParams.leftMargin = 0;
                    } else {
                        cursorParams.leftMargin = buttonParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                        cursorParams.rightMargin = 0;
                    }

                    cursorParams.addRule(RelativeLayout.BELOW, R.id.recent_color_title_layout);
                    mColorFocusedCursor.setLayoutParams(cursorParams);
                    mColorFocusedCursor.setVisibility(View.VISIBLE);
                } else {
                    mColorFocusedCursor.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * Finds the slot by matching the clicked view, reports it and marks the color as a recent
     * pick. setColorForGradient runs before mCurrentColor changes, so a preview repaint from its
     * setProgress uses the old color, and the tint that follows shows the new one. The click
     * neither applies nor saves the color.
     */
    private View.OnClickListener mRecentColorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
                if (v.equals(mColorButtons[i])) {
                    if (mColorPickerListener != null) {
                        mColorPickerListener.onRecentColorSelected();
                    }
                    mIsRecentColorSelected = true;
                    setColorForGradient(mColorTableSet[i]);
                    pickedColorView.getBackground().setColorFilter(mColorTableSet[i], PorterDuff.Mode.SRC_ATOP);
                    mCurrentColor = mColorTableSet[i];
                    break;
                }
            }

        }
    };

    /**
     * Leaves without notifying listeners or saving the history.
     */
    private View.OnClickListener mCancelButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            close();
        }
    };

    /**
     * Mirrors apply(): notify, report usage, save the history, then dismiss; saving comes before
     * dismiss() because close() drops the history table.
     */
    private View.OnClickListener mDoneButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mColorPickerChangedListener != null) {
                mColorPickerChangedListener.onColorChanged(mCurrentColor);
            }

            if (mColorPickerListener != null) {
                if (mIsRecentColorSelected) {
                    mColorPickerListener.onColorPickerUsage(1);
                } else {
                    mColorPickerListener.onColorPickerUsage(0);
                }
                mIsRecentColorSelected = false;
            }
            saveRecentColors();

            // remove ColorPickerPopup
            dismiss();
            close();
        }
    };

    /**
     * Color Gradation View
     *
     */
    public class GradientView extends View {
        /**
         * Cursor centre in view pixels, set from hue and saturation by updateCursorPosition or
         * directly by touches.
         */
        private float mCurX, mCurY;
        private Paint mCursorPaint = new Paint();
        private Bitmap mCursorBitmap;
        /**
         * The first and last stops are equal, so the sweep joins without a seam where it wraps
         * around.
         */
        private int[] mHueColors;

        private Paint mHuePaint, mSaturationPaint, mBorderPaint;

        /**
         * Builds the paints for a wheel centred at (mRadius, mRadius): a hue sweep over the whole
         * disc, a white-to-transparent radial overlay out to ORBITAL_RADIUS so the centre is
         * saturation 0, and a one-pixel border. Both radii come from the outer popup and must be
         * set before this runs.
         */
        public GradientView(Context context) {
            super(context);

            mCursorPaint.setAntiAlias(true);
            mCursorPaint.setFilterBitmap(true);
            mCursorPaint.setDither(true);

            mHueColors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
            };

            // shader of hue color
            Shader colorShader = new SweepGradient(mRadius, mRadius, mHueColors, null);

            mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mHuePaint.setShader(colorShader);
            mHuePaint.setStyle(Paint.Style.FILL);

            // shader of saturation
            Shader alphaShader = new RadialGradient(mRadius, mRadius, ORBITAL_RADIUS, 0xFFFFFFFF, 0x00000000,
                    Shader.TileMode.CLAMP);

            mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSaturationPaint.setShader(alphaShader);

            // paint for border
            mBorderPaint = new Paint();
            mBorderPaint.setColor(0xFF8D8D8D);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth((float) 1);
            mBorderPaint.setAntiAlias(true);

            // The cursor image is requested at PORTRAIT_POINT_SIZE_DP for both sides, while onDraw
            // centres it with PORTRAIT_POINT_SIZE.
            mCursorBitmap = ((BitmapDrawable) mUtilImage.setDrawableImg(pointCircle, PORTRAIT_POINT_SIZE_DP,
                    PORTRAIT_POINT_SIZE_DP)).getBitmap();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRadius * 2, mRadius * 2);
            setLayoutParams(params);
        }

        /**
         * Drops the paints and recycles the cursor bitmap; the view must not draw after this.
         */
        public void close() {
            mCursorPaint = null;
            mHueColors = null;
            mHuePaint = null;
            mSaturationPaint = null;
            mBorderPaint = null;
            mUtilImage.unbindDrawables(this);
            if (mCursorBitmap != null) {
                mCursorBitmap.recycle();
                mCursorBitmap = null;
            }
        }

        /**
         * Maps mHsv to a point. Saturation scales the distance from the centre up to
         * ORBITAL_RADIUS, and hue is the angle counter-clockwise from the positive x axis; y is
         * subtracted because screen y grows downward. Example: mRadius 150, ORBITAL_RADIUS 140,
         * hue 90 and saturation 0.5 give (150, 80).
         */
        protected void updateCursorPosition() {
            float distance = ORBITAL_RADIUS * mHsv[1];
            double angle = mHsv[0] * Math.PI / 180;
            mCurX = (int) (mRadius + (distance * Math.cos(angle)));
            mCurY = (int) (mRadius - (distance * Math.sin(angle)));
            invalidate();
        }

        /**
         * Draws in layers: hue disc, saturation overlay, cursor bitmap, then the border on top.
         * The bitmap's top-left corner is the cursor point less half of PORTRAIT_POINT_SIZE plus
         * PICKER_POINT_CORRECTION_VALUE, e.g. cursor (150, 80), size 30 and correction 5 give
         * (140, 70).
         */
        @Override
        protected void onDraw(Canvas paramCanvas) {
            super.onDraw(paramCanvas);
            paramCanvas.drawCircle(mRadius, mRadius, mRadius, mHuePaint);
            paramCanvas.drawCircle(mRadius, mRadius, ORBITAL_RADIUS, mSaturationPaint);
            paramCanvas
                    .drawBitmap(mCursorBitmap, mCurX - PORTRAIT_POINT_SIZE / 2.0f + PICKER_POINT_CORRECTION_VALUE, mCurY
                            - PORTRAIT_POINT_SIZE / 2.0f + PICKER_POINT_CORRECTION_VALUE, mCursorPaint);
            paramCanvas.drawCircle(mRadius, mRadius, mRadius, mBorderPaint);
        }

        /**
         * Turns a touch into hue and saturation and leaves the value from the seek bar. After
         * close() (mContext null) touches are swallowed. A press outside the disc returns false,
         * so the rest of that gesture does not come here. Later moves may go anywhere; beyond
         * ORBITAL_RADIUS the cursor is pulled back onto that circle along the same ray.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (SpenColorPickerPopup.this.mContext == null) {
                return true;
            }
            float distance = (float) Math.sqrt(Math.pow(event.getX() - mRadius, 2)
                    + Math.pow(event.getY() - mRadius, 2));
            if (event.getAction() == MotionEvent.ACTION_DOWN && distance > mRadius) {
                return false;
            }
            mCurX = event.getX();
            mCurY = event.getY();

            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Sets the bar to the current value again; this can fire onProgressChanged, which
            // repaints the preview before the tint below.
            mColorSeekBar.setProgress((int) (mHsv[2] * 255));

            if (distance > ORBITAL_RADIUS) {
                mCurX = mRadius + ORBITAL_RADIUS * (event.getX() - mRadius) / distance;
                mCurY = mRadius + ORBITAL_RADIUS * (event.getY() - mRadius) / distance;
            }

            // Hue undoes updateCursorPosition: a point straight above the centre gives atan2(-d,
            // 0) = -90 degrees, and adding 180 gives hue 90. Saturation is the raw touch distance
            // over ORBITAL_RADIUS, e.g. 70/140 = 0.5.
            mHsv[0] = (float) (Math.atan2(mCurY - mRadius, mRadius - mCurX) * 180 / Math.PI) + 180;
            mHsv[1] = distance / ORBITAL_RADIUS;

            mCurrentColor = Color.HSVToColor(mHsv);

            // The track's right end follows the new hue and saturation at full value, as in
            // setColorForGradient.
            int colorIgnoreV = Color.HSVToColor(new float[] {
                    mHsv[0], mHsv[1], 1.0f
            });
            mColors[1] = colorIgnoreV;

            if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
                progressDrawable = initProgressDrawable();
                LayerDrawable mThumbDrawable = new LayerDrawable(new Drawable[] {
                        progressDrawable
                });
                mThumbDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(mThumbDrawable);
            } else {
                progressDrawable.mutate();
                progressDrawable.setColors(mColors);
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }

            pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();

            // The click sound and onColorCirclePressed fire once per gesture, on the press only.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pickerRound.playSoundEffect(SoundEffectConstants.CLICK);
                if (mColorPickerListener != null) {
                    mColorPickerListener.onColorCirclePressed();
                }
            }
            // A wheel touch replaces any recent-color pick, so applying now reports usage 0.
            mIsRecentColorSelected = false;
            invalidate();
            return true;
        }
    }
}
