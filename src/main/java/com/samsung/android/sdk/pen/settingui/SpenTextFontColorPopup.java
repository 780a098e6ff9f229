/*
 * Shows a popup with a pen color palette for picking text font color, placed above an anchor view.
 * The constructor reads pixel sizes from resources and builds the view tree in totalLayout. It
 * then wires the done button and the palette listener. show decides focus from the
 * accessory-keyboard state, places the popup above the anchor clamped to a minimum Y, and
 * registers a layout-change listener that repositions it when the anchor moves. Palette picks
 * update mCurrentColor and go to the ColorChangedListener. dismiss unregisters the anchor listener
 * and calls close, which unbinds drawables and clears the palette, observer, context and helper
 * references.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenTextFontColorPopup extends PopupWindow {

	private static final String TAG = "SpenTextFontColorPopup";

	private static final String showDialogActionPath = "dialog_action_button";
	protected static final int COLOR_NUM_MAX = 10;
	private static final int COLOR_PICKER_ITEM = 9;
	protected static final int COLOR_TABLE_NUM = 2;
	private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

	private Context mFontColorContext;
	private int mCurrentColor = Color.BLACK;

	private RelativeLayout mPopupLayout;

	private TextView mCloseButton;
	private final View mAnchor;
	private RelativeLayout mTotalLayout;

	private SpenPenColorView mColorPalleteView;

	private ImageView mBgLayout;

	private int mPositionY = 0;
	private int FONT_LAYOUT_WIDTH = 0;
	private int FONT_LAYOUT_HEIGHT = 0;
	private int FONT_LAYOUT_MARGINE_BOTTOM = 0;
	private int MIN_POSITION_Y = 0;
	private int RIPPLE_EFFECT_OPACITY = 0;
	private SPenUtilImage mUtilImage;
	private SpenUtilLayout mUtilLayout;
	private SpenShowButtonBgObserver mSpenSettingObserver;
	private SPenUtilText mUtilText;
	private AccessibilityManager mAccessibilityManager;
	private ColorChangedListener mColorChangedListener;

	public SpenTextFontColorPopup(Context context, View anchor, int color) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mFontColorContext = context;
		mCurrentColor = color;
		mAnchor = anchor;
		// An empty BitmapDrawable background together with setOutsideTouchable lets touches
		// outside the popup dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);

		mUtilImage = new SPenUtilImage(context, "", 1.0f);
		mUtilLayout = new SpenUtilLayout(context);
		mUtilText = new SPenUtilText(context);

		mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
		mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

		// These sizes are fixed at construction and are reused by show, the layout-change listener
		// and findMinValue.
		FONT_LAYOUT_WIDTH = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_width);
		FONT_LAYOUT_HEIGHT = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_height);
		FONT_LAYOUT_MARGINE_BOTTOM = mFontColorContext.getResources().getDimensionPixelSize(
				R.dimen.text_font_color_popup_margine_bottom);
		MIN_POSITION_Y = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_popup_min_y);
		RIPPLE_EFFECT_OPACITY  = mFontColorContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);

		// Must run before setContentView and setListener, because it creates mPopupLayout,
		// mCloseButton and mColorPalleteView; setListener skips any of them that are still null.
		totalLayout();

		setContentView(mPopupLayout);
		setFocusable(true);
		setListener();
	}

	public interface ColorChangedListener {
		void onColorChanged(int color, int index, String colorDescrition);
	}

	public void show(View view) {
		// With an accessory keyboard the popup takes focus and the soft input is hidden
		if (isAccessoryKeyboardState() != 0) {
			setFocusable(true);

			InputMethodManager imm = (InputMethodManager) mFontColorContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 2); // HIDE_NOT_ALWAYS
		} else {
			// Without an accessory keyboard the popup is made non-focusable, which overrides the
			// setFocusable(true) from the constructor.
			setFocusable(false);
		}

		int[] location = new int[2];
		mAnchor.getLocationInWindow(location);
		// Places the popup's top above the anchor by its height plus margin. Example: anchor y
		// 800, height 400 and margin 20 give 380. An anchor at y 300 gives -120, which is clamped
		// up to MIN_POSITION_Y.
		mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
		if (mPositionY < MIN_POSITION_Y) {
			mPositionY = MIN_POSITION_Y;
		}

		// The x offset is 0 with horizontal centering, and y is measured from the top of the
		// anchor's window.
		showAtLocation(mAnchor, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, mPositionY);
		// Keeps the popup repositioned when the anchor moves; the listener is registered at most
		// once.
		mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
		mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
	}

	private int isAccessoryKeyboardState() {
		boolean bRet = false;

		InputMethodManager imm = (InputMethodManager) mAnchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			InputMethodManagerWrapper mInputmethodManagerWrapper =
					InputMethodManagerWrapper.create(mAnchor.getContext(), imm);

			bRet = mInputmethodManagerWrapper.isAccessoryKeyboardState();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

		// Reports 0 when the state is off and also when the wrapper throws PlatformException.
		return bRet ? 1 : 0;
	}

	private boolean isTalkBackOn() {
		// TalkBack counts as on only when accessibility and touch exploration are both enabled.
		return mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
	}

	private void setListener() {
		if (mCloseButton != null) {
			mCloseButton.setOnClickListener(mCloseButtonClickListener);
		}
		if (mColorPalleteView != null) {
			mColorPalleteView.setColorChangeListener(mOnColorChangedListener);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
		close();
	}

	private SpenPenColorView.OnColorChangedListener mOnColorChangedListener = new SpenPenColorView.OnColorChangedListener() {
		@Override
		public void colorChanged(int color, int index, String colorDescrition) {
			Log.d(TAG, "Color: " + color + " - index: " + index + " - colorDescrition: "+ colorDescrition);
			mCurrentColor = color;
			if (mColorChangedListener != null) {
				mColorChangedListener.onColorChanged(color, index, colorDescrition);
			}
		}
	};

	private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@SuppressLint("InlinedApi")
	private void totalLayout() {
		// Black ripple whose alpha comes from the shared ripple-opacity resource.
		int rippleColor = Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0);

		mPopupLayout = new RelativeLayout(mFontColorContext);
		if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mPopupLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		// The casts below rely on the template's child order: 0 is the background image, 1 is the
		// title layout (title text, then a layout holding the done button), and 2 is the palette
		// container.
		mTotalLayout = (RelativeLayout)mUtilLayout.getLayout("setting_font_color_layout_v51");
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
		mPopupLayout.setLayoutParams(mLayoutParams);

		mBgLayout = (ImageView) mTotalLayout.getChildAt(0);

		RelativeLayout mTitleLayout = (RelativeLayout) mTotalLayout.getChildAt(1);
		TextView title = (TextView) mTitleLayout.getChildAt(0);
		title.setText(mFontColorContext.getResources().getString((R.string.pen_string_font_color)));

		RelativeLayout bottomLayout = (RelativeLayout) mTitleLayout.getChildAt(1);
		mCloseButton = (TextView)bottomLayout.getChildAt(0);
		mCloseButton.setText(mFontColorContext.getString(R.string.pen_string_done).toUpperCase());
		mCloseButton.setContentDescription(mFontColorContext.getResources().getString(R.string.pen_string_done) + " " + mFontColorContext.getResources().getString(R.string.pen_string_button));

		// Shrinks the title and button text until both fit side by side in the layout width.
		findMinValue(title, mCloseButton, FONT_LAYOUT_WIDTH);

		if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
			mSpenSettingObserver.addButtonBackground((TextView) mCloseButton, showDialogActionPath, Color.BLACK, rippleColor);
		}

		try {
			// Only the last path segment is compared. Example: a path ending in "/default" reduces
			// to "default" and selects Roboto Condensed Bold, while a single-segment value is
			// compared unchanged. Any exception or NoSuchMethodError is printed and leaves the
			// typefaces as inflated.
			String selectedFont = mUtilText.getFontPathFlipFont(mFontColorContext, 1);

			String[] temp = selectedFont.split("/");
			if (temp != null && (temp.length - 1) > 0) {
				selectedFont = temp[(temp.length-1)];
			}
			if ("monotype".equalsIgnoreCase(selectedFont)
					|| "default".equalsIgnoreCase(selectedFont)
					|| "".equals(selectedFont)) {
				title.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
				mCloseButton.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
			} else {
				title.setTypeface(Typeface.DEFAULT);
				mCloseButton.setTypeface(Typeface.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		mColorPalleteView = new SpenPenColorView(mFontColorContext, "", mCurrentColor);
		mColorPalleteView.setColor(mCurrentColor);
		// With TalkBack on, the palette is told to use its talkback focus mode for the colors.
		if(isTalkBackOn()) {
			mColorPalleteView.setColorFocusOnTalkback(true);
		}
		RelativeLayout mpalletLayout = (RelativeLayout) mTotalLayout.getChildAt(2);
		mpalletLayout.addView(mColorPalleteView);

		mPopupLayout.addView(mTotalLayout, mLayoutParams);
	}

	private void close() {
		if (mUtilImage != null) {
			// The mUtilImage guard makes close do its work once, because mUtilImage is nulled at
			// the end and a repeated close does nothing.
			mUtilImage.unbindDrawables(mPopupLayout);
			mUtilImage.unbindDrawables(mBgLayout);

			mBgLayout = null;
			if (mColorPalleteView != null) {
				mColorPalleteView.close();
				mColorPalleteView = null;
			}

			if (mSpenSettingObserver != null) {
				mSpenSettingObserver.close();
				mSpenSettingObserver = null;
			}
			mFontColorContext = null;
			mAccessibilityManager = null;
			mColorChangedListener = null;
			mOnColorChangedListener = null;
			mUtilLayout = null;
			mUtilText = null;
			mUtilImage = null;
		}
	}

	private void findMinValue(TextView title, TextView bottomtext, int FONT_LAYOUT_WIDTH) {
		// measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width. Each
		// loop pass lowers both sizes by 1 px and remeasures. Example: widths 200 + 180 = 380
		// against a width of 360 keep shrinking until the sum is at most 360.
		float currentFloat1 = title.getTextSize();
		float currentFloat2 = bottomtext.getTextSize();

		title.measure(0, 0);
		bottomtext.measure(0, 0);

		int title_width = title.getMeasuredWidth();
		int bottom_width = bottomtext.getMeasuredWidth();

		while ((title_width + bottom_width) > FONT_LAYOUT_WIDTH) {
			currentFloat1 -= 1;
			currentFloat2 -= 1;

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
			bottomtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);

			title.measure(0, 0);
			bottomtext.measure(0, 0);

			title_width = title.getMeasuredWidth();
			bottom_width = bottomtext.getMeasuredWidth();
		}
		// Reapplies the final sizes in pixels; when the loop did not run, these are the inflated
		// sizes unchanged.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
		bottomtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
	}

	private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
				int oldTop, int oldRight, int oldBottom) {
			// The context is null after close, so layout changes that arrive after dismissal are
			// ignored.
			if (mFontColorContext != null) {
				int[] location = new int[2];
				mAnchor.getLocationInWindow(location);
				mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
				if (mPositionY < MIN_POSITION_Y) {
					mPositionY = MIN_POSITION_Y;
				}
				// Recomputes the same clamped Y as show and resizes the popup to the fixed layout
				// width and height.
				update(0, mPositionY, FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
			}
		}
	};

	public void setColorPalette(int i) {
		// Has no effect after close, because the palette reference is cleared there.
		if (mColorPalleteView != null){
			mColorPalleteView.setColor(i);
		}
	}

	public void setColorChangeListener(ColorChangedListener mListener) {
		mColorChangedListener = mListener;
	}
}
