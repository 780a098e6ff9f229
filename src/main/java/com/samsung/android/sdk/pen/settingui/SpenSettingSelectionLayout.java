/*
 * Builds the selection settings panel in code: a title, a radio group for the lasso and rectangle
 * types, and a close button. The chosen type lives in mInfo. It is copied into a new info for the
 * canvas view whenever the user changes it, or when setInfo is called after the panel has started.
 * The close button hides the panel through setVisibility, which reports to the visibility
 * listener, and then tells the logging listener.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.spen.R;

/**
 * The selection setting panel of the note: lasso or rectangle selection. The choice goes to the
 * canvas.
 */
public class SpenSettingSelectionLayout extends RelativeLayout {

    /**
     * Told when the panel is closed by its button.
     */
    public interface GSIMLoggingListener {
        void onClosed();
    }

    /**
     * Told the panel's new visibility.
     */
    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * The panel's own copy of the type; only fresh copies reach the canvas.
     */
    private final SpenSettingSelectionInfo mInfo = new SpenSettingSelectionInfo();
    private SpenSettingViewSelectionInterface mCanvasView;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;
    private RadioGroup mTypeGroup;

    public SpenSettingSelectionLayout(Context context, String imagePath, RelativeLayout canvasLayout) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.pen_string_selection_settings);
        body.addView(title);

        mTypeGroup = new RadioGroup(context);
        // Tags 0 and 1 are the type values sent to the canvas; each button gets a generated id.
        addType(context, 0, R.string.pen_string_lasso);
        addType(context, 1, R.string.pen_string_rectangle);
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // Compares with mInfo.type so that the check made by setInfo, which sets
                // mInfo.type first, does not send the type a second time.
                if (checked != null && (Integer) checked.getTag() != mInfo.type) {
                    mInfo.type = (Integer) checked.getTag();
                    applyInfo();
                }
            }
        });
        body.addView(mTypeGroup);

        Button close = new Button(context);
        close.setText(R.string.pen_string_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if (mGSIMLoggingListener != null) {
                    mGSIMLoggingListener.onClosed();
                }
            }
        });
        body.addView(close);
        addView(body);
    }

    private void addType(Context context, int type, int textId) {
        RadioButton button = new RadioButton(context);
        button.setId(View.generateViewId());
        button.setTag(type);
        button.setText(textId);
        mTypeGroup.addView(button);
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        // A canvas view without the selection interface is ignored, and any earlier one stays set.
        if (canvasView instanceof SpenSettingViewSelectionInterface) {
            mCanvasView = (SpenSettingViewSelectionInterface) canvasView;
        }
    }

    /**
     * Shows the info's type. The first info is the one the panel starts with (the saved default)
     * and stays with the panel; each later one goes to the canvas too.
     */
    public void setInfo(SpenSettingSelectionInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null.");
        }
        // Nothing is checked until setInfo or the user checks a button, so until then a call
        // counts as the start and is not sent. If the first info's type has no button, the next
        // call is treated as the start too.
        boolean started = mTypeGroup.getCheckedRadioButtonId() != View.NO_ID;
        mInfo.type = info.type;
        View typeButton = mTypeGroup.findViewWithTag(info.type);
        if (typeButton != null) {
            mTypeGroup.check(typeButton.getId());
        }
        if (started) {
            applyInfo();
        }
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every set is reported, even when the visibility does not change.
        super.setVisibility(visibility);
        if (mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Drops the canvas and listeners so later events reach no one, then removes the child views.
     */
    public void close() {
        mCanvasView = null;
        mGSIMLoggingListener = null;
        mViewListener = null;
        removeAllViews();
    }

    /**
     * Sends a new info holding only the type. Without a canvas view the change stays in mInfo.
     */
    private void applyInfo() {
        if (mCanvasView != null) {
            SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
            info.type = mInfo.type;
            mCanvasView.setSelectionSettingInfo(info);
        }
    }
}
