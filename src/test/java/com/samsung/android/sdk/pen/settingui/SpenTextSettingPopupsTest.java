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
    private static final int SELECTED = 0xFFFE4702;

    private Activity activity;
    private Button anchor;
    private final int[] taken = {-1};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    private static ArrayList<String> items(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static AbsListView listOf(SPenDropdownView dropdown) {
        return (AbsListView) ((ViewGroup) dropdown.window.getContentView()).getChildAt(0);
    }

    /** Checks each row's text and that only the current one has the selection colour, then takes a row. */
    private void showsAndTakes(SPenDropdownView dropdown, String... expected) {
        AbsListView list = listOf(dropdown);
        assertTrue(dropdown.window.isShowing());
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(
                    i == 0 && expected[0].equals("Sans") ? com.samsung.android.spen.R.id.text1 : android.R.id.text1);
            assertEquals(expected[i], row.getText().toString());
            assertEquals(i == 1 ? SELECTED : 0xFF000000, row.getCurrentTextColor());
        }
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
        showsAndTakes(dropdown, "8", "10", "12");
    }
}
