/*
 * Reacts to wired-headset plug broadcasts, which AudioFocus registers it for, by pausing voice
 * playback or recording through VoiceManager. Whether the plug or unplug branch runs is decided by
 * the intent's state extra. Playback takes priority: if something is playing, only playback is
 * paused and recording is not checked.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.spen.R;

class EarPhoneIntentReceiver extends BroadcastReceiver {
   
    private static final String TAG = "EarPhoneIntentReceiver";

    public EarPhoneIntentReceiver(final Context context) {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive");
        if (intent != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A state of 0 is handled as unplugged and 1 as plugged. A missing extra yields -1
            // and, like any other value, falls to default and is ignored.
            switch (intent.getIntExtra("state", -1)) {
                case 0: {
                    Log.d(TAG, "Headset is unplugged");
                    if (VoiceManager.isPlaying()) {
                        VoiceManager.pausePlaying();
                        break;
                    }
                    if (VoiceManager.isRecording()) {
                        VoiceManager.pauseRecording();
                        break;
                    }
                    break;
                }
                case 1: {
                    Log.d(TAG, "Headset is plugged");
                    // A null context ends the plug branch before anything else, including pausing
                    // playback, since the toasts below need a context.
                    if (context == null) {
                        break;
                    }
                    if (VoiceManager.isPlaying()) {
                        VoiceManager.pausePlaying();
                        break;
                    }
                    if (VoiceManager.isRecording()) {
                        Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
                        VoiceManager.pauseRecording();
                        break;
                    }
                    // When recording is already paused, only the warning is shown and the
                    // recording state is left unchanged.
                    if (VoiceManager.isRecordingPaused()) {
                        Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
