/*
 * Shows a popup list of font sizes and reports the tapped row's position to a
 * SizeDropdownSelectListner. show() finds the current size in the item list, scrolls to it, and
 * stores its index so getView can color that row. A tap goes through onItemClick, or below SDK 19
 * through the row's own click listener. Either path notifies the listener and then calls
 * dismiss(). dismiss() always runs close(), which nulls the views, the adapter and the item list,
 * so a later show() does nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class SPenDropdownFontSize extends SPenDropdownView implements
        OnItemClickListener {
    private ArrayList<String> mItemList;
    private ArrayAdapter<String> mAdapter;
    private SizeDropdownSelectListner mListener = null;

    protected static final String mDefaultPath = "";

    private static final String mDropdownNormalPath = "";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";

    /**
     * Only a default; the constructor always overwrites it with selectedFontSizeTextColor.
     */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;

    private final int LIST_ITEM_HEIGHT;
    private FrameLayout mDropdownLayout;
    private ListView mListView;
    private View root;
    private final float FONT_SIZE;
    /**
     * Index of the current size in mItemList, or -1 when it is absent; set in show() and compared
     * against each position in getView.
     */
    private int mSelectedIndex = -1;

    /**
     * The items list is kept by reference, not copied, and close() clears it, so the caller's list
     * is emptied when the popup is dismissed.
     */
    public SPenDropdownFontSize(View anchor, ArrayList<String> items,
            int width, int height, Rect ratio, int selectedFontSizeTextColor) {
        super(anchor, width, height, ratio);
        mItemList = items;
        LIST_ITEM_HEIGHT = (int) (mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height"));
        FONT_SIZE = (int) (mUtilLayout.getDimensionPixelSize("text_dropdown_font_size"));
        SELECTED_ICON_COLOR = selectedFontSizeTextColor;

        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(dropdownLayoutParam);

        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);

        root = mDropdownLayout;
        setContentView(root);
        mAdapter = new ListAdapter(mContext,
                android.R.layout.simple_list_item_1, mItemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        // window comes from the base class; the popup gets the fixed size passed in rather than a
        // measured one.
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * indexOf compares with equals, so setItem must match an entry's text exactly. With items
     * ["10","12","14"] and setItem "12", the index is 1: the list scrolls there and row 1 is
     * colored. An unknown value leaves no row highlighted and does not scroll.
     */
    public void show(View parent, String setItem) {
        if (mItemList != null) {
            int index = mItemList.indexOf(setItem);
            mSelectedIndex = index;
            if (index != -1) {
                mListView.setSelection(index);
            }
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            super.show(parent);
        }
    }

    /**
     * A rotation dismisses the popup and so tears it down through close().
     */
    public void changeOrientation(Configuration newConfig) {
        dismiss();
    }

    /**
     * The listener gets the list position, not the size text. It must be called before dismiss(),
     * because close() nulls mListener.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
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

    /**
     * Also nulls the inherited accessibility manager, then lets the base class release its own
     * state.
     */
    @Override
    protected void close() {
        root = null;
        mAdapter = null;
        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        mAccessibilityManager = null;

        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }

        super.close();
    }

    public void setOnItemSelectListner(SizeDropdownSelectListner listner) {
        mListener = listner;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class ListAdapter extends ArrayAdapter<String> {
        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId,
                List<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        /**
         * Every item must be a decimal integer string, or Integer.parseInt throws out of the
         * adapter. Reformatting with %d normalizes the text, for example "08" shows as "8".
         */
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }
            final TextView tv = (TextView) view
                    .findViewById(android.R.id.text1);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TruncateAt.END);
                tv.setText(String.format("%d",
                        Integer.parseInt(items.get(position))));
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setPadding((int) FONT_SIZE, 0, 0, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);
            }

            // Only on SDK 19, and only when accessibility is off or no manager exists, the row
            // gets a state-list background built from the press and focus image names.
            if (mSdkVersion == 19) {
                if (mAccessibilityManager == null ||
                        !mAccessibilityManager.isEnabled()) {
                    view.setBackground(mUtilImage.setDrawableSelectImg(
                        mDropdownNormalPath, mDropdownPressPath,
                        mDropdownFocusPath));
                }
            }

            return view;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }
            final TextView tv = (TextView) view
                    .findViewById(android.R.id.text1);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TruncateAt.END);
                tv.setText(String.format("%d",
                        Integer.parseInt(items.get(position))));
                tv.setTag(position);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);

                // highlight the currently selected size
                if (mSelectedIndex == position) {
                    tv.setTextColor(SELECTED_ICON_COLOR);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                // Below SDK 19 the TextView handles taps itself through mOnItemClickListener. From
                // 19 on, no listener is set here, so taps reach the ListView's onItemClick
                // instead.
                if (mSdkVersion < 19) {
                    tv.setOnClickListener(mOnItemClickListener);
                }
            }

            if (mSdkVersion == 19) {
                if (mAccessibilityManager == null ||
                        !mAccessibilityManager.isEnabled()) {
                    view.setBackground(mUtilImage.setDrawableSelectImg(
                            mDropdownNormalPath, mDropdownPressPath,
                            mDropdownFocusPath));
                }
            }

            return view;
        }

    }

    /**
     * Reads the position back from the tag set in getView. If the tag does not parse, the stack
     * trace is printed and the popup stays open.
     */
    private final OnClickListener mOnItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    if (mListener != null) {
                        mListener.onSelectItem(position);
                    }
                    dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * onSelectItem receives an index into the item list given to the constructor.
     */
    public interface SizeDropdownSelectListner {
        public void onSelectItem(int position);
    }

}
