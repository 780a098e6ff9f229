/*
 * All of this state is static, so every VoiceManager shares it until the @Resetter method restores
 * it. Callbacks report against the content that record(voice) or Play last stored, so after a new
 * play they name the new content. Recorded file names count up from one across calls: voice_1.m4a,
 * then voice_2.m4a. Play returns true only when VoiceManager's play, called here before returning,
 * led to Play_onStarted, since nothing else sets PLAYING in between.
 */
package com.samsung.android.sdk.composer.voice;

import com.samsung.android.sdk.composer.document.SpenContentVoice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Stands in for the composer engine's voice side behind VoiceManager's natives: it keeps the
 * recording and playing state that the recorder and player callbacks report, tells VoiceManager's
 * listeners about each change with the voice content concerned, attaches the recorded file to
 * that content when a recording stops, and plays a content's file through VoiceManager, asking for
 * audio focus first. record(voice) is the engine starting a recording for a voice content.
 */
@Implements(className = "com.samsung.android.sdk.composer.voice.VoiceManager")
public class ShadowVoiceManager {
    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int RECORDING_PAUSED = 2;
    private static final int PLAYING = 3;
    private static final int PLAYING_PAUSED = 4;

    private static int sState = IDLE;
    private static String sStoragePath = null;
    private static SpenContentVoice sVoice = null;
    private static String sRecordPath = null;
    private static int sRecordCount = 0;

    @Resetter
    public static void reset() {
        sState = IDLE;
        sStoragePath = null;
        sVoice = null;
        sRecordPath = null;
        sRecordCount = 0;
    }

    /**
     * The engine starting to record into a new file of the storage folder for voice; false when
     * no storage folder was set or the recorder did not start.
     */
    public static boolean record(SpenContentVoice voice) {
        if (sStoragePath == null || voice == null) {
            return false;
        }
        sVoice = voice;
        sRecordPath = new File(sStoragePath, "voice_" + (++sRecordCount) + ".m4a").getPath();
        return ReflectionHelpers.callStaticMethod(VoiceManager.class, "startRecording",
                ClassParameter.from(String.class, sRecordPath));
    }

    private static void tell(String callback, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length + 1];
        params[0] = ClassParameter.from(SpenContentVoice.class, sVoice);
        for (int i = 0; i < args.length; i++) {
            params[i + 1] = args[i] instanceof String
                    ? ClassParameter.from(String.class, args[i]) : ClassParameter.from(int.class, args[i]);
        }
        ReflectionHelpers.callStaticMethod(VoiceManager.class, callback, params);
    }

    private static void focus(String method) {
        ReflectionHelpers.callStaticMethod(AudioFocus.class, method);
    }

    @Implementation
    protected static void Native_VoiceManager_SetStoragePath(String path) {
        sStoragePath = path;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecording() {
        return sState == RECORDING;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecordingPaused() {
        return sState == RECORDING_PAUSED;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlaying() {
        return sState == PLAYING;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlayingPaused() {
        return sState == PLAYING_PAUSED;
    }

    @Implementation
    protected static SpenContentVoice Native_VoiceManager_GetContentVoice() {
        return sVoice;
    }

    @Implementation
    protected static void Native_VoiceManager_Info(int what) {
        tell("OnInfo", what);
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStarted() {
        sState = RECORDING;
        tell("Record_onStarted", sRecordPath);
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStopped() {
        sState = IDLE;
        if (sVoice != null && sRecordPath != null) {
            sVoice.attachFile(sRecordPath);
        }
        tell("Record_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onCancelled() {
        sState = IDLE;
        tell("Record_onCancelled");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onPaused() {
        sState = RECORDING_PAUSED;
        tell("Record_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onResumed() {
        sState = RECORDING;
        tell("Record_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onError(int errorCode) {
        sState = IDLE;
        tell("Record_onError", errorCode);
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onUpdateTime(int timeInSecond) {
        tell("Record_onUpdateTime", timeInSecond);
    }

    /**
     * Plays the content's attached file; true when playing started.
     */
    @Implementation
    protected static boolean Native_VoiceManager_Play(SpenContentVoice voice) {
        if (voice == null || voice.getAttachedFile() == null) {
            return false;
        }
        sVoice = voice;
        focus("requestAudioFocus");
        ReflectionHelpers.callStaticMethod(VoiceManager.class, "play",
                ClassParameter.from(String.class, voice.getAttachedFile()));
        return sState == PLAYING;
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStarted() {
        sState = PLAYING;
        tell("Play_onStarted");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStopped() {
        sState = IDLE;
        focus("abandonAudioFocus");
        tell("Play_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPaused() {
        sState = PLAYING_PAUSED;
        tell("Play_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onResumed() {
        sState = PLAYING;
        tell("Play_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPrepared(int duration) {
        tell("Play_onPrepared", duration);
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onSeekComplete(int currentPosition) {
        tell("Play_onSeekComplete", currentPosition);
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onComplete() {
        sState = IDLE;
        focus("abandonAudioFocus");
        tell("Play_onComplete");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onError(int errorCode) {
        sState = IDLE;
        focus("abandonAudioFocus");
        tell("Play_onError", errorCode);
    }
}
