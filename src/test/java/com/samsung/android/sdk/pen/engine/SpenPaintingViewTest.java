/*
 * Exercises the painting view on a 300 x 200 painting that is laid out at exactly that size. Pen,
 * eraser, tool and blank settings are set and then read back. Captures are checked for their
 * scaled width and for which layer shows through. Zoom limits, pan clamping and the zoom listener
 * are checked together, because the pan range follows from the clamped zoom and from the 300 x 200
 * view.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenPaintingViewTest {
    private static SpenPaintingView paintingView(SpenPaintingDoc painting) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        SpenPaintingView view = new SpenPaintingView(activity);
        // The view gets a fixed 300 x 200 size and a forced layout, so its size is known before
        // the painting is attached.
        parent.addView(view, new FrameLayout.LayoutParams(300, 200));
        view.layout(0, 0, 300, 200);
        assertTrue(view.setPaintingDoc(painting, true));
        return view;
    }

    @Test
    public void settingsAndCaptureOfAPainting() {
        SpenPaintingDoc painting = new SpenPaintingDoc(300, 200);
        painting.setBackgroundColor(Color.YELLOW);
        SpenPaintingView view = paintingView(painting);

        SpenSettingPenInfo pen = new SpenSettingPenInfo();
        pen.name = "com.samsung.android.sdk.pen.pen.preload.Marker";
        pen.color = Color.GREEN;
        pen.size = 12;
        view.setPenSettingInfo(pen);
        SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
        eraser.size = 33;
        view.setEraserSettingInfo(eraser);
        // Maps the finger tool to action 2, which getToolTypeAction must return unchanged.
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        view.setBlankColor(Color.GRAY);

        assertEquals(pen.name, view.getPenSettingInfo().name);
        assertEquals(Color.GREEN, view.getPenSettingInfo().color);
        assertEquals(12, view.getPenSettingInfo().size, 0);
        assertEquals(33, view.getEraserSettingInfo().size, 0);
        assertEquals(2, view.getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER));
        assertEquals(Color.GRAY, view.getBlankColor());
        assertEquals(300, view.getCanvasWidth());

        // Scale 0.5 on a 300 wide painting gives 150 pixels. The whole capture includes the yellow
        // background.
        Bitmap all = view.capturePage(0.5f, SpenPaintingView.CAPTURE_ALL);
        assertEquals(150, all.getWidth());
        assertEquals(Color.YELLOW, all.getPixel(10, 10));
        Bitmap foreground = view.capturePage(1, SpenPaintingView.CAPTURE_FOREGROUND_ALL);
        // The foreground-only capture leaves out the background, so the same spot reads as
        // transparent.
        assertEquals(Color.TRANSPARENT, foreground.getPixel(10, 10));
        view.close();
    }

    @Test
    public void zoomAndPanStayWithinTheirLimitsAndReachTheListener() {
        SpenPaintingView view = paintingView(new SpenPaintingDoc(300, 200));
        final float[] heard = new float[1];
        view.setZoomListener(new SpenZoomListener() {
            @Override
            public void onZoom(float deltaX, float deltaY, float ratio) {
                heard[0] = ratio;
            }
        });
        // A maximum of 3 is accepted. A minimum of 4 is refused because it would exceed that
        // maximum.
        assertTrue(view.setMaxZoomRatio(3));
        assertFalse(view.setMinZoomRatio(4));
        view.setZoom(0, 0, 2);
        assertEquals(2, view.getZoomRatio(), 0);
        // The listener has already heard ratio 2 when setZoom returns.
        assertEquals(2, heard[0], 0);

        // A request for 5 is clamped to the maximum of 3.
        view.setZoom(0, 0, 5);
        assertEquals(3, view.getZoomRatio(), 0);
        // At ratio 3 the 300 wide view shows 100 of the page, so the x pan runs from 0 to 200 and
        // 1000 clamps to 200. The negative y clamps to 0.
        view.setPan(new PointF(1000, -5));
        assertEquals(200, view.getPan().x, 0.01f);
        assertEquals(0, view.getPan().y, 0);
        view.close();
    }
}
