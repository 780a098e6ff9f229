/*
 * Checks that SpenPointerIcon, attached to a view, sets that view's pointer icon from stylus hover
 * events. The view shows a custom icon while the pen hovers, none after the pen leaves, and none
 * at all once the drawable has been cleared with null. The hover helper builds a stylus
 * MotionEvent and dispatches it as a generic motion event to the view.
 */
package com.samsung.android.sdk.pen.pointericon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpenPointerIconTest {
    @Test
    public void theDrawableIsThePointerWhileThePenHoversOverTheView() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        SpenPointerIcon pointerIcon = new SpenPointerIcon(context, view);
        // A blank 16 by 16 bitmap is enough; only the icon type is checked, not its pixels.
        pointerIcon.setPointerIcon(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));

        hover(view, MotionEvent.ACTION_HOVER_ENTER);
        assertEquals(PointerIcon.TYPE_CUSTOM, view.getPointerIcon().getType());

        hover(view, MotionEvent.ACTION_HOVER_EXIT);
        assertNull(view.getPointerIcon());

        // Clearing the drawable means the next hover enter sets no icon at all.
        pointerIcon.setPointerIcon(null);
        hover(view, MotionEvent.ACTION_HOVER_ENTER);
        assertNull(view.getPointerIcon());
    }

    private static void hover(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the point 4,4 and meta state 0 only fill the
        // required arguments.
        MotionEvent event = MotionEvent.obtain(now, now, action, 4, 4, 0);
        // The stylus source makes the event a pen hover rather than a mouse hover.
        event.setSource(InputDevice.SOURCE_STYLUS);
        view.dispatchGenericMotionEvent(event);
        // Events from obtain come from a shared pool and are handed back once dispatched.
        event.recycle();
    }
}
