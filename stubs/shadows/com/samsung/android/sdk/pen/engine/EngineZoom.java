package com.samsung.android.sdk.pen.engine;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the zoom and pan of the native drawing engines, for their shadows: the ratio (1
 * to 3 unless set otherwise) and the pan are kept within their limits for the page and screen sizes,
 * and each change is reported through the view's onZoom, as the engine calls it.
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

    /** Zooms around (centerX, centerY) of the screen: the page point there stays there. */
    boolean setZoom(float centerX, float centerY, float newRatio) {
        if (!zoomable) {
            return false;
        }
        float pageX = deltaX + centerX / ratio;
        float pageY = deltaY + centerY / ratio;
        ratio = Math.max(minRatio, Math.min(maxRatio, newRatio));
        deltaX = pageX - centerX / ratio;
        deltaY = pageY - centerY / ratio;
        return true;
    }

    /** Refuses a maximum below the minimum. */
    boolean setMaxRatio(float value) {
        if (value <= 0 || value < minRatio) {
            return false;
        }
        maxRatio = value;
        return true;
    }

    /** Refuses a minimum above the maximum. */
    boolean setMinRatio(float value) {
        if (value <= 0 || value > maxRatio) {
            return false;
        }
        minRatio = value;
        return true;
    }
}
