/*
 * Checks that SpenPenEvent copies everything it needs out of a MotionEvent, so the copy stays
 * readable after the event is recycled. twoFingers builds a two-pointer stylus event. A later
 * batched sample then turns the first sample into history, which shows how the copy splits current
 * and historical data between pointers 0 and 1.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenPenEventTest {
    private static MotionEvent twoFingers(int action, float x) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_STYLUS;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at x and pointer 1 sits 100 further right. Their y values are 10 and
            // 11 so the two pointers can be told apart.
            coords[i].x = x + 100 * i;
            coords[i].y = 10 + i;
            coords[i].pressure = 0.5f;
        }
        // Down time and event time are both 100, and there are two pointers; the history entry
        // below must keep that time.
        return MotionEvent.obtain(100, 100, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void copyOutlivesTheEvent() {
        MotionEvent event = twoFingers(MotionEvent.ACTION_MOVE, 1);
        MotionEvent.PointerCoords[] later = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        later[0].x = 5;
        later[0].y = 6;
        later[0].pressure = 0.75f;
        later[1].x = 200;
        // Adds a second sample at time 150: pointer 0 at (5, 6) with pressure 0.75, pointer 1 at x
        // 200.
        event.addBatch(150, later, 0);

        SpenPenEvent copy = new SpenPenEvent(event);
        // The event is recycled before any field of the copy is read, so every assertion checks
        // copied data.
        event.recycle();

        assertEquals(MotionEvent.ACTION_MOVE, copy.action);
        assertEquals(2, copy.actionIndex);
        assertEquals(MotionEvent.TOOL_TYPE_STYLUS, copy.toolType);
        // the current sample is the batched one; the first became history, pointer 0 only
        assertEquals(5, copy.eventInfo.x, 0);
        assertEquals(0.75f, copy.eventInfo.pressure, 0);
        // x1 is pointer 1's x in the current, batched sample.
        assertEquals(200, copy.eventInfo.x1, 0);
        assertEquals(1, copy.historySize);
        assertEquals(1, copy.historicalEvent[0].x, 0);
        assertEquals(100, copy.historicalEvent[0].eventTime);
        // Pointer 1 was at 101 in that earlier sample, but its history entry keeps 0.
        assertEquals(0, copy.historicalEvent[0].x1, 0);

        // A single-pointer down at (7, 8) with no batch. It yields x1 0 and an empty history array
        // rather than null.
        MotionEvent single = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 7, 8, 0);
        SpenPenEvent one = new SpenPenEvent(single);
        assertEquals(0, one.eventInfo.x1, 0);
        assertEquals(0, one.historicalEvent.length);
    }
}
