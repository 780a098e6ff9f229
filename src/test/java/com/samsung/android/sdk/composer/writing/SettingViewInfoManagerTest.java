/*
 * Checks SettingViewInfoManager built on the application context: the default pens, remover and
 * selection on fresh storage, which changes it keeps and persists so a second manager reads them
 * back, and how values from an older shared-preferences file are taken over. Every manager here is
 * created fresh, so persistence is shown by constructing another one and reading through it. The
 * helper pen finds a preloaded pen by its short name among the manager's list.
 */
package com.samsung.android.sdk.composer.writing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingViewInfoManagerTest {
    /**
     * Prefix of the full names of the preloaded pens.
     */
    private static final String PRELOAD = "com.samsung.android.sdk.pen.pen.preload.";
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Linear search by full name; returns null when no entry matches.
     */
    private SpenSettingPenInfo pen(SettingViewInfoManager manager, String name) {
        for (SpenSettingPenInfo info : manager.getSettingPenInfoList()) {
            if (info.name.equals(PRELOAD + name)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void aFreshSettingStartsFromTheDefaultPens() {
        SettingViewInfoManager manager = new SettingViewInfoManager(mContext);
        // one entry per installed pen, in the order they are installed
        assertEquals(21, manager.getSettingPenInfoList().size());
        assertEquals(PRELOAD + "WaterColorBrush", manager.getSettingPenInfoByIndex(0).name);
        // the first default pen stays selected where it now stands
        assertEquals(PRELOAD + "FountainPen", manager.getSettingPenInfoByIndex(manager.getSettingPenSelectedIndex()).name);
        // Each default pen starts with its own color and size, checked here for Marker and Pencil.
        assertEquals(0x7FFFEB3B, pen(manager, "Marker").color);
        assertEquals(8.0f, pen(manager, "Pencil").size, 0f);
        // remover slot 1 (by area) and the first selection type
        assertEquals(1, manager.getSettingRemoverSelectedIndex());
        assertEquals(0, manager.getSettingSelectionInfo().type);
    }

    @Test
    public void onlyKnownPensAndRemoverSlotsAreKept() {
        SettingViewInfoManager manager = new SettingViewInfoManager(mContext);
        SpenSettingPenInfo unknown = new SpenSettingPenInfo();
        unknown.name = "no.such.Pen";
        int selected = manager.getSettingPenSelectedIndex();
        // A pen whose name matches no installed pen is ignored: the selection index stays the
        // same.
        manager.setSettingPenInfo(unknown);
        assertEquals(selected, manager.getSettingPenSelectedIndex());

        // Built with the copy constructor from the manager's Pencil, so only setSettingPenInfo
        // changes what the manager holds.
        SpenSettingPenInfo pencil = new SpenSettingPenInfo(pen(manager, "Pencil"));
        pencil.color = 0xFF0000FF;
        manager.setSettingPenInfo(pencil);
        // a copy is kept: later changes to the caller's object stay out
        pencil.color = 0xFF00FF00;
        // Setting type 2 and then type 0 with size 30: the later call wins, selecting slot 0 and
        // storing its size.
        SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
        remover.type = 2;
        manager.setSettingRemoverInfo(remover);
        remover.type = 0;
        remover.size = 30;
        manager.setSettingRemoverInfo(remover);

        // A new manager reads the stored state: Pencil is selected and keeps the color it was set
        // with, not the later change.
        SettingViewInfoManager reread = new SettingViewInfoManager(mContext);
        assertEquals(PRELOAD + "Pencil", reread.getSettingPenInfoByIndex(reread.getSettingPenSelectedIndex()).name);
        assertEquals(0xFF0000FF, pen(reread, "Pencil").color);
        assertEquals(0, reread.getSettingRemoverSelectedIndex());
        assertEquals(30f, reread.getSettingRemoverInfoByIndex(0).size, 0f);
    }

    @Test
    public void theOlderFileIsReadOnceAndMovedToTheCurrentOne() {
        // Colon-separated old pen values; as the asserts show, each pen gives its color, an empty
        // field, its curvable flag, its full name and its size.
        String oldPens = "2:1:" + 0xFF112233 + "::true:" + PRELOAD + "InkPen:12.0:"
                + 0xFF445566 + "::false:" + PRELOAD + "Pencil:6.0:";
        // The older file is named by the package plus _spensettings0.
        mContext.getSharedPreferences(mContext.getPackageName() + "_spensettings0", Context.MODE_PRIVATE).edit()
                .putString("KEY_SETTING_PEN_INFO", oldPens)
                .putString("KEY_SETTING_SELECTION_INFO", "1:")
                .commit();

        SettingViewInfoManager manager = new SettingViewInfoManager(mContext);
        // The old value selects the second pen, Pencil, and its fields come back unchanged.
        assertEquals(PRELOAD + "Pencil", manager.getSettingPenInfoByIndex(manager.getSettingPenSelectedIndex()).name);
        assertEquals(0xFF112233, pen(manager, "InkPen").color);
        assertEquals(6.0f, pen(manager, "Pencil").size, 0f);
        assertEquals(false, pen(manager, "Pencil").isCurvable);
        assertEquals(1, manager.getSettingSelectionInfo().type);

        // Clearing the older file and building again still gives the migrated values, so the first
        // manager copied them into its current store.
        mContext.getSharedPreferences(mContext.getPackageName() + "_spensettings0", Context.MODE_PRIVATE).edit()
                .clear().commit();
        SettingViewInfoManager next = new SettingViewInfoManager(mContext);
        assertEquals(0xFF445566, pen(next, "Pencil").color);
        assertEquals(1, next.getSettingSelectionInfo().type);
    }
}
