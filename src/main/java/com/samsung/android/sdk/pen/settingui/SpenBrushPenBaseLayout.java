/*
 * Builds the shared body of the brush setting popups and keeps the pen being edited in mPenInfo.
 * The private constructor binds the data manager to the canvas, creates the helpers, takes the
 * canvas size and then calls the subclass's initialize(). setListener needs initView to have run
 * first, because it uses the views that initView creates. setPenInfo copies a pen in and sets the
 * bars from it; a drag on a bar writes back into mPenInfo, calls the subclass hook and sends a
 * copy to the ActionListener. close releases the helpers once and marks the layout closed by
 * clearing mContext.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.spen.R;

/**
 * The setting popup of a brush pen or of the eraser: a title, the preview of the subclass, a size
 * bar and, for pens whose colour carries its alpha, an opacity bar. Changes go to the listener.
 */
abstract class SpenBrushPenBaseLayout extends RelativeLayout {
    /**
     * Passed as the type to onSeekbarChanged, telling which bar moved.
     */
    static final int SEEKBAR_TYPE_SIZE = 0;
    static final int SEEKBAR_TYPE_ALPHA = 1;
    /**
     * The type that onSettingClose receives when the close button is tapped.
     */
    private static final int CLOSE_BUTTON = 0;
    /**
     * Pen sizes are setting values on a screen 360 units across, scaled to mCanvasSize pixels by
     * getMaxPenSize and getMinPenSize.
     */
    private static final float SCREEN_UNIT = 360.0f;

    /**
     * Called when the popup changes the pen, moves one of its bars or is closed.
     */
    interface ActionListener {
        void onChanged(SpenSettingPenInfo info);

        void onSeekbarChanged(int type, int value);

        void onSettingClose(int type);
    }

    Context mContext;
    SpenSettingUIDataManager mUIDataManager;
    SpenSettingPenInfo mPenInfo;
    SPenUtilImage mUtilImage;
    SPenUtilText mUtilText;
    SpenShowButtonBgObserver mSpenSettingObserver;
    final int RIPPLE_EFFECT_OPACITY;

    ViewGroup mTotalLayoutContainer;
    LinearLayout mTotalLayout;
    SeekbarView mPenSizeSeekbarView;
    SeekbarView mPenAlphaSeekbarView;

    /**
     * Starts as the shorter side of the display and is replaced by the canvasSize of each
     * setPenInfo; mCanvasSizeOriginal keeps the display value.
     */
    int mCanvasSize;
    int mCanvasSizeOriginal;
    /**
     * The alpha byte of the pen colour, 0 to 255.
     */
    int mPenAlpha = 255;
    int mPenIndex;
    int mOrientation;
    /**
     * Setting values in screen units, not pixels.
     */
    private float mMaxSize;
    private float mMinSize;
    private ActionListener mActionListener;

    SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface settingViewPen) {
        // Each layout builds its own data manager; the next constructor also hands it the shared
        // pen plug-in manager.
        this(context, settingViewPen, new SpenSettingUIDataManager(context));
    }

    SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface settingViewPen,
            SpenPenPluginManager penPluginManager) {
        this(context, settingViewPen, new SpenSettingUIDataManager(context, penPluginManager));
    }

    private SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface settingViewPen,
            SpenSettingUIDataManager dataManager) {
        super(context);
        mContext = context;
        mUIDataManager = dataManager;
        // Bound before initialize(), so the subclass can already reach the canvas view through the
        // data manager.
        mUIDataManager.setCanvasView(settingViewPen);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilText = new SPenUtilText(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        RIPPLE_EFFECT_OPACITY = context.getResources().getInteger(R.integer.common_ripple_effect_opacity);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 1920 display gives 1080.
        mCanvasSizeOriginal = Math.min(dm.widthPixels, dm.heightPixels);
        mCanvasSize = mCanvasSizeOriginal;
        mPenInfo = new SpenSettingPenInfo();
        // Runs before the subclass's constructor body and field initializers, so the subclass's
        // initialize() cannot rely on values those would set.
        initialize();
    }

    protected abstract void initialize();

    /**
     * The preview view, added below the title; null adds none.
     */
    abstract View getPreview();

    abstract int getTitleId();

    abstract void onPenSizeChanged();

    abstract void onAlphChanged();

    /**
     * Subclasses return true to give both bars a thin grey border.
     */
    protected boolean needSeekBarStroke() {
        return false;
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and added by hand, so the container gets layout params
        // from this RelativeLayout.
        mTotalLayoutContainer = (ViewGroup) inflater.inflate(R.layout.drawing_brush_setting_popup, this, false);
        addView(mTotalLayoutContainer);
        ((TextView) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_title)).setText(getTitleId());
        mTotalLayout = (LinearLayout) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_item_content);

        View preview = getPreview();
        if (preview != null) {
            ((FrameLayout) mTotalLayout.findViewById(R.id.drawing_brush_setting_popup_preview)).addView(preview);
        }
        // Both bars are always added; setPenInfo decides whether the opacity bar shows.
        mPenSizeSeekbarView = new SeekbarView(mContext, R.string.pen_string_size, needSeekBarStroke());
        mPenAlphaSeekbarView = new SeekbarView(mContext, R.string.pen_string_opacity, needSeekBarStroke());
        mTotalLayout.addView(mPenSizeSeekbarView);
        mTotalLayout.addView(mPenAlphaSeekbarView);
    }

    protected void setListener() {
        mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_close).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionListener != null) {
                            mActionListener.onSettingClose(CLOSE_BUTTON);
                        }
                    }
                });
        mPenSizeSeekbarView.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the setProgress calls in setPenInfo, are ignored,
                // so they do not come back to the listener as edits.
                if (!fromUser) {
                    return;
                }
                float min = getMinPenSize();
                // Maps progress 0 to 100 linearly onto the pixel range. Example: min 1, max 21,
                // progress 50 gives 1 + 20 * 50 / 100 = 11.
                mPenInfo.size = min + (getMaxPenSize() - min) * progress / 100.0f;
                onPenSizeChanged();
                notifyChanged(SEEKBAR_TYPE_SIZE, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mPenAlphaSeekbarView.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // Example: progress 50 gives round(127.5) = 128.
                mPenAlpha = Math.round(progress * 255 / 100.0f);
                // Keeps the RGB bits and replaces only the alpha byte. Example: 0x80FF0000 with
                // alpha 255 becomes 0xFFFF0000.
                mPenInfo.color = (mPenInfo.color & 0x00FFFFFF) | (mPenAlpha << 24);
                onAlphChanged();
                notifyChanged(SEEKBAR_TYPE_ALPHA, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setOnChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Shows the pen: its size on the bar between the canvas-scaled minimum and maximum (setting
     * values on a 360-unit screen) and, for a pen whose colour carries its alpha, its opacity.
     */
    void setPenInfo(SpenSettingPenInfo info, int penIndex, float maxSize, float minSize, int canvasSize) {
        // Copies the fields rather than keeping the object, so later drags do not change the
        // caller's info.
        mPenInfo.name = info.name;
        mPenInfo.color = info.color;
        mPenInfo.size = info.size;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.advancedSetting = info.advancedSetting;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenIndex = penIndex;
        mMaxSize = maxSize;
        mMinSize = minSize;
        mCanvasSize = canvasSize;
        // The mask drops the sign bits that >> copies down from a negative colour, so alpha stays
        // in 0 to 255.
        mPenAlpha = (info.color >> 24) & 0xFF;

        float min = getMinPenSize();
        float max = getMaxPenSize();
        // The inverse of the size mapping, with 0 when the range is empty so there is no division
        // by zero. Example: size 11 in 1 to 21 gives round(0.5 * 100) = 50.
        mPenSizeSeekbarView.mSeekBar.setProgress(max > min ? Math.round((info.size - min) / (max - min) * 100) : 0);
        // Example: alpha 128 gives round(50.2) = 50.
        mPenAlphaSeekbarView.mSeekBar.setProgress(Math.round(mPenAlpha * 100 / 255.0f));
        SpenPenInterface pen = mUIDataManager.getPenPluginObject(info.name);
        // A pen that is not listed or not loaded gives null here and gets no opacity bar.
        boolean hasAlpha = pen != null && pen.getPenAttribute(1);
        mPenAlphaSeekbarView.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
    }

    /**
     * The largest size in pixels of the canvas.
     */
    float getMaxPenSize() {
        // Example: canvas 1080 and maximum 72 gives 1080 * 72 / 360 = 216 pixels.
        return mCanvasSize * mMaxSize / SCREEN_UNIT;
    }

    private float getMinPenSize() {
        return mCanvasSize * mMinSize / SCREEN_UNIT;
    }

    void setOrientationMode(int orientation) {
        mOrientation = orientation;
    }

    protected void close() {
        // A second close returns here, because the first one cleared mContext.
        if (mContext == null) {
            return;
        }
        mActionListener = null;
        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }
        // Unbinds the drawables of the views before the image helper itself is closed.
        mUtilImage.unbindDrawables(mTotalLayoutContainer);
        mUtilImage.close();
        mUIDataManager.close();
        mTotalLayoutContainer = null;
        mTotalLayout = null;
        mPenSizeSeekbarView = null;
        mPenAlphaSeekbarView = null;
        mContext = null;
    }

    Bitmap drawableToBitmap(Drawable drawable) {
        // Returns a mutable copy, so changes to the result do not touch the drawable's own bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // At least 1, because drawables without an intrinsic size report -1 and createBitmap
        // rejects sizes of 0 or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rect is a mask; SRC_IN then keeps the bitmap's pixels only where the mask
        // was drawn, which leaves the corners transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private void notifyChanged(int type, int progress) {
        if (mActionListener != null) {
            // The listener gets a fresh copy, so it cannot change mPenInfo; onChanged always comes
            // before onSeekbarChanged.
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.name = mPenInfo.name;
            info.color = mPenInfo.color;
            info.size = mPenInfo.size;
            info.isCurvable = mPenInfo.isCurvable;
            info.advancedSetting = mPenInfo.advancedSetting;
            info.isEraserEnabled = mPenInfo.isEraserEnabled;
            mActionListener.onChanged(info);
            mActionListener.onSeekbarChanged(type, progress);
        }
    }

    /**
     * A labelled bar from 0 to 100 whose progress shows the pen colour.
     */
    static final class SeekbarView extends LinearLayout {
        /**
         * Its range is 0 to 100, which the size and opacity mappings rely on.
         */
        final SeekBar mSeekBar;

        SeekbarView(Context context, int labelId, boolean withStroke) {
            super(context);
            setOrientation(VERTICAL);
            TextView label = new TextView(context);
            label.setText(labelId);
            addView(label);
            mSeekBar = new SeekBar(context);
            mSeekBar.setMax(100);
            if (withStroke) {
                GradientDrawable stroke = new GradientDrawable();
                stroke.setStroke(1, Color.GRAY);
                mSeekBar.setBackground(stroke);
            }
            addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * 0 shows the bar without a colour.
         */
        void setColor(int color) {
            // A null tint list leaves the bar's default progress look.
            mSeekBar.setProgressTintList(color == 0 ? null : ColorStateList.valueOf(color));
        }
    }
}
