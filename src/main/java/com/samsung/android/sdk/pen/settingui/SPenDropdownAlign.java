/*
 * Shows a one-column popup grid of text-alignment choices anchored to a view and reports the
 * clicked row position to a registered listener. The constructor builds the layout, attaches the
 * adapter and sizes the window; show() scrolls to the row matching a given item and opens the
 * popup. An item click notifies the listener, if one is set, and then dismisses. Dismissing also
 * runs close(), which drops the views, listener and adapter and empties the item list, so later
 * show calls do nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class SPenDropdownAlign extends SPenDropdownView implements AdapterView.OnItemClickListener {

    private TextDropdownSelectListner mListener = null;
    private ArrayList<String> mItemList;

    private GridView mGridView;
    private View root;

    private SpenDropdownAlignListAdapter mTextAlignImageAdapter;
    /**
     * Field initializers run after the superclass constructor returns, so this reads mUtilLayout
     * as that constructor left it.
     */
    private int LIST_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_width");

    public SPenDropdownAlign(View anchor, ArrayList<String> itemList, int width, int height, String align,
            Rect moveableRect, int selectedAlignColor) {
        super(anchor, width, height, moveableRect);

        // Stored by reference, so close() empties the caller's own list.
        mItemList = itemList;

        RelativeLayout dropdownLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams dropdownLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dropdownLayout.setLayoutParams(dropdownLayoutParam);

        mGridView = new GridView(mContext);
        // The grid has a fixed width and is centred inside the wrap-content outer layout, while
        // the window itself gets the width passed to the constructor.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LIST_WIDTH,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridView.setLayoutParams(param);
        mGridView.setNumColumns(1);
        dropdownLayout.addView(mGridView);

        root = dropdownLayout;
        setContentView(root);

        mTextAlignImageAdapter = new SpenDropdownAlignListAdapter(mContext, "", align, selectedAlignColor);
        mGridView.setAdapter(mTextAlignImageAdapter);
        mGridView.setOnItemClickListener(this);

        window.setWidth(width);
        window.setHeight(height);
    }

    public void show(View parent, String setItem) {
        // After close() mItemList is null, so a dismissed dropdown ignores further show calls.
        if (mItemList != null) {
            int index = mItemList.indexOf(setItem);
            // An item that is not in the list leaves the grid's scroll position unchanged.
            if (index != -1) {
                mGridView.setSelection(index);
            }
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.show(parent);
        }
    }

    public void changeOrientation(Configuration config) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is told before dismiss(), since close() sets mListener to null.
        if (mListener != null) {
            mListener.onSelectItem(position);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        close();
    }

    @Override
    protected void close() {
        root = null;
        mGridView = null;
        mListener = null;

        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        if (mTextAlignImageAdapter != null) {
            mTextAlignImageAdapter.close();
            mTextAlignImageAdapter = null;
        }
        super.close();
    }

    public void setOnItemSelectListner(TextDropdownSelectListner listner) {
        mListener = listner;
    }

    public interface TextDropdownSelectListner {
        public void onSelectItem(int position);
    }
}
