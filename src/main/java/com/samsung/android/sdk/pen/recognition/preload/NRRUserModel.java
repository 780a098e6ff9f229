/*
 * Keeps one user's handwritten signature model on disk under the given directory and uses it to
 * verify or train with pen strokes. The constructor tries to read the model file; on success the
 * state becomes LOADED_FROM_FILE, later signatures are checked against that model, and an accepted
 * one causes the verifier's model to be written back. Otherwise, signatures go to a lazily created
 * Trainer, which either trains as soon as getMinimumRequiredCount is reached (addSignature) or
 * only when apply is called (add). The public instance methods that touch mState, mModel, mTrainer
 * and mVerifier are synchronized, and convertSpenObjectStrokesToSignature turns pen strokes into
 * the engine's Signature on one time axis across strokes.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;
import com.samsung.recognitionengine.Trainer;
import com.samsung.recognitionengine.UserModel;
import com.samsung.recognitionengine.UserModelStringReader;
import com.samsung.recognitionengine.UserModelStringWriter;
import com.samsung.recognitionengine.Verifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

@SuppressLint("DefaultLocale")
/* package */ class NRRUserModel {
    /**
     * Values of mState; EMPTY also holds after drop, and TRAINED_FROM_USER_INPUT is set only when
     * training yields a valid model.
     */
    public final static int EMPTY = 0;
    public final static int LOADED_FROM_FILE = 1;
    public final static int TRAINED_FROM_USER_INPUT = 2;

    public NRRUserModel(String dirPath) {
        // The model always lives at dirPath/signatures/model.dat; the constructor only reads it
        // and leaves the state EMPTY if the file is missing or does not parse into a valid model.
        mDirPath = dirPath + File.separator + FILES_DIR;
        mModelFileName = mDirPath + File.separator + MODEL_FILE;
        if (loadModelFromFile()) {
            mState = LOADED_FROM_FILE;
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized int getSignaturesNumber() {
        // Prefers the model (taken from the verifier when one exists), then the trainer's count,
        // so before training this reports how many signatures have been collected so far.
        UserModel model = getModel();
        if (model != null) {
            return (int) model.getSignaturesNumber();
        } else if (mTrainer != null) {
            return (int) mTrainer.getSignaturesNumber();
        } else {
            return 0;
        }
    }

    public synchronized boolean verify(Verifier.StrictnessLevel level, List<SpenObjectStroke> spenObjectStrokes) {
        boolean ret = false;
        // The state check comes first, so mModel is not touched while the state is EMPTY, when it
        // may be null.
        if (mState == EMPTY || !mModel.isValid()) {
            return false;
        }
        // A fresh verifier is built from mModel on each call, with the given strictness and extra
        // signatures enabled; mVerifier is not used here.
        Verifier verifier = new Verifier(mModel);
        verifier.setStrictnessLevel(level);
        verifier.setAddExtraSignatures(true);
        Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);
        if (verifier.isAuthentic(signature))
        {
            // If the native getModel is unavailable, the UnsatisfiedLinkError is logged and the
            // current model is kept, but it is still saved and the call still reports success.
            try {
                mModel = verifier.getModel();
            } catch (UnsatisfiedLinkError er) {
                Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. May be you are using old native library.", er);
            }
            saveModelToFile();
            ret = true;
        }
        return ret;
    }

    public synchronized boolean addSignature(List<SpenObjectStroke> spenObjectStroke) {
        boolean ret = false;
        if (spenObjectStroke == null) {
            return ret;
        }

        // A model read from disk is never retrained here; the signature is verified at high
        // strictness instead, and the result of that check is returned.
        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStroke);
        }

        if (mTrainer == null) {
            createTrainer();
        }
        Signature sig = convertSpenObjectStrokesToSignature(spenObjectStroke);
        Trainer.EResult res = mTrainer.addSignature(sig);
        if (res == Trainer.EResult.RES_OK) {
            ret = true;
            // Training runs on every accepted signature once the count reaches the minimum, so
            // after 3 signatures the model is retrained with 4, 5 and so on; the state and the
            // file change only when the trained model is valid.
            if (mTrainer.getSignaturesNumber() >= getMinimumRequiredCount()) {
                mModel = mTrainer.trainModel();
                if (mModel != null && mModel.isValid()) {
                    mState = TRAINED_FROM_USER_INPUT;
                    mVerifier = new Verifier(mModel);
                    saveModelToFile();
                }
            }
        }
        return ret;
    }

    /**
     * Applies the same null and LOADED_FROM_FILE handling as addSignature, but only collects
     * signatures; training waits for apply.
     */
    public synchronized boolean add(List<SpenObjectStroke> spenObjectStroke) {
        boolean ret = false;
        if (spenObjectStroke == null) {
            return ret;
        }

        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStroke);
        }

        if (mTrainer == null) {
            createTrainer();
        }

        Signature sig = convertSpenObjectStrokesToSignature(spenObjectStroke);
        Trainer.EResult res = mTrainer.addSignature(sig);
        if (res == Trainer.EResult.RES_OK) {
            ret = true;
        }
        return ret;
    }

    /**
     * Trains from what add or addSignature collected; it reads mTrainer directly, so one of them
     * must have created the trainer first.
     */
    public synchronized boolean apply() {
        if (mTrainer.getSignaturesNumber() >= getMinimumRequiredCount()) {
            mModel = mTrainer.trainModel();
            if (mModel != null && mModel.isValid()) {
                mState = TRAINED_FROM_USER_INPUT;
                mVerifier = new Verifier(mModel);
                saveModelToFile();
                // Reloading replaces mModel and mVerifier with the copy parsed back from the saved
                // file and leaves mState at TRAINED_FROM_USER_INPUT; its result is not checked.
                loadModelFromFile();
                return true;
            }
        }
        return false;
    }

    public synchronized void drop() {
        drop(true);
    }

    /**
     * Clears all in-memory state; with bDropFile false the model file stays on disk, so a new
     * instance built on the same directory would load it again.
     */
    public synchronized void drop(boolean bDropFile) {
        mModel = null;
        mTrainer = null;
        mVerifier = null;
        mState = EMPTY;
        if (bDropFile) {
            dropFile(mModelFileName);
        }
    }

    /**
     * Returns the verifier's current model when available, and falls back to mModel when there is
     * no verifier or the native method cannot be linked.
     */
    private UserModel getModel() {
        try {
            if (mVerifier != null) {
                return mVerifier.getModel();
            }
        } catch (UnsatisfiedLinkError er) {
            Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. May be you are using old native library.", er);
        }
        return mModel;
    }

    private void dropFile(String fileName) {
        File file = new File(fileName);
        // A failed delete is not reported, and checkRegistration would then still find the file.
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean loadModelFromFile() {
        boolean loaded = false;
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(mModelFileName);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is re-terminated with '\n', so the parsed text uses '\n' endings and
                // always ends with one.
                sb.append(line).append('\n');
            }
            String modelString = sb.toString();
            UserModelStringReader userModelReader = new UserModelStringReader(modelString);
            mModel = UserModel.readModel(userModelReader);
            if (mModel != null && mModel.isValid()) {
                mVerifier = new Verifier(mModel);
                loaded = true;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to read model from file " + mModelFileName + "!", e);
        } finally {
            close(bufferedReader, "Failed to close reader!");
            // Closing the reader also closes the stream; the separate close covers the case where
            // the reader was never built.
            close(fileInputStream, "Failed to input stream!");
        }
        return loaded;
    }

    private boolean saveModelToFile() {
        boolean saved = false;
        File dir = new File(mDirPath);
        // mkdirs returns false when the directory already exists, so isDirectory tells that case
        // apart from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            Log.w(LOG_TAG, "Failed to create directory " + mDirPath);
            return saved;
        }
        FileOutputStream fileOutputStream = null;
        BufferedWriter bufferedWriter = null;
        try {
            UserModelStringWriter userModelStringWriter = new UserModelStringWriter();
            // The model is serialized into memory first and the file is opened only if that
            // succeeds, so a failed serialization leaves any existing file untouched.
            saved = mModel.writeModel(userModelStringWriter) == true;
            if (saved) {
                fileOutputStream = new FileOutputStream(mModelFileName);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                bufferedWriter.write(userModelStringWriter.getString());
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Can not open file " + mModelFileName + "!", e);
            saved = false;
        } finally {
            // The writer is closed before the stream so its buffered text is flushed into the
            // file; with the order reversed, the flush would hit a closed stream and the data
            // would be lost.
            close(bufferedWriter, "Failed to close writer!");
            close(fileOutputStream, "Failed to close output streem!");
        }
        return saved;
    }

    private void close(Closeable stream, String errMessage) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, errMessage, e);
            }
        }
    }

    private void createTrainer() {
        mTrainer = new Trainer();
        mTrainer.setValidateNextSignature(true);
        // The simplicity settings are wrapped so that an exception from them still leaves a usable
        // trainer with next-signature validation on.
        try {
            mTrainer.setSimplicityChecking(true);
            mTrainer.setSimplicityLevel(Trainer.SimplicityLevel.SimplicityLevel_Medium);
         } catch (Exception e) {
        }
    }

    private int mState = EMPTY;
    private UserModel mModel;
    private Trainer mTrainer;
    private Verifier mVerifier;

    private final String mDirPath;
    private final String mModelFileName;

    private static final String LOG_TAG = "NRRUserModel";
    private static final String MODEL_FILE = "model.dat";
    private static final String FILES_DIR = "signatures";

    /**
     * Reports only whether the model file exists on disk, regardless of mState or whether the file
     * parses.
     */
    public boolean checkRegistration() {
        if (TextUtils.isEmpty(mModelFileName)) {
                return false;
        }
        File file = new File(mModelFileName);
        return file.exists();
    }

    /**
     * Strokes with null points, or with pressure, timestamp, orientation or tilt arrays whose
     * length differs from the points, are skipped entirely and do not affect timing. Each point's
     * time is its stroke timestamp divided by 1000, plus an offset that places each stroke after
     * the previous one.
     */
    public static com.samsung.recognitionengine.Signature convertSpenObjectStrokesToSignature(List<SpenObjectStroke> spenObjectStrokes) {
        Signature signature = new Signature();
        double timeStampFromStart = 0;
        double previousStrokeLength = 0;
        double previousStrokeTime = 0;
        PointF previousStrokeLastPoint = new PointF();
        double lastValidTimeStamp = Double.MIN_VALUE;
        for (int strokeCount = 0; strokeCount < spenObjectStrokes.size(); strokeCount++) {
            SpenObjectStroke sorteStroke = spenObjectStrokes.get(strokeCount);
            android.graphics.PointF[] points = sorteStroke.getPoints();
            if (points == null) {
                continue;
            }
            int pointCount = sorteStroke.getPoints().length;
            float[] pressure = sorteStroke.getPressures();
            if (pressure == null || pointCount != pressure.length) {
                continue;
            }
            int[] timestamps = sorteStroke.getTimeStamps();
            if (timestamps == null || pointCount != timestamps.length) {
                continue;
            }
            float[] oriens = sorteStroke.getOrientations();
            if (oriens == null || pointCount != oriens.length) {
                continue;
            }
            float[] tilt = sorteStroke.getTilts();
            if (tilt == null || pointCount != tilt.length) {
                continue;
            }
            // The first kept stroke gets no offset, since previousStrokeLength stays 0 until a
            // stroke has been processed. After that, the offset grows by the previous stroke's
            // last time, a travel time over the gap at that stroke's average speed, and 50; for
            // example, time 2, length 100 and a 50-unit gap add 2 + (2/100)*50 + 50 = 53.
            if (previousStrokeLength > 0) {
                float sx = points[0].x - previousStrokeLastPoint.getX();
                float sy = points[0].y - previousStrokeLastPoint.getY();
                double betweenStrokeLength = Math.sqrt(sx * sx + sy * sy);
                timeStampFromStart += previousStrokeTime;
                timeStampFromStart += ((previousStrokeTime) / previousStrokeLength) * betweenStrokeLength + 50;

            }
            double strokeLength = 0;
            Stroke stroke = new Stroke();
            for (int pointCnt = 0; pointCnt < pointCount; pointCnt++) {
                TouchPoint sshapePoint = new TouchPoint();
                PointF pointF = new PointF(points[pointCnt].x, points[pointCnt].y);
                sshapePoint.setPoint(pointF);
                sshapePoint.setPressure(pressure[pointCnt]);
                sshapePoint.setOrientation(oriens[pointCnt]);
                sshapePoint.setTilt(tilt[pointCnt]);
                double currentTimeStamp = timestamps[pointCnt]/1000.0 + timeStampFromStart;
                // Points with a time jump of more than 10000 from the last valid timestamp are dropped
                boolean skip = pointCnt > 0 && Math.abs(currentTimeStamp - lastValidTimeStamp) > 10000;
                if (!skip) {
                    // Points earlier than the last valid time are given that time and do not move
                    // it, which keeps timestamps non-decreasing across the signature.
                    if (currentTimeStamp < lastValidTimeStamp) {
                            sshapePoint.setTimestamp(lastValidTimeStamp);
                    } else {
                        sshapePoint.setTimestamp(currentTimeStamp);
                        lastValidTimeStamp = currentTimeStamp;
                    }
                    stroke.add(sshapePoint);
                    // Length accumulates only for kept points and is measured from the preceding
                    // input point, whether or not that point was kept.
                    if (pointCnt != 0) {
                        float sx = points[pointCnt].x - points[pointCnt - 1].x;
                        float sy = points[pointCnt].y - points[pointCnt - 1].y;
                        double lengthDelta = Math.sqrt(sx * sx + sy * sy);
                        strokeLength += lengthDelta;
                    }
                }
            }
            signature.add(stroke);
            if (strokeCount != spenObjectStrokes.size() - 1) {
                // The length is at least 1, so the next stroke's time-per-length division never
                // divides by zero; the time uses integer division, so a last timestamp of 2500
                // gives 2.
                previousStrokeLength = Math.max(1, strokeLength);
                previousStrokeTime = timestamps[pointCount - 1] / 1000;
                previousStrokeLastPoint = new PointF(points[pointCount - 1].x, points[pointCount - 1].y);
            }
        }
        return signature;
    }

    /**
     * Minimum number of collected signatures before training is attempted; both addSignature and
     * apply use it.
     */
    public static int getMinimumRequiredCount() {
        return 3;
    }

}
