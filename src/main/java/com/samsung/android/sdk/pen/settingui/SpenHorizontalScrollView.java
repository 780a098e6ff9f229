/*
 * Extends HorizontalScrollView so that, from API 26, turning overscroll on also changes the
 * parent's private left and right EdgeEffect objects through reflection. setOverScrollMode calls
 * setEffect for each field name; setEffect fetches the object with getEdgeEffect and edits it with
 * applySamsungEffect. A failed lookup is logged and gives null or false, which leaves that edge
 * effect as it was.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

/**
 * Custom HorizontalScrollView supports Samsung OverScroll effect.
 */
class SpenHorizontalScrollView extends HorizontalScrollView {

	private static final String TAG = "SpenHorizontalScrollView";
	private static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public SpenHorizontalScrollView(Context context) {
		super(context);
	}

	public SpenHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override 
	public void setOverScrollMode(int mode) {
	    super.setOverScrollMode(mode);
	    // Below API 26, or when the mode is OVER_SCROLL_NEVER, neither edge effect is touched.
	    if (SDK_VERSION >= Build.VERSION_CODES.O) {
	    	if (mode != View.OVER_SCROLL_NEVER) {
	    		setEffect("mEdgeGlowLeft");
	    		setEffect("mEdgeGlowRight");
	    	}
		}
	}
	
	private boolean setEffect(String name)
    {
		EdgeEffect effect = getEdgeEffect(name);
        // A missing field gives false without trying to change anything.
        return effect != null ? applySamsungEffect(effect) : false;
    }
	
	private EdgeEffect getEdgeEffect(String name)
	{
		EdgeEffect effect = null;
		try
		{
			// getDeclaredField does not search superclasses, so the lookup must name
			// HorizontalScrollView rather than this subclass.
			Class<?> cl = Class.forName("android.widget.HorizontalScrollView");
			Field nameField = cl.getDeclaredField(name);
			nameField.setAccessible(true);
			// The field holds a reference to the parent's own EdgeEffect, so changes made to it
			// reach the effect this view uses.
			effect = (EdgeEffect)nameField.get(this);

		} catch (ClassNotFoundException | NoSuchFieldException
				| IllegalAccessException | IllegalArgumentException e )
		{
			Log.d(TAG, "Can't getEdgeEffect() name:" + name);
		}
		return effect;
	}

	private boolean applySamsungEffect(EdgeEffect effect)
	{
		boolean ret = true;
		try {
			Class<?> cl = Class.forName("android.widget.EdgeEffect");

			// The glow paint is switched to SRC_OVER, which draws the glow over what is already on
			// screen.
			Field nameField = cl.getDeclaredField("mPaint");
			nameField.setAccessible(true);
			((Paint)nameField.get(effect)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

			Field nameField2 = cl.getDeclaredField("mIsDeviceDefault");
			nameField2.setAccessible(true);
			// If this field is absent, the catch returns false, but a paint change already made
			// above stays in place.
			nameField2.setBoolean(effect, true);

			Log.d(TAG, "SUCCESS applyEffect()");
		} catch (ClassNotFoundException | NoSuchFieldException
				| IllegalAccessException | IllegalArgumentException e )
		{
			Log.d(TAG, "FAILURE applyEffect()");
			ret = false;
		}
		return ret;
	}
}
