/*
 * Decodes an image file into a bitmap that is always ARGB_8888 or null. The preferred config is
 * only a hint to the decoder, so any bitmap that comes back in another config is copied to
 * ARGB_8888.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class SpenBitmapFactory {

	private static final String TAG = "SpenBitmapFactory";

	private static Bitmap decodeFile(String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Load the image resource from the location
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
		if (bitmap == null) {
			Log.d(TAG, "bitmap is null. path:" + filepath);
			return null;
		} else if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            // The copy is immutable. The decoded original is recycled straight away, so only the
            // copy's memory stays in use.
            Bitmap cPageToResult = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            return cPageToResult;
        }
		return bitmap;
	}
}
