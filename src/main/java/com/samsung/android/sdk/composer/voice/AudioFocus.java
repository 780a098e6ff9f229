/*
 * Static helper for voice recording and playback that checks call, headset and policy state,
 * manages audio focus, and reports focus and call-state changes to native code. setContext must be
 * called first: it stores the application context that every other method reads and registers
 * receivers for wired-headset plugging and Bluetooth headset connection. Passing null unregisters
 * those receivers before the context is cleared. Audio focus is requested for the music stream
 * through one shared listener that forwards each change to Native_AudioFocus_OnAudioFocusChange. A
 * phone-state listener, guarded by mPhoneStateLock, forwards call states to
 * Native_AudioFocus_OnCallStateChanged. Query methods such as isCalling, isRinging and
 * isAudioDisabled return false when no context is set.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.spen.libwrapper.StatusBarWrapper;

/**
 * @exclude
 */
public class AudioFocus {
    private static Context mContext;
    /**
     * Each owner field holds the hashCode of the context that last registered that receiver, or 0
     * when none has. The start methods compare against it, so one context registers each receiver
     * only once.
     */
    private static int mEarPhoneReceiverOwner;
    private static int mBluetoothReceiverOwner;

    private static BroadcastReceiver mEarphoneReceiver;
    private static BluetoothIntentReceiver mBlueBluetoothIntentReceiver;
    private static int mSystemVolume;
    private static int mNotificationVolume;
    private static final int AUDIO_FLAG_SKIP_RINGER_MODES;
    private static AudioManager mAudioManager;
    private static final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private static AudioPhoneStateListener mPhoneListener;
    /**
     * Guards mPhoneListener so that concurrent start and end calls register or unregister at most
     * one phone listener.
     */
    private static final Object mPhoneStateLock;
    private static final String TAG = "AudioFocus";
    private static final String RESTRICTIONPOLICY1 = "RestrictionPolicy1";
    private static final String RESTRICTIONPOLICY_AUDIORECORDALLOWED_METHOD = "isAudioRecordAllowed";
    private static final String RESTRICTIONPOLICY2 = "RestrictionPolicy2";
    private static final String RESTRICTIONPOLICY_MICROPHONEASUSER_METHOD = "isMicrophoneEnabled";
    private static final String CONTENT = "content://";
    private static final String AUTHORITY = "com.sec.knox.provider";
    /**
     * Content provider URIs queried by isAudioDisabled, each paired with its own policy column
     * name.
     */
    private static final String RESTRICTION1_URI = "content://com.sec.knox.provider/RestrictionPolicy1";
    private static final String RESTRICTION2_URI = "content://com.sec.knox.provider/RestrictionPolicy2";

    public static void setContext(final Context context) {
        if (context == null) {
            // Unregister while the old context is still available
            endListenEarphoneState();
            endListenBluetoothState();
            AudioFocus.mContext = null;
        } else {
            // Keeps the application context rather than the caller's, and both receivers are
            // registered against it. The same context must therefore still be stored when they are
            // unregistered, which is why the null branch unregisters before clearing it.
            AudioFocus.mContext = context.getApplicationContext();
            startListenEarphoneState();
            startListenBluetoothState();
        }
    }

    /**
     * Counts as calling in two cases: any call state other than idle, or, when the call state is
     * idle, an audio mode other than MODE_NORMAL. For example, an idle call state with
     * MODE_IN_COMMUNICATION still returns true.
     */
    public static boolean isCalling() {
        boolean isCalling = false;
        if (AudioFocus.mContext != null) {
            int callState = TelephonyManager.CALL_STATE_IDLE;
            TelephonyManager telephonyManager = (TelephonyManager) AudioFocus.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            callState = telephonyManager.getCallState();
            if (callState != TelephonyManager.CALL_STATE_IDLE) {
                isCalling = true;
                Log.d(TAG, "isCalling] CallState: " + callState);
            } else {
                AudioManager audioManager = (AudioManager) AudioFocus.mContext.getSystemService(Context.AUDIO_SERVICE);
                int mode = audioManager.getMode();
                if (mode != AudioManager.MODE_NORMAL) {
                    isCalling = true;
                    Log.d(TAG, "isCalling] AudioMode: " + mode);
                }
            }
        }
        return isCalling;
    }

    /**
     * Only the ringing state counts here. An active call or a non-normal audio mode returns false,
     * unlike isCalling.
     */
    public static boolean isRinging() {
        boolean isRinging = false;
        if (AudioFocus.mContext != null) {
            TelephonyManager telephonyManager = (TelephonyManager) AudioFocus.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephonyManager.getCallState();
            if (callState == TelephonyManager.CALL_STATE_RINGING) {
                isRinging = true;
            }
        }
        return isRinging;
    }

    /**
     * Muting lowers the system and notification streams and passes 262144 to the status bar's
     * disable call. Unmuting raises the streams in the reverse order and passes 0. A failure in
     * the status bar call is logged and does not undo the volume change.
     */
    private static void enableSystemSound(final boolean mute) {
        Log.d(TAG, "enableSystemSound] mute? " + String.valueOf(mute));
        if (AudioFocus.mContext != null) {
            AudioManager audioManager = (AudioManager) AudioFocus.mContext.getSystemService(Context.AUDIO_SERVICE);
            if (mute) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, -100, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, -100, 0);
                try {
                    StatusBarWrapper.getStatusBar(AudioFocus.mContext).disable(AudioFocus.mContext, 262144);
                } catch (Exception e) {
                    Log.e(TAG, "enableSystemSound exception]");
                }
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 100, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, 100, 0);
                try {
                    StatusBarWrapper.getStatusBar(AudioFocus.mContext).disable(AudioFocus.mContext, 0);
                } catch (Exception e2) {
                    Log.e(TAG, "enableSystemSound exception]");
                }
            }
        }
    }

    /**
     * Writes set only when the current volume differs from it and is either negative or equal to
     * check. For example, prev 0, set 5, check 0 writes 5, while prev 3 with check 0 is left
     * alone. A null manager does nothing.
     */
    public static void setSystemSoundVolume(final AudioManager audioManager, final int systemSoundType, final int set, final int check) {
        if (audioManager != null) {
            final int prev = audioManager.getStreamVolume(systemSoundType);
            if (prev != set) {
                if (prev < 0 || prev == check) {
                    audioManager.setStreamVolume(systemSoundType, set, 0);
                }
            }
        }
    }

    /**
     * Returns the current stream volume, but any value of 0 or below, or equal to check, comes
     * back as check. With no context it also returns check; for example, volume 0 with check 7
     * returns 7.
     */
    private static int getSystemSoundVolume(final int systemSoundType, final int check) {
        int ret = check;
        if (AudioFocus.mContext != null) {
            AudioManager audioManager = (AudioManager) AudioFocus.mContext.getSystemService(Context.AUDIO_SERVICE);
            ret = audioManager.getStreamVolume(systemSoundType);
            if (ret <= 0 || ret == check) {
                ret = check;
            }
        }
        return ret;
    }

    /**
     * True only when both the system and notification streams are at 0. A null manager gives
     * false.
     */
    private static boolean isSystemSoundDisabled(final AudioManager audioManager) {
        boolean isSystemMuted = false;
        if (audioManager != null) {
            final int systemVol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            final int notificationVol = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (systemVol == 0 && notificationVol == 0) {
                isSystemMuted = true;
            }
        }
        return isSystemMuted;
    }

    /**
     * The two policy results are OR-ed, so a restriction from either query alone makes this return
     * true.
     */
    public static boolean isAudioDisabled() {
        boolean isDisabled = false;
        if (AudioFocus.mContext != null) {
            isDisabled = (isDisabled | isRestrictedByPolicy(AudioFocus.mContext, AudioFocus.RESTRICTION1_URI, "isAudioRecordAllowed"));
            isDisabled |= isRestrictedByPolicy(AudioFocus.mContext, AudioFocus.RESTRICTION2_URI, "isMicrophoneEnabled");
        }
        return isDisabled;
    }

    /**
     * Reads the first row of the query result and treats the value "false" in the column named
     * after the policy as a restriction. Any exception, including a SecurityException or an empty
     * result, is logged and leaves the result false. The cursor is closed in the finally block
     * even when reading throws.
     */
    private static boolean isRestrictedByPolicy(final Context context, final String uriStr, final String policyStr) {
        Log.d(TAG, "isRestrictedByPolicy] uri string: " + uriStr + ", policyString :" + policyStr);
        boolean bRestrict = false;

        try {
            final Uri uri = Uri.parse(uriStr);
            if (context != null) {
                // The policy name serves both as the selection and as the column read back, and
                // "true" is its only selection argument.
                Cursor cursor = context.getContentResolver().query(uri, null, policyStr,new String[]{"true"}, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        final String str = cursor.getString(cursor.getColumnIndex(policyStr));
                        Log.d(TAG, "uri string: " + uriStr + ", policyString :" + policyStr + ", " + str);
                        // Only the exact string "false" restricts. A null value throws here, and
                        // the exception is caught below, so the method returns false.
                        if (str.equals("false")) {
                            bRestrict = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "isRestrictedByPolicy] Security Exception");
        } catch (Exception e2) {
            Log.e(TAG, "isRestrictedByPolicy] Exception");
        }
        return bRestrict;
    }

    /**
     * The local mAudioManager shadows the static field, so the focus state kept in that field is
     * not touched.
     */
    private static boolean checkEarphonePlugged() {
        boolean plugged = false;
        if (AudioFocus.mContext != null) {
            AudioManager mAudioManager = (AudioManager) AudioFocus.mContext.getSystemService(Context.AUDIO_SERVICE);
            plugged = mAudioManager.isWiredHeadsetOn();
        }
        return plugged;
    }

    /**
     * If an earlier request is still recorded in mAudioManager, it is abandoned first, so at most
     * one request made through the shared listener is outstanding.
     */
    private static boolean requestAudioFocus() {
        boolean ret = false;
        if (AudioFocus.mContext != null) {
            Log.d(TAG, "requestAudioFocus] context: " + AudioFocus.mContext.hashCode());
            if (AudioFocus.mAudioManager != null) {
                Log.d(TAG, "requestAudioFocus] additional release audiofocus");
                AudioFocus.mAudioManager.abandonAudioFocus(AudioFocus.mOnAudioFocusChangeListener);
                AudioFocus.mAudioManager = null;
                // Blocks the calling thread for 100 ms after abandoning the earlier request before
                // asking again.
                SystemClock.sleep(100L);
            }
            AudioFocus.mAudioManager = (AudioManager) AudioFocus.mContext.getSystemService(Context.AUDIO_SERVICE);
            // A result of 1 is what this method treats as granted. mAudioManager stays set even
            // when the request fails, so a later abandonAudioFocus still releases it.
            final int result = AudioFocus.mAudioManager.requestAudioFocus(AudioFocus.mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, 1);
            if (result == 1) {
                Log.d(TAG, "requestAudioFocus: Granted");
                ret = true;
            } else {
                Log.d(TAG, "requestAudioFocus: Failed");
            }
        }
        return ret;
    }

    /**
     * mAudioManager doubles as the marker for a held focus request. Clearing it makes repeated
     * calls no-ops.
     */
    private static void abandonAudioFocus() {
        Log.d(TAG, "abandonAudioFocus");
        if (AudioFocus.mAudioManager != null) {
            AudioFocus.mAudioManager.abandonAudioFocus(AudioFocus.mOnAudioFocusChangeListener);
            AudioFocus.mAudioManager = null;
        }
    }

    /**
     * Registers a listener only when none exists, passing the mask 32. Exceptions are logged
     * rather than thrown to the caller.
     */
    private static void startListenPhoneState() {
        if (AudioFocus.mContext == null) {
            return;
        }
        try {
            synchronized (AudioFocus.mPhoneStateLock) {
                if (AudioFocus.mPhoneListener == null) {
                    final TelephonyManager telephonyManager = (TelephonyManager) AudioFocus.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    AudioFocus.mPhoneListener = new AudioPhoneStateListener();
                    telephonyManager.listen(AudioFocus.mPhoneListener, 32);
                }
            }
        } catch (Exception e) {
            Log.e("sLPS] Exception", " " + e);
        }
    }

    /**
     * Listening with 0 stops updates to the listener. Clearing the field lets a later start
     * register a fresh one. Without a context this returns early and leaves any listener
     * registered.
     */
    private static void endListenPhoneState() {
        if (AudioFocus.mContext == null) {
            return;
        }
        try {
            synchronized (AudioFocus.mPhoneStateLock) {
                if (AudioFocus.mPhoneListener != null) {
                    final TelephonyManager telephonyManager = (TelephonyManager) AudioFocus.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(AudioFocus.mPhoneListener, 0);
                    AudioFocus.mPhoneListener = null;
                }
            }
        } catch (Exception e) {
            Log.e("eLPS] Exception", " " + e);
        }
    }

    /**
     * Skips registration when the stored context already owns a receiver. The owner and receiver
     * fields are updated even if registerReceiver throws.
     */
    private static synchronized void startListenBluetoothState() {
        if (AudioFocus.mContext != null && AudioFocus.mBluetoothReceiverOwner != AudioFocus.mContext.hashCode()) {
            final BluetoothIntentReceiver mEarphoneReceiver = new BluetoothIntentReceiver();
            try {
                final IntentFilter intentFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                AudioFocus.mContext.registerReceiver(mEarphoneReceiver, intentFilter);
            } catch (Exception e) {
                Log.e("AudioFocus", "startListenEarphoneState() Exception");
            }
            AudioFocus.mBluetoothReceiverOwner = AudioFocus.mContext.hashCode();
            AudioFocus.mBlueBluetoothIntentReceiver = mEarphoneReceiver;
        }
    }

    /**
     * Resets the owner to 0 only when it belongs to the stored context, so a later start registers
     * again. The receiver field is not cleared, so a second end call tries to unregister again and
     * the resulting IllegalArgumentException is caught.
     */
    private static synchronized void endListenBluetoothState() {
        if (AudioFocus.mContext != null && AudioFocus.mBlueBluetoothIntentReceiver != null) {
            if (AudioFocus.mBluetoothReceiverOwner == AudioFocus.mContext.hashCode()) {
                AudioFocus.mBluetoothReceiverOwner = 0;
            }
            try {
                AudioFocus.mContext.unregisterReceiver(AudioFocus.mBlueBluetoothIntentReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("AudioFocus", "endListenEarphoneState() IllegalArgumentException");
            }
        }
    }

    /**
     * Same pattern as the Bluetooth receiver, listening for wired-headset plug broadcasts handled
     * by EarPhoneIntentReceiver.
     */
    private static synchronized void startListenEarphoneState() {
        if (AudioFocus.mContext != null && AudioFocus.mEarPhoneReceiverOwner != AudioFocus.mContext.hashCode()) {
            final EarPhoneIntentReceiver mEarphoneReceiver = new EarPhoneIntentReceiver(AudioFocus.mContext);
            final IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            try {
                AudioFocus.mContext.registerReceiver(mEarphoneReceiver, intentFilter);
            } catch (Exception e) {
                Log.e("AudioFocus", "startListenEarphoneState() Exception");
            }
            AudioFocus.mEarPhoneReceiverOwner = AudioFocus.mContext.hashCode();
            AudioFocus.mEarphoneReceiver = mEarphoneReceiver;
        }
    }

    private static synchronized void endListenEarphoneState() {
        if (AudioFocus.mContext != null && AudioFocus.mEarphoneReceiver != null) {
            if (AudioFocus.mEarPhoneReceiverOwner == AudioFocus.mContext.hashCode()) {
                AudioFocus.mEarPhoneReceiverOwner = 0;
            }
            try {
                AudioFocus.mContext.unregisterReceiver(AudioFocus.mEarphoneReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("AudioFocus", "endListenEarphoneState() IllegalArgumentException");
            }
        }
    }

    /**
     * Both native callbacks receive the platform's focus-change and call-state codes unchanged.
     */
    private static native void Native_AudioFocus_OnAudioFocusChange(final int p0);

    private static native void Native_AudioFocus_OnCallStateChanged(final int p0);

    static {
        AudioFocus.mContext = null;
        AudioFocus.mEarPhoneReceiverOwner = 0;
        AudioFocus.mBluetoothReceiverOwner = 0;

        AudioFocus.mEarphoneReceiver = null;
        AudioFocus.mBlueBluetoothIntentReceiver = null;
        AudioFocus.mSystemVolume = 0;
        AudioFocus.mNotificationVolume = 0;
        AUDIO_FLAG_SKIP_RINGER_MODES = 67108864;
        AudioFocus.mAudioManager = null;
        // One listener instance is shared by every request and abandon call, so abandonAudioFocus
        // passes the same object that requestAudioFocus registered.
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(final int focusChange) {
                Log.d(TAG, "mOnAudioFocusChangeListener: focusChange: " + focusChange);
                Native_AudioFocus_OnAudioFocusChange(focusChange);
            }
        };

        AudioFocus.mPhoneListener = null;
        mPhoneStateLock = new Object();
    }

    /**
     * Only the state code reaches native code, and incomingNumber is ignored.
     */
    private static class AudioPhoneStateListener extends PhoneStateListener {
        public AudioPhoneStateListener() {
            super();
        }

        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            Native_AudioFocus_OnCallStateChanged(state);
        }
    }
}
