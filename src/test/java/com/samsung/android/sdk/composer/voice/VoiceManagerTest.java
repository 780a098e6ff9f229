/*
 * Tests the static VoiceManager end to end under Robolectric: recording into the app's files,
 * playback through the shadow MediaPlayer, pauses caused by audio focus loss and headset
 * broadcasts, and the order of state callbacks. A reflective proxy listener logs every callback
 * name into mEvents, so each test can assert the exact sequence. Setup gives the manager and
 * AudioFocus the activity and registers the listener; teardown stops both sessions, removes the
 * listener and clears AudioFocus's context, since all of it is static state shared between tests.
 */
package com.samsung.android.sdk.composer.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.samsung.android.sdk.composer.document.SpenContentVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    private Activity mActivity;
    /**
     * Names of the OnStateChanged methods called, in call order.
     */
    private final ArrayList<String> mEvents = new ArrayList<>();
    /**
     * The proxy implements every OnStateChanged method at once by logging its name and returning
     * null, so callbacks added to the interface are logged without changing the test.
     */
    private final VoiceManager.OnStateChanged mListener = (VoiceManager.OnStateChanged) Proxy.newProxyInstance(
            VoiceManager.OnStateChanged.class.getClassLoader(), new Class<?>[] {VoiceManager.OnStateChanged.class},
            (proxy, method, args) -> {
                // Object's methods are not logged: equals compares by identity and hashCode
                // returns the identity hash, which lets removeStateListener match the same
                // listener that was added.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? (Object) (proxy == args[0]) : System.identityHashCode(proxy);
                }
                mEvents.add(method.getName());
                return null;
            });

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceManager.setContext(mActivity);
        AudioFocus.setContext(mActivity);
        VoiceManager.addStateListener(mListener);
    }

    @After
    public void tearDown() {
        VoiceManager.stopPlaying();
        VoiceManager.cancelRecording();
        VoiceManager.removeStateListener(mListener);
        // Cleared so the next test's setUp starts AudioFocus from its own activity.
        AudioFocus.setContext(null);
    }

    /** Records a voice through the engine and stops; returns the voice, its file playable. */
    private SpenContentVoice recordVoice() {
        SpenContentVoice voice = new SpenContentVoice();
        // Recording must start, since later playback depends on the attached file.
        assertTrue(ShadowVoiceManager.record(voice));
        VoiceManager.stopRecording();
        // Registers the recorded file as 3000 ms of media, so playing it prepares and can run to
        // completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAttachedFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return voice;
    }

    @Test
    public void recordsToAFileAndPlaysItBack() {
        SpenContentVoice voice = new SpenContentVoice();
        assertTrue(ShadowVoiceManager.record(voice));
        assertTrue(VoiceManager.isRecording());
        VoiceManager.stopRecording();
        assertFalse(VoiceManager.isRecordingActivated());
        File file = new File(voice.getAttachedFile());
        // The recording lands in the Voice folder under the app's files directory, with an .m4a
        // name.
        assertEquals(new File(mActivity.getFilesDir(), "Voice"), file.getParentFile());
        assertTrue(file.getName().endsWith(".m4a"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAttachedFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(VoiceManager.play(voice));
        assertTrue(VoiceManager.isPlaying());
        // a headset plugged in pauses the playing
        mActivity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The broadcast is delivered only when the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceManager.isPlayingPaused());
        VoiceManager.resumePlaying();
        // Moving the looper 3 seconds ahead lets the 3000 ms media finish, so playback completes
        // and is no longer active.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertFalse(VoiceManager.isPlayingActivated());
        // The order is: recording starts and stops, playback starts and prepares, the headset
        // pauses it, resumePlaying resumes it and the end of the media completes it.
        assertEquals(Arrays.asList("Record_onStarted", "Record_onStopped", "Play_onStarted", "Play_onPrepared",
                "Play_onPaused", "Play_onResumed", "Play_onComplete"), mEvents);
    }

    @Test
    public void playingTakesAudioFocusAndPausesWhenItIsLost() {
        SpenContentVoice voice = recordVoice();
        VoiceManager.play(voice);
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the manager's last focus request is taken so focus changes can be fed to
        // it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audioManager).getLastAudioFocusRequest().streamType);

        // A transient loss pauses playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(VoiceManager.isPlayingPaused());
        // a gain does not resume by itself
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(VoiceManager.isPlayingPaused());
        VoiceManager.stopPlaying();
        assertFalse(VoiceManager.isPlayingActivated());
        // Stopping abandons focus with the same listener that requested it.
        assertEquals(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void headsetsPauseRecordingOnlyWhenTheyGo() {
        assertTrue(ShadowVoiceManager.record(new SpenContentVoice()));
        // A Bluetooth headset connecting during recording leaves it recording.
        Intent connected = new Intent(BluetoothIntentReceiver.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        mActivity.sendBroadcast(connected);
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceManager.isRecording());

        // The same intent with the disconnected state pauses the recording.
        mActivity.sendBroadcast(new Intent(connected).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceManager.isRecordingPaused());
        // a wired headset unplugged while paused changes nothing
        mActivity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(VoiceManager.isRecordingPaused());
    }

    @Test
    public void aCancelledRecordingLeavesNoFileAndABadFileDoesNotPlay() {
        SpenContentVoice cancelled = new SpenContentVoice();
        assertTrue(ShadowVoiceManager.record(cancelled));
        VoiceManager.cancelRecording();
        assertFalse(VoiceManager.isRecordingActivated());
        // A cancelled recording has no attached file afterwards.
        assertNull(cancelled.getAttachedFile());
        // nothing recorded: nothing to play
        assertFalse(VoiceManager.play(cancelled));

        SpenContentVoice broken = new SpenContentVoice();
        assertTrue(ShadowVoiceManager.record(broken));
        VoiceManager.stopRecording();
        // The shadow MediaPlayer throws this IOException when the broken file is set as its
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAttachedFile()), new IOException("unreadable"));
        // Play returns false and stays inactive; the event log shows onError with no
        // Play_onStarted before it.
        assertFalse(VoiceManager.play(broken));
        assertFalse(VoiceManager.isPlayingActivated());
        // The cancelled voice's failed play adds no event, and the broken file's play adds only
        // Play_onError.
        assertEquals(Arrays.asList("Record_onStarted", "Record_onCancelled", "Record_onStarted", "Record_onStopped",
                "Play_onError"), mEvents);
    }
}
