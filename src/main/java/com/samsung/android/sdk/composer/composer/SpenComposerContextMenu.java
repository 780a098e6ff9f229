/*
 * Shows a floating action menu over a view, positioned by a content rectangle, and routes the
 * menu's callbacks to a listener on API 23 and above. showContextMenu first hides any current
 * menu, stores the rect and starts a floating ActionMode through ActionModeCallbackDelegate, which
 * calls back into this class. onGetContentRect then gives the stored rect to the framework for
 * placement. mIsShowing records whether a menu is up. hideContextMenu finishes the mode and can
 * tell the listener the menu was deleted. close detaches the view and the listener, so later show
 * requests do nothing.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class SpenComposerContextMenu implements SpenContextMenuInterface {
    private static final String TAG = "SpenComposerContextMenu";

    /**
     * Menu type values are only stored and returned by setMenuType and getMenuType. Nothing in
     * this class acts on them.
     */
    public static final int MENU_TYPE_NONE = 0;
    public static final int MENU_TYPE_COMPOSER = 1;
    public static final int MENU_TYPE_HW_CONTROL = 2;
    public static final int MENU_TYPE_HW_TEXT = 3;

    private boolean mIsShowing = false;
    private int mMenuType;
    private ComposerContextMenuListener mComposerContextMenuListener = null;
    private View mView = null;
    private RectF mContentRect;

    ActionModeDelegate mTextActionMode;

    public interface ComposerContextMenuListener {
        boolean onCreateActionMode(Object mode, Menu menu);
        boolean onActionItemClicked(Object mode, MenuItem item);
        void onContextMenuDeleted();
    }

    public SpenComposerContextMenu(View view, ComposerContextMenuListener composerContextMenuListener) {
        mView = view;
        mComposerContextMenuListener = composerContextMenuListener;
    }

    public void close() {
        mView = null;
        mComposerContextMenuListener = null;
    }

    @Override
    public void showContextMenu(RectF rect) {
        Log.d(TAG, "showContextMenu() : " + rect);
        if (rect == null || mView == null) {
            return;
        }

        // Hiding first keeps at most one action mode open. The no-argument overload passes false,
        // so the listener is not told of a deletion when one menu replaces another.
        hideContextMenu();

        mContentRect = rect;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActionModeCallbackDelegate actionModeCallbackDelegate = new ActionModeCallbackDelegate(this);

            mTextActionMode = new ActionModeDelegate();
            // If startActionMode returns null, the delegate holds no mode and its forwarded calls
            // do nothing.
            mTextActionMode.mActionMode = mView.startActionMode(actionModeCallbackDelegate.mCallbackV23, ActionMode.TYPE_FLOATING);
        }

        // The flag is set even below API 23, where no action mode is started, so isShowing and
        // hideContextMenu still see a shown menu.
        mIsShowing = true;

    }

    public void setMenuType(int type) {
        mMenuType = type;
    }

    public int getMenuType() {
        return mMenuType;
    }

    @Override
    public void hideContextMenu() {
        Log.d(TAG, "hideContextMenu()");
        hideContextMenu(false);
    }

    @Override
    public void hideContextMenu(boolean finishNative) {
        Log.d(TAG, "hideContextMenu withNative : " + finishNative);

        // When no menu is showing, the method returns early, so onContextMenuDeleted is not called
        // even if finishNative is true.
        if (!mIsShowing) {
            return;
        }

        if (mTextActionMode != null) {
            mTextActionMode.finish();
            mTextActionMode = null;
        }

        if (finishNative && mComposerContextMenuListener != null) {
            mComposerContextMenuListener.onContextMenuDeleted();
        }

        mIsShowing = false;
    }

    @Override
    public boolean isShowing() {
        Log.d(TAG, "isShowing : " + mIsShowing);
        return mIsShowing;
    }

    @Override
    public boolean onCreateActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");

        boolean result = false;

        if (mComposerContextMenuListener != null) {
            result = mComposerContextMenuListener.onCreateActionMode(mode, menu);
        }

        return result;
    }

    @Override
    public boolean onPrepareActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onPrepareActionMode");
        // Returning false tells the framework the menu was not changed during prepare.
        return false;
    }

    @Override
    public boolean onActionItemClicked(Object mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked : " + item.getItemId());

        boolean result = false;
        if (mComposerContextMenuListener != null) {
            result = mComposerContextMenuListener.onActionItemClicked(mode, item);
        }

        return result;
    }

    @Override
    public void onDestroyActionMode(Object mode) {
        Log.d(TAG, "onDestroyActionMode");

    }

    @Override
    public void onGetContentRect(Object mode, View view, Rect outRect) {
        Log.d(TAG, "onGetContentRect : " + mContentRect);
        // The stored rect is rounded to the nearest integer coordinates. For example, a left of
        // 10.4 becomes 10 and a right of 20.6 becomes 21.
        mContentRect.round(outRect);

    }

    @Override
    public void setContentRect(RectF rect) {
        Log.d(TAG, "setContentRect : " + rect);
        mContentRect = rect;
        if (mTextActionMode != null) {
            // Invalidating makes the framework ask onGetContentRect again, which moves the
            // floating menu to the newly stored rect.
            mTextActionMode.invalidateContentRect();
        }
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
