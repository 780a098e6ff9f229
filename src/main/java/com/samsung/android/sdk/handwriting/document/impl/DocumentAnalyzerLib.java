/*
 * Runs the handwriting layout classifier on added strokes. The constructor loads the native
 * library. init then builds the classifier from the model asset, which addStroke, clearStrokes and
 * analyze all use, so init must come before them. Each stroke's coordinates are wrapped into a
 * Stroke and passed to the classifier. analyze converts the classifier's Group tree into
 * ResultImpl, which holds parallel lists of group types and stroke indexes.
 */
package com.samsung.android.sdk.handwriting.document.impl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.common.HwrConfig;
import com.samsung.android.sdk.handwriting.common.HwrDataManager;
import com.samsung.android.sdk.handwriting.common.HwrLibraryLoader;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.impl.tools.DLAClassifier;
import com.samsung.android.sdk.handwriting.document.impl.tools.Group;
import com.samsung.android.sdk.handwriting.document.impl.tools.Stroke;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

public class DocumentAnalyzerLib implements DocumentAnalyzerInterface {
    /**
     * The directory and file name are joined with HwrConfig.FILE_SEPARATOR in init to form the
     * asset path of the model.
     */
    public static final String HWRDB_DIR_DOCUMENT = "hwrdb_document";
    public static final String HWRDB_NAME_DOCUMENT = "model.bin";

    private static final String TAG = DocumentAnalyzerLib.class.getSimpleName();
    private DLAClassifier mDLAClassifier = null;
    private final Context mContext;
    private static final String NATIVE_LIBRARY_NAME = "SPenRecognizerDocument";

    public DocumentAnalyzerLib(Context context) {
        mContext = context;

        // Throwing here means an instance never exists unless the native library has loaded.
        if( !HwrLibraryLoader.loadLibrary(NATIVE_LIBRARY_NAME) ) {
            throw new UninitializedException("Failed to load library");
        }
    }

    @Override
    public void init(int width, int height, String locale) {
        HwrDataManager dm = new HwrDataManager(mContext);

        // A null classifier from DLAClassifier.init is turned into a NullPointerException, so a
        // successful init always leaves mDLAClassifier set.
        mDLAClassifier = DLAClassifier.init(dm.getAssetFile(HWRDB_DIR_DOCUMENT + HwrConfig.FILE_SEPARATOR + HWRDB_NAME_DOCUMENT));
        if(mDLAClassifier == null) throw new NullPointerException("Cannot initialize DLA. Should not be null");
    }

    @Override
    public void destroy() {
        // The null check lets destroy run even when init was never called or failed.
        if(mDLAClassifier != null) mDLAClassifier.dispose();
    }

    @Override
    public void addStroke(float[] xPoints, float[] yPoints) {
        if(xPoints == null || yPoints == null) throw new NullPointerException("invalid x coordinate array: null is not allowed");
        // Points are paired by index, so the x and y arrays must match in length; for example, 5 x
        // values and 4 y values are rejected.
        if(xPoints.length != yPoints.length) throw new IllegalArgumentException("invalid x and y coordinate arrays: must have the same length");

        // New Java arrays are zero-filled, so every point gets pressure 0, tilt 0 and timestamp 0,
        // with one entry per coordinate.
        float[] pressures = new float[xPoints.length];
        float[] tiltAngles = new float[xPoints.length];
        long[] timeStamps = new long[xPoints.length];

        Stroke dlaStroke = new Stroke();
        dlaStroke.addXY(xPoints, yPoints);
        dlaStroke.addPressure(pressures);
        dlaStroke.addTilt(tiltAngles);
        dlaStroke.addTimeStamp(timeStamps);

        mDLAClassifier.addStroke(dlaStroke);
    }

    @Override
    public void clearStrokes() {
        mDLAClassifier.reset(true);
    }

    @Override
    public ResultInterface analyze() {
        // This method never returns null: a non-success code or a null Group yields an empty
        // ResultImpl whose group count is 0.
        int returnCode = mDLAClassifier.analyze(true, null);
        Group resultDLA = mDLAClassifier.getResult();

        return returnCode == DLAClassifier.ErrorCode.EC_SUCCESS.ordinal() && resultDLA != null ? new ResultImpl(resultDLA) : new ResultImpl();
    }

    @Override
    public void cancel() {
        // currently not supported
    }

    public static class ResultImpl implements ResultInterface {

        /**
         * Both lists are appended together for each group, so index i in one matches index i in
         * the other.
         */
        private ArrayList<DocumentAnalyzer.GroupType> groupTypeList;
        private ArrayList<ArrayList<Integer>> groupStrokesList;

        private ResultImpl() {
            groupTypeList = new ArrayList<DocumentAnalyzer.GroupType>();
            groupStrokesList = new ArrayList<ArrayList<Integer>>();
        }

        public ResultImpl(Group resultDLA) {
            this();

            ArrayList<Integer> smallSizeTextGroup = new ArrayList<Integer>();
            int fullStrokeSize = 0;
            ArrayList<Integer> totalList = new ArrayList<Integer>();

            int numGroup = resultDLA.getChildCount();

            // The total counts strokes in non-null children only and is used for the log line
            // below.
            for (int i = 0; i < numGroup; i++) {
                Group aGroup = resultDLA.getChild(i);
                if (aGroup != null)
                    fullStrokeSize += aGroup.getStrokeCount();
            }

            Log.d(TAG, "output stroke size = " + fullStrokeSize);

            if (fullStrokeSize < 10 && numGroup == 1) {
	            Log.i(TAG, "small number of stroke case!!!");
                Group onlyTextGroup = resultDLA.getChild(0);
                if (onlyTextGroup != null && onlyTextGroup.getLabel() != Group.GroupType.GT_TEXT) {
                    int numStroke = onlyTextGroup.getStrokeCount();
                    for (int j = 0; j < numStroke; j++) {
                        smallSizeTextGroup.add(onlyTextGroup.getStroke(j));
                    }
                }
            }

            for (int i = 0; i < numGroup; i++) {
                Group aGroup = resultDLA.getChild(i);

                // Null children are skipped without leaving a gap, so the indexes are compacted;
                // for children [A, null, B], A becomes group 0 and B becomes group 1.
                if (aGroup != null) {
                    // Only GT_TEXT and GT_SHAPE map directly; every other label becomes NON_TEXT,
                    // so GroupType.NONE is never stored here.
                    if (aGroup.getLabel() == Group.GroupType.GT_TEXT) {
                        groupTypeList.add(DocumentAnalyzer.GroupType.TEXT);
                    } else if (aGroup.getLabel() == Group.GroupType.GT_SHAPE) {
                        groupTypeList.add(DocumentAnalyzer.GroupType.SHAPE);
                    } else {
                        groupTypeList.add(DocumentAnalyzer.GroupType.NON_TEXT);
                    }

                    int numStroke = aGroup.getStrokeCount();

                    ArrayList<Integer> strokeList = new ArrayList<Integer>();
                    for (int j = 0; j < numStroke; j++) {
                        strokeList.add(aGroup.getStroke(j));
                    }
                    groupStrokesList.add(strokeList);
                }
            }

        }


        @Override
        public int getGroupCount() {
            // This size equals the size of groupTypeList because each group adds one entry to both
            // lists.
            return groupStrokesList.size();
        }

        @Override
        public DocumentAnalyzer.GroupType getGroupType(int groupIdx) {
            // An index that is negative or past the end throws IndexOutOfBoundsException from
            // ArrayList.get.
            return groupTypeList.get(groupIdx);
        }

        @Override
        public ArrayList<Integer> getGroupStrokes(int groupIdx) {
            // The stored list itself is returned, so changes made by the caller alter this result.
            return groupStrokesList.get(groupIdx);
        }

    }
}
