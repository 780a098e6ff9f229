/*
 * Keeps an Android Editable in step with one SpenContentText of a SpenSDoc, so the soft keyboard
 * and hardware keys can edit document text. setDocument registers document listeners, and
 * setContent picks the content to mirror. initEditable then rebuilds the buffer, key listener,
 * input connection, change watcher and input filters, in that order. ChangeWatcher sits on the
 * buffer as a span and turns each buffer edit into insert, replace or remove calls on the content,
 * then syncs the document cursor; it also copies composing and background spans across. Three
 * Handler subclasses, bound to the constructing thread's Looper, delay IME restarts and selection
 * updates and time the Delete/Back key window.
 */
package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SpenInputManager {

	/**
	 * Posts delayed and immediate IME restart and selection-update messages; close() nulls it, and
	 * initEditable returns early when it is null.
	 */
	private InputManagerHandler              mInputManager;
	/**
	 * Timer that clears mIsBlockSelection and copies the document selection back into the buffer
	 * when it fires.
	 */
	private BlockHandler                     mBlockHandler;
	/**
	 * Stays "pressed" while Delete/Back events arrive less than 200 ms apart; setContent reads it
	 * to avoid restarting the IME mid-deletion.
	 */
	private KeyLongPressDetector             mDelKeyLongPressDetector;
	/**
	 * Content currently mirrored in mEditable; null means nothing is editable, and most handlers
	 * return early on it.
	 */
	private SpenContentText                   mObjectText;
	private SpenSDoc                         mSdoc;
	/**
	 * Buffer handed to the IME; created once in initEditable and then reused, being cleared and
	 * refilled on every rebuild.
	 */
	private Editable                         mEditable;
	private SpenInputConnection             mInputConnection;
	private KeyListener                      mKeyListener;
	/**
	 * Spans captured in onDeleteSurroundingText, then re-appended with stretched ends by
	 * ChangeWatcher after the next insertTextAtCursor, and cleared after that.
	 */
	private ArrayList<SpenTextSpan>           mBackupSpanList;
	private Context                          mContext;
	private View                             mView;
	private Toast                            mToastMessage;
	private AccessibilityManager             mAccessibilityManager;
	/**
	 * Read from a system property in the constructor; a value above 0 enables printLog output and
	 * the dump of backed-up spans.
	 */
	private Integer                          mDebugLevel = 0;
	private boolean                          mIsTitleFocused;
	/**
	 * While true, onSpanChanged stops pushing buffer caret moves into the document.
	 */
	private boolean                          mIsBlockSelection;
	private TextBoxActionListener            mTextBoxActionListener;
	private static final String TAG = "SpenInputManager";
	/**
	 * Used only as the number shown in the toast; the real body limit comes from
	 * mSdoc.getTextMaxCount().
	 */
	private static final int    TEXT_INPUT_LIMITED = 30000; 
	/**
	 * Both the length-filter maximum for a title and the number shown in the title toast.
	 */
	private static final int    TITLE_INPUT_LIMITED = 50;   
	/**
	 * Repeat count at which a held DPAD_CENTER key selects the word under the cursor in doKeyDown.
	 */
	private static final int    KEY_LONG_PRESS_THRESHOLD = 5;
	/**
	 * Measured in dp; showToast multiplies it by the display density.
	 */
	private static final int    TOAST_MARGIN_BOTTOM = 64; 

	private static final boolean DBG;

	static {
	    // True only on "eng" builds; gates the per-key logging.
	    DBG = "eng".equals(Build.TYPE);
	}

	/**
	 * The Handler subclasses use the no-argument Handler constructor, so they bind to the calling
	 * thread's Looper; the manager must therefore be built on a thread that has one, normally the
	 * UI thread.
	 */
	public SpenInputManager(View view) {
		Log.i(TAG, "SpenInputManager()");
		mBackupSpanList = null;
		mToastMessage = null;
		mEditable = null;
		mKeyListener = null;
		mIsBlockSelection = false;
		mTextBoxActionListener = null;
		mObjectText = null;
		mView = view;
		mContext = mView.getContext();
		mBlockHandler = new BlockHandler(this);
		mDelKeyLongPressDetector = new KeyLongPressDetector(this);
		mInputManager = new InputManagerHandler(this);
		mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The property is read by reflection; any failure, such as a missing class or method,
		// leaves debugging off at 0.
		try {
		    Class<?> classType = Class.forName("android.os.SystemProperties");
		    Method md = classType.getMethod("getInt", String.class, int.class);
		    mDebugLevel = (Integer) md.invoke(classType, "persist.sys.composer.debug", 0);
		} catch (Exception e) {
		    e.printStackTrace();
		    mDebugLevel = 0;
		}
	}
	/**
	 * This method is used to clear the SpenInputManager.
	 */
	public void close() {
		Log.i(TAG, "close()");
		if (mSdoc != null) {
			// The key is this object's hashCode, the same key setDocument registers with.
			mSdoc.unregistContentListener(this.hashCode());
		}
		if (mEditable != null) {
			// The watcher and filters come off before clear(), so that emptying the buffer is
			// neither copied into the content as a deletion nor intercepted by a filter.
			removeChangeWatcher();
			mEditable.setFilters(new InputFilter[0]);
			mEditable.clear();
			mEditable = null;
		}
		if (mBlockHandler != null) {
			mBlockHandler.stopBlock();
			mBlockHandler = null;
		}
		if (mDelKeyLongPressDetector != null) {
			mDelKeyLongPressDetector.close();
			mDelKeyLongPressDetector = null;
		}
		if (mInputManager != null) {
			mInputManager.close();
			mInputManager = null;
		}
		mView = null;
		mContext = null;
		mKeyListener = null;
		mTextBoxActionListener = null;
		if (mInputConnection != null) {
			mInputConnection.finishComposingText();
			mInputConnection.close();
			mInputConnection = null;
		}
	}
	/**
	 * This method is used to load the SpenSDoc.
	 * @param doc  A SpenSDoc which contains the handwriting data.
	 */
	public void setDocument(SpenSDoc doc) {
		Log.i(TAG, "setDocument()");
		// The old document is unregistered first, so only one document ever notifies this manager
		// under this key.
		if (mSdoc != null) {
			mSdoc.unregistContentListener(this.hashCode());
		}
		mSdoc = doc;
		if (mSdoc != null) {
			mSdoc.registContentListener(this.hashCode(), new SpenSDoc.ContentEventListener() {

				@Override
				public void onContentAdded(SpenSDoc sdoc, ArrayList<SpenContentBase> contentList, 
						ArrayList<Integer> indexList) {
					Log.i(TAG, "onContentAdded()");
				}

				@Override
				public void onContentRemoved(SpenSDoc sdoc, ArrayList<SpenContentBase> contentList, 
						ArrayList<Integer> indexList) {
					Log.i(TAG, "onContentRemoved()");
					if (mTextBoxActionListener != null) {
						mTextBoxActionListener.onContentRemoved();
					}
				}

				@Override
				public void onContentChanged(SpenSDoc sdoc, ArrayList<SpenContentBase> contentList, 
						ArrayList<Integer> indexList, ArrayList<Integer> changedTypeList,
						ArrayList<Integer> historyPosList) {
					// Type codes are compared against the fixed values 1 and 2, and
					// changedTypeList is read in parallel with contentList. When the changed
					// content is the mirrored one and its text no longer matches the buffer, the
					// buffer is rebuilt from the document.
					if (contentList != null) {
						for (int i = 0; i < contentList.size(); i++) {
							SpenContentBase content = contentList.get(i);
							if (content.getType() == 1 
									&& changedTypeList.get(i) == 2) {
								Log.i(TAG, "onSDocTextChanged()");
								if (sdoc == null) {
									Log.e(TAG, "onTextChanged() invalid argument");
									return;
								}
								if (mObjectText != null && content.equals(mObjectText)) {
									String str = mObjectText.getText();
									if (str != null && mEditable.toString().compareTo(str) != 0) {
										// The rebuild drops the buffer's selection and composing
										// state and refills it with the content text, with the
										// caret at the content's cursor.
										initEditable();
									}
								}
							}
						}
					}
				}

				@Override
				public void onThumbnailAddable(SpenSDoc sdoc, boolean thumnailAddable) {}
			});

			mSdoc.setContentTextChangedListener(new SpenSDoc.ContentTextChangedListener() {

				@Override
				public void onExceedSDocTextLimit(SpenSDoc sdoc, SpenContentText contentText,
						boolean isExceed) {
					Log.i(TAG, "onExceedSDocTextLimit() isExceed : " + isExceed);
					// Both callbacks act only when the limit is exceeded: checkInputFilter moves
					// the caret to the content cursor and posts a toast.
					if (isExceed) {
						checkInputFilter(sdoc, contentText);
					}
				}

				@Override
				public void onExceedSDocTitleLimit(SpenSDoc sdoc, SpenContentText contentText,
						boolean isExceed) {
					Log.i(TAG, "onExceedSDocTitleLimit() isExceed : " + isExceed);
					if (isExceed) {
						checkInputFilter(sdoc, contentText);
					}
				}
			});
		}
	}
	/**
	 * This method is used to notify the SpenInputManager events.
	 * @param listener A TextBoxActionListener for notifying the events.
	 */
	public void setActionListener(TextBoxActionListener listener) {
		Log.i(TAG, "setActionListener()");
		mTextBoxActionListener = listener;
	}
	/**
	 * This method is used to get the SpenContentText.
	 */
	public SpenContentText getContent() {
		return mObjectText;
	}
	/**
	 * This method is used to load the SpenContentText.
	 * @param textObj A SpenContentText to be edit and isTitle A boolean value.
	 */
	public void setContent(SpenContentText textObj, boolean isTitle) {
		// For null, any previous content's composing and background spans are dropped and the
		// buffer is emptied; the IME restarts only if content was shown before. For non-null, a
		// rebuild happens when the object differs or its text no longer matches the buffer.
		// Example: re-setting the same content with identical text does nothing; with changed text
		// it rebuilds without restarting.
		Log.i(TAG, "setContent() isTitle = " + isTitle);
		boolean isTitleChanged = false;
		if (mIsTitleFocused != isTitle) {
			isTitleChanged = true;
		}

		// isTitleChanged is only logged.
		Log.d(TAG, "setContent() isTitleChanged = " + isTitleChanged);
		mIsTitleFocused = isTitle;
		if (textObj == null) {
			Log.d(TAG, "setContent() invalid argument");
			boolean isRestart = true;
			if (mObjectText != null) {
				removeComposingSpans();
				removeBackgroundSpans();
			} else {
				isRestart = false;
			}
			mObjectText = null;
			initEditable();
			if (isRestart && mInputManager != null) {
				mInputManager.restartInput();
			}
			return;
		}

		boolean isContentChanged = false;
		if (!textObj.equals(mObjectText)) {
			isContentChanged = true;
		}
		Log.d(TAG, "setContent() isContentChanged = " + isContentChanged);
		// Spans from the old content's composing and highlight state are removed before switching,
		// so they don't linger in the document.
		if (isContentChanged) {
			removeComposingSpans();
			removeBackgroundSpans();
		}
		if (isContentChanged || (mObjectText.getText() != null && mEditable != null 
				&& mEditable.toString().compareTo(mObjectText.getText()) != 0)) {
			boolean isRestart = true;
			// No restart on the first non-title content (there was no previous one), or within the
			// 200 ms Delete/Back window, or when only the text was refreshed.
			if ((mObjectText == null && !isTitle) || (mDelKeyLongPressDetector != null 
					&& mDelKeyLongPressDetector.isLongPress())) {
				isRestart = false;
			}
			if (!isContentChanged) {
				isRestart = false;
			}
			mObjectText = textObj;
			initEditable();
			if (isRestart && mInputManager != null) {
				// A live composing span makes the restart immediate instead of the 100 ms delayed
				// one.
				if (getComposingSpanStart() > 0 || getComposingSpanEnd() > 0) {
					mInputManager.forceRestartInput();
				} else {
					mInputManager.restartInput();
				}
			}
		}
	}
	/**
	 * This method is used to get the editable Object.
	 * @return Editable.
	 */
	public Editable getEditable() {
	    return mEditable;
	}
	/**
	 * This method is used to select portion of the text based on the Android framework's internal EditText.
	 * @param start A int value to be start and end A int value to be end.
	 */
	public void setSelection(int start, int end) {
		// The content cursor moves to end whenever the content is long enough, even if the buffer
		// bounds check below then rejects the call. Example: with a buffer of length 5,
		// setSelection(2, 7) leaves the buffer untouched, but the content cursor still becomes 7
		// if the content has at least 7 characters.
		Log.i(TAG, "setSelection() start : " + start 
			    			+ ", end : " + end);
		if (start < 0 || end < 0 || mEditable == null || mObjectText == null) {
			return;
		}

		if (mObjectText.getLength() >= end) {
		    mObjectText.setCursorPosition(end);
		}

		int length = mEditable.length();
		if (length < start || length < end) {
			Log.e(TAG, "setSelection() index out of bounds..length = " 
					+ length + ", start = " + start + ", end = " + end);
			return;
		}
		Selection.setSelection(mEditable, start, end);
		if (mInputManager != null) {
			// IME notification is deferred 100 ms and merged with other pending selection updates.
			mInputManager.updateSelection();
		}
	}
	/**
	 * This method is used to set whether or not to input the text.
	 * @param disallowInput A boolean value.
	 */
	public void requestDisallowInputText(boolean disallowInput) {
		if (mInputConnection != null) {
			mInputConnection.requestDisallowInputText(disallowInput);
		}
	}
	/**
	 * This method is used to get whether or not to input the text(A boolean value).
	 * @return A boolean value.
	 */
	public boolean canInputText() {
		// False when no input connection exists yet.
		return mInputConnection != null && mInputConnection.canInputText();
	}
	/**
	 * This method is used to remove the composing text spans.
	 */
	public void removeComposingSpans() {
		// Removes every type-18 span, the type that onSpanAdded creates for the composing range.
		Log.i(TAG, "removeComposingSpans()");
		if (mObjectText != null) {
			ArrayList<SpenTextSpan> spans = mObjectText.getSpan();
			if (spans != null && spans.size() > 0) {
				for (SpenTextSpan span : spans) {
					if (span.getType() == 18) {
						Log.d(TAG, "start : " + span.getStart() + ", end : " + span.getEnd());
						mObjectText.removeSpan(span);
					}
				}
			}
		}
	}
	/**
	 * This method is used to remove the background color spans.
	 */
	public void removeBackgroundSpans() {
		// Removes every type-17 span, the type that onSpanAdded creates from BackgroundColorSpan.
		Log.i(TAG, "removeBackgroundSpans()");
		if (mObjectText != null) {
			ArrayList<SpenTextSpan> spans = mObjectText.getSpan();
			if (spans != null && spans.size() > 0) {
				for (SpenTextSpan span : spans) {
					if (span.getType() == 17) {
						Log.d(TAG, "start : " + span.getStart() + ", end : " + span.getEnd());
						mObjectText.removeSpan(span);
					}
				}
			}
		}
	}

	/**
	 * Delete only restarts the long-press window and returns false, so the event still proceeds;
	 * every other key goes to doKeyDown, which acts only on a held DPAD_CENTER.
	 */
	public boolean onPreKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (DBG) {
		    Log.i(TAG, "onPreKeyDown() keyCode : " + keyCode 
		    		+ ", action : " + event.getAction());
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				if (mDelKeyLongPressDetector != null) {
					mDelKeyLongPressDetector.onKeyEvent();
				}
				break;
			default:
				ret = doKeyDown(keyCode,event);
				break;
		}
		return ret;
	}
	/**
	 * This method is used to set whether or not to move the cursor. 
	 * Use onKeyDown() in order to move the cursor of TextBox and do delete characters.
	 * @param keyCode  A KeyEvent's code. and event A KeyEvent.
	 * @return A boolean value.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns whatever TextKeyListener reports, or false when the connection disallows input,
		// for Tab, or when there is no listener, buffer or view.
		boolean ret = false;
		if (DBG) {
		    Log.i(TAG, "onKeyDown() " + keyCode);
		}
		// Ignore keyDown in case of disallow keyEvent.
		if (mInputConnection != null && !mInputConnection.canInputText()) {
			return ret;
		}
		boolean skipEvent = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_UNKNOWN:
			case KeyEvent.KEYCODE_SOFT_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_NUMPAD_DOT:
				skipEvent = true;
				break;
			
			case KeyEvent.KEYCODE_BACK:
				skipEvent = true;
				if (mDelKeyLongPressDetector != null)
				{
					mDelKeyLongPressDetector.onKeyEvent();
				}
				break;
			// Tab returns before the key listener runs, so no tab character is ever inserted
			// through this path.
			case KeyEvent.KEYCODE_TAB:
			    return ret;
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_FORWARD_DEL:
			    if (mInputConnection != null) {
			        // Delete and Forward Delete are bracketed by beginDelete and endDelete on the
			        // connection around the key-listener call.
			        mInputConnection.beginDelete();
			    }
			    break;
			default:
				skipEvent = false;
				break;
		}
		// System and modifier keys still reach the key listener but do not trigger the
		// onComposingText notification.
		if (event.isSystem() || KeyEvent.isModifierKey(keyCode)) {
			skipEvent = true;
		}
		if (mKeyListener != null && mEditable != null && mView != null) {
			if (mInputConnection != null) {
				// While the batch is open, updateSelection skips the IME update because the
				// nesting count is above 0, so the IME sees the key's effect only after the batch
				// ends.
				mInputConnection.beginBatchEdit();
			}
			// The host is told of composing only for plain, unmodified, non-navigation keys.
			if (!event.isCtrlPressed() && !event.isShiftPressed() && !event.isAltPressed() && !skipEvent) {
				if (mTextBoxActionListener != null) {
					mTextBoxActionListener.onComposingText();
				}
			}
			ret = mKeyListener.onKeyDown(mView, mEditable, keyCode, event);
			if (mInputConnection != null) {
				mInputConnection.endBatchEdit();
			}
			if (mInputConnection != null) {
				mInputConnection.endDelete();
			}
		}
		return ret;
	}

	/**
	 * Always returns true; Delete also restarts the long-press window.
	 */
	public boolean onPreKeyUp(int  keyCode,KeyEvent event) {
		boolean ret = false;
		if (DBG) {
		    Log.i(TAG, "onPreKeyUp() keyCode : " + keyCode 
		    		+ ", action : " + event.getAction());
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				ret = true;
				if (mDelKeyLongPressDetector != null) {
					mDelKeyLongPressDetector.onKeyEvent();
				}
				break;
			default:
				ret = true;
				break;
		}
		return ret;
	}
	/**
	 * This method is used to set whether or not to move the cursor. 
	 * Use onKeyUp() in order to move the cursor of TextBox.
	 * @param keyCode  A KeyEvent's code. and event A KeyEvent.
	 * @return A boolean value.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Tab and Delete are consumed without reaching the key listener, and Delete also restarts
		// the long-press window; other keys are handed to TextKeyListener.
		boolean ret = false;
		if (DBG) {
		    Log.i(TAG, "onKeyUp() " + keyCode);
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_TAB:
				ret = true;
				break;
			case KeyEvent.KEYCODE_DEL:
				ret = true;
				if (mDelKeyLongPressDetector != null) {
					mDelKeyLongPressDetector.onKeyEvent();
				}
				break;
			default:
				if (mKeyListener != null && mView != null) {
					ret = mKeyListener.onKeyUp(mView, mEditable, keyCode, event);
				}
				break;
		}
		return ret;
	}
	/**
	 * This method is used to get the InputConnection of SPenEditText.
	 * @param outAttrs  A EditorInfo of the target InputConnection and isTextEditor A boolean value.
	 * @return A InputConnection.
	 */
	public InputConnection onCreateInputConnection(EditorInfo outAttrs, boolean isTextEditor) {
		// A title gets the Next action and an image-disabling private option, while body text gets
		// no action; imeOptions is OR-ed, so flags already present are kept. The connection object
		// is created once and reused, and on reuse its batch state is cleared.
		Log.i(TAG, "onCreateInputConnection()");
		outAttrs.actionLabel = null;
		outAttrs.label = "SPenSDK";
		Log.d(TAG, "onCreateInputConnection() isTitle = " + mIsTitleFocused);
		int action = EditorInfo.IME_ACTION_NONE;
		if (mIsTitleFocused) {
			action = EditorInfo.IME_ACTION_NEXT;
			outAttrs.privateImeOptions = "disableImage=true";
		}
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | action;
		if (isTextEditor) {
			// For a non-text editor, TYPE_NULL tells the IME to treat the view as plain key input.
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		} else {
			outAttrs.inputType = InputType.TYPE_NULL;
		}
		if (mInputConnection == null) {
			mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
		} else {
			mInputConnection.clearBatchEdit();
		}
		// The initial selection comes from the buffer, so the IME starts at the same caret that
		// initEditable placed.
		outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
		outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);
		Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart
			    			+ ", initialSelEnd = " + outAttrs.initialSelEnd);
		return mInputConnection;
	}
	/**
	 * This method is used to restart the InputConnections.
	 */
	public void restartInput() {
		Log.i(TAG, "restartInput()");
		if (mInputManager != null) {
			mInputManager.restartInput();
		}
	}
	/**
	 * This method is used to get whethrer or not to focus the title.
	 * @return A boolean value.
	 */
	public boolean isTitleFocused() {
		return mIsTitleFocused;
	}

	/**
	 * Order matters here. The watcher is removed first so that clearing is not copied into the
	 * content. The buffer is refilled before setChangeWatcher so the refill is not copied back.
	 * Filters are added last so the refill is not truncated. With no content, only a
	 * sentence-capitalizing key listener is installed, with no watcher or filters.
	 */
	private void initEditable() {
		Log.i(TAG, "initEditable()");
		if (mInputManager == null) {
			Log.e(TAG, "mInputManager can not be null.");
			return;
		}
		if (mEditable == null) {
			mEditable = Editable.Factory.getInstance().newEditable("");
		} else {
			removeChangeWatcher();
			// The caret is reset to 0 and pushed to the IME before clearing; it goes immediately
			// while a composing span exists, otherwise after 100 ms.
			Selection.setSelection(mEditable, 0);
			if (getComposingSpanStart() > 0 || getComposingSpanEnd() > 0) {
				mInputManager.forceUpdateSelection();
			} else {
				mInputManager.updateSelection();
			}
			mEditable.setFilters(new InputFilter[0]);
			mEditable.clear();
		}
		if (mObjectText == null || mEditable == null) {
			Log.e(TAG, "mObjectText/mEditable can not be null.");
			mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
			return;
		}
		if (mInputConnection != null) {
			mInputConnection.initialize();
			mInputConnection.finishComposingText();
		}
		String strBefore = mObjectText.getText();
		// TextKeyListener.clear drops the listener's meta-key state held in the buffer.
		TextKeyListener.clear(mEditable);
		// Capitalization depends on the whole text: sentence case when it is empty or ends in a
		// newline, otherwise none. Example: "Hi\n" gives SENTENCES; "Hi" gives NONE.
		if (strBefore == null || strBefore.length() <= 0
				|| strBefore.charAt(strBefore.length() - 1) == '\n') {
			mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
		} else {
			mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
		}
		String strAfter = null;
		String strContent = null;
		String str = mObjectText.getText();
		if (str != null) {
			int cursorPosition = mObjectText.getCursorPosition();
			// The cursor is clamped to the text length and written back. Example: text "Hi\nyo"
			// with cursor 9 becomes 5, and the buffer caret is set to 5.
			if (cursorPosition > str.length()) {
				cursorPosition = str.length();
				mObjectText.setCursorPosition(cursorPosition);
			}
			// strBefore is reused here: it now holds only the text before the cursor, whose length
			// becomes the buffer caret.
			strBefore = str.substring(0, cursorPosition);
			strAfter = str.substring(cursorPosition, str.length());
		}
		strContent = "";
		if (strBefore != null && strBefore.length() > 0) {
			strContent = strBefore;
		}
		if (strAfter != null && strAfter.length() > 0) {
			strContent = strContent + strAfter;
		}
		// The prefix and suffix concatenate back into the full text; empty text clears the buffer
		// and puts the caret at 0.
		if (strContent.length() > 0) {
			mEditable.replace(0, mEditable.length(), strContent);
			if (strBefore != null && mEditable.length() >= strBefore.length()) {
				Selection.setSelection(mEditable, strBefore.length());
			}
		} else {
			mEditable.clear();
			Selection.setSelection(mEditable, 0);
		}
		if (mView != null) {
		    mView.setFocusableInTouchMode(true);
		}

		// Runs before setChangeWatcher so the connection already holds the new buffer and key
		// listener when edits start being mirrored.
		initInputConnection();
		setChangeWatcher();
		setInputFilter();
	}

	private void initInputConnection() {
		Log.i(TAG, "initInputConnection()");
		if (mInputConnection == null) {
		    mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
		}
		mInputConnection.setEditable(mEditable);
		mInputConnection.setKeyListener(mKeyListener);
	}

	private int getComposingSpanStart() {
		// Returns -1 with no buffer, matching BaseInputConnection's -1 for "no composing span".
		return mEditable != null ? 
		        BaseInputConnection.getComposingSpanStart(mEditable) : -1;
	}

	private int getComposingSpanEnd() {
		return mEditable != null ? 
		        BaseInputConnection.getComposingSpanEnd(mEditable) : -1;
	}

	/**
	 * Removes any previous watcher so that only one exists. SPAN_INCLUSIVE_INCLUSIVE keeps the
	 * span covering text typed at either edge, and priority 100 sorts it ahead of default-priority
	 * spans. TextKeyListener is itself a SpanWatcher, so it is attached over the same range.
	 */
	private void setChangeWatcher() {
		Log.i(TAG, "setChangeWatcher()");
		if (mEditable != null) {
			int textLength = mEditable.length();
			removeChangeWatcher();
			Spannable sp = mEditable;
			sp.setSpan(new ChangeWatcher(), 0, textLength,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
			if (mKeyListener != null) {
				sp.setSpan(mKeyListener, 0, textLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
	}

	private void removeChangeWatcher() {
		if (mEditable != null) {
			Spannable sp = mEditable;
			ChangeWatcher[] watchers = sp.getSpans(0, sp.length(), ChangeWatcher.class);
			for (ChangeWatcher w : watchers) {
				sp.removeSpan(w);
			}
		}
	}

	/**
	 * With no document, no filters are set. The body limit is the room this content may grow to:
	 * document maximum minus document total plus this content's length. Example: maximum 1000,
	 * total 900, content 100 gives 200. A title is fixed at 50.
	 */
	private void setInputFilter() {
		Log.i(TAG, "setInputFilter()");
		if (mSdoc == null) {
			return;
		}
		int maxLength = 0;
		int contentLength = 0;
		if (mObjectText != null) {
			contentLength = mObjectText.getLength();
		}
		int sdocInputLimited = mSdoc.getTextMaxCount(); 
		if (mIsTitleFocused) {
			maxLength = TITLE_INPUT_LIMITED;
		} else {
			maxLength = sdocInputLimited - mSdoc.getTextLength() + contentLength;
		}
		Log.d(TAG, "setInputFilter() maxLength : " + maxLength 
		    + ", sdocLength : " + mSdoc.getTextLength() 
		    + ", contentLength : " + contentLength 
		    + ", sdocInputLimited : " + sdocInputLimited);
		// Length filter
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
					int dstart, int dend) {
				CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
				// A toast is posted when LengthFilter changes the input (non-null), or when the
				// inserted source's end index equals the maximum and the source contains no space.
				// Example: with max 50, a 50-character paste without spaces is accepted but still
				// toasts.
				if (rst != null || (end == this.getMax() && !PATTERN_FIND_SPACE.matcher(source).find()) ) {
					// Posting to the main looper shows the toast after the filter has returned.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (mContext != null) {
								showToast(mIsTitleFocused ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
							}
						}
					});
				}
				return rst;
			}

		};
		// Emoji filter
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
					int dstart, int dend) {
				CharSequence rst = null;
				if (mSdoc == null || mSdoc.isClosed() || mObjectText == null) {
					Log.e(TAG, "inputFilter() invalid argument");
					return null;
				}
				int contentLength = mObjectText.getLength();
				int sdocInputLimited = mSdoc.getTextMaxCount(); 
				int maxLength = 0;
				if (mIsTitleFocused) {
					maxLength = TITLE_INPUT_LIMITED;
				} else {
					maxLength = sdocInputLimited - mSdoc.getTextLength() + contentLength;
				}
				// A non-null result replaces the inserted text, and the toast is shown at once on
				// the calling thread.
				rst = SpenInputEmojiUtil.checkEmoji(maxLength, source, start, end, dest, dstart, dend);
				if (rst != null) {
					showToast(mIsTitleFocused ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
				}
				return rst;
			}
		};
		// The emoji filter runs first, then the length filter on its result.
		mEditable.setFilters(new InputFilter[]{inputFilter, lengthFilter});
	}

	/**
	 * Sets the block flag and (re)starts the 1500 ms BlockHandler timeout that clears it.
	 */
	private void blockUpdateSelection() {
		Log.i(TAG, "blockUpdateSelection()");
		mIsBlockSelection = true;
		if (mBlockHandler != null) {
			mBlockHandler.startBlock();
		}
	}

	/**
	 * Sends the buffer selection and composing range to the IMM only when the view is the IMM's
	 * active view and no batch edit is open; the composing bounds stay -1 for an empty buffer.
	 */
	private void updateSelection() {
		Log.i(TAG, "updateSelection()");
		if (mView == null || mContext == null || mEditable == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive(mView) && mInputConnection != null 
				&& mInputConnection.getBatchEditNesting() <= 0) {
			int selStart = Selection.getSelectionStart(mEditable);
			int selEnd = Selection.getSelectionEnd(mEditable);
			int candStart = -1;
			int candEnd = -1;
			if (mEditable.length() > 0) {
				candStart = SpenInputConnection.getComposingSpanStart(mEditable);
				candEnd = SpenInputConnection.getComposingSpanEnd(mEditable);
			}
			Log.d(TAG, "updateSelection() selStart : " + selStart 
					+ ", selEnd : " + selEnd 
					+ ", candStart : " + candStart 
					+ ", candEnd : " + candEnd);
			imm.updateSelection(mView, selStart, selEnd, candStart, candEnd);
		}
	}

	/**
	 * A content that the document cannot index (index -1) is treated as the title for the toast
	 * number. If it is the mirrored content, the buffer caret is moved to the content's cursor
	 * before the toast is posted.
	 */
	private void checkInputFilter(SpenSDoc sdoc, SpenContentText contentText) {
		Log.i(TAG, "checkInputFilter()");
		if (sdoc == null || contentText == null) {
			Log.e(TAG, "checkInputFilter() invalid argument");
			return;
		}
		final int toastLimit;
		if (sdoc.getContentIndex(contentText) == -1) {
			toastLimit = TITLE_INPUT_LIMITED;
		} else {
			toastLimit = TEXT_INPUT_LIMITED;
		}
		if (contentText.equals(mObjectText)) {
			int cursorPos = contentText.getCursorPosition();
			setSelection(cursorPos, cursorPos);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mContext != null) {
					showToast(toastLimit);
				}
			}
		});
	}

	/**
	 * Uses the text captured in beforeTextChanged as the before-text, so accessibility services
	 * can compute the change.
	 */
	private void sendAccessibilityEventTypeViewTextChanged(CharSequence beforeText, 
			int fromIndex, int removedCount, int addedCount) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
		event.setFromIndex(fromIndex);
		event.setRemovedCount(removedCount);
		event.setAddedCount(addedCount);
		event.setBeforeText(beforeText);
		mView.sendAccessibilityEventUnchecked(event);
	}

	/**
	 * A single Toast is reused and its text updated. It is raised above the keyboard by the
	 * keyboard height plus 64 dp, or by 150 px when no keyboard is visible. Example: density 3 and
	 * keyboard 900 px give 900 + 192 = 1092.
	 */
	private void showToast(int maxLimit) {
		Log.i(TAG, "showToast() " + maxLimit);
		if (mContext != null) {
			String msg = mContext.getResources().getString(R.string.pen_string_reached_maximum_input);
			msg = String.format(msg, maxLimit);
			Log.d(TAG, "showToast() : " + msg);
			SpannableString spannable = new SpannableString(msg);
			// Forces the default typeface over the formatted message.
			spannable.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (mToastMessage == null) {
				mToastMessage = Toast.makeText(mContext, spannable, Toast.LENGTH_SHORT);
			} else {
				mToastMessage.setText(spannable);
				mToastMessage.setDuration(Toast.LENGTH_SHORT);
			}
			Resources resource = mContext.getApplicationContext().getResources();
			DisplayMetrics metrics = resource.getDisplayMetrics();
			float density = metrics.density;
			int heightKeyboard = ComposerUtil.getInputMethodWindowVisibleHeight(mContext);
			if (heightKeyboard <= 0) {
			    mToastMessage.setGravity(Gravity.BOTTOM, 0, 150);
			} else {
				mToastMessage.setGravity(Gravity.BOTTOM, 0, heightKeyboard + (int)(TOAST_MARGIN_BOTTOM * density));
			}
			mToastMessage.show();
		}
	}

	/**
	 * Applies only to DPAD_CENTER with repeat count at least 5. At exactly 5 it selects the word
	 * around the content cursor, or places the cursor if getWord finds none, then asks the host
	 * for the context menu; repeats 6 and up are consumed silently. Example: repeats 0–4 return
	 * false, 5 selects, 7 returns true without acting.
	 */
	private boolean doKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
				&& event.getRepeatCount() >= KEY_LONG_PRESS_THRESHOLD) {
			if (event.getRepeatCount() == KEY_LONG_PRESS_THRESHOLD) {
				if (mObjectText == null || mObjectText.getText() == null) {
					return ret;
				}
				int position = mObjectText.getCursorPosition();
				int[] wordPosition = ComposerUtil.getWord(mObjectText, position);
				// getWord yields start and end offsets; a negative value in either means no word,
				// so only a caret is set.
				if (wordPosition[0] >= 0 && wordPosition[1] >= 0) {
					SpenSDoc.CursorInfo begin = new SpenSDoc.CursorInfo();
					begin.index = mSdoc.getContentIndex(mObjectText);
					begin.pos = wordPosition[0];
					SpenSDoc.CursorInfo end = new SpenSDoc.CursorInfo();
					end.index = begin.index;
					end.pos = wordPosition[1];
					mSdoc.selectRegion(begin, end);
				} else {
					SpenSDoc.CursorInfo cursor = new SpenSDoc.CursorInfo();
					cursor.index = mSdoc.getContentIndex(mObjectText);
					cursor.pos = mObjectText.getCursorPosition();
					mSdoc.setCursorPosition(cursor);
				}
				if (mTextBoxActionListener != null) {
					mTextBoxActionListener.onContextMenuShow();
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Logs only when the debug system property is above 0.
	 */
	private void printLog(String tag, String msg) {
		if (mDebugLevel > 0) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Each request first removes a pending message of the same kind, so a burst collapses into one
	 * message 100 ms after the last call; the force variants cancel that and send immediately. A
	 * weak reference keeps queued messages from holding the manager alive.
	 */
	private static class InputManagerHandler extends Handler {

		private static final int RESTART_INPUT_MESSAGE = 1;
		private static final int UPDATE_SELECTION_MESSAGE = 2;

		private static final int RESTART_DELAY = 100;
		private static final int SELECTION_DELAY = 100;

		private final WeakReference<SpenInputManager> mManager;

		InputManagerHandler(SpenInputManager manager) {
			mManager = new WeakReference<SpenInputManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mManager == null) {
				return;
			}
			SpenInputManager manager = mManager.get();
			if (manager == null) {
				return;
			}
			switch (msg.what) {
				case RESTART_INPUT_MESSAGE:
				{
					// Restarts the IME on the manager's view, making it request a new input
					// connection.
					InputMethodManager imm = (InputMethodManager) manager.mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.restartInput(manager.mView);
					break;
				}
				case UPDATE_SELECTION_MESSAGE:
					manager.updateSelection();
					break;
				default:
					break;
			}
			// super.handleMessage is the base Handler's empty implementation.
			super.handleMessage(msg);
		}

		public void restartInput() {
			Log.i(TAG, "restartInput()");
			removeMessages(RESTART_INPUT_MESSAGE);
			sendEmptyMessageDelayed(RESTART_INPUT_MESSAGE, RESTART_DELAY);
		}

		public void forceRestartInput() {
			Log.i(TAG, "forceRestartInput()");
			removeMessages(RESTART_INPUT_MESSAGE);
			sendEmptyMessage(RESTART_INPUT_MESSAGE);
		}

		public void updateSelection() {
			Log.i(TAG, "updateSelection()");
			removeMessages(UPDATE_SELECTION_MESSAGE);
			sendEmptyMessageDelayed(UPDATE_SELECTION_MESSAGE, SELECTION_DELAY);
		}

		public void forceUpdateSelection() {
			Log.i(TAG, "forceUpdateSelection()");
			removeMessages(UPDATE_SELECTION_MESSAGE);
			sendEmptyMessage(UPDATE_SELECTION_MESSAGE);
		}

		/**
		 * Drops both pending kinds so nothing fires after the manager is closed.
		 */
		public void close() {
			removeMessages(RESTART_INPUT_MESSAGE);
			removeMessages(UPDATE_SELECTION_MESSAGE);
		}
	}

	/**
	 * When the timeout fires, the block flag clears and the document selection is copied into the
	 * buffer. A selection inside one content keeps its range. One spanning contents collapses to a
	 * caret at the end position. Without a selection, the caret goes to the document cursor.
	 */
	private static class BlockHandler extends Handler {

		private static final int BLOCK_TIMEOUT = 1;
		private static final int BLOCK_DURATION = 1500; 

		private final WeakReference<SpenInputManager> mManager;

		BlockHandler(SpenInputManager manager) {
			mManager = new WeakReference<SpenInputManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mManager == null) {
				return;
			}
			SpenInputManager manager = mManager.get();
			if (manager == null) {
				return;
			}
			switch (msg.what) {
				case BLOCK_TIMEOUT:
					manager.mIsBlockSelection = false;
					// Document positions are used directly as buffer offsets, which assumes the
					// mirrored content is the one selected.
					if (manager.mSdoc.isSelected()) {
						SpenSDoc.CursorInfo begin = manager.mSdoc.getSelectedRegionBegin();
						SpenSDoc.CursorInfo end = manager.mSdoc.getSelectedRegionEnd();
						Log.d(TAG, "BLOCK_TIMEOUT() begin(" + begin.index + ", " + begin.pos 
								+ "), end(" + end.index + ", " + end.pos + ")");
						int selStart = 0;
						int selEnd = 0;
						if (begin.index == end.index) {
							selStart = begin.pos;
							selEnd = end.pos;
							manager.setSelection(selStart, selEnd);
						} else {
							selStart = end.pos;
							selEnd = end.pos;
							manager.setSelection(selStart, selEnd);
						}
					} else {
						SpenSDoc.CursorInfo cursor = manager.mSdoc.getCursorPosition();
						int pos = cursor.pos;
						Log.d(TAG, "BLOCK_TIMEOUT() cursor pos = " + pos);
						manager.setSelection(pos, pos);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

		/**
		 * Restarting the 1500 ms timer on each call extends the block from the latest call.
		 */
		void startBlock() {
			Log.i(TAG, "startBlock()");
			removeMessages(BLOCK_TIMEOUT);
			sendEmptyMessageDelayed(BLOCK_TIMEOUT, BLOCK_DURATION);
		}

		void stopBlock() {
			Log.i(TAG, "stopBlock()");
			removeMessages(BLOCK_TIMEOUT);
		}
	}

	/**
	 * Each Delete/Back event sets the flag and restarts a 200 ms timer; the flag clears only after
	 * 200 ms with no further event. Example: events at 0, 150 and 300 ms keep it true until 500
	 * ms.
	 */
	private static class KeyLongPressDetector extends Handler {

		private static final int LONGPRESS_TIMEOUT = 1;
		private static final int LONGPRESS_DURATION = 200; 

		private final WeakReference<SpenInputManager> mManager;
		private boolean  mIsLongPress = false;
		
		KeyLongPressDetector(SpenInputManager manager) {
			mManager = new WeakReference<SpenInputManager>(manager);
		}

		public void close() {
			removeMessages(LONGPRESS_TIMEOUT);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SpenInputManager manager = mManager.get();
			if (manager == null) {
				return;
			}		
			switch (msg.what) {
				case LONGPRESS_TIMEOUT:
					mIsLongPress = false;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

		void onKeyEvent() {
			Log.i(TAG, "onKeyEvent()");
			mIsLongPress = true;
			removeMessages(LONGPRESS_TIMEOUT);
			sendEmptyMessageDelayed(LONGPRESS_TIMEOUT, LONGPRESS_DURATION);
		}

		boolean isLongPress() {
			Log.i(TAG, "DelKey LongPress : " + mIsLongPress);
			return mIsLongPress;
		}
	}

	/**
	 * Attached as a span to the buffer, it receives both text and span callbacks. The text
	 * callbacks copy edits into mObjectText. The span callbacks copy caret moves into the document
	 * cursor, and composing and background spans into content spans.
	 */
	private class ChangeWatcher implements TextWatcher, SpanWatcher {

		private CharSequence mBeforeText;

		@Override
		public void beforeTextChanged(CharSequence buffer, int start, int before, int after) {
			// The before-text is copied only when accessibility is on, since only the
			// accessibility event uses it.
			if (mAccessibilityManager.isEnabled()) {
				mBeforeText = buffer.toString();
			}
		}

		/**
		 * start is the change offset, before the count of replaced characters, and after the count
		 * of new ones. Pending surrounding-text lengths on the connection decide whether a change
		 * becomes a remove, replace or insert. Afterwards the IME selection and document cursor
		 * are refreshed.
		 */
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int after) {
			try {
				if (mAccessibilityManager.isEnabled()) {
					sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, after);
					mBeforeText = null;
				}
				if (mObjectText == null || mInputConnection == null) {
					return;
				}
				int surroundingTextLength = mInputConnection.getSurroundingTextLength();
				String str = text.subSequence(start, start + after).toString();
				printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength 
						+ ", str : " + str);
				// With characters removed and nothing inserted, this is a deletion. It is applied
				// only if the connection reports the text changed; otherwise the removed count is
				// added to the pending surrounding length, and the next insertion replaces that
				// range.
				if (before != 0) {
					String objectString = mObjectText.getText();
					if (objectString == null) {
						return;
					}
					if (str.length() < 1) {
						if (mInputConnection.isTextChanged()) {
							int strLength = mObjectText.getLength();
							Log.d(TAG, "onTextChanged strLength: " + strLength 
									+", removeText(" + start + ", " + before + ")");
							// Clamps removal to the content end. Example: content length 10, start
							// 8, before 5 removes only 2 characters.
							if (strLength < start + before) {
								Log.d(TAG, "onTextChanged strLength: " + strLength 
										+", removeText(" + start + ", " + before + ")");
								mObjectText.removeText(start, strLength - start);
							} else {
								Log.d(TAG, "onTextChanged strLength: " + strLength 
										+", removeText(" + start + ", " + before + ")");
								mObjectText.removeText(start, before);
							}
						} else {
							mInputConnection.setSurroundingTextLength(surroundingTextLength + before);
						}
					} else {
						// A replacement normally replaces before characters, but a pending
						// surrounding length overrides that and is then reset to 0.
						if (surroundingTextLength == 0) {
							printLog(TAG, "onTextChanged replaceText(" + start + ", " 
									+ before + "), str : " + str);
							mObjectText.replaceText(str, start, before);
						} else {
							printLog(TAG, "onTextChanged replaceText(" + start + ", " 
									+ surroundingTextLength + "), str : " + str);
							mObjectText.replaceText(str, start, surroundingTextLength);
							mInputConnection.setSurroundingTextLength(0);
						}
					}
				} else {
					// Pure insertion. With no pending surrounding length, text is inserted at
					// start, unless a deleted-surrounding length is pending and is no greater than
					// the inserted length; then insertTextAtCursor is used and the backed-up spans
					// are restored.
					int deletedSurroundingLength = mInputConnection.getDeletedSurroundingTextLength();
					printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength 
							+ ", deletedSurroundingLength : " + deletedSurroundingLength
							+ ", str.length() : " + str.length());
					if (mInputConnection.getSurroundingTextLength() == 0) {
						if (deletedSurroundingLength <= 0 || deletedSurroundingLength > str.length()) {
							printLog(TAG, "onTextChanged insertText at ("+ start + 
								"), str : " + str);
							mObjectText.insertText(str, start);
						} else {
							printLog(TAG, "onTextChanged insertTextAtCursor(), cursor : " + mObjectText.getCursorPosition()
									+ ",str : " + str.substring(0, deletedSurroundingLength));
							mObjectText.insertTextAtCursor(str);
							if (mBackupSpanList != null && !mBackupSpanList.isEmpty()) {
								SpenTextSpan tsp = null;
								// Restored spans are stretched by the extra inserted characters.
								// Example: 3 characters deleted and "abcde" inserted give spanEnd
								// 2, so each span's end grows by 2.
								int spanEnd = str.length() - deletedSurroundingLength;
								Iterator<SpenTextSpan> iterator = mBackupSpanList.iterator();
								while (iterator.hasNext()) {
									tsp = iterator.next();
									tsp.setPosition(tsp.getStart(), tsp.getEnd() + spanEnd);	
									mObjectText.appendSpan(tsp);
									printLog(TAG, "onTextChanged backup span. type : " + tsp.getType()
											+ ", start : " + tsp.getStart()
											+ ", end : " + tsp.getEnd());
								}
								mBackupSpanList.clear();
								mBackupSpanList = null;
							}	
							mInputConnection.setDeletedSurroundingTextLength(0);
						}
					} else {
						printLog(TAG, "onTextChanged replaceText(" + start + ", " + 
								surroundingTextLength + "), str = " + str);
						mObjectText.replaceText(str, start, surroundingTextLength);
						mInputConnection.setSurroundingTextLength(0);
					}
				}
				// Called directly rather than deferred, so the IME learns the new caret right
				// after the edit if no batch is open.
				updateSelection();
				SpenSDoc.CursorInfo cursor = new SpenSDoc.CursorInfo(
				        mSdoc.getContentIndex(mObjectText), mObjectText.getCursorPosition());
				mSdoc.setCursorPosition(cursor);
				printLog(TAG, "onTextChanged editable : " + mEditable.toString() + ", object : "
						+ mObjectText.getText());
			} catch (IllegalStateException e) { 
				if (mSdoc != null && mObjectText != null) {
					Log.d(TAG, "onTextChanged IllegalStateException!!");
					if (mSdoc.getContentIndex(mObjectText) == -1) { 
						Log.d(TAG, "onTextChanged content type = title, total text length = " 
								+ mObjectText.getLength());
						if (mObjectText.getLength() >= TITLE_INPUT_LIMITED) {
							checkInputFilter(mSdoc, mObjectText);
						}
					} else {
						Log.d(TAG, "onTextChanged content type = normal text, total text length = " + mSdoc.getTextLength());
						if (mSdoc.getTextLength() >= mSdoc.getTextMaxCount()) {
							checkInputFilter(mSdoc, mObjectText);
						}
					}
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			

		@Override
		public void afterTextChanged(Editable buffer) {

		}			

		/**
		 * Acts only on SELECTION_START and SELECTION_END moves that are not flagged
		 * SPAN_INTERMEDIATE; any bound not in this callback is read from the buffer. Only a
		 * collapsed caret that differs from the content cursor is pushed to the document. Example:
		 * caret 3→7 sets the cursor to 7; a 2..5 range sends nothing.
		 */
		@Override
		public void onSpanChanged(Spannable buf, Object what, int oldStart, int oldEnd, 
				int newStart, int newEnd) {
			Log.i(TAG, "onSpanChanged() oldStart : " + oldStart 
					+ ", oldEnd : " + oldEnd 
					+ ", newStart : " + newStart 
					+ ", newEnd : " + newEnd);
			if (mSdoc == null || mSdoc.isClosed() || mObjectText == null) {
				return;
			}
			boolean selChanged = false;
			int newSelStart = -1;
			int newSelEnd = -1;
			if (what == Selection.SELECTION_END) {
				Log.d(TAG, "onSpanChanged() Selection.SELECTION_END");
				selChanged = true;
				newSelEnd = newStart;
			}
			if (what == Selection.SELECTION_START) {            
				Log.d(TAG, "onSpanChanged() Selection.SELECTION_START");
				selChanged = true;
				newSelStart = newStart;
			}
			if (selChanged && (buf.getSpanFlags(what) & Spannable.SPAN_INTERMEDIATE) == 0) {
				if (newSelStart < 0) {
					newSelStart = Selection.getSelectionStart(buf);
				}
				if (newSelEnd < 0) {
					newSelEnd = Selection.getSelectionEnd(buf);
				}
				if (mIsBlockSelection) {
					Log.d(TAG, "onSpanChanged() Disable sync selection.");
				} else {
					SpenSDoc.CursorInfo cursor = new SpenSDoc.CursorInfo();
					cursor.index = mSdoc.getContentIndex(mObjectText);
					cursor.pos = mObjectText.getCursorPosition();
					Log.d(TAG, "onSpanChanged() newSelStart : " + newSelStart 
							+ ", newSelEnd : " + newSelEnd 
							+ ", cursorPos : " + cursor.pos);
					if (newSelStart == newSelEnd && newSelStart != cursor.pos) {
						cursor.pos = newSelStart;
						mSdoc.setCursorPosition(cursor);
					}
				}
			}
		}			

		@Override
		public void onSpanAdded(Spannable buf, Object what, int start, int end) {
			Log.i(TAG, "onSpanAdded() start : " + start + ", end : " + end);
			if (mSdoc == null || mSdoc.isClosed() || mObjectText == null || what == null) {
				return;
			}
			Log.d(TAG, "onSpanAdded() " + what.getClass().getSimpleName());
			// Underline and suggestion spans are mirrored as a type-18 span over the current
			// composing range rather than the span's own range.
			if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
				int composingStart = getComposingSpanStart();
				int composingEnd = getComposingSpanEnd();
				if (composingStart != -1 || composingEnd != -1) {
					SpenTextSpan composingSpan = new SpenTextSpan(18, composingStart, composingEnd, 3);
					composingSpan.setProrpertyEnabled(true);
					mObjectText.appendSpan(composingSpan);
				}
			} else if (what instanceof BackgroundColorSpan) {
				// A background color span is mirrored as a type-17 span over its own range, with
				// its color copied.
				SpenTextSpan btSpan = new SpenTextSpan(17, start, end, 3);
				btSpan.setProrpertyEnabled(true);
				btSpan.setBackgroundColor(((BackgroundColorSpan) what).getBackgroundColor());
				mObjectText.appendSpan(btSpan);
			}
		}			

		@Override
		public void onSpanRemoved(Spannable buf, Object what, int start, int end) {
			Log.i(TAG, "onSpanRemoved() start : " + start + ", end : " + end);
			if (what == null) {
				return;
			}
			Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());
			// Any removal clears all content spans of the matching type, not just the one covering
			// this range.
			if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
				removeComposingSpans();
			} else if (what instanceof BackgroundColorSpan) {
				removeBackgroundSpans();
			}
		}
	}

    /**
     * Host callbacks: onComposingText comes from plain key-downs and the connection,
     * onContextMenuShow from a held DPAD_CENTER, onCommitText and onPerformContextMenuAction are
     * relayed from the connection, and onContentRemoved from the document listener.
     */
    public interface TextBoxActionListener {
        void onComposingText();
        void onContextMenuShow();
        void onCommitText();
        void onContentRemoved();
        boolean onPerformContextMenuAction(int item);
    }

	/**
	 * Sets the typeface and subpixel flag for both measuring and drawing, so toast text lays out
	 * and draws the same way.
	 */
	private static class CustomTypefaceSpan extends MetricAffectingSpan {
		private Typeface mTypeface;

		CustomTypefaceSpan(Typeface typeface) {
			mTypeface = typeface;
		}

		@Override 
		public void updateMeasureState(TextPaint p) {
			p.setTypeface(mTypeface);
			p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setTypeface(mTypeface);
			tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG); 
		}
	}
	
	/**
	 * Used by the length filter to tell whether the inserted source contains a space.
	 */
	private static final Pattern PATTERN_FIND_SPACE = Pattern.compile(" ");
	
	/**
	 * Passed to SpenInputConnection when it is created; it relays connection events to the host
	 * and prepares span backups for deletions.
	 */
	private SpenInputConnection.TextComposingListener mTextComposingListener = new SpenInputConnection.TextComposingListener() {

		@Override
		public void onComposingText() {
			Log.i(TAG, "onComposingText()");
			if (mTextBoxActionListener != null) {
				mTextBoxActionListener.onComposingText();
			}
			// Only logs the buffer's background spans; it changes nothing.
			if (mEditable != null) {
				BackgroundColorSpan[] spans = mEditable.getSpans(0, mEditable.length(), BackgroundColorSpan.class);
				for (BackgroundColorSpan span : spans) {
					int start = mEditable.getSpanStart(span);
					int end = mEditable.getSpanEnd(span);
					Log.i(TAG, "BG Span start : " + start + ", end : " + end + " color : " + span.getBackgroundColor());
				}
			}
		}
		
		@Override
		public void onCommitText() {
		    Log.i(TAG, "onCommitText()");
		    if (mTextBoxActionListener != null) {
		        mTextBoxActionListener.onCommitText();
		    }
		}

		// before and after are passed to findSpan and used as positions here. When after exceeds
		// before, each captured span's end is clipped to after. Example: before 4, after 9 and
		// span 5..12 give 5..9. Otherwise the spans are kept unclipped. ChangeWatcher re-appends
		// them after the following insertion.
		@Override
		public void onDeleteSurroundingText(int before, int after) {
			Log.d(TAG, "onDeleteSurroundingText(" + before + ", " + after + ")");
			if (mObjectText != null) {
				mBackupSpanList = mObjectText.findSpan(before, after);
				int len = after - before;
				if (len > 0 && mBackupSpanList != null) {
					Iterator<SpenTextSpan> iterator = mBackupSpanList.iterator();
					while (iterator.hasNext()) {
						SpenTextSpan tsp = iterator.next();
						if (tsp != null) {
							if (tsp.getEnd() > after) {
								tsp.setPosition(tsp.getStart(), after);
							}
						}
					}
					Log.d(TAG, "onDeleteSurroundingText() backupSpanList size = " + mBackupSpanList.size());
					if (mDebugLevel > 0) {
						for (SpenTextSpan tsp : mBackupSpanList) {
							if (tsp != null) {
								Log.d(TAG, "onDeleteSurroundingText() backupSpanList start = " + tsp.getStart()
										+ ", end = " + tsp.getEnd() +", spanType = " + tsp.getType());
							}
						}
					}
				}
			} else {
				mBackupSpanList = null;
			}
		}

		@Override
		public void onUpdateSelection() {
			Log.i(TAG, "onUpdateSelection()");
			updateSelection();
		}

		@Override
		public boolean onPerformContextMenuAction(int item) {
			Log.i(TAG, "onPerformContextMenuAction() : " + item);
			if (mTextBoxActionListener != null) {
				mTextBoxActionListener.onPerformContextMenuAction(item);
			}
			// Returns false whatever the host's listener returns.
			return false;
		}

		// Returns true only when the content has a nonzero task style, after SpenSDocUtil splits
		// it at the Enter point; otherwise false and nothing changes.
		@Override
		public boolean onRequestDivideText() {
			Log.i(TAG, "onRequestDivideText() : ");
			boolean rst = false;
			if (mSdoc == null || mSdoc.isClosed() || mObjectText == null) {
				return rst;
			}
			if (mObjectText.getTaskStyle() != 0) {
				SpenSDocUtil util = new SpenSDocUtil();
				util.setDocument(mSdoc);
				util.divideTaskStyleByEnter();
				rst = true;
			}
			return rst;
		}
	};
}
