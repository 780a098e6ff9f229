package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

/**
 * Stands in for the zoom and pan of the native drawing engines, for their shadows: the ratio (1
 * to 3 unless set otherwise) and the pan are kept within their limits for the page and screen sizes,
 * and each change is reported through the view's onZoom, as the engine calls it. It also takes the
 * touched points from the screen to the page.
 */
final class EngineZoom {
    boolean zoomable = true;
    float ratio = 1.0f;
    float minRatio = 1.0f;
    float maxRatio = 3.0f;
    float deltaX;
    float deltaY;
    int screenWidth;
    int screenHeight;
    /** The engine's own step after each change: it calls changed with its view and page size. */
    private final Runnable mChanged;

    EngineZoom(Runnable changed) {
        mChanged = changed;
    }

    /** Keeps the ratio and the pan within their limits for a page of that size and tells the view. */
    void changed(Object view, int pageWidth, int pageHeight) {
        ratio = Math.max(minRatio, Math.min(maxRatio, ratio));
        deltaX = Math.max(0, Math.min(Math.max(0, pageWidth - screenWidth / ratio), deltaX));
        deltaY = Math.max(0, Math.min(Math.max(0, pageHeight - screenHeight / ratio), deltaY));
        if (view != null) {
            ReflectionHelpers.callInstanceMethod(view, "onZoom", ClassParameter.from(float.class, deltaX),
                    ClassParameter.from(float.class, deltaY), ClassParameter.from(float.class, ratio));
        }
    }

    void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        mChanged.run();
    }

    /** Zooms around (centerX, centerY) of the screen: the page point there stays there. */
    void setZoom(float centerX, float centerY, float newRatio) {
        if (!zoomable) {
            return;
        }
        float pageX = deltaX + centerX / ratio;
        float pageY = deltaY + centerY / ratio;
        ratio = Math.max(minRatio, Math.min(maxRatio, newRatio));
        deltaX = pageX - centerX / ratio;
        deltaY = pageY - centerY / ratio;
        mChanged.run();
    }

    void setPan(float x, float y) {
        deltaX = x;
        deltaY = y;
        mChanged.run();
    }

    /** Refuses a maximum below the minimum. */
    boolean setMaxRatio(float value) {
        if (value <= 0 || value < minRatio) {
            return false;
        }
        maxRatio = value;
        mChanged.run();
        return true;
    }

    /** Refuses a minimum above the maximum. */
    boolean setMinRatio(float value) {
        if (value <= 0 || value > maxRatio) {
            return false;
        }
        minRatio = value;
        mChanged.run();
        return true;
    }

    /** Adds the event's points, the historical ones first, on the page that starts at (startX, startY) of the screen. */
    void addTouchPoints(ArrayList<PointF> points, MotionEvent event, float startX, float startY) {
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new PointF((event.getHistoricalX(i) - startX) / ratio + deltaX,
                    (event.getHistoricalY(i) - startY) / ratio + deltaY));
        }
        points.add(new PointF((event.getX() - startX) / ratio + deltaX, (event.getY() - startY) / ratio + deltaY));
    }
}
