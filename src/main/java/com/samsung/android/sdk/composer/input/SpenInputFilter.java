package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;

public class SpenInputFilter implements InputFilter
{
	private static final int	TOAST_MARGIN_BOTTOM	= 64;

	private int		mLimit;
	private Toast	mToastMessage;
	private Context	mContext;
	
	/**
     * Construct with the given length limitation and context for toast.
     * 
     * @param context The context for toast.
     * @param limit Maximum value of characters (two bytes)
     *            to be edited or inserted.
     */
	public SpenInputFilter(Context context, int limit)
	{
		mLimit = limit;
		mContext = context;
	}
	
	/**
     * Set length limitation. 
     * 
     * @param limit Maximum value of characters (two bytes)
     *            to be edited or inserted.
     */
	public void setLimitLength(int limit)
	{
		mLimit = limit;
	}

	/**
     * Get length limitation. 
     * 
     * @return Maximum value of characters (two bytes)
     *         to be edited or inserted.
     */
	public int getLimitLength()
	{
		return mLimit;
	}

	/**
     * Close object. 
     */
	public void close()
	{
		mContext = null;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		CharSequence returnValue = null;
		
		// After close() the context is null and null is returned, which accepts every input
		// unfiltered.
		if (mContext != null) {
			// A limit of -1 means no limit; the input is copied rather than accepted as it is.
			if (mLimit == -1) {
				returnValue = source.subSequence(start, end);
			} else {
				// This counts the chars that still fit after the replaced range is removed from
				// dest, the same arithmetic as checkEmoji.
				int keep = mLimit - (dest.length() - (dend - dstart));
				
				if (keep <= 0) {
					showToast();
					returnValue = "";
				} else if (keep < end - start) {
					int endPosition = start + keep;

					// Steps back one char so the result never ends on a high surrogate. If that
					// leaves nothing, the user is warned and the insert is rejected.
					if (Character.isHighSurrogate(source.charAt(endPosition - 1)) && --endPosition == start) {
						showToast();
						returnValue = "";
					} else {
						returnValue = source.subSequence(start, endPosition);
					}
				}
			}
		}
		
		return returnValue;
	}

	private void showToast()
	{
		if (mContext != null) {
			String message = mContext.getResources().getString(R.string.pen_string_reached_maximum_input);
			message = String.format(message, mLimit);
			if (mToastMessage == null) {
				mToastMessage = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			} else {
				mToastMessage.setText(message);
				mToastMessage.setDuration(Toast.LENGTH_SHORT);
			}
			
			Resources resources = mContext.getApplicationContext().getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float density = metrics.density;
			
			int heightKeyboard = ComposerUtil.getInputMethodWindowVisibleHeight(mContext);
			
			// With no keyboard visible a fixed offset is used; otherwise the toast is raised above
			// the keyboard plus a margin scaled by density.
			if(heightKeyboard <= 0){
			    mToastMessage.setGravity(Gravity.BOTTOM, 0, 150);
			} 
			else {
			    mToastMessage.setGravity(Gravity.BOTTOM, 0, (int) (TOAST_MARGIN_BOTTOM * density) + heightKeyboard);
			}
			
			mToastMessage.show();
		}
	}
}
