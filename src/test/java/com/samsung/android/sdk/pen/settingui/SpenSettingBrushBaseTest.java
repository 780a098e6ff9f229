/*
 * Checks the size rules of the pen setting base through a SpenSettingPenLayout on a live
 * Robolectric activity. They cover rescaling a pen size for a new canvas, either by its place on
 * the slider or by snapping to the nearest level, and clamping a saved size to the scaled range.
 * They also cover the alpha given to a marker's color and taking the canvas size from the display.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The size rules of the pen setting views: sizes are units of a 360-unit screen scaled to the canvas. */
@RunWith(RobolectricTestRunner.class)
public class SpenSettingBrushBaseTest {
    private static final String PEN = "com.samsung.android.sdk.pen.pen.preload.";
    private SpenSettingBrushBase base;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SpenSettingPenLayout serves as the concrete SpenSettingBrushBase, rebuilt before each
        // test.
        base = new SpenSettingPenLayout(activity, "", new RelativeLayout(activity));
    }

    @Test
    public void aNewCanvasKeepsThePenAtTheSameSliderPlace() {
        // min 1 and max 11 units: 24 px on 1440 is 6 units, halfway, so 12 px on 720
        assertEquals(12, base.updatePenSize(1440, 24, 720, 1, 11), 0.01f);
        // 3 px on 1440 is below the 1-unit minimum of 4 px (1440 / 360), so it takes the bottom
        // slider place, 1 unit, which is 2 px on 720.
        assertEquals(2, base.updatePenSize(1440, 3, 720, 1, 11), 0.01f);
        // 44 px on 1440 is 11 units, the maximum, so it becomes 22 px on 720.
        assertEquals(22, base.updatePenSize(1440, 44, 720, 1, 11), 0.01f);
    }

    @Test
    public void aNewCanvasKeepsThePenOnItsLevel() {
        // levels 4, 14, 24, 34, 44 px on 1440 are 2, 7, 12, 17, 22 px on 720: 24 is level 2
        assertEquals(12, base.updatePenSizeByLevel(1440, 24, 720, 1, 11, 5), 0.01f);
        assertEquals(22, base.updatePenSizeByLevel(1440, 44, 720, 1, 11, 5), 0.01f);
        // 4 px is the bottom level, so it maps to the bottom level on 720, 2 px.
        assertEquals(2, base.updatePenSizeByLevel(1440, 4, 720, 1, 11, 5), 0.01f);
        // a size above the top level stays on the top level
        assertEquals(22, base.updatePenSizeByLevel(1440, 50, 720, 1, 11, 5), 0.01f);
    }

    @Test
    public void savedSizesAreClampedToTheScaledRangeAndMarkersKeepTheirAlpha() {
        SpenSettingPenInfo pencil = new SpenSettingPenInfo();
        pencil.name = PEN + "Pencil3";
        // 100 is far above the largest size, so selecting this pen clamps it.
        pencil.size = 100;
        SpenSettingPenInfo marker = new SpenSettingPenInfo();
        marker.name = PEN + "Marker";
        marker.color = 0xFF112233;
        base.setInfoList(Arrays.asList(pencil, marker));
        base.selectPen(PEN + "Pencil3");
        // the shorter display side is 320 px and the pen's largest size 20 units
        assertEquals(Math.round(320 * 20 / 360f), base.mSettingInfo.size, 0);
        base.selectPen(PEN + "Marker");
        // The marker keeps its RGB while its alpha byte becomes 0x4C.
        assertEquals(0x4C112233, base.mSettingInfo.color);
    }

    @Test
    @Config(qualifiers = "w380dp-h640dp-xxxhdpi")
    public void aCanvasOf1520IsTakenAs1440() {
        assertEquals(1440, base.calculateCanvasSize());
    }
}
