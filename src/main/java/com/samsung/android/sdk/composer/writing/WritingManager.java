/*
 * Connects a native handwriting engine, held through the nativeWriting handle, to Android views
 * and to the app's listeners. The constructor builds a setting-view manager, a pen effect and a
 * context menu, and their callbacks forward to Native_* calls. It then initialises the engine;
 * most public methods check for a non-zero handle before delegating. Touch events drive CPU
 * boosting, pen effects, a touch path used for long-press decisions, and the last action that the
 * background UndoRedoTask polls. saveState and restoreState encode the open setting, the native
 * action and the control selection as an integer list, and close zeroes the handle and releases
 * every helper.
 */
package com.samsung.android.sdk.composer.writing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.composer.SpenActionListener;
import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.SpenWritingControlListener;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.util.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import com.samsung.android.sdk.composer.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.spen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class WritingManager {
	/**
	 * Parent that the text-box editor is added to in onTextBoxFocusChanged, so it must be set
	 * before a text box can gain focus; setCanvasLayout keeps the previous value when given null.
	 */
	private ViewGroup mCanvasLayout;
	private View mView;
	private Context mContext;
	/**
	 * Native engine handle. close sets it to 0, and most methods check for 0, so after close they
	 * do nothing instead of calling into the engine.
	 */
	private long nativeWriting;
	private WritingSettingViewManager mSettingViewManager = null;
	private SpenComposerContextMenu mContextMenu = null;
	private WritingTextBox mTextBox = null;
	private AlertDialog mTextPopupDialog = null;
	private WritingObjectRuntimeVideo mObjectRuntimeVideo = null;
	private SpenDvfsManager mDvfsManager = null;
	private Path mTouchPath;
	private PathMeasure mTouchMeasure;
	private WritingPenEffect mPenEffect;
	/**
	 * Zoom and pan last reported by onZoom. getPasteLocation and getRelativeRect use them to map
	 * between page and screen coordinates, and so do video placement and the pen effect.
	 */
	private float mZoomRatio = 1.0f;
	private PointF mPan = new PointF();
	/**
	 * Stroke length in pixels above which a long press is skipped; the constructor derives it from
	 * MIN_STROKE_LENGTH and screen density.
	 */
	private float mMinStrokeLength;
	private boolean mIsFocused;
	private UndoRedoTask mUndoRedoTask;
	private Toast mRemoverToastMessage = null;
	/**
	 * Text of the shape when its editor gained focus; compared with the edited text when focus is
	 * lost, for analytics, then cleared.
	 */
	private String mTextBoxStr;
	/**
	 * Set whenever the engine reports drawing during a touch; cleared when pen settings or
	 * tool-type actions change, so isTouchedAfterPenSetting tells whether the current settings
	 * have been used yet.
	 */
	private boolean mIsTouched;
	/**
	 * Reset by setFocus(true) and set after the first finished gesture that follows drawing, so
	 * the pen-setting log in onTouchEvent fires at most once per focus.
	 */
	private boolean mIsFirstWriting;
	private SpenWritingControlListener mSpenWritingControlListener = null;
	private SpenActionListener mComposerActionListener = null;
	private boolean mIsActionLinkEnabled = false;
	private boolean mIsEasyWritingPadEnabled = false;
	/**
	 * Id of the thread that ran the constructor; onVisibleChanged posts to mView whenever it is
	 * called from any other thread.
	 */
	private long mThreadId;
	private SharedPreferences mSharedPreferences;

	/**
	 * Masked action of the latest touch event, written by onTouchEvent on the UI thread and read
	 * in a loop by UndoRedoTask on its worker thread to know when the move ends.
	 */
	private int mAction;
	/**
	 * True from a second pointer going down until the gesture ends or a new one starts; while true
	 * the pen effect gets no events.
	 */
	private boolean mIsMultiTouch = false;

	private static final String TAG = "WritingManager";
	/**
	 * Slot positions in the list built by saveState: [0] holds the SaveInstanceState id, [1] the
	 * native action, [2] the control count, and the object indices start at [3].
	 */
	private static final int RESTORE_ID = 0;
	private static final int RESTORE_ACTION = 1;
	private static final int RESTORE_CONTROL = 2;
	private static final int RESTORE_FLOAT_ZOOMPAD_HEIGHT = 0;
	private static final int RESTORE_EMPTH_TEXTBOX = -444; // marks an empty text box

	/**
	 * Minimum stroke length in dp, scaled by display density in the constructor.
	 */
	private static final float MIN_STROKE_LENGTH = 15f;
	/**
	 * The preference file is named after the package plus this suffix; this class stores the
	 * easy-writing-pad guide-text flag in it.
	 */
	private static final String PREFERENCE_NAME = "_writing";
	private static final String KEY_EASYWRITINGPAD_GUIDE_TEXT = "EASYWRITINGPAD_GUIDETEXT";

	/**
	 * Entry points into the native engine. Each takes the nativeWriting handle, and Native_init
	 * also receives this object.
	 */
	private static native void Native_init(WritingManager entity, long handler);
	private static native void Native_enableArabicLanguage(long handler, boolean use);
	private static native void Native_finalize(long handler);
	private static native void Native_setSettingVisible(long handler, int type, boolean visible);
	private static native void Native_setToolbarVisible(long handler, boolean visible);
	private static native void Native_setPenSettingInfo(long handler, String penName, float penSize, int penColor,
			String advancedSetting, boolean isCurvable, boolean isEraserEnabled);
	private static native void Native_setRemoverSettingInfo(long handler, int type, float size);
	private static native void Native_setToolTypeAction(long handler, int toolType_, int action_);
	private static native int Native_getToolTypeAction(long handler, int toolType_);
	private static native void Native_setSelectionSettingInfo(long handler, int type);
	private static native void Native_setTextSettingInfo(long handler, int mAlign, int mBgColor, int mBullet,
			int mColor, int mDirection, String mFont, boolean mIsRTL, int mLineIndent, float mLineSpacing,
			int mLineSpacingType, float mSize, int mStyle);
	private static native PointF Native_getStartPos(long handler);
	private static native void Native_setGuideTextVisible(long handler, boolean visible);

	private static native boolean Native_updateHistory(long handler, int option);
	private static native boolean Native_isWritingDrawing(long handler);
	private static native void Native_moveIntoScreen(long handler, RectF rect);
	private static native RectF Native_getSelectedRect(long handler);
	private static native boolean Native_getSelectedData(long handler, Bitmap bitmap,
			ArrayList<SpenObjectBase> objectList, RectF rect);
	private static native void Native_stopTouch(long handler, boolean cancelStroke);
	private static native void Native_closeControl(long handler);
	private static native void Native_getControlObject(long handler, ArrayList<SpenObjectBase> objectList);
	private static native RectF Native_getControlRect(long handler);
	private static native void Native_makeControl(long handler, float focusY);
	private static native int Native_getAction(long handler);
	private static native boolean Native_isUndoable(long handler);
	private static native boolean Native_isRedoable(long handler);
	private static native void Native_undo(long handler);
	private static native void Native_redo(long handler);
	private static native void Native_updateCanvas(long handler);
	private static native void Native_inVisibleUpdate(long handler, int type, boolean visible);
	private static native boolean Native_isUseEdgeEffect(long handler);
	private static native SpenPageDoc Native_getPageDoc(long handler);
	private static native void Native_clearAll(long handler);
	private static native void Native_appendImageObject(long handler, String imagePath);
	private static native void Native_setAction(long handler, int action);
	private static native void Native_setRichCanvasEnabled(long handler, boolean enable);
	private static native void Native_setPenOnlyMode(long handler, boolean enable);
	private static native boolean Native_isPenOnlyMode(long handler);
	private static native void Native_setShapeRecognitionEnabled(long handler, boolean enable);
	private static native void Native_appendTextObject(long handler, String text);
	private static native void Native_requestShapeRecognition(long handler);
	private static native void Native_applyToCalculation(long handler, int index, boolean isCancel);
	private static native void Native_setActionLinkEnabled(long handler, boolean enable);
	private static native void Native_setEasyWritingPadEnabled(long handler, boolean enable);
	private static native void Native_setEasyWritingPadFeatureEnabled(long handler, boolean enable);
	private static native boolean Native_isEasyWritingPadEnabled(long handler);

	public void setActionListener(SpenWritingControlListener listener) {
		mSpenWritingControlListener = listener;
	}

	public SpenWritingControlListener getActionListener() {
		return mSpenWritingControlListener;
	}

	public void setDvfsManager(SpenDvfsManager manager) {
		mDvfsManager = manager;
	}

	/**
	 * Builds the setting manager, pen effect and context menu, and only then calls Native_init
	 * with this object. After that it sends the Arabic flag, derives the stroke threshold, records
	 * the constructing thread and pushes the stored guide-text flag to the engine.
	 */
	public WritingManager(long handler, Context context, View view) {
		nativeWriting = handler;
		mContext = context;
		mView = view;

		mSettingViewManager = new WritingSettingViewManager(context, view);
		// Each setting callback reaches the engine only while the handle is live. Changing the pen
		// settings or a tool-type action also clears mIsTouched, and pen and remover changes
		// update the haptic parameters.
		mSettingViewManager.setActionListener(new WritingSettingViewManager.SettingActionListener() {

			@Override
			public void onRequestStopPlayingVideo() {
				stopPlayingVideo();
			}

			@Override
			public void onRequestSetPenSettingInfo(String name, float size, int color, String advancedSetting,
					boolean isCurvable, boolean isEraserSettingEnabled) {
				if (nativeWriting != 0) {
					Native_setPenSettingInfo(nativeWriting, name, size, color, advancedSetting, isCurvable,
							isEraserSettingEnabled);
					mIsTouched = false;

					if (mPenEffect != null) {
						mPenEffect.setHapticPenInfo(name, size);
					}
				}
			}

			@Override
			public void onRequestSetRemoverSettingInfo(int type, float size) {
				if (nativeWriting != 0) {
					Native_setRemoverSettingInfo(nativeWriting, type, size);

					if (mPenEffect != null) {
						mPenEffect.setHapticRemoverInfo(size);
					}
				}
			}

			@Override
			public void onRequestSetToolTypeAction(int toolType, int action) {
				if (nativeWriting != 0) {
					Native_setToolTypeAction(nativeWriting, toolType, action);
					mIsTouched = false;
				}
			}

			@Override
			public int onRequestGetToolTypeAction(int toolType) {
				if (nativeWriting == 0) {
					return 0;
				} else {
					return Native_getToolTypeAction(nativeWriting, toolType);
				}
			}

			@Override
			public void onRequestSetSelectionSettingInfo(int type) {
				if (nativeWriting != 0) {
					Native_setSelectionSettingInfo(nativeWriting, type);
				}
			}

			@Override
			public void onRequestSetTextSettingInfo(int mAlign, int mBgColor, int mBullet, int mColor, int mDirection,
					String mFont, boolean mIsRTL, int mLineIndent, float mLineSpacing, int mLineSpacingType,
					float mSize, int mStyle) {
				if (nativeWriting != 0) {
					Native_setTextSettingInfo(nativeWriting, mAlign, mBgColor, mBullet, mColor, mDirection, mFont,
							mIsRTL, mLineIndent, mLineSpacing, mLineSpacingType, mSize, mStyle);
				}
			}

			@Override
			public void onRequestSetSettingVisible(int type, boolean visible) {
				if (nativeWriting != 0) {
					Native_setSettingVisible(nativeWriting, type, visible);
				}
			}

			@Override
			public void onRequestClearAll() {
				if (nativeWriting != 0) {
					Native_clearAll(nativeWriting);
				}
			}

			@Override
			public void onCloseControl() {
				// Closing the control also stops any playing video, so the video never outlives
				// the control it was started from.
				if (nativeWriting != 0) {
					Native_closeControl(nativeWriting);
					stopPlayingVideo();
				}
			}
		});

		mPenEffect = new WritingPenEffect(context);
		// The pen effect pulls the zoom ratio and page document through this listener on demand,
		// so it always sees the values onZoom and the engine currently hold.
		mPenEffect.setListener(new WritingPenEffect.PenEffectListener() {

			@Override
			public float onRequestZoomRatio() {
				return mZoomRatio;
			}

			@Override
			public SpenPageDoc onRequestPageDoc() {
				return getPageDoc();
			}
		});

		mContextMenu = new SpenComposerContextMenu(mView, new SpenComposerContextMenu.ComposerContextMenuListener() {

			@Override
			public boolean onCreateActionMode(Object mode, Menu menu) {
				// Returns true even without an app listener, so the action mode is still created;
				// item clicks, by contrast, report false without a listener.
				if(mSpenWritingControlListener != null) {
					mSpenWritingControlListener.onCreateActionMode(mode, menu);
				}
				return true;
			}

			@Override
			public boolean onActionItemClicked(Object mode, MenuItem item) {
				if (mSpenWritingControlListener != null) {
					return mSpenWritingControlListener.onActionItemClicked(mode, item);
				} else {
					return false;
				}
			}

			@Override
			public void onContextMenuDeleted() {
			}
		});

		Native_init(this, nativeWriting);
		// The engine's Arabic handling is enabled only when the default locale's language code is
		// exactly "ar".
		Native_enableArabicLanguage(nativeWriting, Locale.getDefault().getLanguage().equals("ar") ? true : false);

		mTouchPath = new Path();
		mTouchMeasure = new PathMeasure();
		// For example, 15 dp at density 2.0 gives 30 px, the length that isSkippedLongpress
		// compares the touch path against.
		mMinStrokeLength = MIN_STROKE_LENGTH * context.getResources().getDisplayMetrics().density;
		mThreadId = Thread.currentThread().getId();
		
		// The guide text defaults to visible until onChangeGuideTextVisible stores false; the
		// stored value is applied to the engine on every construction.
		mSharedPreferences = context.getSharedPreferences(
				context.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean isEasyWritingPadGuideTextVisible = mSharedPreferences.getBoolean(
				KEY_EASYWRITINGPAD_GUIDE_TEXT, true);
		Native_setGuideTextVisible(nativeWriting, isEasyWritingPadGuideTextVisible);
	}

	/**
	 * Finalizes the engine first and zeroes the handle, so later guarded calls do nothing. It then
	 * drops both listeners, dismisses the text popup, and closes the video player, context menu,
	 * pen effect and setting manager before clearing view and context references. A second call
	 * passes through because each step checks for null or 0.
	 */
	public void close() {
		if (nativeWriting != 0) {
			Native_finalize(nativeWriting);
			nativeWriting = 0;
		}

		mSpenWritingControlListener = null;
		mComposerActionListener = null;

		if (mTextPopupDialog != null) {
			if (mTextPopupDialog.isShowing()) {
				mTextPopupDialog.dismiss();
			}
			mTextPopupDialog = null;
		}

		if (mObjectRuntimeVideo != null) {
			mObjectRuntimeVideo.close();
			mObjectRuntimeVideo = null;
		}

		if (mContextMenu != null) {
			mContextMenu.hideContextMenu();
			mContextMenu.close();
			mContextMenu = null;
		}

		if (mPenEffect != null) {
			mPenEffect.close();
			mPenEffect = null;
		}

		if (mSettingViewManager != null) {
			mSettingViewManager.close();
			mSettingViewManager = null;
		}
		
		mDvfsManager = null;
		mContext = null;
		mView = null;
		mCanvasLayout = null;
		
		mSharedPreferences = null;
	}

	/**
	 * A null layout is still passed on to the setting manager, even though the local field keeps
	 * its old value.
	 */
	public void setCanvasLayout(ViewGroup view) {
		if (view != null) {
			mCanvasLayout = view;
		}

		if (mSettingViewManager != null) {
			mSettingViewManager.setCanvasLayout(view);
		}
	}

	public void setSettingContainer(ViewGroup settingContainer) {
		if (mSettingViewManager != null) {
			mSettingViewManager.setSettingContainer(settingContainer);
		}
	}

	public WritingSettingViewManager getSettingViewManager() {
		return mSettingViewManager;
	}

	/**
	 * Forwards type, ret and rect to the setting manager; the visible flag only appears in the
	 * log.
	 */
	private void settingVisible(int type, boolean visible, boolean ret, RectF rect) {
		Log.d(TAG, "settingVisible type :" + type + ", visible :" + visible + ", toolbarRect :" + rect);
		if (mSettingViewManager != null) {
			mSettingViewManager.settingVisible(type, ret, rect);
		}
	}

	private void onVisibleChanged(final int type) {
		// Shorthand used by the open*Setting methods, closeSetting and restoreState, with visible
		// true, ret false and no toolbar rect.
		onVisibleChanged(type, true, false, null);
	}

	/**
	 * Setting views are changed on the thread that built this manager: a call from another thread
	 * is posted to mView and runs later, while a call on that thread runs at once. After close has
	 * cleared mView, nothing happens.
	 */
	private void onVisibleChanged(final int type, final boolean visible, final boolean ret, final RectF rect) {
		if (mView != null) {
			Log.d(TAG, "onVisibleChanged type :" + type + ", visible :" + visible + ", toolbarRect :" + rect);
			if (Thread.currentThread().getId() != mThreadId) {
				mView.post(new Runnable() {
					@Override
					public void run() {
						settingVisible(type, visible, ret, rect);
					}
				});
			} else {
				settingVisible(type, visible, ret, rect);
			}
		}
	}

	private void rearrageSettingView(int type, RectF r) {
		if (mSettingViewManager != null) {
			mSettingViewManager.rearrangeSettingView(type, r);
		}
	}

	private void onControlFocusChanged(boolean focus) {
		Log.d(TAG, "onControlFocusChanged " + focus);
		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onControlFocusChanged(focus);
		}
	}

	/**
	 * On focus it creates a fresh WritingTextBox editor for the shape, wires its callbacks to the
	 * engine and the app listener, and adds it to mCanvasLayout. On focus loss it closes the
	 * editor and logs whether the text changed. The app listener hears the focus change in both
	 * cases, after the editor work is done.
	 */
	private void onTextBoxFocusChanged(SpenObjectShape spenobjectShape, boolean focus) {
		Log.d(TAG, "onTextBoxFocusChanged " + focus);

		if (focus) {
			// The text before editing is kept as the baseline for the change check on focus loss;
			// a null shape leaves the previous value in place.
			if (spenobjectShape != null) {
				mTextBoxStr = spenobjectShape.getText();
			}
			mTextBox = new WritingTextBox(mContext);
			mTextBox.setObjectText(spenobjectShape);
			mTextBox.setActionListener(new WritingTextBox.TextBoxActionListener() {
				@Override
				public void onUpdateSettingInfo(SpenSettingTextInfo info) {
					// Sizes reported by the editor are divided by the page ratio before the app
					// sees them, the inverse of what setTextSettingInfo applies.
					convertTextSettingInfo(info, false, true);
					if (mSpenWritingControlListener != null) {
						mSpenWritingControlListener.onTextSpanChanged(info);
					}
				}

				@Override
				public void onCloseControl() {
					Native_closeControl(nativeWriting);
					stopPlayingVideo();
				}
			});

			mTextBox.setContextMenuListener(new WritingTextBox.ContextMenuListener() {
				@Override
				public void onRequestShowContextMenu(ContextMenu menu) {
					if (mSpenWritingControlListener != null) {
						mSpenWritingControlListener.onCreateContextMenu(menu);
					}

					if (mTextBox != null) {
						// Replaces the paste anchor with the editor's popup position, so
						// getPasteLocation uses the spot where this menu opened.
						mContextMenuPos = mTextBox.getDexPopupPos();
					}
				}

				@Override
				public void onRequestShowContextMenu(boolean show, RectF rect) {
					Log.i(TAG, "onRequestShowContextMenu() visible : " + show);
					// Skipped in desktop mode. Menu type 3 marks a text-selection menu, which
					// setScreenSize later re-anchors to the editor's selected rect; hiding resets
					// the type to 0.
					if (!(mContextMenu == null || SpenContext.isDesktopMode())) {
						if (show) {
							mContextMenu.showContextMenu(rect);
							mContextMenu.setMenuType(3);
						} else {
							mContextMenu.hideContextMenu();
							mContextMenu.setMenuType(0);
						}
					}
				}

				@Override
				public boolean isContextMenuShown() {
					return mContextMenu != null && mContextMenu.isShowing();
				}
			});

			mTextBox.setSoftInputListener(new WritingTextBox.SoftInputListener() {
				@Override
				public boolean onShowSoftInput(boolean show) {
					return (mSpenWritingControlListener != null) && mSpenWritingControlListener.onShowSoftInput(show);
				}

				@Override
				public boolean onShowClipboard(boolean show) {
					return (mSpenWritingControlListener != null) && mSpenWritingControlListener.onShowClipboard(show);
				}

				@Override
				public boolean onKeyShortcut(int keyCode, KeyEvent event) {
					return (mSpenWritingControlListener != null)
							&& mSpenWritingControlListener.onKeyShortcut(keyCode, event);
				}

				@Override
				public boolean onPerformContextMenuAction(int id) {
					return (mSpenWritingControlListener != null)
							&& mSpenWritingControlListener.onPerformContextMenuAction(id);
				}
			});

			// The editor is made focusable, focused and given the soft keyboard before it is added
			// to the canvas layout.
			mTextBox.setFocusable(true);
			mTextBox.setClickable(true);
			mTextBox.requestFocus();
			mTextBox.showSoftInput();
			mCanvasLayout.addView(mTextBox);
		} else {

			if (mTextBox != null) {
				// The soft keyboard is hidden before the editor is closed and the reference
				// dropped, so a later focus gain builds a new editor.
				mTextBox.hideSoftInput();
				mTextBox.close();
				mTextBox = null;
			}

			if (spenobjectShape != null) {
				// text box objects and shape objects are logged as different events
				int eventID = (spenobjectShape.getType() == 2) ? 9962 : 9961;

				String editedStr = spenobjectShape.getText();
				// Changed text logs value 1 and unchanged text logs 2. Both strings null counts as
				// unchanged, and exactly one null counts as changed; for example, "abc" edited to
				// "abd" logs 1.
				if ((mTextBoxStr != null) && (editedStr != null)) {
					if (editedStr.compareTo(mTextBoxStr) != 0) {
						SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 1);
					} else {
						SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 2);
					}
				} else if ((mTextBoxStr == null) && (editedStr == null)) {
					SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 2);
				} else {
					SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 1);
				}
			}

			mTextBoxStr = null;
		}

		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onTextBoxFocusChanged(focus);
		}
	}

	// context menu selected pos
	private PointF mContextMenuPos = new PointF();

	/**
	 * Stores the caller's PointF itself, so the later set calls in onContextMenu and setScreenSize
	 * write into that same object.
	 */
	public void setContextMenuPos(PointF point) {
		mContextMenuPos = point;
	}

	/**
	 * Returns false without showing anything in desktop mode or when the app's
	 * onPreCreateActionMode returns true; hiding always returns true. Showing records the rect's
	 * top-left as the paste anchor and sets menu type 2, which setScreenSize re-anchors to the
	 * native control rect.
	 */
	private boolean onContextMenu(boolean visible, float left, float top, float right, float bottom) {
		Log.d(TAG, "onContextMenu visible:" + visible + "   rect = " + left + ", " + top + ", " + right + ", "
				+ bottom);

		if (SpenContext.isDesktopMode()) {
			// the context menu is not used in Desktop mode
			Log.d(TAG, "onContextMenu isDesktopMode : true");
			return false;
		}

		if (!visible) {
			if (mContextMenu != null) {
				mContextMenu.hideContextMenu();
				mContextMenu.setMenuType(0);
			}
			return true;
		}

		if (mSpenWritingControlListener != null && mSpenWritingControlListener.onPreCreateActionMode()) {
			Log.d(TAG, "onContextMenu onPreCreateActionMode returns true.");
			return false;
		}

		mContextMenuPos.set(left, top);
		mContextMenu.showContextMenu(new RectF(left, top, right, bottom));
		mContextMenu.setMenuType(2);
		return true;
	}

	private void onZoom(float x, float y, float zoomRatio) {
		Log.d(TAG, "onZoom deltaX :" + x + ", deltaY :" + y + ", zoomRatio : " + zoomRatio);
		mPan.x = x;
		mPan.y = y;
		// Pan is always stored, but a ratio below Float.MIN_VALUE, that is zero or negative, is
		// ignored; this keeps the divisions by mZoomRatio in getPasteLocation finite.
		if (zoomRatio >= Float.MIN_VALUE) {
			mZoomRatio = zoomRatio;
		}
	}

	private void onLayout(int l, int t) {
		Log.d(TAG, "onLayout width :" + l + ", height :" + t);
	}

	private void onMoreButtonDown(String text) {
		// Null or empty text is logged as an error and never reaches the listener; only the length
		// is logged, not the text.
		if ( (text == null) || text.isEmpty()) {
			Log.e(TAG, "onMoreButtonDown invalid argument");
			return;
		}
		Log.d(TAG,"onMoreButtonDown : textLen = " + text.length());

		if(mSpenWritingControlListener != null){
			mSpenWritingControlListener.onMoreButtonDown(text);
		}
	}

	public void setToolTypeAction(int action) {
		mIsTouched = false;
	}

	/**
	 * A control counts as shown when the engine fills the list with at least one control object;
	 * with no engine it is false.
	 */
	public boolean isControlShown() {
		if (nativeWriting != 0) {
			ArrayList<SpenObjectBase> object = new ArrayList<SpenObjectBase>();
			Native_getControlObject(nativeWriting, object);
			if (object.size() > 0) {
				return true;
			}
		}
		return false;
	}

	public void closeControl() {
		if (nativeWriting != 0) {
			Native_closeControl(nativeWriting);
		}
	}

	public void updateCanvas() {
		Native_updateCanvas(nativeWriting);
	}

	public RectF getDrawnRect() {
		return Native_getSelectedRect(nativeWriting);
	}
	
	public void appendText(String text) {
		// Acts only while a text-box editor is open; appendTextObject covers the case without one.
		if (mTextBox != null) {
			mTextBox.appendText(text);
		}
	}
	
	public void removeText() {
		if (mTextBox != null) {
			mTextBox.removeText();
		}
	}

	public String getSelectedText() {
		// Null when no text-box editor is open.
		return (mTextBox != null) ? mTextBox.getText(true) : null;
	}

	public void selectAllText() {
		if (mTextBox != null) {
			mTextBox.selectAll();
			mTextBox.update();
		}
	}

	public boolean canSelectAllText() {
		return (mTextBox != null) && mTextBox.canSelectAllText();
	}

	/**
	 * Rescales a font size between editor and engine units in place. With convertByRatio the ratio
	 * is page width / 360, otherwise 3. The result is rounded to a whole number.
	 */
	private void convertTextSettingInfo(SpenSettingTextInfo textInfo, boolean pixelToDp, boolean convertByRatio) {
		Log.i(TAG, "info.size: " + textInfo.size + ", toPixel: " + pixelToDp + ", usePageDoc: " + convertByRatio);

		if (textInfo != null) {
			// The default of 3 is used only when convertByRatio is false; with it, a page 1440
			// wide gives a ratio of 4.
			float ratio = 3.0f;

			 // 1:3  converting ratio
			if (convertByRatio) {
				SpenPageDoc pageDoc = getPageDoc();
				if (pageDoc != null) {
					ratio = pageDoc.getWidth() / 360.0f;
				} else {
					// Without a page document the method returns early, leaving the size untouched
					// and unrounded.
					return;
				}
			}

			// When the flag is true the size is multiplied, for example 10 * 4 = 40. When it is
			// false only positive sizes are divided, so 0 or a negative size passes through.
			if (pixelToDp) {
				textInfo.size = textInfo.size * ratio;
			} else {
				if (textInfo.size > 0) {
					textInfo.size = textInfo.size / ratio;
				}
			}

			// Rounds half up for non-negative sizes: 10.5 becomes 11 and 10.4 becomes 10.
			textInfo.size = (int)(textInfo.size + 0.5);
		}
	}

	public void setTextSettingInfo(SpenSettingTextInfo textInfo, SpenWritingControl.TextSpanType type) {
		// The size is multiplied by the page ratio before it reaches the editor, the reverse of
		// the division in onUpdateSettingInfo.
		convertTextSettingInfo(textInfo, true, true);
		if (mTextBox != null) {
			mTextBox.setTextSettingInfo(textInfo, type);
		}
	}

	/**
	 * Turns the context-menu anchor from screen into page coordinates by subtracting the engine's
	 * start position and dividing by zoom. For example, anchor (500, 300), start (100, 50) and
	 * zoom 2 give (200, 125). Null when there is no page document or no anchor.
	 */
	public PointF getPasteLocation() {
		PointF ret = null;
		SpenPageDoc spenPageDoc = Native_getPageDoc(nativeWriting);
		if (spenPageDoc != null && mContextMenuPos != null) {
			PointF startPos = Native_getStartPos(nativeWriting);
			ret = new PointF(mContextMenuPos.x, mContextMenuPos.y);
			ret.offset(-startPos.x, -startPos.y);
			ret.x /= mZoomRatio;
			ret.y /= mZoomRatio;
		}
		return ret;
	}

	public void stopActionMode() {
		// Hides a showing context menu, then collapses any text selection to its end so the editor
		// leaves selection mode.
		if ( (mContextMenu != null) && mContextMenu.isShowing()) {
			mContextMenu.hideContextMenu();
		}

		if ( mTextBox != null) {
			// to cancel long-press selection
			int end = mTextBox.getSelectionEnd();
			mTextBox.setSelection(end, end);
			mTextBox.update();
		}
	}

	/**
	 * Returns false when the engine is gone, the object has no VideoPath extra, the file does not
	 * exist, or the player will not start; true only once playback has started.
	 */
	public boolean playVideo(final SpenObjectBase objectBase) {
		if (nativeWriting == 0) {
			return false;
		}

		final String iFilePath = objectBase.getExtraDataString("VideoPath");

		if (iFilePath == null || iFilePath.isEmpty()) {
			Log.d(TAG, "playVideo : Invalid file path");
			return false;
		}

		File file = new File(iFilePath);

		Log.d(TAG, "playVideo : Video path = " + iFilePath);
		if (!file.exists()) {
			Log.d(TAG, "playVideo : File does not exist");
			return false;
		}

		if (mObjectRuntimeVideo == null) {
			// The player is created once, inside mView's parent, and reused for later objects
			// until close.
			mObjectRuntimeVideo = new WritingObjectRuntimeVideo(mContext, (ViewGroup) mView.getParent());
		}

		// The object's page rect is mapped to screen space so the engine can bring it on screen;
		// the start position is read after that call, so it reflects whatever the engine did
		// there.
		RectF rect = getRelativeRect(objectBase.getRect());

		Native_moveIntoScreen(nativeWriting, rect);
		PointF point = Native_getStartPos(nativeWriting);
		mObjectRuntimeVideo.setPosition(mPan, mZoomRatio, point);

		// The listener is replaced on each call. When playback completes and the engine is still
		// alive, the object is selected again on the page.
		mObjectRuntimeVideo.setActionListener(new WritingObjectRuntimeVideo.ActionListener() {
			@Override
			public void onUpdate() {
				updateCanvas();
			}

			@Override
			public void onCloseControl() {
				if (nativeWriting != 0) {
					Native_closeControl(nativeWriting);
				}
			}

			@Override
			public void onCompleted() {
				if (nativeWriting != 0) {
					SpenPageDoc pageDoc = Native_getPageDoc(nativeWriting);
					if ( (pageDoc != null) && (objectBase != null)) {
						pageDoc.selectObject(objectBase);
					}
				}
			}
		});

		if (!mObjectRuntimeVideo.start(objectBase)) {
			Log.d(TAG, "playVideo : Failed to start the video");
			return false;
		}
		return true;
	}

	private void stopPlayingVideo() {
		// Stops only a video that is actually playing; with no player or a stopped one this does
		// nothing.
		if (mObjectRuntimeVideo != null && mObjectRuntimeVideo.isPlay()) {
			mObjectRuntimeVideo.stop();
		}
	}

	/**
	 * get selected area
	 * 
	 * @return selected area
	 */
	public ThumbnailInfo getSelectedData() {
		// A null or empty selection rect returns info whose thumbnail and list are null. Otherwise
		// the bitmap size truncates the rect, for example 120.7 x 40.2 gives 120 x 40. It starts
		// fully transparent before the engine draws the selection and fills the object list.
		ThumbnailInfo result = new ThumbnailInfo();

		if (nativeWriting != 0) {
			result.drawnRect = Native_getSelectedRect(nativeWriting);
			Log.d(TAG, "getSelectedData() rect : " + result.drawnRect);
			if (result.drawnRect != null && !result.drawnRect.isEmpty()) {
				result.thumbnail = Bitmap.createBitmap((int) result.drawnRect.width(), (int) result.drawnRect.height(),
						Bitmap.Config.ARGB_8888);
				result.thumbnail.eraseColor(0);

				result.objectList = new ArrayList<SpenObjectBase>();

				Native_getSelectedData(nativeWriting, result.thumbnail, result.objectList, result.drawnRect);
			}
		}
		return result;
	}

	private boolean isWritingDrawing() {
		// is already writing
		return nativeWriting != 0 && Native_isWritingDrawing(nativeWriting);
	}

	public boolean isWritingTextBoxFocused() {
		// True only while an editor exists and holds view focus.
		return mTextBox != null && mTextBox.isFocused();
	}

	public void registerPensoundSolution() {
		if (mPenEffect != null) {
			// Turns on haptic pen feedback through the pen effect; unregisterPensoundSolution
			// turns it off.
			mPenEffect.setHapticEnabled(true);
		}
	}

	public void unregisterPensoundSolution() {
		if (mPenEffect != null) {
			mPenEffect.setHapticEnabled(false);
		}
	}

	/**
	 * Only stylus events affect boosting: a down acquires the DVFS boost and logs how long that
	 * took, and an up releases it. It compares getAction(), so events carrying a pointer index,
	 * such as a second finger, match neither branch.
	 */
	public void onPreTouchEvent(MotionEvent event) {

		// boosting - started just before drawing. 
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mDvfsManager != null) {
					long before = SystemClock.uptimeMillis();
					mDvfsManager.acquire(1);
					Log.d(TAG, "PenLatency::dvfs acquire time:" + (SystemClock.uptimeMillis() - before));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mDvfsManager != null) {
					mDvfsManager.release();
				}
			}
		}
	}

	/**
	 * The order of steps matters. writingAction is read from the engine before any handling, the
	 * down branch resets per-gesture state, and the up or cancel branch finishes the gesture. Only
	 * after that is the event added to the touch path and pen effect, and only when the engine
	 * reports drawing.
	 */
	public void onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int writingAction = Native_getAction(nativeWriting);

		mAction = action;

		// Trigger Pen Effect
		if (action == MotionEvent.ACTION_DOWN) {
			// A tap while a menu is showing, with no text editor and nothing selected on the page,
			// closes the control and hides the menu.
			if (mContextMenu != null && mContextMenu.isShowing() && mTextBox == null) {
				SpenPageDoc spenPageDoc = getPageDoc();
				if (spenPageDoc != null) {
					ArrayList<SpenObjectBase> objectBases = spenPageDoc.getSelectedObject();
					if (objectBases == null || objectBases.size() == 0) {
						Native_closeControl(nativeWriting);
						mContextMenu.hideContextMenu();
					}
				}
			}

			// Any playing video stops as soon as a new gesture begins.
			stopPlayingVideo();

			// The path restarts at every down; isSkippedLongpress measures its length for the
			// current gesture.
			mTouchPath.rewind();
			mTouchPath.moveTo(event.getX(), event.getY());
			mIsMultiTouch = false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			mIsMultiTouch = true;
		}


		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mSpenWritingControlListener != null) {
				mSpenWritingControlListener.onDrawing(action);
			}

			// On the first finished gesture after setFocus(true) that followed drawing, pen
			// settings are logged once, provided this tool type's action is 2, the value isPenMode
			// treats as pen. mIsFirstWriting then blocks repeats until focus is set again.
			if (mIsTouched && !mIsFirstWriting) {
				if (mSettingViewManager != null) {
					if (mSettingViewManager.getToolTypeAction(event.getToolType(0)) == 2) {
						mSettingViewManager.updateGSIMLoggingPenSettingInfo();
					}
				}

				mIsFirstWriting = true;
				mIsTouched = true;
			}
			mIsMultiTouch = false;
		}

		if (isWritingDrawing()) {
			// The down event reaches onDrawing only here, when the engine is drawing; up and
			// cancel were already reported above whatever the engine state.
			if (action == MotionEvent.ACTION_DOWN && mSpenWritingControlListener != null) {
				mSpenWritingControlListener.onDrawing(action);
			}

			mTouchPath.lineTo(event.getX(), event.getY());
			mIsTouched = true;

			// Ignore pen effect in multi-touch (ACTION_POINTER_DOWN)
			if (mPenEffect != null && !mIsMultiTouch) {
				mPenEffect.onTouchEvent(event, writingAction);
			}
		}
	}

	public void setScreenSize(int w, int h) {
		// Passes the new size to the pen effect, then after 100 ms re-anchors any showing context
		// menu and any playing video.
		Log.d(TAG, "setScreenSize w:" + w + " h:" + h);
		if (mPenEffect != null) {
			mPenEffect.setScreenSize(w, h, 0, 0);
		}

		// After 100 ms a still-visible menu is re-anchored. Type 2 uses the native control rect,
		// and type 3 uses the editor's selection rect, giving up if there is none. Any other type
		// keeps its content rect, and its top-left becomes the new paste anchor.
		if (mContextMenu != null && mContextMenu.isShowing()) {
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mContextMenu != null) {
						RectF rect = mContextMenu.getContentRect();
						int type = mContextMenu.getMenuType();
						if (type == 2) {
							rect = Native_getControlRect(nativeWriting);
						} else if (type == 3 && mTextBox != null) {
							rect = mTextBox.getSelectedRect();
							if (rect == null) {
								return;
							}
						}

						mContextMenuPos.set(rect.left, rect.top);
						mContextMenu.setContentRect(rect);
					}
				}
			}, 100);
		}

		// A playing video is placed again with the current pan, zoom and start position after the
		// same 100 ms delay.
		if (mObjectRuntimeVideo != null && mObjectRuntimeVideo.isPlay()) {
			if (nativeWriting != 0) {
				mView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mObjectRuntimeVideo.setPosition(mPan, mZoomRatio,
								Native_getStartPos(nativeWriting));
						mObjectRuntimeVideo.updateRect();
					}
				}, 100);
			}
		}
	}

	public void setFocus(boolean focus) {
		// Gaining focus re-arms the one-time pen-setting log in onTouchEvent; losing focus also
		// disables isSkippedLongpress.
		mIsFocused = focus;
		if (mIsFocused) {
			mIsFirstWriting = false;
		}
	}

	public boolean isFocused() {
		return mIsFocused;
	}

	/**
	 * Returns whether the spuit, or the pen, remover or selection setting, was open, and in every
	 * case hides settings by sending type 0. Requires the setting manager, so it must run before
	 * close.
	 */
	public boolean closeSetting() {
		boolean ret = false;
		if (mSettingViewManager.isColorSpuitShown()) {
			ret = true;
		}

		if (mSettingViewManager.isPenSettingViewShown() || mSettingViewManager.isRemoverSettingViewShown()
				|| mSettingViewManager.isSelectionSettingViewShown()) {
			ret = true;
		}

		onVisibleChanged(0);
		return ret;
	}

	private void onColorPicker(final int color) {
		if (mSettingViewManager != null) {
			mSettingViewManager.setColorPicker(color);
		}
	}

	public SpenPageDoc getPageDoc() {
		return Native_getPageDoc(nativeWriting);
	}

	/**
	 * Ids stored in slot [0] by saveState; getTypeById maps any unknown id to NONE, so
	 * restoreState then reopens nothing.
	 */
	enum SaveInstanceState {
		NONE(0),
		SETTING_PEN(1),
		SETTING_REMOVER(2),
		SETTING_SELECTION(3),
		SETTING_COLORPICKER_POPUP(4),
		SETTING_COLORPICKER_SPOID(5),
		ZOOMPAD(6);

		private int mId;

		SaveInstanceState(int id) {
			this.mId = id;
		}

		public int getId() {
			return mId;
		}

		public static SaveInstanceState getTypeById(int id) {
			for (SaveInstanceState type: values()) {
				if (type.getId() == id) {
					return type;
				}
			}
			return NONE;
		}
	}

	/**
	 * Builds the integer list that restoreState reads back: state id, native action, control
	 * count, then page indices of the control objects. An empty text box uses the marker form
	 * instead.
	 */
	public ArrayList<Integer> saveState() {

		SaveInstanceState type = SaveInstanceState.NONE;

		// Later checks win. For example, with the pen setting and the spuit both open,
		// SETTING_COLORPICKER_SPOID is saved, and an open easy writing pad then overrides every
		// setting.
		if (mSettingViewManager != null) {
			if (mSettingViewManager.isPenSettingViewShown()) {
				type = SaveInstanceState.SETTING_PEN;
			}

			if (mSettingViewManager.isRemoverSettingViewShown()) {
				type = SaveInstanceState.SETTING_REMOVER;
			}

			if (mSettingViewManager.isSelectionSettingViewShown()) {
				type = SaveInstanceState.SETTING_SELECTION;
			}

			if (mSettingViewManager.isColorPickerPopupShown()) {
				type = SaveInstanceState.SETTING_COLORPICKER_POPUP;
			}

			if (mSettingViewManager.isColorSpuitShown()) {
				type = SaveInstanceState.SETTING_COLORPICKER_SPOID;
			}
		}

		if (Native_isEasyWritingPadEnabled(nativeWriting)) {
			Log.d(TAG, "Native_isEasyWritingPadEnabled() = true");

			type = SaveInstanceState.ZOOMPAD;
		} else {
			Log.d(TAG, "Native_isEasyWritingPadEnabled() = false");
		}

		// Each add uses an index equal to the list's current size, so the values are appended in
		// slot order.
		ArrayList<Integer> ret = new ArrayList<Integer>();

		// 0 : type(setting or zoomPad)
		ret.add(RESTORE_ID, type.getId());

		// 1 : current action
		ret.add(RESTORE_ACTION, Native_getAction(nativeWriting));

		// 2 : control object
		SpenPageDoc pageDoc = getPageDoc();
		if (pageDoc != null) {
			ArrayList<SpenObjectBase> objectList = new ArrayList<SpenObjectBase>();
			Native_getControlObject(nativeWriting, objectList);
			int size = objectList.size();
			// With 100 or more control objects the count is stored as 0, so restoreState selects
			// nothing.
			if (size < 100) { // only few objects
				ret.add(RESTORE_CONTROL, size);
				if (objectList.size() > 0) {
					// A single type-2 object, cast to a text box, that has no hint, no template
					// and empty text is saved as the marker plus its top, for example [1, 2, 1,
					// -444, 250]. It returns early because there is no object index to restore.
					if (size == 1) {
						SpenObjectBase object = objectList.get(0);
						if (object.getType() == 2) {
							SpenObjectTextBox textBox = (SpenObjectTextBox) object;
							if (!(textBox.isHintTextEnabled() || textBox.getTemplateProperty())
									&& TextUtils.isEmpty(textBox.getText())) {
								Log.d(TAG, "saveState empty textbox");
								ret.add(RESTORE_EMPTH_TEXTBOX);
								ret.add((int) textBox.getRect().top);
								return ret;
							}
						}
					}

					// If getObjectIndex throws, the indices added so far are dropped and the count
					// at [2] is stored as 0, so restoreState selects nothing.
					try {
						// 3.. : objects
						int index = 1;
						for (SpenObjectBase spenObjectBase : objectList) {
							ret.add(RESTORE_CONTROL + index, pageDoc.getObjectIndex(spenObjectBase));
							index++;
						}
					} catch (Exception e) {
						Log.e(TAG, "saveState", e);
						ret.subList(RESTORE_CONTROL + 1, ret.size()).clear();
						ret.set(RESTORE_CONTROL, 0);
					}
				}
			} else {
				ret.add(RESTORE_CONTROL, 0);
			}
		} else {
			ret.add(RESTORE_CONTROL, 0);
		}

		return ret;
	}

	/**
	 * Expects a list in saveState's layout. It reopens the saved setting, where ZOOMPAD and NONE
	 * reopen nothing, then restores the native action, then rebuilds the control. The
	 * empty-text-box marker makes a control at the saved top; otherwise the saved indices are
	 * looked up and selected together.
	 */
	public void restoreState(ArrayList<Integer> restoreList) {
		if (restoreList != null) {
			SaveInstanceState type = SaveInstanceState.getTypeById(restoreList.get(RESTORE_ID));
			int count = 0;

			switch (type) {
			case SETTING_PEN:
				onVisibleChanged(1);
				break;
			case SETTING_REMOVER:
				onVisibleChanged(2);
				break;
			case SETTING_SELECTION:
				onVisibleChanged(3);
				break;
			case SETTING_COLORPICKER_POPUP:
				if (mSettingViewManager != null) {
					mSettingViewManager.showColorPickerPopup();
				}
				break;
			case SETTING_COLORPICKER_SPOID:
				if (mSettingViewManager != null) {
					mSettingViewManager.showColorSpuit();
				}
				break;
			default:
				break;
			}


			Native_setAction(nativeWriting, restoreList.get(RESTORE_ACTION));

			SpenPageDoc pageDoc = getPageDoc();
			if (pageDoc != null) {
				count = restoreList.get(RESTORE_CONTROL);
				ArrayList<SpenObjectBase> objecList = new ArrayList<SpenObjectBase>();
				// The loop starts at 1 to skip the count slot. For [1, 2, 1, -444, 250] the first
				// id read is -444, so focusY comes from slot 4, giving 250.
				for (int i = 1; i <= count; ++i) {
					int id = restoreList.get(RESTORE_CONTROL + i);

					if (id == RESTORE_EMPTH_TEXTBOX) {
						float focusY = (float) restoreList.get(RESTORE_CONTROL + 2);
						Native_makeControl(nativeWriting, focusY);

						Log.d(TAG, "restoreState empty textbox");
						return;
					}

					SpenObjectBase object = pageDoc.getObject(id);
					objecList.add(object);
				}

				if (objecList.size() > 0) {
					pageDoc.selectObject(objecList);
					// A control is made only when at least one object was looked up, with focusY 0
					// since no text position applies.
					Native_makeControl(nativeWriting, 0.0f);
				}
			}
		}
	}

	// Shows a toast when heavy lines cannot be erased
	private void onShowRemoverMessage() {
		Log.d(TAG, "onShowRemoverMessage");
		// The previous toast is cancelled first, so repeated failed erases show one current
		// message instead of a queue.
		if (mRemoverToastMessage != null) {
			mRemoverToastMessage.cancel();
		}
		mRemoverToastMessage = Toast.makeText(mContext,
				mContext.getResources().getString(R.string.pen_string_unable_to_erase_heavy_lines),
				Toast.LENGTH_SHORT);
		mRemoverToastMessage.show();
	}

	/**
	 * Polls history updates in the background while the touch keeps moving. Each pass runs
	 * Native_updateHistory on the UI thread and blocks until it returns, then sleeps 300 ms if it
	 * returned true and 100 ms otherwise. It stops once onTouchEvent records any other action, and
	 * returns at once if the action is not a move at start.
	 */
	class UndoRedoTask extends AsyncTask<Integer, Void, Boolean> {

		/**
		 * Written by the UI-thread runnable and read by the worker after startOnUiAndWait returns;
		 * it is reset each pass so a stale true cannot carry over.
		 */
		private boolean mIsScroll = false;
		@SuppressWarnings("unused")
		private Handler mHandler;

		@Override
		protected Boolean doInBackground(final Integer... params) {
			Log.d(TAG, "UndoRedoTask doInBackground : " + params[0]);
			final int type = params[0];

			// keeps updating the history while the touch is moving
			while (mAction == MotionEvent.ACTION_MOVE) {
				mIsScroll = false;
				BlockingOnUIRunnable runnable = new BlockingOnUIRunnable(mView, new BlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						mIsScroll = Native_updateHistory(nativeWriting, type);
					}
				});
				runnable.startOnUiAndWait();
				Log.d(TAG, "UndoRedoTask doInBackground : " + mIsScroll);

				if (mIsScroll) {
					SystemClock.sleep(300);
				} else {
					//time for updating canvas
					SystemClock.sleep(100);
				}
			}
			return true;
		}
	}

	public void setComposerActionListener(SpenActionListener listener) {
		mComposerActionListener = listener;
	}

	/**
	 * Synchronized; with a composer listener it calls zoomIn when visible is true and zoomOut
	 * otherwise.
	 */
	private synchronized void onZoomInOut(boolean visible) {
		Log.d(TAG, "onZoomInOut : " + visible);
		if(mComposerActionListener != null){
			if(visible) {
				mComposerActionListener.zoomIn();
			} else {
				mComposerActionListener.zoomOut();
			}
		}
	}

	/**
	 * Collects link-like spans in text and returns a hypertext type only when exactly one span is
	 * found, writing its range into point. Null or empty text returns 0.
	 */
	private int checkHyperText(String text, Point point) {
		if (text == null || text.isEmpty()) {
			return 0;
		}

		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		ArrayList<SpenTextSpan> list = new ArrayList<SpenTextSpan>();

		// web urls, e-mail and map addresses
		CustomLinkify.addLinks(sp, 
				Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES, list);

		// Remove all URL spans from the text
		URLSpan[] old = sp.getSpans(0, sp.length(), URLSpan.class);
		// Any URLSpan left on the builder is removed, so the loop below, which turns every URLSpan
		// into hypertext type 3, sees only the phone matches.
		for (int i = old.length - 1; i >= 0; --i) {
			sp.removeSpan(old[i]);
		}

		// Phone numbers
		Linkify.MatchFilter phoneFilter = new Linkify.MatchFilter() {
			@Override
			public boolean acceptMatch(CharSequence s, int start, int end) {
				// filter if phone number is too short
				return (end > (start + 6));
			}
		};

		// Phone matches must be at least 7 characters long, so a 6-character match is rejected by
		// the filter.
		Linkify.addLinks(sp, Patterns.PHONE, "tel:", phoneFilter, null);

		URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int start = sp.getSpanStart(urlSpan);
			int end = sp.getSpanEnd(urlSpan);
			// Each phone URLSpan becomes a SpenTextSpan of hypertext type 3 over the same start
			// and end.
			SpenTextSpan textSpan = new SpenTextSpan(16, start, end, 2);
			textSpan.setHypertextType(3);
			list.add(textSpan);
		}

		// Date and time spans are appended to the same list, so they count toward the single-span
		// test below.
		DateTimeLinkify.addLinks(sp, 16, mContext, list);

		for (SpenTextSpan span : list) {
			Log.d(TAG, "hyperType:" + span.getHypertextType() + ", dateType:" + span.getDateTimeType()
					+ ", [" + span.getStart() + "~" + span.getEnd() + "]");
		}

		// Exactly one span writes its start and end into point.x and point.y and returns its type;
		// no span or several spans return 0 and leave point unchanged.
		if (list.size() == 1) {
			SpenTextSpan span = list.get(0);
			point.x = span.getStart();
			point.y = span.getEnd();
			return span.getHypertextType();
		}

		return 0;
	}

	public void setSpenOnlyMode(boolean enable) {
		if (nativeWriting != 0) {
			Native_setPenOnlyMode(nativeWriting, enable);
		}
	}

	public boolean isSpenOnlyMode() {
		return nativeWriting != 0 && Native_isPenOnlyMode(nativeWriting);
	}

	/**
	 * Maps a page rect to screen space by subtracting pan and multiplying by zoom. For example,
	 * left 300 with pan.x 100 and zoom 2 gives 400.
	 */
	private RectF getRelativeRect(RectF rect) {
		RectF rectF = new RectF();
		rectF.left = (rect.left - mPan.x) * mZoomRatio;
		rectF.top = (rect.top - mPan.y) * mZoomRatio;
		rectF.right = (rect.right - mPan.x) * mZoomRatio;
		rectF.bottom = (rect.bottom - mPan.y) * mZoomRatio;
		return rectF;
	}

	public void setRichCanvasEnabled(boolean enable) {
		if (nativeWriting != 0) {
			Native_setRichCanvasEnabled(nativeWriting, enable);
		}
	}

	public void setShapeRecognitionEnabled(boolean enable) {
		if (nativeWriting != 0) {
			Native_setShapeRecognitionEnabled(nativeWriting, enable);
		}
	}

	private boolean onVisibleImageSheet(boolean visible) {
		// Returns false when no composer listener is set; otherwise it returns whatever the
		// listener reports.
		Log.d(TAG, "onVisibleImageSheet : " + visible);

		boolean ret = false;
		if (mComposerActionListener != null) {
			ret = mComposerActionListener.onVisibleImageSheet(visible);
		}
		return ret;
	}

	public void appendTextObject(String text) {
		if (nativeWriting != 0) {
			// With an editor open the text goes into it; otherwise the engine appends a new text
			// object.
			if (mTextBox != null) {
				appendText(text);
			} else {
				Native_appendTextObject(nativeWriting, text);
			}
		}
	}

	public void appendImageObject(String imagePath) {
		if (nativeWriting != 0) {
			Native_appendImageObject(nativeWriting, imagePath);
		}
	}

	public void stopTouch(boolean cancelStroke) {
		if (nativeWriting != 0) {
			Native_stopTouch(nativeWriting, cancelStroke);
		}
	}

	/**
	 * Starts a new UndoRedoTask on every call; the field is overwritten and the earlier task is
	 * not cancelled.
	 */
	private void onStartUpdateHistory(int ref) {
		Log.d(TAG, "onStartUpdateHistory : " + ref);
		mUndoRedoTask = new UndoRedoTask();
		mUndoRedoTask.execute(ref);
	}

	/**
	 * Types 6 to 9 pick the pen, eraser, selection or color-picker hover icon, built from the
	 * current settings; any other type goes to the control hover icon lookup. Requires the pen
	 * effect and setting manager, so it must run before close.
	 */
	public PointerIcon getPointerIcon(int type) {
		PointerIcon pointerIcon = null;
		switch (type) {
		case 6:
			pointerIcon = mPenEffect.getPenHoverIcon(mSettingViewManager.getPenSettingInfo());
			break;
		case 7:
			pointerIcon = mPenEffect.getEraserHoverIcon(mSettingViewManager.getRemoverSettingInfo());
			break;
		case 8:
			pointerIcon = mPenEffect.getSelectionHoverIcon(mSettingViewManager.getSelectionSettingInfo());
			break;
		case 9:
			pointerIcon = mPenEffect.getColorPickerHoverIcon();
			break;
		default:
			pointerIcon = mPenEffect.getControlHoverIcon(type);
			break;
		}
		return pointerIcon;
	}

	/**
	 * Same type mapping as getPointerIcon, returning a drawable instead of a PointerIcon.
	 */
	public Drawable getPointerDrawble(int type) {
		Drawable pointerDrawable = null;
		switch (type) {
		case 6:
			pointerDrawable = mPenEffect.getPenHoverDrawable(mSettingViewManager.getPenSettingInfo());
			break;
		case 7:
			pointerDrawable = mPenEffect.getEraserHoverDrawable(mSettingViewManager.getRemoverSettingInfo());
			break;
		case 8:
			pointerDrawable = mPenEffect.getSelectionHoverDrawable(mSettingViewManager.getSelectionSettingInfo());
			break;
		case 9:
			pointerDrawable = mPenEffect.getColorPickerHoverDrawable();
			break;
		default:
			pointerDrawable = mPenEffect.getControlHoverDrawable(type);
			break;
		}
		return pointerDrawable;
	}

	public void setToolbarVisible(boolean visible) {
		if (nativeWriting != 0) {
			Native_setToolbarVisible(nativeWriting, visible);
		}
	}

	// ================================= UNDO / REDO ========================================

	public void undo() {
		// Any open control is closed before the history step is applied; redo does the same.
		if (nativeWriting != 0) {
			Native_closeControl(nativeWriting);
			Native_undo(nativeWriting);
		}
	}

	public void redo() {
		if (nativeWriting != 0) {
			Native_closeControl(nativeWriting);
			Native_redo(nativeWriting);
		}
	}

	public boolean isUndoable() {
		return nativeWriting != 0 && Native_isUndoable(nativeWriting);
	}

	public boolean isRedoable() {
		return nativeWriting != 0 && Native_isRedoable(nativeWriting);
	}

	public boolean isTouchedAfterPenSetting() {
		// Stays true from drawing until the pen settings or a tool-type action change.
		return mIsTouched;
	}

	private void onShowCalculationPopup(int actionLinkIndex, String resultString) {
		Log.d(TAG, "onShowCalculationPopup index : " + actionLinkIndex + ", text : " + resultString);
		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onShowCalculationPopup(actionLinkIndex, resultString);
		}
	}

	public void applyToCalculation(int actionLinkIndex) {
		Log.d(TAG, "applyToCalculation index : " + actionLinkIndex);
		if (nativeWriting != 0) {
			// Applies the calculation result; cancelToCalculation makes the same engine call with
			// isCancel true.
			Native_applyToCalculation(nativeWriting, actionLinkIndex, false);
		}
	}

	public void cancelToCalculation(int actionLinkIndex) {
		Log.d(TAG, "cancelToCalculation index : " + actionLinkIndex);
		if (nativeWriting != 0) {
			Native_applyToCalculation(nativeWriting, actionLinkIndex, true);
		}
	}

	/**
	 * When focused, returns true if the current gesture's path is longer than mMinStrokeLength.
	 * For example, a 45 px stroke against a 30 px threshold skips the long press, while a 10 px
	 * wobble does not; unfocused it always returns false.
	 */
	public boolean isSkippedLongpress() {
		boolean skipLongPress = false;
		if (mIsFocused) {
			mTouchMeasure.setPath(mTouchPath, false);
			Log.d(TAG, "mTouchMeasure.getLength() : " + mTouchMeasure.getLength() + ", mMinStrokeLength : " + mMinStrokeLength);
			if (mTouchMeasure.getLength() > mMinStrokeLength) {
				skipLongPress = true;
			}
		}
		return skipLongPress;
	}

	public boolean isUseEdgeEffect() {
		return nativeWriting != 0 && Native_isUseEdgeEffect(nativeWriting);
	}

	public void requestShapeRecognition() {
		if (nativeWriting != 0) {
			Native_requestShapeRecognition(nativeWriting);
		}
	}

	public void setActionLinkEnabled(boolean enable) {
		if (nativeWriting != 0) {
			// The cached flag changes only while the engine is live, so after close the getter
			// keeps its last value.
			mIsActionLinkEnabled = enable;
			Native_setActionLinkEnabled(nativeWriting, enable);
		}
	}

	public boolean isActionLinkEnabled() {
		return mIsActionLinkEnabled;
	}

	public void setEasyWritingPadEnabled(boolean enable) {
		if (nativeWriting != 0) {
			// Toggles the feature itself, unlike openEasyWritingPad, which opens the pad; the
			// getter returns this cached flag, not the engine's state.
			mIsEasyWritingPadEnabled = enable;
			Native_setEasyWritingPadFeatureEnabled(nativeWriting, enable);
		}
	}

	public boolean isEasyWritingPadEnabled() {
		return mIsEasyWritingPadEnabled;
	}

	private void onTextRecognition(SpenContentBase content) {
		if (mComposerActionListener != null) {
			mComposerActionListener.onTextRecognition((SpenContentHandWriting) content);
		}
	}

	public boolean isPenMode() {
		// 2 is the action setPenMode writes; isSelectionMode and isEraserMode check 6 and 4, the
		// values their setters write.
		return nativeWriting != 0 && Native_getAction(nativeWriting) == 2;
	}

	public void setPenMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 2);
		}
	}

	public boolean isSelectionMode() {
		return nativeWriting != 0 && Native_getAction(nativeWriting) == 6;
	}

	public void setSelectionMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 6);
		}
	}

	public boolean isSelectionPossible() {
		return true;
	}

	public void openSelectionSetting() {
		onVisibleChanged(3);
	}

	public boolean isEraserMode() {
		return nativeWriting != 0 && Native_getAction(nativeWriting) == 4;
	}

	public void setEraserMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 4);
		}
	}

	public boolean isEraserPossible() {
		return true;
	}

	public void deleteAll() {
		if (nativeWriting != 0) {
			Native_clearAll(nativeWriting);
		}
	}

	public void openPenSetting() {
		onVisibleChanged(1);
	}

	public void openEraserSetting() {
		onVisibleChanged(2);
	}

	public void openColorPicker() {
		onVisibleChanged(4);
	}

	public void openSpuit() {
		onVisibleChanged(5);
	}

	public void openEasyWritingPad() {
		if (nativeWriting != 0) {
			// Opens the pad in the engine, where saveState reads it back through
			// Native_isEasyWritingPadEnabled and then saves ZOOMPAD.
			Native_setEasyWritingPadEnabled(nativeWriting, true);
		}
	}

	public void closeEasyWritingPad() {
		if (nativeWriting != 0) {
			Native_setEasyWritingPadEnabled(nativeWriting, false);
		}
	}

	public boolean isEasyWritingPadOpened() {
		return nativeWriting != 0 && Native_isEasyWritingPadEnabled(nativeWriting);
	}

	private void onChangeGuideTextVisible() {
		// Stores the guide text as hidden; the constructor reads this on the next creation. apply
		// writes the file asynchronously.
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(KEY_EASYWRITINGPAD_GUIDE_TEXT, false);
			editor.apply();
		}
	}

	public int getImageObjectCount() {
		// Counts page objects through getObjectCount(4, true); 0 when there is no engine or page
		// document.
		int ret = 0;
		if (nativeWriting != 0) {
			SpenPageDoc pageDoc = getPageDoc();
			if (pageDoc != null) {
				ret = pageDoc.getObjectCount(4, true);
			}
		}
		return ret;
	}

	/**
	 * Result of getSelectedData. The rect is set whenever the engine is live, but the thumbnail
	 * and list stay null when the selection rect is null or empty.
	 */
	public class ThumbnailInfo {
		public Bitmap thumbnail;
		public RectF drawnRect;
		public ArrayList<SpenObjectBase> objectList;
	}
}
