/*
 * Backs a grid of saved drawings. It holds ImageItem rows, binds each one to a recycled row view
 * and runs a multi-select mode. Each item moves through three states: readySelectAll marks all of
 * them READY, selectItem moves one to SELECTED or back and keeps selectedList in step, and
 * cancelSelectAll returns all of them to NONE and empties selectedList. removeSelectedItemList
 * deletes the selected files and reports the outcome through the FileListener that the
 * constructing Context must implement. Every mutator calls notifyDataSetChanged so the view
 * redraws.
 */
package com.zalnevo.freedrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnevo.freedrawing.utils.FileListener;
import com.zalnevo.freedrawing.utils.FontManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    private String TAG = CustomAdapter.class.getSimpleName();
    private int layoutResourceId;
    private ArrayList<ImageItem> data;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ImageItem> selectedList;
    private Typeface selectedFont ;
    private FileListener mFileListener;


    /**
     * Throws ClassCastException carrying the context's string when ctx does not implement
     * FileListener, because deletion results are reported to it.
     */
    public CustomAdapter(Context ctx, int layout) {
        layoutResourceId = layout;
        mContext = ctx;

        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<ImageItem>();
        selectedList = new ArrayList<ImageItem>();
        // Loaded once and reused in getView, where the check marks are string resources drawn as
        // text in this typeface.
        selectedFont = FontManager.getTypeface(ctx, "fonts/MaterialIcons-Regular.ttf");
        try {
            mFileListener = (FileListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() );
        }
    }


    public void addImage(ImageItem img) {
        data.add(img);
        notifyDataSetChanged();
    }

    /**
     * Replaces the bitmap at idx, and ImageItem.setImage recycles the old one, so no caller should
     * keep drawing the old bitmap; an idx out of range throws IndexOutOfBoundsException.
     */
    public void updateItem(Bitmap img, int idx) {
        ImageItem item = data.get(idx);
        item.setImage(img);
        notifyDataSetChanged();

    }

    /**
     * Enters selection mode so that every item shows the empty circle; selectedList is left as it
     * is.
     */
    public void readySelectAll() {
        for (int idx = 0; idx < data.size(); ++idx){
            ImageItem item = data.get(idx);
            item.mSelectState = ImageItem.SELECT_STATE.READY;
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        for (int idx = 0; idx < data.size(); ++idx){
            ImageItem item = data.get(idx);
            item.mSelectState = ImageItem.SELECT_STATE.NONE;
        }
        selectedList.clear();
        notifyDataSetChanged();
    }


    public int getDataSize() {
        return data.size();
    }
    /**
     * Returns the live field, not a copy, so a caller's changes to it alter what
     * removeSelectedItemList deletes.
     */
    public ArrayList<ImageItem> getSelectedList(){
        return selectedList;
    }


    /**
     * SELECTED appends the item to selectedList; any other state removes its first occurrence,
     * which does nothing if the item was never there.
     */
    public void selectItem(int idx, ImageItem.SELECT_STATE selectState) {
        ImageItem item = data.get(idx);
        item.mSelectState = selectState;

        if (selectState == ImageItem.SELECT_STATE.SELECTED)
            selectedList.add(data.get(idx));
        else
            selectedList.remove(data.get(idx));

        notifyDataSetChanged();
    }

    /**
     * Returns the item's SELECT_STATE at idx: NONE, READY or SELECTED.
     */
    public ImageItem.SELECT_STATE isSelectedItem(int idx) {
        ImageItem item = data.get(idx);
        return item.mSelectState;
    }

    /**
     * Deletes the selected files in selection order and drops each item from data once its file is
     * gone. It stops at the first file that won't delete: files already deleted stay removed, the
     * selection is cancelled, and onFileDeleteFail fires instead of onListFileDeleted. For
     * example, with three items selected and the second failing, the first is gone from disk and
     * from data while the other two remain.
     */
    public void removeSelectedItemList() {
        for (int idx = 0; idx <selectedList.size(); ++idx) {

            ImageItem item = selectedList.get(idx);
            File file = new File(item.getFilePath() );

            // a missing file counts as a failed delete
            if (file.exists() && file.delete() ) {
                // Only data changes here, so the index walk over selectedList is not disturbed.
                data.remove(item);
            }
            else{
                selectedList.clear();
                cancelSelectAll();
                mFileListener.onFileDeleteFail();
                return;
            }
        }
        selectedList.clear();
        // Resets every remaining item to NONE and notifies the view once all removals are done.
        cancelSelectAll();
        mFileListener.onListFileDeleted();
    }



    /**
     * Recycles every item's bitmap before dropping the items, so no bitmap taken from the old
     * items may be used afterwards.
     */
    public void clear() {
        for (int  idx = 0; idx < data.size(); ++idx) {
            if (data.get(idx).getImage() != null)
                data.get(idx).getImage().recycle();
        }
        data.clear();
        selectedList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when items are removed.
     */
    public long getItemId(int position) {
        return position;
    }




    /**
     * Reuses convertView when one is given. Child views are looked up only on first inflation and
     * are kept in a ViewHolder stored as the row's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            row = mInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.editedTime = (TextView)row.findViewById(R.id.fileEditedTime);
            holder.imageTitle = (TextView)row.findViewById(R.id.fileName);
            holder.image = (ImageView)row.findViewById(R.id.image);
            holder.filePath = "";
            holder.checkItem = (TextView)row.findViewById(R.id.custom_check_box);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        ImageItem item = data.get(position);
        holder.imageTitle.setText(item.getTitle() );

        // Each bind re-encodes the item's bitmap as a JPEG at quality 100 and lets Glide decode
        // and show those bytes.
        Glide.with(mContext).load(bitmapToByte(item.getImage())).into(holder.image);

        holder.filePath = item.getFilePath() ;
        holder.editedTime.setText(item.getEditedTime() );

        // READY shows a grey empty circle and SELECTED a red check. NONE hides the box but keeps
        // its space, because an INVISIBLE view still takes part in layout.
        switch (item.mSelectState) {
            case SELECTED:
                holder.checkItem.setVisibility(View.VISIBLE);
                holder.checkItem.setTypeface(selectedFont);
                holder.checkItem.setText(R.string.check_circle_icon);
                holder.checkItem.setTextColor(Color.RED);

                break;
            case NONE:
                holder.checkItem.setVisibility(View.INVISIBLE);
                holder.checkItem.setText("");
                break;
            case READY:
                holder.checkItem.setVisibility(View.VISIBLE);
                holder.checkItem.setTypeface(selectedFont);
                holder.checkItem.setText(R.string.radio_circle);
                holder.checkItem.setTextColor(Color.DKGRAY);
                break;
        }

        return row;
    }

    /**
     * Encodes b into an in-memory JPEG at full quality for Glide to load.
     */
    private byte[] bitmapToByte(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }


    /**
     * Caches a row's child views so that getView skips findViewById on reused rows.
     */
    static class ViewHolder
    {
        TextView imageTitle;
        ImageView image;
        TextView editedTime;
        String filePath;
        TextView checkItem;

    }
}
