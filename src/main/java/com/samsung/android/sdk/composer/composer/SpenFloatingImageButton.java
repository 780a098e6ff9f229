/*
 * An ImageButton that removes itself from its parent on a timer. Attaching to a window schedules
 * close one second later. Each hover from any tool other than a mouse pushes removal to 200 ms
 * after that event. A mouse hover cancels the timer and drops the handler, so the button then
 * stays until close is called or it is attached again. Touch events go to super, but the method
 * still returns false.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class SpenFloatingImageButton extends ImageButton {

	private static final String TAG = "SpenFloatingImageButton";
	/**
	 * Acts both as the Handler and as the Runnable it posts to itself. It is null before the first
	 * attach and after close or a mouse hover.
	 */
	private RemoveHandler mRemoveHandler = null;
	
	public SpenFloatingImageButton(Context context) {
		super(context);
	}

	public void close(){
		Log.d(TAG, "close()");
		
		// Remove this view.
		ViewGroup parentLayout = (ViewGroup)this.getParent();
		if (parentLayout != null) {
			parentLayout.removeView(this);
		}
		if (mRemoveHandler != null) {
			mRemoveHandler.removeCallbacks(mRemoveHandler);
			mRemoveHandler = null;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow()");

		if (mRemoveHandler == null) {
			mRemoveHandler = new RemoveHandler(this);
		}
		// Any pending removal is cancelled before posting, so only one is queued, and each
		// re-attach restarts the full 1000 ms.
		mRemoveHandler.removeCallbacks(mRemoveHandler);
		mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis()+1000);
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		super.onHoverEvent(event);
	
		int toolType = event.getToolType(0);
		int action = event.getAction();
		Log.d(TAG, "onHoverEvent() : toolType : " + toolType + ", action : " + action);
		if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
			if (mRemoveHandler != null) {
				mRemoveHandler.removeCallbacks(mRemoveHandler);
				mRemoveHandler = null;
			}
		} else {
			if (mRemoveHandler != null) {
				mRemoveHandler.removeCallbacks(mRemoveHandler);
				mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis()+200);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
    	return false;
	}
	
	/**
	 * The weak reference keeps a queued message from holding the button alive. If the button has
	 * been collected, run does nothing.
	 */
	private static class RemoveHandler extends Handler implements Runnable {
		private final WeakReference<SpenFloatingImageButton> mImageButton;
		
		RemoveHandler(SpenFloatingImageButton imageButton) {
			mImageButton = new WeakReference<SpenFloatingImageButton>(imageButton);
		}
		
		@Override
		public void run() {
			Log.d(TAG, "RemoveHandler run!!");
			if (mImageButton != null) {
				SpenFloatingImageButton imageButton = mImageButton.get();
				if (imageButton != null) {
					imageButton.close();
					this.removeCallbacks(this);
				}
			}
		}
	}
}
