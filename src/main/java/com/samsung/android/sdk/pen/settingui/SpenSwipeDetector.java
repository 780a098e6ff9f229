/*
 * Turns one touch gesture on a view into one of four swipe directions and reports it to a
 * SwipeDetectListener. ACTION_DOWN stores the start point. ACTION_UP compares it with the end
 * point: the larger axis wins, and the movement must exceed MIN_DISTANCE pixels. An up that comes
 * less than DOUBLE_CLICK_TIME_DELTA ms after the previous up is logged as a double click and
 * reports nothing. The on*Swipe methods call the listener directly, so setSwipeDetectListener must
 * run before any swipe can be reported.
 */
package com.samsung.android.sdk.pen.settingui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class SpenSwipeDetector implements View.OnTouchListener {

	static final String TAG = "SpenSwipeDetector";

	static final int MIN_DISTANCE = 100;
	public static final int SWIPE_LEFT_TO_RIGHT = 0;
	public static final int SWIPE_RIGHT_TO_LEFT = 1;
	public static final int SWIPE_UP_TO_DOWN = 2;
	public static final int SWIPE_DOWN_TO_UP = 3;
	private static final long DOUBLE_CLICK_TIME_DELTA = 400;

	private SwipeDetectListener mSwipeListener;
	private float downX, downY, upX, upY;
	private long lastClickTime = 0;

	public SpenSwipeDetector() {
	}

	public void setSwipeDetectListener(SwipeDetectListener mListener) {
		mSwipeListener = mListener;
	}

	public void onRightSwipe() {
		Log.i(TAG, "RightToLeftSwipe!");
		mSwipeListener.onSwipe(SWIPE_RIGHT_TO_LEFT);
	}

	public void onLeftSwipe() {
		Log.i(TAG, "LeftToRightSwipe!");
		mSwipeListener.onSwipe(SWIPE_LEFT_TO_RIGHT);
	}

	public void onDownSwipe() {
		Log.i(TAG, "onTopToBottomSwipe!");
		mSwipeListener.onSwipe(SWIPE_UP_TO_DOWN);
	}

	public void onUpSwipe() {
		Log.i(TAG, "onBottomToTopSwipe!");
		mSwipeListener.onSwipe(SWIPE_DOWN_TO_UP);
	}

	public interface SwipeDetectListener {
		public void onSwipe(int ActionType);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean mTouchEvent = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			long clickTime = System.currentTimeMillis();
			// Every up stores its timestamp, so only the gap between consecutive ups counts.
			// Example: ups at 1000 and 1300 ms differ by 300 < 400, so the second gesture is never
			// checked for a swipe.
			if ((clickTime - lastClickTime) < DOUBLE_CLICK_TIME_DELTA) {
				// double click!
				Log.i(TAG, "onTouch double click!");
				lastClickTime = clickTime;
				break;
			}
			lastClickTime = clickTime;

			upX = event.getX();
			upY = event.getY();

			// Deltas are start minus end. A positive deltaX means the finger moved left
			// (right-to-left), and a negative deltaY means it moved down.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// horizontal swipe detection
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				// swipe
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// right or left
					if (deltaX > 0) {
						onRightSwipe();
						mTouchEvent = true;
					} else if (deltaX < 0) {
						onLeftSwipe();
						mTouchEvent = true;
					}
				}
			} else {
				// swipe
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					// up or down
					if (deltaY < 0) {
						onDownSwipe();
						mTouchEvent = true;
					}
					if (deltaY > 0) {
						onUpSwipe();
						mTouchEvent = true;
					}
				}

			}
			break;
		}
		}
		// True only when a swipe was reported; down events and short or double-click ups return
		// false.
		return mTouchEvent;
	}
}
