/*
 * Builds a palette of ten round color buttons from an inflated layout. Nine buttons take fill
 * colors from one color table loaded by resource name, and the tenth keeps a gradient image and
 * only gets a description. setColor and performColorClick both resolve a button index, move the
 * selected-cursor image over that button through its layout params, and rebuild the per-button
 * accessibility descriptions. A click also animates the cursor and reports color, index and
 * description to the registered listener. Touch, key, focus and hover listeners share a second
 * focus-cursor view and route activation into performColorClick. The constructor must run
 * initView, then setListener, then setColor, and close nulls the tables, buttons and helpers.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;

import java.lang.reflect.Array;
import java.util.HashMap;

class SpenPenColorView extends RelativeLayout {
  /**
   * Buttons are layout children 0 to 9, and children 10 and 11 are the selected and focused
   * cursors, so initView depends on this count.
   */
  private static final int COLOR_BUTTON_MAX = 10;
  /**
   * Index 9 lies outside every color row, so setColorSelected(COLOR_ITEM_NUM_MAX) puts the cursor
   * on the tenth, gradient button.
   */
  private static final int COLOR_ITEM_NUM_MAX = 9;
  private static final String COLOR_PALETTE_LAYOUT_VERSION = "setting_pen_color_view";
  private static final int COLOR_SELECTOR = 0xfffafafa;
  private static final int COLOR_TABLE_NUM = 1;
  private static final int EXCEPT_COLOR_SELECTOR = 0xfffafafa;
  private static final String mColorGradientStringPath = "note_handwriting_setting_color_selected_custmize";
  private static final int SDK_VERSION = Build.VERSION.SDK_INT;
  private RelativeLayout[] mColorButtons;
  /**
   * Rows of nine opaque ARGB colors filled in initColorTable; setColor matches against them and
   * setColorTable paints them.
   */
  private int[][] mColorTableSet = (int[][]) null;
  private OnColorChangedListener mColorChangedListener;
  protected String[][] mColorContentDescritionTableSet = (String[][]) null;
  private View mColorFocusedCursor;
  /**
   * Maps each table color to its readable name; if two entries share a color, the later one
   * overwrites the earlier.
   */
  private HashMap<Integer, String> mColorDescriptionMap;
  private ImageView mColorSelectedCursor;
  private String[][] mColorTableSetStringName = (String[][]) null;
  private int mCurrentColor;
  private String mCurrentColorDescrition;
  /**
   * mCurrentTable is the row being displayed, while mSelectedTable is the row the selected item
   * came from; setColorTable hides the cursor when they differ.
   */
  private int mCurrentTable = 0;
  private RelativeLayout mTotalLayout;
  /**
   * Set through setColorFocusOnTalkback; while false, the hover listener leaves the focus cursor
   * untouched.
   */
  private boolean isTalkbackEnable = false;
  private final View.OnHoverListener mColorButtonHoverListener = new View.OnHoverListener() {
    // hover listener to show the focus cursor over the hovered item in talkback mode
    @Override
    public boolean onHover(View view, MotionEvent event) {
      // Returning false in every branch lets the hover event continue to the view's normal
      // handling.
      if (!isTalkbackEnable || mColorFocusedCursor == null) {
        return false;
      } else {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
          // Copies the hovered button's margins onto the focus cursor so it overlays that button.
          RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) view
              .getLayoutParams();
          RelativeLayout.LayoutParams mFocusColorParams = (RelativeLayout.LayoutParams) mColorFocusedCursor
              .getLayoutParams();
          mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
          mFocusColorParams.topMargin = mLayoutParams.topMargin;
          mColorFocusedCursor.setVisibility(View.VISIBLE);
          mColorFocusedCursor.setLayoutParams(mFocusColorParams);
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
          mColorFocusedCursor.setVisibility(View.GONE);
        }
      }
      return false;
    }
  };
  private final View.OnKeyListener mColorKeyListener = new View.OnKeyListener() {
    // key listener for center / enter key selection
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-down acts, so the matching key-up falls through and returns false.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_DPAD_CENTER :
          case KeyEvent.KEYCODE_ENTER :
            // The key listener sits on the outer button layout, so v already matches an entry of
            // mColorButtons.
            performColorClick(v, true);
            return true;
          default :
            return false;
        }
      }
      return false;
    }
  };
  private View.OnClickListener mColorClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // The click listener sits on the inner child, so its parent is the outer button that
      // performColorClick looks up; passing the child would match nothing.
      v = (View) v.getParent();
      performColorClick(v, false);
      // Clearing and then re-sending accessibility focus prompts a screen reader to read the
      // button's refreshed description.
      v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
      v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }
  };
  private final String mCustom_imagepath;
  private int mSelectedItemIndex = 0;
  private int mSelectedTable = 0;

  private final View.OnTouchListener mColorTouchListener = new View.OnTouchListener() {
    // move the focus cursor to the touched item
    // and hide it when dragged out of the item.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) view
            .getLayoutParams();
        RelativeLayout.LayoutParams mFocusColorParams = (RelativeLayout.LayoutParams) mColorFocusedCursor
            .getLayoutParams();
        // Takes the button's left edge from getLeft instead of from its margin, while the top
        // still comes from the margin.
        mFocusColorParams.leftMargin = view.getLeft();
        mFocusColorParams.topMargin = mLayoutParams.topMargin;
        mColorFocusedCursor.setLayoutParams(mFocusColorParams);
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        if (event.getX() < 0 || event.getX() > view.getWidth() || event.getY() < 0
            || event.getY() > view.getHeight()) {
          mColorFocusedCursor.setVisibility(View.GONE);
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL) {
        mColorFocusedCursor.setVisibility(View.GONE);
        // Strict bounds mean a release exactly on an edge, such as x = 0, selects nothing, and a
        // cancel inside the bounds selects like an up.
        if (event.getX() > 0 && event.getX() < view.getWidth() && event.getY() > 0
            && event.getY() < view.getHeight()) {
          performColorClick(view, true);
          view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
          view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
      }
      // Consuming every event keeps MOVE and UP arriving for the whole gesture.
      return true;
    }
  };
  private final View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
    // move the focus cursor to the focused item
    public void onFocusChange(View v, boolean hasFocus) {
      if (mColorFocusedCursor != null) {
        if (hasFocus) {
          RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) v
              .getLayoutParams();
          RelativeLayout.LayoutParams mFocusColorParams = (RelativeLayout.LayoutParams) mColorFocusedCursor
              .getLayoutParams();
          mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
          mFocusColorParams.topMargin = mLayoutParams.topMargin;
          mColorFocusedCursor.setLayoutParams(mFocusColorParams);
        } else {
          // Gaining focus only repositions the cursor and leaves its visibility as it was; losing
          // focus always hides it.
          mColorFocusedCursor.setVisibility(View.GONE);
        }
      }
    }
  };
  private SPenUtilImage mUtilImage;
  private SpenUtilLayout mUtilLayout;
  private SPenUtilText mUtilText;
  private SpenUtilTypedArray mUtilTypedArray;

  /**
   * Helpers are built before initView because it inflates the layout and loads images through
   * them. setListener needs mColorButtons filled, and setColor needs the color table.
   */
  public SpenPenColorView(Context context, String custom_imagepath, int color) {
    super(context);

    mCurrentColor = Color.BLACK;
    // The description stays empty until a click sets it, so setColor alone never changes it.
    mCurrentColorDescrition = "";

    /* custom imagepath */
    mCustom_imagepath = custom_imagepath;

    mUtilImage = new SPenUtilImage(context, mCustom_imagepath, 1.0f);
    mUtilLayout = new SpenUtilLayout(context);
    mUtilText = new SPenUtilText(context);
    mUtilTypedArray = new SpenUtilTypedArray(context);

    initView();
    setListener();
    setColor(color);
  }

  /**
   * Returns the live array, not a copy, and it becomes null after close.
   */
  protected int[][] getColorTable() {
    return mColorTableSet;
  }

  /**
   * Set the pen color focus for talkback
   *
   * @param enable status of talkback mode
   */
  protected void setColorFocusOnTalkback(boolean enable) {
    isTalkbackEnable = enable;
  }

  private void initColorTable() {

    int i;
    // Each row is allocated with nine slots before setColorArray fills it in place from the
    // resource whose name ends in "_1".
    mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
    for (i = 0; i < mColorTableSet.length; i++) {

      mUtilTypedArray.setColorArray(
          mColorTableSet[i],
          "spen_setting_handwriting_color_table_" + Integer.valueOf(i + 1).toString());
    }

    // Name rows are ten wide, nine color names plus the tenth button's name, unlike the nine-wide
    // color rows.
    mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
    // Entries stay null until setColorContentDescritionTableSet runs, so the setColorTable call at
    // the end first applies null descriptions.
    mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];

    for (i = 0; i < mColorTableSetStringName.length; i++) {

      mUtilTypedArray.setStringArray(
          mColorTableSetStringName[i],
          "spen_setting_handwriting_color_table_string_" + Integer.valueOf(i + 1).toString());
    }
    mColorDescriptionMap = new HashMap<Integer, String>();
    for (i = 0; i < COLOR_TABLE_NUM; i++) {
      for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
        // The key is the full ARGB int, so a lookup with a color that lacks the opaque alpha finds
        // nothing.
        mColorDescriptionMap.put(
            mColorTableSet[i][j],
            mUtilText.setString(mColorTableSetStringName[i][j]));
      }
    }

    setColorTable();
  }

  protected void setColorPickerSelected() {
    colorSelectAnimation(mColorSelectedCursor);
  }

  private void setColorTable() {

    // With a single table both indices are 0, so the cursor stays visible; it is hidden only for a
    // table item from a row other than the shown one.
    if (mSelectedItemIndex < COLOR_ITEM_NUM_MAX && mSelectedTable != mCurrentTable) {
      mColorSelectedCursor.setVisibility(View.GONE);
    } else {
      mColorSelectedCursor.setVisibility(View.VISIBLE);
    }

    int i;
    for (i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
      GradientDrawable mGradient;
      // Above API 19 the inner background is the RippleDrawable built in initView, whose layer 0
      // is the circle shape; below that the background is the shape itself.
      if (SDK_VERSION > 19) {
        mGradient = (GradientDrawable) ((RippleDrawable) mColorButtons[i].getChildAt(0)
            .getBackground()).getDrawable(0);
      } else {
        mGradient = (GradientDrawable) mColorButtons[i].getChildAt(0).getBackground();
      }
      // Only the nine table buttons are recolored, so the tenth keeps its gradient image.
      mGradient.setColor(mColorTableSet[mCurrentTable][i]);
    }

    for (i = 0; i < COLOR_BUTTON_MAX; i++) {
      // These descriptions go on the outer layouts, while setColorContentDescritionTableSet writes
      // the inner children.
      mColorButtons[i].setContentDescription(mColorContentDescritionTableSet[mCurrentTable][i]);
    }
  }

  /**
   * Clicks are caught on the inner child, while key, focus and hover go to the outer button that
   * receives focus.
   */
  private void setListener() {
    for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
      if (mColorButtons[i] != null) {
        mColorButtons[i].setOnKeyListener(mColorKeyListener);
        mColorButtons[i].getChildAt(0).setOnClickListener(mColorClickListener);
        mColorButtons[i].setOnFocusChangeListener(mColorFocusChangeListener);
        mColorButtons[i].setOnHoverListener(mColorButtonHoverListener);
      }
    }
  }

  private void initView() {

    mTotalLayout = (RelativeLayout) mUtilLayout.getLayout(COLOR_PALETTE_LAYOUT_VERSION);
    mTotalLayout.setBackgroundColor(Color.TRANSPARENT);

    // Forcing left-to-right keeps the row-edge focus ids and margin-based cursor placement
    // matching the visual order.
    if (SDK_VERSION >= 17) {
      setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    mColorButtons = new RelativeLayout[COLOR_BUTTON_MAX];

    mColorSelectedCursor = (ImageView) mTotalLayout.getChildAt(COLOR_BUTTON_MAX);
    mColorSelectedCursor
        .setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_setting_color_selected"));
    mColorSelectedCursor.setColorFilter(COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);

    mColorFocusedCursor = mTotalLayout.getChildAt(COLOR_BUTTON_MAX + 1);

    for (int j = 0; j < COLOR_BUTTON_MAX; j++) {
      RelativeLayout mButton = (RelativeLayout) mTotalLayout.getChildAt(j);

      // Buttons form two rows of five. Pointing left from 0 and 5, or right from 4 and 9, at the
      // button itself stops focus from leaving the row edge.
      if (j == 0 || j == 5) {
        mButton.setNextFocusLeftId(mButton.getId());
      } else if (j == 4 || j == 9) {
        mButton.setNextFocusRightId(mButton.getId());
      }

      if (SDK_VERSION > 19) {
        // The outer ripple has no content and an oval mask, so the pressed tint of about 16
        // percent black stays inside a circle.
        mButton.setBackground(new RippleDrawable(ColorStateList
            .valueOf(Color.argb(41, 0, 0, 0)), null, new ShapeDrawable(new OvalShape())));
        if (j == 9) {
          mButton.getChildAt(0).setBackground(
              new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                  mUtilImage.setDrawableImg(SpenPenColorView.mColorGradientStringPath), null));
        } else {
          mButton.getChildAt(0).setBackground(
              new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                  mUtilImage.setDrawableImg("color_circle_shape"), null));
        }
      } else {
        if (j == 9) {
          mUtilImage.setViewBackground(mButton.getChildAt(0),
              mUtilImage.setDrawableImg(SpenPenColorView.mColorGradientStringPath));
        } else {
          mUtilImage.setViewBackground(mButton.getChildAt(0),
              mUtilImage.setDrawableImg("color_circle_shape"));
        }
      }

      mColorButtons[j] = mButton;
    }

    // Must run after mColorButtons is filled, because setColorTable reads each button's
    // background.
    initColorTable();
    addView(mTotalLayout);

  }

  public void setColor(int color) {
    int i;
    // Forces full alpha, for example 0x00ff0000 becomes 0xffff0000, so the value can equal the
    // opaque table entries.
    color |= 0xff000000;
    mCurrentColor = color;
    int j;
    int selectedColorItem = -1;
    for (i = 0; i < COLOR_TABLE_NUM; i++) {
      for (j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
        // The break leaves only the inner loop, so a match in a later row would override an
        // earlier one.
        if (color == mColorTableSet[i][j]) {
          selectedColorItem = j;
          mCurrentTable = i;
          // Item 2 of row 0 gets the cursor tint from EXCEPT_COLOR_SELECTOR rather than
          // COLOR_SELECTOR.
          if (mCurrentTable == 0 && j == 2) {
            mColorSelectedCursor.setColorFilter(SpenPenColorView.EXCEPT_COLOR_SELECTOR,
                PorterDuff.Mode.SRC_ATOP);
          } else {
            mColorSelectedCursor.setColorFilter(SpenPenColorView.COLOR_SELECTOR,
                PorterDuff.Mode.SRC_ATOP);
          }
          break;
        }
      }
    }

    // With no match the cursor moves to the tenth button, while mSelectedTable and the button
    // fills stay unchanged.
    if (selectedColorItem == -1) {

      setColorSelected(COLOR_ITEM_NUM_MAX);
    } else {

      setColorSelected(selectedColorItem);
      mSelectedTable = mCurrentTable;
      setColorTable();
    }
    setColorContentDescritionTableSet();
  }

  /**
   * itemIndex must be 0 to 9, since it indexes mColorButtons directly.
   */
  private void setColorSelected(int itemIndex) {
    mSelectedItemIndex = itemIndex;

    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mColorButtons[itemIndex]
        .getLayoutParams();

    RelativeLayout.LayoutParams mFocusColorParams = (RelativeLayout.LayoutParams) mColorSelectedCursor
        .getLayoutParams();

    mFocusColorParams.setMarginStart(mLayoutParams.getMarginStart());

    mFocusColorParams.topMargin = mLayoutParams.topMargin;

    // Items 0 and 5 start a row, so the cursor drops its END_OF anchor; otherwise it is placed
    // after the previous button, for example index 7 is placed END_OF button 6.
    if (itemIndex == 0 || itemIndex == 5) {
      mFocusColorParams.removeRule(RelativeLayout.END_OF);
    } else {
      mFocusColorParams.addRule(RelativeLayout.END_OF, mColorButtons[itemIndex - 1].getId());
    }
    mColorSelectedCursor.setVisibility(View.VISIBLE);
    mColorSelectedCursor.setLayoutParams(mFocusColorParams);
  }

  private void colorSelectAnimation(View view) {
    // Scales from 10 percent to full size around the view's center over 300 ms, while fading in
    // over 200 ms.
    Animation mScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
        (view.getWidth() / 2.0f), (view.getHeight() / 2.0f));
    mScaleAnimation.setDuration(300);
    Animation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    mAlphaAnimation.setDuration(200);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // A control point with y = 1.34 above 1 makes the curve overshoot past full scale before
      // settling, which gives the spring effect.
      PathInterpolator mSpringInterpolator = new PathInterpolator(0.09f, 0.91f,
          0.46f,
          1.34f);
      mScaleAnimation.setInterpolator(mSpringInterpolator);
    } else {
      LinearInterpolator linearInterpolator = new LinearInterpolator();
      linearInterpolator.getInterpolation(0.09f);
      mScaleAnimation.setInterpolator(linearInterpolator);
    }

    AnimationSet mAnimationSet = new AnimationSet(true);
    mAnimationSet.addAnimation(mScaleAnimation);
    mAnimationSet.addAnimation(mAlphaAnimation);

    view.startAnimation(mAnimationSet);
  }

  /**
   * v must be an outer button; if it matches none, only the descriptions are rebuilt and the
   * listener is not called.
   */
  private void performColorClick(View v, boolean isSoundEffect) {

    Log.d("SpenPenColorView", "performColorClick()");

    if (isSoundEffect) {
      v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    for (int i = 0; i < mColorButtons.length; i++) {
      if (v.equals(mColorButtons[i])) {
        // The tenth button, index 9, skips the color update, so the listener receives the previous
        // color and description with index 9.
        if (i < COLOR_ITEM_NUM_MAX) {
          mSelectedTable = mCurrentTable;
          mCurrentColor = mColorTableSet[mCurrentTable][i];
          if (mColorTableSetStringName != null) {
            mCurrentColorDescrition = mUtilText.setString(mColorTableSetStringName[mCurrentTable][i]);
          }
          setColorSelected(i);
          colorSelectAnimation(mColorSelectedCursor);
        }

        if (mCurrentTable == 0 && i == 2) {
          mColorSelectedCursor.setColorFilter(SpenPenColorView.EXCEPT_COLOR_SELECTOR,
              PorterDuff.Mode.SRC_ATOP);
        }

        if (mColorChangedListener != null) {
          // Clicking the fourth button, for example, reports index 3 and
          // mColorTableSet[mCurrentTable][3].
          mColorChangedListener.colorChanged(mCurrentColor, i, mCurrentColorDescrition);
        }
        break;
      }
    }

    setColorContentDescritionTableSet();
  }

  /**
   * Returns true only when both arrays are non-null, have equal length, and each p1 value squared
   * equals some p2 value. For example {2,3} against {9,4} gives true. A p2 entry may match several
   * times, so {2,2} against {4,5} also gives true, and squares of large values wrap around as int.
   */
  public static boolean comp(int[] p1, int[] p2) {
    boolean ret = false;

    if (p1 != null && p2 != null && p1.length == p2.length) {
      ret = true;
      for (int i = 0; i < p1.length; i++) {
        boolean isFind = false;
        for (int j = 0; j < p2.length; j++) {
          if (p1[i] * p1[i] == p2[j]) {
            isFind = true;
            break;
          }
        }
        if (!isFind) {
          ret = false;
          break;
        }
      }
    }

    return ret;
  }

  public void setColorChangeListener(OnColorChangedListener mListener) {
    mColorChangedListener = mListener;
  }

  /**
   * The mUtilImage guard makes a second call do nothing, because the first call nulls it at the
   * end.
   */
  protected void close() {
    if (mUtilImage != null) {
      mColorTableSet = (int[][]) null;
      mColorTableSetStringName = (String[][]) null;
      mColorContentDescritionTableSet = (String[][]) null;
      if (mColorButtons != null) {
        for (int i = 0; i < mColorButtons.length; i++) {
          mUtilImage.unbindDrawables(mColorButtons[i]);
          mColorButtons[i] = null;
        }
        mColorButtons = null;
      }

      mColorDescriptionMap.clear();
      mColorDescriptionMap = null;
      mUtilLayout = null;
      mUtilText = null;
      mUtilTypedArray = null;
      mColorChangedListener = null;

      mUtilImage.unbindDrawables(this);
      mUtilImage = null;
    }
  }

  public void setMontblancColorPalette(boolean isPickerEnable) {
  }

  /**
   * Returns null for any color not in the table.
   */
  public String getColorDescription(int color) {
    return mColorDescriptionMap.get(color);
  }

  private void setColorContentDescritionTableSet() {
    // These checks skip the rebuild once close has nulled the helpers or tables.
    if (mUtilText != null && mColorContentDescritionTableSet != null
        && mColorTableSetStringName != null) {

      String string_color_selected = mUtilText.setString("pen_string_selected");
      String string_color_not_selected = mUtilText.setString("pen_string_not_selected");

      // color button
      for (int i = 0; i < mColorContentDescritionTableSet.length; i++) {
        for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
          // Only the selected index is marked; when the tenth button is selected, index 9, all
          // nine colors read as not selected.
          if (j == mSelectedItemIndex) {
            mColorContentDescritionTableSet[i][j] = mUtilText.setString(mColorTableSetStringName[i][j])
                + " " + string_color_selected;
          } else {
            mColorContentDescritionTableSet[i][j] = mUtilText.setString(mColorTableSetStringName[i][j])
                + " " + string_color_not_selected;
          }
        }
      }

      // The tenth button's entry uses its name plus a button label with no selected state, and
      // only row 0 is written.
      mColorContentDescritionTableSet[0][COLOR_BUTTON_MAX - 1] = mUtilText.setString(mColorTableSetStringName[0][COLOR_BUTTON_MAX
          - 1])
          + " " + mUtilText.setString("pen_string_button");

      for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
        // Descriptions go on the inner child, which is the view that takes the clicks.
        mColorButtons[i].getChildAt(0).setContentDescription(
            mColorContentDescritionTableSet[mCurrentTable][i]);
      }

    }
  }

  /**
   * Called from performColorClick with an opaque color, a button index from 0 to 9, and a
   * description that stays empty until a table color has been clicked.
   */
  interface OnColorChangedListener {
    void colorChanged(int color, int index, String description);
  }
}
