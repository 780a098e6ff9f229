/*
 * Builds morph animations that carry hand-drawn input strokes into recognized result strokes, or
 * shrink them away when there is no result. add picks a matching strategy from the mode and the
 * shape type; each strategy pairs point arrays of equal length and appends StrokeAnimator objects
 * to mAnimatorList, each owning a slice of the time line from 0 to 1. getAnimationStroke then
 * eases the progress value and asks every animator for an interpolated SpenObjectStroke, dropping
 * animators whose slice does not cover it. The linear, half-mid, dot, multi-dot and circle
 * strategies share one preparation order: sort by point count, balance or merge strokes, rotate
 * each to a common start, then stretch point counts, because interpolation works index by index.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.sdk.pen.util.Profiler;
import com.samsung.android.sdk.pen.util.StopWatch;

import java.util.ArrayList;

/**
 * Each add call appends to mAnimatorList rather than replacing it, so getAnimationStroke draws the
 * animators of successive calls together.
 */
class SpenStrokeAnimation {
    ArrayList<SpenObjectBase> mAnimatedStrokeList;
    /**
     * Animators in insertion order; getAnimationStroke returns their strokes in this same order.
     */
    private ArrayList<StrokeAnimator> mAnimatorList;
    /**
     * Applied to the raw progress before any animator sees it: AccelerateDecelerateInterpolator
     * maps t to cos((t + 1)π) / 2 + 0.5, so 0.25 becomes about 0.146 while 0.5 stays 0.5, keeping
     * the handoff between the two halves of a two-phase animation at the same instant.
     */
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Both constructors overwrite this; any value without its own case in add, MODE_MIX included,
     * reaches the default branch and addAutoAnimationStroke.
     */
    private int mMode = 11;
    private static final boolean FIXED_WIDTH = true;
    private static final boolean POINTMATCHLOG = false;
    private static final boolean TRACKING = false;
    private static final String TAG = "SpenStrokeAnimation";
    /**
     * Starting value for nearest-match searches. getDistance returns squared lengths, so this
     * bound equals a plain distance of 1000 units; in AnimationPointGenerator.addStartPoints no
     * destination point at or beyond it can be chosen.
     */
    private static final float MAX_DISTANCE = 1.0E+6f;
    public static final int MODE_NEAREST_POINT_MATCHING = 1;
    public static final int MODE_LINEAR = 2;
    public static final int MODE_DOT = 3;
    public static final int MODE_MULTIDOT = 4;
    public static final int MODE_CIRCLE = 5;
    public static final int MODE_HORIZONTAL_LINE = 6;
    public static final int MODE_VERTICAL_LINE = 7;
    public static final int MODE_DIAGONAL_LINE = 8;
    public static final int MODE_HALF_MID = 9;
    public static final int MODE_SAND = 10;
    /**
     * Has no case of its own in add's switch, so it reaches the default branch and lets
     * addAutoAnimationStroke choose a strategy per shape type.
     */
    public static final int MODE_MIX = 11;
    /**
     * Makes add run eleven strategy calls back to back on the same input, each appending its own
     * animators; the Profiler is cleared only when add receives no result strokes.
     */
    public static final int MODE_PROFILE = 12;
    /**
     * Largest width addArrowHead accepts; larger head sizes are clamped to it before the two scale
     * factors below are applied.
     */
    private static final float ARROW_HEAD_MAX = 70.0f;
    /**
     * Head length and spread as multiples of the clamped width: a width of 20 gives barbs reaching
     * 60 along the line and 40 to each side.
     */
    private static final float ARROW_HEAD_HEIGHT = 1.5f;
    private static final float ARROW_HEAD_WIDTH = 1.0f;
    /**
     * Pseudo shape types returned by getArrowType and routed by addAutoAnimationStroke to
     * addLineArrowAnimation; the double arrow draws a second head at the other end of the line.
     */
    public static final int SHAPE_TYPE_ARROW = 100001;
    public static final int SHAPE_TYPE_DOUBLE_ARROW = 100002;

    /**
     * Any int is accepted; values outside the named modes behave like MODE_MIX because add sends
     * them to its default branch.
     */
    public SpenStrokeAnimation(int mode) {
        mAnimatorList = new ArrayList<>();
        mMode = mode;
    }

    /**
     * Picks strategies per shape type through the automatic mode.
     */
    public SpenStrokeAnimation() {
        this(MODE_MIX);
    }

    /**
     * Appends animators for one recognition: an empty or null result list makes the inputs shrink
     * to their common centre and vanish, any other result goes through the strategy chosen by
     * mMode. inputStrokeList must be non-null, since its size is logged first, and the strategies
     * expect at least one input stroke. shapeType steers the choice in MODE_DIAGONAL_LINE and the
     * automatic mode, and inside several strategies a value of 0 marks an open line.
     */
    public void add(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        if (resultStrokeList == null || resultStrokeList.size() <= 0) {
            Log.d(TAG, "Add Type:" + shapeType + " input:" + inputStrokeList.size());
            addFadeOutAnimationStroke(inputStrokeList, shapeType);
        } else {
            Log.d(TAG, "Add Type:" + shapeType + " input:" + inputStrokeList.size() + " output:" + resultStrokeList.size());
            switch (mMode) {
                case MODE_NEAREST_POINT_MATCHING:
                    // With a single result stroke the list overload would only run a distance pass
                    // with one candidate, so the single-stroke matcher is called directly.
                    if (resultStrokeList.size() == 1) {
                        addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                        break;
                    }
                    addNearestPointMatch(inputStrokeList, resultStrokeList);
                    break;
                case MODE_LINEAR:
                    addLinearAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_DOT:
                    addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_MULTIDOT:
                    addMultiDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_CIRCLE:
                    addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_HORIZONTAL_LINE:
                    addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_VERTICAL_LINE:
                    addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_DIAGONAL_LINE:
                    // Shape types 44 to 49 get the slope-aware vertical/horizontal morph; every
                    // other type falls back to the vertical squeeze.
                    if (shapeType < 44 || shapeType > 49) {
                        addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        break;
                    } else {
                        addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                        break;
                    }
                case MODE_HALF_MID:
                    addHalfMidAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_SAND:
                    addSandAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_PROFILE:
                    // The body runs exactly once, as i starts at 1 and stops at 0; every call
                    // appends its own animators, so all eleven animation sets play together.
                    for (int i = 1; i > 0; i--) {
                        addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                        addNearestPointMatch(inputStrokeList, resultStrokeList);
                        addLinearAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addMultiDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                        addHalfMidAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addFadeOutAnimationStroke(inputStrokeList, shapeType);
                    }
                    break;
                default:
                    addAutoAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
            }
        }
        // Reached after either branch; only in profiling mode with no result, the case that took
        // the fade-out branch, is the Profiler cleared.
        if (mMode == MODE_PROFILE && (resultStrokeList == null || resultStrokeList.size() == 0)) {
            Profiler.getInstance().clear();
        }
    }

    /**
     * Chooses a strategy from the shape type code, grouping the numbers as listed without
     * interpreting them further. Codes without a case use nearest-point matching against the first
     * result stroke only, leaving any further result strokes unanimated.
     */
    private void addAutoAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        switch (shapeType) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 17:
            case 18:
            case 19:
                addEdgePointMatch(inputStrokeList, resultStrokeList.get(0));
                break;
            case 11:
            case 13:
                addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                break;
            case 21:
                // Type 21 splits the result into two runs: one input stroke is cut in two before
                // matching, two input strokes are matched as they are, and any other count falls
                // back to the dot morph.
                if (inputStrokeList.size() == 1) {
                    addMoonAnimationFor1Stroke(inputStrokeList, resultStrokeList);
                    break;
                } else if (inputStrokeList.size() == 2) {
                    addMoonAnimationFor2Stroke(inputStrokeList, resultStrokeList);
                    break;
                } else {
                    addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                }
            case 35:
                addNearestPointMatch(inputStrokeList, resultStrokeList);
                break;
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                break;
            case 78:
            case 80:
                addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                break;
            case SHAPE_TYPE_ARROW:
            case SHAPE_TYPE_DOUBLE_ARROW:
                addLineArrowAnimation(inputStrokeList, resultStrokeList, shapeType);
                break;
            default:
                addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                break;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Two-phase arrow morph around the straight line from the first to the last point of the first
     * result stroke. In 0 to 0.5 each input stroke slides perpendicularly onto that line; in 0.5
     * to 1 each result stroke and each arrow-head barb grows out of its own projection on the
     * line.
     */
    private void addLineArrowAnimation(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        PointF[] arrowLine = resultStrokeList.get(0).getPoints();
        // Built once and shared by all three loops, so input, result and head points are projected
        // onto the same line.
        Line line = new Line(arrowLine[0], arrowLine[arrowLine.length - 1]);
        int i;
        for (i = 0; i < inputStrokeList.size(); i++) {
            PointF[] startPoints = inputStrokeList.get(i).getPoints();
            PointF[] mid1Points = new PointF[startPoints.length];
            for (int j = 0; j < startPoints.length; j++) {
                mid1Points[j] = line.getOrthogonalPoints(startPoints[j]);
            }
            // First-phase animators keep each input stroke's own pen, size and colour.
            this.mAnimatorList.add(new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(i), 0.0f, 0.5f));
        }
        // Scans the inputs for the largest and smallest bounding extent, taking the longer side of
        // each rectangle: the largest stroke lends its style to every second-phase stroke, the
        // smallest sets the head size.
        float maxSize = 0.0f;
        float minSize = 10000.0f;
        SpenObjectStroke mainStroke = null;
        for (SpenObjectStroke stroke : inputStrokeList) {
            RectF rect = stroke.getRect();
            float size = rect.width() > rect.height() ? rect.width() : rect.height();
            if (maxSize < size) {
                maxSize = size;
                mainStroke = stroke;
            }
            if (minSize > size) {
                minSize = size;
            }
        }
        for (i = 0; i < resultStrokeList.size(); i++) {
            PointF[] endPoints = resultStrokeList.get(i).getPoints();
            PointF[] mid1Points = new PointF[endPoints.length];
            for (int j = 0; j < endPoints.length; j++) {
                mid1Points[j] = line.getOrthogonalPoints(endPoints[j]);
            }
            this.mAnimatorList.add(new StrokeAnimator(mid1Points, endPoints, mainStroke, 0.5f, 1.0f));
        }
        // Head size is 30% of the smallest input extent, so an extent of 100 gives 30;
        // addArrowHead then clamps it to ARROW_HEAD_MAX.
        float headSize = 0.3f * minSize;
        // addArrowHead returns two three-point barbs whose tip is its first argument, so this head
        // sits at the first point of the arrow line.
        ArrayList<PointF[]> strokeList = addArrowHead(arrowLine[0], arrowLine[arrowLine.length - 1], headSize);
        if (shapeType == SHAPE_TYPE_DOUBLE_ARROW) {
            // The swapped call puts a second pair of barbs at the last point, pointing back along
            // the line.
            strokeList.addAll(addArrowHead(arrowLine[arrowLine.length - 1], arrowLine[0], headSize));
        }
        for (PointF[] endPoints : strokeList) {
            PointF[] mid1Points = new PointF[endPoints.length];
            for (int j = 0; j < endPoints.length; j++) {
                mid1Points[j] = line.getOrthogonalPoints(endPoints[j]);
            }
            this.mAnimatorList.add(new StrokeAnimator(mid1Points, endPoints, mainStroke, 0.5f, 1.0f));
        }
    }

    /**
     * Cuts the single result stroke into two runs and morphs each of the two input strokes into
     * one of them over the whole time line.
     */
    private void addMoonAnimationFor2Stroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList) {
        PointF[] p1 = inputStrokeList.get(0).getPoints();
        PointF[] p2 = inputStrokeList.get(1).getPoints();
        PointF[] p = resultStrokeList.get(0).getPoints();
        float maxDis = 0.0f;
        int maxDisi = 0;
        // Finds the index just before the point farthest from p[0]; squared distances are enough
        // for a maximum. For ten points with the farthest at index 5, maxDisi is 4, so res takes
        // indexes 0 to 4 and res2 takes 5 to 9.
        for (int i = 1; i < p.length - 1; i++) {
            float distance = getDistance(p[0], p[i + 1]);
            if (maxDis < distance) {
                maxDis = distance;
                maxDisi = i;
            }
        }
        PointF[] res = new PointF[(maxDisi + 1)];
        for (int i = 0; i <= maxDisi; i++) {
            res[i] = new PointF(0.0f, 0.0f);
            res[i].x = p[i].x;
            res[i].y = p[i].y;
        }
        int cnt = 0;
        PointF[] res2 = new PointF[((p.length - maxDisi) - 1)];
        for (int i = maxDisi + 1; i < p.length; i++) {
            res2[cnt] = new PointF(0.0f, 0.0f);
            res2[cnt].x = p[i].x;
            res2[cnt].y = p[i].y;
            cnt++;
        }
        // sortOutInLine may reverse p1 in place and returns the two inputs ordered so the one
        // bulging farther from their shared midline comes first; that one is paired with the first
        // result run.
        ArrayList<PointF[]> inputPoints = sortOutInLine(p1, p2);
        ArrayList<PointF[]> resultPoints = new ArrayList<>();
        resultPoints.add(res);
        resultPoints.add(res2);
        // Each input run is reversed in place when its last point is nearer than its first to the
        // start of its result run, so point i moves roughly toward point i.
        setDirectionStroke(inputPoints.get(0), resultPoints.get(0));
        setDirectionStroke(inputPoints.get(1), resultPoints.get(1));
        // Equalises point counts pairwise by repeating points, as StrokeAnimator interpolates
        // index by index.
        adjustPointCount(inputPoints, resultPoints);
        this.mAnimatorList.add(new StrokeAnimator(inputPoints.get(0), resultPoints.get(0), inputStrokeList.get(0), 0.0f, 1.0f));
        this.mAnimatorList.add(new StrokeAnimator(inputPoints.get(1), resultPoints.get(1), inputStrokeList.get(1), 0.0f, 1.0f));
    }

    /**
     * Same result split as the two-stroke case, but the single input stroke must be cut as well.
     * The cut is sought around the chord from the result's first point to the split point: among
     * input points on the far side of the chord's perpendicular bisector from the input's first
     * point, it prefers the one farthest from the chord on the side opposite the result's first
     * run, else the one nearest the chord on the same side.
     */
    private void addMoonAnimationFor1Stroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList) {
        PointF[] resultPoints = resultStrokeList.get(0).getPoints();
        PointF[] inputPoints = inputStrokeList.get(0).getPoints();
        float maxDis = 0.0f;
        int maxDisi = 0;
        for (int i = 1; i < resultPoints.length - 1; i++) {
            float distance = getDistance(resultPoints[0], resultPoints[i + 1]);
            if (maxDis < distance) {
                maxDis = distance;
                maxDisi = i;
            }
        }
        PointF[] res = new PointF[(maxDisi + 1)];
        int j;
        for (int i = 0; i <= maxDisi; i++) {
            res[i] = new PointF(0.0f, 0.0f);
            res[i].x = resultPoints[i].x;
            res[i].y = resultPoints[i].y;
        }
        int cnt = 0;
        PointF[] res2 = new PointF[((resultPoints.length - maxDisi) - 1)];
        for (int i = maxDisi + 1; i < resultPoints.length; i++) {
            res2[cnt] = new PointF(0.0f, 0.0f);
            res2[cnt].x = resultPoints[i].x;
            res2[cnt].y = resultPoints[i].y;
            cnt++;
        }
        Line line = new Line(resultPoints[0], resultPoints[maxDisi]);
        int flagForLine = 0;
        // Records which side of the chord y = mA·x + mB the middle point of the first result run
        // lies on; a negative value of mA·x + mB − y sets the flag to 1.
        if ((line.mA * resultPoints[maxDisi / 2].x) + line.mB - resultPoints[maxDisi / 2].y < 0.0f) {
            flagForLine = 1;
        }
        PointF midInLine = new PointF(0.0f, 0.0f);
        midInLine.x = (resultPoints[0].x + resultPoints[maxDisi].x) / 2.0f;
        midInLine.y = (resultPoints[0].y + resultPoints[maxDisi].y) / 2.0f;
        // Slope −1/mA through the chord's midpoint gives the chord's perpendicular bisector.
        Line crossLine = new Line((1.0f / line.mA) * -1.0f, midInLine);
        PointF p = inputPoints[0];
        int flagForCrossLine = 0;
        if ((crossLine.mA * p.x) + crossLine.mB - p.y < 0.0f) {
            flagForCrossLine = 1;
        }
        float temp;
        int minIndex = 0;
        int maxIndex = 0;
        float minValue = 9999999.0f;
        float maxValue2 = -9999999.0f;
        if (flagForCrossLine == 0) {
            int k = 1;
            while (k < inputPoints.length) {
                if ((crossLine.mA * inputPoints[k].x) + crossLine.mB - inputPoints[k].y < 0.0f) {
                    temp = (line.mA * inputPoints[k].x) + line.mB - inputPoints[k].y;
                    if (flagForLine == 0) {
                        float dist = line.getOrthogonalDistance(inputPoints[k]);
                        if (temp < 0.0f) {
                            if (dist > maxValue2) {
                                maxValue2 = dist;
                                maxIndex = k;
                            }
                        } else if (dist < minValue) {
                            minValue = dist;
                            minIndex = k;
                        }
                    } else {
                        float dist2 = line.getOrthogonalDistance(inputPoints[k]);
                        if (temp > 0.0f) {
                            if (dist2 > maxValue2) {
                                maxValue2 = dist2;
                                maxIndex = k;
                            }
                        } else if (dist2 < minValue) {
                            minValue = dist2;
                            minIndex = k;
                        }
                    }
                }
                k++;
            }
        } else {
            int k = 1;
            while (k < inputPoints.length) {
                if ((crossLine.mA * inputPoints[k].x) + crossLine.mB - inputPoints[k].y > 0.0f) {
                    temp = (line.mA * inputPoints[k].x) + line.mB - inputPoints[k].y;
                    if (flagForLine == 0) {
                        float dist3 = line.getOrthogonalDistance(inputPoints[k]);
                        if (temp < 0.0f) {
                            if (dist3 > maxValue2) {
                                maxValue2 = dist3;
                                maxIndex = k;
                            }
                        } else if (dist3 < minValue) {
                            minValue = dist3;
                            minIndex = k;
                        }
                    } else {
                        float dist4 = line.getOrthogonalDistance(inputPoints[k]);
                        if (temp > 0.0f) {
                            if (dist4 > maxValue2) {
                                maxValue2 = dist4;
                                maxIndex = k;
                            }
                        } else if (dist4 < minValue) {
                            minValue = dist4;
                            minIndex = k;
                        }
                    }
                }
                k++;
            }
        }
        // maxValue2 still at its sentinel means no candidate lay on the opposite side of the
        // chord, so the nearest same-side point is used; if no point passed the bisector test at
        // all, both indexes stay 0 and input1 is just the first point.
        int inputMidIndex = maxValue2 == -9999999.0f ? minIndex : maxIndex;
        // input1 keeps points 0 to inputMidIndex and input2 the rest, so the two parts share no
        // point.
        PointF[] input1 = new PointF[(inputMidIndex + 1)];
        int m = 0;
        for (j = 0; j <= inputMidIndex; j++) {
            input1[j] = new PointF(0.0f, 0.0f);
            input1[j].x = inputPoints[j].x;
            input1[j].y = inputPoints[j].y;
        }
        PointF[] input2 = new PointF[((inputPoints.length - inputMidIndex) - 1)];
        for (j = inputMidIndex + 1; j < inputPoints.length; j++) {
            input2[m] = new PointF(0.0f, 0.0f);
            input2[m].x = inputPoints[j].x;
            input2[m].y = inputPoints[j].y;
            m++;
        }
        // From here on the steps match the two-stroke case, with both animators styled from the
        // one input stroke.
        ArrayList<PointF[]> src = sortOutInLine(input1, input2);
        ArrayList<PointF[]> dst = new ArrayList<>();
        dst.add(res);
        dst.add(res2);
        setDirectionStroke(src.get(0), dst.get(0));
        setDirectionStroke(src.get(1), dst.get(1));
        adjustPointCount(src, dst);
        this.mAnimatorList.add(new StrokeAnimator(src.get(0), dst.get(0), inputStrokeList.get(0), 0.0f, 1.0f));
        this.mAnimatorList.add(new StrokeAnimator(src.get(1), dst.get(1), inputStrokeList.get(0), 0.0f, 1.0f));
    }

    /**
     * Used when there is no result: every input stroke collapses onto the centre of the bounding
     * range of all input points during the first half of the eased time line. The window ends at
     * 0.5, so afterwards getAnimatedStoke returns null and the strokes disappear. All animators
     * take the first input stroke's pen, size and colour.
     */
    private void addFadeOutAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        // With a null second list getMidPoint returns the plain midpoint of the first, e.g. x from
        // 40 to 160 gives 100.
        float cx = getMidPoint(src, null, 0);
        float cy = getMidPoint(src, null, 1);
        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            this.mAnimatorList.add(new StrokeAnimator(startPoints, setMidPoints(startPoints, cx, cy, 2), inputStrokeList.get(0), 0.0f, 0.5f));
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Straight morph from each input to its paired result over the whole time line, with no
     * intermediate shape.
     */
    private void addLinearAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        // With several result strokes the shorter side is padded with collapsed strokes, pairing
        // strokes of similar point count after sorting; with one result every input stroke is
        // chained into a single stroke instead. Either way src and dst end up the same size, which
        // adjustPointCount and the loop below rely on.
        if (resultStrokeList.size() > 1) {
            adjustStrokeCount(src, dst);
        } else {
            makeMergeStroke(src);
        }
        // Rotates every stroke to a start point chosen by the same rule, so index 0 of src and dst
        // lie on comparable spots; closed strokes gain one point here, so this must come before
        // adjustPointCount.
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);
        adjustPointCount(src, dst);
        int i = 0;
        while (i < src.size()) {
            PointF[] startPoints = src.get(i);
            PointF[] endPoints = dst.get(i);
            this.mAnimatorList.add(new StrokeAnimator(startPoints, endPoints, inputStrokeList.get(0), 0.0f, 1.0f));
            i++;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Two-phase morph through an intermediate shape: each matched pair's halfway points, pulled
     * toward the centre of all halfway points, end the first half and start the second.
     */
    private void addHalfMidAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        ArrayList<PointF[]> mid = new ArrayList<>();
        if (resultStrokeList.size() > 1) {
            adjustStrokeCount(src, dst);
        } else {
            makeMergeStroke(src);
        }
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);
        adjustPointCount(src, dst);
        int i = 0;
        while (i < src.size()) {
            PointF[] startPoints = src.get(i);
            PointF[] endPoints = dst.get(i);
            PointF[] mid1Points = new PointF[startPoints.length];
            int j = 0;
            while (j < startPoints.length) {
                mid1Points[j] = new PointF(0.0f, 0.0f);
                mid1Points[j].x = (startPoints[j].x + endPoints[j].x) / 2.0f;
                mid1Points[j].y = (startPoints[j].y + endPoints[j].y) / 2.0f;
                j++;
            }
            mid.add(mid1Points);
            i++;
        }
        // Centre of the bounding range of all halfway points, computed per axis before any of them
        // moves; the loop below then changes the arrays in mid, which the animators hold directly.
        // A halfway x of 100 with cx 200 becomes (700 + 600) / 10 = 130.
        float cx = getMidPoint(mid, null, 0);
        float cy = getMidPoint(mid, null, 1);
        i = 0;
        while (i < mid.size()) {
            PointF[] startPoints = src.get(i);
            PointF[] endPoints = dst.get(i);
            PointF[] mid1Points = mid.get(i);
            // pull the halfway points 30% towards the common center
            for (int j = 0; j < mid1Points.length; j++) {
                mid1Points[j].x = ((mid1Points[j].x * 7.0f) + (3.0f * cx)) / 10.0f;
                mid1Points[j].y = ((mid1Points[j].y * 7.0f) + (3.0f * cy)) / 10.0f;
            }
            // Uses inputStrokeList.get(i) for every index of src, which was padded to the result
            // count. Padded pairs beyond the input strokes take the last input stroke's style.
            this.mAnimatorList.add(new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.0f, 0.5f));
            this.mAnimatorList.add(new StrokeAnimator(mid1Points, endPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1.0f));
            i++;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Collapses every stroke onto one common centre in the first half and expands each result
     * stroke out of that point in the second. The centre is taken from src after padding, rotation
     * and stretching, so padded src strokes, which sit at result averages, widen the range.
     */
    private void addDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        if (resultStrokeList.size() > 1) {
            adjustStrokeCount(src, dst);
        } else {
            makeMergeStroke(src);
        }
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);
        adjustPointCount(src, dst);
        float cx = getMidPoint(src, null, 0);
        float cy = getMidPoint(src, null, 1);
        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] endPoints = dst.get(i);
            // Mode 2 sets every point to (cx, cy); the same array ends the first animator and
            // starts the second, so both halves meet at the centre at eased time 0.5.
            PointF[] mid1Points = setMidPoints(startPoints, cx, cy, 2);
            this.mAnimatorList.add(new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.0f, 0.5f));
            this.mAnimatorList.add(new StrokeAnimator(mid1Points, endPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1.0f));
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Like the dot morph, but each stroke collapses to the centre of its own bounding box, so
     * separate strokes shrink to separate dots.
     */
    private void addMultiDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        if (resultStrokeList.size() > 1) {
            adjustStrokeCount(src, dst);
        } else {
            makeMergeStroke(src);
        }
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);
        adjustPointCount(src, dst);
        int i = 0;
        while (i < src.size()) {
            PointF[] startPoints = src.get(i);
            PointF[] endPoints = dst.get(i);
            PointF[] mid1Points = new PointF[startPoints.length];
            float minX = startPoints[0].x;
            float maxX = startPoints[0].x;
            float minY = startPoints[0].y;
            float maxY = startPoints[0].y;
            for (int j = 0; j < startPoints.length - 1; j++) {
                PointF p = startPoints[j + 1];
                if (p.x < minX) {
                    minX = p.x;
                }
                if (p.x > maxX) {
                    maxX = p.x;
                }
                if (p.y < minY) {
                    minY = p.y;
                }
                if (p.y > maxY) {
                    maxY = p.y;
                }
            }
            // Midpoint of the box, not the mean of the points: a stroke spanning x 0 to 100 has cx
            // 50 however its points are spread.
            float cx = (minX + maxX) / 2.0f;
            float cy = (minY + maxY) / 2.0f;
            for (int j = 0; j < startPoints.length; j++) {
                mid1Points[j] = new PointF(0.0f, 0.0f);
                mid1Points[j].x = cx;
                mid1Points[j].y = cy;
            }
            this.mAnimatorList.add(new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.0f, 0.5f));
            this.mAnimatorList.add(new StrokeAnimator(mid1Points, endPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1.0f));
            i++;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Chooses between the vertical squeeze, the horizontal squeeze and a slanted squeeze from the
     * geometry of the first result stroke. For a slanted stroke every point is projected onto a
     * line with the slope of the first slanted segment and the mean of two segments' intercepts;
     * inputs collapse onto it in the first half and the first result stroke unfolds from it in the
     * second. Only the first result stroke is animated, and the return value is always 0.
     */
    private int addVerticalHorizontal(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        float a;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        String tag = "tag";
        PointF[] p = resultStrokeList.get(0).getPoints();
        for (int l = 0; l < p.length; l++) {
            Log.d(tag, "x : " + p[l].x + ", y : " + p[l].y);
        }
        float b = 0.0f;
        int i = 1;
        int flagX = 0;
        int flagY = 0;
        // find the slope of the first segment that is neither vertical nor horizontal
        while (true) {
            // Segments are read from index 1; one counts as vertical or horizontal when its x or y
            // change is within 0.001, and a zero-length one counts as vertical. Axis-aligned
            // segments are skipped until two vertical or two horizontal ones were seen; the next
            // one then picks vertical if two vertical were seen, else horizontal. Vertical,
            // vertical, horizontal yields a = 9999999 and the vertical squeeze. A slanted segment
            // ends the search with its slope a and intercept b.
            float tempY = p[i].y - p[i + 1].y;
            float tempX = p[i].x - p[i + 1].x;
            if (tempX <= 0.001 && tempX > -0.001) {
                if (flagX >= 2) {
                    a = 9999999.0f;
                } else if (flagY < 2) {
                    flagX++;
                    i++;
                    continue;
                } else {
                    a = 0.0f;
                }
            } else if (tempY <= 0.001 && tempY > -0.001) {
                if (flagX >= 2) {
                    a = 9999999.0f;
                } else if (flagY < 2) {
                    flagY++;
                    i++;
                    continue;
                } else {
                    a = 0.0f;
                }
            } else {
                a = tempY / tempX;
                b = p[i].y - (p[i].x * a);
            }
            break;
        }
        // The sentinel slopes 9999999 and 0 hand the whole job to the plain vertical or horizontal
        // strategy, which record their own Profiler events.
        if (a == 9999999.0f) {
            addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
        } else if (a == 0.0f) {
            addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
        } else {
            // Moves past the slanted segment, then scans for consecutive identical points: types
            // 44 to 47 stop at the second such pair, 48 and 49 at the fifth, and any other type
            // uses the vertical squeeze instead. The segment starting at the second copy of that
            // pair supplies b2.
            i++;
            int cnt = 0;
            if (shapeType < 44 || shapeType > 47) {
                if (shapeType == 48 || shapeType == 49) {
                    while (cnt < 5) {
                        if (p[i].y == p[i + 1].y && p[i].x == p[i + 1].x) {
                            cnt++;
                            if (cnt == 5) {
                                break;
                            }
                        }
                        i++;
                    }
                } else {
                    addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    return 0;
                }
            } else {
                while (cnt < 2) {
                    if (p[i].y == p[i + 1].y && p[i].x == p[i + 1].x) {
                        cnt++;
                        if (cnt == 2) {
                            break;
                        }
                    }
                    i++;
                }
            }
            i++;
            float a2 = (p[i].y - p[i + 1].y) / (p[i].x - p[i + 1].x);
            float b2 = p[i].y - (p[i].x * a2);
            // The mid line keeps slope a and takes the mean intercept, so for edges y = 2x + 10
            // and y = 2x + 50 it is y = 2x + 30; an exact 0 is replaced by 1.
            float mid_b = (b + b2) / 2.0f;
            if (mid_b == 0.0f) {
                mid_b = 1.0f;
            }
            PointF[] midXY = new PointF[p.length];
            for (i = 0; i < p.length; i++) {
                // Each result point's foot on the mid line; these start the single second-phase
                // animator.
                midXY[i] = new Line(a, mid_b).getOrthogonalPoints(p[i]);
                Log.d(tag, "mid_x : " + midXY[i].x + ", mid_y : " + midXY[i].y);
            }
            i = 0;
            while (i < inputStrokeList.size()) {
                PointF[] startPoints = inputStrokeList.get(i).getPoints();
                PointF[] start_mid = new PointF[startPoints.length];
                for (int j = 0; j < start_mid.length; j++) {
                    start_mid[j] = new PointF(0.0f, 0.0f);
                    // Same foot-of-perpendicular formula as Line.getOrthogonalPoints, written out
                    // with slope a and intercept mid_b.
                    float temp_b = startPoints[j].y + (startPoints[j].x / a);
                    start_mid[j].x = (temp_b - mid_b) / ((1.0f / a) + a);
                    start_mid[j].y = (start_mid[j].x * a) + mid_b;
                }
                this.mAnimatorList.add(new StrokeAnimator(startPoints, start_mid, inputStrokeList.get(i), 0.0f, 0.5f));
                i++;
            }
            // One animator for the whole first result stroke, styled from the first input stroke.
            this.mAnimatorList.add(new StrokeAnimator(midXY, p, inputStrokeList.get(0), 0.5f, 1.0f));
            Profiler.getInstance().addCallEvent(stopwatch.stop());
        }
        return 0;
    }

    /**
     * Squeezes strokes onto the vertical line through the horizontal centre of the result strokes,
     * keeping each point's y. In the first half each input stroke flattens onto that line; in the
     * second each result stroke opens out from its own flattened copy.
     */
    private void addVerticalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        int l;
        String tag = "tag";
        PointF[] p = resultStrokeList.get(0).getPoints();
        // Only logs consecutive duplicate points of the first result stroke; nothing is changed.
        for (l = 0; l < p.length; l++) {
            if (l + 1 < p.length && p[l].x == p[l + 1].x && p[l].y == p[l + 1].y) {
                Log.d(tag, "x : " + p[l].x + ", y : " + p[l].y);
                Log.d(tag, "x2 : " + p[l + 1].x + ", y2 : " + p[l + 1].y);
            }
        }
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        // A null first list makes getMidPoint return the midpoint of the result strokes' x range
        // alone.
        float cx = getMidPoint(null, dst, 0);
        ArrayList<PointF[]> mid = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            mid.add(i, setMidPoints(src.get(i), cx, 0.0f, 0));
        }
        for (l = 0; l < src.size(); l++) {
            // First-phase windows end at 0.5, so the flattened inputs are dropped once the result
            // strokes take over from the same line.
            this.mAnimatorList.add(new StrokeAnimator(src.get(l), mid.get(l), inputStrokeList.get(l), 0.0f, 0.5f));
        }
        ArrayList<PointF[]> mid2 = new ArrayList<>();
        for (l = 0; l < dst.size(); l++) {
            mid2.add(l, setMidPoints(dst.get(l), cx, 0.0f, 0));
        }
        for (l = 0; l < mid2.size(); l++) {
            // Takes the style from inputStrokeList.get(l) for every result index; result indices
            // beyond the input strokes use the last input stroke.
            this.mAnimatorList.add(new StrokeAnimator(mid2.get(l), dst.get(l), inputStrokeList.get(Math.min(l, inputStrokeList.size() - 1)), 0.5f, 1.0f));
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Mirror of the vertical squeeze: y is replaced by the vertical centre of the result strokes,
     * taken from getMidPoint mode 1, and x is kept.
     */
    private void addHorizontalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        float cy = getMidPoint(null, dst, 1);
        ArrayList<PointF[]> mid = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            mid.add(i, setMidPoints(src.get(i), 0.0f, cy, 1));
        }
        for (int i = 0; i < src.size(); i++) {
            this.mAnimatorList.add(new StrokeAnimator(src.get(i), mid.get(i), inputStrokeList.get(i), 0.0f, 0.5f));
        }
        ArrayList<PointF[]> mid2 = new ArrayList<>();
        for (int i = 0; i < dst.size(); i++) {
            mid2.add(i, setMidPoints(dst.get(i), 0.0f, cy, 1));
        }
        for (int i = 0; i < mid2.size(); i++) {
            // As above, each result index l takes its style from input stroke l, or the last one.
            this.mAnimatorList.add(new StrokeAnimator(mid2.get(i), dst.get(i), inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1.0f));
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Orders two roughly parallel point runs. p1 is first reversed in place to start near p2's
     * start; the line through the midpoint of the two starts and the midpoint of the two ends then
     * serves as a midline. On each run the point nearest the midline's perpendicular at its centre
     * is found, and the run whose such point lies farther from the midline is returned first.
     */
    private ArrayList<PointF[]> sortOutInLine(PointF[] p1, PointF[] p2) {
        PointF midxy = new PointF(0.0f, 0.0f);
        PointF midxy2 = new PointF(0.0f, 0.0f);
        setDirectionStroke(p1, p2);
        String tag = "tag";
        int l;
        for (l = 0; l < p1.length; l++) {
            Log.d(tag, "x : " + p1[l].x + ", y : " + p1[l].y);
        }
        for (l = 0; l < p2.length; l++) {
            Log.d(tag, "x : " + p2[l].x + ", y : " + p2[l].y);
        }
        midxy.x = (p1[0].x + p2[0].x) / 2.0f;
        midxy.y = (p1[0].y + p2[0].y) / 2.0f;
        midxy2.x = (p1[p1.length - 1].x + p2[p2.length - 1].x) / 2.0f;
        midxy2.y = (p1[p1.length - 1].y + p2[p2.length - 1].y) / 2.0f;
        Line inputLine = new Line(midxy, midxy2);
        PointF mid = new PointF(0.0f, 0.0f);
        mid.x = (midxy.x + midxy2.x) / 2.0f;
        mid.y = (midxy.y + midxy2.y) / 2.0f;
        // getOrthogonalLine at the midpoint gives the cross-section through the middle of both
        // runs.
        Line orthLine = inputLine.getOrthogonalLine(mid);
        float minDis1 = 9999999.0f;
        float distance;
        float minDis2 = 9999999.0f;
        ArrayList<PointF[]> result = new ArrayList<>();
        PointF minP1 = new PointF(0.0f, 0.0f);
        PointF minP2 = new PointF(0.0f, 0.0f);
        for (int i = 0; i < p1.length; i++) {
            distance = orthLine.getOrthogonalDistance(p1[i]);
            if (minDis1 > distance) {
                minDis1 = distance;
                minP1 = p1[i];
            }
        }
        for (int i = 0; i < p2.length; i++) {
            distance = orthLine.getOrthogonalDistance(p2[i]);
            if (minDis2 > distance) {
                minDis2 = distance;
                minP2 = p2[i];
            }
        }
        float dis1 = inputLine.getOrthogonalDistance(minP1);
        float dis2 = inputLine.getOrthogonalDistance(minP2);
        // Equal distances put p2 first.
        if (dis1 > dis2) {
            result.add(p1);
            result.add(p2);
        } else {
            result.add(p2);
            result.add(p1);
        }
        return result;
    }

    /**
     * Reverses input in place when its last point is nearer than its first to res[0]; res is never
     * changed. Swapping indexes i − 1 and length − i up to half the length turns A B C D E into E
     * D C B A, leaving the middle point of odd lengths alone.
     */
    private void setDirectionStroke(PointF[] input, PointF[] res) {
        new PointF(0.0f, 0.0f);
        float tmp = getDistance(input[0], res[0]);
        float tmp2 = getDistance(input[input.length - 1], res[0]);
        if (tmp > tmp2) {
            for (int i = 1; i <= input.length / 2; i++) {
                PointF tmp3 = input[i - 1];
                input[i - 1] = input[input.length - i];
                input[input.length - i] = tmp3;
            }
        }
    }

    /**
     * Returns the centre of a coordinate range: mode 0 reads x, any other mode y. With only src it
     * is the midpoint of src's range, with only dst that of dst's range, and with both the mean of
     * the two; src x 0 to 100 and dst x 200 to 300 give (50 + 250) / 2 = 150. Only minimum and
     * maximum matter, not how points are spread.
     */
    private float getMidPoint(ArrayList<PointF[]> src, ArrayList<PointF[]> dst, int mode) {
        int j;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        float min = 9999999.0f;
        float max = 0.0f;
        float min2 = 9999999.0f;
        float max2 = 0.0f;
        if (mode == 0) {
            if (src != null) {
                for (int i = 0; i < src.size(); i++) {
                    for (j = 0; j < src.get(i).length; j++) {
                        if (min > src.get(i)[j].x) {
                            min = src.get(i)[j].x;
                        }
                        if (max < src.get(i)[j].x) {
                            max = src.get(i)[j].x;
                        }
                    }
                }
            }
            if (dst != null) {
                for (int i = 0; i < dst.size(); i++) {
                    for (j = 0; j < dst.get(i).length; j++) {
                        if (min2 > dst.get(i)[j].x) {
                            min2 = dst.get(i)[j].x;
                        }
                        if (max2 < dst.get(i)[j].x) {
                            max2 = dst.get(i)[j].x;
                        }
                    }
                }
            }
        } else {
            if (src != null) {
                for (int i = 0; i < src.size(); i++) {
                    for (j = 0; j < src.get(i).length; j++) {
                        if (min > src.get(i)[j].y) {
                            min = src.get(i)[j].y;
                        }
                        if (max < src.get(i)[j].y) {
                            max = src.get(i)[j].y;
                        }
                    }
                }
            }
            if (dst != null) {
                for (int i = 0; i < dst.size(); i++) {
                    for (j = 0; j < dst.get(i).length; j++) {
                        if (min2 > dst.get(i)[j].y) {
                            min2 = dst.get(i)[j].y;
                        }
                        if (max2 < dst.get(i)[j].y) {
                            max2 = dst.get(i)[j].y;
                        }
                    }
                }
            }
        }
        float src_mid = (min + max) / 2.0f;
        float dst_mid = (min2 + max2) / 2.0f;
        float value = (src_mid + dst_mid) / 2.0f;
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        if (src != null) {
            if (dst == null) {
                dst_mid = src_mid;
            } else {
                dst_mid = value;
            }
        }
        return dst_mid;
    }

    /**
     * Builds a new array the length of src without changing src: mode 0 moves every point onto x =
     * mid_x keeping its y, mode 1 onto y = mid_y keeping its x, mode 2 onto the single point
     * (mid_x, mid_y). Callers pass only these three modes.
     */
    private PointF[] setMidPoints(PointF[] src, float mid_x, float mid_y, int mode) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        PointF[] p = new PointF[src.length];
        int i;
        if (mode == 0) {
            for (i = 0; i < src.length; i++) {
                p[i] = new PointF(0.0f, 0.0f);
                p[i].x = mid_x;
                p[i].y = src[i].y;
            }
        } else if (mode == 1) {
            for (i = 0; i < src.length; i++) {
                p[i] = new PointF(0.0f, 0.0f);
                p[i].x = src[i].x;
                p[i].y = mid_y;
            }
        } else if (mode == 2) {
            for (i = 0; i < src.length; i++) {
                p[i] = new PointF(0.0f, 0.0f);
                p[i].x = mid_x;
                p[i].y = mid_y;
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return p;
    }

    /**
     * Produces an intermediate outline inside rect whose strokes line up with src: a
     * SpenObjectShape of type 1 sized to rect is converted to strokes, their count is balanced
     * against src, they are rotated to their start points and their point counts stretched to
     * match. adjustStrokeCount and adjustPointCount may pad or stretch src itself, and the caller
     * keeps using the changed list. An empty conversion yields an empty list.
     */
    private ArrayList<PointF[]> makeCirclePoint(ArrayList<PointF[]> src, RectF rect, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
        SpenObjectBase obj = new SpenObjectShape(1);
        obj.setRect(rect, false);
        ArrayList<SpenObjectStroke> circleStrokeList = converter.Convert(obj);
        ArrayList<PointF[]> circleList = new ArrayList<>();
        if (circleStrokeList != null && circleStrokeList.size() > 0) {
            for (SpenObjectStroke circleStroke : circleStrokeList) {
                circleList.add(circleStroke.getPoints());
            }
            adjustStrokeCount(src, circleList);
            makeStrokeToClockWise(circleList, shapeType);
            if (circleList.size() > 0) {
                adjustPointCount(src, circleList);
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return circleList;
    }

    /**
     * Returns a square centred on the union of all input and result bounding rectangles, with
     * half-side equal to half the union's shorter side times ratio; a 200 by 100 union with ratio
     * 0.7 gives half-side 35, a 70 by 70 square. The empty starting RectF is replaced by the first
     * rectangle, as RectF.union does for an empty receiver.
     */
    private RectF getStrokeRectF(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, float ratio) {
        float cr;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        RectF rect = new RectF();
        for (SpenObjectStroke stroke : inputStrokeList) {
            rect.union(stroke.getRect());
        }
        for (SpenObjectStroke stroke2 : resultStrokeList) {
            rect.union(stroke2.getRect());
        }
        float cx = rect.centerX();
        float cy = rect.centerY();
        if (rect.width() > rect.height()) {
            cr = (rect.height() / 2.0f) * ratio;
        } else {
            cr = (rect.width() / 2.0f) * ratio;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return new RectF(cx - cr, cy - cr, cx + cr, cy + cr);
    }

    /**
     * Two-phase morph through the outline from makeCirclePoint, sized to 70% of the shorter side
     * of the overall bounds. The outline is built twice, once matched to src for the first half
     * and once to dst for the second, so each half pairs arrays of equal length.
     */
    private void addCircleAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        int i;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        if (resultStrokeList.size() > 1) {
            adjustStrokeCount(src, dst);
        } else {
            makeMergeStroke(src);
        }
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);
        adjustPointCount(src, dst);
        RectF circleRect = getStrokeRectF(inputStrokeList, resultStrokeList, 0.7f);
        ArrayList<PointF[]> mid = makeCirclePoint(src, circleRect, shapeType);
        // makeCirclePoint returns an empty list when the conversion yields nothing; that half then
        // adds no animators.
        if (mid.size() > 0) {
            for (i = 0; i < src.size(); i++) {
                this.mAnimatorList.add(new StrokeAnimator(src.get(i), mid.get(i), inputStrokeList.get(i), 0.0f, 0.5f));
            }
        }
        ArrayList<PointF[]> mid2 = makeCirclePoint(dst, circleRect, shapeType);
        if (mid2.size() > 0) {
            for (i = 0; i < mid2.size(); i++) {
                this.mAnimatorList.add(new StrokeAnimator(mid2.get(i), dst.get(i), inputStrokeList.get(i), 0.5f, 1.0f));
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Returns the strokes' point arrays ordered by point count, smallest first; the stroke list
     * itself is not touched. A moved entry is a shallow clone, a new array holding the same PointF
     * instances. Equal counts keep input order because only a strictly larger count swaps: lengths
     * 30, 10, 20 become 10, 20, 30.
     */
    private ArrayList<PointF[]> getSortedStroke(ArrayList<SpenObjectStroke> inputStrokeList) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> ret = new ArrayList<>();
        int listNum = 0;
        for (SpenObjectStroke startStroke : inputStrokeList) {
            ret.add(listNum, startStroke.getPoints());
            listNum++;
        }
        // bubble sort by point count, ascending
        for (int i = listNum - 1; i > 0; i--) {
            int j = 0;
            while (j < i) {
                if (ret.get(j).length > ret.get(j + 1).length) {
                    PointF[] swap = ret.get(j).clone();
                    ret.remove(j);
                    ret.add(j + 1, swap);
                }
                j++;
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return ret;
    }

    /**
     * Replaces the whole list with one stroke chaining every stroke: the first one as it stands,
     * then greedily the unused stroke whose start or end is nearest the current last point,
     * reversed when its end was chosen. It needs a non-empty list whose first stroke has points;
     * meeting an empty later stroke it logs and returns, leaving the list unchanged. The merged
     * array reuses the original PointF objects.
     */
    private void makeMergeStroke(ArrayList<PointF[]> strokeList) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int totalSize = 0;
        for (PointF[] stroke : strokeList) {
            totalSize += stroke.length;
        }
        PointF[] resultStroke = new PointF[totalSize];
        int i = 0;
        while (i < strokeList.get(0).length) {
            resultStroke[i] = strokeList.get(0)[i];
            i++;
        }
        int index = strokeList.get(0).length - 1;
        float lastX = resultStroke[index].x;
        float lastY = resultStroke[index].y;
        index++;
        int size = strokeList.size();
        int[] used = new int[size];
        used[0] = 1;
        i = 1;
        while (i < size) {
            used[i] = 0;
            i++;
        }
        i = 1;
        while (i < size) {
            int nextStroke = 0;
            boolean isStartMin = true;
            float minLength = 1000.0f;
            // pick the unused stroke whose start or end lies nearest to the last merged point
            int j = 1;
            while (j < size) {
                PointF[] nextPoint;
                if (used[j] != 1) {
                    if (nextStroke == 0) {
                        nextStroke = j;
                        nextPoint = strokeList.get(j);
                        if (nextPoint == null || nextPoint.length == 0) {
                            Log.d("MergeStroke", "nextPoint is null");
                            return;
                        }
                        float sx = nextPoint[0].x;
                        float sy = nextPoint[0].y;
                        float ex = nextPoint[nextPoint.length - 1].x;
                        float ey = nextPoint[nextPoint.length - 1].y;
                        if (((lastX - sx) * (lastX - sx)) + ((lastY - sy) * (lastY - sy)) > ((lastX - ex) * (lastX - ex)) + ((lastY - ey) * (lastY - ey))) {
                            minLength = ((lastX - ex) * (lastX - ex)) + ((lastY - ey) * (lastY - ey));
                            isStartMin = false;
                        } else {
                            minLength = ((lastX - sx) * (lastX - sx)) + ((lastY - sy) * (lastY - sy));
                            isStartMin = true;
                        }
                    } else {
                        nextPoint = strokeList.get(j);
                        if (nextPoint == null || nextPoint.length == 0) {
                            Log.d("MergeStroke", "nextPoint is null");
                            return;
                        }
                        float sx = nextPoint[0].x;
                        float sy = nextPoint[0].y;
                        float ex = nextPoint[nextPoint.length - 1].x;
                        float ey = nextPoint[nextPoint.length - 1].y;
                        if (minLength > ((lastX - sx) * (lastX - sx)) + ((lastY - sy) * (lastY - sy))) {
                            minLength = ((lastX - sx) * (lastX - sx)) + ((lastY - sy) * (lastY - sy));
                            nextStroke = j;
                            isStartMin = true;
                        } else if (minLength > ((lastX - ex) * (lastX - ex)) + ((lastY - ey) * (lastY - ey))) {
                            minLength = ((lastX - ex) * (lastX - ex)) + ((lastY - ey) * (lastY - ey));
                            nextStroke = j;
                            isStartMin = false;
                        }
                    }
                }
                j++;
            }
            if (nextStroke == 0) {
                break;
            }
            // Appends the chosen stroke in the chosen direction and tracks its final point as the
            // anchor for the next search.
            used[nextStroke] = 1;
            PointF[] nextPoint = strokeList.get(nextStroke);
            if (isStartMin) {
                j = 0;
                while (j < nextPoint.length) {
                    lastX = nextPoint[j].x;
                    lastY = nextPoint[j].y;
                    resultStroke[index] = nextPoint[j];
                    j++;
                    index++;
                }
            } else {
                j = nextPoint.length - 1;
                while (j >= 0) {
                    lastX = nextPoint[j].x;
                    lastY = nextPoint[j].y;
                    resultStroke[index] = nextPoint[j];
                    j--;
                    index++;
                }
            }
            i++;
        }
        strokeList.clear();
        strokeList.add(resultStroke);
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Pads the shorter list to the longer one's size; existing indexes are left alone, so after
     * sorting by point count the smallest strokes pair with each other. Every element of a padding
     * stroke is one shared PointF, so that stroke is a single point that later stretches into, or
     * shrinks from, its partner.
     */
    private void adjustStrokeCount(ArrayList<PointF[]> src, ArrayList<PointF[]> dst) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int diff = dst.size() - src.size();
        int i;
        // missing strokes are filled with a stroke collapsed to the other side's average point
        if (diff > 0) {
            for (i = src.size(); i < dst.size(); i++) {
                PointF avr = new PointF(0.0f, 0.0f);
                int j = 0;
                while (j < dst.get(i).length) {
                    avr.x += dst.get(i)[j].x;
                    avr.y += dst.get(i)[j].y;
                    j++;
                }
                avr.x /= (float) dst.get(i).length;
                avr.y /= (float) dst.get(i).length;
                PointF[] object = new PointF[dst.get(i).length];
                for (int l = 0; l < dst.get(i).length; l++) {
                    object[l] = avr;
                }
                src.add(object);
            }
        } else if (diff < 0) {
            for (i = dst.size(); i < src.size(); i++) {
                PointF avr = new PointF(0.0f, 0.0f);
                for (int j = 0; j < src.get(i).length; j++) {
                    avr.x += src.get(i)[j].x;
                    avr.y += src.get(i)[j].y;
                }
                avr.x /= (float) src.get(i).length;
                avr.y /= (float) src.get(i).length;
                PointF[] objectDst = new PointF[src.get(i).length];
                for (int dstListNum = 0; dstListNum < src.get(i).length; dstListNum++) {
                    objectDst[dstListNum] = avr;
                }
                dst.add(objectDst);
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    private void adjustPointCount(ArrayList<PointF[]> src, ArrayList<PointF[]> dst) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // stretch the shorter stroke of each pair by repeating points until both have the same count
        for (int s = 0; s < src.size(); s++) {
            PointF[] srcStroke = src.get(s);
            PointF[] dstStroke = dst.get(s);
            int srcSize = srcStroke.length;
            int dstSize = dstStroke.length;
            if (srcSize > dstSize) {
                PointF[] newDst = new PointF[srcSize];
                float countPerDot = ((float) srcSize) / ((float) dstSize);
                newDst[0] = dstStroke[0];
                int sindex = 1;
                int dindex = 1;
                int newindex = 1;
                while (sindex < srcStroke.length) {
                    float ratio = ((float) sindex) / ((float) dindex);
                    sindex++;
                    newDst[newindex] = dstStroke[dindex];
                    newindex++;
                    // The shorter array's index is clamped to its last point once it reaches the
                    // size, so that point repeats to the end.
                    if (ratio >= countPerDot && ++dindex >= dstSize) {
                        dindex = dstSize - 1;
                    }
                }
                dst.remove(s);
                dst.add(s, newDst);
            } else if (srcSize < dstSize) {
                PointF[] newSrc = new PointF[dstSize];
                float countPerDot = ((float) dstSize) / ((float) srcSize);
                newSrc[0] = srcStroke[0];
                int sindex = 1;
                int dindex = 1;
                int newindex = 1;
                while (dindex < dstStroke.length) {
                    float ratio = ((float) dindex) / ((float) sindex);
                    dindex++;
                    newSrc[newindex] = srcStroke[sindex];
                    newindex++;
                    if (ratio >= countPerDot && ++sindex >= srcSize) {
                        sindex = srcSize - 1;
                    }
                }
                src.remove(s);
                src.add(s, newSrc);
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Rewrites every stroke through arrangePointsToClockwise, passing the midpoint of that
     * stroke's own x range as the vertical reference line. The list keeps its size and order, each
     * entry becoming a new array.
     */
    private void makeStrokeToClockWise(ArrayList<PointF[]> src, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int strokeCount = src.size();
        for (int i = 0; i < strokeCount; i++) {
            PointF[] strokePoints = src.get(i);
            int pointsSize = strokePoints.length;
            float minX = strokePoints[0].x;
            float maxX = strokePoints[0].x;
            for (int j = 0; j < pointsSize - 1; j++) {
                PointF p = strokePoints[j + 1];
                if (p.x < minX) {
                    minX = p.x;
                }
                if (p.x > maxX) {
                    maxX = p.x;
                }
            }
            PointF[] newStrokePoints = arrangePointsToClockwise(0, pointsSize - 1, strokePoints, (minX + maxX) / 2.0f, shapeType);
            src.remove(i);
            src.add(i, newStrokePoints);
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Decides direction from the two neighbours of index top, wrapping at the array ends: the path
     * counts as clockwise unless the previous point lies to the right of the next one. With y
     * growing downward, moving right across the top of a closed shape is clockwise on screen;
     * neighbours at x 10 before and 20 after give true.
     */
    private static boolean isPathToClockwize(int start, int end, int top, PointF[] strokePoints) {
        boolean bRet = true;
        int left = start == top ? end : top - 1;
        int right = top == end ? start : top + 1;
        if (strokePoints[left].x > strokePoints[right].x) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * shapeType 0 is treated as an open line: it keeps its length and starts at index 0 when the
     * direction test passes, otherwise it is fully reversed. Any other type is treated as closed:
     * the array is rotated to start at the index from getStartIndex, walked forward or backward,
     * and closed by repeating the start point, so it grows by one. For five points starting at 2,
     * forward gives p2 p3 p4 p0 p1 p2 and backward p2 p1 p0 p4 p3 p2.
     */
    private PointF[] arrangePointsToClockwise(int start, int end, PointF[] strokePoints, float cx, int shapeType) {
        boolean isLineShape;
        int startIndex;
        PointF[] newStrokePoints;
        int newIndex;
        int i;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (shapeType == 0) {
            isLineShape = true;
        } else {
            isLineShape = false;
        }
        if (isLineShape) {
            startIndex = 0;
        } else {
            startIndex = getStartIndex(start, end, strokePoints, cx);
        }
        // For a line, top is index 0, so the test compares the last point with the second: a line
        // drawn from x 0 rightward to x 100 fails it and is reversed to start at its right end.
        boolean clockwise = isPathToClockwize(start, end, startIndex, strokePoints);
        if (!clockwise && isLineShape) {
            startIndex = end;
        }
        // closed shapes repeat the start point at the end
        if (isLineShape) {
            newStrokePoints = new PointF[strokePoints.length];
        } else {
            newStrokePoints = new PointF[(strokePoints.length + 1)];
        }
        if (clockwise) {
            newIndex = 0;
            for (i = startIndex; i <= end; i++) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }
            for (i = start; i < startIndex; i++) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }
            if (!isLineShape) {
                newStrokePoints[strokePoints.length] = strokePoints[startIndex];
            }
        } else {
            newIndex = 0;
            for (i = startIndex; i >= start; i--) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }
            for (i = end; i > startIndex; i--) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }
            if (!isLineShape) {
                newStrokePoints[strokePoints.length] = strokePoints[startIndex];
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return newStrokePoints;
    }

    /**
     * Among the segments between consecutive indexes that cross the vertical line x = cx, takes
     * the crossing with the smallest y and returns that segment's endpoint left of the line, or
     * the one lying on it. Without any crossing it returns start. The closing segment from end
     * back to start is never tested.
     */
    private int getStartIndex(int start, int end, PointF[] strokePoints, float cx) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int startIndex = start;
        // Sentinel above any expected y; only a strictly smaller crossing replaces the best, so
        // the first of equal crossings wins.
        float minY = 987654336.0f;
        PointF prevP = strokePoints[start];
        for (int j = start + 1; j <= end; j++) {
            PointF currentP = strokePoints[j];
            PointF temp = getCrossPointToXaxis(prevP, currentP, cx);
            if (!(temp == null || minY <= temp.y)) {
                minY = temp.y;
                if (prevP.x == cx) {
                    startIndex = j - 1;
                } else if (currentP.x == cx) {
                    startIndex = j;
                } else if (prevP.x < cx && currentP.x > cx) {
                    startIndex = j - 1;
                } else if (prevP.x > cx && currentP.x < cx) {
                    startIndex = j;
                }
            }
            prevP = currentP;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return startIndex;
    }

    /**
     * Returns where segment start–end meets the vertical line x = cx, or null when both ends lie
     * strictly on the same side. For (0, 0) to (10, 20) with cx 5 the slope is 2 and the crossing
     * is (5, 10). A segment lying on the line returns one of its own endpoint objects rather than
     * a new point.
     */
    private PointF getCrossPointToXaxis(PointF start, PointF end, float cx) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (start.x > cx && end.x > cx) {
            start = null;
        } else if (start.x < cx && end.x < cx) {
            start = null;
        } else if (end.x == start.x) {
            if (!(start.y >= end.y)) {
                start = end;
            }
        } else {
            PointF crossPoint = new PointF();
            float slope = (end.y - start.y) / (end.x - start.x);
            crossPoint.x = cx;
            crossPoint.y = start.y + (slope * (cx - start.x));
            Profiler.getInstance().addCallEvent(stopwatch.stop());
            start = crossPoint;
        }
        return start;
    }

    /**
     * Eases progress once and hands the same value to every animator, so all strokes share one
     * clock; animators whose window excludes it return null and are left out. At progress 0.25 the
     * eased value is about 0.146: first-half animators sit at 0.293 of their own span and
     * second-half ones return nothing. A fresh list and fresh strokes are built on every call.
     */
    public ArrayList<SpenObjectBase> getAnimationStroke(float progress) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<SpenObjectBase> animatedStrokeList = new ArrayList<>();
        for (StrokeAnimator animator : this.mAnimatorList) {
            SpenObjectStroke animatedStroke = animator.getAnimatedStoke(this.mInterpolator.getInterpolation(progress));
            if (animatedStroke != null) {
                animatedStrokeList.add(animatedStroke);
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return animatedStrokeList;
    }

    /**
     * The generator does all matching in its constructor; this method only turns each start/end
     * array pair into a full-span animator styled from the first input stroke.
     */
    private void addEdgePointMatch(ArrayList<SpenObjectStroke> inputStrokeList, SpenObjectStroke resultStroke) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        SpenObjectStroke stroke = inputStrokeList.get(0);
        EdgeMatchingAnimationGenerator generator = new EdgeMatchingAnimationGenerator(inputStrokeList, resultStroke);
        ArrayList<PointF[]> startPointList = generator.mStartPointList;
        ArrayList<PointF[]> endPointList = generator.mEndPointList;
        int i = 0;
        while (i < startPointList.size()) {
            this.mAnimatorList.add(new StrokeAnimator(startPointList.get(i), endPointList.get(i), inputStrokeList.get(0), 0.0f, 1.0f));
            i++;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Assigns each input stroke to one result stroke, then matches each group separately. For
     * every pairing a fresh AnimationPointGenerator scores the stroke by the mean squared distance
     * of its best alignment; the stroke joins the lowest-scoring result, the first one on ties or
     * when no score is below MAX_DISTANCE. Result strokes that receive no input get no animators.
     */
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList) {
        float minDistance;
        int srcNum;
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> dstList = new ArrayList<>();
        ArrayList<ArrayList<SpenObjectStroke>> startLists = new ArrayList<>();
        for (SpenObjectStroke dstStroke : resultStrokeList) {
            dstList.add(dstStroke.getPoints());
            ArrayList<SpenObjectStroke> startList = new ArrayList<>();
            startLists.add(startList);
        }
        // assign each input stroke to the result stroke it matches best on average
        for (SpenObjectStroke startStroke : inputStrokeList) {
            PointF[] startPoints = startStroke.getPoints();
            minDistance = MAX_DISTANCE;
            int minIndex = 0;
            for (srcNum = 0; srcNum < dstList.size(); srcNum++) {
                AnimationPointGenerator generator = new AnimationPointGenerator(dstList.get(srcNum));
                generator.addStartPoints(startPoints);
                if (minDistance > generator.getAverageDistance()) {
                    minDistance = generator.getAverageDistance();
                    minIndex = srcNum;
                }
            }
            startLists.get(minIndex).add(startStroke);
        }
        for (srcNum = 0; srcNum < resultStrokeList.size(); srcNum++) {
            if (startLists.get(srcNum).size() > 0) {
                addNearestPointMatch(startLists.get(srcNum), resultStrokeList.get(srcNum));
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Chains the input strokes end to end, feeds them in that order to one generator over the
     * result points, and animates every resulting pair over the whole span with the first input
     * stroke's style. The generator continues along the result from where the previous stroke
     * stopped, so chaining order decides which part of the result each input covers; the lists are
     * read only after every stroke was added.
     */
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStrokeList, SpenObjectStroke resultStroke) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> pointList = new ArrayList<>();
        for (SpenObjectStroke stroke : inputStrokeList) {
            pointList.add(stroke.getPoints());
        }
        // sortPointList empties its argument; pointList is the local list built above, so the
        // caller's lists keep their entries.
        pointList = sortPointList(pointList);
        AnimationPointGenerator generator = new AnimationPointGenerator(resultStroke.getPoints());
        for (PointF[] startPoints : pointList) {
            generator.addStartPoints(startPoints);
        }
        ArrayList<PointF[]> startPointList = generator.getStartPointList();
        ArrayList<PointF[]> endPointList = generator.getEndPointList();
        int listIndex = 0;
        while (listIndex < startPointList.size()) {
            this.mAnimatorList.add(new StrokeAnimator(startPointList.get(listIndex), endPointList.get(listIndex), inputStrokeList.get(0), 0.0f, 1.0f));
            listIndex++;
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
    }

    /**
     * Chains point arrays greedily from the first one: each step removes from pointList the array
     * with an endpoint nearest the chain's end and appends it, reversed into a new array when its
     * last point was nearer. Only strictly smaller distances replace the best, so ties keep the
     * earlier array and prefer its start. When every endpoint is at least MAX_DISTANCE away, the
     * first remaining array is taken unreversed. pointList ends up empty.
     */
    private ArrayList<PointF[]> sortPointList(ArrayList<PointF[]> pointList) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> ret = new ArrayList<>();
        PointF[] startPoints = pointList.get(0);
        pointList.remove(0);
        ret.add(startPoints);
        PointF endPoint = startPoints[startPoints.length - 1];
        // chain the strokes, always continuing with the one whose end is nearest
        while (pointList.size() > 0) {
            PointF[] minPoints = pointList.get(0);
            float minDistance = MAX_DISTANCE;
            boolean isReverse = false;
            for (PointF[] points : pointList) {
                float tempDistance = getDistance(endPoint, points[0]);
                if (tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = false;
                }
                tempDistance = getDistance(endPoint, points[points.length - 1]);
                if (tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = true;
                }
            }
            if (minPoints != null) {
                pointList.remove(minPoints);
                if (isReverse) {
                    minPoints = reversePoints(minPoints);
                }
                ret.add(minPoints);
                endPoint = minPoints[minPoints.length - 1];
            }
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return ret;
    }

    /**
     * New array in reverse order; the PointF objects themselves are shared with the input.
     */
    private PointF[] reversePoints(PointF[] points) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        PointF[] ret = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            ret[(points.length - 1) - i] = points[i];
        }
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return ret;
    }

    // squared distance
    private float getDistance(PointF from, PointF to) {
        // Because the result is squared, every threshold compared with it is squared too: a limit
        // of 2 × d² keeps points farther apart than about 1.41 × d.
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        return (dx * dx) + (dy * dy);
    }

    /**
     * Thins a stroke: keeps the first point and then each point whose squared distance from the
     * last kept point exceeds distance. With distance 4 and points at x 0, 1, 2, 3, 5 only 0 and 3
     * remain, since 2 and 5 are exactly 4 from their anchors, so the last point can be dropped.
     * points needs at least one entry; the kept PointF objects are the originals.
     */
    private PointF[] reducePoints(PointF[] points, float distance) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF> ret = new ArrayList<>();
        int preIndex = 0;
        ret.add(points[0]);
        for (int i = 1; i < points.length; i++) {
            if (getDistance(points[i], points[preIndex]) > distance) {
                ret.add(points[i]);
                preIndex = i;
            }
        }
        Log.d(TAG, "reducePoints " + points.length + "->" + ret.size());
        Profiler.getInstance().addCallEvent(stopwatch.stop());
        return ret.toArray(new PointF[ret.size()]);
    }

    /**
     * Resamples strokes into pointCount short segments stored as start/end pairs, so lines holds 2
     * × pointCount points. Each stroke becomes a smoothed Path measured by PathMeasure, and all
     * are cut with one common length, total length / (pointCount − number of strokes). A stroke
     * yields about length / unit pieces plus one shorter or empty last piece, which is why the
     * stroke count is subtracted. Spare slots copy the entry four places back, so the last two
     * pairs repeat.
     */
    private PointF[] makeLines(ArrayList<SpenObjectStroke> strokes, int pointCount) {
        PointF[] lines = new PointF[(pointCount * 2)];
        Path[] path = new Path[strokes.size()];
        PathMeasure[] pathMeasure = new PathMeasure[strokes.size()];
        float[] lengths = new float[strokes.size()];
        float sum = 0.0f;
        int c = 0;
        for (SpenObjectStroke startStroke : strokes) {
            path[c] = new Path();
            PointF[] points = startStroke.getPoints();
            path[c].moveTo(points[0].x, points[0].y);
            int len = points.length;
            if (len <= 1) {
                path[c].lineTo(points[0].x, points[0].y);
            } else {
                // Curves run from midpoint to midpoint with each inner point as control point, and
                // straight pieces reach the true first and last points; a one-point stroke becomes
                // a zero-length path.
                path[c].lineTo((points[0].x + points[1].x) / 2.0f, (points[0].y + points[1].y) / 2.0f);
                for (int i = 1; i < points.length - 1; i++) {
                    path[c].quadTo(points[i].x, points[i].y, (points[i].x + points[i + 1].x) / 2.0f, (points[i].y + points[i + 1].y) / 2.0f);
                }
                path[c].lineTo(points[points.length - 1].x, points[points.length - 1].y);
            }
            pathMeasure[c] = new PathMeasure(path[c], false);
            lengths[c] = pathMeasure[c].getLength();
            sum += lengths[c];
            c++;
        }
        // For pointCount 100 and two strokes 300 and 190 long, the unit is 490 / 98 = 5.
        float unitLength = sum / ((float) (pointCount - c));
        float curLen = 0.0f;
        int index = 0;
        float[] prevPoint = new float[4];
        int i = 0;
        // cut every path into segments of unitLength, stored as start/end point pairs
        while (i < c) {
            // Each stroke starts a fresh run at its own start point, and curLen is reset after it,
            // so no piece spans two strokes.
            pathMeasure[i].getPosTan(0.0f, prevPoint, null);
            while (true) {
                curLen += unitLength;
                int index2 = index + 1;
                lines[index] = new PointF(prevPoint[0], prevPoint[1]);
                // Once the next cut would pass the end, the piece closes at the stroke's end and
                // the next stroke begins; a stroke exactly 300 long with unit 5 therefore ends
                // with one zero-length piece.
                if (lengths[i] < curLen) {
                    pathMeasure[i].getPosTan(lengths[i], prevPoint, null);
                    lines[index2] = new PointF(prevPoint[0], prevPoint[1]);
                    index = index2 + 1;
                    break;
                }
                pathMeasure[i].getPosTan(curLen, prevPoint, null);
                index = index2 + 1;
                lines[index2] = new PointF(prevPoint[0], prevPoint[1]);
            }
            i++;
            curLen = 0.0f;
        }
        i = index;
        while (i < pointCount * 2) {
            lines[i] = new PointF(lines[i - 4].x, lines[i - 4].y);
            i++;
        }
        return lines;
    }

    /**
     * Scatter animation: both stroke sets are cut into 100 segments by makeLines, and input
     * segment k flies to a random short segment inside the overall bounds in the first half, then
     * on to result segment k. Every animated stroke has four points, each segment endpoint
     * doubled, and uses the first input stroke's pen, size, colour, first pressure and first
     * timestamp, with no tilt or orientation data. Positions come from Math.random, so the layout
     * differs from call to call.
     */
    private void addSandAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (resultStrokeList.size() != 0) {
            PointF[] inputLines = makeLines(inputStrokeList, 100);
            PointF[] resultLines = makeLines(resultStrokeList, 100);
            RectF rect = getStrokeRectF(inputStrokeList, resultStrokeList, 1.0f);
            float width = rect.width();
            float height = rect.height();
            int index = 0;
            String penName = inputStrokeList.get(0).getPenName();
            float pressure = inputStrokeList.get(0).getPressures()[0];
            int timestamp = inputStrokeList.get(0).getTimeStamps()[0];
            float penSize = inputStrokeList.get(0).getPenSize();
            int color = inputStrokeList.get(0).getColor();
            int i = 0;
            // 100 iterations consume two entries each, exactly the 200 points each makeLines array
            // holds.
            while (i < 100) {
                PointF[] startPoints = new PointF[4];
                PointF[] midPoints = new PointF[4];
                PointF[] endPoints = new PointF[4];
                // The first mid-flight endpoint lands anywhere in the union bounds and the second
                // has x and y each larger by up to 10, keeping every grain short.
                PointF randomPoint1 = new PointF((float) (Math.random() * width + rect.left), (float) (Math.random() * height + rect.top));
                PointF randomPoint2 = new PointF((float) (Math.random() * 10.0d + randomPoint1.x), (float) (Math.random() * 10.0d + randomPoint1.y));
                startPoints[0] = new PointF(inputLines[index].x, inputLines[index].y);
                midPoints[0] = new PointF(randomPoint1.x, randomPoint1.y);
                endPoints[0] = new PointF(resultLines[index].x, resultLines[index].y);
                startPoints[1] = new PointF(inputLines[index].x, inputLines[index].y);
                midPoints[1] = new PointF(randomPoint1.x, randomPoint1.y);
                endPoints[1] = new PointF(resultLines[index].x, resultLines[index].y);
                index++;
                startPoints[2] = new PointF(inputLines[index].x, inputLines[index].y);
                midPoints[2] = new PointF(randomPoint2.x, randomPoint2.y);
                endPoints[2] = new PointF(resultLines[index].x, resultLines[index].y);
                startPoints[3] = new PointF(inputLines[index].x, inputLines[index].y);
                midPoints[3] = new PointF(randomPoint2.x, randomPoint2.y);
                endPoints[3] = new PointF(resultLines[index].x, resultLines[index].y);
                index++;
                float[] pressures = new float[4];
                int[] timestamps = new int[4];
                for (int j = 0; j < startPoints.length; j++) {
                    pressures[j] = pressure;
                    timestamps[j] = timestamp;
                }
                this.mAnimatorList.add(new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color, 0.0f, 0.5f));
                this.mAnimatorList.add(new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color, 0.5f, 1.0f));
                i++;
            }
            Profiler.getInstance().addCallEvent(stopwatch.stop());
        }
    }

    /**
     * Builds two straight three-point barbs whose tip is startPoint, opening toward endPoint. The
     * barb coordinates are laid out along the positive x axis, rotated by the start-to-end angle
     * converted from radians to degrees, and moved to startPoint. With width 20 the barbs end at
     * (60, ±40) before rotation and pass through (30, ±20).
     */
    private ArrayList<PointF[]> addArrowHead(PointF startPoint, PointF endPoint, float width) {
        float dgree = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) (180.0f * dgree / 3.141592653589793d));
        matrix.postTranslate(startPoint.x, startPoint.y);
        if (width > ARROW_HEAD_MAX) {
            width = ARROW_HEAD_MAX;
        }
        float headHeight = ARROW_HEAD_HEIGHT * width;
        float headWidth = ARROW_HEAD_WIDTH * width;
        float[] points = new float[]{headHeight * 2.0f, headWidth * 2.0f, headHeight, headWidth, headHeight * 2.0f, (-headWidth) * 2.0f, headHeight, -headWidth};
        matrix.mapPoints(points);
        PointF[] rPoints = new PointF[]{new PointF(points[0], points[1]), new PointF(points[2], points[3]), startPoint};
        PointF[] lPoints = new PointF[]{new PointF(points[4], points[5]), new PointF(points[6], points[7]), startPoint};
        ArrayList<PointF[]> result = new ArrayList<>();
        result.add(rPoints);
        result.add(lPoints);
        return result;
    }

    /**
     * Objects whose getType() is 8 are read as SpenObjectLine: a non-zero begin arrow type gives
     * SHAPE_TYPE_ARROW, and one at both ends SHAPE_TYPE_DOUBLE_ARROW. An arrow only at the end, or
     * any other object type, gives 0.
     */
    public static int getArrowType(SpenObjectBase obj) {
        if (obj.getType() == 8) {
            SpenObjectLine line = (SpenObjectLine) obj;
            SpenLineStyleEffect style = new SpenLineStyleEffect();
            line.getLineStyleEffect(style);
            if (style.getBeginArrowType() != 0) {
                if (style.getEndArrowType() != 0) {
                    return SHAPE_TYPE_DOUBLE_ARROW;
                }
                return SHAPE_TYPE_ARROW;
            }
        }
        return 0;
    }

    /**
     * Matches one or more start strokes, in the order added, onto a single destination point
     * sequence walked by a CirclePointQueue. The first stroke fixes the starting point and
     * direction; each later stroke resumes where the previous match stopped. Reading either list
     * runs optimize once, which inserts every destination point the matches skipped so the end
     * arrays cover the destination without gaps. All strokes must be added before a list is read.
     */
    protected class AnimationPointGenerator {
        boolean bCycle;
        /**
         * Mean squared distance of the first stroke's chosen match; later strokes do not update
         * it.
         */
        float mAverageDistance;
        ArrayList<PointF[]> mEndPointList;
        /**
         * When true, optimize attaches every destination point left after the last match to the
         * final start point.
         */
        boolean mFillEnd;
        CirclePointQueue mDstPointQueue;
        /**
         * Squared length of the destination's first non-zero step; start strokes are thinned with
         * twice this value as the squared spacing limit.
         */
        float mDstPointDistance;
        /**
         * Queue pivot reached by the latest match, where the next stroke resumes.
         */
        int mMatchedPivot;
        boolean mOptimized;
        ArrayList<PointF[]> mStartPointList;

        public AnimationPointGenerator(PointF[] dstPoints) {
            this(dstPoints, true);
        }

        public AnimationPointGenerator(PointF[] dstPoints, boolean fillEnd) {
            this.mDstPointQueue = new CirclePointQueue(dstPoints);
            this.mFillEnd = fillEnd;
            this.mStartPointList = new ArrayList<>();
            this.mEndPointList = new ArrayList<>();
            int i = 1;
            // Skips points equal in value to the first so the step is not zero; the scan gives up
            // at the last index, which is then used even if it equals the first, giving 0.
            while (dstPoints[0].equals(dstPoints[i]) && i < dstPoints.length - 1) {
                i++;
            }
            this.mDstPointDistance = SpenStrokeAnimation.this.getDistance(dstPoints[0], dstPoints[i]);
        }

        /**
         * Thins startPoints and matches them to the destination. The first call scans the whole
         * queue for the point nearest the first thinned point, then walks forward and backward
         * from there and keeps the direction with the lower mean squared distance, reverse on a
         * tie. Later calls resume at the stored pivot in the chosen direction. Returns false,
         * adding nothing, only when no destination point is nearer than MAX_DISTANCE.
         */
        public boolean addStartPoints(PointF[] startPoints) {
            StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
            if (this.mOptimized) {
                Log.e(SpenStrokeAnimation.TAG, "AnimationPointGenerator Fail to addStartPoints. Add points before get Points");
            }
            PointF[] reducedPoints = SpenStrokeAnimation.this.reducePoints(startPoints, this.mDstPointDistance * 2.0f);
            if (this.mStartPointList.size() == 0) {
                float minDistance = SpenStrokeAnimation.MAX_DISTANCE;
                int minPivot = -1;
                while (!this.mDstPointQueue.isEnded()) {
                    float temp = SpenStrokeAnimation.this.getDistance(reducedPoints[0], this.mDstPointQueue.getPoint());
                    if (temp < minDistance) {
                        minPivot = this.mDstPointQueue.mIndex;
                        minDistance = temp;
                    }
                    this.mDstPointQueue.next();
                }
                if (minPivot == -1) {
                    Log.e(SpenStrokeAnimation.TAG, "AnimationPointGenerator cannot find min Distance point");
                    return false;
                }
                // The queue restarts at the nearest point, so both trial walks and the later
                // optimize begin there.
                this.mDstPointQueue.mStart = minPivot;
                this.mDstPointQueue.reset();
                // try both directions along the destination and keep the closer match
                PointF[] endPoints = getMatchPoints(reducedPoints);
                float averageDistance = getAverageDistance(reducedPoints, endPoints);
                int matchedPivot = this.mDstPointQueue.mPivot;
                // mReverse stays true when the reverse walk wins, so later getMatchPoints and
                // optimize calls keep walking backward.
                this.mDstPointQueue.mReverse = true;
                this.mDstPointQueue.reset();
                PointF[] reverseEndPoints = getMatchPoints(reducedPoints);
                float revserseAverageDistance = getAverageDistance(reducedPoints, reverseEndPoints);
                if (averageDistance < revserseAverageDistance) {
                    this.mEndPointList.add(endPoints);
                    this.mDstPointQueue.mReverse = false;
                    this.mMatchedPivot = matchedPivot;
                    this.mAverageDistance = averageDistance;
                } else {
                    this.mEndPointList.add(reverseEndPoints);
                    this.mMatchedPivot = this.mDstPointQueue.mPivot;
                    this.mAverageDistance = revserseAverageDistance;
                }
                this.mDstPointQueue.reset();
            } else {
                // Resuming at the previous stroke's pivot makes consecutive strokes share their
                // boundary destination point, since getMatchPoints maps the first start point to
                // the current one.
                this.mDstPointQueue.setPivot(this.mMatchedPivot);
                this.mEndPointList.add(getMatchPoints(reducedPoints));
                this.mMatchedPivot = this.mDstPointQueue.mPivot;
            }
            this.mStartPointList.add(reducedPoints);
            Profiler.getInstance().addCallEvent(stopwatch.stop());
            return true;
        }

        /**
         * Meaningful only after the first addStartPoints call; 0 before it.
         */
        public float getAverageDistance() {
            return this.mAverageDistance;
        }

        /**
         * Runs optimize first if it has not run yet; afterwards both lists hold the expanded
         * arrays.
         */
        public ArrayList<PointF[]> getEndPointList() {
            if (!this.mOptimized) {
                optimize();
            }
            return this.mEndPointList;
        }

        public ArrayList<PointF[]> getStartPointList() {
            if (!this.mOptimized) {
                optimize();
            }
            return this.mStartPointList;
        }

        /**
         * Mean of squared distances between points at equal indexes; from and to must be equally
         * long, which getMatchPoints guarantees.
         */
        protected float getAverageDistance(PointF[] from, PointF[] to) {
            float sum = 0.0f;
            for (int i = 0; i < from.length; i++) {
                sum += SpenStrokeAnimation.this.getDistance(from[i], to[i]);
            }
            return sum / ((float) from.length);
        }

        /**
         * Maps each start point to a destination point without stepping back: the first takes the
         * current queue point, each later one looks at the current point and up to 10 points ahead
         * and moves the pivot to the nearest. Once the queue has ended, remaining start points
         * take the current point. The output holds the queue's own PointF objects, which optimize
         * relies on when comparing by reference.
         */
        protected PointF[] getMatchPoints(PointF[] startPoints) {
            PointF[] outPoints = new PointF[startPoints.length];
            int checkCount = 10;
            outPoints[0] = this.mDstPointQueue.getPoint();
            for (int i = 1; i < startPoints.length; i++) {
                if (this.mDstPointQueue.isEnded()) {
                    outPoints[i] = this.mDstPointQueue.getPoint();
                } else {
                    // look ahead a few destination points for the nearest one
                    float minDistance = SpenStrokeAnimation.this.getDistance(startPoints[i], this.mDstPointQueue.getPoint());
                    int minPivot = this.mDstPointQueue.mPivot;
                    for (int count = 0; count < checkCount && !this.mDstPointQueue.isEnded(); count++) {
                        this.mDstPointQueue.next();
                        float distance = SpenStrokeAnimation.this.getDistance(startPoints[i], this.mDstPointQueue.getPoint());
                        if (distance < minDistance) {
                            minDistance = distance;
                            minPivot = this.mDstPointQueue.mPivot;
                        }
                    }
                    // Setting the pivot back to the best candidate undoes the extra look-ahead
                    // steps; equal distances keep the earlier point, as only a strictly smaller
                    // one replaces it.
                    this.mDstPointQueue.setPivot(minPivot);
                    outPoints[i] = this.mDstPointQueue.getPoint();
                }
            }
            return outPoints;
        }

        /**
         * Rewalks the destination from the queue's start in the chosen direction and, for each
         * matched pair, emits an extra pair for every destination point skipped on the way, tied
         * to the current start point. Matches are compared by object identity, so only the PointF
         * instances stored by getMatchPoints count. Start points s0, s1 matched to d0, d3 become
         * s0–d0, s1–d1, s1–d2, s1–d3.
         */
        private void optimize() {
            StopWatch stopwatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
            this.mDstPointQueue.reset();
            int listIndex = 0;
            while (listIndex < this.mStartPointList.size()) {
                PointF[] startPoints = this.mStartPointList.get(listIndex);
                PointF[] endPoints = this.mEndPointList.get(listIndex);
                ArrayList<PointF> newStartPoints = new ArrayList<>();
                ArrayList<PointF> newEndPoints = new ArrayList<>();
                for (int i = 0; i < startPoints.length; i++) {
                    // The queue advances only when the match differs from where it stands, so a
                    // point matched again by the next start point is not stepped over.
                    if (endPoints[i] != this.mDstPointQueue.getPoint()) {
                        this.mDstPointQueue.next();
                    }
                    while (endPoints[i] != this.mDstPointQueue.getPoint()) {
                        newStartPoints.add(startPoints[i]);
                        newEndPoints.add(this.mDstPointQueue.getPoint());
                        this.mDstPointQueue.next();
                    }
                    newStartPoints.add(startPoints[i]);
                    newEndPoints.add(endPoints[i]);
                }
                // Only the last stroke gets the tail of the destination, each remaining point
                // paired with that stroke's final start point.
                if (this.mFillEnd && listIndex == this.mStartPointList.size() - 1) {
                    while (!this.mDstPointQueue.isEnded()) {
                        this.mDstPointQueue.next();
                        newStartPoints.add(startPoints[startPoints.length - 1]);
                        newEndPoints.add(this.mDstPointQueue.getPoint());
                    }
                }
                this.mStartPointList.remove(listIndex);
                this.mStartPointList.add(listIndex, newStartPoints.toArray(new PointF[newStartPoints.size()]));
                this.mEndPointList.remove(listIndex);
                this.mEndPointList.add(listIndex, newEndPoints.toArray(new PointF[newEndPoints.size()]));
                this.mOptimized = true;
                listIndex++;
            }
            Profiler.getInstance().addCallEvent(stopwatch.stop());
        }
    }

    /**
     * Cursor over a fixed point array that can run forward or backward. mPivot counts steps
     * without bound while mIndex is the array position: in a cycle the index wraps, in an open
     * sequence it clamps at the ends while the pivot keeps going, and isEnded looks only at the
     * pivot.
     */
    private class CirclePointQueue {
        public int mIndex;
        boolean mIsCycle;
        public PointF[] mPoints;
        public int mPivot;
        public boolean mReverse;
        /**
         * Pivot that reset returns to and from which isEnded measures a full lap.
         */
        public int mStart;

        public CirclePointQueue(PointF[] points) {
            // A sequence whose first and last points are equal in value is treated as a closed
            // cycle.
            this(points, points[0].equals(points[points.length - 1]));
        }

        public CirclePointQueue(PointF[] points, boolean isCycle) {
            this.mPoints = points;
            this.mPivot = 0;
            this.mStart = 0;
            this.mReverse = false;
            this.mIndex = 0;
            this.mIsCycle = isCycle;
        }

        public float getPointDistance() {
            // Squared length from point 0 to the first point with different coordinates, falling
            // back to the last point.
            int i = 1;
            while (this.mPoints[0].equals(this.mPoints[i]) && i < this.mPoints.length - 1) {
                i++;
            }
            return SpenStrokeAnimation.this.getDistance(this.mPoints[0], this.mPoints[i]);
        }

        public PointF getPoint() {
            return this.mPoints[this.mIndex];
        }

        /**
         * Copies mStart into mIndex without wrapping, so mStart must be a valid array index here.
         */
        public void reset() {
            this.mPivot = this.mStart;
            this.mIndex = this.mStart;
        }

        public void next() {
            if (this.mReverse) {
                down();
            } else {
                up();
            }
        }

        /**
         * Advances at least one step, then keeps going until two consecutive points are equal in
         * value or the queue ends, leaving the cursor on the second of the pair; from A in A, B,
         * C, C, D it stops at index 3.
         */
        public void nextEdge() {
            PointF point = getPoint();
            next();
            while (!isEnded() && !getPoint().equals(point)) {
                point = getPoint();
                next();
            }
        }

        // a cycle ends after one full lap from mStart in the current direction
        public boolean isEnded() {
            // For a cycle, walking forward ends once the pivot leaves mStart to mStart + length −
            // 1, backward once it leaves mStart − length + 1 to mStart; with 8 points and mStart 3
            // that is pivot 11 forward or −5 backward. An open sequence ends once the pivot leaves
            // 0 to length − 1.
            if (this.mIsCycle) {
                return (!this.mReverse || this.mPivot <= this.mStart - this.mPoints.length || this.mPivot > this.mStart)
                        && (this.mReverse || this.mPivot < this.mStart || this.mPivot >= this.mStart + this.mPoints.length);
            }
            return this.mPivot < 0 || this.mPivot >= this.mPoints.length;
        }

        /**
         * Keeps the pivot as given and wraps it into a valid index, negatives included: with 8
         * points pivot −3 maps to index 5 and pivot 10 to 2. It wraps for open sequences too.
         */
        public void setPivot(int pivot) {
            this.mPivot = pivot;
            if (pivot >= this.mPoints.length) {
                this.mIndex = pivot % this.mPoints.length;
            } else if (pivot < 0) {
                this.mIndex = (pivot % this.mPoints.length + this.mPoints.length) % this.mPoints.length;
            } else {
                this.mIndex = pivot;
            }
        }

        /**
         * Past the end a cycle wraps to 0; an open sequence stays on its last point while mPivot
         * moves on, which is what lets isEnded report the end.
         */
        private void up() {
            this.mPivot++;
            this.mIndex++;
            if (this.mIndex >= this.mPoints.length) {
                if (this.mIsCycle) {
                    this.mIndex = 0;
                } else {
                    this.mIndex = this.mPoints.length - 1;
                }
            }
        }

        /**
         * Mirror of up: a cycle wraps to the last index, an open sequence stays on point 0 while
         * mPivot goes negative.
         */
        private void down() {
            this.mPivot--;
            this.mIndex--;
            if (this.mIndex < 0) {
                if (this.mIsCycle) {
                    this.mIndex = this.mPoints.length - 1;
                } else {
                    this.mIndex = 0;
                }
            }
        }
    }

    /**
     * Matches the chained input strokes to a destination stroke so that its edge markers, places
     * where two consecutive points are equal, meet chosen input points. Each marker is paired with
     * its nearest input point, and both sequences are walked together step by step. The resulting
     * start and end arrays are split at the input stroke boundaries.
     */
    private class EdgeMatchingAnimationGenerator {
        int mCountEdge;
        int[] mDstEdgeIndex;
        CirclePointQueue mDstPointQueue;
        ArrayList<PointF[]> mEndPointList;
        int[] mInputEdges;
        ArrayList<PointF> mInputPoints;
        int[] mInputSplits;
        ArrayList<PointF[]> mStartPointList;
        RectF mBound;

        public EdgeMatchingAnimationGenerator(ArrayList<SpenObjectStroke> inputStrokeList, SpenObjectStroke dstStroke) {
            this.mBound = new RectF();
            // The destination is always treated as a cycle, whatever its first and last points
            // are.
            this.mDstPointQueue = new CirclePointQueue(dstStroke.getPoints(), true);
            this.mStartPointList = new ArrayList<>();
            this.mEndPointList = new ArrayList<>();
            ArrayList<PointF[]> pointList = new ArrayList<>();
            for (SpenObjectStroke stroke : inputStrokeList) {
                // Inputs are thinned with the destination's first step as squared limit, so input
                // and destination spacing are about the same.
                pointList.add(SpenStrokeAnimation.this.reducePoints(stroke.getPoints(), this.mDstPointQueue.getPointDistance()));
                this.mBound.union(stroke.getRect());
            }
            // Order matters: setEdges reads mInputPoints from sortPointList, and matchPoints reads
            // the edge arrays from setEdges.
            sortPointList(pointList);
            setEdges();
            matchPoints();
        }

        /**
         * Searches the stretch from the last ordered edge up to, not including, the first for the
         * destination point nearest the first input point, and starts the walk there; each step
         * then emits one pair.
         */
        private void matchPoints() {
            float minDistance = SpenStrokeAnimation.MAX_DISTANCE;
            int minIndex = -1;
            this.mDstPointQueue.mStart = this.mDstEdgeIndex[this.mDstEdgeIndex.length - 1];
            this.mDstPointQueue.reset();
            while (this.mDstPointQueue.mIndex != this.mDstEdgeIndex[0]) {
                float temp = SpenStrokeAnimation.this.getDistance(this.mInputPoints.get(0), this.mDstPointQueue.getPoint());
                if (temp < minDistance) {
                    minIndex = this.mDstPointQueue.mIndex;
                    minDistance = temp;
                }
                this.mDstPointQueue.next();
            }
            if (minIndex == -1) {
                Log.e(SpenStrokeAnimation.TAG, "matchPoints cannot find min Distance point");
                return;
            }
            this.mDstPointQueue.mStart = minIndex;
            this.mDstPointQueue.reset();
            ArrayList<PointF> startPoints = new ArrayList<>();
            ArrayList<PointF> endPoints = new ArrayList<>();
            int edgeIndex = 0;
            int inputIndex = 0;
            int splitIndex = 0;
            PointF dstEdgePoint = this.mDstPointQueue.mPoints[this.mDstEdgeIndex[0]];
            boolean bInputEnded = false;
            boolean bDstEnded = false;
            float dInputToEdge = SpenStrokeAnimation.this.getDistance(this.mInputPoints.get(0), dstEdgePoint);
            float dDstToEdge = SpenStrokeAnimation.this.getDistance(this.mDstPointQueue.getPoint(), dstEdgePoint);
            // walk input and destination together so both reach each edge at the same step
            while (true) {
                // Passing the last index of an input stroke closes the current arrays and opens
                // new ones; the final boundary is the last input index and is never passed, so the
                // last stroke's pairs are flushed after the loop.
                if (splitIndex < this.mInputSplits.length && inputIndex > this.mInputSplits[splitIndex]) {
                    this.mStartPointList.add(startPoints.toArray(new PointF[startPoints.size()]));
                    this.mEndPointList.add(endPoints.toArray(new PointF[endPoints.size()]));
                    startPoints.clear();
                    endPoints.clear();
                    splitIndex++;
                }
                startPoints.add(this.mInputPoints.get(inputIndex));
                endPoints.add(this.mDstPointQueue.getPoint());
                if (inputIndex == this.mInputPoints.size() - 1) {
                    bInputEnded = true;
                }
                if (this.mDstPointQueue.isEnded()) {
                    bDstEnded = true;
                }
                if (bInputEnded && bDstEnded) {
                    break;
                }
                // Both at the current edge: both step and aim at the next edge cyclically. If only
                // one side is at its edge it waits while the other catches up, and an ended side
                // likewise waits.
                if (inputIndex == this.mInputEdges[edgeIndex] && this.mDstPointQueue.mIndex == this.mDstEdgeIndex[edgeIndex]) {
                    if (!bInputEnded) {
                        inputIndex++;
                    }
                    if (!bDstEnded) {
                        this.mDstPointQueue.next();
                    }
                    edgeIndex++;
                    if (edgeIndex == this.mCountEdge) {
                        edgeIndex = 0;
                    }
                    dstEdgePoint = this.mDstPointQueue.mPoints[this.mDstEdgeIndex[edgeIndex]];
                    dInputToEdge = SpenStrokeAnimation.this.getDistance(this.mInputPoints.get(inputIndex), dstEdgePoint);
                    dDstToEdge = SpenStrokeAnimation.this.getDistance(this.mDstPointQueue.getPoint(), dstEdgePoint);
                } else if (inputIndex == this.mInputEdges[edgeIndex]) {
                    if (bDstEnded) {
                        Log.e(SpenStrokeAnimation.TAG, "Input reach edges and dst ended");
                        break;
                    }
                    this.mDstPointQueue.next();
                } else if (this.mDstPointQueue.mIndex == this.mDstEdgeIndex[edgeIndex]) {
                    if (bInputEnded) {
                        Log.e(SpenStrokeAnimation.TAG, "Dst reach edges and input ended");
                        break;
                    }
                    inputIndex++;
                } else if (bInputEnded) {
                    this.mDstPointQueue.next();
                } else if (bDstEnded) {
                    inputIndex++;
                } else {
                    // Otherwise the side farther, in squared distance, from the target edge point
                    // steps; if afterwards the input is no farther than the destination, the
                    // destination steps too. With input 25 and destination 9 away the input steps,
                    // and if it is then 16 away the destination waits.
                    if (dInputToEdge >= dDstToEdge) {
                        inputIndex++;
                        dInputToEdge = SpenStrokeAnimation.this.getDistance(this.mInputPoints.get(inputIndex), dstEdgePoint);
                    }
                    if (dInputToEdge <= dDstToEdge) {
                        this.mDstPointQueue.next();
                        dDstToEdge = SpenStrokeAnimation.this.getDistance(this.mDstPointQueue.getPoint(), dstEdgePoint);
                    }
                }
            }
            if (startPoints.size() > 0) {
                this.mStartPointList.add(startPoints.toArray(new PointF[startPoints.size()]));
                this.mEndPointList.add(endPoints.toArray(new PointF[endPoints.size()]));
            }
        }

        /**
         * Collects destination edge indexes with nextEdge, pairs each with its nearest input
         * point, and orders the edges cyclically from the one paired with the lowest input index.
         * The order, and the queue's direction with it, continues toward whichever neighbour of
         * that edge is paired with the smaller input index, or forward on a tie.
         */
        private void setEdges() {
            int next = 0;
            int first;
            int i;
            this.mCountEdge = 0;
            int[] dstEdges = new int[this.mDstPointQueue.mPoints.length];
            this.mDstPointQueue.reset();
            this.mDstPointQueue.nextEdge();
            while (!this.mDstPointQueue.isEnded()) {
                dstEdges[this.mCountEdge] = this.mDstPointQueue.mIndex;
                this.mDstPointQueue.nextEdge();
                this.mCountEdge++;
            }
            this.mInputEdges = new int[this.mCountEdge];
            this.mDstEdgeIndex = new int[this.mCountEdge];
            int[] inputEdges = new int[this.mCountEdge];
            // match each destination edge to its nearest input point
            for (i = 0; i < this.mCountEdge; i++) {
                float minDistance = SpenStrokeAnimation.MAX_DISTANCE;
                // Scanning from the last input point down means that among equally near points the
                // highest index wins, since only a strictly smaller distance replaces the best.
                for (int inputIndex = this.mInputPoints.size() - 1; inputIndex >= 0; inputIndex--) {
                    float distance = SpenStrokeAnimation.this.getDistance(this.mDstPointQueue.mPoints[dstEdges[i]], this.mInputPoints.get(inputIndex));
                    if (minDistance > distance) {
                        minDistance = distance;
                        inputEdges[i] = inputIndex;
                    }
                }
            }
            first = 0;
            int minIndex = 9999;
            // Ties for the lowest input index go to the earliest edge.
            for (i = 0; i < this.mCountEdge; i++) {
                if (inputEdges[i] < minIndex) {
                    first = i;
                    minIndex = inputEdges[i];
                }
            }
            // Neighbours wrap around, so when first is the last edge, next is edge 0.
            if (first != this.mCountEdge - 1) {
                next = first + 1;
            }
            int previous = first == 0 ? this.mCountEdge - 1 : first - 1;
            if (inputEdges[next] > inputEdges[previous]) {
                this.mDstPointQueue.mReverse = true;
                for (i = 0; i < this.mCountEdge; i++) {
                    this.mInputEdges[i] = inputEdges[first];
                    this.mDstEdgeIndex[i] = dstEdges[first];
                    first--;
                    if (first == -1) {
                        first = this.mCountEdge - 1;
                    }
                }
            } else {
                for (i = 0; i < this.mCountEdge; i++) {
                    this.mInputEdges[i] = inputEdges[first];
                    this.mDstEdgeIndex[i] = dstEdges[first];
                    first++;
                    if (first == this.mCountEdge) {
                        first = 0;
                    }
                }
            }
        }

        /**
         * Same greedy chaining as the outer sortPointList, but flattened into mInputPoints, with
         * mInputSplits[k] holding the index of the last point of the k-th chained stroke; strokes
         * of 5 and 3 points give splits 4 and 7. pointList ends up empty.
         */
        private void sortPointList(ArrayList<PointF[]> pointList) {
            this.mInputPoints = new ArrayList<>();
            this.mInputSplits = new int[pointList.size()];
            int splitIndex = 0;
            PointF[] startPoints = pointList.get(0);
            pointList.remove(0);
            for (PointF point : startPoints) {
                this.mInputPoints.add(point);
            }
            this.mInputSplits[splitIndex] = this.mInputPoints.size() - 1;
            PointF endPoint = this.mInputPoints.get(this.mInputSplits[splitIndex]);
            while (pointList.size() > 0) {
                PointF[] minPoints = pointList.get(0);
                float minDistance = SpenStrokeAnimation.MAX_DISTANCE;
                boolean isReverse = false;
                for (PointF[] points : pointList) {
                    float tempDistance = SpenStrokeAnimation.this.getDistance(endPoint, points[0]);
                    if (tempDistance < minDistance) {
                        minPoints = points;
                        minDistance = tempDistance;
                        isReverse = false;
                    }
                    tempDistance = SpenStrokeAnimation.this.getDistance(endPoint, points[points.length - 1]);
                    if (tempDistance < minDistance) {
                        minPoints = points;
                        minDistance = tempDistance;
                        isReverse = true;
                    }
                }
                if (minPoints != null) {
                    pointList.remove(minPoints);
                    if (isReverse) {
                        for (int i = minPoints.length - 1; i >= 0; i--) {
                            PointF point2 = minPoints[i];
                            this.mInputPoints.add(point2);
                        }
                    } else {
                        for (PointF point22 : minPoints) {
                            this.mInputPoints.add(point22);
                        }
                    }
                    splitIndex++;
                    this.mInputSplits[splitIndex] = this.mInputPoints.size() - 1;
                    endPoint = this.mInputPoints.get(this.mInputSplits[splitIndex]);
                }
            }
        }
    }

    /**
     * Line y = mA·x + mB; vertical lines cannot be written this way, so the two-point constructor
     * substitutes MIN_A for a nearly vertical slope.
     */
    private class Line {
        static final float MIN_A = 999.99994f;
        static final float MIN_DELTA_x = 0.001f;
        float mA;
        float mB;

        public Line(PointF p1, PointF p2) {
            float a;
            float tempY = p1.y - p2.y;
            float tempX = p1.x - p2.x;
            // A run of 0.001 or less in x counts as vertical; the intercept is then computed with
            // the large slope, keeping it finite.
            if (tempX <= MIN_DELTA_x && tempX >= -0.001f) {
                a = 999.99994f;
            } else {
                a = tempY / tempX;
            }
            this.mA = a;
            this.mB = p1.y - (this.mA * p1.x);
        }

        public Line(float a, PointF p) {
            this.mA = a;
            this.mB = p.y - (p.x * a);
        }

        public Line(float a, float b) {
            this.mA = a;
            this.mB = b;
        }

        /**
         * Perpendicular through xy: slope −1/mA and intercept xy.y + xy.x / mA.
         */
        public Line getOrthogonalLine(PointF xy) {
            Line line = new Line(0.0f, 0.0f);
            line.mB = xy.y + (xy.x / this.mA);
            line.mA = -(1.0f / this.mA);
            return line;
        }

        /**
         * Foot of the perpendicular from xy, found by intersecting this line with the
         * perpendicular through xy: x = (temp_b − mB) / (mA + 1/mA). For y = x and point (2, 0),
         * temp_b is 2 and the foot is (1, 1).
         */
        public PointF getOrthogonalPoints(PointF xy) {
            PointF p = new PointF(0.0f, 0.0f);
            float temp_b = xy.y + (xy.x / this.mA);
            p.x = (temp_b - this.mB) / (this.mA + (1.0f / this.mA));
            p.y = (this.mA * p.x) + this.mB;
            return p;
        }

        // squared distance from xy to its foot on this line
        public float getOrthogonalDistance(PointF xy) {
            // Recomputes the same foot as getOrthogonalPoints; for y = x and (2, 0) the result is
            // 2.
            PointF p = new PointF(0.0f, 0.0f);
            float temp_b = xy.y + (xy.x / this.mA);
            p.x = (temp_b - this.mB) / (this.mA + (1.0f / this.mA));
            p.y = (this.mA * p.x) + this.mB;
            return SpenStrokeAnimation.this.getDistance(p, xy);
        }
    }

    /**
     * One animated stroke whose points move linearly from mStartPoints to mEndPoints while the
     * eased progress crosses the window mStartFraction to mEndFraction. Arrays are paired by
     * index, so mEndPoints must be at least as long as mStartPoints; pressure, timestamp, tilt and
     * orientation values stay fixed during the animation.
     */
    private static class StrokeAnimator {
        PointF[] mEndPoints;
        float mEndFraction;
        int mColor;
        String mPenName;
        float mPenSize;
        float[] mPressures;
        float[] mOrientations;
        float mStartFraction;
        PointF[] mStartPoints;
        int[] mTimestamps;
        float[] mTilts;

        /**
         * Takes the caller's pressures and timestamps as given; tilts and orientations stay null,
         * so getAnimatedStoke builds its strokes without them.
         */
        public StrokeAnimator(String penName, PointF[] startPoints, PointF[] endPoints, float[] pressures, int[] timestamps, float penSize, int color, float startFraction, float endFraction) {
            this.mPenName = penName;
            this.mStartPoints = startPoints;
            this.mEndPoints = endPoints;
            this.mPressures = pressures;
            this.mTimestamps = timestamps;
            this.mPenSize = penSize;
            this.mColor = color;
            this.mStartFraction = startFraction;
            this.mEndFraction = endFraction;
        }

        /**
         * Copies pen name, size and colour from orgInputStroke and sizes every per-point array to
         * startPoints, whatever the source's own point count.
         */
        public StrokeAnimator(PointF[] startPoints, PointF[] endPoints, SpenObjectStroke orgInputStroke, float startFraction, float endFraction) {
            this.mPenName = orgInputStroke.getPenName();
            this.mStartPoints = startPoints;
            this.mEndPoints = endPoints;
            this.mPenSize = orgInputStroke.getPenSize();
            this.mColor = orgInputStroke.getColor();
            this.mStartFraction = startFraction;
            this.mEndFraction = endFraction;
            int outSize = this.mStartPoints.length;
            int inSize = orgInputStroke.getPoints().length;
            float f = ((float) inSize) / ((float) outSize);
            this.mPressures = new float[outSize];
            this.mTimestamps = new int[outSize];
            this.mTilts = new float[outSize];
            this.mOrientations = new float[outSize];
            float[] inPresures = orgInputStroke.getPressures();
            int[] inTimeStamps = orgInputStroke.getTimeStamps();
            float[] inTilts = orgInputStroke.getTilts();
            float[] inOrientations = orgInputStroke.getOrientations();
            // Timestamps run from 0 in equal steps of the source's last timestamp divided by the
            // new point count: a last timestamp of 500 with 10 points gives 0, 50, …, 450.
            float inStepTimeStamps = ((float) inTimeStamps[inSize - 1]) / ((float) outSize);
            float pressure = 0.0f;
            float tilt = 0.0f;
            float orientation = 0.0f;
            int i;
            // every animated point gets the input stroke's average pressure, tilt and orientation
            for (i = 0; i < inSize; i++) {
                pressure += inPresures[i];
                tilt += inTilts[i];
                orientation += inOrientations[i];
            }
            pressure /= (float) inSize;
            tilt /= (float) inSize;
            orientation /= (float) inSize;
            for (i = 0; i < outSize; i++) {
                this.mPressures[i] = pressure;
                this.mTimestamps[i] = (int) (((float) i) * inStepTimeStamps);
                this.mTilts[i] = tilt;
                this.mOrientations[i] = orientation;
            }
        }

        public SpenObjectStroke getAnimatedStoke(float fraction) {
            SpenObjectStroke animationStroke;
            // Only inner window edges exclude: a window starting at 0 still answers below it and
            // one ending at 1 still answers above it. At exactly 0.5 both halves of a two-phase
            // pair return strokes.
            if ((this.mStartFraction != 0.0f && fraction < this.mStartFraction) || (this.mEndFraction != 1.0f && fraction > this.mEndFraction)) {
                animationStroke = null;
            } else {
                // Rescales into the window: in 0.5 to 1, a fraction of 0.75 becomes 0.5.
                float newFraction = (fraction - this.mStartFraction) / (this.mEndFraction - this.mStartFraction);
                PointF[] animatedPoints = new PointF[this.mStartPoints.length];
                for (int i = 0; i < this.mStartPoints.length; i++) {
                    animatedPoints[i] = new PointF();
                    animatedPoints[i].x = getFractionValue(this.mStartPoints[i].x, this.mEndPoints[i].x, newFraction);
                    animatedPoints[i].y = getFractionValue(this.mStartPoints[i].y, this.mEndPoints[i].y, newFraction);
                }
                if (this.mTilts == null || this.mOrientations == null) {
                    animationStroke = new SpenObjectStroke(this.mPenName, animatedPoints, this.mPressures, this.mTimestamps);
                } else {
                    animationStroke = new SpenObjectStroke(this.mPenName, animatedPoints, this.mPressures, this.mTimestamps, this.mTilts, this.mOrientations);
                }
                animationStroke.setPenSize(this.mPenSize);
                animationStroke.setColor(this.mColor);
            }
            return animationStroke;
        }

        /**
         * Linear interpolation: from 10 to 30 at 0.25 gives 15.
         */
        private float getFractionValue(float from, float to, float fraction) {
            return ((to - from) * fraction) + from;
        }
    }
}
