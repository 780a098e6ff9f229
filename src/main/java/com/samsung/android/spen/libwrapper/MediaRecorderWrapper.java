/*
 * Each start releases any earlier recorder and builds a new MediaRecorder; stop, cancel, pause and
 * resume act on it, and release frees it. Recorded time is mRecordedMs, the sum of finished
 * running spans, plus the live span since mResumedAt while mIsRecording is true. startTime and
 * stopTime open and close these spans and start or stop the main-thread tick. The application
 * context kept by create is shared statically for isRecorderWorking.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;

/**
 * A voice recorder over android.media.MediaRecorder (AAC in MPEG-4) that reports its state, its info
 * and errors and, each second while it records, the recorded time.
 */
public class MediaRecorderWrapper {
    private static final int TIME_UPDATE_MS = 1000;
    /**
     * Set by every create; isRecorderWorking throws until some instance has been created.
     */
    private static Context sContext = null;

    /**
     * The tick runs on the main looper, so time-listener calls always come on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder = null;
    private String mPath = null;
    private MediaRecorderInterface.ActionListener mActionListener = null;
    private MediaRecorderInterface.TimeListener mTimeListener = null;
    private long mRecordedMs = 0;
    private long mResumedAt = 0;
    private boolean mIsRecording = false;

    /**
     * Reports the time and reposts itself one second later for as long as recording runs. stopTime
     * removes the pending post, so a paused or stopped recorder gets no further ticks.
     */
    private final Runnable mTimeUpdate = new Runnable() {
        @Override
        public void run() {
            if (mIsRecording) {
                if (mTimeListener != null) {
                    mTimeListener.onUpdateTime((int) getRecordedTime());
                }
                mHandler.postDelayed(this, TIME_UPDATE_MS);
            }
        }
    };

    public static MediaRecorderWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("context is null");
        }
        // The application context is kept so that the static field does not hold on to the
        // caller's screen.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new MediaRecorderWrapper();
    }

    /**
     * Whether any recorder of the device records now, this app's or another's.
     */
    public static boolean isRecorderWorking() throws PlatformException {
        // Active recording configurations need API 24 (N); earlier releases throw.
        if (sContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new PlatformException("recordings cannot be queried");
        }
        AudioManager audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service counts as no recording.
        return audioManager != null && !audioManager.getActiveRecordingConfigurations().isEmpty();
    }

    public void setActionListener(MediaRecorderInterface.ActionListener listener) {
        mActionListener = listener;
    }

    public void setTimeListener(MediaRecorderInterface.TimeListener listener) {
        mTimeListener = listener;
    }

    /**
     * Records into path, stopping by itself at maxDuration ms or maxFileSize bytes (told through
     * the action listener). Returns false, after telling the listener, when recording cannot start.
     */
    public boolean start(String path, MediaRecorderInterface.MediaRecorderListener listener, int maxDuration,
            int maxFileSize) throws PlatformException {
        // Any earlier recorder is freed first, so one instance never holds two.
        release();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The setters follow MediaRecorder's required order: source, format and encoder, then
            // the file and limits, all before prepare.
            recorder.setOutputFile(path);
            recorder.setMaxDuration(maxDuration);
            recorder.setMaxFileSize(maxFileSize);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        // The recorder stops by itself at a limit, so the clock is frozen here,
                        // before the listener hears it, and the reported time stays at the limit.
                        stopTime();
                    }
                    if (mActionListener != null) {
                        mActionListener.onInfo(what, extra);
                    }
                }
            });
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (mActionListener != null) {
                        mActionListener.onError(what, extra);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed setup releases only the half-built recorder; mRecorder, already null after
            // release above, is not set.
            recorder.release();
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        mRecorder = recorder;
        mPath = path;
        // The time restarts at zero only once recording has really begun.
        mRecordedMs = 0;
        startTime();
        if (listener != null) {
            listener.onStarted();
        }
        return true;
    }

    public void stop(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        if (mRecorder == null) {
            return;
        }
        // The time is frozen before stopping, so a throw from stop cannot leave the tick running.
        stopTime();
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was taken: the file holds nothing.
            deleteFile();
        }
        // The recorder is released whether or not stop succeeded, and the listener hears onStopped
        // in both cases.
        release();
        if (listener != null) {
            listener.onStopped();
        }
    }

    /** Stops and throws the recording away. */
    public void cancel() throws PlatformException {
        if (mRecorder == null) {
            return;
        }
        stopTime();
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
        }
        release();
        // After release, the file at mPath is deleted and mPath is cleared, so a later deleteFile
        // does nothing.
        deleteFile();
    }

    public void pause(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        // Pausing needs a running recorder; an absent or already paused one is left as is.
        if (mRecorder == null || !mIsRecording) {
            return;
        }
        try {
            // A failure here is passed on as PlatformException, and the clock keeps running
            // because stopTime is reached only after success.
            mRecorder.pause();
        } catch (RuntimeException e) {
            throw new PlatformException(e);
        }
        stopTime();
        if (listener != null) {
            listener.onPaused();
        }
    }

    public void resume(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        // Resuming needs a paused recorder; a running one is left alone.
        if (mRecorder == null || mIsRecording) {
            return;
        }
        try {
            mRecorder.resume();
        } catch (RuntimeException e) {
            throw new PlatformException(e);
        }
        startTime();
        if (listener != null) {
            listener.onResumed();
        }
    }

    public void reset() throws PlatformException {
        // The clock is frozen and the recorder returned to its idle state; mRecorder is kept, so a
        // later release still frees it.
        stopTime();
        if (mRecorder != null) {
            mRecorder.reset();
        }
    }

    public void release() throws PlatformException {
        // The clock is stopped even when there is no recorder, so the tick never outlives it.
        stopTime();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private long getRecordedTime() {
        // For example, 5000 ms recorded before a pause and a resume 2000 ms ago give 7000.
        return mRecordedMs + (mIsRecording ? SystemClock.elapsedRealtime() - mResumedAt : 0);
    }

    private void startTime() {
        mResumedAt = SystemClock.elapsedRealtime();
        mIsRecording = true;
        mHandler.postDelayed(mTimeUpdate, TIME_UPDATE_MS);
    }

    private void stopTime() {
        // Folds the live span into the total before clearing the flag, because getRecordedTime
        // adds the span only while mIsRecording is true. Calling this twice adds nothing the
        // second time.
        mRecordedMs = getRecordedTime();
        mIsRecording = false;
        mHandler.removeCallbacks(mTimeUpdate);
    }

    private void deleteFile() {
        if (mPath != null) {
            // The result of delete is ignored.
            new File(mPath).delete();
            mPath = null;
        }
    }
}
