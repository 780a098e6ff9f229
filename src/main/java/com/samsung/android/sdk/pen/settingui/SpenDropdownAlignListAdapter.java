package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

/**
 * This Adapter class used for creating GridView for align option
 */
class SpenDropdownAlignListAdapter extends BaseAdapter{
	/** The context object*/
    private Context mContext;
    /** The resource utility object*/
    private SpenUtilLayout mUtilLayout = null;
    /** The image utility object*/
    private SPenUtilImage mUtilImage = null;
    /** The string utility object*/
    private SPenUtilText mUtilText = null;

    /** Image width*/
    private int IMAGE_WIDTH = 0;
    /** Item height of GridView*/
    private int LIST_ITEM_HEIGHT = 0;
    /** Left padding of item*/
    private int IMAGE_PADDING_LEFT = 0;
    /** Top padding of item*/
    private int IMAGE_PADDING_TOP = 0;
    /** Right padding of item*/
    private int IMAGE_PADDING_RIGHT = 0;
    /** Bottom padding of item*/
    private int IMAGE_PADDING_BOTTOM = 0;

    /** Color filter of the selected icon */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;
    
    /** Image names for each item */
    private final String[] imagePath = {
        "text_setting_align_left",
        "text_setting_align_center",
        "text_setting_align_right",
        "text_setting_align_allcenter"
    };
    
    /** Description array for each item */
    private final String[] description = {
    	"pen_string_align_left",
    	"pen_string_align_center",
    	"pen_string_align_right",
    	"pen_string_align_justify"
    };
    
    /** Current alignment mode */
    private final String mAlign;
    
    /** Prefix for the image names */
    private static final String mDefaultPath = "";
    
    protected static int mSdkVersion = Build.VERSION.SDK_INT;
    
    /**
     * Constructor class of SpenDropdownAlignListAdapter
     * @param context Context of parent view
     * @param customImagePath Custom image path for the images
     * @param align Current align of text
     * @param selectedAlignColor Color of the selected align icon
     */
    public SpenDropdownAlignListAdapter(Context context, String customImagePath, String align, int selectedAlignColor) {
        mContext = context;
        mAlign = align;
        mUtilLayout = new SpenUtilLayout(context);
        mUtilImage = new SPenUtilImage(context, customImagePath, 1.0f);
        mUtilText = new SPenUtilText(context);
        // The image width is read as an integer resource, not a dimension, and is used as both
        // width and height of the square icon.
        IMAGE_WIDTH = mUtilLayout.getInteger("text_dropdown_align_image_width");
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        IMAGE_PADDING_LEFT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_left");
        IMAGE_PADDING_TOP = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_top");
        IMAGE_PADDING_RIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_right");
        IMAGE_PADDING_BOTTOM = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_bottom");
        SELECTED_ICON_COLOR = selectedAlignColor;
    }
    
    @Override
    public int getCount() {
        // One grid cell per image name; imagePath and description must stay the same length and
        // order, since both are read by position.
        return imagePath.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is kept; callers work from the position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	final ImageView imageView;
        // A recycled view that is not an ImageView is replaced, since the cast below would fail;
        // layout, scale and padding are only set on new views.
        if(convertView == null || !(convertView instanceof ImageView) ) {
        	imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, LIST_ITEM_HEIGHT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(IMAGE_PADDING_LEFT, IMAGE_PADDING_TOP, IMAGE_PADDING_RIGHT, IMAGE_PADDING_BOTTOM);
            imageView.setMinimumHeight(LIST_ITEM_HEIGHT);
        }else {
            imageView = (ImageView)convertView;
        }

        // Drawable and description are set on every call, recycled views included, because a
        // reused view still shows the item it last held.
        imageView.setImageDrawable(mUtilImage.setDrawableImg(mDefaultPath + imagePath[position], IMAGE_WIDTH, IMAGE_WIDTH));
        imageView.setContentDescription(mUtilText.setString(description[position]));
        
        // Below KitKat each item forwards its own click to the GridView as an item click; the cast
        // assumes the parent is always a GridView.
        if (mSdkVersion < Build.VERSION_CODES.KITKAT) {
        	imageView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					((GridView)parent).performItemClick(v, position, 0);
				}
			});
        }
        
        // The selection test compares the image name, not the description, so mAlign must hold one
        // of the imagePath strings to get the tint.
        if (imagePath[position].equals(mAlign)) {
        	imageView.setColorFilter(SELECTED_ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
        	// Clearing the filter matters for recycled views that were tinted as the selected
        	// item.
        	imageView.setColorFilter(null);
        }
        
        return imageView;
    }
    
    /**
     * Closes the adapter.
     * This function must be called to free memory when the adapter is no longer used.
     */
    public void close() {
        // After close the utility fields are null, so getView must not run again.
        mContext = null;

        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }
}
