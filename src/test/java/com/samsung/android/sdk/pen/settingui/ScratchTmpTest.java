package com.samsung.android.sdk.pen.settingui;

import android.app.Activity;
import android.view.LayoutInflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTmpTest {
    @Test
    public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("A"); LayoutInflater.from(a).inflate(com.samsung.android.spen.R.layout.drawing_brush_setting_popup_eraseall, null); System.out.println("A2");
        LayoutInflater.from(a).inflate(com.samsung.android.spen.R.layout.drawing_setting_brush_layout, null);
        System.out.println("B");
        LayoutInflater.from(a).inflate(com.samsung.android.spen.R.layout.drawing_brush_pen_type_layout, new android.widget.RelativeLayout(a), true);
        System.out.println("C");
        LayoutInflater.from(a).inflate(com.samsung.android.spen.R.layout.drawing_brush_pen_item_layout, null);
        System.out.println("D");
        LayoutInflater.from(a).inflate(com.samsung.android.spen.R.layout.setting_brush_color_setting, null);
        System.out.println("E");
    }
}
