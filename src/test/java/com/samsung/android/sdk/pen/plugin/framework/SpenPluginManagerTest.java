/*
 * Checks plugin discovery and loading. The plugin manager singleton lists plugins by type ("Pen",
 * "Recognizer"). It loads one pen from the info found by its full dotted name and unloads it
 * again. SpenPenManager, built from the same context, lists pen infos, creates and destroys pens
 * by name or by info, and is closed at the end.
 */
package com.samsung.android.sdk.pen.plugin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.pen.preload.AirBrushPen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenPluginManagerTest {
    /**
     * Package prefix of the preloaded pens; a full pen name is this prefix plus the class name,
     * just as the first test joins packageName and canonicalClassName with a dot.
     */
    private static final String PEN = "com.samsung.android.sdk.pen.pen.preload.";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheInstalledPensAndLoadsAirBrushPenByName() throws Exception {
        SpenPluginManager manager = SpenPluginManager.getInstance(context);
        List<String> names = new ArrayList<>();
        for (SpenPluginInfo info : manager.getPluginList("Pen")) {
            names.add(info.packageName + "." + info.canonicalClassName);
        }
        // An exact count: adding or removing a registered pen plugin changes it.
        assertEquals(21, names.size());
        assertTrue(names.contains(PEN + "Marker") && names.contains(PEN + "Eraser") && names.contains(PEN + "MagicPen"));
        assertEquals("SpenRecognizerPlugin", manager.getPluginList("Recognizer").get(0).canonicalClassName);

        // getPluginInfo takes the full dotted name. loadPlugin returns an Object, hence the cast,
        // and the loaded object is handed back to unloadPlugin at the end.
        SpenPenInterface pen = (SpenPenInterface) manager.loadPlugin(context, manager.getPluginInfo(PEN + "AirBrushPen"), "");
        assertTrue(pen instanceof AirBrushPen);
        pen.setSize(12.5f);
        pen.setColor(0x80FF0000);
        assertEquals(12.5f, pen.getSize(), 0);
        assertEquals(0x80FF0000, pen.getColor());
        manager.unloadPlugin(pen);
    }

    @Test
    public void penManagerCreatesThePensItLists() throws Exception {
        SpenPenManager manager = new SpenPenManager(context);
        List<SpenPenInfo> pens = manager.getPenInfoList();
        // The info list is ordered, and WaterColorBrush is expected first.
        assertEquals(PEN + "WaterColorBrush", pens.get(0).className);

        SpenPen airBrush = manager.createPen(PEN + "AirBrushPen");
        airBrush.setSize(30);
        assertEquals(30, airBrush.getSize(), 0);
        manager.destroyPen(airBrush);

        // a pen without a class of its own keeps its settings and is drawn by the engine by name
        SpenPen marker = manager.createPen(pens.get(6));
        marker.setSize(7);
        assertEquals(7, marker.getSize(), 0);
        assertTrue(marker.getPenAttribute(1));
        try {
            // Quill is not a listed pen, so createPen by name is expected to throw
            // ClassNotFoundException; reaching fail() means it returned a pen.
            manager.createPen(PEN + "Quill");
            fail();
        } catch (ClassNotFoundException expected) {
        }
        manager.close();
    }
}
