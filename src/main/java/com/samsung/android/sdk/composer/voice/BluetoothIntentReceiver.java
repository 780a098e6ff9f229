/*
 * Reacts to the headset profile's connection-state broadcast. Only a change to disconnected does
 * anything: it pauses playback if VoiceManager is playing, or else pauses recording if it is
 * recording. At most one of the two is paused per broadcast.
 */
package com.samsung.android.sdk.composer.voice;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Pauses voice playback or recording when a Bluetooth headset disconnects, so the sound does not
 * move to the speaker partway through.
 */
class BluetoothIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothIntentReceiver";
    static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || !ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // -1 is the default when the extra is missing, so such an intent matches no state and is
        // ignored.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        Log.d(TAG, "onReceive] state: " + state);
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            if (VoiceManager.isPlaying()) {
                VoiceManager.pausePlaying();
            } else if (VoiceManager.isRecording()) {
                VoiceManager.pauseRecording();
            }
        }
    }
}
