/*
 * Applies an input method's edits to an Editable supplied from outside and reports commits,
 * composing updates, deletions, context menu actions and committed newlines to a
 * TextComposingListener. getEditable returns only what setEditable stored, so edits fail until one
 * is set. A disallow flag blocks commits, composing updates and deletions. The commit, composing
 * and deletion flags are raised only around each edit, so isTextChanged is true only while an edit
 * is running. Batch-edit depth is counted under the object lock, and the listener's
 * onUpdateSelection fires when the outermost batch ends.
 */
package com.samsung.android.sdk.composer.input;

import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.lang.reflect.Method;

public class SpenInputConnection extends BaseInputConnection {

	public interface TextComposingListener {
		public void onDeleteSurroundingText(int textStart, int textEnd);
		public void onCommitText();
		public void onComposingText();
		public void onUpdateSelection();
		public boolean onPerformContextMenuAction(int id);
		public boolean onRequestDivideText();
	}

	private static final String TAG = "SpenInputConnection";

	private View mTextView;
	private Editable mEditable;
	private KeyListener mKeyListener;

	/**
	 * Depth of nested beginBatchEdit calls, read and written under this object's lock.
	 */
	private int mBatchEditNesting;

	/**
	 * When true, commitText, setComposingText and deleteSurroundingText refuse the edit and return
	 * false.
	 */
	private boolean mDisallowInputText;

	private boolean mIsCommitText;
	private boolean mIsDeletedText;
	private boolean mIsComposingText;
	/**
	 * Set by hasLineFeed when a committed text contains a newline and the listener accepts
	 * dividing it; the next setSelection consumes it.
	 */
	private boolean mHasLinefeed;

	private int mSurroundingTextLength;
	/**
	 * Characters actually removed before the cursor by the last deleteSurroundingText, after
	 * clamping at index 0.
	 */
	private int mDeletedSurroundingTextLength;

	private TextComposingListener mListener;

	private Integer mDebugLevel = 0;

	public SpenInputConnection (View targetView, TextComposingListener listener) {
		super(targetView, true);

		mBatchEditNesting = 0;
		mIsCommitText = false;
		mIsDeletedText = false;
		mIsComposingText = false;
		mHasLinefeed = false;
		mSurroundingTextLength = 0;
		mDeletedSurroundingTextLength = 0;
		mListener = null;

		mTextView = targetView;
		// With a null listener, mListener stays null, and each callback site checks for null
		// before calling it.
		if(null != listener) {
			mListener = listener;
		}

		mDisallowInputText = false;

		// android.os.SystemProperties is reached by reflection; any failure leaves the debug level
		// at 0, which turns printLog off.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("getInt", String.class, int.class);
			mDebugLevel = (Integer)get.invoke(c, "persist.sys.composer.debug", 0);
		} catch (Exception e) {
			e.printStackTrace();
			mDebugLevel = 0;
		}
	}

	/**
	 * Drops the view, listener and key listener but keeps mEditable; the null checks elsewhere
	 * then skip those calls.
	 */
	public void close() {
		mTextView = null;
		mListener = null;
		mKeyListener = null;
	}

	public void requestDisallowInputText(boolean disallow) {
		if (!disallow) {
			// Re-allowing input after a blocked period first finishes any pending composing text.
			if (mDisallowInputText) {
				finishComposingText();
			}
		}
		mDisallowInputText = disallow;
	}

	public boolean canInputText() {
		return !mDisallowInputText;
	}

	public void setEditable(Editable editable) {
		// A null argument is ignored, so the previous Editable stays in place.
		if (null != editable) {
			mEditable = editable;
		}
	}

	@Override
	public Editable getEditable() {
		return mEditable;
	}

	public void setKeyListener(KeyListener keyListener) {
		if (null != keyListener) {
			mKeyListener = keyListener;
		}
	}

	public int getBatchEditNesting() {
		synchronized (this) {
			return mBatchEditNesting;
		}
	}
	@Override
	public boolean beginBatchEdit() {
		Log.i(TAG, "beginBatchEdit() mBatchEditNesting : " + mBatchEditNesting);
		synchronized (this) {
			if (mBatchEditNesting >= 0) {
				mBatchEditNesting++;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean endBatchEdit() {
		Log.i(TAG, "endBatchEdit() mBatchEditNesting : " + mBatchEditNesting);
		synchronized (this) {

			// An unmatched endBatchEdit at depth 0 returns false and sends no notification.
			if (mBatchEditNesting > 0) {
				mBatchEditNesting--;
				if (mBatchEditNesting == 0) {
					if (null != mListener) {
						mListener.onUpdateSelection();
					}
				}
				return true;
			}
		}
		return false;
	}

	public void clearBatchEdit() {
		Log.i(TAG, "clearBatchEdit() mBatchEditNesting : " + mBatchEditNesting);
		synchronized (this) {
			mBatchEditNesting = 0;
		}
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		Log.i(TAG, "clearMetaKeyStates()");
		Editable content = getEditable();
		if (content == null)
			return false;

		if (null != mKeyListener && null != mTextView) {
			// AbstractMethodError is caught for KeyListener implementations that lack
			// clearMetaKeyState; the method returns true either way.
			try {
				mKeyListener.clearMetaKeyState(mTextView, content, states);
			} catch (AbstractMethodError e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		Log.i(TAG, "deleteSurroundingText() beforeLength : " + beforeLength + ", afterLength : " + afterLength);
		if (mDisallowInputText) {
			return false;
		}

		Editable content = getEditable();
		if (content == null) {
			return false;
		}

		int selStart = Selection.getSelectionStart(content);
		int selEnd = Selection.getSelectionEnd(content);

		if (selStart < 0 || selEnd < 0) {
			Log.e(TAG, "deleteSurroundingText() invalid cursor position. start : " + selStart + ", end : " + selEnd);
			return false;
		}

		// Orders a backward selection so that selStart is at most selEnd.
		if (selStart > selEnd) {
			int temp = selStart;
			selStart = selEnd;
			selEnd = temp;
		}

		Log.d(TAG, "deleteSurroundingText() a : " + selStart + ", b : " + selEnd);

		// At the very start of the text a backward delete is sent as a DEL key event instead.
		if ((beforeLength + afterLength) > 0) {

			if (selStart == 0 && beforeLength > afterLength) {
				Log.d(TAG, "deleteSurroundingText() call sendKeyEvent(KeyEvent.KEYCODE_DEL)!!");
				sendKeyEvent(KeyEvent.KEYCODE_DEL);
				return true;
			}
			// Marks a deletion as running, so isTextChanged is true during the deletes; when both
			// lengths are zero this is skipped.
			beginDelete();
		}

		int ca = getComposingSpanStart(content);
		int cb = getComposingSpanEnd(content);
		if (cb < ca) {
			int tmp = ca;
			ca = cb;
			cb = tmp;
		}
		// The range widens to cover any composing span. For example, cursor 10 and composing span
		// 7..10 give selStart 7, so beforeLength 2 deletes 5..7.
		if (ca != -1 && cb != -1) {
			if (ca < selStart)
				selStart = ca;
			if (cb > selEnd)
				selEnd = cb;
		}

		beginBatchEdit();

		int tempCount = 0;
		if (beforeLength > 0) {
			// Clamped at 0: selStart 3 with beforeLength 5 deletes 0..3 and records tempCount 3.
			int start = selStart - beforeLength;
			if (start < 0) {
				start = 0;
			}
			tempCount = selStart - start;
			mDeletedSurroundingTextLength = tempCount;

			if (null != mListener) {
				mListener.onDeleteSurroundingText(start, selStart);
			}

			printLog(TAG, "deleteSurroundingText() " + start + " ~ " + selStart);
			content.delete(start, selStart);
		}
		if (afterLength > 0) {
			// Deleting the text before the cursor shifts selEnd left by tempCount. For example,
			// selEnd 10, tempCount 2 and afterLength 3 delete 8..11, capped at the content length.
			int end = selEnd - tempCount + afterLength;
			if (end > content.length()) {
				end = content.length();
			}
			printLog(TAG, "deleteSurroundingText() " + (selEnd - tempCount) + " ~ " + end);
			content.delete(selEnd - tempCount, end);
		}

		endBatchEdit();
		// Clears the deletion flag even when beginDelete was skipped.
		endDelete();

		return true;
	}

	@Override
	public boolean finishComposingText() {
		Log.i(TAG, "finishComposingText()");
		return super.finishComposingText();
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		printLog(TAG, "commitText() : " + text + ", newCursorPosition : " + newCursorPosition);
		if (mDisallowInputText) {
			return false;
		}

		// beginCommit notifies the listener before the text changes, and the commit flag is set
		// only while super.commitText runs.
		beginCommit();
		super.commitText(text, newCursorPosition);
		endCommit();

		// Runs after the commit, so onRequestDivideText is called with the text already inserted.
		hasLineFeed(text);

		return true;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		printLog(TAG, "setComposingText() : " + text + ", newCursorPosition : " + newCursorPosition);
		if (mDisallowInputText) {
			return false;
		}

		beginComposing();
		super.setComposingText(text, newCursorPosition);
		endComposing();

		return true;
	}

	@Override
	public boolean setSelection(int start, int end) {
		Log.i(TAG, "setSelection() start : " + start + ", end : " + end);
		// After an accepted newline commit, the next requested selection is replaced once by 0..0,
		// and then the flag clears.
		if (mHasLinefeed) {
			mHasLinefeed = false;
			start = 0;
			end = 0;
		}

		return super.setSelection(start, end);
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		// Returns null when the view is closed or no Editable is set; an empty Editable yields
		// text "" with selection 0..0.
		ExtractedText et = null;

		if (null != mTextView) {
			et = new ExtractedText();
			et.flags = 0;
			et.partialStartOffset = -1;
			et.partialEndOffset = -1;
			et.startOffset = 0;
			et.text = "";
			et.selectionStart = 0;
			et.selectionEnd = 0;

			Editable content = getEditable();
			if (content == null) {
				et = null;
			} else {
				String tmp = content.toString();
				if (tmp.length() != 0) {
					et.text = tmp;
					et.selectionStart = Selection.getSelectionStart(content);
					et.selectionEnd = Selection.getSelectionEnd(content);
				}
			}
		}
		return et;
	}

	@Override
	public boolean performContextMenuAction(int id) {
		if (null != mListener) {
			// The listener's return value is ignored, and base handling always follows.
			mListener.onPerformContextMenuAction(id);
		}

		return super.performContextMenuAction(id);
	}

	/**
	 * Resets the change flags and length counters but leaves the batch depth and mHasLinefeed
	 * untouched.
	 */
	public void initialize() {
		Log.i(TAG, "initialize()");
		mIsCommitText = false;
		mIsDeletedText = false;
		mIsComposingText = false;
		mSurroundingTextLength = 0;
		mDeletedSurroundingTextLength = 0;
	}

	public boolean isTextChanged() {
		// Bitwise OR of the three flags: true while any commit, composing update or deletion is
		// running.
		return (mIsCommitText | mIsComposingText | mIsDeletedText);
	}

	/* Text changed flags */
	private void beginCommit() {
		if (null != mListener) {
			mListener.onCommitText();
		}
		// A new commit clears a deletion flag left set from before.
		mIsDeletedText = false;
		mIsCommitText = true;
	}

	private void endCommit() {
		mIsCommitText = false;
	}

	private void beginComposing() {
		if (null != mListener) {
			mListener.onComposingText();
		}
		mIsDeletedText = false;
		mIsComposingText = true;
	}

	private void endComposing() {
		mIsComposingText = false;
	}

	public void beginDelete() {
		mIsDeletedText = true;
	}

	public void endDelete() {
		mIsDeletedText = false;
	}

	/* Text length */
	public int getSurroundingTextLength() {
		return mSurroundingTextLength;
	}

	public void setSurroundingTextLength(int length) {
		mSurroundingTextLength = length;
	}

	public int getDeletedSurroundingTextLength() {
		return mDeletedSurroundingTextLength;
	}

	public void setDeletedSurroundingTextLength(int length) {
		mDeletedSurroundingTextLength = length;
	}

	private void hasLineFeed(CharSequence text) {
		if (null != text) {
			// A null text leaves the previous flag as it was; a false answer from
			// onRequestDivideText clears the flag, so setSelection is not altered.
			mHasLinefeed = text.toString().contains("\n");
			if (mHasLinefeed && null != mListener) {
				if (!mListener.onRequestDivideText()) {
					mHasLinefeed = false;
				}
			}
		}
	}

	private void sendKeyEvent(int keyCode) {
		// Builds a soft-keyboard down/up pair that shares one down time and passes it to
		// BaseInputConnection.sendKeyEvent.
		long when = SystemClock.uptimeMillis();
		sendKeyEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode, 0,
				0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));

		sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), when, KeyEvent.ACTION_UP,
				keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
	}

	private void printLog(String tag, String msg) {
		if (0 < mDebugLevel) {
			Log.d(tag,msg);
		}
	}
}
