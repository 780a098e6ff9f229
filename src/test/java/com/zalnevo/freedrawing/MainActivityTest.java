/*
 * Tests the drawing grid of MainActivity against three PNG files written to the drawings folder
 * before each test. It checks how the grid lists and titles them. It checks how select mode moves
 * items between NONE, READY and SELECTED through the adapter. It also checks that delete removes
 * files and items in order, stops at the first missing file, and leaves the grid out of select
 * mode.
 */
package com.zalnevo.freedrawing;

import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File mDir;

    @Before
    public void saveDrawings() throws Exception {
        // Taken from the activity's own helper, so the test writes into the same folder the grid
        // lists.
        mDir = MainActivity.getDrawingsDir(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"MyLongDrawing1", "cat", "dog"}) {
            try (FileOutputStream out = new FileOutputStream(new File(mDir, name + ".png"))) {
                // An 8x8 blank bitmap is enough to give each name a valid PNG.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static CustomAdapter adapter(MainActivity activity) {
        return (CustomAdapter) ((GridView) activity.findViewById(R.id.grid)).getAdapter();
    }

    private static void tapItem(MainActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Passes the child at the same index, which matches while all items are on screen; the
        // looper then runs so that posted work takes effect.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void gridListsSavedDrawingsWithLongTitlesCut() {
        MainActivity activity = start();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(3, grid.getCount());
        TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.fileName);
        // The 14-character name is cut to its first ten characters plus "...", while "cat" is
        // short and kept whole.
        assertEquals("MyLongDraw...", title.getText().toString());
        assertEquals("cat", ((ImageItem) grid.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void selectModeTogglesItemsAndCancelClearsThem() {
        MainActivity activity = start();
        CustomAdapter adapter = adapter(activity);
        tapItem(activity, 0);
        // Before select mode, a tap leaves the item NONE.
        assertEquals(ImageItem.SELECT_STATE.NONE, adapter.isSelectedItem(0));

        activity.findViewById(R.id.select).performClick();
        // Turning select mode on moves item 0 from NONE to READY without any tap.
        assertEquals(ImageItem.SELECT_STATE.READY, adapter.isSelectedItem(0));
        tapItem(activity, 1);
        assertEquals(ImageItem.SELECT_STATE.SELECTED, adapter.isSelectedItem(1));
        assertEquals(1, adapter.getSelectedList().size());
        // A second tap toggles the item back to READY and drops it from the selected list.
        tapItem(activity, 1);
        assertEquals(ImageItem.SELECT_STATE.READY, adapter.isSelectedItem(1));
        assertTrue(adapter.getSelectedList().isEmpty());

        tapItem(activity, 2);
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(ImageItem.SELECT_STATE.NONE, adapter.isSelectedItem(2));
        assertTrue(adapter.getSelectedList().isEmpty());
    }

    @Test
    public void deleteRemovesSelectedDrawingsAndStopsAtAMissingFile() {
        MainActivity activity = start();
        CustomAdapter adapter = adapter(activity);
        activity.findViewById(R.id.select).performClick();
        tapItem(activity, 1);
        activity.findViewById(R.id.delete).performClick();
        // With cat gone, MyLongDrawing1 is at position 0 and dog at 1, which the steps below rely
        // on.
        assertEquals(2, adapter.getCount());
        assertFalse(new File(mDir, "cat.png").exists());
        assertEquals(activity.getString(R.string.drawings_deleted), message(activity));

        // "dog" is selected first and its file is gone: nothing after it is deleted
        activity.findViewById(R.id.select).performClick();
        tapItem(activity, 1);
        tapItem(activity, 0);
        // Deleting dog's file outside the grid makes the first selected item fail.
        assertTrue(new File(mDir, "dog.png").delete());
        activity.findViewById(R.id.delete).performClick();
        assertEquals(activity.getString(R.string.delete_failed), message(activity));
        assertEquals(2, adapter.getCount());
        assertTrue(new File(mDir, "MyLongDrawing1.png").exists());
        // Even after the failure, select mode ends and the items return to NONE.
        assertEquals(ImageItem.SELECT_STATE.NONE, adapter.isSelectedItem(0));
    }
}
