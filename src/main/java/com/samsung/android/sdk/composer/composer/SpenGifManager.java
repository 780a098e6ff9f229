/*
 * Shows animated GIFs as floating image views over a layout, each keyed by a native handle and
 * loaded with Glide without a disk cache. addFloatingImageView replaces the whole shown set in one
 * call: views for handles already cached are moved and restarted, new handles get fresh views, and
 * all others are closed. Native_isImageInScreen decides whether a newly loaded view appears and
 * whether each view keeps drawing. stopAll freezes every GIF, passes the listener the decoder's
 * next frame for each handle, and hides the views. It can be triggered by a touch-down or a mode
 * change.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpenGifManager {
	private static final String TAG = "SpenGifManager";

	private Context mContext = null;
	private SpenGifManagerListener mGifManagerListener = null;
	/**
	 * Handle to view for the set currently shown; replaced wholesale by addFloatingImageView and
	 * null after close.
	 */
	private HashMap<Long, SpenFloatingImageView> mCacheMap = new HashMap<Long, SpenFloatingImageView>();

	/**
	 * Also called by each view's listener when it draws.
	 */
	private static native boolean Native_isImageInScreen(long handler, int topMargin);
	
	/**
	 * When true, a touch-down stops all GIFs. Mode 1 sets it, while mode 2 clears it and stops at
	 * once.
	 */
	private boolean mStopByTouch = true;
	/**
	 * Set by addFloatingImageView and cleared by stopAll. A GIF that finishes loading while it is
	 * false is discarded, and stopAll returns early while it is false.
	 */
	private boolean mIsShowing = false;
	
	public SpenGifManager(Context context) {
		mContext = context;
	}

	public void setListener(SpenGifManagerListener listener) {
		mGifManagerListener = listener;
	}
	
	/**
	 * handlers, rects and paths must all be the same length; otherwise this returns false and
	 * changes nothing, and in every other case it returns true. For example, with the cache
	 * holding {1, 2} and handlers [2, 3], view 2 is reused, 3 is created, 1 is closed, and the new
	 * map is {2, 3}.
	 */
	public boolean addFloatingImageView(ViewGroup parentLayout, long[] handlers,
	        ArrayList<RectF> rects, ArrayList<String> paths) {
		int count = handlers.length;
		
		if (count != rects.size() || count != paths.size()) {
			Log.e(TAG, "addFloatingImageView error");
			return false;
		}
		Log.d(TAG, "addFloatingImageView size: " + count);
		mIsShowing = true;
		boolean bShowGif = true;
		
        HashMap<Long, SpenFloatingImageView> newCacheMap = new HashMap<Long, SpenFloatingImageView>();
		SpenFloatingImageView addImageView;
		for (int cnt = 0; cnt < count; cnt++) {
			addImageView = mCacheMap.get(handlers[cnt]);
			if (addImageView != null) {
				// The reused view is taken out of the old map first so the removeAll below does
				// not close it.
				mCacheMap.remove(handlers[cnt]);
				updatePosition(addImageView, rects.get(cnt));
				start(addImageView);
			} else {
				// This can be null when parentLayout or the context is null, and then nothing is
				// stored in the new map for this handler.
				addImageView = addFloatingImageView(parentLayout, handlers[cnt], rects.get(cnt), paths.get(cnt));
			}
			if (addImageView != null) {
				newCacheMap.put(handlers[cnt], addImageView);
			}
		}
		
		// remove old item
		removeAll();
		
		//Change to new cache
		mCacheMap = newCacheMap;
		return bShowGif;
	}
	
	/**
	 * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to keep close
	 * from failing when Glide is absent. After this the map is null.
	 */
	public void close() {
		removeAll();
		try {
			Glide.get(mContext).clearMemory();
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "close", e);
		}catch (Exception ex) {
			Log.e(TAG, "close", ex);
		}

		mGifManagerListener = null;
		mContext = null;
		
        mCacheMap = null;
	}
	
	public void onTouch(MotionEvent event) {
		// Masking drops the pointer-index bits, so only the first finger going down counts.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (mStopByTouch) {
				stopAll();
			}
		}
	}
	
	public void onModeChanged(int mode) {
		if (mode == 1) {
			mStopByTouch = true;
		} else if (mode == 2) {
			mStopByTouch = false;
			stopAll();
		}
	}
	
	public void onTrimMemory(int level) {
		Glide.get(mContext).trimMemory(level);
	}
	
	/**
	 * Returns false and leaves the view untouched when it has no parent. For example, a 1000x800
	 * parent and rect (100, 50.2, 400, 350.2) give a 300x300 view with left 100, top ceil(50.2) =
	 * 51, right 1000 - 400 = 600 and bottom 800 - 350.2 = 449.8, truncated to 449.
	 */
	private boolean updatePosition(SpenFloatingImageView addImageView, RectF rect) {
		ViewGroup parentLayout = (ViewGroup) addImageView.getParent();
		if (parentLayout == null) {
			return false;
		}
		RelativeLayout.LayoutParams localLayoutParams =
				new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
		localLayoutParams.leftMargin = (int) rect.left;
		localLayoutParams.topMargin = (int) Math.ceil(
				(rect.top));
		localLayoutParams.rightMargin = (int) (parentLayout.getWidth() -
				((rect.left + rect.width())));
		localLayoutParams.bottomMargin = (int) (parentLayout.getHeight() -
				((rect.top + rect.height())));
		
		addImageView.setLayoutParams(localLayoutParams);
		
		return true;
	}
	
	/**
	 * Returns null when the parent layout or context is null. The on-screen check uses the top
	 * margin from the rect at creation time, not any later updatePosition.
	 */
	private SpenFloatingImageView addFloatingImageView(ViewGroup parentLayout, long holder, RectF rect, String path) {
		final SpenFloatingImageView addImageView; 
		if (parentLayout != null && mContext != null) {
			addImageView = new SpenFloatingImageView(mContext, holder);
			addImageView.setListner(new SpenImageFloatingViewListener() {
				@Override
				public boolean isInScreen(long holder, int topMargin) {
					return Native_isImageInScreen(holder, topMargin);
				}
			});
			addImageView.setVisibility(View.GONE);
			
			parentLayout.addView(addImageView);
			addImageView.setVisibility(View.GONE);
			updatePosition(addImageView, rect);
			
			final int topMargin = (int) Math.ceil((rect.top));
			final long nativeHolder = holder;
			Glide.with(mContext).load(path).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
			.listener(new RequestListener<String, GifDrawable>() {
				@Override
				public boolean onException(Exception e, String model,
						Target<GifDrawable> target,
						boolean isFirstResource) {
					// Returning false leaves failure handling to Glide's target, and the view
					// stays GONE.
					boolean bConsume = false;
					Log.d(TAG, "addFloatingImageView onException() " + addImageView
							+ " , Exception: " + e + " , String: " + model);
					return bConsume;
				}
				
				@Override
				public boolean onResourceReady(GifDrawable resource,
						String model,
						Target<GifDrawable> target,
						boolean isFromMemoryCache,
						boolean isFirstResource) {
					boolean bConsume = false;
					Log.d(TAG, "addFloatingImageView onResourceReady() " +
							"isShowing :" + mIsShowing + ", " + addImageView);
					// When the GIF is not wanted, returning true tells Glide the result is
					// consumed, so it is not set into the view that was just closed.
					if (mIsShowing && Native_isImageInScreen(nativeHolder, topMargin)) {
						addImageView.setVisibility(View.VISIBLE);
					} else {
						addImageView.setVisibility(View.GONE);
						removeView(addImageView);
						bConsume = true;
					}
					return bConsume;
				}
			})
			.into(addImageView);
		} else {
			addImageView = null;
		}
		
		return addImageView;
	}
	
	/**
	 * Does nothing until a drawable is loaded. Any Animatable drawable here is assumed to be a
	 * GifDrawable.
	 */
	private void start(SpenFloatingImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof Animatable) {
			Log.d(TAG, "start :" + imageView);
			imageView.setVisibility(View.VISIBLE);
			GifDrawable gifDrawable = ((GifDrawable) drawable);
			if (gifDrawable != null) {
				gifDrawable.start();
				gifDrawable.setVisible(true, true);
			}
		}
	}
	
	/**
	 * Restarts every cached view and leaves mIsShowing unchanged.
	 */
	public void startAll() {
        for (Map.Entry<Long, SpenFloatingImageView> entry : mCacheMap.entrySet()) {
        	SpenFloatingImageView addImageView = entry.getValue();
        	start(addImageView);
        }
	}
	
	/**
	 * Views without a loaded animatable drawable are only hidden; each loaded one is stopped and
	 * its next frame reported with its handle first.
	 */
	public void stopAll() {
		if (mIsShowing == false) {
			return;
		}
		Log.d(TAG, "stopAll");
		mIsShowing = false;
        for (Map.Entry<Long, SpenFloatingImageView> entry : mCacheMap.entrySet()) {
        	SpenFloatingImageView animatedImage = entry.getValue();
			Drawable drawable = animatedImage.getDrawable();
			if (drawable instanceof Animatable) {
				GifDrawable gifDrawable = ((GifDrawable) drawable);
				if (gifDrawable != null) {
					gifDrawable.stop();
					//add next frame bitmap
					Bitmap bitmap = gifDrawable.getDecoder().getNextFrame();
					if (mGifManagerListener != null) {
						mGifManagerListener.onRequestSetNextFrameInImageHolder(entry.getKey(), bitmap);
					}
					gifDrawable.setVisible(false, false);
				}
			}

			animatedImage.setVisibility(View.GONE);
		}
		Log.d(TAG, "stopAll end");
	}
	
	/**
	 * The loop breaks right after removing, so the map is not iterated after being changed. The
	 * view is closed and its Glide request cleared even when it was not in the map.
	 */
	private void removeView(SpenFloatingImageView removeImageView) {
		if (mCacheMap.containsValue(removeImageView)) {
			for (Map.Entry<Long, SpenFloatingImageView> entry : mCacheMap.entrySet()) {
				if (entry.getValue() == removeImageView) {
					Log.d(TAG, "removeView :" + entry.getValue());
					mCacheMap.remove(entry.getKey());
					break;
				}
			}
		}
		removeImageView.close();
		Glide.clear(removeImageView);
	}
	
	/**
	 * Closes each view and cancels its Glide request, then empties the same map object.
	 */
	private void removeAll() {
		for (Map.Entry<Long, SpenFloatingImageView> entry : mCacheMap.entrySet()) {
			SpenFloatingImageView removeImageView = entry.getValue();
			removeImageView.close();
			Glide.clear(removeImageView);
		}
		mCacheMap.clear();
	}
	
	/**
	 * Only detaches the views from their parents; the map entries and Glide requests stay as they
	 * are.
	 */
	private void detachAllView() {
		for (Map.Entry<Long, SpenFloatingImageView> entry : mCacheMap.entrySet()) {
			SpenFloatingImageView removeImageView = entry.getValue();
			ViewGroup parentLayout = (ViewGroup)removeImageView.getParent();
        	
        	if (parentLayout != null) {
        		parentLayout.removeView(removeImageView);
        	}
		}
	}
}
