/*
 * Builds a row of pen option views from the pen plugin list, skipping the preload brush pen and
 * any plugin whose setPenInfo returns false, and keeps a separate name list built with the same
 * filters. Touch and key events on a pen view go to penTypePerformClick, which finds the child by
 * its tag and notifies click listeners, then selection listeners. setPenType and setUnselected
 * change the highlighted child and tint its mask images. The shared mSelectedIndex holds the
 * selected child's position, or -1 when nothing is selected. The constructors must run initialize
 * last, because it needs the plugin manager and the listener lists.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.spen.R;

import java.util.ArrayList;

class SpenBrushPenTypeListView extends LinearLayout {
    /**
     * Pixel height given to each pen child, read from resources in initialize.
     */
    private int PALETTE_VIEW_LAYOUT_HEIGHT;
    /**
     * Stored negated and used as each child's bottom margin, so every pen sits lower by the mask
     * height.
     */
    private int PALETTE_PEN_UNSELECTED_MARGIN;
    private ArrayList<OnPenClickListener> mPenClickListeners;
    private ArrayList<OnPenSelectionListener> mPenSelectionListeners;
    private ArrayList<String> mPenNameList;
    private boolean mIsMenuMode;
    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<View> mPenImages;
    /**
     * Position among the children, not in mPenNameList. It is reset to -1 by setUnselected, and by
     * onDetachedFromWindow outside menu mode.
     */
    private int mSelectedIndex;
    private static final String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String TAG = "SpenBrushPenTypeListView";

    /**
     * Pen views get consecutive ids from here; for example, the third pen added gets 1002.
     */
    protected static final int PEN_START_ID = 1000;
    private final OnTouchListener mPenTypeTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // A click fires on UP or CANCEL only if the pointer is strictly inside the view, so a
            // release at x == 0 or outside is ignored. Returning true consumes every event,
            // including DOWN.
            if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                if (event.getX() > 0
                        && event.getX() < v.getWidth()
                        && event.getY() > 0
                        && event.getY() < v.getHeight()) {
                    penTypePerformClick(v);
                }
            }
            return true;
        }
    };

    private final OnKeyListener mPenTypeKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean result = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Only ACTION_DOWN triggers, so one key press gives one click. Other keys
                    // return false and pass on.
                    if (view.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        penTypePerformClick(view);
                        result = true;
                    }
                    break;

                default:
                    break;
            }
            return result;
        }
    };

    public SpenBrushPenTypeListView(Context context) {
        super(context);
        mPenClickListeners = new ArrayList<OnPenClickListener>();
        mPenSelectionListeners = new ArrayList<OnPenSelectionListener>();
        mIsMenuMode = false;
        mSelectedIndex = -1;
        initialize(context);

    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPenClickListeners = new ArrayList<OnPenClickListener>();
        mPenSelectionListeners = new ArrayList<OnPenSelectionListener>();
        mIsMenuMode = false;
        mSelectedIndex = -1;
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPenClickListeners = new ArrayList<OnPenClickListener>();
        mPenSelectionListeners = new ArrayList<OnPenSelectionListener>();
        mIsMenuMode = false;
        mSelectedIndex = -1;
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPenClickListeners = new ArrayList<OnPenClickListener>();
        mPenSelectionListeners = new ArrayList<OnPenSelectionListener>();
        mIsMenuMode = false;
        mSelectedIndex = -1;
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, SpenPenPluginManager penPluginManager) {
        super(context);
        mPenClickListeners = new ArrayList<OnPenClickListener>();
        mPenSelectionListeners = new ArrayList<OnPenSelectionListener>();
        mSelectedIndex = -1;
        mIsMenuMode = false;
        // The manager must be set before initialize, which creates its own only when this field is
        // null.
        mPenPluginManager = penPluginManager;
        initialize(context);
    }

    public void enableMenuMode(boolean onMenu) {
        mIsMenuMode = onMenu;
    }

    /**
     * Detaches focus listeners, clears backgrounds and closes each pen view, then drops the view
     * list and every listener. The children themselves stay added to the layout.
     */
    public void close() {
        if (mPenImages != null) {
            View mImage;
            for (int i = 0; i < mPenImages.size(); i++) {
                mImage = mPenImages.get(i);
                mImage.setOnFocusChangeListener(null);
                mImage.setBackground(null);
                if (mImage instanceof SpenBrushPenView) {
                    ((SpenBrushPenView) mImage).close();
                }
            }
            mPenImages.clear();
            mPenImages = null;
        }

        mPenSelectionListeners.clear();
        mPenClickListeners.clear();
    }

    private void initialize(Context context) {
        if (mPenPluginManager == null) {
            // The constructors that take no manager get here with a null field, so the shared
            // plugin manager instance is wrapped.
            mPenPluginManager = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        }
        Resources res = getResources();
        PALETTE_VIEW_LAYOUT_HEIGHT = res
                .getDimensionPixelSize(R.dimen.drawing_brush_setting_penlist_height);
        PALETTE_PEN_UNSELECTED_MARGIN = -1 * res
                .getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);

        // This needs the manager and both dimensions set above. setupPenNameList runs after it and
        // repeats the same filtering.
        penTypeLayout();
        Log.d(TAG, "initialize " + getChildCount());

        setupPenNameList();
    }

    public boolean addOnPenClickListener(OnPenClickListener listener) {
        return mPenClickListeners.add(listener);
    }

    public boolean removeOnPenClickListener(OnPenClickListener listener) {
        return mPenClickListeners.remove(listener);
    }

    public boolean addOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.add(listener);
    }

    public boolean removeOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.remove(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // In menu mode the highlight and index survive detaching. Otherwise every child is
        // unselected.
        if (mIsMenuMode == false) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            mSelectedIndex = -1;
        }
    }

    private void penTypeLayout() {
        int penNumber = 0;
        mPenImages = new ArrayList<View>();
        ArrayList<SpenPenPluginInfo> penPluginInfoList = mPenPluginManager.getPenPluginInfoList();

        for (SpenPenPluginInfo penPluginInfo : penPluginInfoList) {
            // The brush pen is excluded here and in setupPenNameList, which keeps child order and
            // name-list order aligned.
            if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                continue;
            }

            // With a null root, inflate returns the inflated view itself, cast to
            // SpenBrushPenView.
            SpenBrushPenView penImage = (SpenBrushPenView) inflate(getContext(),
                    R.layout.drawing_setting_pen_view, null);
            // A rejected plugin is skipped before an id is used, so ids stay consecutive.
            if (penImage.setPenInfo(penPluginInfo, mPenPluginManager) == false) {
                continue;
            }

            penImage.setId(PEN_START_ID + penNumber);
            penImage.setOnKeyListener(mPenTypeKeyListener);
            penImage.setOnTouchListener(mPenTypeTouchListener);

            LayoutParams lParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, PALETTE_VIEW_LAYOUT_HEIGHT);
            // Weight 1 on every child shares the row space equally.
            lParams.weight = 1;

            lParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lParams.bottomMargin = PALETTE_PEN_UNSELECTED_MARGIN;

            addView(penImage, lParams);
            mPenImages.add(penImage);
            ++penNumber;
        }

        // After the loop, penNumber is the total, so each view gets its position and the count,
        // for example 0 of 5.
        for (int t = 0; t < mPenImages.size(); t++) {
            ((SpenBrushPenView) mPenImages.get(t)).setPenListContentDescription(t, penNumber);
        }

        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
    }

    private boolean penTypePerformClick(View v) {
        // The tag holds the pen name. getPenNameIndex matches by substring, so the first child
        // whose tag contains the name wins.
        String selectedPenName = v.getTag().toString();
        int index = getPenNameIndex(selectedPenName);
        int penTypeListValue = 0;

        Log.d(TAG, "selected Index: " + index);

        // The index is clamped into 0..childCount-1. With no children, -1 becomes 0 and then fails
        // the size check below.
        if (index < 0) {
            index = 0;
        } else if (index > getChildCount() - 1) {
            index = getChildCount() - 1;
        }

        // An index past the pen views notifies no one and returns true. Otherwise the result is
        // false. Neither event listener reads the result.
        if (index >= mPenImages.size()) {
            penTypeListValue = 2;
        } else {
            for (OnPenClickListener listener : mPenClickListeners) {
                // Click listeners receive the selection state before any change; this method never
                // changes the selection itself.
                listener.onPenClicked(selectedPenName, v.isSelected());
            }

            for (OnPenSelectionListener listener : mPenSelectionListeners) {
                listener.onPenSelected(selectedPenName, index);
            }

            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return penTypeListValue == 2;
    }

    private void setPen(int index, View view, String selectedPenName, int color) {
        // The mask on the previously selected child is cleared before the selection moves; an
        // index of -1 is ignored.
        setPenEraserMask(mSelectedIndex, true);
        penSelectIndex(index);

        // Pens whose name contains "Eraser" are selected without a tinted mask.
        if (selectedPenName.contains("Eraser") == false) {
            Log.d(TAG, "penTypePerformClick" + " setColorFilter=" + color + ", name="
                    + selectedPenName);
            // Child 0 of the pen view is tinted here, and child 1 in setPenMaskColor, both with
            // full alpha.
            ImageView maskImage = (ImageView) ((ViewGroup) view).getChildAt(0);
            maskImage.setColorFilter(getMaxAlphaColor(color), PorterDuff.Mode.SRC_ATOP);
            setPenMaskColor(selectedPenName, color);
            setPenEraserMask(selectedPenName, false);
        }
    }

    private int getMaxAlphaColor(int color) {
        // Forces full opacity; for example, 0x80112233 becomes 0xff112233.
        return (0xff000000 | color);
    }

    public void setPenType(String penName, int color) {
        int i = 0;
        View view = null;
        // Exact tag match, unlike getPenNameIndex. If nothing matches, i ends at childCount and
        // nothing is selected.
        for (i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            if (view.getTag().toString().equals(penName)) {
                break;
            }
        }

        if (i < getChildCount()) {
            if (view != null) {
                setPen(i, view, penName, color);
            }
        }
    }

    public void setUnselected(String penName) {
        // Clears the selection only when the currently selected child carries this exact name.
        if (mSelectedIndex > -1 && mSelectedIndex < getChildCount()) {
            SpenBrushPenView penView = (SpenBrushPenView) getChildAt(mSelectedIndex);
            if (penView.getTag().toString().equals(penName)) {
                penView.setSelected(false);
                penView.enablePenMask(false);
                mSelectedIndex = -1;
            }
        }
    }

    private void setPenEraserMask(String penName, boolean isEraserMode) {
        for (int i = 0; i < getChildCount(); i++) {
            SpenBrushPenView child = (SpenBrushPenView) getChildAt(i);
            if (child.getTag().toString().equals(penName)) {
                // Eraser mode turns the mask off; only the first matching child is changed.
                child.enablePenMask(!isEraserMode);
                break;
            }
        }
    }

    private void setPenEraserMask(int index, boolean isEraserMode) {
        // Indexes out of range, including -1, are ignored.
        if (index >= 0 && index < getChildCount()) {
            SpenBrushPenView child = (SpenBrushPenView) getChildAt(index);
            child.enablePenMask(!isEraserMode);
        }
    }

    private void setPenMaskColor(String penName, int color) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup child = (ViewGroup) getChildAt(i);
            if (child.getTag().toString().equals(penName)) {
                ImageView selectedMaskImg = (ImageView) ((ViewGroup) child).getChildAt(1);
                selectedMaskImg.setColorFilter(color | 0xff000000, PorterDuff.Mode.SRC_ATOP);
                Log.d(TAG, "setPenMaskColor" + " color=" + color + ", name=" + penName);
                break;
            }
        }
    }

    private void penSelectIndex(int index) {
        Log.d(TAG, "penSelectIndex" + " index=" + index);
        penSelectAnimation(index);
        // Requests a new layout pass after the selection change.
        requestLayout();
    }

    private void penSelectAnimation(int index) {
        // Reselecting the same index does nothing. The new child is selected before the old one is
        // cleared; index must be a valid child position.
        if (mSelectedIndex != index) {
            Log.d(TAG, "penSelectAnimation " + mSelectedIndex + " to " + index + " : "
                    + hashCode());
            ((SpenBrushPenView) getChildAt(index)).setSelected(true);
            if (mSelectedIndex != -1) {
                ((SpenBrushPenView) getChildAt(mSelectedIndex)).setSelected(false);
            }
            mSelectedIndex = index;
        }
    }

    private int getPenNameIndex(String name) {

        Log.d(TAG, "getPenNameIndex of name =" + name);
        for (int i = 0; i < getChildCount(); i++) {
            // Uses a substring match, so a short name can match a longer tag.
            if (getChildAt(i).getTag().toString().contains(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getPenIndex(String name) {
        // Searches mPenNameList, not the children, using exact equality; -1 means the pen is
        // unknown.
        for (int i = 0; i < mPenNameList.size(); i++) {
            if (mPenNameList.get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getPenListSize() {
        return mPenNameList.size();
    }

    private void setupPenNameList() {
        mPenNameList = new ArrayList<String>();

        ArrayList<SpenPenPluginInfo> penPluginInfoList = mPenPluginManager.getPenPluginInfoList();
        for (SpenPenPluginInfo penPluginInfo : penPluginInfoList) {
            if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                continue;
            }
            // The view is inflated only so setPenInfo applies the same acceptance test as
            // penTypeLayout. It is never added.
            SpenBrushPenView penImage = (SpenBrushPenView) inflate(getContext(),
                    R.layout.drawing_setting_pen_view, null);
            if (penImage.setPenInfo(penPluginInfo, mPenPluginManager) == false) {
                continue;
            }
            mPenNameList.add(penPluginInfo.getPenName());
        }
    }

    /**
     * Receives the pen name and whether its view was selected at click time.
     */
    static interface OnPenClickListener {
        void onPenClicked(String name, boolean isSelected);
    }

    /**
     * Receives the pen name and its child index after clamping.
     */
    static interface OnPenSelectionListener {
        void onPenSelected(String penName, int index);
    }
}
