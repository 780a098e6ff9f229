/*
 * Brush-pen settings panel built on SpenBrushPenBaseLayout. It lazily creates a SpenBrushPreview
 * in getPreview, then pushes pen state into that preview and into the size and alpha seekbars
 * whenever setPenInfo or the change callbacks run. The constructor runs initView and then
 * setListener. initView reads mPenPreview right after super.initView, so the preview must exist by
 * then. A pen-list container is inflated on the first addPenListView call. close nulls the
 * preview, so the preview-touching methods cannot run after it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.spen.R;

@SuppressLint("ViewConstructor")
class SpenBrushPenSettingLayout extends SpenBrushPenBaseLayout {
    private static final String TAG = "SpenBrushPenSettingLayout";

    private SpenBrushPreview mPenPreview;
    private RelativeLayout mPenListContainer;

    SpenBrushPenSettingLayout(Context context, SpenSettingViewPenInterface settingViewPen, SpenPenPluginManager penPluginManager) {
        super(context, settingViewPen, penPluginManager);
        initView();
        setListener();
    }

    @Override
    protected void initialize() {
        // Starts from a blank SpenSettingPenInfo; setPenInfo later fills it through the base
        // class.
        this.mPenInfo = new SpenSettingPenInfo();
        this.getContext().getResources();
    }

    @Override
    View getPreview() {
        // Lazy creation: the first call builds and sizes the preview, and later calls return the
        // same instance.
        if (this.mPenPreview == null) {
            this.mPenPreview = new SpenBrushPreview(this.getContext());
            Resources res = this.getContext().getResources();
            int heightResId = R.dimen.drawing_brush_preview_height_pen;
            int height = res.getDimensionPixelSize(heightResId);
            // Width -1 is MATCH_PARENT; the height comes from the pen preview dimension resource.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height);
            int gravity = Gravity.CENTER_HORIZONTAL;
            gravity = Gravity.CENTER_VERTICAL | gravity;
            params.gravity = gravity;
            Resources resources = this.getResources();
            // Start and end margins both equal the background stroke width, so the preview sits
            // inside the panel border on either side.
            int marginStart = resources.getDimensionPixelSize(R.dimen.common_setting_bg_stroke);
            params.setMarginStart(marginStart);
            resources = this.getResources();
            int marginEnd = resources.getDimensionPixelSize(R.dimen.common_setting_bg_stroke);
            params.setMarginEnd(marginEnd);
            this.mPenPreview.setLayoutParams(params);
        }
        return this.mPenPreview;
    }

    protected void initView() {
        super.initView();
        // Cleared so that the first addPenListView call inflates the container.
        this.mPenListContainer = null;
        this.mPenPreview.setPenPlugin(this.mUIDataManager.mPenPluginManager);
    }

    void onPenSizeChanged() {
        this.mPenPreview.setStrokeSize(this.mPenInfo.size);
        this.mPenPreview.invalidate();
    }

    void onAlphChanged() {
        this.mPenPreview.setStrokeAlpha(this.mPenAlpha);
        this.mPenPreview.invalidate();
    }

    void setPenInfo(SpenSettingPenInfo info, int mode, float maxSize, float minSize, int canvasSize) {
        super.setPenInfo(info, mode, maxSize, minSize, canvasSize);
        this.mPenPreview.setPenType(this.mPenInfo.name);
        this.mPenPreview.setStrokeSize(this.mPenInfo.size);
        // When the eraser is on, the preview strokes in -1, which is opaque white (0xFFFFFFFF),
        // instead of the pen color.
        int strokeColor = this.mPenInfo.isEraserEnabled ? -1 : this.mPenInfo.color;
        this.mPenPreview.setStrokeColor(strokeColor);
        this.mPenPreview.setEraserEnabled(this.mPenInfo.isEraserEnabled);
        this.mPenPreview.invalidate();
        // Example: a current canvas of 1440 and an original of 1080 give about 1.33.
        double canvasRatio = (double) this.mCanvasSize / (double) this.mCanvasSizeOriginal;
        DisplayMetrics metrics = this.mContext.getResources().getDisplayMetrics();
        // Converts the original canvas width to dp; for example, 1080 px at density 3.0 gives 360
        // dp.
        float dp = ((float) this.mCanvasSizeOriginal) / metrics.density;
        Log.i(TAG, "setPenInfo canvasRatio=" + canvasRatio + ", dp=" + dp);
        boolean needPreviewScale = false;
        // Only enlarged canvases, or original widths from 420 dp up to 600 dp, trigger scaling.
        // For example, a ratio of 1.33 at 360 dp becomes 1.8, while 600 dp or more gives 1.2. The
        // preview's setScale receives dp; the adjusted ratio appears only in the log.
        if (canvasRatio > 1.0d) {
            if (dp >= 600.0f) {
                canvasRatio = 1.2000000476837158d;
            } else if (canvasRatio < 1.7000000476837158d) {
                canvasRatio = 1.7999999523162842d;
            } else {
                canvasRatio += 1.0d;
            }
            needPreviewScale = true;
        } else if (420.0f <= dp) {
            if (dp < 600.0f) {
                canvasRatio = 1.2000000476837158d;
                needPreviewScale = true;
            }
        }
        if (needPreviewScale) {
            Log.i(TAG, "setPenInfo canvasRatio -> " + canvasRatio);
            this.mPenPreview.setScale(dp);
            this.mPenPreview.invalidate();
        }
        if (this.mPenInfo.isEraserEnabled) {
            // In eraser mode, both seekbars get color 0.
            this.mPenSizeSeekbarView.setColor(0);
            this.mPenAlphaSeekbarView.setColor(0);
        } else {
            // Keeps the RGB bits and forces the alpha to 0xFF; for example, 0x80FF0000 becomes
            // 0xFFFF0000. The alpha seekbar receives the color with its original alpha.
            int seekbarColor = (this.mPenInfo.color & 16777215) | -16777216;
            this.mPenSizeSeekbarView.setColor(seekbarColor);
            this.mPenAlphaSeekbarView.setColor(this.mPenInfo.color);
        }
        // -2 is WRAP_CONTENT, so the panel re-measures to fit the updated content.
        this.mTotalLayout.getLayoutParams().height = -2;
        this.mTotalLayout.requestLayout();
    }

    protected void close() {
        if (this.mContext != null) {
            // The pen list views are removed only if addPenListView inflated the container.
            if (this.mPenListContainer != null) {
                ViewGroup penListLayout = (ViewGroup) this.mTotalLayoutContainer.findViewById(R.id.pen_list_parent);
                penListLayout.removeAllViews();
            }
            this.mPenPreview.close();
            this.mPenPreview = null;
            this.mUtilImage.unbindDrawables(this.mPenListContainer);
            this.mPenListContainer = null;
            super.close();
        }
    }

    int getTitleId() {
        return R.string.pen_string_brush_settings;
    }

    void addPenListView(@NonNull SpenBrushPenTypeListView penListView) {
        ViewGroup penListLayout;
        // The container is inflated once and inserted as the first child of the content layout.
        // Each call adds another list view below it.
        if (this.mPenListContainer == null) {
            LinearLayout rootLayout = (LinearLayout) this.mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_item_content);
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mPenListContainer = (RelativeLayout) inflater.inflate(R.layout.drawing_brush_setting_popup_penlist, null);
            rootLayout.addView(this.mPenListContainer, 0);
        }
        penListLayout = (ViewGroup) this.mTotalLayoutContainer.findViewById(R.id.pen_list_parent);
        int listHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.drawing_brush_setting_penlist_height);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, listHeight);
        penListLayout.addView(penListView, param);
    }

    protected boolean needSeekBarStroke() {
        return true;
    }
}
