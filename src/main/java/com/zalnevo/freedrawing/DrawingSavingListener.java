/*
 * Callback that receives a saved drawing's bitmap, title, path, background colour and pen state.
 */
package com.zalnevo.freedrawing;

import android.graphics.Bitmap;

public interface DrawingSavingListener {

    public void onSaved(Bitmap img, String title, String editedTime, String filePath, int backBGColor, boolean penSelected, String penTitle);
}
