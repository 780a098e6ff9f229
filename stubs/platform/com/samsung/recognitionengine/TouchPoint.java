package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine's touch sample: a position with pressure, orientation, tilt
 * and time. The stand-in compares positions only.
 */
public class TouchPoint {
    private PointF mPoint = new PointF();
    private float mPressure;
    private float mOrientation;
    private float mTilt;
    private double mTimestamp;

    public void setPoint(PointF point) {
        mPoint = point;
    }

    PointF getPoint() {
        return mPoint;
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
    }

    public void setTimestamp(double timestamp) {
        mTimestamp = timestamp;
    }
}
