/*
 * Robolectric tests for SpenSettingBrushLayout, the brush setting panel added to a RelativeLayout
 * inside a started activity. A fake canvas records the pen info and the tool-type actions the
 * layout hands it, so each assertion reads canvas.info or canvas.actions rather than the layout's
 * own state. Tests drive the panel as a user would: they open the brush popup, tap pens in its
 * list, click colour buttons, and call the seek bar listener and the colour picker dialog
 * directly. They idle the main looper where setup may be posted. The preference tests save, clear
 * the views and build a new layout, which also replaces the canvas field.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.spen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpenSettingBrushLayoutTest {
    /**
     * Pen names are this prefix plus a short name; list item tags and info.name both use the full
     * string.
     */
    private static final String PEN = "com.samsung.android.sdk.pen.pen.preload.";

    /** A canvas that keeps the pen info and the tool actions it is given. */
    static class Canvas implements SpenSettingViewInterface, SpenSettingViewPenInterface {
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        final Map<Integer, Integer> actions = new HashMap<>();

        public void setPenSettingInfo(SpenSettingPenInfo info) { this.info = new SpenSettingPenInfo(info); }
        public SpenSettingPenInfo getPenSettingInfo() { return new SpenSettingPenInfo(info); }
        public void setBackgroundColorChangeListener(Object caller, SpenBackgroundColorChangeListener l) { }
        public void setToolTypeAction(int toolType, int action) { actions.put(toolType, action); }
        /**
         * A tool type with no recorded action reads as 1. The spoid test relies on this value
         * being put back after the picker hides.
         */
        public int getToolTypeAction(int toolType) { return actions.getOrDefault(toolType, 1); }
        /**
         * The fixed size here is 320 x 480; the size test's expected value uses 320 as the shorter
         * side.
         */
        public int getCanvasWidth() { return 320; }
        public int getCanvasHeight() { return 480; }
        public void closeControl() { }
    }

    private Activity activity;
    private RelativeLayout canvasLayout;
    private SpenSettingBrushLayout layout;
    private Canvas canvas;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvasLayout = new RelativeLayout(activity);
        activity.setContentView(canvasLayout);
        layout = newLayout();
    }

    /**
     * Each call installs a new Canvas in the field, so assertions made after a rebuild read the
     * newest canvas. Idling the looper runs work the layout posts while it attaches.
     */
    private SpenSettingBrushLayout newLayout() {
        SpenSettingBrushLayout brushLayout = new SpenSettingBrushLayout(activity, canvasLayout);
        canvasLayout.addView(brushLayout);
        brushLayout.setVisibility(View.VISIBLE);
        canvas = new Canvas();
        brushLayout.setCanvasView(canvas);
        ShadowLooper.idleMainLooper();
        return brushLayout;
    }

    /**
     * Depth-first search in pre-order that returns the root itself if it matches, otherwise the
     * first match among the descendants, or null if none match.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends a single ACTION_UP at the view's centre, with no ACTION_DOWN first.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** Opens the brush popup of the current pen and taps the named pen in its pen list. */
    private void choosePen(String name) {
        layout.showBrushPenSettingPopup();
        ShadowLooper.idleMainLooper();
        // The pen list is searched under canvasLayout, so the popup must be shown inside it before
        // the tap.
        tap(find(canvasLayout, SpenBrushPenTypeListView.class).findViewWithTag(PEN + name));
    }

    @Test
    public void listsThePensAndStartsOnTheFirst() {
        List<Object> names = Arrays.asList(PEN + "WaterColorBrush", PEN + "OilBrush3", PEN + "BrushPen",
                PEN + "Pencil3", PEN + "Crayon2", PEN + "AirBrushPen", PEN + "Marker2");
        // The layout's pen list order is the order the popup shows, and the first entry becomes
        // the canvas pen at start.
        assertEquals(names, new ArrayList<Object>(layout.getPenList()));
        layout.showBrushPenSettingPopup();
        ShadowLooper.idleMainLooper();
        SpenBrushPenTypeListView penList = find(canvasLayout, SpenBrushPenTypeListView.class);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < penList.getChildCount(); i++) {
            shown.add(penList.getChildAt(i).getTag());
        }
        assertEquals(names, shown);
        assertEquals(PEN + "WaterColorBrush", canvas.info.name);
    }

    @Test
    public void aPenListMadeWithOnlyAContextListsThePens() {
        // A list built from the context alone lists the same pens in the same order.
        SpenBrushPenTypeListView penList = new SpenBrushPenTypeListView(activity);
        assertEquals(layout.getPenList().size(), penList.getChildCount());
        assertEquals(PEN + "WaterColorBrush", penList.getChildAt(0).getTag());
    }

    @Test
    public void choosingAPenTypeGivesItToTheCanvas() {
        choosePen("AirBrushPen");
        assertEquals(PEN + "AirBrushPen", canvas.info.name);
        assertEquals(20.0f, canvas.info.size, 0.01f);
    }

    @Test
    public void theSizeBarSetsTheSizeUpToTheScaledMaximum() {
        layout.showBrushPenSettingPopup();
        ShadowLooper.idleMainLooper();
        SeekBar sizeBar = find(canvasLayout, SpenBrushPenBaseLayout.SeekbarView.class).mSeekBar;
        // Calls the listener directly with progress 100 as a user change. By the comment below,
        // the expected size is 320 * 20 / 360 ≈ 17.78.
        shadowOf(sizeBar).getOnSeekBarChangeListener().onProgressChanged(sizeBar, 100, true);
        // the display's shorter side is 320 px and the pen's largest size 20 units of 360
        assertEquals(320 * 20 / 360.0f, canvas.info.size, 0.01f);
    }

    @Test
    public void theEraserReplacesThePenAndColourLeavesIt() {
        // The eraser takes the pen name, and a colour click then restores the brush pen
        // (WaterColorBrush) with that colour.
        layout.setEraserPen();
        assertEquals(PEN + "Eraser", canvas.info.name);
        activity.findViewById(R.id.brush_color_1_1_3).performClick();
        assertEquals(PEN + "WaterColorBrush", canvas.info.name);
        assertEquals(0xFFE53935, canvas.info.color);
    }

    @Test
    public void thePickerPopupAppliesItsColour() {
        activity.findViewById(R.id.brush_color_picker_btn).performClick();
        // The picker is the most recently shown dialog; apply() pushes its current colour to the
        // canvas.
        SpenColorPickerPopup picker = (SpenColorPickerPopup) ShadowDialog.getLatestDialog();
        picker.setCurrentColor(0xFF123456);
        picker.apply();
        assertEquals(0xFF123456, canvas.info.color);
    }

    @Test
    public void theSpoidPicksFromTheCanvasUntilItIsHidden() {
        activity.findViewById(R.id.brush_color_picker_btn).performClick();
        SpenColorPickerPopup picker = (SpenColorPickerPopup) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.color_picker_spuitBtn_view).performClick();
        assertEquals(true, layout.isColorPickerVisible());
        // While the spoid is active, tool type 2 is set to action 5.
        assertEquals(Integer.valueOf(5), canvas.actions.get(2));
        SpenSettingPenInfo picked = new SpenSettingPenInfo(layout.getInfo());
        picked.color = 0xFF00AA00;
        // Stands in for a colour picked from the canvas by handing the layout a copy of its info
        // with a new colour.
        layout.setInfo(picked);
        layout.hideColorPicker();
        assertEquals(Integer.valueOf(1), canvas.actions.get(2));
        assertEquals(0xFF00AA00, canvas.info.color);
    }

    @Test
    public void savedPreferencesComeBackInANewLayout() {
        choosePen("Pencil3");
        activity.findViewById(R.id.brush_color_1_1_7).performClick();
        layout.savePreferences();
        // Clearing the views and building a new layout simulates a new session that reads the
        // saved preferences.
        canvasLayout.removeAllViews();
        newLayout();
        assertEquals(PEN + "Pencil3", canvas.info.name);
        assertEquals(0xFF1E88E5, canvas.info.color);
    }

    @Test
    public void aPenNotUsedInASessionKeepsItsSavedSettings() {
        choosePen("Pencil3");
        activity.findViewById(R.id.brush_color_1_1_7).performClick();
        choosePen("Marker2");
        layout.savePreferences();
        canvasLayout.removeAllViews();
        // A second session saves without touching Pencil3; the check below shows that this save
        // keeps Pencil3's earlier colour.
        newLayout().savePreferences();
        canvasLayout.removeAllViews();
        // The layout field is reassigned so that choosePen opens the third layout's popup.
        layout = newLayout();
        choosePen("Pencil3");
        assertEquals(0xFF1E88E5, canvas.info.color);
    }

    @Test
    public void thePickerOpensAgainAfterThePopupsAreDismissed() {
        activity.findViewById(R.id.brush_color_picker_btn).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        layout.dismissBrushPenSettingPopup();
        activity.findViewById(R.id.brush_color_picker_btn).performClick();
        // After the popups are dismissed, the button opens a new picker dialog instead of the old
        // one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPreviewWithoutAPenDrawsNothing() {
        // Passes if drawing a preview with no pen set onto a 10 x 10 bitmap throws nothing.
        new SpenBrushPreview(activity).draw(new android.graphics.Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
