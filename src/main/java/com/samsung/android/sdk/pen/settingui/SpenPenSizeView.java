/*
 * Shows a row of five pen-size buttons, each with a stroke preview, and a selector circle over the
 * chosen one. The constructor picks a plug-in manager, either the one passed in or its own new
 * one, takes the shorter side of the real display as the canvas size, reads layout dimensions and
 * builds the row. setPenInfo snaps the pen's level and size to one of five steps, fills the
 * per-button size and level tables and the previews, and moves the selector onto the matching
 * button. Button clicks then report the tabled values to the listeners, and close releases
 * plug-ins only when this view created the manager.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.util.ArrayList;

/**
 * <p>
 * <font color="#3f9ede"><b>This is a package for internal use.</b></font>
 * 
 * This class is a custom view class for setting pen size in the SpenSettingPenLayout class.
 * 
 */
public class SpenPenSizeView extends RelativeLayout {
	
	/**
	 * Receives the pixel size from mPenSizeList and the 1 to 100 level from mPenSizeLevelList for
	 * the chosen button.
	 */
	public interface ActionListener {
		public void onSizeChanged(int size, int level);
	}
	private ActionListener mActionListener;

	private Context mContext;

	/**
	 * Either borrowed from the caller or created in the constructor; mIsOwnerOfPluginManager
	 * records which, and close relies on that flag.
	 */
	private SpenPenPluginManager mPenPluginManager;
	/**
	 * Non-null only when this view created its own manager; close unloads plug-ins through it.
	 */
	private SpenPluginManager mPluginManager;
	/**
	 * Fetched once in the constructor and indexed by the position that getPenPluginIndexByPenName
	 * returns.
	 */
	private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;	//current plug-in list.

	private SpenPenPreview[] mPenPreview;
	// Widgets
	private RelativeLayout mTotalLayout, mSizeButton[];
	private ImageView mSizeSelector;
	
	/**
	 * Per-button sizes filled by setPenInfo; until it runs they stay zero, so a click before then
	 * reports size 0.
	 */
	private int mPenSizeList[];
	private int mPenSizeLevelList[];
	/**
	 * Shorter side of the real display in pixels, with WQHD-like widths and 0 mapped to 1440; pen
	 * min and max values are scaled by it.
	 */
	int mCanvasSize = 0;
	private GSIMLoggingListener mGSIMLoggingListener = null;

	/**
	 * Unlike ActionListener, this one receives the button index 0 to 4 as its second argument, not
	 * the level.
	 */
	public interface GSIMLoggingListener {
		public void onSizeChanged(int size, int level);
	}
	
	private String mCustom_imagepath;
	
	private static final String TAG = "SpenPenSizeView";

	/**
	 * 1-based position of the button that setPenInfo matched; clicks do not change it, and it
	 * stays 1 until a match is found.
	 */
	private int mCurrentSizeLevel = 1;
	private boolean mIsOwnerOfPluginManager = false;

	/**
	 * These statics are rewritten by every constructor call, so all instances share the values
	 * read by the most recent one.
	 */
	private static int PREVIEW_STROKE_END_MARGIN = 0;
	
	private static final int SCREEN_WIDTH_WQHD = 1440;
	private static final int SCREEN_WIDTH_WQHD_TB = 1520;
	private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
	private static int DEVICE_TYPE;
	private static int FOCUS_CIRCLE_PADDING_SMALL;
	private static int FOCUS_CIRCLE_PADDING_MIDDLE;
	private static int FOCUS_CIRCLE_PADDING_BIG;
	/**
	 * Plug-in min and max values are expressed per 360 units of the short screen side: with a
	 * canvas of 1440 and a min of 0.5, round(1440 * 0.5 / 360) gives 2 pixels.
	 */
	private static final float SCREEN_UNIT = 360f;
	private final static int SDK_VERSION = Build.VERSION.SDK_INT;
	private SPenUtilImage mUtilImage;
	private SpenUtilLayout mUtilLayout;
	private SPenUtilText mUtilText;
	int mSelectedIndex = 0;
	String mSelectedPenName = "";
	/**
	 * Five evenly spaced fractions of the min to max range, matching levels 1, 25, 50, 75 and 100.
	 */
	private final static float mPenSizeRatio[] = {0, 0.25f, 0.5f, 0.75f, 1};
	/**
	 * Uneven fractions used for pens named InkPen, matching levels 1, 9, 24, 53 and 100, so the
	 * small sizes sit closer together.
	 */
	private final static float mInkSizeRatio[] = {0, 0.09f, 0.24f, 0.53f, 1};
	
	/**
	 * <font color="#ff0000">Constructor</font><br>
	 * <p>
	 * An internal view class. This is for setting pen size.
	 * </p>
	 * 
	 * @param context Application context (Can not get a <code>null</code> input).
	 * @param custom_imagepath a path for customized setting layout.(MUST be valid, Can not get a <code>null</code> input)
	 * @param penPluginManager plug-in manager instance (Can get a <code>null</code> input).
	 */
	public SpenPenSizeView(Context context, String custom_imagepath, SpenPenPluginManager penPluginManager) {
		super(context);
		mContext = context;
		mCustom_imagepath = custom_imagepath;
		// Load resource 
		mUtilImage = new SPenUtilImage(mContext, mCustom_imagepath, 1.0f);
		mUtilLayout = new SpenUtilLayout(mContext);
		mUtilText = new SPenUtilText(mContext);
		
		// Use the given plug-in manager, or create and own one
		if(penPluginManager != null) {
			mIsOwnerOfPluginManager = false;
			mPluginManager = null;
			mPenPluginManager = penPluginManager;
		} else {
			mIsOwnerOfPluginManager = true;
			mPluginManager = SpenPluginManager.getInstance(context);
			mPenPluginManager = new SpenPenPluginManager(mPluginManager);
		}
		
	    // close iterates and clears this same reference when the view owns the manager.
	    mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
	    
		mPenSizeList = new int[5];
		mPenSizeLevelList = new int[5];
		
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		// getRealSize includes areas taken by system bars, so the value does not depend on what
		// the window currently shows.
		display.getRealSize(point);

		// Taking the shorter side gives the same canvas size in portrait and landscape.
		if (point.x < point.y) {
			mCanvasSize = point.x;
		} else {
			mCanvasSize = point.y;
		}
		
		Log.i(TAG, "canvas size: " + mCanvasSize);
		// Use the WQHD width for an unknown or special WQHD-like screen width
		if (mCanvasSize == SCREEN_WIDTH_WQHD || mCanvasSize == 0 ||
				mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
			mCanvasSize = SCREEN_WIDTH_WQHD;
		}
		
		// Dimensions and the device type come from named resources through SpenUtilLayout and are
		// stored in the static fields.
		PREVIEW_STROKE_END_MARGIN = mUtilLayout.getDimensionPixelSize("handwriting_size_setting_preview_end_margin");
		FOCUS_CIRCLE_PADDING_SMALL = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_small");
		FOCUS_CIRCLE_PADDING_MIDDLE = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_middle");
		FOCUS_CIRCLE_PADDING_BIG = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_big");
		DEVICE_TYPE = mUtilLayout.getInteger("common_device_type");
		
		initView();
	}
	
	/**
	 * Sizes this view from resources, inflates the row, wires the five buttons and previews, and
	 * places the selector over the first button.
	 */
	private void initView() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( 
				mUtilLayout.getDimensionPixelSize("common_total_layout_width"),
				mUtilLayout.getDimensionPixelSize("handwriting_size_setting_height"));
		
		this.setLayoutParams(param);

		mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_handwriting_size_view");

		mSizeButton = new RelativeLayout[5];
		mSizeButton[0] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_1);
		// Pointing left focus at itself keeps focus from leaving the row at its first button;
		// button 5 does the same to the right.
		mSizeButton[0].setNextFocusLeftId(mSizeButton[0].getId());
		mSizeButton[1] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_2);
		mSizeButton[2] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_3);
		mSizeButton[3] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_4);
		mSizeButton[4] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_5);
		mSizeButton[4].setNextFocusRightId(mSizeButton[4].getId());

		for (RelativeLayout btn : mSizeButton) {
			btn.setOnClickListener(mSizeClickListenter);
			// Only newer SDK levels get the light oval ripple; on older ones the buttons keep the
			// background from the inflated layout.
			if(SDK_VERSION > 19) {
				btn.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(20, 0, 0, 0)),
					null, new ShapeDrawable(new OvalShape())));
			}
		}

		mPenPreview = new SpenPenPreview[5];
		mPenPreview[0] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_1);
		mPenPreview[1] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_2);
		mPenPreview[2] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_3);
		mPenPreview[3] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_4);
		mPenPreview[4] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_5);
		
		int i = 0;
		for (SpenPenPreview preview : mPenPreview) {
			preview.setPenPlugin(mPenPluginManager);
			// Each preview is tagged with its index as a string, "0" to "4".
			preview.setTag(Integer.toString(i));
			i++;
		}
		
		mSizeSelector = (ImageView)mTotalLayout.findViewById(R.id.handwriting_size_selector);
		mSizeSelector.setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_selected_circle"));		

		// Copies the first button's margins so the selector starts over button 1 before any
		// setPenInfo call.
		RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[0].getLayoutParams();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSizeSelector.getLayoutParams();
		params.topMargin = buttonParam.topMargin;
		params.leftMargin = buttonParam.leftMargin;
		mSizeSelector.setLayoutParams(params);

		addView(mTotalLayout);
	}

	/**
	 * <p>
	 * Sets information of pen.
	 * </p>
	 * 
	 * @param penSettingInfo The information that shows present pen's information.
	 * 
	 * @see com.samsung.android.sdk.pen.SpenSettingPenInfo
	 */
	public void setPenInfo(SpenSettingPenInfo penSettingInfo) {
		// A level outside 0 to 100 is reset to 0, which makes the code below derive it again from
		// the size.
		if (penSettingInfo.sizeLevel < 0 || penSettingInfo.sizeLevel > 100) {
			penSettingInfo.sizeLevel = 0;
		}

		int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penSettingInfo.name);
		mSelectedPenName = penSettingInfo.name;
		
		// The plug-in object is loaded on demand so its min, max and advanced setting can be read.
		if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
			mPenPluginManager.loadPenPlugin(mContext, penSettingInfo.name);
		}
		float min = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMinSettingValue();
		float max = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMaxSettingValue();
		String advSetting = mPenPluginInfoList.get(penIndex).getPenPluginObject().getAdvancedSetting();
		
		// Example: a canvas of 1440 with min 0.5 and max 20 gives minValue 2 and maxValue 80.
		int minValue = Math.round((float)mCanvasSize * min / SCREEN_UNIT);
		int maxValue = Math.round((float)mCanvasSize * max / SCREEN_UNIT);
		int sizeStep = (maxValue - minValue) / 4;

		// Level 0 means derive it from size: with the range 2 to 80, a size of 41 gives round(39 /
		// 78 * 100) = 50.
		if (penSettingInfo.sizeLevel == 0) {
			if (penSettingInfo.size <= minValue) {
				penSettingInfo.sizeLevel = 1;
			} else if (penSettingInfo.size >= maxValue) {
				penSettingInfo.sizeLevel = 100;
			} else {
				penSettingInfo.sizeLevel = Math.round((float)(penSettingInfo.size - minValue) / (float)(maxValue - minValue) * 100.f);
			}
		}
		
		// The thresholds 13, 38, 63 and 88 lie midway between the levels 1, 25, 50, 75 and 100;
		// level 50 stays 50 and its size becomes round(78 * 0.5) + 2 = 41.
		if(!penSettingInfo.name.contains("InkPen")) { 
			if( penSettingInfo.sizeLevel < 13) {
				penSettingInfo.sizeLevel = 1;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mPenSizeRatio[0]) + minValue;
			} else if( penSettingInfo.sizeLevel < 38) {
				penSettingInfo.sizeLevel = 25;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mPenSizeRatio[1]) + minValue;
			} else if( penSettingInfo.sizeLevel < 63) {
				penSettingInfo.sizeLevel = 50;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mPenSizeRatio[2]) + minValue;
			} else if( penSettingInfo.sizeLevel < 88) {
				penSettingInfo.sizeLevel = 75;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mPenSizeRatio[3]) + minValue;
			} else {
				penSettingInfo.sizeLevel = 100;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mPenSizeRatio[4]) + minValue;
			}
		} else {
			// The ink thresholds are the rounded midpoints between 1, 9, 24, 53 and 100, for
			// example (24 + 53) / 2 = 38.5, which rounds to 39.
			if( penSettingInfo.sizeLevel < 5) {
				penSettingInfo.sizeLevel = 1;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mInkSizeRatio[0]) + minValue;
			} else if( penSettingInfo.sizeLevel < 17) {
				penSettingInfo.sizeLevel = 9;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mInkSizeRatio[1]) + minValue;
			} else if( penSettingInfo.sizeLevel < 39) {
				penSettingInfo.sizeLevel = 24;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mInkSizeRatio[2]) + minValue;
			} else if( penSettingInfo.sizeLevel < 77) {
				penSettingInfo.sizeLevel = 53;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mInkSizeRatio[3]) + minValue;
			} else {
				penSettingInfo.sizeLevel = 100;
				penSettingInfo.size = Math.round((float)(maxValue - minValue) * mInkSizeRatio[4]) + minValue;
			}
		}
		
		// Preview strokes use the DisplayMetrics short side capped at 800 dp, so previews stop
		// growing on large screens; at density 3 the cap is 2400 pixels.
		DisplayMetrics localDisplayMetrics = mContext.getResources().getDisplayMetrics();
        int displaysize = 0;
        if (localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels)
            displaysize = localDisplayMetrics.widthPixels;
        else
        	displaysize = localDisplayMetrics.heightPixels;
        
        if (displaysize > (localDisplayMetrics.density * 800.f) )
        	displaysize = (int)(localDisplayMetrics.density * 800.f);

        // Same per-360 scaling as minValue and maxValue, but applied to the capped display size,
        // so preview thickness can differ from the real pen size.
        int strokeMinValue = Math.round((float)displaysize * min / SCREEN_UNIT);
 		int strokeMaxValue = Math.round((float)displaysize * max / SCREEN_UNIT);
 		int strokeSizeStep = (strokeMaxValue - strokeMinValue) / 4;
		
		Log.d(TAG, "setPenInfo name=" + penSettingInfo.name );
		Log.d(TAG, "setPenInfo size=" + penSettingInfo.size);
		Log.d(TAG, "setPenInfo sizeLevel=" + penSettingInfo.sizeLevel);
		Log.d(TAG, "setPenInfo minValue=" + minValue);
		Log.d(TAG, "setPenInfo maxValue=" + maxValue);
		
		boolean isFound = false;
		
		// After close has nulled the previews, this returns before any of them is touched.
		if (mPenPreview == null) {
			Log.e(TAG, "setPenInfo mPenPreview is null" );
			return;
		}
				
		for (int i = 0; i < 5; i++) {
			mPenPreview[i].setPenType(penSettingInfo.name);
			mPenPreview[i].setStrokeColor(penSettingInfo.color);
			// The alpha comes from the top byte of the ARGB color.
			mPenPreview[i].setStrokeAlpha( (penSettingInfo.color & 0xFF000000 ) >> 24);
			if(advSetting != null)
			{
				mPenPreview[i].setStrokeAdvancedSetting(advSetting);
			}
			
			int size = 0;
			int strokeSize = 0;
			int currentLevel = 1;
			if(penSettingInfo.name.contains("InkPen")) {
				// Button i's real size, for example ink button 2 with range 2 to 80: 2 + round(78
				// * 0.24) = 21.
				size = minValue + (Math.round((float)(maxValue - minValue) * mInkSizeRatio[i]));
				strokeSize = strokeMinValue + (Math.round((float)(strokeMaxValue - strokeMinValue) * mInkSizeRatio[i]));
				// A ratio of 0 maps to level 1, not 0, matching the snapped level 1 so that the
				// first button can be found.
				currentLevel = ((mInkSizeRatio[i] == 0) ? 1 : Math.round(100f * mInkSizeRatio[i]) );
			} else {
				size = minValue + (Math.round((float)(maxValue - minValue) * mPenSizeRatio[i]));
				strokeSize = strokeMinValue + (Math.round((float)(strokeMaxValue - strokeMinValue) * mPenSizeRatio[i]));
				currentLevel = ((mPenSizeRatio[i] == 0) ? 1 : Math.round(mPenSizeRatio[i] * 100f) );
			}
			
			// Every preview receives the same snapped setting size, while each preview draws its
			// own strokeSize.
			mPenPreview[i].setOriginalStrokeSize(penSettingInfo.size);
			mPenPreview[i].setStrokeSize(strokeSize);
			mPenSizeList[i] = size;
			mPenSizeLevelList[i] = currentLevel;	
			Log.d(TAG, "setPenInfo i="+i+" : size=" + size + " level=" + mPenSizeLevelList[i] );
			// Marker previews are drawn from 4 points, other pens from 10.
			if(penSettingInfo.name.contains("Marker")) {
				mPenPreview[i].setStrokePointNum(4);
			} else {
				mPenPreview[i].setStrokePointNum(10);
			}
			
			mPenPreview[i].setStrokeEndMargin(PREVIEW_STROKE_END_MARGIN);

			// The snapped level is compared with each button's tabled level, and isFound keeps
			// only the first match.
			if (penSettingInfo.sizeLevel == currentLevel && !isFound) {
				Log.d(TAG, "setPenInfo - found !! index="+i );
				isFound = true;
				mSelectedIndex = i;
				mCurrentSizeLevel = (i+1);
				RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[i].getLayoutParams();
				// The selector takes the button's own layout params object, so it lands in the
				// same position in the RelativeLayout.
				mSizeSelector.setLayoutParams(buttonParam);
				
				// The padding is changed only when the resource integer common_device_type is 1;
				// it depends on the pen name and the button index.
				if(DEVICE_TYPE == 1) {
					if((mSelectedPenName.contains("Marker") && i == 3)|| (mSelectedPenName.contains("ObliquePen") && i == 4)) {
						mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE);
					} else if((mSelectedPenName.contains("Marker") && i == 4)){
						mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG);
					} else {
						mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL);
					}
				}

				// setPenInfo notifies the listener only when the tabled size differs from the
				// passed size, which was snapped above with the same ratio.
				if (penSettingInfo.size != size) {
					if (mActionListener != null) {
						Log.d(TAG, "setPenInfo, onSizeChanged=" + mPenSizeList[i] );
						mActionListener.onSizeChanged(mPenSizeList[i], mPenSizeLevelList[i]);
					}
				}
				// Builds the accessibility text from string resources: the size string, the
				// 1-based button number, and the selected string.
				String string_size_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i + 1) + " " + mUtilText.setString("pen_string_selected");
				mSizeButton[i].setContentDescription(string_size_selected);
			} else {
				// Unmatched previews are redrawn at once; the matched one is redrawn by the posted
				// runnable below.
				mPenPreview[i].invalidate();
				String string_size_not_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i + 1) + " " + mUtilText.setString("pen_string_not_selected");
				mSizeButton[i].setContentDescription(string_size_not_selected);
			}
		}
		
		// Refresh Preview View
		Handler mHandler = new Handler();
		// new Handler() binds to the calling thread's Looper, so setPenInfo must run on a thread
		// that has one, normally the UI thread; a delay of 0 queues the redraw after the current
		// message.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The null check covers the case where close ran before this queued redraw.
				if (mPenPreview != null) {
					mPenPreview[mSelectedIndex].invalidate();
				}
			}
		}, 0);
	}


	/**
	 * <p>
	 * The event handler for clicking a  level buttons.
	 * </p> 
	 * 
	 */
	private final OnClickListener mSizeClickListenter = new OnClickListener() {
		// Finds the clicked button by equality, reports its tabled values, moves the selector, and
		// rewrites all five descriptions; it does not update mSelectedIndex or mCurrentSizeLevel.
		@Override
		public void onClick(View v) {
			for (int i = 0; i < 5; i++) {
				if (mSizeButton[i].equals(v)) {
					if (mActionListener != null) {
						Log.d(TAG, "onClick, size=" + mPenSizeList[i] + " level=" + mPenSizeLevelList[i] );
						mActionListener.onSizeChanged(mPenSizeList[i], mPenSizeLevelList[i]);
					}
					if (mGSIMLoggingListener != null) {
						// The logging listener gets the index i, so button 3 reports 2.
						mGSIMLoggingListener.onSizeChanged(mPenSizeList[i], i);
					}
					RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[i].getLayoutParams();
					mSizeSelector.setLayoutParams(buttonParam);

					if(DEVICE_TYPE == 1) {
						if((mSelectedPenName.contains("Marker") && i == 3)|| (mSelectedPenName.contains("ObliquePen") && i == 4)) {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE);
						} else if((mSelectedPenName.contains("Marker") && i == 4)){
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG);
						} else {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL);
						}
					}
					String string_size_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i + 1) + " " + mUtilText.setString("pen_string_selected");
					mSizeButton[i].setContentDescription(string_size_selected);
				} else {
					String string_size_not_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i + 1) + " " + mUtilText.setString("pen_string_not_selected");
					mSizeButton[i].setContentDescription(string_size_not_selected);
				}
			}
		}
	};

	/**
	 * <p>
	 * Gets the selected level of the size.  
	 * </p>
	 * 
	 * @return level (1~5)
	 */
	public int getPenSizeLevel() {
		// Returns the 1 to 5 position from the last setPenInfo match, not the 1 to 100 level.
		Log.d(TAG, "getPenSizeLevel =" + mCurrentSizeLevel );
		return mCurrentSizeLevel;
	}

	/**
	 * <p>
	 * Tints the size selector icon with the given color.
	 * </p>
	 * 
	 * @param color the color applied to the selector icon.
	 */
	public void setSelectorColor(int color) {
		// SRC_ATOP tints only the image's opaque pixels, keeping the circle's shape.
		mSizeSelector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * <p>
	 * Sets an event handler for reporting an occurred event.
	 * </p> 
	 * 
	 * @param listener an event handler for the SpenPenSizeView class.(Can get a <code>null</code> input).
	 */
	public void setActionListener(ActionListener listener) {
		mActionListener = listener;
	}
	
	/**
	 * <p>
	 * Sets an event handler for logging an occurred event.
	 * </p> 
	 * 
	 * @param listener an event handler for the SpenPenSizeView class. A <code>null</code> input is ignored.
	 */
	public void setGSIMLoggingListener(GSIMLoggingListener listener) {
		// A null is ignored, so the logging listener can only be cleared by close.
		if(listener != null) {
			mGSIMLoggingListener = listener;
		}
	}

	/**
	 * <p>
	 * Closes SpenPenSizeView class.
	 * Memories of unused class will be unloaded. Instance of the SpenPenSizeView class will still be alive. 
	 * </p> 
	 */
	public void close() {
		Log.d(TAG, "close");
		
		// The last step of close nulls mContext, so a second call to close returns here.
		if(mContext == null) {
			return;
		}
		
		// Plug-ins are unloaded only when this view created the manager; a borrowed manager is
		// left to its caller.
		if(mIsOwnerOfPluginManager == true) {			
			if( mPenPluginInfoList != null) {
				for (int i = 0 ; i< mPenPluginInfoList.size(); i++) {
					if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
						// The plug-in's bitmap is cleared before the plug-in is unloaded.
						mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
						mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
					}
					// Every info entry is closed even if its plug-in object was never loaded.
					mPenPluginInfoList.get(i).close();
				}
				mPenPluginInfoList.clear();
				mPenPluginInfoList = null;
			    mPenPluginManager = null;
			}
		}
		mActionListener = null;
		mGSIMLoggingListener = null;

		int i;
		for (i = 0; i < 5; i++) {
			// Each preview is closed before its reference is dropped.
			mPenPreview[i].close();
			mPenPreview[i] = null;
		}

		if (mPenSizeList != null) {
			mPenSizeList = null;
		}
		
		if (mPenSizeLevelList != null) {
			mPenSizeLevelList = null;
		}
		
		mPenPreview = null;
		mUtilLayout = null;		
		mUtilText = null;
		
		// unbindDrawables runs on this view before mUtilImage is nulled below.
		mUtilImage.unbindDrawables(this);
		
		if (mSizeButton != null) {
			for (i = 0; i < 5; i++) {
				mSizeButton[i] = null;
			}
			mSizeButton = null;
		}
		
		mUtilImage = null;
	 	mContext =  null;
	}
}
