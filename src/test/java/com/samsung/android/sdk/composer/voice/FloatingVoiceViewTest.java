/*
 * Drives a FloatingVoiceView against the static VoiceManager inside a Robolectric activity by
 * clicking the buttons of its record and play menus, then checks the view's state and the
 * manager's state after each click. Setup points the manager at the fresh activity, builds the
 * view and counts its remove requests through the listener. Teardown stops playing and cancels
 * recording, because the manager's state is static and would otherwise carry into the next test.
 */
package com.samsung.android.sdk.composer.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.spen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FloatingVoiceViewTest {
    private Activity mActivity;
    private FloatingVoiceView mView;
    /**
     * Raised by the view's listener; the delete click must raise it to exactly 1.
     */
    private int mRemoveRequests = 0;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is static, so its context is pointed at each test's new activity.
        VoiceManager.setContext(mActivity);
        mView = new FloatingVoiceView(mActivity);
        mView.setListener(() -> mRemoveRequests++);
        mActivity.setContentView(mView);
    }

    @After
    public void tearDown() {
        // Both calls are made whatever the test left running, so no recording or playback outlives
        // it.
        VoiceManager.stopPlaying();
        VoiceManager.cancelRecording();
    }

    /** The record menu (0) or the play menu (1); their children: handle, stop, play/pause, delete. */
    private ViewGroup menu(int index) {
        // The view's first child holds both menus; the caller then indexes the menu's children as
        // listed above, for example menu(0).getChildAt(1) is the record menu's stop button.
        return (ViewGroup) ((ViewGroup) mView.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void recordAndPlayMenusDriveTheVoice() {
        SpenContentVoice voice = new SpenContentVoice();
        ShadowVoiceManager.record(voice);
        mView.show();
        assertTrue(mView.isShow());
        assertEquals(View.VISIBLE, menu(0).getVisibility());
        assertEquals(View.INVISIBLE, menu(1).getVisibility());
        // While recording, the toggle is described as pause; after the click its description
        // switches to rec.
        assertEquals(mActivity.getString(R.string.voice_pause), menu(0).getChildAt(2).getContentDescription());

        menu(0).getChildAt(2).performClick();
        assertTrue(VoiceManager.isRecordingPaused());
        assertEquals(mActivity.getString(R.string.voice_rec), menu(0).getChildAt(2).getContentDescription());
        menu(0).getChildAt(2).performClick();
        assertTrue(VoiceManager.isRecording());
        // Delete only asks the listener for removal: the count becomes 1 while the recording keeps
        // going.
        menu(0).getChildAt(3).performClick();
        assertEquals(1, mRemoveRequests);
        assertTrue(VoiceManager.isRecording());
        menu(0).getChildAt(1).performClick();
        assertFalse(VoiceManager.isRecordingActivated());

        // Robolectric's MediaPlayer only plays data sources it has media info for; here the
        // recorded file is given a length of 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAttachedFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceManager.play(voice);
        // With playback started, Resumed makes the view hide the record menu and show the play
        // menu.
        mView.Resumed();
        assertEquals(View.INVISIBLE, menu(0).getVisibility());
        assertEquals(View.VISIBLE, menu(1).getVisibility());
        menu(1).getChildAt(2).performClick();
        assertTrue(VoiceManager.isPlayingPaused());
        menu(1).getChildAt(2).performClick();
        assertTrue(VoiceManager.isPlaying());
        menu(1).getChildAt(1).performClick();
        assertFalse(VoiceManager.isPlayingActivated());

        // Hiding after both sessions have stopped leaves isShow false.
        mView.hide();
        assertFalse(mView.isShow());
    }
}
