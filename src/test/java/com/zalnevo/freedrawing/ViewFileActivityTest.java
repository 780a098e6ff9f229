/*
 * Tests ViewFileActivity, the drawing screen, with native graphics so that saved PNGs and captures
 * hold real pixels. The grid tests play the full round trip by hand. The grid starts the screen,
 * drawAndSave draws a red stroke, saves and goes back, and the result is returned to the grid,
 * whose item is then checked on disk. The other tests drive the screen alone: result extras for
 * pen and eraser, the spoid colour pick, clear all, and the mark drawn over the chosen swatch.
 */
package com.zalnevo.freedrawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.samsung.android.sdk.pen.engine.SpenDirectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewFileActivityTest {

    /** Runs the drawing screen that the grid started: a red drag across its canvas at y, save, back. */
    private static void drawAndSave(MainActivity grid, float y) {
        // Consumes the intent the grid just started, so the caller must click new_drawing or an
        // item first.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ActivityController<ViewFileActivity> controller = Robolectric.buildActivity(ViewFileActivity.class, intent).setup();
        ViewFileActivity screen = controller.get();
        // Looks the red swatch up by its id name at run time, the same view the other tests reach
        // through R.id.brush_color_1_1_3.
        screen.findViewById(screen.getResources().getIdentifier("brush_color_1_1_3", "id", screen.getPackageName())).performClick();
        drag(screen.findViewById(R.id.canvas), y);
        screen.findViewById(R.id.save).performClick();
        // Back after save finishes the screen. The controller teardown and receiveResult then do
        // the work of the activity stack.
        screen.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(grid).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A finger's drag across the canvas at y. */
    private static void drag(View canvas, float y) {
        long t = SystemClock.uptimeMillis();
        // Three finger events make a straight horizontal stroke from x 10 to 10 short of the right
        // edge, with a point at mid width between them.
        canvas.dispatchTouchEvent(Start.Run.touch(t, MotionEvent.ACTION_DOWN, 10, y));
        canvas.dispatchTouchEvent(Start.Run.touch(t, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f, y));
        canvas.dispatchTouchEvent(Start.Run.touch(t, MotionEvent.ACTION_UP, canvas.getWidth() - 10, y));
    }

    @Test
    public void aNewDrawingIsSavedAndShownInTheGrid() {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid.findViewById(R.id.new_drawing).performClick();
        drawAndSave(grid, 200);

        GridView gridView = (GridView) grid.findViewById(R.id.grid);
        assertEquals(1, gridView.getCount());
        ImageItem item = (ImageItem) gridView.getItemAtPosition(0);
        Bitmap png = BitmapFactory.decodeFile(item.getFilePath());
        // y 5 lies above the stroke at 200 and stays white, while the pixel on the stroke is red.
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() / 2, 5));
        assertEquals(0xFFE53935, png.getPixel(png.getWidth() / 2, 200));
    }

    @Test
    public void reopeningAndSavingUpdatesTheSameItem() throws Exception {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid.findViewById(R.id.new_drawing).performClick();
        drawAndSave(grid, 100);
        GridView gridView = (GridView) grid.findViewById(R.id.grid);
        ImageItem item = (ImageItem) gridView.getItemAtPosition(0);
        Bitmap first = item.getImage();
        // Zeroing the file time lets the test check below that saving again rewrote the file.
        assertTrue(new File(item.getFilePath()).setLastModified(0));

        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        drawAndSave(grid, 200);
        assertEquals(1, gridView.getCount());
        // The same item object holds a new bitmap, so the grid updates the item in place instead
        // of adding one, and only one file exists.
        assertNotSame(first, item.getImage());
        Bitmap png = BitmapFactory.decodeFile(item.getFilePath());
        // The earlier stroke at 100 survives, so reopening loaded the saved drawing before the new
        // stroke was added.
        assertEquals(0xFFE53935, png.getPixel(png.getWidth() / 2, 100));
        assertEquals(0xFFE53935, png.getPixel(png.getWidth() / 2, 200));
        assertTrue(new File(item.getFilePath()).lastModified() > 0);
        assertEquals(1, MainActivity.getDrawingsDir(grid).listFiles().length);
    }

    @Test
    public void aDrawingSavedWithTheEraserSaysThePenIsNotSelected() {
        ViewFileActivity screen = Robolectric.buildActivity(ViewFileActivity.class).setup().get();
        screen.findViewById(R.id.save).performClick();
        // A fresh screen reports a pen as selected.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(ViewFileActivity.EXTRA_PEN_SELECTED, false));

        // Choosing the eraser clears the pen flag, the title then ends in Eraser, and the
        // background is reported white.
        screen.findViewById(R.id.eraser).performClick();
        screen.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.getBooleanExtra(ViewFileActivity.EXTRA_PEN_SELECTED, true));
        assertTrue(result.getStringExtra(ViewFileActivity.EXTRA_PEN_TITLE).endsWith("Eraser"));
        assertEquals(Color.WHITE, result.getIntExtra(ViewFileActivity.EXTRA_BG_COLOR, 0));
    }

    @Test
    public void theSpoidGivesThePenTheColourUnderTheFinger() {
        ViewFileActivity screen = Robolectric.buildActivity(ViewFileActivity.class).setup().get();
        SpenDirectView canvas = (SpenDirectView) screen.findViewById(R.id.canvas);
        screen.findViewById(R.id.brush_color_1_1_3).performClick();
        drag(canvas, 200);
        // A different swatch is chosen so that the red picked by the spoid is a change the assert
        // can see.
        screen.findViewById(R.id.brush_color_1_1_7).performClick();

        screen.findViewById(R.id.brush_color_picker_btn).performClick();
        // The spoid button is in the colour picker dialog, reached as the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_spuitBtn_view).performClick();
        long t = SystemClock.uptimeMillis();
        // Tapping on the stroke picks its colour into the pen settings.
        canvas.dispatchTouchEvent(Start.Run.touch(t, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, 200));
        canvas.dispatchTouchEvent(Start.Run.touch(t, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, 200));
        assertEquals(0xFFE53935, canvas.getPenSettingInfo().color);
    }

    @Test
    public void clearAllEmptiesThePage() {
        ViewFileActivity screen = Robolectric.buildActivity(ViewFileActivity.class).setup().get();
        SpenDirectView canvas = (SpenDirectView) screen.findViewById(R.id.canvas);
        drag(canvas, 200);
        screen.findViewById(R.id.eraser).performClick();
        screen.findViewById(R.id.eraser).performClick();
        screen.findViewById(R.id.clear_all).performClick();
        // Both the object count and the captured pixel on the stroke are checked, so the page must
        // be empty in the document and in what is drawn.
        assertEquals(0, canvas.getPageDoc().getObjectCount(true));
        assertEquals(Color.WHITE, canvas.capturePage(1.0f).getPixel(canvas.getWidth() / 2, 200));
    }

    @Test
    public void theChosenColourStaysVisibleUnderItsMark() {
        ViewFileActivity screen = Robolectric.buildActivity(ViewFileActivity.class).setup().get();
        View red = screen.findViewById(R.id.brush_color_1_1_3);
        red.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the mark's animation
        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        red.getLocationInWindow(at);
        // The swatch centre is sampled from a full-window draw, so the mark over it must leave its
        // colour visible there.
        assertEquals(0xFFE53935, shot.getPixel(at[0] + red.getWidth() / 2, at[1] + red.getHeight() / 2));
    }
}
