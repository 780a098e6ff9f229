/*
 * Opens the text setting dropdowns for font size, font name and alignment, plus the font colour
 * popup, on a button inside a bare Robolectric activity. Each test checks what the popup shows and
 * what its listener reports. The dropdown tests share showsAndTakes, which reads the rows through
 * the list adapter and checks that only the entry passed to show carries the selection colour. It
 * then clicks row 2 and expects the popup to close with that position in the shared taken slot.
 * The colour test walks the popup's views down to the palette and clicks one swatch.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenTextSettingPopupsTest {
    /**
     * The selection colour handed to each dropdown; every other row is expected in opaque black.
     */
    private static final int SELECTED = 0xFFFE4702;

    private Activity activity;
    private Button anchor;
    /**
     * Position reported by the dropdown listener, or -1 until a row is taken.
     */
    private final int[] taken = {-1};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        // Lets queued main-thread work run before the tests show popups against the anchor.
        ShadowLooper.idleMainLooper();
    }

    private static ArrayList<String> items(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static AbsListView listOf(SPenDropdownView dropdown) {
        // Relies on the window's content view holding the list as its first child; a layout change
        // there breaks every dropdown test.
        return (AbsListView) ((ViewGroup) dropdown.window.getContentView()).getChildAt(0);
    }

    /** Checks each row's text and that only the current one has the selection colour, then takes a row. */
    private void showsAndTakes(SPenDropdownView dropdown, int textId, String... expected) {
        AbsListView list = listOf(dropdown);
        assertTrue(dropdown.window.isShowing());
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            assertEquals(expected[i], row.getText().toString());
            // Row 1 is the value every caller passes to show, so it alone carries the selection
            // colour.
            assertEquals(i == 1 ? SELECTED : 0xFF000000, row.getCurrentTextColor());
        }
        // Clicks the third row with a null view; the dropdown must both report position 2 and
        // dismiss itself.
        list.performItemClick(null, 2, 2);
        assertEquals(2, taken[0]);
        assertFalse(dropdown.window.isShowing());
    }

    @Test
    public void fontSizeDropdownShowsTheSizesAndReportsTheOneTaken() {
        SPenDropdownFontSize dropdown = new SPenDropdownFontSize(anchor, items("8", "10", "12"), 200, 300,
                new Rect(0, 0, 320, 480), SELECTED);
        dropdown.setOnItemSelectListner(position -> taken[0] = position);
        dropdown.show(anchor, "10");
        showsAndTakes(dropdown, android.R.id.text1, "8", "10", "12");
    }

    @Test
    public void fontNameDropdownShowsTheFontsAndReportsTheOneTaken() {
        SPenDropdownFontName dropdown = new SPenDropdownFontName(anchor, items("Sans", "Serif", "Mono"), 200, 300,
                new Rect(0, 0, 320, 480), SELECTED);
        dropdown.setOnItemSelectListner(position -> taken[0] = position);
        dropdown.show(anchor, "Serif");
        showsAndTakes(dropdown, com.samsung.android.spen.R.id.text1, "Sans", "Serif", "Mono");
    }

    @Test
    public void alignDropdownShowsTheAlignmentsAndReportsTheOneTaken() {
        SPenDropdownAlign dropdown = new SPenDropdownAlign(anchor, items("left", "center", "right", "justify"),
                200, 300, "center", new Rect(0, 0, 320, 480), SELECTED);
        dropdown.setOnItemSelectListner(position -> taken[0] = position);
        dropdown.show(anchor, "center");
        AbsListView grid = (AbsListView) ((ViewGroup) dropdown.window.getContentView()).getChildAt(0);
        assertTrue(dropdown.window.isShowing());
        assertEquals(4, grid.getAdapter().getCount());
        // Alignment cells carry no visible text, so the name is checked through the content
        // description of index 2.
        assertEquals("Align right", grid.getAdapter().getView(2, null, grid).getContentDescription());
        grid.performItemClick(null, 2, 2);
        assertEquals(2, taken[0]);
        assertFalse(dropdown.window.isShowing());
    }

    @Test
    public void fontColorPopupShowsThePaletteAndReportsTheColourTaken() {
        SpenTextFontColorPopup popup = new SpenTextFontColorPopup(activity, anchor, 0xFF000000);
        final Object[] chosen = new Object[3];
        popup.setColorChangeListener((color, index, description) -> {
            chosen[0] = color;
            chosen[1] = index;
            chosen[2] = description;
        });
        popup.show(anchor);
        assertTrue(popup.isShowing());
        ViewGroup palette = find((ViewGroup) popup.getContentView(), SpenPenColorView.class);
        // First palette row, third cell. The cell is a group whose first child takes the click,
        // and the listener then gets the colour, index 2 and the name.
        ViewGroup red = (ViewGroup) ((ViewGroup) palette.getChildAt(0)).getChildAt(2);
        red.getChildAt(0).performClick();
        assertEquals(0xFFE53935, chosen[0]);
        assertEquals(2, chosen[1]);
        assertEquals("Red", chosen[2]);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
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
}
