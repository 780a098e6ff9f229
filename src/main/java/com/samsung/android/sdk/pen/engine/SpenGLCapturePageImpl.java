/*
 * Captures a pen page into bitmaps or image files through a native renderer reached over JNI. The
 * constructor creates the native object and sends it the display's size and density. setPageDoc or
 * setPageDocWithoutRedraw must then supply a page, which also sets the capture size to the page's
 * width and height, before capturePage or compressPage can produce output. Every native call goes
 * through a wrapper that picks the 64-bit or 32-bit entry point by mIs64. After close the handle
 * is 0 and most methods do nothing or return null.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SpenGLCapturePageImpl implements SpenCapturePageInterface {
    private static final String TAG = "SpenGLCapturePageImpl";
    /**
     * Handle of the native capture object from Native_init; 0 means not created or already closed,
     * and most methods check it first.
     */
    private long mNativeCapture;
    private SpenPageDoc mPageDoc;
    /**
     * Capture size in pixels, copied from the last valid page by createBitmap; capturePage scales
     * these by its ratio.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private boolean mIsHyperText = false;
    private boolean mIsThumbBuffer = false;
    /**
     * True on a 64-bit OS; selects which overload of each native method receives the handle.
     */
    private boolean mIs64 = false;
    /**
     * Command ids for Native_command: hypertext and thumbnail pass their flag as v_int, while
     * display info passes a DisplayInfo in the attribute list.
     */
    private static int NATIVE_COMMAND_HYPERTEXT = 1;
    private static int NATIVE_COMMAND_THUMBNAIL = 2;
    private static int NATIVE_COMMAND_DISPLAYINFO = 3;

    public SpenGLCapturePageImpl(Context context) {
        // Any osType other than 32 is treated as 64-bit; this must be set before Native_init,
        // which uses it to pick its entry point.
        mIs64 = (Spen.osType() != 32) ? true : false;
        mNativeCapture = Native_init();
        // A false result from the native constructor is reported as error code 8, the same code
        // used for a null context below.
        if (!Native_construct(mNativeCapture, context)) {
            SpenError.ThrowUncheckedException(8);
        }

        if (context == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
        } else {
            DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
            if (mDisplayMetrics != null) {
                // register display information.
                SpenCapturePageInterface.DisplayInfo displayInfo = new SpenCapturePageInterface.DisplayInfo();
                displayInfo.width = mDisplayMetrics.widthPixels;
                displayInfo.height = mDisplayMetrics.heightPixels;
                displayInfo.density = mDisplayMetrics.density;

                // Native_command takes its payload as a list of objects; here the single entry is
                // the display info, and the returned list is ignored.
                ArrayList<Object> commandAttribute = new ArrayList<Object>();
                commandAttribute.add(displayInfo);
                Native_command(mNativeCapture, NATIVE_COMMAND_DISPLAYINFO, commandAttribute, 0);
            }
        }
    }

    @Override
    public void setPageDoc(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0) {
            return;
        } else if ((pageDoc != null) && (pageDoc.isValid() == false)) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }

        // createBitmap only records the page's width and height; for a null page it does nothing,
        // so the previous size is kept while the native side still receives null.
        createBitmap(pageDoc);
        mPageDoc = pageDoc;
        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        Native_setPageDoc(mNativeCapture, pageDoc);
    }

    @Override
    public void setPageDocWithoutRedraw(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0) {
            return;
        } else if ((pageDoc != null) && (pageDoc.isValid() == false)) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }

        // Same sequence as setPageDoc; only the final native call differs, handing the page over
        // without a redraw.
        createBitmap(pageDoc);
        mPageDoc = pageDoc;
        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        Native_setPageDocWithoutRedraw(mNativeCapture, pageDoc);
    }

    @Override
    public void compressPage(String filename, float ratio) {
        // A zero ratio is refused with only a log entry. A ratio above 5 or a missing page makes
        // capturePage return null, which becomes error code 2 below.
        if (mNativeCapture == 0 || ratio == 0.0f) {
            Log.e(TAG, "ratio = " + ratio);
            return;
        }
        if (filename == null) {
            SpenError.ThrowUncheckedException(9);
            return;
        }
        Bitmap bitmap = null;
        // Bitmap.createBitmap rejects non-positive sizes, such as those from a negative ratio,
        // with IllegalArgumentException, which is mapped to error code 7.
        try {
            bitmap = capturePage(ratio);
        } catch (IllegalArgumentException e) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        if (bitmap == null) {
            SpenError.ThrowUncheckedException(2);
            return;
        }
        OutputStream os = null;
        try {
            File file = new File(filename);
            // An existing file is left untouched: createNewFile returns false and the method
            // returns, though the finally block still recycles the bitmap.
            if (file == null || file.createNewFile() == false) {
                return;
            }
            os = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 0 does not lower the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
        } catch (IOException e) {
            Log.d(TAG, "filename = " + filename + " width = " + mBitmapWidth + " height = " + mBitmapHeight + " ratio = " + ratio);
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "filename = " + filename + " width = " + mBitmapWidth + " height = " + mBitmapHeight + " ratio = " + ratio);
            e.printStackTrace();
        } finally {
            // Runs on every path once the capture succeeded, so the bitmap never reaches the
            // caller and its pixels are freed here.
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Bitmap captureRect(RectF rect) {
        if (mNativeCapture == 0 || rect == null || rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // The float rectangle is truncated to whole pixels, e.g. 10.7 by 20.2 becomes a 10 by
            // 20 bitmap, which the native code then fills.
            bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            if (Native_captureRect(mNativeCapture, bitmap, rect) == false) {
                return null;
            }
        } catch (Throwable e) {
            bitmap = null;
            Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = " + rect.height());
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        return bitmap;
    }

    @Override
    public String captureRect(RectF rect, String fileName) {
        if (mNativeCapture == 0 || rect == null || fileName == null || rect.isEmpty()) {
            return null;
        }

        String rt = null;
        try {
            // The native side renders and writes the file itself and returns a string, which is
            // passed through unchanged; it stays null if the call throws.
            rt = Native_captureRectFile(mNativeCapture, rect, fileName);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = " + rect.height());
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        return rt;
    }

    @Override
    public Bitmap capturePage(float ratio) {
        if (mNativeCapture == 0 || ratio > 5.0f) {
            return null;
        }

        if (mPageDoc == null) {
            return null;
        }
        // Output size is the page size times ratio, truncated: a 1000 by 1500 page at ratio 0.5
        // gives a 500 by 750 bitmap.
        int ratioX = (int) (mBitmapWidth * ratio);
        int ratioY = (int) (mBitmapHeight * ratio);
        Bitmap bitmap = Bitmap.createBitmap(ratioX, ratioY, Bitmap.Config.ARGB_8888);
        if (Native_capturePage(mNativeCapture, bitmap) == false) {
            return null;
        }
        return bitmap;
    }

    @Override
    public void close() {
        // Checking the handle makes repeated close calls harmless; zeroing it afterwards turns
        // later calls into no-ops, and the page reference is dropped.
        if (mNativeCapture != 0) {
            Native_finalize(mNativeCapture);
            mNativeCapture = 0;
            mPageDoc = null;
        }
    }

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (mNativeCapture != 0) {
            // The flag is cached on the Java side so the getter needs no native call; it changes
            // only while the native object exists.
            mIsHyperText = enable;
            Native_command(mNativeCapture, NATIVE_COMMAND_HYPERTEXT, null, enable ? 1 : 0);
        }
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setThumbnailEnabled(boolean enable) {
        if (mNativeCapture != 0) {
            mIsThumbBuffer = enable;
            Native_command(mNativeCapture, NATIVE_COMMAND_THUMBNAIL, null, enable ? 1 : 0);
        }
    }

    @Override
    public boolean isThumbnailEnabled() {
        return mIsThumbBuffer;
    }

    /**
     * Static check that needs no instance or native handle.
     */
    public static boolean isSupported() {
        return native_isSupported();
    }

    /**
     * Despite its name, creates no bitmap. It only copies the page's dimensions into mBitmapWidth
     * and mBitmapHeight, skipping null or closed pages, and reports error 6 for a zero width or
     * height.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0 || (pageDoc == null) || (pageDoc.isValid() == false)) {
            return;
        }

        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();
        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
            return;
        }
        if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
            return;
        }
    }

    private long Native_init() {
        // Each Native_ wrapper follows this pattern: with mIs64 the long handle is passed as is,
        // otherwise it is narrowed to int for the 32-bit overload.
        return mIs64 ? native_init_64() : native_init();
    }

    private void Native_finalize(long thiz_64) {
        if (mIs64) {
            native_finalize(thiz_64);
        } else {
            native_finalize((int) thiz_64);
        }
    }

    private boolean Native_construct(long thiz_64, Context context) {
        return mIs64 ? native_construct(thiz_64, context) : native_construct((int) thiz_64, context);
    }

    private boolean Native_setPageDoc(long thiz_64, SpenPageDoc pageDoc) {
        return mIs64 ? native_setPageDoc(thiz_64, pageDoc) : native_setPageDoc((int) thiz_64, pageDoc);
    }

    private boolean Native_setPageDocWithoutRedraw(long thiz_64, SpenPageDoc pageDoc) {
        if (mIs64) {
            return native_setPageDocWithoutRedraw(thiz_64, pageDoc);
        } else {
            return native_setPageDocWithoutRedraw((int) thiz_64, pageDoc);
        }
    }

    private boolean Native_setScreenSize(long thiz_64, int width, int height) {
        return mIs64 ? native_setScreenSize(thiz_64, width, height) : native_setScreenSize((int) thiz_64, width, height);
    }

    private boolean Native_capturePage(long thiz_64, Bitmap bitmap) {
        return mIs64 ? native_capturePage(thiz_64, bitmap) : native_capturePage((int) thiz_64, bitmap);
    }

    private boolean Native_captureRect(long thiz_64, Bitmap bitmap, RectF rect) {
        return mIs64 ? native_captureRect(thiz_64, bitmap, rect) : native_captureRect((int) thiz_64, bitmap, rect);
    }

    private String Native_captureRectFile(long thiz_64, RectF rect, String fileName) {
        return mIs64 ? native_captureRectFile(thiz_64, rect, fileName) : native_captureRectFile((int) thiz_64, rect, fileName);
    }

    private ArrayList<Object> Native_command(long thiz_64, int id, ArrayList<Object> attribute, int v_int) {
        return mIs64 ? native_command(thiz_64, id, attribute, v_int) : native_command((int) thiz_64, id, attribute, v_int);
    }

    /**
     * Every native entry point comes as a long-handle and an int-handle overload; only one of each
     * pair is called, chosen by mIs64.
     */
    private native static void native_finalize(long thiz_64);

    private native static void native_finalize(int thiz);

    private native static int native_init();

    private native static long native_init_64();

    private native static boolean native_construct(long thiz_64, Context context);

    private native static boolean native_construct(int thiz, Context context);

    private native static boolean native_setPageDoc(long thiz_64, SpenPageDoc pageDoc);

    private native static boolean native_setPageDoc(int thiz, SpenPageDoc pageDoc);

    private native static boolean native_setPageDocWithoutRedraw(long thiz_64, SpenPageDoc pageDoc);

    private native static boolean native_setPageDocWithoutRedraw(int thiz, SpenPageDoc pageDoc);

    private native static boolean native_setScreenSize(long thiz_64, int width, int height);

    private native static boolean native_setScreenSize(int thiz, int width, int height);

    private native static boolean native_capturePage(long thiz_64, Bitmap bitmap);

    private native static boolean native_capturePage(int thiz, Bitmap bitmap);

    private native static boolean native_captureRect(long thiz_64, Bitmap bitmap, RectF rect);

    private native static boolean native_captureRect(int thiz, Bitmap bitmap, RectF rect);

    private native static String native_captureRectFile(long thiz_64, RectF rect, String filename);

    private native static String native_captureRectFile(int thiz, RectF rect, String filename);

    private native static ArrayList<Object> native_command(long thiz_64, int id, ArrayList<Object> attribute, int v_int);

    private native static ArrayList<Object> native_command(int thiz, int id, ArrayList<Object> attribute, int v_int);

    private native static boolean native_isSupported();
}
