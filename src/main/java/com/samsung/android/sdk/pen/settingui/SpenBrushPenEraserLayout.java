/*
 * Provides the eraser settings panel on top of the shared brush/pen layout. It adds a clear-all
 * button to the content area and a preview bar whose height follows the eraser size. The public
 * constructor builds a standalone panel: it loads preferences, forwards setting-close events to
 * ActionListener, and saves preferences in close(). The package constructor shares a plugin
 * manager with an enclosing panel and does none of this. setEraserPen selects the eraser plugin
 * and passes its size range to setPenInfo, which redraws the preview. close() recycles the preview
 * bitmap and drops listeners and views.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

public class SpenBrushPenEraserLayout extends SpenBrushPenBaseLayout {

    private final static String TAG = "SpenBrushPenEraserLayout";
    /**
     * @interface EventListener
     * @brief Listener notified when the clear-all button is pressed.
     */
    public interface EventListener {
        public void onClearAll();
    }
    private static final String clearAllButtonPath = "clear_all_button";
    /**
     * @interface ActionListener
     * @brief Listener notified when the eraser settings are closed.
     */
    public interface ActionListener {
        public void onClose();
    }
    private EventListener mEraserListener = null;
    private SpenBrushPenEraserLayout.ActionListener mPublicActionListener = null;
    private View mEraseAllview;
    private View mEraserPreviewPattern;
    private Button mEraseAllButton;
    /**
     * Static, so it is shared by every instance. It stays 1 until getPreview reads the preview
     * width dimension, and updatePreview uses it as the bitmap width.
     */
    private static int mEraserWidth = 1;
    /**
     * True only for the public constructor; it decides whether preferences are loaded and saved
     * and whether the close listener is installed.
     */
    private boolean mSoloLayout;
    private final static String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    
    /**
     * The order matters: views are built before listeners are attached, and preferences are loaded
     * last.
     */
    public SpenBrushPenEraserLayout(Context context,
            @NonNull SpenSettingViewPenInterface viewSettingInterface) {
        super(context, viewSettingInterface);
        mSoloLayout = true;

        initView();
        setListener();
        mUIDataManager.loadPreferences();
    }
    
    SpenBrushPenEraserLayout(Context context,
            SpenSettingViewPenInterface
                    viewSettingInterface,
            SpenPenPluginManager manager) {
        super(context, viewSettingInterface, manager);
        mSoloLayout = false;

        initView();
        setListener();
    }

    @Override
    protected void initialize() {
        getContext().getResources();
    }
    
    /**
     * Builds the preview only while mEraserPreviewPattern is null. Later calls return null until
     * close() clears the field.
     */
    @Override
    View getPreview() {
        View eraserPreview = null;
        if (mEraserPreviewPattern == null) {
            mEraserWidth = getContext().getResources().getDimensionPixelSize(
                    R.dimen.drawing_brush_preview_eraser_preview_width2);

            Resources res = getContext().getResources();
            int height = res.getDimensionPixelSize(R.dimen.drawing_brush_preview_height_eraser);
            int margin = res.getDimensionPixelSize(R.dimen.drawing_brush_preview_margin_side);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View previewParent = inflater.inflate(R.layout.drawing_brush_eraser_preview, null);
            mEraserPreviewPattern = (View) previewParent
                    .findViewById(R.id.drawing_brush_setting_popup_eraser_preview);
            // The preview takes the full width and the fixed eraser-preview height, with side
            // margins on both ends and a bottom margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            params.bottomMargin = res
                    .getDimensionPixelSize(R.dimen.drawing_brush_preview_margin_bottom_eraser);
            params.setMarginStart(margin);
            params.setMarginEnd(margin);

            previewParent.setLayoutParams(params);
            
            eraserPreview = previewParent;
        }
        return eraserPreview;
    }

    @Override
    protected void initView() {
        super.initView();
        mEraseAllview = eraseAllButton();
        // A clear-all tap notifies the EventListener, if one is set, and then hides the whole
        // layout.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mEraserListener != null) {
                    mEraserListener.onClearAll();
                }
                SpenBrushPenEraserLayout.this.setVisibility(View.GONE);
            }
        };
        if (mEraseAllButton != null) {
            mEraseAllButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        
        // Only a standalone panel reports setting-close to the public ActionListener; the other
        // callbacks are left empty.
        if ( mSoloLayout ) {
            setOnChangedListener(new SpenBrushPenBaseLayout.ActionListener() {
                @Override
                public void onChanged(SpenSettingPenInfo info) {
                }

                @Override
                public void onSeekbarChanged(int seekBarType, int progress) {
                }
                @Override
                public void onSettingClose(int selectType) {
                    if (mPublicActionListener != null) {
                        mPublicActionListener.onClose();
                    }
                }
            });
        }
    }

    /**
     * Needs mEraserPreviewPattern to exist and be attached to a parent, so getPreview must have
     * run before setPenInfo or onPenSizeChanged call this.
     */
    private void updatePreview() {
        View temp = (View) mEraserPreviewPattern.getParent();
        int parentHeight = temp.getHeight();
        int height = (int) mPenInfo.size;
        float ratio = 1.0f;
        float maxEraserSize = getMaxPenSize();

        // Before layout the parent height is 0, so the dimension resource stands in for it.
        if (parentHeight == 0) {
            parentHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.drawing_brush_preview_height_eraser);
        }

        // Scales only when the maximum size exceeds 9% of the parent height, so the largest eraser
        // fills 90% of it. Example: parent 100, max 50 gives ratio 100/50*0.9 = 1.8, and a size of
        // 20 becomes 36. With max 8, the raw size is used.
        if (parentHeight != 0 && maxEraserSize > parentHeight * 0.09f) {
            ratio = (parentHeight / maxEraserSize) * 0.9f;
            height = (int) (height * ratio);
        }

        Log.d(TAG, "update Preview - change preview scale : " + (ratio) + ", " + parentHeight + " / " + maxEraserSize);

        ViewGroup.LayoutParams param = mEraserPreviewPattern.getLayoutParams();
        if (param != null) {
            param.height = height;
            mEraserPreviewPattern.requestLayout();
        }

        Log.d(TAG, "update Preview : " + mEraserWidth + " x " + height + ", " + getContext().getResources().getDisplayMetrics().density);

        // The pattern drawable becomes a bitmap scaled to mEraserWidth x height. Rounding its
        // corners with radius height/2 gives pill-shaped ends, and each intermediate bitmap is
        // recycled once the next exists.
        Drawable d = Spr.getDrawable(mContext.getResources(), R.drawable.drawing_popup_eraser_pattern, null);
        Bitmap b = drawableToBitmap(d);
        Bitmap bn = Bitmap.createScaledBitmap(b, mEraserWidth, height, true);
        b.recycle();
        b = getRoundedCornerBitmap(bn, height / 2);
        bn.recycle();

        // The old background is assumed to be the BitmapDrawable set here; its bitmap is recycled
        // before the new one replaces it.
        Drawable background = mEraserPreviewPattern.getBackground();
        if (background != null) {
            background.setCallback(null);
            ((BitmapDrawable) background).getBitmap().recycle();
            mEraserPreviewPattern.setBackground(null);
        }

        // Alpha is the top byte of the ARGB color, so 0x80FF0000 gives 128 and a view alpha of
        // about 0.50.
        mPenAlpha = (mPenInfo.color >> 24) & 0xFF;

        mEraserPreviewPattern.setBackground(new BitmapDrawable(mContext
                .getResources(), b));

        setPreviewAlpha();
    }

    private void setPreviewAlpha() {
        mEraserPreviewPattern
                .setAlpha((float) mPenAlpha / 0xFF);
        mEraserPreviewPattern.invalidate();
    }

    @Override
    void onAlphChanged() {
        setPreviewAlpha();
    }

    /**
     * The base class stores the new info first, so the redraw uses the new size and color.
     */
    @Override
    void setPenInfo(SpenSettingPenInfo penInfo, int penIndex,
                    float maxSize, float minSize, int canvasSize) {
        super.setPenInfo(penInfo, penIndex, maxSize, minSize, canvasSize);
        updatePreview();
    }
    @Override
    void onPenSizeChanged() {
        updatePreview();
    }

    /**
     * Everything is skipped when mContext is null. Only a standalone panel saves preferences and
     * removes its change listener.
     */
    @Override
    public void close() {
        if (mContext != null) {
            if (mSoloLayout) {
                mUIDataManager.savePreferences();
                setOnChangedListener(null);
            }

            if (mEraseAllButton != null) {
                mEraseAllButton.setBackground(null);
                mEraseAllButton.setOnClickListener(null);
            }
            mEraserListener = null;
            mPublicActionListener = null;

            if (mEraserPreviewPattern != null) {
                Drawable background = mEraserPreviewPattern.getBackground();
                if (background != null) {
                    background.setCallback(null);
                    ((BitmapDrawable) background).getBitmap().recycle();
                    mEraserPreviewPattern.setBackground(null);
                }
                mUtilImage.unbindDrawables(mEraserPreviewPattern);
                mEraserPreviewPattern = null;
            }

            mUtilImage.unbindDrawables(mEraseAllview);
            mEraseAllview = null;

            super.close();
        }
    }
	
	@Override
    int getTitleId() {
        return R.string.pen_string_eraser_settings;
    }
	
	/**
	 * A null argument is ignored, so this cannot clear an existing listener; close() does that.
	 */
	public void setEraserListener(
            EventListener eraserListener) {
        if (eraserListener != null) {
            mEraserListener = eraserListener;
        }

    }

    /**
     * @brief Sets the listener notified when the eraser settings are closed.
     */

    public void setActionListener(SpenBrushPenEraserLayout.ActionListener listener) {
        mPublicActionListener = listener;
    }
    
	/**
	 * After selecting the eraser, the selected plugin supplies the size range. Nothing happens if
	 * the plugin object is null.
	 */
	public void setEraserPen() {
        mUIDataManager.selectPen(ERASER_PEN_NAME);
        SpenPenInterface pen = mUIDataManager.getPenPluginObject(mUIDataManager.mPenNameIndex);
        if ( pen != null ) {
            SpenSettingPenInfo info = mUIDataManager.mSettingViewPenInterface.getPenSettingInfo();
            // If the view's current pen is not the eraser, the manager's setting info is pushed to
            // the view first, so both hold the eraser settings.
            if ( !(info.name.equals(ERASER_PEN_NAME)) ) {
                mUIDataManager.mSettingViewPenInterface.setPenSettingInfo(mUIDataManager.mSettingInfo);
            }

            float min = pen.getMinSettingValue();
            float max = pen.getMaxSettingValue();
            
            setPenInfo(mUIDataManager.mSettingInfo,
                          mUIDataManager.mPenNameIndex, max, min, mCanvasSize);
        }
    }
	
	/**
	 * Inflates the clear-all layout and appends it to the content container; the button must be
	 * the first child of that layout.
	 */
	private View eraseAllButton() {
        LinearLayout contentParent = (LinearLayout) mTotalLayoutContainer
                .findViewById(R.id.drawing_brush_setting_popup_item_content);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout eraseAllLayout = (RelativeLayout) inflater.inflate(
                R.layout.drawing_brush_setting_popup_eraseall, null);
        contentParent.addView(eraseAllLayout);

        mEraseAllButton = (Button) eraseAllLayout.getChildAt(0);
        mEraseAllButton.setText(mContext.getResources().getString(R.string.pen_string_clear_all)
                .toUpperCase());
        try {
            // Keeps the last path segment of the font path. If it is not "monotype", "default" or
            // empty, the button uses the default typeface; otherwise it loads Roboto. Example:
            // ".../default" yields "default", so Roboto is used. Any exception, such as a null
            // path, is printed and the font is left unchanged.
            String selectedItem = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] s1 = selectedItem.split("/");
            if (s1.length - 1 > 0) {
                selectedItem = s1[s1.length - 1];
            }
            if (!("monotype".equalsIgnoreCase(selectedItem))
                    && !("default".equalsIgnoreCase(selectedItem)) && !("".equals(selectedItem))) {
                mEraseAllButton.setTypeface(Typeface.DEFAULT);
            } else {
                mEraseAllButton.setTypeface(SPenUtilText
                        .getTyface("/system/fonts/Roboto-Regular.ttf"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the pressed state and the empty fallback state map to the same color, so the text
        // color does not change on press.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] {}
        };
        int[] colors = new int[] {
                Color.argb(255, 244, 106, 78),
                Color.argb(255, 244, 106, 78),
        };

        ColorStateList csl = new ColorStateList(states, colors);
        mEraseAllButton.setTextColor(csl);
        // The background is registered with the setting observer under the clear-all image name,
        // with a black tint and a black ripple at RIPPLE_EFFECT_OPACITY alpha.
        mSpenSettingObserver.addButtonBackground(mEraseAllButton,
                clearAllButtonPath,
                Color.BLACK,
                Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));

        return eraseAllLayout;
    }

}
