/*
 * Creates the canvas in onCreate but opens the note only later, in the first layout pass that
 * gives the canvas a non-zero size, so mNoteDoc and mPageDoc stay null until then. save and the
 * eraser's clear both check for that null page. onDestroy closes the settings view and canvas, and
 * the note if one was opened. Once the file path is set, it is kept for every later save.
 */
package com.zalnevo.freedrawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenDirectView;
import com.samsung.android.sdk.pen.settingui.SpenSettingBrushLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The drawing screen: a canvas on a page of a note the size of the view, with the brush settings
 * joined to it. Opened with EXTRA_FILE_PATH, it draws on that drawing; Save writes the page as a PNG
 * into the drawings folder and hands the drawing back to the grid as this activity's result.
 */
public class ViewFileActivity extends Activity {

    /**
     * Keys for the result intent built in save; EXTRA_FILE_PATH is also read from the launching
     * intent.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_EDITED_TIME = "editedTime";
    public static final String EXTRA_BG_COLOR = "backBGColor";
    public static final String EXTRA_PEN_SELECTED = "penSelected";
    public static final String EXTRA_PEN_TITLE = "penTitle";

    private static final int ACTION_STROKE = 2;
    private static final int ALL_OBJECTS = 0xffffffff;

    private String mFilePath;
    private SpenNoteDoc mNoteDoc;
    private SpenPageDoc mPageDoc;
    private SpenDirectView mCanvas;
    private SpenSettingBrushLayout mBrushLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_file);
        mFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);

        RelativeLayout canvasLayout = (RelativeLayout) findViewById(R.id.canvas_layout);
        mCanvas = new SpenDirectView(this);
        mCanvas.setId(R.id.canvas);
        canvasLayout.addView(mCanvas, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCanvas.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, ACTION_STROKE);
        mCanvas.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Opens the page once, on the first layout where width and height are both
                // positive; later layout changes keep the existing page size. A 1080x1920 layout
                // gives a 1080x1920 note.
                if (mNoteDoc == null && right > left && bottom > top) {
                    openPage(right - left, bottom - top);
                }
            }
        });

        // The brush layout is tied to canvasLayout and, through setCanvasView, to mCanvas, so its
        // settings apply to this canvas.
        mBrushLayout = new SpenSettingBrushLayout(this, canvasLayout);
        ((ViewGroup) findViewById(R.id.setting_layout)).addView(mBrushLayout);
        mBrushLayout.setCanvasView(mCanvas);
        mBrushLayout.setVisibility(View.VISIBLE);

        // The spoid's tap on the canvas gives the pen the colour under the finger.
        mCanvas.setColorPickerListener((color, x, y) -> {
            // Writes the changed info back through setInfo so the layout applies the picked
            // colour.
            SpenSettingPenInfo pen = mBrushLayout.getInfo();
            pen.color = color;
            mBrushLayout.setInfo(pen);
        });
        // The eraser settings' Clear all empties the page.
        mBrushLayout.setEraserListener(() -> {
            // Does nothing before the page exists; update redraws the canvas once the objects are
            // removed.
            if (mPageDoc != null) {
                for (SpenObjectBase object : mPageDoc.getObjectList(ALL_OBJECTS)) {
                    mPageDoc.removeObject(object);
                }
                mCanvas.update();
            }
        });

        findViewById(R.id.eraser).setOnClickListener(v -> mBrushLayout.setEraserPen());
        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    /**
     * Gives the page a white background and, when a file was passed in, sets the decoded image as
     * the background image before setPageDoc shows the page on the canvas.
     */
    private void openPage(int width, int height) {
        mNoteDoc = new SpenNoteDoc(width, height);
        mPageDoc = mNoteDoc.appendPage();
        mPageDoc.setBackgroundColor(Color.WHITE);
        if (mFilePath != null) {
            mPageDoc.setBackgroundImage(BitmapFactory.decodeFile(mFilePath));
        }
        mCanvas.setPageDoc(mPageDoc, true);
    }

    /**
     * Returns early until the page exists. A new drawing gets a time-based name in the form
     * yyyyMMdd_HHmmss.png in the drawings folder, and the path is kept so that repeat saves
     * overwrite the same file.
     */
    private void save() {
        if (mPageDoc == null) {
            return;
        }
        if (mFilePath == null) {
            String title = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString();
            mFilePath = new File(MainActivity.getDrawingsDir(this), title + ".png").getPath();
        }
        // Captures the page at scale 1.0, which matches the view size the note was made with; PNG
        // is lossless, so the quality value of 100 has no effect.
        Bitmap image = mCanvas.capturePage(1.0f);
        try (FileOutputStream out = new FileOutputStream(mFilePath)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure no result is set, but the path chosen above stays in mFilePath.
            return;
        }
        File file = new File(mFilePath);
        SpenSettingPenInfo pen = mCanvas.getPenSettingInfo();
        // Removes the last four characters, the length of ".png", so "sketch.png" gives the title
        // "sketch".
        String title = file.getName().substring(0, file.getName().length() - ".png".length());
        // The result reaches the caller only when the activity finishes, because save does not
        // finish it; the pen-selected extra is false whenever the pen name contains "Eraser".
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_FILE_PATH, mFilePath)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_EDITED_TIME, MainActivity.formatTime(file.lastModified()))
                .putExtra(EXTRA_BG_COLOR, mPageDoc.getBackgroundColor())
                .putExtra(EXTRA_PEN_SELECTED, !pen.name.contains("Eraser"))
                .putExtra(EXTRA_PEN_TITLE, pen.name));
    }

    @Override
    protected void onDestroy() {
        mBrushLayout.close();
        mCanvas.close();
        // mNoteDoc is null if the canvas never got a size, hence the check before closing it.
        if (mNoteDoc != null) {
            mNoteDoc.close();
        }
        super.onDestroy();
    }
}
