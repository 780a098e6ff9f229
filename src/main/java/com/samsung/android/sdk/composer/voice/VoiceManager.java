/*
 * Bridges a native voice-memo layer to Android's media recorder and MediaPlayer. The native side
 * keeps the recording and playing state, while the Java side owns one recorder wrapper and one
 * MediaPlayer, both held in static fields. Java recorder and player callbacks are forwarded to the
 * Native_VoiceManager_* methods, and the private dispatchers near the end fan events out to
 * registered OnStateChanged listeners. setContext should run first, because it sets the storage
 * directory handed to native and the Context used for recorder creation, toasts and the detector
 * check. Nearly all state changes run under the shared monitor mSync.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.MediaRecorderWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Manage voice recording/playing
 */
public class VoiceManager {
    /**
     * Error code that means the play time of a file could not be read
     */
    public static final int ERROR_FILE_READ_PLAY_TIME = 5005;
    /**
     * Error code that means recording is already working
     */
    public static final int ERROR_ALREADY_RECORDER_WORKING = 5007;
    /**
     * Error code that means recording is working
     */
    public static final int ERROR_ALREADY_RECORDING = 5006;
    /**
     * Error code that means playing is not possible
     */
    public static final int ERROR_INITIALIZE_PLAYER = 5004;
    /**
     * Error code that means out of storage
     */
    public static final int ERROR_NOT_ENOUGH_STORAGE = 5008;
    /**
     * Error code that means pause error
     */
    public static final int ERROR_PAUSE_FAILED = 5003;
    /**
     * Error code that means recording is not possible
     */
    public static final int ERROR_PREPARE_RECORDER = 5002;
    /**
     * Error code that means not enough time to use voice memo
     */
    public static final int ERROR_NOT_ENOUGH_TIME = 5001;
    /**
     * Error code that means not allowed to record or play
     */
    public static final int ERROR_SECURITY_POLICY = 5009;

    /**
     * Error code that means while calling, not allow to voice recording
     */
    public static final int ERROR_IS_CALLING_RECORD = 5010;

    /**
     * Error code that means while calling, not allow to voice play
     */
    public static final int ERROR_IS_CALLING_PLAY = 5011;

    /**
     * Max record time in setting time
     */
    public static final int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;

    /**
     * Max filesize in setting time
     */
    public static final int MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED = 801;

    /**
     * Earphone plugged in. onInfo
     */
    public static final int INFO_EARPHONE_PLUGGED = 10001;

    /**
     * Set storage path to use in this class for native layer.
     *
     * @param path It is used for save recording data temporarily.
     */
    private static native void Native_VoiceManager_SetStoragePath(String path);

    /**
     * Check whether the activity is recording;
     *
     * @return it's recording or not
     */
    private static native boolean Native_VoiceManager_IsRecording();

    /**
     * Check whether the activity is recording pause;
     *
     * @return it's recording pause or not
     */
    private static native boolean Native_VoiceManager_IsRecordingPaused();

    /**
     * Check whether the activity is playing;
     *
     * @return it's playing or not
     */
    private static native boolean Native_VoiceManager_IsPlaying();

    /**
     * Check whether the activity is playing pause;
     *
     * @return it's playing pause or not
     */
    private static native boolean Native_VoiceManager_IsPlayingPaused();

    /**
     * Register the state listener in the native layer.
     */
    private static native void Native_VoiceManager_SetStateListener();

    /**
     * Source of getContentVoice; no SpenContentVoice is cached in any Java field of this class.
     */
    private static native SpenContentVoice Native_VoiceManager_GetContentVoice();

    // Recorder
    private static native void Native_VoiceManager_Info(int what);

    /**
     * The Record_* natives report recorder events to the native layer; they are reached from
     * recorderListener, from the listeners set in initRecorder, and directly from cancelRecording
     * for the cancelled case.
     */
    private static native void Native_VoiceManager_Record_onStarted();

    private static native void Native_VoiceManager_Record_onStopped();

    private static native void Native_VoiceManager_Record_onCancelled();

    private static native void Native_VoiceManager_Record_onPaused();

    private static native void Native_VoiceManager_Record_onResumed();

    /**
     * Receives either ERROR_PREPARE_RECORDER from recorderListener.onError or the raw what code
     * from the action listener installed in initRecorder.
     */
    private static native void Native_VoiceManager_Record_onError(int errorCode);

    private static native void Native_VoiceManager_Record_onUpdateTime(int timeInSecond);

    // Player
    private static native boolean Native_VoiceManager_Play(SpenContentVoice voice);

    /**
     * The Play_* natives are called from this class's MediaPlayer listeners and play-control
     * methods, after the Java-side action on the player has already been taken.
     */
    private static native void Native_VoiceManager_Play_onStarted();

    private static native void Native_VoiceManager_Play_onStopped();

    private static native void Native_VoiceManager_Play_onPaused();

    private static native void Native_VoiceManager_Play_onResumed();

    /**
     * duration is the value of MediaPlayer.getDuration(), in milliseconds.
     */
    private static native void Native_VoiceManager_Play_onPrepared(int duration);

    private static native void Native_VoiceManager_Play_onSeekComplete(int currentPosition);

    private static native void Native_VoiceManager_Play_onComplete();

    /**
     * Every call site in this class passes ERROR_INITIALIZE_PLAYER as errorCode.
     */
    private static native void Native_VoiceManager_Play_onError(int errorCode);

    /*******************************************************
     * Private
     ******************************************************/
    /**
     * Error code base
     */
    private static final int ERROR_CODE_BASE = 5000;
    /**
     * Info code base
     */
    private static final int INFO_CODE_BASE = 10000;
    /**
     * Max record time in milliseconds
     */
    private static final int VOICE_MAX_DURATION = 6 * 60 * 60 * 1000;
    /**
     * Max record size
     */
    private static final int VOICE_MAX_FILE_SIZE = 500 * 1024 * 1024;
    /**
     * Content path
     */
    private static final String VOICE_PATH = "/Voice";

    /**
     * Extra selectors for toastVoiceMessage; the values 1 and 2 do not collide with the public
     * codes 5001 to 5011 or 10001, so they can share one switch.
     */
    private static final int TOAST_SAVED = 1;
    private static final int TOAST_ACCEPT_CALL = 2;

    /*******************************************************
     * Private static variables
     ******************************************************/
    private static final String TAG = "VoiceManager";
    /**
     * The single player instance: initPlayer replaces it, and releasePlayer or the error listener
     * sets it to null, so null means no playback object exists.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * The voice directory, made of the app's files directory plus VOICE_PATH; set by setContext
     * and read by emptyDirectory.
     */
    private static File mPath;
    /**
     * Application context stored by setContext; while it is null, toasts and the detector check do
     * nothing, and it is passed as-is to MediaRecorderWrapper.create.
     */
    private static Context mContext;
    /**
     * Recorder wrapper created by initRecorder; the recording controls and getRecordProgress do
     * nothing or return 0 while it is null.
     */
    private static MediaRecorderWrapper mRecorder = null;
    /**
     * Monitor for the static state and for listener dispatch. Java monitors are reentrant, so
     * play(String) can hold it while calling stopRecording, stopPlaying and initPlayer, which lock
     * it again.
     */
    private static Object mSync = new Object();
    /**
     * Makes Native_VoiceManager_SetStateListener run once, whichever of setContext, initRecorder
     * or initPlayer reaches it first.
     */
    private static boolean isAddStateListener = false;
    /**
     * Last time value delivered to Record_onUpdateTime; startRecording resets it to 0 and
     * getRecordProgress reads it.
     */
    private static int mRecordProgress = 0;
    /**
     * One shared listener is passed to the recorder's start, stop, pause and resume calls. Each
     * event goes to the matching native callback, and any error becomes ERROR_PREPARE_RECORDER
     * whatever its cause.
     */
    private static MediaRecorderInterface.MediaRecorderListener recorderListener = new MediaRecorderInterface.MediaRecorderListener() {

        @Override
        public void onStarted() {
            Native_VoiceManager_Record_onStarted();
        }

        @Override
        public void onStopped() {
            Native_VoiceManager_Record_onStopped();
        }

        @Override
        public void onPaused() {
            Native_VoiceManager_Record_onPaused();
        }

        @Override
        public void onResumed() {
            Native_VoiceManager_Record_onResumed();
        }

        @Override
        public void onError() {
            Native_VoiceManager_Record_onError(ERROR_PREPARE_RECORDER);
        }
    };

    /*******************************************************
     * Private functions
     ******************************************************/
    private VoiceManager() {
    }

    /**
     * Builds a fresh recorder wrapper with its info, error and time listeners. It returns false
     * only when the wrapper throws PlatformException; in that case mRecorder keeps its earlier
     * instance or null.
     */
    private static boolean initRecorder() {
        boolean isOk = true;
        synchronized (mSync) {
            try {
                if (!isAddStateListener) {
                    Native_VoiceManager_SetStateListener();
                    isAddStateListener = true;
                }

                // An existing recorder is reset and released only when native reports no running
                // or paused recording; a new wrapper is then created and assigned either way.
                if (mRecorder != null) {
                    if (!isRecordingActivated()) {
                        mRecorder.reset();
                        mRecorder.release();
                        mRecorder = null;
                    }
                }
                mRecorder = MediaRecorderWrapper.create(mContext);
                mRecorder.setActionListener(new MediaRecorderInterface.ActionListener() {
                    @Override
                    public void onInfo(int what, int arg) {
                        Log.d(TAG, "onInfo] what: " + what + ", args: " + arg);
                        // Unlike recorderListener, these listeners forward the wrapper's raw what
                        // code rather than a mapped error constant.
                        Native_VoiceManager_Info(what);
                    }

                    @Override
                    public void onError(int what, int arg) {
                        Log.d(TAG, "onError] what: " + what + ", args: " + arg);
                        Native_VoiceManager_Record_onError(what);
                    }
                });
                mRecorder.setTimeListener(new MediaRecorderInterface.TimeListener() {
                    @Override
                    public void onUpdateTime(int time) {
                        Native_VoiceManager_Record_onUpdateTime(time);
                    }
                });
            } catch (PlatformException e) {
                e.printStackTrace();
                isOk = false;
            }
        }

        return isOk;
    }

    /**
     * Creates a new MediaPlayer for path, wires its listeners and prepares it synchronously. It
     * returns false when setDataSource or prepare throws IllegalStateException or IOException, and
     * the unprepared player then stays in mMediaPlayer.
     */
    private static boolean initPlayer(final String path) {
        boolean isOk = false;
        synchronized (mSync) {
            if (!isAddStateListener) {
                Native_VoiceManager_SetStateListener();
                isAddStateListener = true;
            }
            // As with the recorder, the old player is released only when native reports neither
            // playing nor paused.
            if (mMediaPlayer != null) {
                if (!isPlayingActivated()) {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The switch only logs the cause; every what value then goes through the same
                    // cleanup below.
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_MALFORMED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNSUPPORTED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_TIMED_OUT");
                            break;
                    }
                    // The player is released inside the error callback and the field is cleared.
                    // release() drops the completion listener, so native hears of the end here.
                    if (mp != null) {
                        mp.reset();
                        mp.release();
                        mMediaPlayer = null;
                        Native_VoiceManager_Play_onError(ERROR_INITIALIZE_PLAYER);
                    }
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        Native_VoiceManager_Play_onPrepared(mp.getDuration());
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before native hears of completion, so getPlayProgress
                    // already returns 0 when native reacts.
                    releasePlayer();
                    Native_VoiceManager_Play_onComplete();
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // The position is read from the player after the seek and is in milliseconds.
                    Native_VoiceManager_Play_onSeekComplete(mp.getCurrentPosition());
                }
            });

            if (mMediaPlayer != null) {
                try {
                    // prepare() is synchronous, so the calling thread waits while the file is
                    // opened, and it does so while holding mSync.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    return isOk;
                } catch (IOException e) {
                    return isOk;
                }
            }
            isOk = true;
        }
        return isOk;
    }

    /**
     * Does nothing when the player is already null, so it can follow the error listener's own
     * cleanup or a completed stop.
     */
    private static void releasePlayer() {
        synchronized (mSync) {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Applies one typeface and subpixel text rendering to both measuring and drawing, so the
     * measured text width matches what is drawn.
     */
    private static class CustomTypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        public CustomTypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /*******************************************************
     * Static functions
     ******************************************************/

    public static void setContext(Context mContext) {
        // The parameter shadows the static field, so the field is reached as
        // VoiceManager.mContext. The application context is kept rather than the caller's context,
        // and a null argument clears only the context, not mPath or the native path.
        synchronized (mSync) {
            if (mContext == null) {
                VoiceManager.mContext = null;
            } else {
                VoiceManager.mContext = mContext.getApplicationContext();

                // Example: if getFilesDir() resolves to F, the stored path is F followed by
                // "/Voice".
                String descriptionPath = VoiceManager.mContext.getFilesDir().getAbsolutePath() + VOICE_PATH;

                mPath = new File(descriptionPath);
                if (!mPath.exists()) {
                    // When the directory cannot be created, native gets a null storage path, and
                    // the method returns before it registers the native state listener.
                    if (!mPath.mkdirs()) {
                        Log.d(TAG, "VoiceManager - Failed to mkdirs");
                        VoiceManager.Native_VoiceManager_SetStoragePath(null);
                        return;
                    }
                }
                Log.d(TAG, "VoiceManager - set path : " + descriptionPath);
                VoiceManager.Native_VoiceManager_SetStoragePath(descriptionPath);

                if (!isAddStateListener) {
                    Native_VoiceManager_SetStateListener();
                    isAddStateListener = true;
                }
            }
        }
    }

    /**
     * Check whether the activity is playing or playing pause;
     *
     * @return it's activated or not
     */
    public static boolean isPlayingActivated() {
        // The state comes from native alone; whether mMediaPlayer is null plays no part in the
        // result.
        return Native_VoiceManager_IsPlaying() || Native_VoiceManager_IsPlayingPaused();
    }

    /**
     * Check whether the activity is playing;
     *
     * @return it's playing or not
     */
    public static boolean isPlaying() {
        return Native_VoiceManager_IsPlaying();
    }

    /**
     * Check whether the activity is playing pause;
     *
     * @return it's playing pause or not
     */
    public static boolean isPlayingPaused() {
        return Native_VoiceManager_IsPlayingPaused();
    }

    /**
     * Check whether the activity is recording or recording pause;
     *
     * @return it's activated or not
     */
    public static boolean isRecordingActivated() {
        // Like isPlayingActivated, this reads only native state, so a paused recording counts as
        // activated.
        return Native_VoiceManager_IsRecording() || Native_VoiceManager_IsRecordingPaused();
    }

    /**
     * Check whether the activity is recording;
     *
     * @return it's recording or not
     */
    public static boolean isRecording() {
        return Native_VoiceManager_IsRecording();
    }

    /**
     * Check whether the activity is recording pause;
     *
     * @return it's recording pause or not
     */
    public static boolean isRecordingPaused() {
        return Native_VoiceManager_IsRecordingPaused();
    }

    /**
     * @return [true]: recorder working, [false]: recorder empty
     */
    public static boolean isRecorderWorking() {
        // Returns true without touching the recorder when the sound or doorbell detector setting
        // is on. Otherwise it creates a recorder if none exists and returns the wrapper's static
        // check. A PlatformException or a failed init yields false.
        boolean isWorking = false;

        try {
            if (isSoundDetectorEnabled()) {
                isWorking = true;
                Log.d("voice", "isSoundDetectorEnabled false");
            } else if ((VoiceManager.mRecorder != null) || (initRecorder() == true)) {
                isWorking = MediaRecorderWrapper.isRecorderWorking();
            } else {
                Log.d("voice", "Failed to initRecorder");
            }
        } catch (PlatformException e) {
        }

        return isWorking;
    }

    /**
     * Prepares a new recorder, clears the progress counter and starts recording to path. The
     * duration cap is 6 hours (21,600,000 ms), and the size cap is 500 MiB (524,288,000 bytes) or
     * the free internal memory, whichever is smaller. Returns false when no recorder exists or the
     * wrapper throws.
     */
    private static boolean startRecording(String path) {
        boolean isOk = false;
        synchronized (mSync) {
            // The result of initRecorder is not checked; the null test below decides whether
            // recording starts.
            initRecorder();
            mRecordProgress = 0;
            if (mRecorder != null) {
                int filesize = VOICE_MAX_FILE_SIZE;
                try {
                    long availableSize = ComposerUtil.getAvailableInternalMemorySize();
                    // Example: with 200 MiB free, 209,715,200 is less than 524,288,000, so
                    // filesize becomes 209,715,200. The cast cannot overflow because the value is
                    // below the 500 MiB cap.
                    if (filesize > availableSize) {
                        filesize = (int) availableSize;
                    }
                    isOk = mRecorder.start(path, recorderListener, VOICE_MAX_DURATION, filesize);
                } catch (PlatformException e) {
                }
            }
        }
        return isOk;
    }

    /**
     * Stop to record.
     */
    public static void stopRecording() {
        synchronized (mSync) {
            try {
                // Stops both a running and a paused recording; recorderListener is passed in, and
                // its onStopped forwards to native.
                if ((mRecorder != null) && (isRecordingActivated())) {
                    mRecorder.stop(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Cancel to record.
     */
    public static void cancelRecording() {
        synchronized (mSync) {
            try {
                // recorderListener has no cancel callback, so native is told directly once
                // cancel() returns without throwing.
                if (mRecorder != null && (isRecording() || isRecordingPaused())) {
                    mRecorder.cancel();
                    Native_VoiceManager_Record_onCancelled();
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Pause to record;
     */
    public static void pauseRecording() {
        synchronized (mSync) {
            try {
                // Only a running recording can be paused; a paused or idle one is left as it is.
                if ((mRecorder != null) && (isRecording())) {
                    mRecorder.pause(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Resume to record;
     */
    public static void resumeRecording() {
        synchronized (mSync) {
            try {
                // Only a recording that native reports as paused is resumed.
                if ((mRecorder != null) && (isRecordingPaused())) {
                    mRecorder.resume(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Playback of a voice object is handed to native, and its boolean result is returned
     * unchanged.
     */
    public static boolean play(SpenContentVoice voice) {
        return Native_VoiceManager_Play(voice);
    }

    /**
     * Stops a running recording (a paused one is left alone) and any active or paused playback,
     * then builds a player for path and starts it. If initPlayer fails or leaves no player, native
     * gets ERROR_INITIALIZE_PLAYER instead of a start event.
     */
    private static void play(String path) {
        synchronized (mSync) {
            if (isRecording()) {
                stopRecording();
            }
            if (isPlayingActivated()) {
                stopPlaying();
            }
            if (initPlayer(path) == false || mMediaPlayer == null) {
                Native_VoiceManager_Play_onError(ERROR_INITIALIZE_PLAYER);
            } else {
                mMediaPlayer.start();
                Native_VoiceManager_Play_onStarted();
            }
        }
    }

    /**
     * Stop to play.
     */
    public static void stopPlaying() {
        synchronized (mSync) {
            // Requires both native playing or paused state and a player object. The player is
            // stopped before it is released, and native is told only after the player is gone.
            if (isPlayingActivated() && mMediaPlayer != null) {
                Log.d(TAG, "stop");
                mMediaPlayer.stop();
                releasePlayer();
                Native_VoiceManager_Play_onStopped();
            }
        }
    }

    /**
     * Resume to play.
     */
    public static void resumePlaying() {
        synchronized (mSync) {
            // The only check is for a non-null player, so a call while already playing still sends
            // a resumed event to native.
            if (mMediaPlayer != null) {
                Log.d(TAG, "resume");
                mMediaPlayer.start();
                Native_VoiceManager_Play_onResumed();
            }
        }
    }

    /**
     * Pause to play.
     */
    public static void pausePlaying() {
        synchronized (mSync) {
            // In the same way, the paused event is sent whenever a player exists, whatever its
            // state.
            if (mMediaPlayer != null) {
                Log.d(TAG, "pause");
                mMediaPlayer.pause();
                Native_VoiceManager_Play_onPaused();
            }
        }
    }

    /**
     * Get synchronous SpenContentVoice object.
     *
     * @return SpenContentVoice object
     */
    public static SpenContentVoice getContentVoice() {
        return Native_VoiceManager_GetContentVoice();
    }

    /**
     * Get progress time while recording.
     *
     * @return Record time
     */
    public static int getRecordProgress() {
        // Returns 0 when no recorder exists; otherwise it returns the last value stored by
        // Record_onUpdateTime.
        synchronized (mSync) {
            int time = 0;
            if (mRecorder != null) {
                time = mRecordProgress;
            }
            return time;
        }
    }

    /**
     * Get progress time while playing.
     *
     * @return Play time
     */
    public static int getPlayProgress() {
        synchronized (mSync) {
            int time = 0;
            // MediaPlayer positions are in milliseconds; the result is 0 when no player exists,
            // for example right after completion or stop.
            if (mMediaPlayer != null) {
                time = mMediaPlayer.getCurrentPosition();
            }

            return time;
        }
    }

    /**
     * Moves the current play position to the specified time.
     */
    public static void seekTo(int sec) {
        synchronized (mSync) {
            if (mMediaPlayer != null) {
                // The argument goes straight to MediaPlayer.seekTo, which takes milliseconds; the
                // result arrives later through the seek-complete listener.
                mMediaPlayer.seekTo(sec);
            }
        }
    }

    /**
     * Reads a file's duration in milliseconds, first from the container's duration metadata and
     * then, if that throws, by preparing a throwaway MediaPlayer. Returns -1 for a null path or
     * when the fallback throws IOException. Example: metadata "65000" gives 65000.
     */
    private static int getPlayTime(String path) {
        synchronized (mSync) {
            if (path == null) {
                return -1;
            }

            int duration = -1;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // parseInt throws NumberFormatException on a missing or non-numeric value, which
                // sends control to the fallback branch.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
                // The retriever is released here because the release at the end of the try block
                // was skipped.
                try { retriever.release(); } catch (IOException releaseError) { }

                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.reset();
                    mp.setDataSource(path);
                    mp.prepare();

                    duration = mp.getDuration();

                    mp.reset();
                    mp.release();
                } catch (IOException e1) {
                    mp.release();
                }
            }
            return duration;
        }
    }

    /**
     * Maps a selector to a string resource and shows it as a long toast. Codes without a case,
     * such as ERROR_NOT_ENOUGH_STORAGE or ERROR_INITIALIZE_PLAYER, show nothing, and so does any
     * call made before setContext.
     */
    public static void toastVoiceMessage(int error_code) {
        int resID = -1;
        switch (error_code) {
            case TOAST_SAVED:
                resID = R.string.voice_record_saved;
                break;
            case TOAST_ACCEPT_CALL:
                resID = R.string.voice_recording_will_be_saved_automatically_when_you_accept_the_call;
                break;
            case ERROR_ALREADY_RECORDER_WORKING:
                resID = R.string.voice_error_other_app_is_already_recording;
                break;
            case ERROR_ALREADY_RECORDING:
                resID = R.string.voice_unable_to_play_voice_recording_while_recording;
                break;
            case ERROR_NOT_ENOUGH_TIME:
                resID = R.string.voice_error_not_enough_time;
                break;
            case ERROR_PREPARE_RECORDER:
                resID = R.string.voice_error_prepare_failed;
                break;
            case ERROR_IS_CALLING_RECORD:
                resID = R.string.voice_warning_call_isactive;
                break;
            case ERROR_IS_CALLING_PLAY:
                resID = R.string.voice_unable_to_play_during_call;
                break;
            case INFO_EARPHONE_PLUGGED:
                resID = R.string.voice_warning_earphone_plugged;
                break;
            default:
                break;
        }

        if (mContext != null && resID != -1) {
            SpannableString spannableTitle = new SpannableString(mContext.getResources().getText(resID));
            // The span covers the whole text, from 0 to its length, with the default typeface.
            spannableTitle.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(mContext, spannableTitle, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes each direct entry of the voice directory and logs the outcome. It assumes setContext
     * has set mPath, and File.delete leaves non-empty subdirectories in place.
     */
    private static void emptyDirectory() {
        if (!mPath.isDirectory()) {
            return;
        }
        String[] children = mPath.list();
        for (int i = 0; i < children.length; i++) {
            if (new File(mPath, children[i]).delete()) {
                Log.d(TAG, "Delete file : " + mPath);
            } else {
                Log.d(TAG, "Failed to delete file : " + mPath);
            }
        }
    }

    /**
     * Open-ended listeners, kept in insertion order, with duplicates (by equals) refused by
     * addStateListener.
     */
    private static ArrayList<OnStateChanged> mListenerList = new ArrayList<OnStateChanged>();
    /**
     * Fixed slots indexed by changeToIndex; the nine ObserverType values use slots 0 to 8, so slot
     * 9 is never filled by type.
     */
    private static OnStateChanged mFixedListener[] = new OnStateChanged[10];

    public static void addStateListener(OnStateChanged listener) {
        // A null listener is ignored, and one already in the list is not added again, so it gets
        // each event once from this list.
        if (listener == null) {
            Log.d(TAG, "[addStateListener] got empty observer");
            return;
        }

        synchronized (mSync) {
            int index = mListenerList.indexOf(listener);
            boolean isRegistered = (index >= 0);
            if (!isRegistered) {
                mListenerList.add(listener);
            }
        }
    }

    public static void setStateListener(OnStateChanged listener, ObserverType type) {
        synchronized (mSync) {
            // Replaces whatever the slot held, and passing null clears it. A listener that is in
            // both a slot and the list gets each event twice.
            int index = changeToIndex(type);
            mFixedListener[index] = listener;
        }
    }

    public static void removeStateListener(OnStateChanged listener) {
        synchronized (mSync) {
            // The fixed slots are scanned only when the listener was not in the list; every slot
            // holding that same reference is then cleared.
            boolean isRemoved = mListenerList.remove(listener);
            if (!isRemoved) {
                int lsize = mFixedListener.length;
                for (int i = 0; i < lsize; i++) {
                    if (mFixedListener[i] == listener)
                        mFixedListener[i] = null;
                }
            }
        }
    }


    public static void removeStateListener(ObserverType type) {
        synchronized (mSync) {
            // Clears the slot for this type whatever listener it held.
            int index = changeToIndex(type);
            mFixedListener[index] = null;
        }
    }

    /**
     * Callbacks fanned out by the private dispatchers below; each carries the voice object
     * supplied with the event.
     */
    public interface OnStateChanged {

        void Record_onStarted(SpenContentVoice voice, String path);

        void Record_onStopped(SpenContentVoice voice);

        void Record_onCancelled(SpenContentVoice voice);

        void Record_onPaused(SpenContentVoice voice);

        void Record_onResumed(SpenContentVoice voice);

        void Record_onError(SpenContentVoice voice, int errorCode);

        void Record_onUpdateTime(SpenContentVoice voice, int time);

        void Play_onStarted(SpenContentVoice voice);

        void Play_onStopped(SpenContentVoice voice);

        void Play_onPaused(SpenContentVoice voice);

        void Play_onResumed(SpenContentVoice voice);

        void Play_onPrepared(SpenContentVoice voice, int duration);

        void Play_onSeekComplete(SpenContentVoice voice, int currentPosition);

        void Play_onComplete(SpenContentVoice voice);

        void Play_onError(SpenContentVoice voice, int error);

        void OnInfo(SpenContentVoice voice, int what);

    }

    /**
     * The listener status for {@link VoiceManager}.
     */
    public enum ObserverType {
        APP_VoiceService,
        APP_Composer,
        SDK_MediaKeyEvent,
        SDK_FloatingView,
        SDK_Composer,
        Others1,
        Others2,
        Others3,
        Others4
    }

    /**
     * Maps each type to its declaration order, 0 to 8. A null type throws NullPointerException at
     * the switch.
     */
    private static int changeToIndex(ObserverType observerType) {
        int index = 0;
        switch (observerType) {
            case APP_VoiceService :
                index = 0;
                break;
            case APP_Composer :
                index = 1;
                break;
            case SDK_MediaKeyEvent :
                index = 2;
                break;
            case SDK_FloatingView :
                index = 3;
                break;
            case SDK_Composer :
                index = 4;
                break;
            case Others1:
                index = 5;
                break;
            case Others2:
                index = 6;
                break;
            case Others3:
                index = 7;
                break;
            case Others4:
                index = 8;
                break;
            default :
                index = 0;
        }
        return index;
    }

    /*******************************************************
     * Listener (from Native)
     ******************************************************/
    private static void Play_onError(SpenContentVoice voice, int errorCode) {
        // Each dispatcher runs under mSync. It calls the list listeners in insertion order, then
        // the non-null fixed slots by index, so registration calls from other threads wait until
        // the loop ends.
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onError(voice, errorCode);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onError(voice, errorCode);
                }
            }
        }
    }

    private static void Play_onPrepared(SpenContentVoice voice, int duration) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onPrepared(voice, duration);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onPrepared(voice, duration);
                }
            }
        }
    }

    private static void Play_onStarted(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onStarted(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onStarted(voice);
                }
            }
        }
    }

    private static void Play_onPaused(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onPaused(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onPaused(voice);
                }
            }
        }
    }

    private static void Play_onResumed(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onResumed(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onResumed(voice);
                }
            }
        }
    }

    private static void Play_onStopped(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onStopped(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onStopped(voice);
                }
            }
        }
    }

    private static void Play_onSeekComplete(SpenContentVoice voice, int currentPosition) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onSeekComplete(voice, currentPosition);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onSeekComplete(voice, currentPosition);
                }
            }
        }
    }

    private static void Play_onComplete(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Play_onComplete(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onComplete(voice);
                }
            }
        }
    }

    /**
     * This is the only event that also passes a path string to listeners.
     */
    private static void Record_onStarted(SpenContentVoice voice, String path) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onStarted(voice, path);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onStarted(voice, path);
                }
            }
        }
    }

    private static void Record_onStopped(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onStopped(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onStopped(voice);
                }
            }
        }
    }

    private static void Record_onCancelled(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onCancelled(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onCancelled(voice);
                }
            }
        }
    }

    private static void Record_onPaused(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onPaused(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onPaused(voice);
                }
            }
        }
    }

    private static void Record_onResumed(SpenContentVoice voice) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onResumed(voice);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onResumed(voice);
                }
            }
        }
    }

    private static void Record_onError(SpenContentVoice voice, int errorCode) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onError(voice, errorCode);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onError(voice, errorCode);
                }
            }
        }
    }

    private static void Record_onUpdateTime(SpenContentVoice voice, int time) {
        synchronized (mSync) {
            // The progress value is stored before listeners run, so a listener that calls
            // getRecordProgress already sees the new time.
            mRecordProgress = time;
            for (OnStateChanged listener : mListenerList) {
                listener.Record_onUpdateTime(voice, time);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onUpdateTime(voice, time);
                }
            }
        }
    }

    private static void OnInfo(SpenContentVoice voice, int what) {
        synchronized (mSync) {
            for (OnStateChanged listener : mListenerList) {
                // Info codes reach the listeners unchanged, so they can compare them with
                // INFO_EARPHONE_PLUGGED or the MEDIA_RECORDER_INFO_* values.
                listener.OnInfo(voice, what);
            }

            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.OnInfo(voice, what);
                }
            }
        }
    }

    /**
     * Reads two system settings that default to 0 when absent; only the value 1 counts as on, and
     * without a context the result is false.
     */
    private static boolean isSoundDetectorEnabled() {
        boolean isEnabled = false;
        if (null != mContext) {
            boolean isSoundDetectorOn = (1 == Settings.System.getInt(mContext.getContentResolver(), "sound_detector", 0));
            boolean isDoorbellDect = (1 == Settings.System.getInt(mContext.getContentResolver(), "doorbell_detector", 0));
            isEnabled = isSoundDetectorOn || isDoorbellDect;
        }
        return isEnabled;
    }
}
