/*
 * Shows a popup list of font names under an anchor view, drawing each name in its own typeface and
 * the current font in a highlight colour, and reports the chosen position to a listener. show()
 * records the selected index that getView() reads for colouring, then opens the popup. A selection
 * arrives either through the ListView item-click callback or, on some API levels, through a click
 * listener on each row's text view that reads the row position from the view's tag. Both paths
 * notify the listener and then dismiss. Dismissing clears the views, listener and item list, so
 * later show calls do nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.samsung.android.sdk.pen.util.SpenFont;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView for selecting Fonts.
 */
class SPenDropdownFontName extends SPenDropdownView implements AdapterView.OnItemClickListener {

    private NameDropdownSelectListner   mListener       = null;
    private ArrayList<String>           mItemList;
    /**
     * Row currently highlighted, or -1 for none; written by show() and read by getView().
     */
    private int                         mSelectedIndex  = -1;

    private ArrayAdapter<String>        mAdapter;
    private FrameLayout                 mDropdownLayout;
    private ListView                    mListView;
    private View                        root;

    private final int LIST_ITEM_HEIGHT;
    private final float FONT_SIZE;

    private final static String mDropdownNormalPath = "";
    private final static String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private final static String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    protected final static String mDefaultPath = "";
    /**
     * Default highlight colour, replaced by the constructor argument.
     */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;

    private class ListAdapter extends ArrayAdapter<String> {
        /**
         * The constructor sets this to the passed list, which is the same object as mItemList, so
         * clearing it in close() also empties the adapter's data.
         */
        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every property below is set again each time
            // and a recycled row does not keep another font's text, typeface or highlight.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"),
                        parent, false);
            }

            SpenMarqueeTextView tv = (SpenMarqueeTextView) convertView.findViewById(R.id.text1);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setMarqueeRepeatLimit(-1);
                tv.setHorizontallyScrolling(true);
                tv.setSelected(true);
                tv.setText(items.get(position));
                // mOnItemClickListener parses this position tag back into an index.
                tv.setTag(position);
                tv.setTextColor(0xFF000000);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Horizontal padding equals the font size in pixels; for example, a 30 px font
                // gets 30 px on each side.
                tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);

                // With items A, B and C and show(parent, "B"), mSelectedIndex is 1, so only row 1
                // gets SELECTED_ICON_COLOR and the others stay black.
                if (mSelectedIndex == position) {
                    tv.setTextColor(SELECTED_ICON_COLOR);
                } else {
                    tv.setTextColor(0xFF000000);
                }

                // The typeface is looked up by row position, not by the item text.
                Typeface tf = SpenFont.getTypeFace(position);
                tv.setTypeface(tf);

                // On these API levels the item text view handles the click itself
                if (mSdkVersion < 19 || mSdkVersion == 26) {
                    tv.setOnClickListener(mOnItemClickListener);
                }
            }

            // API level 19 without accessibility: use the selector background
            if (mSdkVersion == 19) {
                if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
                    convertView.setBackground(mUtilImage.setDrawableSelectImg(
                            mDropdownNormalPath, mDropdownPressPath, mDropdownFocusPath));
                }
            }
            return convertView;
        }
    }

    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only rows tagged in getView() respond; a tag that does not parse as a number is
            // logged, and neither the listener nor dismiss() runs.
            if (v.getTag() != null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    // The listener is notified before dismiss(), because close() sets mListener to
                    // null.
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

    public SPenDropdownFontName(View anchor, ArrayList<String> itemList, int width, int height, Rect moveableRect,
            int selectedFontNameTextColor) {
        super(anchor, width, height, moveableRect);

        mItemList = itemList;
        // Both sizes are in pixels; getView() uses them for the text size, the side padding and
        // the minimum row height.
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");

        SELECTED_ICON_COLOR = selectedFontNameTextColor;

        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(dropdownLayoutParam);

        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);

        root = mDropdownLayout;
        setContentView(root);

        mAdapter = new ListAdapter(mContext, mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), mItemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Rows are drawn without separators.
        mListView.setDivider(null);

        window.setWidth(width);
        window.setHeight(height);
    }

    public void show(View parent, String setItem) {
        if (mItemList != null) {
            int index = mItemList.indexOf(setItem);
            if (index != -1) {
                mListView.setSelection(index);
            }
            // This is set even when the item is not found, so a value of -1 clears any earlier
            // highlight.
            mSelectedIndex = index;
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.show(parent);
        }
    }

    public void changeOrientation(Configuration config) {
        // The configuration is not consulted; any orientation change simply closes the dropdown.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        // After this runs, show() finds mItemList null and does nothing.
        root            = null;
        mAdapter        = null;
        mDropdownLayout = null;
        mListView       = null;
        mListener       = null;
        mAccessibilityManager = null;

        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }

        super.close();
    }

    public void setOnItemSelectListner(NameDropdownSelectListner listner) {
        mListener = listner;
    }

    public interface NameDropdownSelectListner {
        public void onSelectItem(int position);
    }
}
