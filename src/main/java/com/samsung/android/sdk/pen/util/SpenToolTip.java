/*
 * Each getter draws a fresh ARGB bitmap SIDE pixels square and wraps it in a BitmapDrawable, using
 * the context's resources while a context is still held. A pen image registered by name takes the
 * place of the drawn dot. resizeImage instead scales and turns a named SDK drawable onto a square
 * large enough to hold it at any angle. After close, registered images and the context are gone;
 * later calls still draw, but resizeImage then returns null.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.android.sdk.pen.Spen;

import java.util.HashMap;

/**
 * Draws the hover pointer images of the tools on a 100 x 100 pixel square: a pen's dot of its colour
 * and size at the bottom centre, the eraser's and remover's circle of their size, the selection's
 * frame and the colour picker's cross in the centre. A pen can be given its own image instead.
 */
public class SpenToolTip {
    /**
     * Side of every drawn bitmap in pixels; all shapes are placed as fractions of it.
     */
    private static final int SIDE = 100;

    private Context mContext;
    /**
     * Custom images by pen name; passing a null image removes the entry, so the drawn dot comes
     * back.
     */
    private final HashMap<String, Drawable> mPenImages = new HashMap<String, Drawable>();

    public SpenToolTip(Context context) {
        mContext = context;
    }

    public void close() {
        mPenImages.clear();
        mContext = null;
    }

    public void setPenTooltipImage(String penName, Drawable image) {
        if (image == null) {
            mPenImages.remove(penName);
        } else {
            mPenImages.put(penName, image);
        }
    }

    public Drawable getDrawableImage(String penName, int color, float size) {
        Drawable image = mPenImages.get(penName);
        if (image != null) {
            return image;
        }
        Bitmap bitmap = newSquare();
        // Half the size is the radius, kept between 1 and a quarter of the side: size 10 gives 5,
        // size 80 gives 25. A centre y of SIDE - radius makes the dot touch the bottom edge.
        float radius = clamp(size / 2, 1, SIDE / 4f);
        new Canvas(bitmap).drawCircle(SIDE / 2f, SIDE - radius, radius, fill(color));
        return toDrawable(bitmap);
    }

    public Drawable getDrawableEraserImage(float size) {
        return getDrawableEraserImage(size, 1.0f, 1.0f);
    }

    public Drawable getDrawableEraserImage(float size, float stretchX, float stretchY) {
        return circle(size, stretchX, stretchY, Color.DKGRAY);
    }

    public Drawable getDrawableRemoverImage(float size) {
        return getDrawableRemoverImage(size, 1.0f, 1.0f);
    }

    public Drawable getDrawableRemoverImage(float size, float stretchX, float stretchY) {
        return circle(size, stretchX, stretchY, Color.RED);
    }

    /** Type 1 (rectangle selection) draws a square frame, any other type (lasso) a round one. */
    public Drawable getDrawableSelectionImage(int type) {
        Bitmap bitmap = newSquare();
        // The frame spans the middle half of the square, from 25 to 75 on both axes.
        RectF frame = new RectF(SIDE / 4f, SIDE / 4f, SIDE * 3 / 4f, SIDE * 3 / 4f);
        Canvas canvas = new Canvas(bitmap);
        if (type == 1) {
            canvas.drawRect(frame, stroke(Color.BLUE));
        } else {
            canvas.drawOval(frame, stroke(Color.BLUE));
        }
        return toDrawable(bitmap);
    }

    public Drawable getDrawableHoverImage() {
        Bitmap bitmap = newSquare();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = stroke(Color.BLACK);
        // A vertical and then a horizontal line through the centre, each half the side long, form
        // the cross.
        canvas.drawLine(SIDE / 2f, SIDE / 4f, SIDE / 2f, SIDE * 3 / 4f, paint);
        canvas.drawLine(SIDE / 4f, SIDE / 2f, SIDE * 3 / 4f, SIDE / 2f, paint);
        return toDrawable(bitmap);
    }

    /**
     * The SDK's drawable of that name drawn at width x height dp, turned by rotation degrees about
     * its centre; hotspot is set to that centre. Null when the SDK has no such drawable.
     */
    public Drawable resizeImage(String name, int width, int height, float rotation, PointF hotspot) {
        if (mContext == null) {
            return null;
        }
        // The name is looked up in the SDK's package, not the caller's; 0 means no such resource.
        int id = mContext.getResources().getIdentifier(name, "drawable", Spen.getSpenPackageName());
        if (id == 0) {
            return null;
        }
        Drawable drawable = mContext.getResources().getDrawable(id, null);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Width and height are dp scaled by density and rounded, and kept at least 1 pixel.
        int w = Math.max(1, Math.round(width * density));
        int h = Math.max(1, Math.round(height * density));
        // The square's side is the diagonal of w x h rounded up, so the turned image fits at any
        // angle: 30 x 40 px gives a side of 50.
        int side = (int) Math.ceil(Math.hypot(w, h));
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is rotated before drawing, so the drawable, centred by setBounds, turns about
        // the square's centre.
        canvas.rotate(rotation, side / 2f, side / 2f);
        drawable.setBounds((side - w) / 2, (side - h) / 2, (side + w) / 2, (side + h) / 2);
        drawable.draw(canvas);
        if (hotspot != null) {
            hotspot.set(side / 2f, side / 2f);
        }
        return toDrawable(bitmap);
    }

    private Drawable circle(float size, float stretchX, float stretchY, int color) {
        Bitmap bitmap = newSquare();
        // Each stretch factor scales its own radius, so differing factors give an oval. Each
        // radius is kept between 1 and one pixel short of half the side, so size 200 gives 49.
        float rx = clamp(size * stretchX / 2, 1, SIDE / 2f - 1);
        float ry = clamp(size * stretchY / 2, 1, SIDE / 2f - 1);
        RectF oval = new RectF(SIDE / 2f - rx, SIDE / 2f - ry, SIDE / 2f + rx, SIDE / 2f + ry);
        new Canvas(bitmap).drawOval(oval, stroke(color));
        return toDrawable(bitmap);
    }

    private static Bitmap newSquare() {
        return Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
    }

    private Drawable toDrawable(Bitmap bitmap) {
        // Without a context the drawable is made without resources, so no display density is
        // applied.
        return mContext == null ? new BitmapDrawable(bitmap) : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    private static Paint fill(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    private static Paint stroke(int color) {
        Paint paint = fill(color);
        paint.setStyle(Paint.Style.STROKE);
        // A two-pixel outline shared by the eraser, remover, selection and cross images.
        paint.setStrokeWidth(2);
        return paint;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
