/*
 * A draggable floating overlay that shows either a recording control bar or a playback control bar
 * for voice content, chosen from VoiceManager's static state. initVoice builds the whole view tree
 * in code: an animated container holding both bars, each with a drag handle and buttons, with
 * margins mirrored for right-to-left layouts. Button clicks call static VoiceManager methods and
 * log analytics. While attached to a window, the view registers a state listener so that pause and
 * resume events morph button icons through frame animations. show and hide fade and scale the
 * container and keep mVisible, which gates dragging and icon morphing; onTouch is public rather
 * than an override, so it only sees the events another object passes in, and onLayout clamps the
 * view's position into its laid-out bounds.
 */
package com.samsung.android.sdk.composer.voice;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;
import com.samsung.android.spr.drawable.animation.interpolator.SineInOut33;

public class FloatingVoiceView extends RelativeLayout {

	/**
	 * Offset between the touch point and the view's origin, captured on ACTION_DOWN and subtracted
	 * on ACTION_MOVE so the view keeps the same grab point while dragged.
	 */
	private int dX = 0;
	private int dY = 0;
	/**
	 * Width and height of this view's own layout box, refreshed on every onLayout; they stay zero
	 * until the first layout and serve as drag and clamp bounds.
	 */
	private int mMaxX = 0;
	private int mMaxY = 0;
	/**
	 * Size of the floating box used for clamping, taken from the record bar dimensions; the int
	 * cast truncates and the +1 keeps it at least as large as the dimension.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * True only between an ACTION_DOWN that lands on the visible bar's drag handle and the
	 * following ACTION_UP; ACTION_MOVE drags only while it is set.
	 */
	private boolean mTouchDown = false;

	/**
	 * Container that show and hide scale and fade; it holds both bars, and only one of them is
	 * visible at a time.
	 */
	private RelativeLayout mVoiceAnimationLayout;
	private LinearLayout mVoiceRecordMenuLayout;
	private ImageView mRecord_Touch;
	private ImageButton mRecord_PlayButton;
	private ImageButton mRecord_StopButton;
	private ImageButton mRecord_DeleteButton;
	private LinearLayout mVoicePlayMenuLayout;
	private ImageView mPlay_Touch;
	private ImageButton mPlay_PlayButton;
	private ImageButton mPlay_StopButton;
	/**
	 * Logical shown state, flipped at the start of show or hide rather than when the animation
	 * ends, so isShow reports the target state during the 200 ms animation.
	 */
	private boolean mVisible = false;
	/**
	 * Read once at construction; in RTL the view's X is kept at zero or below, and drag math works
	 * on mirrored coordinates.
	 */
	private boolean mLayoutRTL = false;

	/**
	 * Used only by the delete button; while it is null, a delete click just logs.
	 */
	SpenFloatingVoiceViewListener mFloatingVoiceViewListener = null;

	/**
	 * Every constructor calls initVoice right after super, so the child views exist before any
	 * other method can run.
	 */
	public FloatingVoiceView(final Context context) {
		super(context);
		initVoice(context);
	}

	public FloatingVoiceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initVoice(context);
	}

	public FloatingVoiceView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initVoice(context);
	}

	/**
	 * Registers under the SDK_FloatingView observer type only while attached, so state callbacks
	 * reach this view only while it is in a window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		VoiceManager.setStateListener(mVoiceListener,
				VoiceManager.ObserverType.SDK_FloatingView);
	}

	/**
	 * Removal is by observer type, not by listener instance.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		VoiceManager
				.removeStateListener(VoiceManager.ObserverType.SDK_FloatingView);
	}

	/**
	 * Recomputes bounds on every layout, then pulls the view back inside them; for example, in LTR
	 * with mMaxX=1000, mWidth=301 and getX()=800, rightEnd is 1101, so X becomes 699.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final Resources res = getContext().getResources();
		mMaxX = right - left;
		mMaxY = bottom - top;
		mWidth = (int) res.getDimension(R.dimen.sdk_voice_menu_record_width) + 1;
		final float rightEnd = getX() + mWidth;
		mHeight = (int) res.getDimension(R.dimen.sdk_voice_menu_record_height) + 1;
		final float bottomEnd = getY() + mHeight;
		// RTL positions are zero or negative: anything above 0 snaps to 0, and anything below
		// -mMaxX is set to -mMaxX + mWidth.
		if (mLayoutRTL) {
			if (getX() > 0) {
				setX(0);
			} else if (getX() < -mMaxX) {
				setX(-mMaxX + mWidth);
			}
		} else {
			if (rightEnd > mMaxX) {
				setX(mMaxX - mWidth);
			} else if (getX() < 0) {
				setX(0);
			}
		}
		// A box taller than the view is pinned to the top; otherwise a bottom overflow is pulled
		// up, for example mMaxY=500, mHeight=101 and getY()=450 give setY(399).
		if (getY() < 0 || mHeight > mMaxY) {
			setY(0);
		} else if (bottomEnd > mMaxY) {
			setY(mMaxY - mHeight);
		}
	}

	/**
	 * Only the pause and resume callbacks act, and only while visible; a hidden view keeps its old
	 * icon until setButtonImage runs again from show or Resumed.
	 */
	VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {

		@Override
		public void Play_onError(final SpenContentVoice contentVoice, final int errorCode) {
		}

		@Override
		public void Play_onPrepared(final SpenContentVoice contentVoice, final int duration) {
		}

		@Override
		public void Play_onStarted(final SpenContentVoice contentVoice) {
		}

		// Runs the sdk_vr_pause_play_ frames forward, 9 frames at 20 ms each, about 180 ms in
		// total.
		@Override
		public void Play_onPaused(final SpenContentVoice contentVoice) {
			if (mVisible) {
				setMorphingAnimation(mPlay_PlayButton, true,
						R.drawable.sdk_memo_voice_btn_ic_play,
						"sdk_vr_pause_play_", 9, 20, getContext());
			}
		}

		@Override
		public void Play_onResumed(final SpenContentVoice contentVoice) {
			// Plays the same frame set backwards, so resuming visually reverses the pause morph.
			if (mVisible) {
				setMorphingAnimation(mPlay_PlayButton, false,
						R.drawable.sdk_memo_voice_btn_ic_pause,
						"sdk_vr_pause_play_", 9, 20, getContext());
			}
		}

		@Override
		public void Play_onStopped(final SpenContentVoice contentVoice) {
		}

		@Override
		public void Play_onSeekComplete(final SpenContentVoice contentVoice, final int position) {
		}

		@Override
		public void Play_onComplete(final SpenContentVoice contentVoice) {
		}

		@Override
		public void Record_onStarted(final SpenContentVoice contentVoice, final String cachePath) {
		}

		@Override
		public void Record_onStopped(final SpenContentVoice contentVoice) {
		}

		@Override
		public void Record_onCancelled(final SpenContentVoice contentVoice) {
		}

		@Override
		public void Record_onPaused(final SpenContentVoice contentVoice) {
			// Record pause runs the sdk_vr_rec_pause_ frames backwards, and resume below runs them
			// forwards, which is the opposite of the playback pairing.
			if (mVisible) {
				setMorphingAnimation(mRecord_PlayButton, false,
						R.drawable.sdk_memo_voice_btn_ic_recording,
						"sdk_vr_rec_pause_", 9, 20, getContext());
			}
		}

		@Override
		public void Record_onResumed(final SpenContentVoice contentVoice) {
			if (mVisible) {
				setMorphingAnimation(mRecord_PlayButton, true,
						R.drawable.sdk_memo_voice_btn_ic_pause,
						"sdk_vr_rec_pause_", 9, 20, getContext());
			}
		}

		@Override
		public void Record_onError(final SpenContentVoice contentVoice, final int errorCode) {
		}

		@Override
		public void Record_onUpdateTime(final SpenContentVoice contentVoice, final int timeInSecond) {
		}

		@Override
		public void OnInfo(final SpenContentVoice contentVoice, final int what) {
		}
	};

	/**
	 * Replaces any earlier listener; passing null turns the delete button into a log-only action.
	 */
	public void setListener(final SpenFloatingVoiceViewListener listener) {
		mFloatingVoiceViewListener = listener;
	}

	/**
	 * Recording takes precedence when both recording and playing are active; if neither is active,
	 * bar visibility is left exactly as it was. Icons are set statically, without morphing, with a
	 * content description that matches the action the button will take.
	 */
	private void setButtonImage() {
		if (VoiceManager.isRecordingActivated()) {
			mVoiceRecordMenuLayout.setVisibility(View.VISIBLE);
			mVoicePlayMenuLayout.setVisibility(View.INVISIBLE);
			if (VoiceManager.isRecording()) {
				mRecord_PlayButton
						.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
				mRecord_PlayButton.setContentDescription(getContext()
						.getString(R.string.voice_pause));
			} else {
				mRecord_PlayButton
						.setImageResource(R.drawable.sdk_note_voice_btn_ic_recording);
				mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_rec));
			}
		} else if (VoiceManager.isPlayingActivated()) {
			mVoiceRecordMenuLayout.setVisibility(View.INVISIBLE);
			mVoicePlayMenuLayout.setVisibility(View.VISIBLE);
			if (VoiceManager.isPlaying()) {
				mPlay_PlayButton
						.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
				mPlay_PlayButton.setContentDescription(getContext().getString(
						R.string.voice_pause));
			} else {
				mPlay_PlayButton
						.setImageResource(R.drawable.sdk_note_voice_btn_ic_play);
				mPlay_PlayButton.setContentDescription(getContext().getString(
						R.string.voice_play));
			}
		}
	}

	/**
	 * Cancelling first fires the cancel handler of any running hide, which sets INVISIBLE before
	 * this method sets VISIBLE; if the view is already shown, only the cancel runs, and it snaps a
	 * running show to its final state.
	 */
	public void show() {
		mVoiceAnimationLayout.animate().cancel();
		if (!mVisible) {
			mVisible = true;
			setButtonImage();
			// Starts from 80% scale and full transparency, then grows and fades in over 200 ms.
			mVoiceAnimationLayout.setScaleX(0.8f);
			mVoiceAnimationLayout.setScaleY(0.8f);
			mVoiceAnimationLayout.setAlpha(0f);
			mVoiceAnimationLayout.setVisibility(View.VISIBLE);
			mVoiceAnimationLayout.animate().setDuration(200).alpha(1f)
					.setInterpolator(new SineInOut33()).scaleX(1f).scaleY(1f)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(final Animator animation) {
						}

						// End and cancel both force the final scale, alpha and visibility, so an
						// interrupted show never leaves the bar partly faded.
						@Override
						public void onAnimationEnd(final Animator animation) {
							mVoiceAnimationLayout.setScaleX(1f);
							mVoiceAnimationLayout.setScaleY(1f);
							mVoiceAnimationLayout.setAlpha(1f);
							mVoiceAnimationLayout
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(final Animator animator) {
							mVoiceAnimationLayout.setScaleX(1f);
							mVoiceAnimationLayout.setScaleY(1f);
							mVoiceAnimationLayout.setAlpha(1f);
							mVoiceAnimationLayout
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(final Animator animation) {
						}
					}).start();
		}
	}

	/**
	 * Cancelling a running show triggers its cancel handler, which snaps the bar to full size and
	 * alpha, so the fade-out always starts from the fully shown state.
	 */
	public void hide() {
		mVoiceAnimationLayout.animate().cancel();
		if (mVisible) {
			mVisible = false;
			// The container stays visible during the fade and becomes INVISIBLE only on end or
			// cancel; the 0.8 scale and 0 alpha it is left at are reset by the next show.
			mVoiceAnimationLayout.setVisibility(View.VISIBLE);
			mVoiceAnimationLayout.animate().setDuration(200).alpha(0f)
					.setInterpolator(new SineInOut33()).scaleX(0.8f)
					.scaleY(0.8f).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(final Animator animation) {
						}

						@Override
						public void onAnimationEnd(final Animator animation) {
							mVoiceAnimationLayout
									.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(final Animator animator) {
							mVoiceAnimationLayout
									.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(final Animator animation) {
						}
					}).start();
		}
	}

	/**
	 * Re-reads VoiceManager state into the bar choice and icons; unlike show, it does not change
	 * mVisible or run any animation.
	 */
	public void Resumed() {
		setButtonImage();
	}

	public boolean isShow() {
		return mVisible;
	}

	/**
	 * Builds the record bar (handle, stop, play/pause, delete) and the play bar (handle, stop,
	 * play/pause), both starting invisible, inside a hidden animation container.
	 */
	private void initVoice(final Context context) {
		final Resources res = context.getResources();
		mLayoutRTL = res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

		mVoiceAnimationLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mVoiceAnimationLayout.setLayoutParams(rParams);
		mVoiceAnimationLayout.setGravity(Gravity.CENTER);

		mVoiceRecordMenuLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_record_width),
				(int) res.getDimension(R.dimen.sdk_voice_menu_record_height));
		mVoiceRecordMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		mVoiceRecordMenuLayout.setLayoutParams(params);
		mVoiceRecordMenuLayout
				.setBackgroundResource(R.drawable.sdk_voice_floating_view_shape);

		mRecord_Touch = new ImageView(context);
		mRecord_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler) + ", " +
				getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));
		mRecord_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		// In RTL, the dimension named _left is applied as the right margin, so spacing mirrors
		// along the bar; every child below follows the same pattern.
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_record_touchB_left), 0);
		} else {
			params1.setMargins((int) res
					.getDimension(R.dimen.sdk_voice_menu_record_touchB_left), 0, 0, 0);
		}
		mRecord_Touch.setLayoutParams(params1);
		mVoiceRecordMenuLayout.addView(mRecord_Touch);

		mRecord_StopButton = new ImageButton(context);
		mRecord_StopButton
				.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);
		setBackground(getContext(), mRecord_StopButton,
				R.drawable.sdk_voice_button_floatingview_button_circular_selector);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_record_stopB_left), 0);
		} else {
			params1.setMargins((int) res
					.getDimension(R.dimen.sdk_voice_menu_record_stopB_left), 0, 0, 0);
		}
		mRecord_StopButton.setLayoutParams(params1);
		mRecord_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));
		mRecord_StopButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Stops recording outright; the bar does not change here and only updates
						// the next time setButtonImage runs.
						VoiceManager.stopRecording();
						SpenAnalyticsUtil.getInstance().insertLog(401, 4061);
					}
				});
		mVoiceRecordMenuLayout.addView(mRecord_StopButton);

		mRecord_PlayButton = new ImageButton(context);
		mRecord_PlayButton
				.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
		setBackground(getContext(), mRecord_PlayButton,
				R.drawable.sdk_voice_button_floatingview_button_circular_selector);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1
					.setMargins(
							0,
							0,
							(int) res
									.getDimension(R.dimen.sdk_voice_menu_record_playB_left),
							0);
		} else {
			params1
					.setMargins(
							(int) res
									.getDimension(R.dimen.sdk_voice_menu_record_playB_left),
							0, 0, 0);
		}
		mRecord_PlayButton.setLayoutParams(params1);
		mRecord_PlayButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Toggles according to the current recorder state; the content description
						// changes at once, while the icon changes later through Record_onPaused or
						// Record_onResumed. If the recorder is neither recording nor paused, only
						// the log is written.
						if (VoiceManager.isRecording()) {
							mRecord_PlayButton.setContentDescription(getContext()
									.getString(R.string.voice_rec));
							VoiceManager.pauseRecording();
						} else if (VoiceManager.isRecordingPaused()) {
							mRecord_PlayButton.setContentDescription(getContext()
									.getString(R.string.voice_pause));
							VoiceManager.resumeRecording();
						}
						SpenAnalyticsUtil.getInstance().insertLog(401, 4062);
					}
				});
		mVoiceRecordMenuLayout.addView(mRecord_PlayButton);

		mRecord_DeleteButton = new ImageButton(context);
		mRecord_DeleteButton
				.setImageResource(R.drawable.sdk_note_voice_btn_ic_deleted);
		setBackground(getContext(), mRecord_DeleteButton,
				R.drawable.sdk_voice_button_floatingview_button_circular_selector);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left), 0);
		} else {
			params1
					.setMargins(
							(int) res
									.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left),
							0, 0, 0);
		}
		mRecord_DeleteButton.setLayoutParams(params1);
		mRecord_DeleteButton.setContentDescription(getContext().getString(R.string.voice_cancel));
		mRecord_DeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Confirmation is delegated to the listener's dialog; this view does not cancel
				// the recording itself.
				if (mFloatingVoiceViewListener != null) {
					mFloatingVoiceViewListener.showRemoveRecordingDialog();
				}
				SpenAnalyticsUtil.getInstance().insertLog(401, 4052);
			}
		});
		mVoiceRecordMenuLayout.addView(mRecord_DeleteButton);
		// Both bars start invisible; setButtonImage picks which one to show when show or Resumed
		// runs.
		mVoiceRecordMenuLayout.setVisibility(View.INVISIBLE);

		mVoicePlayMenuLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_play_width),
				(int) res.getDimension(R.dimen.sdk_voice_menu_play_height));
		mVoicePlayMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		mVoicePlayMenuLayout.setLayoutParams(params2);
		mVoicePlayMenuLayout
				.setBackgroundResource(R.drawable.voice_floating_view_shape);

		mPlay_Touch = new ImageView(context);
		mPlay_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler) + ", " +
				getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));
		mPlay_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_play_touchB_left), 0);
		} else {
			params1.setMargins((int) res
					.getDimension(R.dimen.sdk_voice_menu_play_touchB_left), 0, 0, 0);
		}
		mPlay_Touch.setLayoutParams(params1);
		mVoicePlayMenuLayout.addView(mPlay_Touch);

		mPlay_StopButton = new ImageButton(context);
		mPlay_StopButton
				.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);
		setBackground(getContext(), mPlay_StopButton,
				R.drawable.sdk_voice_button_floatingview_button_circular_selector);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_play_stopB_left), 0);
		} else {
			params1.setMargins((int) res
					.getDimension(R.dimen.sdk_voice_menu_play_stopB_left), 0, 0, 0);
		}
		mPlay_StopButton.setLayoutParams(params1);
		mPlay_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));
		mPlay_StopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				VoiceManager.stopPlaying();
				SpenAnalyticsUtil.getInstance().insertLog(401, 4071);
			}
		});
		mVoicePlayMenuLayout.addView(mPlay_StopButton);

		mPlay_PlayButton = new ImageButton(context);
		mPlay_PlayButton
				.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
		setBackground(getContext(), mPlay_PlayButton,
				R.drawable.sdk_voice_button_floatingview_button_circular_selector);
		params1 = new LinearLayout.LayoutParams(
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
				(int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
		if (mLayoutRTL) {
			params1.setMargins(0, 0, (int) res
					.getDimension(R.dimen.sdk_voice_menu_play_playB_left), 0);
		} else {
			params1
					.setMargins((int) res
							.getDimension(R.dimen.sdk_voice_menu_play_playB_left),
							0, 0, 0);
		}
		mPlay_PlayButton.setLayoutParams(params1);
		mPlay_PlayButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Pause logs with a final argument of 0 and resume with 1; if playback is
						// neither playing nor paused, nothing happens and nothing is logged.
						if (VoiceManager.isPlaying()) {
							mPlay_PlayButton.setContentDescription(getContext()
									.getString(R.string.voice_play));
							VoiceManager.pausePlaying();
							SpenAnalyticsUtil.getInstance().insertLog(401, 4072, 0);
						} else if (VoiceManager.isPlayingPaused()) {
							mPlay_PlayButton.setContentDescription(getContext()
									.getString(R.string.voice_pause));
							VoiceManager.resumePlaying();
							SpenAnalyticsUtil.getInstance().insertLog(401, 4072, 1);
						}
					}
				});
		mVoicePlayMenuLayout.addView(mPlay_PlayButton);

		mVoicePlayMenuLayout.setVisibility(View.INVISIBLE);

		// Requests match_parent in both directions, and the width and height it gets become mMaxX
		// and mMaxY in onLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		mVoiceAnimationLayout.addView(mVoiceRecordMenuLayout);
		mVoiceAnimationLayout.addView(mVoicePlayMenuLayout);
		addView(mVoiceAnimationLayout);
		// The container starts hidden, consistent with mVisible starting false.
		mVoiceAnimationLayout.setVisibility(INVISIBLE);
	}

	/**
	 * Returns true while the handle is being dragged; otherwise it returns the result of
	 * super.onTouchEvent.
	 */
	public boolean onTouch(final MotionEvent event) {
		if (mVisible) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			float fX = getX();
			int touchX = x;
			int touchY = y;
			View v = null;
			int w = 0;
			// In RTL, mirroring the touch X and negating the view's X lets the hit test and drag
			// math below run as in LTR.
			if (mLayoutRTL) {
				touchX = mMaxX - touchX;
				fX = -fX;
			}
			// Only the handle of the visible bar is hit-tested, and w is that bar's width, which
			// the drag bound uses.
			if (mVoiceRecordMenuLayout.getVisibility() == View.VISIBLE) {
				v = mRecord_Touch;
				w = mVoiceRecordMenuLayout.getWidth();
			} else {
				v = mPlay_Touch;
				w = mVoicePlayMenuLayout.getWidth();
			}
			int dx;
			if (mLayoutRTL) {
				// In RTL, the handle's left edge is mirrored within the bar: bar width minus the
				// handle's X minus its width, plus the mirrored view X.
				dx = (int) (w - (int) v.getX() + fX - v.getWidth());
			} else {
				dx = (int) (v.getX() + fX);
			}
			int dy = (int) (getY() + v.getY());
			int width = v.getWidth();
			int height = v.getHeight();
			// Example in LTR: view at (100, 50), handle at (10, 5) of size 40x40 gives a rect from
			// (110, 55) to (150, 95).
			Rect rect = new Rect(dx, dy, dx + width, dy + height);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Rect.intersect uses strict comparisons, so a touch exactly on an edge
					// misses; with the example rect, a touch at (120, 60) hits and stores dX=20
					// and dY=10.
					if (rect.intersect(touchX, touchY, touchX, touchY)) {
						mTouchDown = true;
						this.dX = touchX - (int) fX;
						this.dY = touchY - (int) getY();
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mTouchDown) {
						int left = touchX - this.dX;
						int top = touchY - this.dY;
						// X moves only when the whole bar fits, otherwise it stays where it was;
						// with mMaxX=1000 and w=300, left=750 gives 1050, which is not below 1000,
						// so X is unchanged. Y, by contrast, is clamped using the same rules as
						// onLayout.
						if (left >= 0 && left + w < mMaxX) {
							if (mLayoutRTL) {
								setX(-left);
							} else {
								setX(left);
							}
						}
						if (top < 0 || mHeight > mMaxY) {
							top = 0;
						} else if (mHeight + top > mMaxY) {
							top = mMaxY - mHeight;
						}
						setY(top);
						return true;
					}
					break;
				// Ends the drag and consumes the event; any other action falls through to the
				// super call.
				case MotionEvent.ACTION_UP:
					if (mTouchDown) {
						mTouchDown = false;
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds a one-shot AnimationDrawable from drawables named prefix plus a zero-padded index,
	 * looked up by name. For example, prefix sdk_vr_pause_play_ with 9 frames loads
	 * sdk_vr_pause_play_01 through sdk_vr_pause_play_09, in ascending order when direction is true
	 * and descending otherwise. Names that do not resolve (id 0) are skipped, and a null context
	 * does nothing.
	 */
	private static void setMorphingAnimation(final ImageView imageView, final boolean direction, final int endResId,
			final String drawablePrefix, final int frameNumber, final int animationDuration, final Context context) {
		if (context != null) {
			AnimationDrawable drawable = new AnimationDrawable();

			if (direction) {
				for (int i = 1; i <= frameNumber; i++) {
					String resId = drawablePrefix;
					// Only indexes below 10 get a leading zero, so frame 10 would be looked up as
					// prefix followed by 10.
					if (i < 10) {
						resId += "0";
					}
					resId += Integer.toString(i);

					int id = context.getResources().getIdentifier(resId, "drawable",
							context.getPackageName());
					if (id != 0) {
						Drawable frame = Spr.getDrawable(context.getResources(), id, null);
						drawable.addFrame(frame, animationDuration);
					}
				}
			} else {
				for (int i = frameNumber; i >= 1; i--) {
					String resId = drawablePrefix;
					if (i < 10) {
						resId += "0";
					}
					resId += Integer.toString(i);

					int id = context.getResources().getIdentifier(resId, "drawable",
							context.getPackageName());
					if (id != 0) {
						Drawable frame = Spr.getDrawable(context.getResources(), id, null);
						drawable.addFrame(frame, animationDuration);
					}
				}
			}

			// The drawable replaces the image; because it is one-shot, the last frame stays shown
			// after the animation finishes.
			imageView.setImageDrawable(drawable);
			drawable.setOneShot(true);
			drawable.start();
		}
	}

	/**
	 * The signature differs from View.setBackground(Drawable), which is called on the target view.
	 * API 21 and above use the overload with a null theme, older releases use the deprecated one,
	 * and a null context, view or drawable leaves the background unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void setBackground(final Context context, final View view, final int resId) {
		if (context != null && view != null) {
			Drawable drawable = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = context.getResources().getDrawable(resId, null);
			} else {
				drawable = context.getResources().getDrawable(resId);
			}

			if (drawable != null) {
				view.setBackground(drawable);
			}
		}
	}
}
