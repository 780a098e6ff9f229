/*
 * Turns a batch of pen strokes into document objects. A native shape recognizer groups the
 * strokes, and each group becomes a shape, a line, a right-angled connector or, depending on the
 * failure mode, its original strokes again. processRecognition drives the flow: it flattens the
 * strokes into point vectors, stores the first stroke's color in a field that every builder later
 * reads, and then dispatches each group to the create* builders, which share the convert* helpers
 * for type codes, paths and bounds. Each produced object is tagged with the indexes of the input
 * strokes it came from. Recognized type names are reported through insertLog, which relies on
 * static state shared by all instances: the most recently passed context, a cached feature check
 * and the SDK version code.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorRecognitionResultVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorRecognizer;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PathSegment;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PathSegmentVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapePath;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapePathVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeRecognizerExternal;
import com.samsung.android.sdk.handwriting.shape.impl.tools.SizeTVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.spen.libwrapper.FloatingFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenShapeRecognitionHandler {
    /**
     * Decides what happens to a group that is neither a shape nor a line and is not recognized as
     * a right-angled connector. RECOGNITION_FAILURE_MODE_REMOVE_STROKE (0, the default) drops its
     * strokes, and RECOGNITION_FAILURE_MODE_REMAIN_STROKE (1) returns them. Any other value
     * behaves like 0.
     */
    private int mRecognitionFailureAction = 0;

    private final static int RECOGNITION_FAILURE_MODE_REMOVE_STROKE = 0;
    private final static int RECOGNITION_FAILURE_MODE_REMAIN_STROKE = 1;

    /**
     * Color of the first stroke of the current batch. Each non-empty processRecognition call
     * overwrites it, and it is applied as the solid line color of every object built from that
     * batch.
     */
    private int mStrokeColor = 0xFF000000;
    /**
     * Recognizes a batch and afterwards maps each returned ShapePath back to input stroke indexes,
     * so both calls must go to this same instance.
     */
    private ShapeRecognizerExternal mRecognizer = null;

    /**
     * Stores the failure mode, creates the recognizer and derives the connector density from the
     * display, then replaces the static logging context. The SDK version code is fetched only
     * while the static field is still 0, so the first handler constructed fills it in for all
     * later ones.
     */
    public SpenShapeRecognitionHandler(Context context, int action) {
        mRecognitionFailureAction = action;
        mRecognizer = new ShapeRecognizerExternal();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Averages horizontal and vertical density and truncates the result. For example, xdpi
        // 420.0 and ydpi 418.5 give 419.
        ppi = (int) ((dm.xdpi+dm.ydpi) / 2);
        // This field is static, so each new handler replaces the context that every instance logs
        // with. The weak reference lets the context be collected, after which logging is skipped.
        sWeakContext = new WeakReference<>(context);
        if (sSdkVersionCode == 0) {
            Spen sdk = new Spen();
            sSdkVersionCode = sdk.getVersionCode();
        }
    }

    /**
     * Takes effect on the next processRecognition call; see mRecognitionFailureAction for the
     * values that are handled.
     */
    public void setFailureAction(int action) {
        mRecognitionFailureAction = action;
    }

    /**
     * Changes only the shape recognizer's density. The ppi field used for connector recognition
     * keeps the value computed in the constructor.
     */
    public void setPPI(float PPI) {
        mRecognizer.setPPI(PPI);
    }

    /**
     * Returns null for an empty list, otherwise the objects in the order the recognizer returns
     * its groups. Stroke indexes from the recognizer are positions in this input list, so the list
     * must keep its order until the method returns. A group can yield several objects, one per
     * right-angled connector, or none at all.
     */
    public ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> stroke) {
        ArrayList<SpenObjectBase> retList = null;

        if (stroke.size() == 0) return retList;
        retList = new ArrayList<SpenObjectBase>();

        //Make input vector
        VectorPointFVectors vecInPoints = new VectorPointFVectors();
        convertStrokeToPointVector(stroke, vecInPoints);

        // Must run before any create* builder below, because they all read mStrokeColor. Only the
        // first stroke's color is used, even if the batch mixes colors.
        mStrokeColor = stroke.get(0).getColor();

        // get recognization result
        ShapePathVector vecShapeList;
        synchronized(mRecognizer) {
            vecShapeList = mRecognizer.recognize(vecInPoints);
        }

        for (int i = 0; i < vecShapeList.size(); i++) {
            ShapePath shape = vecShapeList.get(i);
            ShapePath.Type enType = shape.getType();
            int nType = convertObjectType(enType);

            // Input-list positions of the strokes that formed this group; only the connector
            // branch reads this copy.
            SizeTVector vecIndex = mRecognizer.getIndexesOfStrokesForShapePath(shape);
            byte[] val = null;
            int size = 0;

            switch (nType){
                case 7: // shape
                    // A null result skips the group, so its strokes are neither converted nor
                    // returned.
                    SpenObjectShape shapeObj = createRecognizedObjectShape(shape);
                    if (shapeObj != null) {
                        SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(shape);
                        size = (int) vec.size();
                        val = new byte[size];
                        // Stores the stroke indexes one per byte, in recognizer order, as the
                        // rawStrokeIndex extra.
                        for (int j = 0; j < size; j++) {
                            val[j] = (byte) (int) vec.get(j);
                        }
                        shapeObj.setExtraDataByteArray("rawStrokeIndex", val);
                        retList.add(shapeObj);
                    }
                    break;

                case 8: // line
                    // Built from the first two path segments; arrow heads depend on the detailed
                    // type, as set in createRecognizedObjectLine.
                    SpenObjectLine lineObj = createRecognizedObjectLine(shape);
                    if (lineObj != null) {
                        SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(shape);
                        size = (int) vec.size();
                        val = new byte[size];
                        for (int j = 0; j < size; j++) {
                            val[j] = (byte) (int) vec.get(j);
                        }
                        lineObj.setExtraDataByteArray("rawStrokeIndex", val);
                        retList.add(lineObj);
                    }
                    break;

                // Reached only for code 0, i.e. Type_Unknown groups. Their strokes are read again
                // from the input list and passed to a connector recognizer.
                default: // unknown type, try connector recognition
                {
                    VectorPointFVectors connectorVec = new VectorPointFVectors();
                    int j = 0;
                    val = new byte[(int) vecIndex.size()];
                    for (j = 0; j < vecIndex.size(); j++) {
                        PointFVector vecPt = new PointFVector();
                        int rawStrokeIndex = (int) vecIndex.get(j);
                        // val collects every stroke index of the group. That list is then tagged
                        // on every connector built below.
                        val[j] = (byte) rawStrokeIndex;
                        // Copies points from the original stroke in the group's index order, so
                        // the connector recognizer gets one point vector per stroke.
                        SpenObjectStroke objStroke = stroke.get(rawStrokeIndex);
                        PointF[] p = objStroke.getPoints();
                        for (int k = 0; k < p.length; k++) {
                            vecPt.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(p[k].x, p[k].y));
                        }
                        connectorVec.add(vecPt);
                    }

                    // A new connector recognizer is created for each group and given the
                    // display-derived ppi, not the value passed to setPPI.
                    ConnectorRecognizer connectorRecognizer = new ConnectorRecognizer();
                    ConnectorRecognitionResultVector connectorRecognitionResultVector = 
                            connectorRecognizer.recognize(connectorVec, ppi);
                    long size1 = connectorRecognitionResultVector.size();

                    // Only right-angled connectors become objects; other connector types go to the
                    // failure mode. If there are no results, nothing is added for this group in
                    // either mode.
                    for (int id = 0; id < size1; id++) {
                        ConnectorInfo connectorInfo = connectorRecognitionResultVector.get(id).getConnectorInfo();
                        ConnectorInfo.ConnectorType connectorType = connectorInfo.getConnectorType();

                        if (connectorType == ConnectorInfo.ConnectorType.ConnectorType_RightAngled) {
                            SpenObjectLine connectorObj = createRecognizedConnector(connectorInfo);
                            if (connectorObj != null) {
                                connectorObj.setExtraDataByteArray("rawStrokeIndex", val);
                                retList.add(connectorObj);
                            }
                        } else if (mRecognitionFailureAction == RECOGNITION_FAILURE_MODE_REMAIN_STROKE) {
                            // In remain mode, the original stroke objects from the input list are
                            // put into the result, not new copies.
                            for (j = 0; j < vecIndex.size(); j++) {
                                SpenObjectStroke objStroke = stroke.get((int) ((long)(vecIndex.get(j))));
                                retList.add(objStroke);
                            }
                        }
                    }
                }
                break;
            }
        }

        return retList;
    }

    /**
     * Builds one point vector per stroke in list order, so the recognizer's stroke indexes match
     * positions in the input list. Each point is rebuilt as the recognizer's own PointF type.
     */
    private void convertStrokeToPointVector(ArrayList<SpenObjectStroke> stroke, VectorPointFVectors vecInPoints) {
        for (SpenObjectStroke objStroke : stroke) {
            PointFVector vecPt = new PointFVector();
            PointF[] p = objStroke.getPoints();
            for (int k = 0; k < p.length; k++) {
                vecPt.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(p[k].x, p[k].y));
            }
            vecInPoints.add(vecPt);
        }
    }

    /**
     * Maps the detailed type to the codes processRecognition switches on: 8 for Type_Line,
     * Type_Arrow and Type_DoubleArrow, 0 for Type_Unknown and 7 for every other type.
     */
    private int convertObjectType(ShapePath.Type type) {
        int objType = 0;

        switch (type) {
            case Type_Line:
            case Type_Arrow:
            case Type_DoubleArrow:
                objType = 8;
                break;
            case Type_Unknown:
                objType = 0;
                break;
            default:
                objType = 7;
                break;
       }

       return objType;
    }

    /**
     * Mutable holder passed to convertShapeType and adjusted again in createRecognizedObjectShape.
     * degree ends up as the object's rotation, while correction_angle and isRotatedPath go to the
     * SpenObjectShape constructor.
     */
    private static class ShapeRotationInfo {
        float degree = 0.0f;
        float correction_angle = 0.0f;
        boolean isRotatedPath = false;
    }

    /**
     * Returns the shape code for the recognized type; types without a case return 0. For block
     * arrows it may also rewrite the rotation info in place, and it logs the recognized type name.
     */
    private int convertShapeType(ShapePath shape, ShapeRotationInfo shapeRotationInfo) {
        int nShapeType = 0;
        ShapePath.Type enShapeType = shape.getType();

        insertLog("RECOGNITION_TYPE", enShapeType.toString());

        switch (enShapeType) {
            case Type_Rectangle:
                nShapeType = 4;
                break;
            case Type_Ellipse:
                nShapeType = 1;
                break;
            case Type_Star5:
                nShapeType = 13;
                break;
            case Type_Cross:
                nShapeType = 17;
                break;
            case Type_LShape:
                nShapeType = 18;
                break;
            case Type_Chevron:
                nShapeType = 19;
                break;
            case Type_BlockArrow:
                // Picks one of four codes by the angle's quadrant, subtracts that quadrant's base
                // angle from degree and sets correction_angle to 360 minus the base. For example,
                // 100 gives 46, correction 270 and degree 10; 200 gives 45, correction 180 and
                // degree 20; 300 gives 47, correction 90 and degree 30; 320 or 20 give 44 with the
                // angle unchanged. Boundary angles go to the next quadrant: exactly 45 gives 46
                // with degree -45, and exactly 315 gives 47 with degree 45.
                if ((shapeRotationInfo.degree > 315.0f) || (shapeRotationInfo.degree < 45.0f)) {
                    nShapeType = 44;
                } else if (shapeRotationInfo.degree < 135.0f) {
                    nShapeType = 46;
                    shapeRotationInfo.correction_angle = 270.0f;
                    shapeRotationInfo.degree = shapeRotationInfo.degree - 90.0f;
                    shapeRotationInfo.isRotatedPath = true;
                } else if (shapeRotationInfo.degree < 225.0f) {
                    nShapeType = 45;
                    shapeRotationInfo.correction_angle = 180.0f;
                    shapeRotationInfo.degree = shapeRotationInfo.degree - 180.0f;
                    shapeRotationInfo.isRotatedPath = true;
                } else {
                    nShapeType = 47;
                    shapeRotationInfo.correction_angle = 90.0f;
                    shapeRotationInfo.degree = shapeRotationInfo.degree - 270.0f;
                    shapeRotationInfo.isRotatedPath = true;
                }

                break;
            case Type_BlockDoubleArrow:
                // Only the open range 45 to 135 counts as vertical; for example, 90 gives 49,
                // correction 270 and degree 0. Every other angle, including 270, keeps 48 with the
                // angle unchanged.
                if ((shapeRotationInfo.degree > 45.0f) && (shapeRotationInfo.degree < 135.0f)) {
                    nShapeType = 49;
                    shapeRotationInfo.correction_angle = 270.0f;
                    shapeRotationInfo.degree = shapeRotationInfo.degree - 90.0f;
                    shapeRotationInfo.isRotatedPath = true;
                } else {
                    nShapeType = 48;
                }
                break;
            case Type_IsoscelesTriangle:
                nShapeType = 2;
                break;
            case Type_RightTriangle:
                nShapeType = 3;
                break;
            case Type_Diamond:
                nShapeType = 8;
                break;
            case Type_IsoscelesTrapezoid:
                nShapeType = 9;
                break;
            case Type_Parallelogram:
                nShapeType = 7;
                break;
            case Type_RightPentagon:
                nShapeType = 10;
                break;
            case Type_RegularPentagon:
                nShapeType = 11;
                break;
            case Type_RegularHexagon:
                nShapeType = 6;
                break;
            case Type_Star4:
                nShapeType = 12;
                break;
            case Type_Heart:
                nShapeType = 23;
                break;
            case Type_Moon:
                nShapeType = 21;
                break;
            case Type_Donut:
                nShapeType = 35;
                break;
            case Type_RightTrapezoid:
                nShapeType = 63;
                break;
            case Type_NotchedArrow:
                nShapeType = 60;
                break;
            case Type_RectCallout:
                nShapeType = 78;
                break;
            case Type_OvalCallout:
                nShapeType = 80;
                break;
        }

        return nShapeType;
    }

    /**
     * Replays the recognizer's segments in order onto the document path, and skips segment types
     * that are not listed. Multi-point segments pass their coordinates in the order (X, Y), (X1,
     * Y1), (X2, Y2).
     */
    private void convertPath(PathSegmentVector vecSeg, SpenPath path) {
        for (int i = 0; i < vecSeg.size(); i++) {
            PathSegment seg = vecSeg.get(i);
            int nSegType = seg.getType();
            if (nSegType == PathSegment.TYPE_MOVETO) {
                path.moveTo(seg.getX(), seg.getY());
            } else if (nSegType == PathSegment.TYPE_LINETO) {
                path.lineTo(seg.getX(), seg.getY());
            } else if (nSegType == PathSegment.TYPE_QUADTO) {
                path.quadTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1());
            } else if (nSegType == PathSegment.TYPE_CUBICTO) {
                path.cubicTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2());
            } else if (nSegType == PathSegment.TYPE_ARCTO) {
                path.arcTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2());
            } else if (nSegType == PathSegment.TYPE_CLOSE) {
                path.close();
            }
        }
    }

    /**
     * Copies the recognizer's bounds corner by corner into the caller's RectF, which
     * createRecognizedObjectShape may then swap.
     */
    private void convertRect(ShapePath shape, RectF rt) {
        com.samsung.android.sdk.handwriting.shape.impl.tools.RectF r = shape.getBounds();
        rt.left = r.getLeftTop().getX();
        rt.top = r.getLeftTop().getY();
        rt.right = r.getRightBottom().getX();
        rt.bottom = r.getRightBottom().getY();
    }

    /**
     * Makes a straight line between the connector's begin and end points, in the batch color with
     * width 5, and logs it as a connector. Because it returns a newly constructed object, the null
     * check in processRecognition always passes for connectors.
     */
    private SpenObjectLine createRecognizedConnector(ConnectorInfo connectorInfo) {
        PointF start = new PointF(connectorInfo.getBeginPoint().getX(), connectorInfo.getBeginPoint().getY());
        PointF end = new PointF(connectorInfo.getEndPoint().getX(), connectorInfo.getEndPoint().getY());

        SpenLineColorEffect lineColorEffect = new SpenLineColorEffect();
        lineColorEffect.setSolidColor(mStrokeColor);

        SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
        lineStyleEffect.setWidth(5.0f);

        SpenObjectLine lineObj = new SpenObjectLine(1, start, end);
        lineObj.setLineColorEffect(lineColorEffect);
        lineObj.setLineStyleEffect(lineStyleEffect);

        insertLog("RECOGNITION_TYPE", "Connector");

        return lineObj;
    }

    /**
     * Takes the end points from the first two path segments, so the shape must have at least two.
     * Type_Arrow gets a head at the begin end only, Type_DoubleArrow at both ends and a plain line
     * none. All three are logged as Type_Line.
     */
    private SpenObjectLine createRecognizedObjectLine(ShapePath shape) {
        ShapePath.Type enType = shape.getType();
        PathSegmentVector vecSeg = shape.getPathSegments();

        PointF start = new PointF(vecSeg.get(0).getX(), vecSeg.get(0).getY());
        PointF end = new PointF(vecSeg.get(1).getX(), vecSeg.get(1).getY());

        SpenLineColorEffect lineColorEffect = new SpenLineColorEffect();
        lineColorEffect.setSolidColor(mStrokeColor);

        SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
        lineStyleEffect.setWidth(5.0f);

        if (enType == ShapePath.Type.Type_Arrow) {
            lineStyleEffect.setBeginArrow(2, 0);
        } else if (enType == ShapePath.Type.Type_DoubleArrow) {
            lineStyleEffect.setBeginArrow(2, 0);
            lineStyleEffect.setEndArrow(2, 0);
        }

        SpenObjectLine lineObj = new SpenObjectLine(0, start, end);
        lineObj.setLineColorEffect(lineColorEffect);
        lineObj.setLineStyleEffect(lineStyleEffect);

        insertLog("RECOGNITION_TYPE", "Type_Line");

        return lineObj;
    }

    /**
     * Builds the shape in a fixed order. It reads the recognizer's angle, lets convertShapeType
     * pick the code and possibly change the angle, converts the path and bounds, and then adjusts
     * the angle once more before construction.
     */
    private SpenObjectShape createRecognizedObjectShape(ShapePath shape) {
        ShapeRotationInfo shapeRotationInfo = new ShapeRotationInfo();
        shapeRotationInfo.degree = shape.getAngleOfShape();

        // Must run before the check below because it can already reduce degree for block arrows.
        // Block-arrow codes are not in that list, so their angle is adjusted only once.
        int nShapeType = convertShapeType(shape, shapeRotationInfo);

        PathSegmentVector vecSeg = shape.getPathSegments();
        SpenPath path = new SpenPath();
        convertPath(vecSeg, path);

        RectF rt = new RectF();
        convertRect(shape, rt);

        SpenLineColorEffect lineColorEffect = new SpenLineColorEffect();
        lineColorEffect.setSolidColor(mStrokeColor);

        SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
        lineStyleEffect.setWidth(5.0f);

        // For these codes, an angle strictly between 90 and 270 is turned back by 180 degrees, and
        // the bounds' corners are swapped to make up for it. For example, 200 swaps left with
        // right and top with bottom and leaves degree 20, correction 0 and an unrotated path;
        // exactly 90 or 270 is left as it is.
        if (nShapeType == 11 ||
            nShapeType == 1 ||
            nShapeType == 4 ||
            nShapeType == 13 ||
            nShapeType == 17 ||
            nShapeType == 18 ||
            nShapeType == 19 ||
            nShapeType == 2 ||
            nShapeType == 7 ||
            nShapeType == 35 ||
            nShapeType == 8 ||
            nShapeType == 9 ||
            nShapeType == 3 ||
            nShapeType == 63 ||
            nShapeType == 6 ||
            nShapeType == 12 ||
            nShapeType == 10 ||
            nShapeType == 60) {

            if ( (shapeRotationInfo.degree > 90.0f) &&
                (shapeRotationInfo.degree < 270.0f)) {

                float a = rt.left;
                rt.left = rt.right;
                rt.right = a;
                a = rt.top;
                rt.top = rt.bottom;
                rt.bottom = a;

                shapeRotationInfo.correction_angle = 0.0f;
                shapeRotationInfo.degree -= 180;
                shapeRotationInfo.isRotatedPath = false;
            }
        } else if (nShapeType == 21) {
            // The moon code is adjusted only at exactly 180: the rotation becomes 0, and a
            // 180-degree correction is passed to the constructor instead.
            if (shapeRotationInfo.degree == 180.0f) {
                shapeRotationInfo.correction_angle = 180.0f;
                shapeRotationInfo.degree = 0.0f;
                shapeRotationInfo.isRotatedPath = false;
            }
        }

        // Rotation is set after construction, using the degree left by the adjustments above.
        SpenObjectShape shapeObj = new SpenObjectShape(nShapeType, path, rt, shapeRotationInfo.correction_angle, shapeRotationInfo.isRotatedPath);
        shapeObj.setRotation(shapeRotationInfo.degree);
        shapeObj.setLineColorEffect(lineColorEffect);
        shapeObj.setLineStyleEffect(lineStyleEffect);

        return shapeObj;
    }

    /**
     * Display density, computed in the constructor and passed only to the connector recognizer.
     */
    private int ppi;

    private static WeakReference<Context> sWeakContext = null;

    /**
     * Static flags shared by all handlers. sIsLogEnabled holds the result of the feature lookup,
     * and sIsFeatureChecked stops the lookup from running again once it has completed.
     */
    private static boolean sIsLogEnabled = false;
    private static boolean sIsFeatureChecked = false;
    /**
     * Filled in by the first constructor and included in every logged feature string.
     */
    private static int sSdkVersionCode = 0;

    /**
     * Reports usage only when the device feature flag reads exactly TRUE. It then broadcasts the
     * label and value, together with the app id and the package#version string, to one target
     * package. Exceptions and errors are caught here, so a logging failure does not reach the
     * recognition calls.
     */
    private static void insertLog(String extra, String value) {
        String appId = "com.samsung.android.sdk.pen";

        Context context = null;

        try {
            context = sWeakContext.get();

            if (context == null) {
                Log.w("SpenSdk", "Cannot log. lost context");
                return;
            }

            // Runs at most until one lookup completes. If creating the wrapper or reading the flag
            // throws, the flag stays unchecked and the lookup is tried again on the next call.
            if (!sIsFeatureChecked) {
                // check "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE" value
                FloatingFeatureWrapper feature = FloatingFeatureWrapper.create(context);
                String value1 = feature.getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
                // The comparison is case-sensitive: only the exact string TRUE enables logging,
                // and null or any other value disables it.
                sIsLogEnabled = "TRUE".equals(value1);

                sIsFeatureChecked = true;
            }

            if (sIsLogEnabled) {
                ContentValues cv = new ContentValues();
                cv.put("app_id",     appId);
                cv.put("feature",    context.getPackageName() + "#" + sSdkVersionCode);
                cv.put("extra",      extra);
                cv.put("value",      value);

                Intent intent = new Intent();
                final String INTENT_CONTEXT_USE_APP_FEATURE_SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
                intent.setAction(INTENT_CONTEXT_USE_APP_FEATURE_SURVEY);
                intent.putExtra("data", cv);

                final String SURVEY_PKG_NAME = "com.samsung.android.providers.context";
                intent.setPackage(SURVEY_PKG_NAME);

                // Delivered only to components of the package set above, because setPackage
                // restricts the broadcast's receivers.
                context.sendBroadcast(intent);
            }
        } catch (PlatformException e) {
        } catch (Exception | Error e) {
        }
    }
}
