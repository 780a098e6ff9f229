/*
 * A RelativeLayout for one pen button in a brush palette. setPenInfo maps a preloaded pen's full
 * class name to an icon, a color mask and an optional outline, then sizes the mask, loads the pen
 * plugin if needed and tints the mask with the pen's color. The icon view is found in
 * onFinishInflate, so the view must be inflated before setPenInfo or the description methods run.
 * Selecting the button slides it up in a 200 ms animation, and focus shows a faint dark
 * background. Spoken descriptions come from the pen name unless setFixedContentDescription has
 * pinned one.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.spen.R;

class SpenBrushPenView extends RelativeLayout {
    private static final String TAG = "SpenBrushPenView";
    /**
     * Read once per class load; it gates setForeground on the mask, which the platform only offers
     * from API 23.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * These uppercase fields are per-instance pixel sizes, filled from dimension resources by
     * initialize.
     */
    private int PALETTE_PEN_TYPE_MASK_HEIGHT;
    private int PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
    private int PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
    /**
     * Negative Y offset, in pixels, that a selected button animates to.
     */
    private float PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y;

    /**
     * Sets icon and mask images by resource name; close() closes it and sets it to null.
     */
    private SPenUtilImage mUtilImage;

    private ImageView mColorMask;
    private ImageView mIconView;

    private ValueAnimator mSelectionAnimation;
    /**
     * While false, setPenContentDescription leaves the icon description alone, so a description
     * from setFixedContentDescription survives later setPenInfo calls.
     */
    private boolean mAutoDescriptionUpdate = true;

    public SpenBrushPenView(Context context) {
        super(context);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        initialize();
    }

    public SpenBrushPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        initialize();
    }

    /**
     * setPenInfo and the description methods dereference these fields, so they must not be called
     * after close.
     */
    public void close() {
        mColorMask = null;
        mIconView = null;
        mSelectionAnimation = null;
        mUtilImage.close();
        mUtilImage = null;
    }

    /**
     * Only resources are read here, so it can run in the constructor before any child view exists.
     * For example, a button height of 100 px gives a translation of -24 px.
     */
    private void initialize() {
        Resources res = getResources();
        PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_airbrush_mask_margin_top);
        PALETTE_PEN_TYPE_MASK_HEIGHT = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);
        PALETTE_PEN_TYPE_MASK_CALI_HEIGHT = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_cali_height);

        PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y =
                -0.24f * res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_height);
    }

    /**
     * Returns false for an unsupported pen before any view is touched. Otherwise it returns true,
     * even when there is no mask view or the plugin gives no color.
     */
    public boolean setPenInfo(@NonNull SpenPenPluginInfo penPluginInfo,
                              @NonNull SpenPenPluginManager penPluginManager) {
        String penName = penPluginInfo.getPenName();
        String iconImageUri = penPluginInfo.getPluginInfo().iconImageUri;
        String maskImage;
        int maskStrokeId = 0;

        // Has no effect; the icon is chosen by pen name below
        if (iconImageUri.equals("iconImageUri")) {
        }

        // Only exact matches on these seven preload names are accepted. AirBrushPen gets no
        // outline drawable, so its maskStrokeId stays 0.
        switch (penName) {
            case "com.samsung.android.sdk.pen.pen.preload.AirBrushPen":
                iconImageUri = "note_brush_airbrush";
                maskImage = "note_brush_airbrush_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.BrushPen":
                iconImageUri = "note_brush_cali";
                maskImage = "note_brush_cali_mask";
                maskStrokeId = R.drawable.note_brush_cali_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Marker2":
                iconImageUri = "note_brush_maker";
                maskImage = "note_brush_maker_mask";
                maskStrokeId = R.drawable.note_brush_maker_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Crayon2":
                iconImageUri = "note_brush_color_pencil";
                maskImage = "note_brush_color_pencil_mask";
                maskStrokeId = R.drawable.note_brush_color_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Pencil3":
                iconImageUri = "note_brush_pencil";
                maskImage = "note_brush_pencil_mask";
                maskStrokeId = R.drawable.note_brush_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.OilBrush3":
                iconImageUri = "note_brush_oil";
                maskImage = "note_brush_oil_mask";
                maskStrokeId = R.drawable.note_brush_oil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush":
                iconImageUri = "note_brush_water";
                maskImage = "note_brush_water_mask";
                maskStrokeId = R.drawable.note_brush_water_mask_stroke;
                break;
            default:
                Log.d(TAG, "not supported pen! "+penName);
                return false;
        }

        mUtilImage.setSprViewBackground(mIconView, iconImageUri);

        // The full pen name is stored as the view tag.
        setTag(penPluginInfo.getPenName());
        setPenContentDescription(penPluginInfo.getPenName());

        // When the layout has no color_mask view, this block skips sizing, outline and tint but
        // still lets the method return true.
        mColorMask = (ImageView)findViewById(R.id.color_mask);
        if(mColorMask != null && maskImage != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mColorMask.getLayoutParams();
            // Margin and height are reset on every call so that a view reused for another pen does
            // not keep old values. AirBrushPen is tested first because its name also contains
            // "BrushPen". So "...preload.AirBrushPen" only gets the top margin, and only BrushPen
            // gets the taller mask height.
            layoutParams.topMargin = 0;
            layoutParams.height = PALETTE_PEN_TYPE_MASK_HEIGHT;
            if (penPluginInfo.getPenName().contains("AirBrushPen")) {
                layoutParams.topMargin = PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
            } else if (penPluginInfo.getPenName().contains("BrushPen")) {
                layoutParams.height = PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
            }
            mColorMask.setLayoutParams(layoutParams);

            mUtilImage.setSprImageViewDrawable(mColorMask, maskImage);
            if (SDK_VERSION >= 23) {
                Drawable foreground = null;
                // With maskStrokeId 0, as for AirBrushPen, the foreground is set to null, which
                // clears any outline left from an earlier pen.
                if (maskStrokeId > 0) {
                    foreground = getResources().getDrawable(maskStrokeId, getContext().getTheme());
                }
                mColorMask.setForeground(foreground);
            }

            // The plugin object is checked again after loading because it can still be null. In
            // that case the mask keeps whatever tint it already had.
            if (penPluginInfo.getPenPluginObject() == null) {
                Log.i(TAG, "pen is not loaded : "+penPluginInfo.getPenName());
                penPluginManager.loadPenPlugin(getContext(), penPluginInfo.getPenName());
            }

            if (penPluginInfo.getPenPluginObject() != null) {
                int color = penPluginInfo.getPenPluginObject().getColor();
                Log.i(TAG, "color="+color+" : "+penPluginInfo.getPenName());
                setPenColor(color);

                Log.d(TAG, "mPenTypeLayout setColorFilter=" + color + ", name=" +
                        penPluginInfo.getPenName() + " mask height " + layoutParams.height);
            }
        }
        return true;
    }

    /**
     * OR-ing in 0xFF000000 forces full alpha, so 0x00FF0000 becomes opaque red 0xFFFF0000.
     * SRC_ATOP paints the color only over the mask image's own opaque pixels.
     */
    public void setPenColor(int color) {
        if(mColorMask != null) {
            mColorMask.setColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden mask takes up no layout space.
     */
    public void enablePenMask(boolean set) {
        if(mColorMask != null) {
            if(set == true) {
                mColorMask.setVisibility(View.VISIBLE);
            } else {
                mColorMask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs when inflation ends. Every later use of mIconView depends on it, and it fails if
        // the layout lacks pen_hover_info.
        mIconView = (ImageView)findViewById(R.id.pen_hover_info);
        mIconView.setFocusable(false);
    }

    /**
     * Cancelling stops the view at its current translationY. The next single-value ObjectAnimator
     * then starts from that value, so a reversal mid-animation does not jump.
     */
    private void clearSelectionAnimation() {
        if (mSelectionAnimation != null && mSelectionAnimation.isRunning()) {
            mSelectionAnimation.cancel();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Animates only on a real state change, so repeated setSelected(true) does nothing. super
        // is called last because these checks compare against the old isSelected value.
        if (selected && !isSelected()) {
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY",
                    PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y);
            // Cubic Bezier ease-out: it starts at full speed and settles gently at the raised
            // offset.
            Interpolator overshoot = new PathInterpolator(0.0f, 0.0f, 0.2f, 1f);
            mSelectionAnimation.setInterpolator(overshoot);
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
        } else if (!selected && isSelected()) {
            clearSelectionAnimation();
            // Returns the button to its resting position of 0.
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", 0);
            Interpolator overshoot = new PathInterpolator(0.33f, 0.0f, 0.1f, 1f);
            mSelectionAnimation.setInterpolator(overshoot);
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
        }
        super.setSelected(selected);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // 0x20000000 is black at alpha 32 of 255, about 12.5 percent. It replaces any
            // background set elsewhere, and losing focus makes it fully transparent.
            setBackgroundColor(0x20000000);
        } else {
            setBackgroundColor(0x00000000);
        }
    }
    
    /**
     * Uses the segment after the last dot, so "com.samsung.android.sdk.pen.pen.preload.Pencil3"
     * gives "Pencil3" and the localized pencil string. Some names are used as their raw segment,
     * and an unknown name leaves the current description unchanged.
     */
    private void setPenContentDescription(@NonNull String name) {
        Context context = this.getContext();
        String str = null;
        String[] strs = name.split("\\.");
            
        switch(strs[strs.length-1]) {
        case "OilBrush":
        case "OilBrush2":
        case "OilBrush3":
            str = context.getResources().getString(R.string.pen_string_oil_brush);
            break;
        case "WaterColorBrush":
            str = context.getResources().getString(R.string.pen_string_water_color_brush);
            break;
        case "Crayon":
        case "Crayon2":
            str = context.getResources().getString(R.string.pen_string_crayon);
            break;
        case "Marker":
            str = context.getResources().getString(R.string.pen_string_highlighter_pen);
            break;
        case "Marker2":
            str = context.getResources().getString(R.string.pen_string_marker_pen);
            break;
        case "FountainPen":
        case "MontblancFountainPen":
            str = context.getResources().getString(R.string.pen_string_fountain_pen);
            break;
        case "ChineseBrush":
        case "BrushPen":
            str = context.getResources().getString(R.string.pen_string_chinese_brush);
            break;
        case "ObliquePen":
        case "MontblancCalligraphyPen":
            str = context.getResources().getString(R.string.pen_string_calligraphy_pen);
            break;
        case "Brush":
            str = context.getResources().getString(R.string.pen_string_brush);
            break;
        case "Pencil":
        case "Pencil2":
        case "Pencil3":
            str = context.getResources().getString(R.string.pen_string_pencil);
            break;
        case "ArtPencil":
        case "Pencil501":
        case "Pencil502":
        case "Pencil503":
            str = strs[strs.length-1];
            break;
        case "InkPen":
            str = context.getResources().getString(R.string.pen_string_pen);
            break;
        case "AirBrushPen":
            str = context.getResources().getString(R.string.pen_string_air_brush);
            break;
        case "MagicPen":
            str = context.getResources().getString(R.string.pen_string_correction_pen);
            break;
        case "PatternPen":
        case "OilPastel":
        case "Smudge":
        case "Eraser":
        case "Pastel":
        case "ChineseBrushBig":
        case "ChineseBrushSmall":
            str = strs[strs.length-1];
            break;
        default:
            // Unknown Pen
            break;
        }
        if (str != null && mAutoDescriptionUpdate) {
            mIconView.setContentDescription(str);
        }
    }

    /**
     * Builds on the icon's current description, so setPenInfo or setFixedContentDescription should
     * run first. Index is zero-based and shown as index + 1, so index 0 of size 5 is formatted as
     * 1 and 5. The result goes on this layout, not on the icon.
     */
    public void setPenListContentDescription(int index, int size) {
        CharSequence desc = mIconView.getContentDescription();
        String ccbDesc = desc.toString();

        // With a size of zero or a negative index, no description is set.
        if (size > 0 && index >= 0) {
            String indexDesc = getContext().getResources().getString(R.string.pen_string_tab_selected_tts);
            String indexString = String.format(indexDesc, index + 1, size);

            String selectedDesc = getContext().getResources().getString(R.string.pen_string_color_double_tap_to_apply);
            ccbDesc += "," + indexString + ", " + selectedDesc;

            setContentDescription(ccbDesc);
        }
    }

    /**
     * Passing null only turns automatic updates back on. The pinned text stays until the next
     * setPenInfo with a recognized name replaces it.
     */
    public void setFixedContentDescription(String description) {
        if (description != null) {
            mIconView.setContentDescription(description);
            mAutoDescriptionUpdate = false;
        } else {
            mAutoDescriptionUpdate = true;
        }
    }
}
