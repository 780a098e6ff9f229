/*
 * Links hardware media buttons (headset hook, play, pause, play/pause) to voice recording and
 * playback run through VoiceManager. One shared instance owns at most one MediaSession.
 * createMediaSession builds it, sets its starting state from VoiceManager's current status, and
 * registers a listener. That listener copies start, pause, resume, stop and error events into the
 * session's PlaybackState and active flag. Key presses reach MediaSessionCallback, which pauses or
 * resumes whichever activity is in progress. updateMediaSessionState and isActive need a live
 * session, so createMediaSession must run first, and releaseMediaSession undoes both the session
 * and the listener.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.spen.R;

public class MediaKeyEventManager {
    private static final String TAG = "Voice_MediaKeyEventManager";
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static MediaKeyEventManager mInstance = null;
    private MediaSession mMediaSession = null;
    private Context mContext;
    /**
     * Hash of the context passed in, not the application context, so a repeat call from the same
     * context can be detected; reset to 0 on release.
     */
    private int mContextHashCode;
    private PlaybackState.Builder mMediaStateBuilder;

    private MediaKeyEventManager() {
    }

    public static MediaKeyEventManager getInstance() {
        if (mInstance == null) mInstance = new MediaKeyEventManager();
        return mInstance;
    }

    public void createMediaSession(Context context) {
        if (context == null) return;
        // With a session already open, a call from the same context keeps it, while a call from a
        // different context releases it and builds a new one bound to that context.
        if (mMediaSession != null) {
            if (context.hashCode() == mContextHashCode) return;

            releaseMediaSession();
        }
        // The application context is kept only for showing the Toast, while the session itself is
        // built with the caller's context on the next line.
        mContext = context.getApplicationContext();
        mContextHashCode = context.hashCode();
        mMediaSession = new MediaSession(context, TAG);
        mMediaSession.setCallback(new MediaSessionCallback());
        mMediaStateBuilder = new PlaybackState.Builder();
        mMediaSession.setPlaybackState(mMediaStateBuilder.build());
        // These flags let the session receive media button and transport control events.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Must come after the session and builder exist, because updateMediaSessionState writes
        // through both of them.
        initMediaSession();
        // The listener is registered under the SDK_MediaKeyEvent slot, which releaseMediaSession
        // removes.
        VoiceManager.setStateListener(mListener, VoiceManager.ObserverType.SDK_MediaKeyEvent);
    }

    /**
     * Recording is reported as STATE_PLAYING, so the session stays active while recording. Either
     * paused state maps to STATE_PAUSED, and idle maps to STATE_NONE, which leaves the session
     * inactive.
     */
    private void initMediaSession() {
        if (VoiceManager.isPlaying() || VoiceManager.isRecording()) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0.0f);
        } else if (VoiceManager.isPlayingPaused() || VoiceManager.isRecordingPaused()) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0.0f);
        } else {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }
    }

    public void releaseMediaSession() {
        if (mMediaSession != null) {
            mMediaSession.setCallback(null);
            mMediaSession.release();
            mMediaSession = null;
        }
        // These are cleared even when no session exists, so the next createMediaSession always
        // builds a fresh session.
        mMediaStateBuilder = null;
        mContextHashCode = 0;
        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_MediaKeyEvent);
    }

    /**
     * Needs a prior createMediaSession, since it uses mMediaStateBuilder and mMediaSession
     * directly. For example, STATE_PAUSED keeps the session active so the next button press can
     * resume, while STATE_NONE deactivates it. Callers in this class always pass position 0 and
     * speed 0.0f.
     */
    public void updateMediaSessionState(int playbackState, long position, float playbackSpeed) {
        mMediaStateBuilder.setState(playbackState, position, playbackSpeed);
        if (playbackState == PlaybackState.STATE_PLAYING || playbackState == PlaybackState.STATE_PAUSED) {
            mMediaSession.setActive(true);
            Log.i(TAG, "updateMediaSessionState - state : " + playbackState + " setActive true");
        } else {
            mMediaSession.setActive(false);
            Log.i(TAG, "updateMediaSessionState - state : " + playbackState + " setActive false");
        }
        mMediaSession.setPlaybackState(mMediaStateBuilder.build());
    }

    /**
     * Reads the session directly, so it needs a session created by createMediaSession.
     */
    public boolean isActive() {
        return mMediaSession.isActive();
    }

    /**
     * Runs an Intent through the same button handling without going through the session, using a
     * new callback that reads this instance's context.
     */
    public void triggerMediaSessionCallback(Intent mediaButtonEvent) {
        new MediaSessionCallback().onMediaButtonEvent(mediaButtonEvent);
    }

    /**
     * Prepared, seek-complete, complete, update-time and info events leave the session state
     * unchanged; every other event maps to PLAYING, PAUSED or NONE.
     */
    VoiceManager.OnStateChanged mListener = new VoiceManager.OnStateChanged() {

        @Override
        public void Play_onError(SpenContentVoice voice, int result) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }

        @Override
        public void Play_onPrepared(SpenContentVoice voice, int duration) {
        }

        @Override
        public void Play_onStarted(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0.0f);
        }

        @Override
        public void Play_onPaused(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0.0f);
        }

        @Override
        public void Play_onResumed(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0.0f);
        }

        @Override
        public void Play_onStopped(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice voice, int result) {
        }

        @Override
        public void Play_onComplete(SpenContentVoice voice) {
        }

        @Override
        public void Record_onStarted(SpenContentVoice voice, String path) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0.0f);
        }

        @Override
        public void Record_onStopped(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }

        @Override
        public void Record_onCancelled(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }

        @Override
        public void Record_onPaused(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0.0f);
        }

        @Override
        public void Record_onResumed(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0.0f);
        }

        @Override
        public void Record_onError(SpenContentVoice voice, int result) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0.0f);
        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice voice,
                int extraData) {
        }

        @Override
        public void OnInfo(SpenContentVoice voice, int info) {
        }
    };

    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            boolean result = false;
            if (mediaButtonEvent != null) {
                // A missing key event leaves result false, and the base handler is not called.
                KeyEvent event = (KeyEvent)mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (event != null) {
                    Log.d(TAG, "onMediaButtonEvent - action : " + event.getAction() + " key code : " + event.getKeyCode());
                    // Only ACTION_DOWN acts, so the matching ACTION_UP of the same press does not
                    // toggle a second time.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN start ");
                                    // Recording is checked before playback, so when both could
                                    // apply, a press pauses or resumes the recording.
                                    if (VoiceManager.isRecording()) {
                                        Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecording ");
                                        VoiceManager.pauseRecording();
                                    } else if (VoiceManager.isRecordingPaused()) {
                                        Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecordingPaused ");
                                        VoiceManager.resumeRecording();
                                    } else if (VoiceManager.isPlaying()) {
                                        Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPlaying ");
                                        VoiceManager.pausePlaying();
                                    } else if (VoiceManager.isPlayingPaused()) {
                                        Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPaused ");
                                        // Paused playback is not resumed while the recorder is
                                        // working. A Toast is shown instead, and the break skips
                                        // both the resume and the end log.
                                        if (VoiceManager.isRecorderWorking()) {
                                            Toast.makeText(mContext, R.string.voice_unable_to_play_voice_recording_while_recording, Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        VoiceManager.resumePlaying();
                                    }
                                    Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs after any toggle above, and its return value becomes this method's
                    // result.
                    result = super.onMediaButtonEvent(mediaButtonEvent);
                }
            }
            return result;
        }
    }
}
