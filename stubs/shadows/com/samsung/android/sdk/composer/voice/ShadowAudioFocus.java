/*
 * Both natives funnel into pause(), which pauses playing first and touches recording only when
 * nothing is playing.
 */
package com.samsung.android.sdk.composer.voice;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the composer engine's answer to audio focus and call state behind AudioFocus's
 * natives: losing focus, or a call coming in, pauses the playing or the recording under way.
 */
@Implements(className = "com.samsung.android.sdk.composer.voice.AudioFocus")
public class ShadowAudioFocus {
    private static void pause() {
        if (VoiceManager.isPlaying()) {
            VoiceManager.pausePlaying();
        } else if (VoiceManager.isRecording()) {
            VoiceManager.pauseRecording();
        }
    }

    @Implementation
    protected static void Native_AudioFocus_OnAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    @Implementation
    protected static void Native_AudioFocus_OnCallStateChanged(int state) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            pause();
        }
    }
}
