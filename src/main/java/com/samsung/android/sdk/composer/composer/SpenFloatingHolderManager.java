/*
 * Manages web pages that float over a drawing view, each keyed by a native long holder handle.
 * Callers go through addFloatingView, which dispatches on an action code. Add builds a hidden
 * WebView for web content as a sibling of mView and caches it. Show and hide switch its
 * visibility, update-position sizes and places it, and remove closes it. Before a view is hidden,
 * its page is drawn into a bitmap and handed to the listener for that holder, and the bitmap is
 * recycled right after. close closes every cached holder and leaves the map, listener, context and
 * view null.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentWeb;

import java.util.HashMap;
import java.util.Map;

public class SpenFloatingHolderManager {

    private static final    String                              TAG             = "FloatingHolderManager";
    private final           boolean                             IsNextFrameEnabled = true;
	/**
	 * Maps each native holder handle to its holder; add puts entries in, while remove and close
	 * take them out.
	 */
	private HashMap<Long, SpenFloatingHolder>                   mCacheMap   	= new HashMap<>();
	private Context mContext;
	private View mView;
	private SpenFloatingHolderListener mListener;
	
    /**
     * Action codes read by addFloatingView; any other value falls to the default branch and does
     * nothing.
     */
    final int ACTION_ADD	= 0;
	final int ACTION_REMOVE	= 1;
	final int ACTION_SHOW	= 2;
	final int ACTION_HIDE	= 3;
	final int ACTION_UPDATE_POSITION	= 4;

	public SpenFloatingHolderManager(Context context, View view)
	{
		mContext = context;
		mView = view;
	}

	public void close() {
        for (Map.Entry<Long, SpenFloatingHolder> entry : mCacheMap.entrySet()) {
            SpenFloatingHolder holderView = entry.getValue();
            holderView.close();
        }
        mCacheMap.clear();
        mCacheMap = null;
        mListener = null;

		mContext = null;
		mView = null;
	}

	/**
	 * position is read only for ACTION_UPDATE_POSITION, and content only for add and remove. For
	 * show, hide and update, a handle that is not cached gives null from the map, and those
	 * methods then return without effect.
	 */
	public void addFloatingView(long holder, SpenContentBase content, int action, RectF position)
	{
    	Log.d(TAG, "addFloatingView : " + action);
    	switch (action) {
	    	case ACTION_ADD:
	    	{
				add(holder, content);
	    		break;
	    	}
	    	case ACTION_REMOVE:
	    	{
				remove(holder, content);
	    		break;
	    	}
	    	case ACTION_SHOW :
	    	{
	    		show(mCacheMap.get(holder));
	    		break;
	    	}
	    	case ACTION_HIDE :
	    	{
				hide(mCacheMap.get(holder));
	    		break;
	    	}
	    	case ACTION_UPDATE_POSITION :
	    	{
	    		updatePosition(mCacheMap.get(holder), position);
	    		break;
	    	}
	    	default :
	    		break;
    	}
	}

	public void setListener(SpenFloatingHolderListener listener){
		mListener = listener;
	}

    /**
     * Only content whose getType() is 5 gets a view; any other type returns null and caches
     * nothing. put replaces any earlier value stored under the same handle.
     */
    private SpenFloatingHolder add(long holder, SpenContentBase content)
    {
        SpenFloatingHolder holderView = null;
        // type 5 is web content
        if (content.getType() == 5) {
            holderView = addWebView(holder, (SpenContentWeb) content);
        }
        if (holderView != null) {
            mCacheMap.put(holder, holderView);
        }
        return holderView;
    }
    
	/**
	 * The web view is added to mView's parent, so mView must already be attached to a ViewGroup.
	 * It starts at the parent's full size and stays GONE until ACTION_SHOW, and updatePosition
	 * later gives it its real bounds.
	 */
	private SpenFloatingHolder addWebView(long holder, SpenContentWeb content)
	{
        SpenFloatingHolder holderView = new SpenFloatingHolder(holder, content);
        final SpenContentWeb contentWeb = content;

        ViewGroup parent = (ViewGroup) mView.getParent();
        final FloatingWebView webView = new FloatingWebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // Makes the WebView draw the whole document rather than only the visible part, which
        // getCaptureBitmap relies on when it draws the view into a bitmap.
        webView.enableSlowWholeDocumentDraw();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parent.getWidth(), parent.getHeight());
        webView.setLayoutParams(params);

        // Returning true after loadUrl keeps every navigation inside this same view; the other
        // callbacks only log.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "addFloatingView addWebView shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "addFloatingView addWebView onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "addFloatingView addWebView onPageFinished: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "addFloatingView addWebView onReceivedError: " + error.toString());
            }
        }
        );

        webView.loadUrl(contentWeb.getUri());
        webView.setVisibility(View.GONE);
        parent.addView(webView);

        holderView.setView(webView);
        return holderView;
    }

    /**
     * No callback is made when the holder handle is 0 or the view has no size. The bitmap is
     * recycled as soon as the listener returns, so the listener must use or copy its pixels during
     * the call. clearSizeChanged runs even when no bitmap was made.
     */
    private void requestSetNextFrame(SpenFloatingHolder fView) {
        Bitmap bitmap = getCaptureBitmap((WebView) fView.getView());
        if (fView.getHolder() != 0 && bitmap != null) {
            mListener.onRequestSetNextFrame(fView.getHolder(), bitmap);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        fView.clearSizeChanged();
    }

    /**
     * Returns null when either dimension is 0, for example before any layout pass has sized the
     * view. A 300x200 view gives an ARGB_8888 bitmap of 300*200*4 = 240000 bytes.
     */
    private static Bitmap getCaptureBitmap(WebView webView) {
        Bitmap bitmap = null;
        if (webView.getWidth() > 0 && webView.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Linear search by equals on each holder's view. It returns null when the map is null after
     * close or when no holder matches, and it needs every cached holder to have a non-null view.
     */
    private SpenFloatingHolder getFloaingHolderView(WebView webView)
    {
        if (mCacheMap != null) {
            for (Map.Entry<Long, SpenFloatingHolder> entry : mCacheMap.entrySet()) {
                SpenFloatingHolder holderView = entry.getValue();
                if (holderView.getView().equals(webView))
                    return holderView;
            }
        }
        return null;
    }
	/**
	 * An unknown handle does nothing; a known one is taken out of the map and then closed.
	 */
	private void remove(long holder, SpenContentBase content)
	{
        SpenFloatingHolder holderView = mCacheMap.get(holder);
        if (holderView != null)
        {
    	    mCacheMap.remove(holder);
            holderView.close();
        }
    }

    /**
     * onTouchEvent skips super and returns false, so the page never handles or consumes a touch.
     */
    private class FloatingWebView extends WebView {
        public FloatingWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(TAG, "FloatingWebView onTouchEvent :" + event.getAction());
            return false;
        }
    }

    /**
     * The view must already have a parent, or nothing changes, not even the holder size. For
     * example, position (10, 20.4, 310, 220.4) gives a 300x200 view with leftMargin 10, topMargin
     * ceil(20.4) = 21, rightMargin -300 and bottomMargin -200; fractional sizes are truncated.
     */
    private void updatePosition(SpenFloatingHolder holder, RectF position)
    {
        if (holder == null || position == null)
            return;

        FloatingWebView view = (FloatingWebView)holder.getView();
        if (view == null)
            return;

        ViewGroup parentLayout = (ViewGroup) view.getParent();
        if (parentLayout == null)
            return;
        holder.setSize((int)position.width(), (int)position.height());

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int)position.width(), (int)position.height());
        localLayoutParams.leftMargin = (int) position.left;
        localLayoutParams.topMargin = (int) Math.ceil(position.top);
        localLayoutParams.rightMargin = (int) -position.width();
        localLayoutParams.bottomMargin = (int) -position.height();
        view.setLayoutParams(localLayoutParams);

        Log.d(TAG, "FloatingWebView updatePosition h["+position.height()+"]");
    }

    private void show(SpenFloatingHolder holder)
    {
        if (holder == null)
            return;

        FloatingWebView view = (FloatingWebView)holder.getView();
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The capture runs while the view is still in its shown state, before it is set to GONE.
     */
    private void hide(SpenFloatingHolder holder)
    {
        if (holder == null)
            return;

        FloatingWebView view = (FloatingWebView)holder.getView();
        if (view == null)
            return;

        requestSetNextFrame(holder);

        view.setVisibility(View.GONE);
    }
}
