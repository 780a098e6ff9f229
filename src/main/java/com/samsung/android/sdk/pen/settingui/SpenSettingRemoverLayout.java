/*
 * Builds the eraser settings panel in code: a title, a radio group for the two remover types, a
 * size bar, a clear-all button and a close button, stacked vertically. Type and size live in
 * mInfo. Every user change to either, and every setInfo call, copies them into a new info and
 * hands it to the canvas view if one is set. Clear-all only notifies its listener. The close
 * button hides the panel through setVisibility, so the visibility listener hears of it as well.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.spen.R;

/**
 * The remover setting panel of the note: the remover type, its size and the clear-all button.
 * Every change goes to the canvas.
 */
public class SpenSettingRemoverLayout extends RelativeLayout {
    /**
     * The bar runs 0..99 and maps to sizes 1..100 by adding MIN_SIZE, so progress 24 means size
     * 25.
     */
    private static final int MIN_SIZE = 1;
    private static final int MAX_SIZE = 100;

    /**
     * Told when clear-all is pressed.
     */
    public interface EventListener {
        void onClearAll();
    }

    /**
     * Told the size bar's new value and when the panel is closed by its button.
     */
    public interface GSIMLoggingListener {
        void onSeekbarChanged(int progress);

        void onClosed();
    }

    /**
     * Told the panel's new visibility.
     */
    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * The panel's own copy of type and size. applyInfo sends a new object, so the canvas never
     * holds this one.
     */
    private final SpenSettingRemoverInfo mInfo = new SpenSettingRemoverInfo();
    private SpenSettingViewRemoverInterface mCanvasView;
    private EventListener mRemoverListener;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;
    private RadioGroup mTypeGroup;
    private SeekBar mSizeBar;

    public SpenSettingRemoverLayout(Context context, String imagePath, RelativeLayout canvasLayout) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.pen_string_eraser_settings);
        body.addView(title);

        mTypeGroup = new RadioGroup(context);
        // The tag carries the type number. setInfo uses findViewWithTag to map a type back to its
        // button, and generated ids keep the buttons apart.
        addType(context, 0, R.string.pen_string_erase_by_stroke);
        addType(context, 1, R.string.pen_string_erase_by_area);
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // Skips the canvas update when the type already equals mInfo.type. This happens
                // when setInfo checks a button after setting mInfo.type itself, so setInfo's own
                // applyInfo is the only send.
                if (checked != null && (Integer) checked.getTag() != mInfo.type) {
                    mInfo.type = (Integer) checked.getTag();
                    applyInfo();
                }
            }
        });
        body.addView(mTypeGroup);

        mSizeBar = new SeekBar(context);
        mSizeBar.setMax(MAX_SIZE - MIN_SIZE);
        mSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the size. setProgress from setInfo reports fromUser
                // false, so it neither sends twice nor reaches the logging listener.
                if (fromUser) {
                    mInfo.size = MIN_SIZE + progress;
                    applyInfo();
                    if (mGSIMLoggingListener != null) {
                        // The listener gets the raw progress, which is one below the size.
                        mGSIMLoggingListener.onSeekbarChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        body.addView(mSizeBar);

        Button clearAll = new Button(context);
        clearAll.setText(R.string.pen_string_clear_all);
        clearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoverListener != null) {
                    mRemoverListener.onClearAll();
                }
            }
        });
        body.addView(clearAll);

        Button close = new Button(context);
        close.setText(R.string.pen_string_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setVisibility, so the visibility listener is told
                // before the logging listener.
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
        // A canvas view without the remover interface is ignored, and any earlier canvas view
        // stays set.
        if (canvasView instanceof SpenSettingViewRemoverInterface) {
            mCanvasView = (SpenSettingViewRemoverInterface) canvasView;
        }
    }

    /**
     * Shows the info's type and size and gives them to the canvas.
     */
    public void setInfo(SpenSettingRemoverInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null.");
        }
        mInfo.type = info.type;
        mInfo.size = info.size;
        // A type with no button leaves the old radio choice checked, but the type still reaches
        // the canvas through mInfo.
        View typeButton = mTypeGroup.findViewWithTag(info.type);
        if (typeButton != null) {
            mTypeGroup.check(typeButton.getId());
        }
        // Rounds the size and shifts it into progress: 25.4 becomes 24. SeekBar clamps anything
        // outside 0..99, while mInfo keeps the size as given.
        mSizeBar.setProgress(Math.round(info.size) - MIN_SIZE);
        // Always sends to the canvas, even when nothing changed.
        applyInfo();
    }

    public void setRemoverListener(EventListener listener) {
        mRemoverListener = listener;
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is called on every set, even when the visibility is the same as before.
        super.setVisibility(visibility);
        if (mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Drops the canvas and all listeners so later events reach no one, then removes the panel's
     * child views.
     */
    public void close() {
        mCanvasView = null;
        mRemoverListener = null;
        mGSIMLoggingListener = null;
        mViewListener = null;
        removeAllViews();
    }

    /**
     * Without a canvas view the change stays only in mInfo.
     */
    private void applyInfo() {
        if (mCanvasView != null) {
            SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
            info.type = mInfo.type;
            info.size = mInfo.size;
            mCanvasView.setRemoverSettingInfo(info);
        }
    }
}
