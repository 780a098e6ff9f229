package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenSurfaceViewTest {
    @Test
    public void explore() {
        System.out.println("HWUI " + SpenHwuiHandler.isHWUISupported());
        for (int i = 0; i < 3; i++) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);
            SpenSurfaceView view = new SpenSurfaceView(activity);
            if (i > 0) { view.mSpenInView.close(); view.mSpenInView = i == 1 ? new SpenHwuiInView(activity, view) : new SpenInfinityInView(activity, view); }
            System.out.println("backend " + view.mSpenInView.getClass());
            parent.addView(view, new FrameLayout.LayoutParams(400, 400));
            view.layout(0, 0, 400, 400);
            SpenPageDoc page = new SpenNoteDoc(400, 400).appendPage();
            page.setBackgroundColor(Color.WHITE);
            System.out.println("setPageDoc " + view.setPageDoc(page, true));
            view.setZoom(0, 0, 2);
            System.out.println("zoom " + view.getZoomRatio() + " pan " + view.getPan());
            System.out.println("cap " + view.capturePage(0.5f).getWidth());
            view.close();
            System.out.println("engines " + InViewEngine.count());
        }
    }
}
