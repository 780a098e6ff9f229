package com.samsung.android.sdk.pen.document;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * The outline of a shape or a line as a list of segments, in page coordinates.
 */
public class SpenPath {
    /**
     * One segment. type: 1 move to (x, y), 2 line to (x, y), 3 quadratic curve with control (x, y)
     * to (x2, y2), 4 cubic curve with controls (x, y) and (x1, y1) to (x2, y2), 5 arc ending at
     * (x2, y2), 6 close.
     */
    public static class Segment {
        public int type;
        public float x;
        public float y;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        Segment(int type, float x, float y, float x1, float y1, float x2, float y2) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();

    public void moveTo(float x, float y) {
        mSegments.add(new Segment(1, x, y, 0, 0, 0, 0));
    }

    public void lineTo(float x, float y) {
        mSegments.add(new Segment(2, x, y, 0, 0, 0, 0));
    }

    public void quadTo(float cx, float cy, float x, float y) {
        mSegments.add(new Segment(3, cx, cy, 0, 0, x, y));
    }

    public void cubicTo(float cx1, float cy1, float cx2, float cy2, float x, float y) {
        mSegments.add(new Segment(4, cx1, cy1, cx2, cy2, x, y));
    }

    public void arcTo(float x, float y, float x1, float y1, float x2, float y2) {
        mSegments.add(new Segment(5, x, y, x1, y1, x2, y2));
    }

    public void close() {
        mSegments.add(new Segment(6, 0, 0, 0, 0, 0, 0));
    }

    /** Returns copies of the segments in order. */
    public Segment[] getSegment() {
        Segment[] segments = new Segment[mSegments.size()];
        for (int i = 0; i < segments.length; i++) {
            Segment s = mSegments.get(i);
            segments[i] = new Segment(s.type, s.x, s.y, s.x1, s.y1, s.x2, s.y2);
        }
        return segments;
    }

    /** Replaces the segments with copies of the given ones. */
    void setSegment(Segment[] segments) {
        mSegments.clear();
        for (Segment s : segments) {
            mSegments.add(new Segment(s.type, s.x, s.y, s.x1, s.y1, s.x2, s.y2));
        }
    }

    /** The same outline as an android Path; an arc becomes a straight line to its end point. */
    public Path copyToAndroidPath() {
        Path path = new Path();
        for (Segment s : mSegments) {
            switch (s.type) {
                case 1:
                    path.moveTo(s.x, s.y);
                    break;
                case 2:
                    path.lineTo(s.x, s.y);
                    break;
                case 3:
                    path.quadTo(s.x, s.y, s.x2, s.y2);
                    break;
                case 4:
                    path.cubicTo(s.x, s.y, s.x1, s.y1, s.x2, s.y2);
                    break;
                case 5:
                    path.lineTo(s.x2, s.y2);
                    break;
                case 6:
                    path.close();
                    break;
            }
        }
        return path;
    }
}
