/*
 * Drives SpenSwipeDetector with synthetic down and up pairs and records the reported swipe type in
 * a one-slot array. The array is reset to -1 before each gesture, so a missing callback shows as
 * -1. Each test takes a fresh detector after advancing the Robolectric clock. It checks that the
 * longer axis of the move decides the direction, that a short move reports nothing, and that a
 * second up soon after the first is not a swipe.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpenSwipeDetectorTest {
    private final int[] swiped = {-1};

    private boolean swipe(SpenSwipeDetector detector, float fromX, float fromY, float toX, float toY) {
        swiped[0] = -1;
        // The two events are 10 ms apart with no moves between and are sent with a null view; only
        // the up's return value is reported.
        detector.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        return detector.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private SpenSwipeDetector detector() {
        // the clock must be past the double-click time of the detector's first up
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SpenSwipeDetector detector = new SpenSwipeDetector();
        detector.setSwipeDetectListener(type -> swiped[0] = type);
        return detector;
    }

    @Test
    public void theLongerAxisGivesTheDirection() {
        // The x change of 150 beats the y change of 40, so the move counts as horizontal and,
        // since x falls, as right to left.
        assertTrue(swipe(detector(), 300, 100, 150, 140));
        assertEquals(SpenSwipeDetector.SWIPE_RIGHT_TO_LEFT, swiped[0]);
        assertTrue(swipe(detector(), 100, 100, 250, 50));
        assertEquals(SpenSwipeDetector.SWIPE_LEFT_TO_RIGHT, swiped[0]);
        assertTrue(swipe(detector(), 100, 100, 60, 300));
        assertEquals(SpenSwipeDetector.SWIPE_UP_TO_DOWN, swiped[0]);
        assertTrue(swipe(detector(), 100, 300, 130, 100));
        assertEquals(SpenSwipeDetector.SWIPE_DOWN_TO_UP, swiped[0]);
    }

    @Test
    public void shortMovesAndQuickRepeatsAreNoSwipes() {
        // A 100-pixel horizontal move is too short, while the 200-pixel move below counts.
        assertFalse(swipe(detector(), 100, 100, 200, 100));
        assertEquals(-1, swiped[0]);
        SpenSwipeDetector detector = detector();
        assertTrue(swipe(detector, 300, 100, 100, 100));
        // a second up within 400 ms counts as a double click
        assertFalse(swipe(detector, 300, 100, 100, 100));
        assertEquals(-1, swiped[0]);
    }
}
