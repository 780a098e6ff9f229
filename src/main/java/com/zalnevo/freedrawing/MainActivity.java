/*
 * Shows the saved drawings as a grid and opens an existing or new drawing in ViewFileActivity.
 * When a drawing comes back saved, it adds a grid item or refreshes the existing one. onCreate
 * loads every PNG of the drawings folder into the CustomAdapter. The message line says whether
 * there are drawings, that some were deleted, or that deletion failed. The adapter also holds the
 * selection state that the grid click and the select, delete and cancel buttons work on.
 */
package com.zalnevo.freedrawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnevo.freedrawing.utils.FileListener;

import java.io.File;
import java.util.Arrays;

/**
 * The app's start: a grid of the drawings saved in the drawings folder.
 */
public class MainActivity extends Activity implements FileListener, DrawingSavingListener {

    /**
     * Lets onActivityResult tell that a result belongs to a drawing started by openDrawing.
     */
    private static final int REQUEST_DRAWING = 1;

    private CustomAdapter mAdapter;
    private TextView mMessage;

    /**
     * mkdirs runs on every lookup, so the folder exists before it is listed or written into; it
     * changes nothing when the folder is already there.
     */
    public static File getDrawingsDir(Context context) {
        File dir = new File(context.getFilesDir(), "drawings");
        dir.mkdirs();
        return dir;
    }

    public static String formatTime(long time) {
        return DateFormat.format("yyyy-MM-dd HH:mm", time).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMessage = (TextView) findViewById(R.id.message);
        mAdapter = new CustomAdapter(this, R.layout.grid_item);

        // Only names ending in .png are loaded, and they are sorted by path, so the grid is
        // ordered by file name.
        File[] files = getDrawingsDir(this).listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(files);
        for (File file : files) {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            // Cuts the extension off for the title, so drawing1.png is shown as drawing1.
            String title = file.getName().substring(0, file.getName().length() - ".png".length());
            mAdapter.addImage(new ImageItem(image, title, formatTime(file.lastModified()), file.getPath(), getResources()));
        }
        mMessage.setText(mAdapter.getDataSize() == 0 ? getString(R.string.no_drawings) : "");

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any state other than NONE means the grid is in selection mode: the tap then
                // flips the item between SELECTED and READY instead of opening it.
                ImageItem.SELECT_STATE state = mAdapter.isSelectedItem(position);
                if (state != ImageItem.SELECT_STATE.NONE) {
                    mAdapter.selectItem(position, state == ImageItem.SELECT_STATE.SELECTED
                            ? ImageItem.SELECT_STATE.READY : ImageItem.SELECT_STATE.SELECTED);
                } else {
                    openDrawing(((ImageItem) mAdapter.getItem(position)).getFilePath());
                }
            }
        });
        // Opens ViewFileActivity with no file path for a new drawing.
        findViewById(R.id.new_drawing).setOnClickListener(v -> openDrawing(null));
        findViewById(R.id.select).setOnClickListener(v -> mAdapter.readySelectAll());
        findViewById(R.id.delete).setOnClickListener(v -> mAdapter.removeSelectedItemList());
        findViewById(R.id.cancel).setOnClickListener(v -> mAdapter.cancelSelectAll());
    }

    private void openDrawing(String filePath) {
        startActivityForResult(new Intent(this, ViewFileActivity.class)
                .putExtra(ViewFileActivity.EXTRA_FILE_PATH, filePath), REQUEST_DRAWING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK changes nothing. Missing extras fall back to background
        // colour 0 and pen selected true.
        if (requestCode == REQUEST_DRAWING && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra(ViewFileActivity.EXTRA_FILE_PATH);
            onSaved(BitmapFactory.decodeFile(filePath), data.getStringExtra(ViewFileActivity.EXTRA_TITLE),
                    data.getStringExtra(ViewFileActivity.EXTRA_EDITED_TIME), filePath,
                    data.getIntExtra(ViewFileActivity.EXTRA_BG_COLOR, 0),
                    data.getBooleanExtra(ViewFileActivity.EXTRA_PEN_SELECTED, true),
                    data.getStringExtra(ViewFileActivity.EXTRA_PEN_TITLE));
        }
    }

    @Override
    public void onSaved(Bitmap img, String title, String editedTime, String filePath, int backBGColor, boolean penSelected, String penTitle) {
        // Items are matched by file path: a drawing already in the grid only gets its bitmap
        // replaced, while a new path is appended and clears the message.
        for (int idx = 0; idx < mAdapter.getDataSize(); ++idx) {
            if (((ImageItem) mAdapter.getItem(idx)).getFilePath().equals(filePath)) {
                mAdapter.updateItem(img, idx);
                return;
            }
        }
        mAdapter.addImage(new ImageItem(img, title, editedTime, filePath, getResources()));
        onFileAdded();
    }

    @Override
    public void onFileAdded() {
        mMessage.setText("");
    }

    @Override
    public void onFileDeleted() {
        mMessage.setText(R.string.drawings_deleted);
    }

    @Override
    public void onListFileDeleted() {
        mMessage.setText(R.string.drawings_deleted);
    }

    @Override
    public void onFileDeleteFail() {
        mMessage.setText(R.string.delete_failed);
    }
}
