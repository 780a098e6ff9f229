/*
 * An ImageView tied to a native holder handle that draws its image only while its listener reports
 * it on screen at its current top margin, and otherwise hides itself. Hiding switches the
 * background to transparent, while any other visibility sets an opaque background colour.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SpenFloatingImageView extends ImageView {

	private static final String TAG = "SpenFloatingTextView";
	private SpenImageFloatingViewListener mListener = null;
	private long mNativeHolder = 0;
	public SpenFloatingImageView(Context context, long holder) {
		super(context);

		mNativeHolder = holder;
	}

	public void close(){
		Log.d(TAG, "close()");
		mListener = null;
		mNativeHolder = 0;
		ViewGroup parentLayout = (ViewGroup)this.getParent();
		if (parentLayout != null) {
			parentLayout.removeView(this);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		
		Log.d(TAG, "setVisibility :" + visibility +", " +this);
		if(visibility == View.GONE){
			this.setBackgroundColor(Color.TRANSPARENT);
		}else{
			this.setBackgroundColor(0xFFFAFAFA);
		}
		
		super.setVisibility(visibility);
	}
	
	/**
	 * Nothing is drawn until both a listener and a non-zero handle are set, and nothing is drawn
	 * after close clears them. The layout params must be RelativeLayout.LayoutParams. Hiding from
	 * here goes through the overridden setVisibility, so the background also turns transparent.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mListener != null && mNativeHolder != 0) {
			RelativeLayout.LayoutParams localLayoutParams =
					(RelativeLayout.LayoutParams)this.getLayoutParams();
			boolean bInScreen = mListener.isInScreen(mNativeHolder, localLayoutParams.topMargin);
			Log.d(TAG, "onDraw :" + this.getVisibility() + ", " + bInScreen +"," + this);
			if (bInScreen){
				super.onDraw(canvas);
			} else {
				this.setVisibility(View.GONE);
			}
		}
	}

	public void setListner(SpenImageFloatingViewListener listener){
		mListener = listener;
	}

	public void setHolder(long holder){
		mNativeHolder = holder;
	}
}
