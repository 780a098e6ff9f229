/*
 * Resolves images by name for the setting views: a PNG of that name in the custom folder comes
 * first, then a drawable of that name in the SDK package. The sized variants draw the found image
 * into a new bitmap of the requested size, converting dp by the screen density times the ratio.
 * The class also builds state lists from three image names, sets backgrounds and image views, and
 * unbinds drawables from a view tree. close drops the context; after that, named lookups return
 * null, sizes stay unconverted and nothing is resized.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

/**
 * Loads the setting views' images by name, from the custom image folder when it holds the image and
 * from the SDK's drawables otherwise, scaled by the screen density and the given ratio.
 */
public class SPenUtilImage {
    private Context mContext;
    private final String mCustomImagePath;
    /**
     * Extra scale applied on top of density: density 2.0 with ratio 0.75 turns 40 dp into 60 px.
     */
    private final float mRatio;

    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
        mCustomImagePath = customImagePath;
        mRatio = ratio;
    }

    public void close() {
        mContext = null;
    }

    /** The image of that name, or null when neither the custom folder nor the SDK has it. */
    public Drawable setDrawableImg(String name) {
        if (mContext == null || name == null) {
            return null;
        }
        // A null or empty folder skips the file check entirely.
        if (mCustomImagePath != null && !mCustomImagePath.isEmpty()) {
            File file = new File(mCustomImagePath, name + ".png");
            if (file.exists()) {
                // A file that exists but does not decode falls through to the SDK drawable.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    return new BitmapDrawable(mContext.getResources(), bitmap);
                }
            }
        }
        Resources res = mContext.getResources();
        // The name is looked up under the SDK's package name.
        int id = res.getIdentifier(name, "drawable", Spen.getSpenPackageName());
        return id == 0 ? null : res.getDrawable(id, null);
    }

    /** The image of that name drawn at width x height dp. */
    public Drawable setDrawableImg(String name, int width, int height) {
        // Both sizes are converted from dp before drawing; a missing image stays null.
        return resize(setDrawableImg(name), getIntValueAppliedDensity(width), getIntValueAppliedDensity(height));
    }

    /** The pressed, focused and normal images of a control in one drawable. */
    public Drawable setDrawableSelectImg(String normal, String pressed, String focused) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The empty normal set must
        // therefore come last, or it would also match the pressed and focused states. Missing
        // images are left out.
        addState(drawable, new int[] {android.R.attr.state_pressed}, setDrawableImg(pressed));
        addState(drawable, new int[] {android.R.attr.state_focused}, setDrawableImg(focused));
        addState(drawable, new int[] {}, setDrawableImg(normal));
        return drawable;
    }

    /**
     * The drawable resource drawn at width x height, in dp when applyDensity is true and in pixels
     * otherwise.
     */
    public Drawable resizeImage(Resources res, int resId, int width, int height, boolean applyDensity) {
        Drawable drawable = SpenScreenCodecDecoder.getDrawable(res, resId);
        if (applyDensity) {
            width = getIntValueAppliedDensity(width);
            height = getIntValueAppliedDensity(height);
        }
        // In pixel mode the sizes are used as given.
        return resize(drawable, width, height);
    }

    public int getIntValueAppliedDensity(int value) {
        if (mContext == null) {
            return value;
        }
        // Rounds to the nearest pixel: 15 dp at density 2.625 with ratio 1 gives 39.375, which
        // becomes 39. Without a context the value comes back as is.
        return Math.round(value * mContext.getResources().getDisplayMetrics().density * mRatio);
    }

    public ColorStateList getColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    public void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public void setSprViewBackground(View view, String name) {
        setViewBackground(view, setDrawableImg(name));
    }

    public void setSprImageViewDrawable(ImageView view, String name) {
        if (view != null) {
            view.setImageDrawable(setDrawableImg(name));
        }
    }

    public void setSprImageViewDrawable(ImageView view, int resId) {
        if (view != null && mContext != null) {
            view.setImageDrawable(mContext.getResources().getDrawable(resId, null));
        }
    }

    /** Lets go of the images of the view and of all views inside it. */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // The callback is cleared first so the drawable stops referring to the view.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, depth first.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    private static void addState(StateListDrawable list, int[] state, Drawable drawable) {
        if (drawable != null) {
            list.addState(state, drawable);
        }
    }

    private Drawable resize(Drawable drawable, int width, int height) {
        // Returns the input unchanged when it can't be drawn: a null drawable, no context, or a
        // zero or negative size.
        if (drawable == null || mContext == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable to fill the bitmap, whatever its own size or aspect.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }
}
