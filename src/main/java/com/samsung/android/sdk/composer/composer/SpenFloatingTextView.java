/*
 * A TextView that removes itself from its parent on a timer. Attaching to a window schedules close
 * one second later, and every hover event, from any tool, pushes removal to 200 ms after that
 * event. close detaches the view and cancels any pending removal. Drawing and focus changes only
 * log around the default behaviour. A weakly referenced handler runs the removal, so a queued
 * message does not keep the view alive.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SpenFloatingTextView extends TextView {

	private static final String TAG = "SpenFloatingTextView";
	/**
	 * Both the Handler and the Runnable it posts; null before the first attach and again after
	 * close.
	 */
	private RemoveHandler mRemoveHandler = null;
	
	public SpenFloatingTextView(Context context) {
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
		// The pending removal is cancelled before posting, so only one is queued and each
		// re-attach restarts the full 1000 ms.
		mRemoveHandler.removeCallbacks(mRemoveHandler);
		mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis()+1000);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "onDraw()");
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		Log.d(TAG, "onFocusChanged() " + focused);
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		super.onHoverEvent(event);
	
		int action = event.getAction();
		Log.d(TAG, "onHoverEvent() : " + action);
		// Hover events arriving after close find the handler null and leave nothing scheduled.
		if (mRemoveHandler != null) {
			mRemoveHandler.removeCallbacks(mRemoveHandler);
			mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis()+200);
		}
		return false;
	}
	
	/**
	 * run closes the view only while the weak reference still resolves; once the view has been
	 * collected it does nothing.
	 */
	private static class RemoveHandler extends Handler implements Runnable {
		private final WeakReference<SpenFloatingTextView> mTextView;
		
		RemoveHandler(SpenFloatingTextView textView) {
			mTextView = new WeakReference<SpenFloatingTextView>(textView);
		}
		
		@Override
		public void run() {
			Log.d(TAG, "RemoveHandler run!!");
			if (mTextView != null) {
				SpenFloatingTextView textView = mTextView.get();
				if (textView != null) {
					textView.close();
					this.removeCallbacks(this);
				}
			}
		}
	}
}
