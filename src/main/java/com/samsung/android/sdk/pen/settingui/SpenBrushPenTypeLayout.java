/*
 * Pen-type picker that works in one of two modes chosen by setLayout. Mode 1 shows a single
 * SpenBrushPenView inside an inflated item layout. Mode 2 shows a SpenBrushPenTypeListView plus a
 * settings icon placed beside the current pen. setPlugInManager must come before setLayout(2),
 * which builds the list with the manager, and before setPenInfo in mode 1. mCurrentPen is shared
 * state: setPenInfo writes it, while icon placement, icon clicks and eraser unselection read it.
 * Item, icon and list clicks all reach the one OnPenClickListener.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.spen.R;

class SpenBrushPenTypeLayout extends RelativeLayout {
    private static final String TAG = "SpenBrushPenTypeLayout";
    private static final int LAYOUT_TYPE_NONE = 0;
    public static final int LAYOUT_TYPE_ITEM = 1;
    public static final int LAYOUT_TYPE_LIST = 2;
    /**
     * Stays 0 (LAYOUT_TYPE_NONE) until setLayout runs. The methods compare it against the literals
     * 1 and 2.
     */
    private int mLayoutType;
    private SpenBrushPenTypeListView mPenTypeListView;
    private SpenBrushPenView mMenuPenView;
    private OnPenClickListener mPenClickListener;
    private Context mPenContext;
    private SpenPenPluginManager mPenPluginManager;
    private String mCurrentPen;
    private LinearLayout mPenTypeItemView;
    /**
     * Created only in list mode; while it is null, setSettingIconPosition does nothing.
     */
    private View mSettingIconView;

    public SpenBrushPenTypeLayout(Context context) {
        super(context);
        this.construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.construct(context);
    }

    /**
     * Shared by every constructor. The inflated base layout becomes a child first, and each mode
     * view is later inserted at index 0, below it in drawing order.
     */
    private void construct(Context context) {
        this.mPenContext = context;
        this.mLayoutType = 0;
        this.mPenTypeListView = null;
        this.mPenPluginManager = null;
        this.mMenuPenView = null;
        this.mPenTypeItemView = null;
        this.mCurrentPen = null;
        this.mPenClickListener = null;
        View.inflate(this.getContext(), R.layout.drawing_brush_pen_type_layout, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged");
        // The icon's size and margins derive from this view's width and height, so it is
        // repositioned whenever the size changes.
        if (this.mPenTypeListView != null) {
            this.setSettingIconPosition(this.mPenTypeListView.getPenIndex(this.mCurrentPen), this.mPenTypeListView.getPenListSize());
        }
    }

    /**
     * Each child is closed and stripped of its listeners before its reference is nulled. Every
     * branch checks for null, so a second call just clears the fields again.
     */
    public void close() {
        if (this.mPenTypeListView != null) {
            this.mPenTypeListView.setOnClickListener(null);
            this.mPenTypeListView.close();
            this.mPenTypeListView = null;
        }
        if (this.mMenuPenView != null) {
            this.mMenuPenView.close();
            this.mMenuPenView = null;
        }
        if (this.mPenTypeItemView != null) {
            this.mPenTypeItemView.setBackground(null);
            this.mPenTypeItemView.setOnClickListener(null);
            this.mPenTypeItemView.setOnHoverListener(null);
            this.mPenTypeItemView.setOnFocusChangeListener(null);
            this.mPenTypeItemView = null;
        }
        this.mCurrentPen = null;
        this.mPenContext = null;
    }

    @Override
    public void setRotationX(float rotationX) {
        Log.i(TAG, "setRotationX " + rotationX);
        super.setRotationX(rotationX);
        // setSettingIconPosition uses a different start margin when rotationX is nonzero, so a
        // rotation change repositions the icon.
        if (this.mPenTypeListView != null) {
            this.setSettingIconPosition(this.mPenTypeListView.getPenIndex(this.mCurrentPen), this.mPenTypeListView.getPenListSize());
        }
    }

    /**
     * Values other than 1 or 2 are stored but add no child. Calling setLayout again adds another
     * child instead of replacing the first.
     */
    void setLayout(@IntRange(from = 1L, to = 2L) int layoutType) {
        this.mLayoutType = layoutType;
        if (this.mLayoutType == 1) {
            this.setPenTypeItem();
        } else if (this.mLayoutType == 2) {
            this.setPenTypeList();
        }
    }

    void setPlugInManager(@NonNull SpenPenPluginManager penPluginManager) {
        this.mPenPluginManager = penPluginManager;
    }

    private void setPenTypeItem() {
        this.mPenTypeItemView = (LinearLayout) inflate(this.getContext(), R.layout.drawing_brush_pen_item_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        // 81 is Gravity.BOTTOM (80) combined with CENTER_HORIZONTAL (1).
        layoutParams.gravity = 81;
        this.addView(this.mPenTypeItemView, 0, layoutParams);
        this.mMenuPenView = (SpenBrushPenView) this.mPenTypeItemView.findViewById(R.id.menu_pen1);
        this.mMenuPenView.setFocusable(false);
        this.mMenuPenView.enablePenMask(true);
        Resources res = this.getResources();
        int selectPenId = R.string.pen_string_brush_settings;
        String selectPenDescription = res.getString(selectPenId);
        this.mMenuPenView.setFixedContentDescription(selectPenDescription);
        int selectedRes = R.drawable.drawing_ripple_rect_pressed;
        Drawable selected = SpenSettingUtil.setRippleSelected(this.getContext(), selectedRes);
        this.mPenTypeItemView.setBackground(selected);
        int idBrushColor = R.id.brush_color_1_1_1;
        this.mPenTypeItemView.setFocusable(true);
        this.mPenTypeItemView.setNextFocusForwardId(idBrushColor);
        this.mPenTypeItemView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The menu pen's tag is sent as the pen name, with true as the second argument.
                // Nothing is sent when there is no listener or no tag.
                if (mPenClickListener != null && mMenuPenView.getTag() != null) {
                    String tag = mMenuPenView.getTag().toString();
                    mPenClickListener.onPenClicked(tag, true);
                }
            }
        });
        this.mPenTypeItemView.setOnHoverListener(new OnHoverListener() {
            public boolean onHover(View v, MotionEvent event) {
                // Hovering moves focus to the item. Returning false leaves the hover event
                // unconsumed.
                v.requestFocus();
                return false;
            }
        });
    }

    private void setPenTypeList() {
        // Built with whatever plugin manager was set beforehand.
        this.mPenTypeListView = new SpenBrushPenTypeListView(this.mPenContext, this.mPenPluginManager);
        this.mPenTypeListView.enableMenuMode(true);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        // Rule 12 is ALIGN_PARENT_BOTTOM.
        layoutParams.addRule(12);
        this.addView(this.mPenTypeListView, 0, layoutParams);
        // List clicks pass through the mOnPenClickListener relay rather than straight to the
        // outside listener.
        this.mPenTypeListView.addOnPenClickListener(this.mOnPenClickListener);
        this.mSettingIconView = new View(this.getContext());
        this.mSettingIconView.setBackgroundResource(R.drawable.note_brush_ic_setting);
        // Added last, so it draws above the list. Its size and position are set in
        // setSettingIconPosition.
        this.mSettingIconView.setContentDescription("Pen Setting");
        this.mSettingIconView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "mSettingIconClicked() for " + mCurrentPen);
                // Reports the current pen with true, asking for that pen's settings.
                mPenClickListener.onPenClicked(mCurrentPen, true);
            }
        });
        this.addView(this.mSettingIconView);
    }

    void setPenInfo(SpenSettingPenInfo info) {
        Log.d(TAG, "setPenInfo() info.name=" + info.name + " info.color=" + info.color);
        this.setPenInfo(info.name, info.color);
    }

    void setPenInfo(String penName, int penColor) {
        // Stored before the mode check, so the name is kept even in mode 0 or when the pen is
        // unknown.
        this.mCurrentPen = penName;
        int penPluginIndex;
        SpenPenPluginInfo info;
        if (this.mLayoutType == 1) {
            // A negative index means the manager has no plugin for this name, and the menu pen is
            // left unchanged.
            penPluginIndex = this.mPenPluginManager.getPenPluginIndexByPenName(penName);
            if (penPluginIndex >= 0) {
                info = (SpenPenPluginInfo) this.mPenPluginManager.getPenPluginInfoList().get(penPluginIndex);
                if (info != null && this.mMenuPenView != null) {
                    this.mMenuPenView.setPenInfo(info, this.mPenPluginManager);
                    this.mMenuPenView.enablePenMask(true);
                }
            }
        } else if (this.mLayoutType == 2 && this.mPenTypeListView != null) {
            // Selects the pen in the list, moves the icon next to it, and shows the icon again
            // after setEraserMode hid it.
            this.mPenTypeListView.setPenType(penName, penColor);
            this.setSettingIconPosition(this.mPenTypeListView.getPenIndex(this.mCurrentPen), this.mPenTypeListView.getPenListSize());
            this.mSettingIconView.setVisibility(View.VISIBLE);
        }
    }

    void setEraserMode() {
        // In item mode, the eraser only turns off the pen mask. Otherwise the icon is hidden and
        // the current pen is unselected in the list.
        if (this.mLayoutType == 1) {
            this.mMenuPenView.enablePenMask(false);
        } else {
            if (this.mSettingIconView != null) {
                this.mSettingIconView.setVisibility(View.GONE);
            }
            this.mPenTypeListView.setUnselected(this.mCurrentPen);
        }
    }

    void setOnPenClickListener(OnPenClickListener listener) {
        this.mPenClickListener = listener;
    }

    void setNextFocusId(int nextFocusId) {
        int child;
        if (this.mLayoutType == 1) {
            if (this.mPenTypeItemView != null) {
                this.mPenTypeItemView.setNextFocusForwardId(nextFocusId);
            }
        } else if (this.mLayoutType == 2 && this.mPenTypeListView != null) {
            // Only the last pen's forward focus leads out of the list; the earlier pens keep their
            // own links.
            child = this.mPenTypeListView.getChildCount() - 1;
            this.mPenTypeListView.getChildAt(child).setNextFocusForwardId(nextFocusId);
        }
    }

    View getFirstFocusView() {
        return this.mLayoutType == 1 ? this.mPenTypeItemView : (this.mPenTypeListView != null ? this.mPenTypeListView.getChildAt(0) : null);
    }

    int getFirstFocusId() {
        // In list mode the first focus id is the fixed value 1000, not a resource id.
        return this.mLayoutType == 1 ? R.id.pen_item_layout : 1000;
    }

    View getLastFocusView() {
        return this.mLayoutType == 1 ? this.mPenTypeItemView : (this.mPenTypeListView != null ? this.mPenTypeListView.getChildAt(this.mPenTypeListView.getChildCount() - 1) : null);
    }

    int getLastFocusId() {
        return this.mLayoutType == 1 ? R.id.pen_item_layout : (this.mPenTypeListView != null ? this.mPenTypeListView.getChildAt(this.mPenTypeListView.getChildCount() - 1).getId() : -1);
    }

    /**
     * -1 for any target means "no neighbor", and that direction points back to the view itself.
     * Orientation 1 chains the pens horizontally; any other value chains them vertically.
     */
    protected void setFocus(int orientation, int nextFocusId, int focusLeftId, int focusUpId, int focusRightId, int focusDownId) {
        Log.d(TAG, "setFocus() orientation=" + orientation + " nextFocusId=" + nextFocusId + " [" + focusLeftId + ", " + focusUpId + ", " + focusRightId + ", " + focusDownId + "]");
        if (this.mLayoutType == 1) {
            if (this.mPenTypeItemView != null) {
                int myId = this.mPenTypeItemView.getId();
                this.mPenTypeItemView.setNextFocusForwardId(nextFocusId == -1 ? myId : nextFocusId);
                this.mPenTypeItemView.setNextFocusLeftId(focusLeftId == -1 ? myId : focusLeftId);
                this.mPenTypeItemView.setNextFocusRightId(focusRightId == -1 ? myId : focusRightId);
                this.mPenTypeItemView.setNextFocusUpId(focusUpId == -1 ? myId : focusUpId);
                this.mPenTypeItemView.setNextFocusDownId(focusDownId == -1 ? myId : focusDownId);
            }
        } else if (this.mPenTypeListView != null && this.mPenTypeListView.getChildCount() > 0) {
            int penSize = this.mPenTypeListView.getChildCount();
            View pre = null;
            View next = null;
            int i;
            if (orientation == 1) {
                // Pens are chained left to right; the last one leads on to nextFocusId.
                for (i = 0; i < penSize; ++i) {
                    View cur = next != null ? next : this.mPenTypeListView.getChildAt(i);
                    int id;
                    if (i < penSize - 1) {
                        next = this.mPenTypeListView.getChildAt(i + 1);
                        id = next.getId();
                    } else {
                        next = null;
                        id = nextFocusId;
                    }
                    cur.setNextFocusForwardId(id);
                    cur.setNextFocusDownId(focusDownId != -1 ? focusDownId : cur.getId());
                    cur.setNextFocusUpId(cur.getId());
                    // In RTL, each pen's right link points to the previous child, and the previous
                    // child's left link points to this one. With 3 pens, child0's right goes to
                    // focusRightId, child1 and child0 link to each other, and child2's left goes
                    // to focusLeftId.
                    if (this.mPenContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                        cur.setNextFocusLeftId(pre != null ? pre.getId() : (focusLeftId != -1 ? focusLeftId : cur.getId()));
                        cur.setNextFocusRightId(id);
                    } else {
                        if (pre != null) {
                            pre.setNextFocusLeftId(cur.getId());
                            cur.setNextFocusRightId(pre.getId());
                        } else {
                            cur.setNextFocusRightId(focusRightId != -1 ? focusRightId : cur.getId());
                        }
                        if (i == penSize - 1) {
                            cur.setNextFocusLeftId(focusLeftId != -1 ? focusLeftId : cur.getId());
                        }
                    }
                    pre = cur;
                }
            } else {
                // Pens are chained from the last child up to the first.
                for (i = penSize; i > 0; --i) {
                    View cur = next != null ? next : this.mPenTypeListView.getChildAt(i - 1);
                    int id;
                    if (i > 1) {
                        next = this.mPenTypeListView.getChildAt(i - 2);
                        id = next.getId();
                    } else {
                        next = null;
                        // The final child forwards to nextFocusId, or to itself when that is -1.
                        id = nextFocusId != -1 ? nextFocusId : cur.getId();
                    }
                    cur.setNextFocusForwardId(id);
                    cur.setNextFocusUpId(pre != null ? pre.getId() : (focusUpId != -1 ? focusUpId : cur.getId()));
                    id = i > 1 ? id : (focusDownId != -1 ? focusDownId : cur.getId());
                    cur.setNextFocusDownId(id);
                    cur.setNextFocusLeftId(focusLeftId != -1 ? focusLeftId : cur.getId());
                    cur.setNextFocusRightId(focusRightId != -1 ? focusRightId : cur.getId());
                    pre = cur;
                }
            }
        }
    }

    private void setSettingIconPosition(int penIndex, int penSize) {
        if (this.mSettingIconView != null && this.mSettingIconView.getLayoutParams() != null) {
            LayoutParams rParams = (LayoutParams) this.mSettingIconView.getLayoutParams();
            // Rules 20, 21, 10 and 12 (ALIGN_PARENT_START, END, TOP, BOTTOM) and all margins are
            // cleared first, so repeated calls do not pile up. If the measured width does not
            // exceed the height, nothing is re-added and the icon stays at the top-start corner.
            rParams.removeRule(20);
            rParams.removeRule(21);
            rParams.removeRule(10);
            rParams.removeRule(12);
            rParams.setMargins(0, 0, 0, 0);
            rParams.setMarginStart(0);
            rParams.setMarginEnd(0);
            int highSize = this.getWidth() > this.getHeight() ? this.getWidth() : this.getHeight();
            int lowSize = this.getWidth() > this.getHeight() ? this.getHeight() : this.getWidth();
            // The icon size is the smaller of 15.25% of the short side and the gap beside a pen
            // button. Example: 1000x200 with 5 pens and a 100 px button gives 30 against a gap of
            // (200-100)/2 = 50, so the icon is 30.
            rParams.width = (int) ((float) lowSize * 0.1525F);
            rParams.height = rParams.width;
            Log.i(TAG, "setSettingIconPosition SettingIcon size: " + this.getWidth() + "   "
                    + this.getHeight() + "   " + rParams.width + "   " + rParams.height);
            float iconViewSize = (float) highSize / (float) penSize;
            float baseWidth = this.getResources().getDimension(R.dimen.drawing_brush_type_button_width);
            float gap = (iconViewSize - baseWidth) / 2.0F;
            float iconSize = rParams.width < gap ? rParams.width : gap;
            rParams.width = (int) iconSize;
            rParams.height = (int) iconSize;
            if (this.getMeasuredWidth() > this.getMeasuredHeight()) {
                rParams.addRule(20);
                rParams.addRule(12);
                // With pen index 2 in that example, the start margin is 2*200+50+100 = 550. With
                // rotationX nonzero, it is 2*200+50-30 = 420.
                rParams.setMarginStart((int) Math.ceil((double) ((float) penIndex * iconViewSize + gap + baseWidth)));
                // Integer division: 160 dpi gives 2 px, and any density above 320 dpi gives 0.
                rParams.bottomMargin = 320 / this.getResources().getDisplayMetrics().densityDpi;
                if ((int) this.getRotationX() != 0) {
                    rParams.setMarginStart((int) Math.ceil((double) ((float) penIndex * iconViewSize + gap - iconSize)));
                }
            }
            this.mSettingIconView.setLayoutParams(rParams);
            Log.i(TAG, "setSettingIconPosition rParams: width " + rParams.width +
                    "  height " + rParams.height + " margin start: " +
                    rParams.getMarginStart() + " margin end: " +
                    rParams.getMarginEnd() + " margin top: " +
                    rParams.topMargin + " margin bot: " + rParams.bottomMargin);
            (new Handler()).post(new Runnable() {
                public void run() {
                    mSettingIconView.requestLayout();
                }
            });
        }
    }

    /**
     * Relays list clicks unchanged to the outside listener, or drops them when none is set.
     */
    private SpenBrushPenTypeListView.OnPenClickListener mOnPenClickListener = new SpenBrushPenTypeListView.OnPenClickListener() {
        public void onPenClicked(String penName, boolean isSettingClicked) {
            Log.d(TAG, "onPenClicked() " + penName + " isSelected=" + isSettingClicked);
            if (mPenClickListener != null) {
                mPenClickListener.onPenClicked(penName, isSettingClicked);
            }
        }
    };

    /**
     * Item and icon clicks always pass true as the second argument; list clicks pass the list's
     * own flag.
     */
    interface OnPenClickListener {
        void onPenClicked(String penName, boolean isSelected);
    }
}
