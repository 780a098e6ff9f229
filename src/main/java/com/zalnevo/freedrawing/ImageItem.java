/*
 * Holds one saved drawing's bitmap, title, edit time and file path, plus its selection state,
 * which CustomAdapter reads and sets directly through the public mSelectState field. The item owns
 * its bitmap, so replacing the bitmap recycles the old one.
 */
package com.zalnevo.freedrawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public class ImageItem {

    public enum SELECT_STATE {NONE, READY, SELECTED;}

    public Resources resources;

    private Typeface typeface;

    public SELECT_STATE mSelectState = SELECT_STATE.NONE;

    private Bitmap image;
    private String title;
    String editedTime;
    private String filePath;

    public ImageItem(Bitmap image, String title, String editedTime, String filePath, Resources resources) {
        super();
        this.image = image;
        this.title = title;
        this.editedTime = editedTime;
        this.filePath = filePath;
        this.resources = resources;
    }

    public void setTypeface(Typeface mType)
    {
        typeface = mType;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Recycles the previous bitmap unless it is the same object or already recycled, so passing
     * the current bitmap again leaves it usable.
     */
    public void setImage(Bitmap image) {
        if (this.image != null && this.image != image && !this.image.isRecycled() )
            this.image.recycle();
        this.image = image;
    }


    /**
     * Titles longer than 10 characters are cut to their first 10 plus "...", so "sketch_morning"
     * shows as "sketch_mor..."; the stored title is unchanged.
     */
    public String getTitle() {
        String str = title;

        if (str.length() > 10) {
            str = str.substring(0, 10);
            str = str + "...";
        }

        return str;
    }

    public String getEditedTime() {
        return editedTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
