/*
 * Lazily creates a TextToSpeech engine set to the system default speech pitch and to accessibility
 * speech audio, and speaks only when a TalkBack service appears among the enabled accessibility
 * services. Text requested before the engine calls onInit is kept in a single pending slot and
 * spoken from onInit; a newer early request replaces the older one. After close() drops the engine
 * and the context, getTts returns null, so speak returns false.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.media.AudioAttributes;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;

class AccessibilityUtil implements TextToSpeech.OnInitListener {
	private String TAG = "AccessibilityUtil";
	private Context mContext = null;
	private TextToSpeech mTts = null;
    private boolean mIsInitialized = false;
    private CharSequence mSpeakOnInit = null;

	public AccessibilityUtil(Context context) {
		mContext = context;
	}

	public void close() {
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
		}
		mIsInitialized = false;
		mSpeakOnInit = null;
		mContext = null;
	}

	private TextToSpeech getTts() {
		if (mTts == null && mContext != null) {
			 // The engine is created with this object as its init listener, so onInit runs once
			 // the engine is ready. Until then, speak only stores the text.
			 mTts = new TextToSpeech(mContext, this);
			int pitch = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.TTS_DEFAULT_PITCH, 100);
			// The secure setting holds pitch as a percentage. For example, 150 becomes 1.5f, and
			// the default of 100 gives 1.0f, the normal pitch.
			float new_pitch = (float) pitch / 100f;
			mTts.setPitch(new_pitch);

			AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();

			audioBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
			audioBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);

			AudioAttributes audioAttributes = audioBuilder.build();
			mTts.setAudioAttributes(audioAttributes);
		}
		return mTts;
	}

	public boolean isTalkBackEnabled() {
		boolean bRet = false;
		if (mContext != null) {
			String accesibilityService = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (accesibilityService != null) {
				// The regex is case-insensitive and may match anywhere in the enabled-services
				// string. Its unescaped dots match any character.
				if (accesibilityService.matches("(?i).*com.samsung.android.app.talkback.TalkBackService.*")
						|| accesibilityService.matches("(?i).*com.google.android.marvin.talkback.TalkBackService.*")) {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	public boolean speak(CharSequence text) {
		boolean bRet = false;

		TextToSpeech tts = getTts();
		if (tts != null && isTalkBackEnabled()) {
			Log.d(TAG, "speak " + text);
			if (mIsInitialized) {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
			} else {
				Log.d(TAG, "tts not initialized ");
				mSpeakOnInit = text;
			}
			// The result is true when the text was either spoken or queued for onInit. It is false
			// only when there is no engine or TalkBack is off.
			bRet = true;
		}
		return bRet;
	}

	public boolean speakWithVibrator(CharSequence text) {
		return speak(text);
	}

	@Override
	public void onInit(int status) {
		Log.d(TAG, "onInit");
        // The flag is set before the replay, so the nested speak call speaks at once instead of
        // queuing the text again. The status value is not checked.
        mIsInitialized = true;
        if (mSpeakOnInit != null) {
            speak(mSpeakOnInit);
            mSpeakOnInit = null;
        }
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}
}
