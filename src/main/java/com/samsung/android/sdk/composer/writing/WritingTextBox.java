/*
 * An invisible Android view captures keyboard and IME input for a shape text object and mirrors
 * the edits into that object. Text lives in two places: an Editable buffer, which the IME and a
 * TextKeyListener edit, and the SpenObjectShape. A ChangeWatcher span on the Editable turns text,
 * selection and highlight changes into insert, replace and remove calls and span appends on the
 * object, then asks a native peer to redraw. setObjectText must run before input, because it
 * builds the Editable, key listener and input connection; close releases them and the native
 * handle. Formatting requests become spans or line-indexed paragraph records over the selection,
 * and getSettingInfo reads them back for the action listener.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.input.SpenInputConnection;
import com.samsung.android.sdk.composer.input.SpenInputFilter;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBackgroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenComposingSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is made fully transparent in init, so it only takes focus, keys and IME text while the
 * native peer draws the object's text.
 */
public class WritingTextBox extends View {

    /**
     * True only on builds whose Build.TYPE is "eng"; it gates a few per-key and per-style debug
     * logs.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final String TAG = "WritingTextBox";
    /**
     * Read once in init from a system property through reflection; printLog and the span dumps in
     * onDeleteSurroundingText log only when this is above zero.
     */
    private Integer mDebugLevel = 0;

    /**
     * Debounce handler: each text change restarts a 500 ms timer, and the setting info is
     * refreshed once the timer fires.
     */
    private Typing mTyping;

    private SpenObjectShape mObjectText = null;
    /**
     * Spans captured just before the IME deletes surrounding text, then re-appended and stretched
     * by onTextChanged when replacement text is inserted; null when nothing is pending.
     */
    private ArrayList<SpenTextSpanBase> mBackupSpanList = null;

    private SpenInputConnection mInputConnection;
    /**
     * Handle returned by Native_init; 0 means there is no native peer, and every native call below
     * checks for that first; close resets it to 0.
     */
    private long mNativeTextView = 0;
    /**
     * Set only while onTextChanged overwrites the Editable with the object's own text, so that the
     * nested onTextChanged returns early instead of writing the same text back into the object.
     */
    private boolean isRemoveOnlyBullet = false;
    /**
     * Kept across events so the meta state sent to the native peer carries shift for every key
     * pressed while a shift key is held, even if the event itself lacks it.
     */
    private boolean mIsShiftKeyPressed = false;

    private Editable mEditable = null;
    private ChangeWatcher mChangeWatcher = null;
    private KeyListener mKeyListener = null;

    private WritingTextBoxDeletePopup mDeleteTextPopup = null;
    private AccessibilityManager mAccessibilityManager = null;

    /**
     * Character limit handed to the SpenInputFilter that initEditable installs on the Editable.
     */
    private static final int TEXT_INPUT_LIMITED = 5000;

    private TextBoxActionListener mTextBoxActionListener = null;
    private ContextMenuListener mContextMenuListener = null;
    private SoftInputListener mSoftInputListener = null;

    /**
     * Redraws and refreshes the setting info only when the right or bottom edge changes; a layout
     * pass that leaves both edges in place does nothing.
     */
    private OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            if(right != oldRight || bottom != oldBottom){
                update();
            }
        }
    };

    /**
     * Component name of one voice input method; when it is the default IME, onTextChanged shows
     * the delete popup over the text just entered.
     */
    private static final String VOICE_INPUT_METHOD_ID = "com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService";
    /**
     * Position of the last secondary-button press in desktop mode, in view coordinates;
     * getDexPopupPos returns this same object, not a copy.
     */
    private PointF mDexPopupPos = new PointF();
    
    /**
     * Callbacks from the input connection; only context menu actions, surrounding-text deletion
     * and selection updates do any work here.
     */
    private SpenInputConnection.TextComposingListener mTextComposingListener = new SpenInputConnection.TextComposingListener(){

        @Override
        public void onComposingText() {
        }

        @Override
        public void onCommitText() {
        }

        @Override
        public boolean onPerformContextMenuAction(int id) {
            Log.i(TAG, "onPerformContextMenuAction() : "+id);
            return (mSoftInputListener != null) ? mSoftInputListener.onPerformContextMenuAction(id) : false;
        }

        @Override
        public boolean onRequestDivideText() {
            return false;
        }

        @Override
        public void onDeleteSurroundingText(int startIndexDelete, int endIndexDelete) {
            // Snapshots the object's spans before the IME removes text, so they can be restored if
            // the deleted range is typed again.
            if(mObjectText != null)
                mBackupSpanList = mObjectText.getTextSpan();
            else
                mBackupSpanList = null;
            // Nothing is kept for an empty or reversed range, but mBackupSpanList is still
            // replaced by the full span list fetched above.
            int length = endIndexDelete - startIndexDelete;
            if(length > 0 && mBackupSpanList != null){
                // Keep only the spans that start where the deleted range ends.
                ArrayList<SpenTextSpanBase> removeList = new ArrayList<SpenTextSpanBase>();
                // Only spans that begin exactly at the end of the deleted range survive. Example:
                // deleting 3..5 keeps a span over 5..9 and drops spans over 0..3 and 4..6.
                for(SpenTextSpanBase span:mBackupSpanList){
                    if(span!=null && span.getStart()!= endIndexDelete){
                        removeList.add(span);
                    }
                }
                mBackupSpanList.removeAll(removeList);
                if(mDebugLevel > 0) {
                    Log.d(TAG, "deleteSurroundingText() backupSpanList size = " + mBackupSpanList.size());
                    for(SpenTextSpanBase textSpan:mBackupSpanList) {
                        if(textSpan !=null){
                            Log.d(TAG, "deleteSurroundingText() backupSpanList start = " + textSpan.getStart() + ", end = " + textSpan.getEnd()+ ", spanType = "+textSpan.getType());
                        }
                    }
                }
                // removeAll has already taken these spans out of the backup list, so the scratch
                // list is no longer needed.
                removeList.clear();
            }
        }

        @Override
        public void onUpdateSelection() {
            // Pushes the Editable's selection and composing range to the input method manager.
            updateSelection();
        }
    };

    /**
     * Each of the four constructors finishes with init, which creates the native peer, the
     * debounce handler and the layout listener; the Editable is not built until setObjectText.
     */
    public WritingTextBox(Context context) {
        super(context);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WritingTextBox(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Releases this text box and its native resources.
     */
    public void close() {
        // Teardown order matters: spans are stripped from the object and watchers detached before
        // the input connection, the handler and finally the native handle are released.
        Log.i(TAG, "close()");
        removeOnLayoutChangeListener(mLayoutChangeListener);
        // Removes the object's spans of types 15 and 16, the kinds that onSpanAdded creates from
        // IME highlighting.
        removeBackgroundSpans();
        removeComposingSpans();

        final ViewGroup layout = (ViewGroup) getParent();
        if (layout != null) {
            layout.removeView(this);
        }

        // Detaching every ChangeWatcher span stops later edits of the Editable from reaching the
        // object.
        if (mEditable != null) {
            final Spannable sp = mEditable;
            final ChangeWatcher[] watchers = sp.getSpans(0, sp.length(),ChangeWatcher.class);
            for (final ChangeWatcher watcher : watchers) {
                sp.removeSpan(watcher);
            }
            // The first filter is the SpenInputFilter installed by initEditable, so it is closed
            // here along with the buffer's watchers.
            final InputFilter[] inputFilters = mEditable.getFilters();
            if (inputFilters != null) {
                final SpenInputFilter inputFilter = (SpenInputFilter) inputFilters[0];
                inputFilter.close();
            }
        }

        // Listeners are dropped so that no callback reaches the owner once the box is closed.
        mKeyListener = null;
        mTextBoxActionListener = null;
        mContextMenuListener = null;
        mSoftInputListener = null;

        if (mInputConnection != null) {
            // Composition is finished before the connection is closed; afterwards
            // onCreateInputConnection returns null until a new connection is built.
            mInputConnection.finishComposingText();
            mInputConnection.close();
            mInputConnection = null;
        }

        if (mTyping != null) {
            // Cancels any pending delayed setting-info refresh before the handler is dropped.
            mTyping.stopInput();
            mTyping = null;
        }

        if (mNativeTextView != 0) {
            // The native peer is finalized last, and the handle is zeroed so the native calls
            // guarded by it become no-ops.
            Native_finalize(mNativeTextView);
            mNativeTextView = 0;
        }
    }

    public void setActionListener(TextBoxActionListener listener) {
        Log.i(TAG, "setActionListener()");
        mTextBoxActionListener = listener;
    }

    public void setContextMenuListener(ContextMenuListener listener) {
        Log.i(TAG, "setContextMenuListener()");
        mContextMenuListener = listener;
    }

    public void setSoftInputListener(SoftInputListener listener) {
        Log.i(TAG, "setSoftInputListener()");
        mSoftInputListener = listener;
    }

    public void setObjectText(SpenObjectShape textObj) {
        Log.i(TAG, "setObjectText()");
        // A null object is rejected with a log, and the previous object and buffer stay in place.
        if (textObj == null) {
            Log.e(TAG, "textObj can not be null.");
        } else {
            mObjectText = textObj;
            // Rebuilds the Editable from the new object's text and cursor, and rebinds the key
            // listener, input connection and change watcher.
            initEditable();
        }
    }

    /**
     * Show soft input pad.
     */
    public void showSoftInput() {
        Log.i(TAG, "showSoftInput()");
        // Showing and hiding the keyboard is left to the owner through the listener; without one,
        // nothing happens.
        if (mSoftInputListener != null) {
            mSoftInputListener.onShowSoftInput(true);
        }
    }

    /**
     * Hide soft input pad.
     */
    public void hideSoftInput() {
        Log.i(TAG, "hideSoftInput()");
        if (mSoftInputListener != null) {
            mSoftInputListener.onShowSoftInput(false);
        }
    }

    /**
     * Updates the setting info
     */
    public void onUpdateSettingInfo() {
        Log.i(TAG, "onUpdateSettingInfo()");
        // The selection getters return -1 when there is no Editable or native handle, and those
        // values are passed to getSettingInfo as they are.
        final SpenSettingTextInfo settingInfo = getSettingInfo(
                getSelectionStart(), getSelectionEnd());
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onUpdateSettingInfo(settingInfo);
        }
    }

    public void update() {
        // Redraws through the native peer, then reports the style at the current selection to the
        // action listener.
        if (mNativeTextView != 0) {
            Native_update(mNativeTextView);
        }
        onUpdateSettingInfo();
    }

    /**
     * Replaces the current selection with the given text.
     */
    public void appendText(String str) {
        Log.i(TAG, "appendText()");
        int selStart = Selection.getSelectionStart(mEditable);
        int selEnd = Selection.getSelectionEnd(mEditable);
        // A selection dragged backwards has its start after its end; swapping gives a valid range
        // for replace.
        if (selStart > selEnd) {
            final int tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }
        // The replace runs through the ChangeWatcher, which writes the same change into the
        // object.
        mEditable.replace(selStart, selEnd, str);
    
        // The selection end is read again after the replace, so the cursor collapses to wherever
        // the Editable moved that end.
        selEnd = Selection.getSelectionEnd(mEditable);
        setSelection(selEnd, selEnd);
        update();
    }

    public void removeText() {
        Log.i(TAG, "removeText()");
        int selStart = Selection.getSelectionStart(mEditable);
        int selEnd = Selection.getSelectionEnd(mEditable);
        
        // beginDelete and endDelete bracket the deletion so the input connection can tell this
        // change apart when onTextChanged checks isTextChanged.
        if(mInputConnection != null)
            mInputConnection.beginDelete();
        // A non-empty selection is deleted in whichever direction it was made, and the cursor is
        // placed at its lower end.
        if (selStart != selEnd) {
            if (selStart < selEnd) {
                mEditable.delete(selStart, selEnd);
                setSelection(selStart, selStart);
            } else {
                mEditable.delete(selEnd, selStart);
                setSelection(selEnd, selEnd);
            }
        } else if(selStart > 0) {
            // With a collapsed cursor one char is removed, or two when the char before it is the
            // high half of a surrogate pair. Example: for "a" plus an emoji stored as two chars,
            // cursor 3 finds a high surrogate at index 1 and deletes 1..3. At cursor 0 nothing is
            // deleted.
            int length = 1;
            // The surrogate test reads the object's text rather than the Editable, so it relies on
            // the two holding the same characters.
            if( selStart > 1 && isHighSurrogateByte(mObjectText.getText().charAt(selStart -2))){
                length = 2;
            }
            mEditable.delete(selStart - length, selStart);
        }
        if(mInputConnection != null)
            mInputConnection.endDelete();
    }

    public String getText(boolean forSelectedText) {
        // Returns null when no Editable has been built yet.
        String text = null;
        if (mEditable != null) {
            if (forSelectedText) {
                int selStart = Selection.getSelectionStart(mEditable);
                int selEnd = Selection.getSelectionEnd(mEditable);
                text = mEditable.toString();
                // min and max let a backwards selection yield the same substring as a forward one.
                text = text.substring(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
            } else {
                text = mEditable.toString();
            }
        }
        return text;
    }

    public int getSelectionStart() {
        // -1 signals that the box is not ready: either setObjectText has not run or there is no
        // native peer.
        int selStart = -1;
        if (mEditable != null && mNativeTextView != 0) {
            selStart = Selection.getSelectionStart(mEditable);
        } else {
            Log.e(TAG, "invalid state");
        }
        return selStart;
    }

    public int getSelectionEnd() {
        int selEnd = -1;
        if (mEditable != null && mNativeTextView != 0) {
            selEnd = Selection.getSelectionEnd(mEditable);
        } else {
            Log.e(TAG, "invalid state");
        }
        return selEnd;
    }

    public int getComposingSpanStart() {
        // -1 when there is no Editable, or when the buffer has no composing region.
        return (mEditable != null) ?
                BaseInputConnection.getComposingSpanStart(mEditable) : -1;
    }

    public int getComposingSpanEnd() {
        return (mEditable != null) ?
                BaseInputConnection.getComposingSpanEnd(mEditable) : -1;
    }

    /**
     * Returns the word-break boundaries around offset as {start, end}; both equal offset when
     * there is no text or offset is the text length.
     */
    public int[] getWord(int offset) {
        BreakIterator iterator;
        int[] startOffset = new int[2];
        if(mEditable != null && mObjectText != null){
            String string = mObjectText.getText();
            if(string!= null && string.length() != offset){
                // following(offset) moves to the first boundary after offset; previous and next
                // then land on the boundaries on either side. Example: "hello world" with offset 2
                // gives {0, 5}, and offset 5 gives {5, 6}, the space.
                iterator = BreakIterator.getWordInstance();
                iterator.setText(mObjectText.getText());
                iterator.following(offset);
                iterator.previous();
                iterator.next();
                startOffset[0] = iterator.previous();
                startOffset[1] = iterator.next();
            }else {
                startOffset[0] = offset;
                startOffset[1] = offset;
            }

        } else {
            startOffset[0] = offset;
            startOffset[1] = offset;
        }
        return startOffset;
    }

    public void setSelection(int selectionStart, int selectionEnd) {
        Log.i(TAG, "setSelection(" + selectionStart + ", " + selectionEnd + ")");
        // WARNING: Passing a wrong end point can lead to a crash.
        if (selectionStart < 0 || selectionEnd < 0 || mEditable == null || mObjectText == null) {
            return;
        }
        int length = mEditable.length();
        // Positions beyond the Editable are rejected before the selection spans are touched.
        if (length < selectionStart || length < selectionEnd) {
            Log.e(TAG, "setSelection() index out of bounds..editable length = " + length +", start = " + selectionStart + ", end = " + selectionEnd);
            return;
        }
        if (mEditable != null) {
            // Setting the selection fires onSpanChanged, which already moves the object's cursor
            // when the selection is collapsed.
            Selection.setSelection(mEditable, selectionStart, selectionEnd);
        }
        // Tells the IME about the new selection before the object's cursor is moved.
        updateSelection();
        final String objectText = mObjectText.getText();
        if (objectText != null) {
            length = objectText.length();
            // If the object's text is shorter than the requested positions, the Editable and IME
            // keep the new selection but the object's cursor stays where it was.
            if (length < selectionStart || length < selectionEnd) {
                Log.e(TAG, "setSelection() index out of bounds..object length = " + length +", start = " + selectionStart + ", end = " + selectionEnd);
                return;
            }
        }
        // The object's cursor follows the selection end, which is the moving end of a drag.
        mObjectText.setCursorPosition(selectionEnd);
    }

    public void setTextSettingInfo(SpenSettingTextInfo textInfo, SpenWritingControl.TextSpanType type) {
        Log.i(TAG, "setTextSettingInfo() type : " + type);
        // Font color, size and name become spans over the selection; the three style types become
        // bold, italic and underline spans enabled by bits 1, 2 and 4 of textInfo.style;
        // alignment, line spacing and bullet become paragraph records.
        if (type == SpenWritingControl.TextSpanType.TYPE_FONT_COLOR) {
            SpenForegroundColorSpan txtSpan = new SpenForegroundColorSpan();
            txtSpan.setColor(textInfo.color);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_SIZE) {
            SpenFontSizeSpan txtSpan = new SpenFontSizeSpan();
            txtSpan.setSize(textInfo.size);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_NAME) {
            SpenFontNameSpan txtSpan = new SpenFontNameSpan();
            txtSpan.setName(textInfo.font);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_BOLD) {
            // Example: style 5 turns bold and underline on; an italic request with the same value
            // turns italic off, because bit 2 is clear.
            setTextStyle(1, (textInfo.style & 1) == 1 ? true : false);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_ITALIC) {
            setTextStyle(2, (textInfo.style & 2) == 2 ? true : false);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_UNDERLINE) {
            setTextStyle(4, (textInfo.style & 4) == 4 ? true : false);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_ALIGN) {
            SpenAlignmentParagraph alignInfo = new SpenAlignmentParagraph();
            alignInfo.setAlignment((char) textInfo.align);
            setParagraph(alignInfo);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_LINE_SPACING) {
            SpenLineSpacingParagraph spacingInfo = new SpenLineSpacingParagraph();
            spacingInfo.setLineSpacingType(textInfo.lineSpacingType);
            spacingInfo.setLineSpacing(textInfo.lineSpacing);
            setParagraph(spacingInfo);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_BULLET) {
            SpenBulletParagraph bullet = new SpenBulletParagraph();
            bullet.setBulletType(textInfo.bulletType);
            setParagraph(bullet);
        }
        // Only a redraw follows; the setting info is not reported back to the listener here.
        if (mNativeTextView != 0) {
            Native_update(mNativeTextView);
        }
    }

    public void selectAll() {
        Log.i(TAG, "selectAll()");
        if (mEditable == null) {
            Log.e(TAG, "mEditable can not be null.");
            return;
        }
        // An empty buffer keeps its cursor, but the context menu request below still runs.
        final int length = mEditable.length();
        if (length != 0) {
            setSelection(0, length);
        }
        if (mNativeTextView != 0) {
            final RectF rect = new RectF();
            // The menu is requested only when the native peer reports a non-empty rectangle for
            // the selection.
            if (Native_getRelativeSelectedRect(mNativeTextView, rect)
                    && !rect.isEmpty()) {
                requestShowContextMenu(true, rect);
            }
        }
    }

    public boolean canSelectAllText() {
        // True only when there is text and the selection is not already exactly 0..length; a
        // backwards full selection (length..0) still counts as not selected.
        if (mEditable != null) {
            final int textLength = mEditable.length();
            if (textLength != 0) {
                final int selStart = Selection.getSelectionStart(mEditable);
                final int selEnd = Selection.getSelectionEnd(mEditable);
                if (selStart != 0 || selEnd != textLength) return true;
            }
        }
        return false;
    }

    public RectF getSelectedRect() {
        // Returns null when there is no native peer, the native call fails, or the selection
        // covers no area.
        if (mNativeTextView != 0) {
            final RectF rect = new RectF();
            if (Native_getRelativeSelectedRect(mNativeTextView, rect)
                    && !rect.isEmpty()) {
                return rect;
            }
        }
        return null;
    }

    public void requestShowContextMenu(boolean visible, RectF rect) {
        Log.i(TAG, "requestShowContextMenu() visible : " + visible);
        if (visible) {
            Log.d(TAG, "requestShowContextMenu() rect : " + rect);
        }
        // Without a listener the request is only logged.
        if (mContextMenuListener != null) {
            mContextMenuListener.onRequestShowContextMenu(visible, rect);
        }
    }

    public boolean isContextMenuShowing() {
        Log.i(TAG, "isContextMenuShowing()");
        // With no listener a layout pass is requested and the menu is reported as hidden.
        if (mContextMenuListener != null) {
            return mContextMenuListener.isContextMenuShown();
        } else {
            requestLayout();
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back press order: first collapse a selection, then close the control if the keyboard is
        // already hidden; otherwise the default handling runs, which usually hides the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            if (selStart > selEnd) {
                final int tmp = selStart;
                selStart = selEnd;
                selEnd = tmp;
            }
            // The selection collapses to its larger end and the menu is hidden, and the event is
            // consumed so the keyboard stays up.
            if (selStart != selEnd) {
                setSelection(selEnd, selEnd);
                if (mContextMenuListener != null) {
                    mContextMenuListener.onRequestShowContextMenu(false, null);
                }
                return true;
            }
            // A keyboard height of zero or less means no IME window is showing, so Back closes the
            // whole control through the listener.
            final int sipHeight = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
            if (sipHeight <= 0 && mTextBoxActionListener != null) {
                mTextBoxActionListener.onCloseControl();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Tells whether the line holding cursor has a bullet with a non-zero type; paragraph records
     * are indexed by line, so the offset is first turned into a count of line breaks before it.
     */
    private boolean isBullet(int cursor){
        if(mObjectText == null){
            return false;
        }
        ArrayList<SpenTextParagraphBase> pInfo = mObjectText.getTextParagraph();
        if(pInfo == null){
            return false;
        }
        int curEnterCount = getEnterCount(cursor, true);
        for(SpenTextParagraphBase info : pInfo) {
            if(info != null && info instanceof SpenBulletParagraph && ((SpenBulletParagraph) info).getBulletType()!= 0){
                if(info.getStart() <= curEnterCount && curEnterCount < info.getEnd()){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        printLog(TAG, "onKeyDown() " + keyCode);
        int metaState = event.getMetaState();

        // Shift is latched on its own key-down and cleared in onKeyUp, and it is added to the meta
        // state forwarded to the native peer.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = true;
        }
        if (mIsShiftKeyPressed) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_FORWARD_DEL:
        case KeyEvent.KEYCODE_DEL: {
                if(mInputConnection != null)
                    mInputConnection.beginDelete();
                boolean ischeckBullet = false;
                // Without an Editable the first line's bullet is always cleared; otherwise only
                // when the cursor sits collapsed at offset 0 on a bulleted first line.
                if(mEditable == null){
                    ischeckBullet = true;
                }else{
                    int startSelectionIndex = Selection.getSelectionStart(mEditable);
                    int endSelectionIndex = Selection.getSelectionEnd(mEditable);
                    if(startSelectionIndex == 0 && endSelectionIndex == 0 && isBullet(0)){
                        ischeckBullet = true;
                    }
                }
                if(ischeckBullet) {
                    // Deleting at the start of a bulleted first line removes the bullet.
                    setParagraphBullet(0, 0, 1);
                    onUpdateSettingInfo();
                    if(mNativeTextView != 0) {
                        Native_update(mNativeTextView);
                    }
                }
            }
            break;
        // Key code 1009 asks the owner to show the clipboard; the key still goes on to the key
        // listener and the native peer.
        case 1009: {
                if (mSoftInputListener != null) {
                    mSoftInputListener.onShowClipboard(true);
                }
            }
            break;
        default:
            break;
        }
        if (mKeyListener != null && mEditable != null) {
            boolean result = false;
            // The batch edit keeps updateSelection from reporting intermediate states, since it
            // returns early while the batch nesting count is above zero.
            if(mInputConnection != null)
                mInputConnection.beginBatchEdit();
            result = mKeyListener.onKeyDown(this, mEditable, keyCode, event);
            if(mInputConnection != null)
                mInputConnection.endBatchEdit();
            // endDelete runs after every key handled here, closing the beginDelete opened above
            // for delete keys.
            if(mInputConnection != null)
                mInputConnection.endDelete();
            if (result) return true;
        }

        // Keys the text key listener does not consume, such as cursor movement it leaves alone, go
        // to the native peer with the adjusted meta state.
        if (mNativeTextView != 0) {
            if (Native_onKeyEvent(mNativeTextView, event.getAction(), keyCode,
                event.getDownTime(), event.getEventTime(),
                event.getRepeatCount(), metaState, event.getFlags())) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DBG) Log.d(TAG, "onKeyUp() " + keyCode);

        int metaState = event.getMetaState();
        // Releasing shift clears the latch, yet this release itself is still reported with shift
        // on.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = false;
            metaState |= KeyEvent.META_SHIFT_ON;
        }
        if (mIsShiftKeyPressed) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        // Unlike onKeyDown, mEditable is not checked here; the key listener is set only by
        // initEditable, which also builds the Editable.
        if (mKeyListener != null) {
            final boolean result = mKeyListener.onKeyUp(this, mEditable, keyCode, event);
            if (result) return true;
        }

        if (mNativeTextView != 0) {
            if (Native_onKeyEvent(mNativeTextView, event.getAction(), keyCode,
                event.getDownTime(), event.getEventTime(),
                event.getRepeatCount(), metaState, event.getFlags())) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // The shortcut is reported to the owner and then still handled by the default view logic.
        if (mSoftInputListener != null) {
            mSoftInputListener.onKeyShortcut(keyCode, event);
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i(TAG, "onCreateInputConnection()");
        // Needs setObjectText to have run, since it reads the object and the Editable; before that
        // the connection returned below is null.
        int imeActionType = mObjectText.getIMEActionType();
        int textInputType = mObjectText.getTextInputType();

        // Map the object's IME action type to the EditorInfo action.
        switch (imeActionType) {
        case 0:
            imeActionType = EditorInfo.IME_ACTION_UNSPECIFIED;
            break;
        case 1:
            imeActionType = EditorInfo.IME_ACTION_NONE;
            break;
        case 2:
            imeActionType = EditorInfo.IME_ACTION_GO;
            break;
        case 3:
            imeActionType = EditorInfo.IME_ACTION_SEARCH;
            break;
        case 4:
            imeActionType = EditorInfo.IME_ACTION_DONE;
            break;
        case 5:
            imeActionType = EditorInfo.IME_ACTION_SEND;
            break;
        case 6:
            imeActionType = EditorInfo.IME_ACTION_NEXT;
            break;
        default:
            imeActionType = EditorInfo.IME_ACTION_NONE;
            break;
        }

        // The object's input types 0..4 map to the platform classes; unknown values fall back to
        // plain text.
        switch (textInputType) {
        case 0:
            textInputType = InputType.TYPE_NULL;
            break;
        case 1:
            textInputType = InputType.TYPE_CLASS_TEXT;
            break;
        case 2:
            textInputType = InputType.TYPE_CLASS_NUMBER;
            break;
        case 3:
            textInputType = InputType.TYPE_CLASS_PHONE;
            break;
        case 4:
            textInputType = InputType.TYPE_CLASS_DATETIME;
            break;
        default:
            textInputType = InputType.TYPE_CLASS_TEXT;
            break;
        }

        outAttrs.actionLabel = null;
        outAttrs.label = "SPenSDK";
        // |= keeps any options already in outAttrs and adds no-extract-UI plus the mapped action.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeActionType;
        // Sentence capitalization is requested for every input type, including number and phone.
        outAttrs.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | textInputType;
        outAttrs.privateImeOptions = "disableImage=true";

        if (mInputConnection == null) {
            Log.e(TAG, "mInputConnection can not be null.");
        }

        // The initial selection lets the IME start in step with the Editable's cursor.
        outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);
        Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart + ", initialSelEnd = " + outAttrs.initialSelEnd);

        return mInputConnection;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "onPopulateAccessibilityEvent()");
        super.onPopulateAccessibilityEvent(event);
        final List<CharSequence> text = event.getText();
        // The whole Editable, not just the selection, is added as the event's text.
        text.add(mEditable);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        Log.i(TAG, "onCreateContextMenu()");
        super.onCreateContextMenu(menu);
        if (mContextMenuListener != null) {
            mContextMenuListener.onRequestShowContextMenu(menu);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        super.onHoverEvent(event);
        // Hover events are passed to the default handling but never reported as consumed.
        return false;
    }

    public PointF getDexPopupPos() {
        return mDexPopupPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a secondary-button press in desktop mode is consumed; its position is stored for
        // the popup and every other touch returns false.
        super.onTouchEvent(event);
        boolean rightTouched = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY
                && SpenContext.isDesktopMode()) {
            mDexPopupPos.x = event.getX();
            mDexPopupPos.y = event.getY();
            rightTouched = true;
        }
        return rightTouched;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delete popup is added to the parent view, so it can only be built once the view is
        // attached.
        initDeleteTextPopup();
        onUpdateSettingInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow()");
        // Cancels a pending setting-info refresh so the handler does not fire for a detached view.
        mTyping.stopInput();
        super.onDetachedFromWindow();
    }

    private void init() {
        Log.i(TAG, "init()");
        // SystemProperties.getInt is reached by reflection; any failure leaves the debug level at
        // 0.
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method numberArgs = c.getMethod("getInt", String.class, int.class);
            mDebugLevel = (Integer)numberArgs.invoke(c, "persist.sys.composer.debug", 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }

        // A zero handle skips construction, and every native call is then skipped through the same
        // check.
        mNativeTextView = Native_init();
        if (mNativeTextView != 0) {
            Native_construct(mNativeTextView, getContext(), this);
        }
        mTyping = new Typing(this);


        mAccessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Alpha 0 hides the view while keeping it focusable and able to receive keys and IME text.
        setAlpha(0.0f);

        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Handler that refreshes the setting info once typing pauses; it holds the box weakly so
     * queued messages do not keep a discarded view alive.
     */
    private static class Typing extends Handler {
        private static final int INPUT_DELAY = 500;
        private static final int INPUT_END_MESSAGE = 1;
        private final WeakReference<WritingTextBox> mTextBox;

        Typing(WritingTextBox textView) {
            mTextBox = new WeakReference<WritingTextBox>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTextBox == null) return;
            final WritingTextBox textBox = mTextBox.get();
            if (textBox == null) return;
            switch (msg.what) {
                case INPUT_END_MESSAGE :
                    textBox.onUpdateSettingInfo();
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Each call drops the pending message and queues a new one, so a burst of changes yields
         * one refresh. Example: changes at 0, 200 and 400 ms produce a single refresh at about 900
         * ms.
         */
        public void startInput() {
            removeMessages(INPUT_END_MESSAGE);
            sendEmptyMessageDelayed(INPUT_END_MESSAGE, INPUT_DELAY);
        }

        public void stopInput() {
            removeMessages(INPUT_END_MESSAGE);
        }
    }

    private void initEditable() {
        Log.i(TAG, "initEditable()");
        // A fresh watcher is made each time; setChangeWatcher attaches it at the end, after
        // removing the old one.
        mChangeWatcher = new ChangeWatcher();
        if (mEditable == null) {
            // The Editable is created only once and reused for later objects, starting with the
            // cursor at 0 and the character-limit filter.
            mEditable = Editable.Factory.getInstance().newEditable("");
            Selection.setSelection(mEditable, 0);
            final InputFilter[] inputFilters = new InputFilter[] {
                new SpenInputFilter(getContext(), TEXT_INPUT_LIMITED)
            };
            mEditable.setFilters(inputFilters);
        }

        if (mObjectText == null || mEditable == null) {
            Log.e(TAG, "mObjectText/mEditable can not be null.");
            return;
        }

        // An existing connection is reset and its composition ended before the buffer is
        // rewritten.
        if (mInputConnection != null) {
            mInputConnection.initialize();
            mInputConnection.finishComposingText();
        }

        String sString = mObjectText.getText();
        // Clears the meta-key state that TextKeyListener keeps in the buffer.
        TextKeyListener.clear(mEditable);
        if (sString != null && sString.length() > 0) {
            // Text that is empty or ends with a newline starts a new sentence, so it gets sentence
            // capitalization; otherwise none.
            if (sString.charAt(sString.length() - 1) != '\n') {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
            } else {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            }
        } else {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        }

        String text= mObjectText.getText();
        String before = null;
        String after = null;
        if (text != null) {
            int cursor = mObjectText.getCursorPosition();
            // A cursor past the end is clamped and written back to the object. Example: text "abc"
            // with cursor 7 becomes cursor 3, so before is "abc" and after is "".
            if (cursor <= text.length()) {
                before = text.substring(0, cursor);
                after = text.substring(cursor, text.length());
            } else {
                cursor = text.length();
                mObjectText.setCursorPosition(cursor);
                before = text.substring(0, cursor);
                after = text.substring(cursor, text.length());
            }
        }
        String setString = "";
        if (before != null && before.length() > 0) {
            setString = before;
        }
        if(after != null && after.length() > 0) {
            setString += after;
        }

        // The joined pieces are the object's whole text; the cursor goes to the end of the part
        // before it. Empty or null text clears the buffer and sets the cursor to 0.
        if(setString != null && setString.length() > 0) {
            mEditable.replace(0, mEditable.length(), setString);
            if (before != null && mEditable.length() >= before.length() ) {
                Selection.setSelection(mEditable, before.length());
            }
        } else {
            mEditable.clear();
            Selection.setSelection(mEditable, 0);
        }

        // Lets a touch give this view focus, so it can receive keys and an input connection.
        setFocusableInTouchMode(true);

        initInputConnection();
        setChangeWatcher();
    }

    private void initInputConnection() {
        Log.i(TAG, "initInputConnection()");
        if (mInputConnection == null) {
            // The connection is created once and kept; each call rebinds it to the current
            // Editable and key listener.
            mInputConnection = new SpenInputConnection(this, mTextComposingListener);
        }
        mInputConnection.setEditable(mEditable);
        mInputConnection.setKeyListener(mKeyListener);
    }

    private void initDeleteTextPopup() {
        if (getParent() != null) {
            // The popup offers to delete the last voice-entered range; onTextChanged sets that
            // range and shows the popup.
            mDeleteTextPopup = new WritingTextBoxDeletePopup(getContext(), (ViewGroup) getParent());
            mDeleteTextPopup.setListener(new WritingTextBoxDeletePopup.DeletePopupListener() {
                @Override
                public void onDeleteLastSpeechInput(int start, int end) {
                    if(mInputConnection != null)
                        mInputConnection.beginDelete();
                    // The deletion goes through the Editable, between beginDelete and endDelete,
                    // so the ChangeWatcher applies it to the object; the cursor then returns to
                    // start.
                    mEditable.delete(start, end);
                    if(mInputConnection != null)
                        mInputConnection.endDelete();
                    setSelection(start, start);
                }
            });
        }
    }

    /**
     * Attached to the Editable as a span: as a TextWatcher it mirrors text edits into the object,
     * and as a SpanWatcher it mirrors selection moves and IME highlight spans.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {

        private CharSequence mBeforeText;

        @Override
        public void beforeTextChanged(CharSequence buffer, int start, int before, int after) {
            if (mTyping != null) {
                // Every pending change restarts the debounced setting-info refresh.
                mTyping.startInput();
            }
            // The old text is copied only when accessibility is on, since only the text-changed
            // event uses it.
            if (mAccessibilityManager.isEnabled()) {
                mBeforeText = buffer.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
            try {
                // An accessibility event is sent only while the view is focused, or selected and
                // shown.
                if (mAccessibilityManager.isEnabled()
                        && (isFocused() ||
                        (isSelected() && isShown()))) {
                    sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, after);
                    mBeforeText = null;
                }

                if (mObjectText == null || mInputConnection == null) {
                    return;
                }
                // Set while the Editable is being resynced from the object, so that rewrite is not
                // applied to the object again.
                if (isRemoveOnlyBullet) {
                    return;
                }

                // The input connection keeps a count of surrounding text removed without being
                // applied; when non-zero, it replaces `before` as the length replaced in the
                // object.
                int surroundingTextLength = mInputConnection.getSurroundingTextLength();
                final String str = text.subSequence(start, start + after).toString();
                printLog(TAG, "onTextChanged surroundingTextLength : "+ surroundingTextLength + "str : " + str);
                if (before != 0) {
                    final String objectString = mObjectText.getText();
                    if (objectString == null) {
                        return;
                    }
                    // A pure deletion is applied to the object only when the connection flags it;
                    // otherwise its length is added to the pending count. Example: an unflagged
                    // 2-char delete leaves the count at 2, and the next insertion "xy" then
                    // replaces 2 chars in the object.
                    if (str.length() < 1) {
                        if (mInputConnection.isTextChanged()) {
                            printLog(TAG, "onTextChanged removeText("+ start +", " + before +")");
                            int preCursor = mObjectText.getCursorPosition();
                            mObjectText.removeText(start, before);
                            // If the object's cursor did not move, the removal did not change the
                            // object's text as the Editable did, so the Editable is rewritten from
                            // the object under the guard flag and the cursor restored.
                            if(preCursor == mObjectText.getCursorPosition()) {
                                isRemoveOnlyBullet = true;
                                mEditable.replace(0, mEditable.length(), mObjectText.getText());
                                isRemoveOnlyBullet = false;
                                setSelection(preCursor, preCursor);
                            }
                        } else {
                            mInputConnection.setSurroundingTextLength(surroundingTextLength + before);
                        }
                    } else {
                        // A replacement uses the removed length reported by the Editable, or the
                        // pending count, which is then reset.
                        if (surroundingTextLength == 0) {
                            printLog(TAG, "onTextChanged replaceText("+ start +", " + before + "), str : " + str);
                            mObjectText.replaceText(str, start, before);
                        } else {
                            printLog(TAG, "onTextChanged replaceText("+ start +", " +surroundingTextLength +"), str : " + str);
                            mObjectText.replaceText(str, start, surroundingTextLength);
                            mInputConnection.setSurroundingTextLength(0);
                        }
                    }
                } else {
                    // A pure insertion: when text was deleted as surrounding text and at least
                    // that many chars come back, they are inserted at the object's cursor and the
                    // saved spans are restored.
                    int deletedSurroundingLength = mInputConnection.getDeletedSurroundingTextLength();
                    printLog(TAG, "onTextChanged surroundingTextLength : "+ surroundingTextLength + ", deletedSurroundingLength : " + deletedSurroundingLength + ", str.length() : " + str.length());
                    if (mInputConnection.getSurroundingTextLength() == 0) {
                        if (deletedSurroundingLength > 0 && deletedSurroundingLength <= str.length()) {
                            printLog(TAG, "onTextChanged insertTextAtCursor()"+", cursor : "+mObjectText.getCursorPosition()+ ",str : " + str.substring(0,deletedSurroundingLength));
                            mObjectText.insertTextAtCursor(str);
                            if(mBackupSpanList != null && !mBackupSpanList.isEmpty()) {
                                // Each saved span's end is extended by however many more chars
                                // were inserted than deleted. Example: 3 chars deleted and "abcde"
                                // inserted give 2, so a saved span over 5..9 becomes 5..11.
                                final int spanEnd = (str.length() - deletedSurroundingLength);
                                for(SpenTextSpanBase span : mBackupSpanList) {
                                    span.setPosition(span.getStart(), (span.getEnd() + spanEnd));
                                    mObjectText.appendTextSpan(span);
                                    printLog(TAG, "onTextChanged backup span. type : " + span.getType() + ", start : "+ span.getStart()+", end : "+span.getEnd());
                                }
                                mBackupSpanList.clear();
                                mBackupSpanList = null;
                            }
                            mInputConnection.setDeletedSurroundingTextLength(0);
                        } else {
                            // Ordinary typing inserts at the Editable's change offset, not at the
                            // object's cursor.
                            printLog(TAG, "onTextChanged insertText at ("+ start +"), str : " + str);
                            mObjectText.insertText(str, start);
                        }
                    } else {
                        // A pending removal count turns this insertion into a replacement of that
                        // many chars, and the count is reset.
                        printLog(TAG, "onTextChanged replaceText("+ start +", " + surroundingTextLength + "), str = " + str);
                        mObjectText.replaceText(str, start, surroundingTextLength);
                        mInputConnection.setSurroundingTextLength(0);
                    }
                }
                // Only changes that add text push the selection to the IME here.
                if (after != 0) {
                    updateSelection();
                }

                if (mNativeTextView != 0) {
                    Native_update(mNativeTextView);
                }
                printLog(TAG, "onTextChanged editable : " + mEditable.toString() + ", object : " + mObjectText.getText());
            } catch (SpenAlreadyClosedException e) {
                e.printStackTrace();
            } 

            // The default IME is looked up on every change; while it is the voice input method,
            // the popup covers start..start+after and is placed at the cursor rectangle, and
            // otherwise it is hidden.
            String defaultInputMethod = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if(mNativeTextView != 0 && VOICE_INPUT_METHOD_ID.equals(defaultInputMethod)) {
                if(mDeleteTextPopup != null) {
                    mDeleteTextPopup.setStartIndexInput(start);
                    mDeleteTextPopup.setEndIndexInput(start+after);
                    if (mNativeTextView != 0) {
                        RectF rect = new RectF();
                        if (Native_getRelativeCursorRect(mNativeTextView, rect)
                                && !rect.isEmpty()) {
                            Log.d(TAG, "start = "+start+"  after = "+after+"   rect = "+rect);
                            mDeleteTextPopup.show(rect);
                        } 
                    }
                }
            } else {
                if(mDeleteTextPopup != null) {
                    mDeleteTextPopup.hide();
                }                    
            }
        }

        @Override
        public void afterTextChanged(Editable text) {
        }

        @Override
        public void onSpanChanged(Spannable buf, Object what,int oldStart,
                int oldEnd, int newStart, int newEnd) {
            // Only the selection start and end spans matter here; other spans changing in position
            // are ignored.
            Log.i(TAG, "onSpanChanged() oldStart : " + oldStart + ", oldEnd : " + oldEnd + ", newStart : " + newStart + ", newEnd : " + newEnd);

            boolean selChanged = false;
            int newSelStart = -1, newSelEnd = -1;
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
            // Moves still flagged SPAN_INTERMEDIATE are skipped, so only the final position of a
            // two-step selection change reaches the object.
            if (selChanged && (buf.getSpanFlags(what) & Spannable.SPAN_INTERMEDIATE) == 0) {
                // The end that did not change is read from the buffer, giving the full new
                // selection.
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(buf);
                }
                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(buf);
                }


                if (mObjectText != null) {
                    final int cursorPos = mObjectText.getCursorPosition();
                    Log.d(TAG, "onSpanChanged() newSelStart : " + newSelStart + ", newSelEnd : " + newSelEnd + ", cursorPos : " + cursorPos);
                    // Only a collapsed selection that differs from the object's cursor moves the
                    // cursor and redraws; ranges leave the object's cursor alone.
                    if (newSelStart == newSelEnd && newSelStart != cursorPos) {
                        mObjectText.setCursorPosition(newSelStart);
                        update();
                    }
                }
            }
        }

        @Override
        public void onSpanAdded(Spannable buf, Object what, int start, int end) {
            Log.i(TAG, "onSpanAdded() start : " + start + ", end : " + end);
            if (what != null) {
                Log.i(TAG, "onSpanAdded() " + what.getClass().getSimpleName());
                // IME underline and suggestion spans become a composing span over the buffer's
                // current composing region rather than over the added span's own range; nothing is
                // added when both ends are -1.
                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    final int spanStart = getComposingSpanStart();
                    final int spanEnd = getComposingSpanEnd();
                    if (spanStart != -1 || spanEnd != -1) {
                        final SpenComposingSpan textSpan = new SpenComposingSpan();
                        textSpan.setPosition(spanStart, spanEnd);
                        textSpan.setExpansion(3);
                        textSpan.setComposingStyleEnabled(true);
                        mObjectText.appendTextSpan(textSpan);
                        update();
                    }
                } else if (what instanceof BackgroundColorSpan) {
                    // A background color span is copied with its color and range, so highlighting
                    // shows in the object.
                    SpenBackgroundColorSpan textSpan = new SpenBackgroundColorSpan();
                    textSpan.setColor(((BackgroundColorSpan) what).getBackgroundColor());
                    textSpan.setPosition(start, end);
                    mObjectText.appendTextSpan(textSpan);
                    update();
                }
            }
        }

        @Override
        public void onSpanRemoved(Spannable buf,Object what, int start, int end) {
            Log.i(TAG, "onSpanRemoved() start : " + start + ", end : " + end);
            if (what != null) {
                Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());
                // Removing one IME span clears every span of that kind from the object, not only
                // the one over this range.
                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    removeComposingSpans();
                } else if (what instanceof BackgroundColorSpan) {
                    removeBackgroundSpans();
                }
                // Any non-null removed span triggers a redraw, even one of a kind not mirrored.
                update();
            }
        }
    }

    private void setChangeWatcher() {
        Log.i(TAG, "setChangeWatcher()");
        if (mEditable == null) {
            return;
        }

        final int length = mEditable.length();

        // Old watcher spans are removed first so exactly one watcher reports each change.
        final Spannable sp = mEditable;
        final ChangeWatcher[] watchers = sp.getSpans(0, sp.length(),ChangeWatcher.class);
        for (final ChangeWatcher watcher : watchers) {
            sp.removeSpan(watcher);
        }
        if (mChangeWatcher == null) {
            mChangeWatcher = new ChangeWatcher();
        }
        // INCLUSIVE_INCLUSIVE keeps the watcher covering text typed at either end, and the
        // priority value 100 goes into the span's priority bits.
        sp.setSpan(mChangeWatcher, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));

        if (mKeyListener != null) {
            // TextKeyListener is itself a SpanWatcher, so attaching it over the buffer lets it
            // observe the text it edits.
            sp.setSpan(mKeyListener, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void updateSelection() {
        Log.i(TAG, "updateSelection()");
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        // Selection is reported only while the IME is serving this view and no batch edit is open,
        // so partial states inside a batch are not sent.
        if (imm.isActive(this)) {
            if (mInputConnection == null || mInputConnection.getBatchEditNesting() > 0) {
                return;
            }

            final int selStart = Selection.getSelectionStart(mEditable);
            final int selEnd = Selection.getSelectionEnd(mEditable);
            int candidatesStart = -1;
            int candidatesEnd = -1;

            // Candidates stay -1 for an empty buffer; otherwise they are the composing range,
            // which may also be -1.
            if (mEditable.length() > 0) {
                candidatesStart = SpenInputConnection.getComposingSpanStart(mEditable);
                candidatesEnd = SpenInputConnection.getComposingSpanEnd(mEditable);
            }
            Log.d(TAG, "updateSelection() selStart : " + selStart + ", selEnd : " + selEnd + ", candStart : " + candidatesStart + ", candEnd : " + candidatesEnd);
            imm.updateSelection(this, selStart, selEnd, candidatesStart, candidatesEnd);
        }
    }
    /**
     * Builds a text-changed event from the old text and the change counts and sends it without the
     * accessibility-enabled check, since callers check first.
     */
    private void sendAccessibilityEventTypeViewTextChanged(CharSequence beforeText,
            int fromIndex, int removedCount, int addedCount) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);
        sendAccessibilityEventUnchecked(event);
    }    

    private boolean isHighSurrogateByte(int b) {
        if (DBG) Log.d(TAG, "isHighSurrogateByte()");
        // Masking with -1024 (0xFFFFFC00) clears the low 10 bits, so the result is 0xD800 only for
        // UTF-16 high surrogates 0xD800..0xDBFF. Example: 0xD83D gives true, 0xDC00 gives false.
        return ((-1024 & b) == 0xD800);
    }    

    private SpenSettingTextInfo getSettingInfo(int start, int end) {
        Log.i(TAG, "getSettingInfo(" + start + ", " + end + ")");
        if (mObjectText == null) {
            return null;
        }
        SpenSettingTextInfo info = new SpenSettingTextInfo();
        // Defaults when no span decides: size 36 and alignment -1.
        info.size = 36.0f;
        info.align = -1;

        int colorCount = 0;
        int sizeCount = 0;
        int fontCount = 0;
        boolean sizeMatch = false;
        boolean colorMatch = false;
        boolean fontMatch = false;
        // Spans are walked from last to first, so the most recently appended span of a kind takes
        // precedence.
        ArrayList<SpenTextSpanBase> sInfo = mObjectText.findTextSpan(start, end);
        if (sInfo != null) {
            SpenTextSpanBase ti = null;
            for(int i = sInfo.size() - 1; i >= 0; i--) {
                ti = sInfo.get(i);
                printLog(TAG, "span type = " + ti.getType() + ", start = " + ti.getStart() + ", end = " + ti.getEnd());
                if (ti instanceof SpenFontSizeSpan && sizeMatch == false) {
                    // At a collapsed cursor, an empty span exactly at it wins outright; otherwise
                    // any span not starting at the cursor, or any span when the cursor is 0, sets
                    // the value.
                    if (start == end) {
                        if (ti.getStart() == ti.getEnd()) {
                            info.size = ((SpenFontSizeSpan) ti).getSize();
                            sizeMatch = true;
                        } else if (ti.getStart() != end || end == 0) {
                            info.size = ((SpenFontSizeSpan) ti).getSize();
                            sizeCount++;
                        }
                    } else if (ti.getStart() <= start && ti.getEnd() >= end) {
                        info.size = ((SpenFontSizeSpan) ti).getSize();
                        sizeMatch = true;
                    } else if (sizeCount == 0) {
                        info.size = ((SpenFontSizeSpan) ti).getSize();
                        sizeCount++;
                    } else if (info.size != ((SpenFontSizeSpan) ti).getSize()) {
                        info.size = 0.0f;
                    }
                } else if (ti instanceof SpenForegroundColorSpan && colorMatch == false) {
                    if (start == end) {
                        if (ti.getStart() == ti.getEnd()) {
                            info.color = ((SpenForegroundColorSpan) ti).getColor();
                            colorMatch = true;
                        } else if (ti.getStart() != end || end == 0) {
                            info.color = ((SpenForegroundColorSpan) ti).getColor();
                            colorCount++;
                        }
                    } else if (ti.getStart() <= start && ti.getEnd() >= end) {
                        info.color = ((SpenForegroundColorSpan) ti).getColor();
                        colorMatch = true;
                    } else if (colorCount == 0) {
                        info.color = ((SpenForegroundColorSpan) ti).getColor();
                        colorCount ++;
                    } else if (info.color != ((SpenForegroundColorSpan) ti).getColor()) {
                        info.color = Color.TRANSPARENT;
                    }
                } else if (ti instanceof SpenFontNameSpan && fontMatch == false) {
                    if (start == end) {
                        if (ti.getStart() == ti.getEnd()) {
                            info.font = ((SpenFontNameSpan) ti).getName();
                            fontMatch = true;
    
                        } else if (ti.getStart() != end || end == 0) {
                            info.font = ((SpenFontNameSpan) ti).getName();
                            fontCount++;
                        }
                    } else if (ti.getStart() <= start && ti.getEnd() >= end) {
                        info.font = ((SpenFontNameSpan) ti).getName();
                        fontMatch = true;
                    } else if (fontCount == 0) {
                        info.font = ((SpenFontNameSpan) ti).getName();
                        fontCount++;
                    } else if (info.font.compareTo(((SpenFontNameSpan) ti).getName()) != 0) {
                        info.font = "";
                    }
                } else if (ti instanceof SpenBoldSpan && (ti.getStart() != end || ti.getEnd() == ti.getStart() || end == 0)) {
                    if (((SpenBoldSpan) ti).isBoldStyleEnabled() && start >= ti.getStart() && end <= ti.getEnd()) {
                        info.style |= 1;
                    }
                } else if (ti instanceof SpenItalicSpan && (ti.getStart() != end || ti.getEnd() == ti.getStart() || end == 0)) {
                    if (((SpenItalicSpan) ti).isItalicStyleEnabled() && start >= ti.getStart() && end <= ti.getEnd()) {
                        info.style |= 2;
                    }
                } else if (ti instanceof SpenUnderlineSpan && (ti.getStart() != end || ti.getEnd() == ti.getStart() || end == 0)) {
                    if (((SpenUnderlineSpan) ti).isUnderlineStyleEnabled() && start >= ti.getStart() && end <= ti.getEnd()) {
                        info.style |= 4;
                    }
                }
            }
        }

        // Align, spacing and bullet info
        int endStartEnterCount = getEnterCount(start, true);
        // Both ends of the selection are turned into line indices, matching how paragraph records
        // are positioned.
        int endEndEnterCount = getEnterCount(end, true);
        ArrayList<SpenTextParagraphBase> pInfo = mObjectText.getTextParagraph();
        if (pInfo != null) {
            for(SpenTextParagraphBase ti : pInfo) {
                // Type 3 records are read as alignment and type 4 as line spacing; a record
                // applies only if it covers both end lines, and a later matching record overrides
                // an earlier one.
                if (ti.getType() == 3) {
                    printLog(TAG, "align type = " + ((SpenAlignmentParagraph) ti).getAlignment() + ", start = " + ti.getStart() + ", end = " + ti.getEnd());
                    if (endStartEnterCount >= ti.getStart() && endEndEnterCount < ti.getEnd()) {
                        info.align = ((SpenAlignmentParagraph) ti).getAlignment();
                    }
                } else if (ti.getType() == 4) {
                    printLog(TAG, "linespacing type = " + ((SpenLineSpacingParagraph) ti).getLineSpacingType() + ", start = " + ti.getStart() + ", end = " + ti.getEnd());
                    if (endStartEnterCount >= ti.getStart() && endEndEnterCount < ti.getEnd()) {
                        info.lineSpacingType = ((SpenLineSpacingParagraph) ti).getLineSpacingType();
                        info.lineSpacing = ((SpenLineSpacingParagraph) ti).getLineSpacing();
                    }
                } else if (ti instanceof SpenBulletParagraph) {
                    printLog(TAG, "bullet type = " + ((SpenBulletParagraph) ti).getBulletType() + ", start = " + ti.getStart() + ", end = " + ti.getEnd());
                    if (endStartEnterCount >= ti.getStart() && endEndEnterCount < ti.getEnd()) {
                        info.bulletType = ((SpenBulletParagraph) ti).getBulletType();
                    }
                }
            }
        }
        printLog(TAG, "getSettingInfo() color : " + info.color + ", style : " + info.style + ", size : " + info.size + ", align : " + info.align+", bulletType : "+info.bulletType);
        return info;
    }

    /**
     * With inputStart true, counts line breaks ('\n' or '\r') before inputPos, which gives the
     * line index. Example: "a\nb\nc" at 4 returns 2. With false, returns 1 if any break lies at or
     * after inputPos, else 0.
     */
    private int getEnterCount(int inputPos, boolean inputStart) {
        String text = mObjectText.getText();
        int enterCount = 0;
        if(text != null ){
            int length = text.length();

            if(inputStart == false){
                for(int i = inputPos; i < length; i++){
                    char c = text.charAt(i);
                    if(c == '\n' || c == '\r') {
                        enterCount++;
                        break;
                    }
                }
            } else{
                // A position at or past the end counts the whole text; a "\r\n" pair counts as two
                // breaks.
                if(inputPos < length){
                    length = inputPos;
                } else{
                    Log.d(TAG, "getEnterCount() invalid pos : " + inputPos);
                }

                for(int i = 0; i < length; i++){
                    char c = text.charAt(i);
                    if(c == '\n' || c == '\r') {
                        enterCount++;
                    }
                }
            }

        }
        return enterCount;
    }

    private void setTextFont(SpenTextSpanBase span) {
        Log.i(TAG, "setTextFont()");
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);
        // Font spans always use the current selection, even when the view is unfocused, unlike the
        // style and paragraph setters.
        if (start > end) {
            final int tmp = start;
            start = end;
            end = tmp;
        }

        if (span instanceof SpenForegroundColorSpan) {
            setTextFontColor(((SpenForegroundColorSpan) span).getColor(), start, end);
        } else if (span instanceof SpenFontSizeSpan) {
            setTextFontSize(((SpenFontSizeSpan) span).getSize(), start, end);
        } else if (span instanceof SpenFontNameSpan) {
            setTextFontName(((SpenFontNameSpan) span).getName(), start, end);
        }
    }

    private void setTextStyle(int style, boolean enable) {
        if (DBG) Log.d(TAG, "setTextStyle()");
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);
        if (start > end) {
            final int tmp = start;
            start = end;
            end = tmp;
        }
        // Without focus the style applies to the whole text, 0..length.
        if (!isFocused()) {
            start = end = 0;
            final String text = mObjectText.getText();
            if (text != null) end = text.length();
        }
        if (style == 1) {
            setTextBold(enable, start, end);
        } else if (style == 2) {
            setTextItalic(enable, start, end);
        } else if (style == 4) {
            setTextUnderline(enable, start, end);
        }
    }

    private void setTextFontSize(float size, int start, int end) {
        Log.i(TAG, "setTextFontSize( " + start + ", " + end + " ) size = " + size);
        if (mObjectText != null) {
            final SpenFontSizeSpan textSpan = new SpenFontSizeSpan();
            // Each call appends a new span rather than editing an existing one; getSettingInfo
            // then prefers the latest.
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            textSpan.setSize(size);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setTextFontColor(int color, int start, int end) {
        Log.i(TAG, "setTextFontColor( " + start + ", " + end + " ) color = " + color);
        if (mObjectText != null) {
            final SpenForegroundColorSpan textSpan = new SpenForegroundColorSpan();
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            textSpan.setColor(color);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setTextFontName(String name, int start, int end) {
        Log.i(TAG, "setTextFontName( " + start + ", " + end + " ) font = " + name);
        if (mObjectText != null) {
            final SpenFontNameSpan textSpan = new SpenFontNameSpan();
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            textSpan.setName(name);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setTextBold(boolean enable, int start, int end) {
        Log.i(TAG, "setTextBold( " + start + ", " + end + " ) " + (enable ? "on" : "off"));
        if (mObjectText != null) {
            final SpenBoldSpan textSpan = new SpenBoldSpan();
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            // Turning a style off also appends a span, with the flag cleared, so it overrides
            // earlier enabled spans over the range.
            textSpan.setBoldStyleEnabled(enable);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setTextItalic(boolean enable, int start, int end) {
        Log.i(TAG, "setTextItalic( " + start + ", " + end + " ) " + (enable ? "on" : "off"));
        if (mObjectText != null) {
            final SpenItalicSpan textSpan = new SpenItalicSpan();
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            textSpan.setItalicStyleEnabled(enable);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setTextUnderline(boolean enable, int start, int end) {
        Log.i(TAG, "setTextUnderline( " + start + ", " + end + " ) " +(enable ? "on" : "off"));
        if (mObjectText != null) {
            final SpenUnderlineSpan textSpan = new SpenUnderlineSpan();
            textSpan.setPosition(start, end);
            textSpan.setExpansion(3);
            textSpan.setUnderlineStyleEnabled(enable);
            mObjectText.appendTextSpan(textSpan);
        }
    }

    private void setParagraph(SpenTextParagraphBase info) {
        Log.i(TAG, "setParagraph()");
        if (info != null) {
            int start = Selection.getSelectionStart(mEditable);
            int end = Selection.getSelectionEnd(mEditable);
            if (start > end) {
                final int tmp = start;
                start = end;
                end = tmp;
            }
            // Without focus the paragraph change covers the whole text.
            if (!isFocused()) {
                start = end = 0;
                final String text = mObjectText.getText();
                if (text != null) end = text.length();
            }
            // Convert character offsets into paragraph (line) indices.
            if (start == end) {
                // A collapsed cursor affects only its own line, [n, n+1); a range covers every
                // line from the start line through the end line. Example: "ab\ncd\nef" with 1..7
                // gives lines [0, 3).
                start = getEnterCount(start, true);
                end = start + 1;
            } else {
                start = getEnterCount(start, true);
                end = getEnterCount(end, true);
                end ++;
            }
            if (info instanceof SpenAlignmentParagraph) {
                setParagraphAlign(((SpenAlignmentParagraph) info).getAlignment(), start, end);
            } else if (info instanceof SpenLineSpacingParagraph) {
                setParagraphSpacing(((SpenLineSpacingParagraph) info).getLineSpacingType(), start, end, ((SpenLineSpacingParagraph) info).getLineSpacing());
            } else if (info instanceof SpenBulletParagraph) {
                setParagraphBullet(((SpenBulletParagraph) info).getBulletType(), start, end);
            }
        }
    }


    private void setParagraphAlign(int align, int start, int end) {
        if (DBG) Log.d(TAG, "setParagraphAlign()\nalign = " + align + ", start = " + start + ", end = " + end);
        if (mObjectText != null) {
            final SpenAlignmentParagraph paraInfo = new SpenAlignmentParagraph();
            paraInfo.setPosition(start, end);
            paraInfo.setAlignment((char) align);
            // Positions here are line indices, not character offsets.
            mObjectText.appendTextParagraph(paraInfo);
        }
    }

    private void setParagraphSpacing(int type, int start, int end, float spacing) {
        if (DBG) Log.d(TAG, "setParagraphSpacing()\n type = " + type + ", start = " + start + ", end = " + end + ", spacing = " + spacing);
        if (mObjectText != null) {
            final SpenLineSpacingParagraph paraInfo = new SpenLineSpacingParagraph();
            paraInfo.setPosition(start, end);
            paraInfo.setLineSpacingType(type);
            paraInfo.setLineSpacing(spacing);
            mObjectText.appendTextParagraph(paraInfo);
        }
    }

    /**
     * Type 0 clears bullets over the lines, as the delete-key path in onKeyDown uses it.
     */
    private void setParagraphBullet(int type, int start, int end) {
        if (DBG) Log.d(TAG, "setParagraphBullet()\ntype = " + type + ", start = " + start + ", end = " + end);
        if (mObjectText != null) {
            final SpenBulletParagraph paraInfo = new SpenBulletParagraph();
            paraInfo.setPosition(start, end);
            paraInfo.setBulletType(type);
            mObjectText.appendTextParagraph(paraInfo);
        }
    }
    
    private void removeComposingSpans() {
        Log.i(TAG, "removeComposingSpans()");
        if (mObjectText != null) {
            final ArrayList<SpenTextSpanBase> spanList = mObjectText.getTextSpan();
            if (spanList != null && spanList.size() > 0) {
                for (SpenTextSpanBase span : spanList) {
                    // Removes every object span whose type is 16, the type checked for composing
                    // spans.
                    if (span.getType() == 16) {
                        mObjectText.removeTextSpan(span);
                    }
                }
            }
        }
    }

    private void removeBackgroundSpans() {
        Log.i(TAG, "removeBackgroundSpans()");
        if (mObjectText != null) {
            final ArrayList<SpenTextSpanBase> spanList = mObjectText.getTextSpan();
            if (spanList != null && spanList.size() > 0) {
                for (SpenTextSpanBase span : spanList) {
                    // Removes every object span whose type is 15, the type checked for background
                    // spans.
                    if (span.getType() == 15) {
                        mObjectText.removeTextSpan(span);
                    }
                }
            }
        }
    }

    private void printLog(String tag, String msg) {
        // Debug output appears only when the system debug property set mDebugLevel above zero.
        if (mDebugLevel > 0) {
            Log.d(tag, msg);
        }
    }
    /**
     * Native peer lifecycle: Native_init returns the handle, Native_construct binds it to the
     * context and this view, and Native_finalize releases it; the other calls need a live handle.
     */
    private static native long Native_init();

    private static native void Native_finalize(long nativeObject);

    private static native void Native_update(long nativeObject);

    private static native boolean Native_onKeyEvent(long nativeObject,
            int action, int keyCode, long downTime, long eventTime,
            int repeatCount, int metaState, int flag);

    private static native boolean Native_construct(long nativeObject,
            Context context, WritingTextBox textView);

    /**
     * Fills rect relative to the view and returns whether it succeeded; callers also reject empty
     * rectangles.
     */
    private static native boolean Native_getRelativeSelectedRect(long nativeObject, RectF rect);

    private static native boolean Native_getRelativeCursorRect(long nativeObject, RectF rect);

    /**
     * Receives the style at the selection after changes, and the request to close the control when
     * Back is pressed with no keyboard showing.
     */
    interface TextBoxActionListener {
        public void onUpdateSettingInfo(SpenSettingTextInfo settingInfo);
        public void onCloseControl();
    }

    /**
     * Shows and hides the selection context menu; the boolean form is given the selected
     * rectangle, or null when hiding.
     */
    interface ContextMenuListener {
        public boolean isContextMenuShown();
        public void onRequestShowContextMenu(boolean show, RectF rect);
        public void onRequestShowContextMenu(ContextMenu menu);
    }

    /**
     * Lets the owner show or hide the keyboard and clipboard, and receive context menu actions and
     * key shortcuts.
     */
    interface SoftInputListener {
        public boolean onShowSoftInput(boolean show);
        public boolean onShowClipboard(boolean show);
        boolean onPerformContextMenuAction(int id);
        boolean onKeyShortcut(int keyCode, KeyEvent event);
    }
}
