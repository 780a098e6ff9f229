/*
 * Shows a small floating color-picker panel over a RelativeLayout canvas and lets the user drag it
 * by a handle. The constructor inflates the panel, wires its handle, color circle and close
 * button, and adds it to the canvas hidden; show and hide toggle it, and movePosition and
 * checkPosition keep it inside the canvas. Dragging changes the panel's start and top margins and,
 * on release, records its position in static fields as fractions of the free space. A rotation
 * takes two steps: setRotation snapshots the canvas bounds, then the next canvas layout change
 * calls rotatePosition, which applies those fractions to the new size. close releases drawables
 * and listeners and nulls the views, so methods that use those views must not be called after it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

/**
 * The view itself stays hidden; what the user sees is mTotalLayout, a separate panel placed in the
 * canvas through its RelativeLayout margins.
 */
@SuppressLint("ViewConstructor")
class SpenColorSpoidLayout extends View {
    private static final String TAG = "SpenColorSpoidLayout";
    /**
     * Offset between the finger and the panel's start/top margin, captured on ACTION_DOWN so that
     * ACTION_MOVE keeps the grab point under the finger.
     */
    private int mXDelta;
    private int mYDelta;
    private RelativeLayout mParentRelativeLayout = null;

    private int mCurrentColor = 0;
    private ActionListener mActionListener = null;

    /**
     * Static and therefore shared by every instance: the panel's horizontal and vertical position
     * as a fraction of the free space. They are set when a drag is released and reset to 0 by
     * close.
     */
    private static float mRatioWidth = 0;
    private static float mRatioHeight = 0;
    /**
     * Set by setRotation and cleared by the next canvas layout change, which runs rotatePosition
     * once.
     */
    private boolean mIsRotated = false;

    private final int mSdkVersion = Build.VERSION.SDK_INT;

    private static final String mBodyBgPath = "spuit_bg";
    private static final String mCloseBtPath = "snote_toolbar_icon_close";

    /**
     * Panel size read from dimension resources; static, and rewritten by each constructor.
     */
    private static int SPOID_LAYOUT_WIDTH;
    private static int SPOID_LAYOUT_HEIGHT;

    /**
     * Last requested start and top margins, reapplied by show.
     */
    private int xPos = 0;
    private int yPos = 0;

    private final SPenUtilText mUtilText;

    private SPenUtilImage mUtilImage;

    private final SpenUtilImageLoader mImageLoader;

    private final SpenUtilLayout mUtilLayout;
    View mColorSpoidHandle;

    View mSpoidSettings;

    View mColorSpoidColorImage;

    ImageView mSpoidCurrentColor;
    View mColorSpoidExitBtn;
    private RelativeLayout mTotalLayout;
    /**
     * Canvas content bounds captured by setRotation before the canvas is resized.
     */
    private final Rect mOldParentRect;

    @SuppressLint("InlinedApi")
    public SpenColorSpoidLayout(Context context, RelativeLayout canvasLayout, int positionX, int positionY) {
        super(context);

        mUtilText = new SPenUtilText(context);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mImageLoader = new SpenUtilImageLoader(mUtilImage);
        mUtilLayout = new SpenUtilLayout(context);

        SPOID_LAYOUT_WIDTH = mUtilLayout.getDimensionPixelSize("color_spoid_width");
        SPOID_LAYOUT_HEIGHT = mUtilLayout.getDimensionPixelSize("color_spoid_height");

        mParentRelativeLayout = canvasLayout;

        // Builds the panel and attaches it to the canvas. mOldParentRect is only read after
        // setRotation, so creating it afterwards is enough.
        initSpoidSetting(positionX, positionY);

        mOldParentRect = new Rect();
    }

    /**
     * Call before the canvas changes size for a rotation. The snapshot and the flag are consumed
     * by the next layout change of the canvas.
     */
    protected void setRotation() {
        mOldParentRect.set(getMovableRect(mParentRelativeLayout));
        mIsRotated = true;
    }

    /**
     * Places the panel in the resized canvas at the same relative position. The free width is the
     * new canvas width minus the panel width, and the margin is that width times the stored ratio.
     * The ratio is clamped to [0,1], with anything above 0.99 snapped to 1 so a panel at an edge
     * stays flush. Example: new width 1000, panel 200 and hRatio 0.5 give marginStart 400.
     */
    protected void rotatePosition() {
        if (mColorSpoidHandle != null) {
            if (mIsRotated) {
                RelativeLayout.LayoutParams spoidParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                Rect newParentRect = getMovableRect(mParentRelativeLayout);
                Log.v(TAG, "==== ColorSpoid ====");
                Log.i(TAG, "old  = " + mOldParentRect.left + ", " + mOldParentRect.top + ", " + mOldParentRect.right
                        + ", " + mOldParentRect.bottom);
                Log.e(TAG, "new  = " + newParentRect.left + ", " + newParentRect.top + ", " + newParentRect.right
                        + ", " + newParentRect.bottom);

                int[] locate = new int[2];
                getLocationInWindow(locate);

                final int minWidth = SPOID_LAYOUT_WIDTH;
                final int minHeight = SPOID_LAYOUT_HEIGHT;

                Rect r = new Rect();
                r.left = mOldParentRect.left + spoidParams.getMarginStart();
                r.top = mOldParentRect.top + spoidParams.topMargin;
                r.right = r.left + minWidth;
                r.bottom = r.top + minHeight;
                Log.d(TAG, "view = " + r.left + ", " + r.top + ", " + r.right + ", " + r.bottom);
                // These distances from the old bounds are only logged; the placement below uses
                // the stored ratios.
                float left = r.left - mOldParentRect.left;
                float right = mOldParentRect.right - r.right;
                float top = r.top - mOldParentRect.top;
                float bottom = mOldParentRect.bottom - r.bottom;

                float hRatio = mRatioWidth;
                float vRatio = mRatioHeight;

                Log.w(TAG, "left :" + left + ", right :" + right);
                Log.w(TAG, "top :" + top + ", bottom :" + bottom);
                Log.v(TAG, "hRatio = " + hRatio + ", vRatio = " + vRatio);
                // A NaN ratio (from a 0/0 division on release) passes both tests unchanged, and
                // Math.round then turns it into margin 0.
                if (hRatio > 0.99) {
                    hRatio = 1;
                } else if (hRatio < 0) {
                    hRatio = 0;
                }
                if (vRatio > 0.99) {
                    vRatio = 1;
                } else if (vRatio < 0) {
                    vRatio = 0;
                }
                spoidParams.setMarginStart(Math.round((newParentRect.width() - r.width()) * hRatio));
                spoidParams.topMargin = Math.round((newParentRect.height() - r.height()) * vRatio);
                Log.e(TAG, "lMargin = " + spoidParams.getMarginStart() + ", tMargin = " + spoidParams.topMargin);
                // Stored so that a later show reapplies the rotated position.
                xPos = spoidParams.getMarginStart();
                yPos = spoidParams.topMargin;
                mTotalLayout.setLayoutParams(spoidParams);
            }
        }
    }

    /**
     * Detaches drawables and listeners from every panel view and drops the references. The static
     * ratios are reset so that a new instance does not start from the last drag position.
     */
    public void close() {
        mUtilImage.unbindDrawables(mSpoidSettings);
        mSpoidSettings = null;
        mUtilImage.unbindDrawables(mColorSpoidHandle);
        mColorSpoidHandle = null;
        mUtilImage.unbindDrawables(mColorSpoidExitBtn);
        mColorSpoidExitBtn = null;
        mUtilImage.unbindDrawables(mColorSpoidColorImage);
        mColorSpoidColorImage = null;
        mUtilImage.unbindDrawables(mSpoidCurrentColor);
        mSpoidCurrentColor = null;
        if (mTotalLayout != null) {
            mTotalLayout.setOnHoverListener(null);
            mTotalLayout.setOnTouchListener(null);
            mUtilImage.unbindDrawables(mTotalLayout);
            mTotalLayout = null;
        }

        // Removes the listener registered in initSpoidSetting so the canvas stops calling back
        // into this closed instance.
        mParentRelativeLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
        mParentRelativeLayout = null;

        mUtilImage.unbindDrawables(this);
        mUtilImage.close();
        mUtilImage = null;

        mRatioWidth = 0;
        mRatioHeight = 0;
    }

    public void setSpoidListener(ActionListener listener) {
        this.mActionListener = listener;
    }

    private void setCanvasSize() {
        if (mSpoidSettings != null) {
            invalidate();
        }

    }

    /**
     * Runs on every layout of the canvas. It records the canvas width in CANVAS_WIDTH for RTL (0
     * for LTR). Then, while the panel is shown and the canvas has nonzero height, it either
     * applies a pending rotation once or re-clamps the panel with checkPosition.
     */
    OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int newLeft, int newTop, int newRight, int newBottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            if (mParentRelativeLayout != null) {
                if (mParentRelativeLayout.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    CANVAS_WIDTH = mParentRelativeLayout.getWidth();
                } else {
                    CANVAS_WIDTH = 0;
                }
                try {
                    if (mSpoidSettings != null) {
                        if (mSpoidSettings.getVisibility() != View.GONE) {
                            if (newTop != newBottom) {
                                if (mIsRotated) {
                                    rotatePosition();
                                    mIsRotated = false;
                                } else {
                                    Log.v(TAG, "checkPosition in OnLayoutChange");
                                    checkPosition();
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException during repositioning is printed and swallowed, so
                    // the canvas layout goes on.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Expects the circle drawable set in spoidCurrentColor to be a GradientDrawable. It recolors
     * that drawable in place and makes the circle visible.
     */
    public void setColorSpoidColor(int color) {
        mCurrentColor = color;
        GradientDrawable shape = (GradientDrawable) mSpoidCurrentColor.getDrawable();
        shape.setColor(mCurrentColor);
        mSpoidCurrentColor.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the background images only on the first show and raises the panel above its canvas
     * siblings. It then reapplies the stored position with the size clamp of movePosition,
     * followed by the screen-bounds clamp of checkPosition.
     */
    public void show() {
        if (!mImageLoader.mLoaded) {
            mImageLoader.loadImage();
        }
        mSpoidSettings.bringToFront();
        setCanvasSize();
        mSpoidSettings.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        movePosition(xPos, yPos);
        Log.v(TAG, "checkPosition in show()");
        checkPosition();
        mSpoidSettings.invalidate();
        if (mParentRelativeLayout.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            CANVAS_WIDTH = mParentRelativeLayout.getWidth();
        } else {
            CANVAS_WIDTH = 0;
        }
    }

    /**
     * Hides both the close button and the panel; the stored position is kept for the next show.
     */
    public void hide() {
        exitButton.setVisibility(View.GONE);
        mSpoidSettings.setVisibility(View.GONE);
    }

    public int getColorSpoidCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Returns the panel's visibility constant, as set by the constructor, show and hide.
     */
    public int getColorSpoidSettingVisible() {
        return mSpoidSettings.getVisibility();
    }

    /**
     * Builds the panel and makes its handle draggable. It then attaches the panel to the canvas at
     * the fixed panel size with zero margins, hidden until show.
     */
    private void initSpoidSetting(int positionX, int positionY) {
        mSpoidSettings = totalLayout();
        mSpoidSettings.setVisibility(View.GONE);

        mColorSpoidHandle.setOnTouchListener(mSpoidSettingListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(SPOID_LAYOUT_WIDTH, SPOID_LAYOUT_HEIGHT);
        lp.setMargins(0, 0, 0, 0);

        try {
            if (mParentRelativeLayout != null) {
                mParentRelativeLayout.addView(mSpoidSettings, lp);
                mParentRelativeLayout.addOnLayoutChangeListener(mLayoutChangeListener);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        movePosition(positionX, positionY);

        // This hides the View object itself; the panel's own visibility was set to GONE above.
        setVisibility(View.GONE);
    }

    /**
     * Inflates the panel layout. Its touch and hover listeners return true, so events on the panel
     * do not reach the canvas below. Child views are set up only when inflation returned a layout.
     */
    @SuppressLint("InlinedApi")
    private View totalLayout() {
        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_spuit_layout_v40");
        if (mTotalLayout != null) {
            mImageLoader.addViewSetBackgroundImageLoad(mTotalLayout, mBodyBgPath);
            mTotalLayout.setOnHoverListener(mOnConsumedHoverListener);
            mTotalLayout.setOnTouchListener(mOnConsumedTouchListener);
            bodyLayout();
        }
        return mTotalLayout;
    }

    /**
     * Each helper reads a fixed child index of the inflated layout: 0 handle, 1 spoid icon, 2
     * color circle, 3 close-button container. The layout must keep that order and those view
     * types.
     */
    private void bodyLayout() {
        mColorSpoidHandle = spoiddHandle();

        mColorSpoidExitBtn = spoidExitBtn();

        mColorSpoidColorImage = spoidColorImage();

        mSpoidCurrentColor = spoidCurrentColor();
    }

    private View spoiddHandle() {
        ImageView spoidHandle = (ImageView) mTotalLayout.getChildAt(0);
        mUtilImage.setSprImageViewDrawable(spoidHandle, R.drawable.sdk_note_voice_btn_ic_menu);
        spoidHandle.setContentDescription(mUtilText.setString("pen_string_move_handler") + ", "
                + mUtilText.setString("pen_string_color_double_tap_and_hold_to_move"));
        spoidHandle.setFocusable(true);

        return spoidHandle;
    }

    /**
     * Adds a new ImageButton that fills child 3, so the close control has its own press feedback.
     */
    private View spoidExitBtn() {
        RelativeLayout spoidExitLayout = (RelativeLayout) mTotalLayout.getChildAt(3);
        exitButton = new ImageButton(getContext());
        spoidExitLayout.setBackgroundColor(0);
        exitButton.setImageDrawable(mUtilImage.setDrawableImg(mCloseBtPath));
        // Above KitKat a ripple in 45-alpha black is used. Otherwise a state list gives the same
        // tint when pressed, a slightly lighter one when focused, and none otherwise.
        // StateListDrawable takes the first matching entry, so pressed wins over focused.
        if (mSdkVersion > Build.VERSION_CODES.KITKAT) {
            exitButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(45, 0, 0, 0)),
                    null, null));
        } else {
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{-android.R.attr.state_focused}
            };

            final int[] colors = new int[]{
                    Color.argb(45, 0, 0, 0),
                    Color.argb(41, 0, 0, 0),
                    0,
                    0
            };

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(states[0], new ColorDrawable(colors[0]));
            drawable.addState(states[1], new ColorDrawable(colors[1]));
            drawable.addState(states[2], new ColorDrawable(colors[2]));
            drawable.addState(states[3], new ColorDrawable(colors[3]));

            mUtilImage.setViewBackground(exitButton, drawable);
        }
        exitButton.setFocusable(true);
        exitButton.setContentDescription(mUtilText.setString("pen_string_close"));
        exitButton.setOnClickListener(mCloseButtonClickListener);

        spoidExitLayout.setFocusable(true);
        spoidExitLayout.setSoundEffectsEnabled(false);
        spoidExitLayout.setContentDescription(mUtilText.setString("pen_string_close"));
        RelativeLayout.LayoutParams mExitButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mExitButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spoidExitLayout.addView(exitButton, mExitButtonParams);

        return spoidExitLayout;
    }

    private View spoidColorImage() {
        ImageView spoidColorView = (ImageView) mTotalLayout.getChildAt(1);
        spoidColorView.setBackgroundColor(0);
        mUtilImage.setSprImageViewDrawable(spoidColorView, R.drawable.sdk_note_voice_btn_ic_spoid);
        spoidColorView.setContentDescription(mUtilText.setString("pen_string_color_spuit") + " "
                + mUtilText.setString("pen_string_button"));
        spoidColorView.setFocusable(true);

        return spoidColorView;

    }

    /**
     * The circle starts with mCurrentColor, which is 0 (fully transparent) until
     * setColorSpoidColor is called.
     */
    private ImageView spoidCurrentColor() {
        ImageView spoidColorFirst = (ImageView) mTotalLayout.getChildAt(2);
        spoidColorFirst.setImageDrawable(mUtilImage.setDrawableImg("spuit_color_circle_shape"));
        GradientDrawable shape = (GradientDrawable) spoidColorFirst.getDrawable();
        shape.setColor(mCurrentColor);
        spoidColorFirst.setContentDescription(mUtilText.setString("pen_string_color") + " "
                + mUtilText.setString("pen_string_color_double_tap_to_apply"));
        spoidColorFirst.setFocusable(true);

        return spoidColorFirst;
    }

    private ImageButton exitButton;

    /**
     * Notifies the listener first, then clears the container's pressed state and runs the
     * container's own click handling.
     */
    private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mActionListener != null) {
                mActionListener.onSpoidClosed();
            }
            mColorSpoidExitBtn.setPressed(false);
            mColorSpoidExitBtn.performClick();
        }
    };

    /**
     * Consumes all touch events on the view so they are not passed on.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Consumes hover events the same way, so hovering over the panel does not reach the canvas.
     */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Pulls the panel back inside the canvas content bounds using screen coordinates. It applies
     * new params only if a margin changed, which avoids a layout request when the panel is already
     * inside. In LTR, with canvas right at 1080, panel screen x at 950 and a panel width of 200,
     * only 130 px remain, so marginStart becomes the canvas width minus 200, or 0 if that is
     * negative.
     */
    private void checkPosition() {
        int[] location = new int[2];
        final int minWidth = SPOID_LAYOUT_WIDTH;
        final int minHeight = SPOID_LAYOUT_HEIGHT;
        mTotalLayout.getLocationOnScreen(location);

        Rect parentRect = getMovableRect(mParentRelativeLayout);

        // In RTL the x is measured from the canvas width so that it can be compared with a start
        // margin.
        location[0] = (getLayoutDirection() == LAYOUT_DIRECTION_LTR) ? location[0]
                : (mParentRelativeLayout.getWidth() - location[0]);

        RelativeLayout.LayoutParams spoidSettingParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();

        int lMargin = spoidSettingParams.getMarginStart();
        int tMargin = spoidSettingParams.topMargin;

        // A panel above the canvas top snaps to top margin 0.
        if (location[1] < parentRect.top) {
            spoidSettingParams.topMargin = 0;
        }

        if (mParentRelativeLayout.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // When the location of scolorsettings(1st time) < parentRect inside Near move.
            if (getMovableRect(mTotalLayout).right < parentRect.left + minWidth) {
                spoidSettingParams.setMarginStart(parentRect.width() - minWidth);
                if (spoidSettingParams.getMarginStart() < 0) {
                    spoidSettingParams.setMarginStart(0);
                }
            }
            if (parentRect.right - location[0] < minWidth) {
                spoidSettingParams.setMarginStart(0);
            }
        } else {
            if (location[0] < parentRect.left) {
                spoidSettingParams.setMarginStart(0);
            }

            if (parentRect.right - location[0] < minWidth) {
                spoidSettingParams.setMarginStart(parentRect.width() - minWidth);
                if (spoidSettingParams.getMarginStart() < 0) {
                    spoidSettingParams.setMarginStart(0);
                }
            }
        }

        // The same bottom clamp applies in both directions.
        if (parentRect.bottom - location[1] < minHeight) {
            spoidSettingParams.topMargin = parentRect.height() - minHeight;
            if (spoidSettingParams.topMargin < 0) {
                spoidSettingParams.topMargin = 0;
            }
        }

        if (lMargin != spoidSettingParams.getMarginStart() || tMargin != spoidSettingParams.topMargin) {
            mTotalLayout.setLayoutParams(spoidSettingParams);
        }
    }

    /**
     * Screen-coordinate rectangle of the view's area inside its padding.
     */
    private Rect getMovableRect(View v) {
        int[] location = new int[2];
        Rect r = new Rect();

        v.getLocationOnScreen(location);

        r.left = location[0] + v.getPaddingLeft();
        r.top = location[1] + v.getPaddingTop();
        r.right = location[0] + v.getWidth() - v.getPaddingRight();
        r.bottom = location[1] + v.getHeight() - v.getPaddingBottom();
        return r;
    }

    /**
     * Drags the panel by its handle. The canvas is told not to intercept, so its own touch
     * handling does not take the gesture. Every event is consumed.
     */
    OnTouchListener mSpoidSettingListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            mParentRelativeLayout.requestDisallowInterceptTouchEvent(true);
            int x;
            // In RTL the start margin grows leftwards, so x is mirrored against the canvas width
            // to move in the same direction as the margin.
            if (mParentRelativeLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                x = (int) event.getRawX();
            } else {
                x = mParentRelativeLayout.getWidth() - (int) event.getRawX();
            }

            int y = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                    // Example: a finger at x 500 on a panel with marginStart 300 gives delta 200;
                    // moving to 560 then sets marginStart 360.
                    mXDelta = x - mLayoutParams.getMarginStart();
                    mYDelta = y - mLayoutParams.topMargin;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mActionListener != null) {
                        mActionListener.onHandlerTapped();
                    }
                    Rect rect = getMovableRect(mParentRelativeLayout);
                    Rect vRect = new Rect();
                    int[] locate = new int[2];
                    mTotalLayout.getLocationOnScreen(locate);

                    vRect.left = locate[0];
                    vRect.top = locate[1];
                    vRect.right = vRect.left + mTotalLayout.getWidth();
                    vRect.bottom = vRect.top + mTotalLayout.getHeight();

                    // Space to the left divided by all free horizontal space. Example: 100 px left
                    // and 300 px right give 0.25, or 0.75 after the RTL flip. When the panel fills
                    // the free space both terms are 0 and the float division gives NaN.
                    mRatioWidth = (float) (vRect.left - rect.left)
                            / (float) ((vRect.left - rect.left) + (rect.right - vRect.right));

                    if (mParentRelativeLayout.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                        mRatioWidth = 1 - mRatioWidth;
                    }
                    mRatioHeight = (float) (vRect.top - rect.top)
                            / (float) ((vRect.top - rect.top) + (rect.bottom - vRect.bottom));
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    final RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                    mLayoutParams.setMarginStart(x - mXDelta);
                    mLayoutParams.topMargin = y - mYDelta;
                    mTotalLayout.setLayoutParams(mLayoutParams);
                    Log.v(TAG, "checkPosition in onTouch");
                    // Clamps right after each move so the finger cannot push the panel off the
                    // canvas. The clamped margins are then saved as the position.
                    checkPosition();
                    RelativeLayout.LayoutParams spoidParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                    xPos = spoidParams.getMarginStart();
                    yPos = spoidParams.topMargin;
                    break;
                }
            }
            ((ViewGroup) mSpoidSettings).requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    /**
     * Static and shared: the canvas width when its layout is RTL, otherwise 0. It is written by
     * show and by the layout listener.
     */
    private static int CANVAS_WIDTH = 0;

    /**
     * Stores the requested position as given, then clamps the margins to [0, canvas size minus
     * panel size]. The upper clamp runs last, so a canvas smaller than the panel (width 0 before
     * layout, for example) leaves a negative margin. Example: canvas width 800, panel 200 and x
     * 700 give marginStart 600, while xPos stays 700.
     */
    void movePosition(int x, int y) {
        if (mParentRelativeLayout != null) {
            xPos = x;
            yPos = y;

            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
            mLayoutParams.setMarginStart(x);
            mLayoutParams.topMargin = y;

            if (mLayoutParams.getMarginStart() < 0) {
                mLayoutParams.setMarginStart(0);
            }
            if (mLayoutParams.topMargin < 0) {
                mLayoutParams.topMargin = 0;
            }

            final int minWidth = SPOID_LAYOUT_WIDTH;
            final int minHeight = SPOID_LAYOUT_HEIGHT;

            if (mLayoutParams.getMarginStart() > mParentRelativeLayout.getWidth() - minWidth) {
                mLayoutParams.setMarginStart(mParentRelativeLayout.getWidth() - minWidth);
            }
            if (mLayoutParams.topMargin > mParentRelativeLayout.getHeight() - minHeight) {
                mLayoutParams.topMargin = mParentRelativeLayout.getHeight() - minHeight;
            }

            mTotalLayout.setLayoutParams(mLayoutParams);
        }
    }

    int getPositionX() {
        return xPos;
    }

    int getPositionY() {
        return yPos;
    }

    /**
     * Only records the position; it is applied on the next show through movePosition.
     */
    void setPosition(int x, int y) {
        xPos = x;
        yPos = y;
    }

    /**
     * onSpoidClosed comes from the close button. onHandlerTapped fires on every release of a
     * handle gesture, drags included, not only on taps.
     */
    public interface ActionListener {
        void onSpoidClosed();

        void onHandlerTapped();
    }
}
