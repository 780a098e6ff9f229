/*
 * Edits the text of one shape object in place. Typed input from the input connection or the keys
 * goes through replace, which writes the whole new string into the object, lays it out again with
 * a StaticLayout and puts the cursor after the insert. The selection is kept as two character
 * offsets that changeSelection clamps to the text length; changeSelection also reports the
 * selection, the text settings at the cursor and the cursor rect to the listener. fit maps the
 * object's rect through the pan, zoom and frame that the listener supplies, then places and sizes
 * the view, and it may ask for a scroll that brings the cursor into view. Spans and paragraphs are
 * appended to the object, and the settings at the cursor are read back from them. setObjectText
 * and setTextBoxListener must come first, since most paths return early without an object and skip
 * every report without a listener.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

import java.util.ArrayList;

/**
 * The editing view laid over a shape that holds text: it keeps the cursor, the selection and the
 * text limit, writes text, spans and paragraphs into the shape and draws the text while it is
 * edited.
 */
public class SpenTextBox extends View {

    /** Whether a hovering pen shows a text cursor over text. */
    public static boolean mHoverCursorEnable = false;

    /** What the text box tells its control. */
    public interface TextBoxActionListener {
        /**
         * fit asks for this with the distance that brings the cursor back inside the frame,
         * divided by the zoom ratio.
         */
        void onRequestScroll(float deltaX, float deltaY);

        void onSettingTextInfoChanged(SpenSettingTextInfo textInfo, boolean isEditable);

        /**
         * Called after every text, span or paragraph change that is written into the object.
         */
        void onObjectChanged(SpenObjectShape objectShape);

        /**
         * replace calls this when an insert is cut short to fit the text limit.
         */
        void onExceedLimit();

        /**
         * The box never uses the returned value.
         */
        boolean onSelectionChanged(int start, int end);

        void onMoreButtonDown(SpenObjectShape objectShape);

        /**
         * fit passes in a fresh CoordinateInfo, and the listener fills in the pan, zoom ratio and
         * frame rect that fit then uses to map the object onto the view.
         */
        void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info);

        void onUndo();

        /**
         * enableTextInput calls this with isVisible false and runAnimation true when editing
         * starts.
         */
        void onVisibleUpdated(SpenObjectShape objectShape, boolean isVisible, boolean runAnimation);

        void onFocusChanged(boolean focus);

        /**
         * The rect that changeSelection sends is relative to the box; the one that fit sends has
         * already been moved by the box position into parent coordinates.
         */
        void onUpdateCursorRect(RectF rect);
    }

    /**
     * The size and font used when no span at the cursor sets them; measureText scales the size by
     * the zoom ratio.
     */
    private static final float DEFAULT_FONT_SIZE = 36.0f;
    private static final String DEFAULT_FONT = "sans-serif";

    /**
     * One paint is reused for every layout; measureText resets its size and colour from the
     * settings at the cursor each time, so the whole text is laid out in that one size and colour.
     */
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint();
    private final Paint mSelectionPaint = new Paint();
    /**
     * The inset of the text inside the box, in pixels. Touch points are shifted by it before they
     * reach the layout, and cursor rects are shifted back by it.
     */
    private final Rect mMargin = new Rect();

    private SpenObjectShape mObject = null;
    private TextBoxActionListener mListener = null;
    private SpenContextMenu mContextMenu = null;
    /**
     * Null until the first measureText and again after close; getOffsetAt, getRelativeCursorRect
     * and onDraw all check for that.
     */
    private Layout mLayout = null;
    /**
     * Taken from the coordinate info in fit and applied to the font size.
     */
    private float mZoomRatio = 1.0f;

    /**
     * Character offsets into the object's text. After a shift-left selection the start can be
     * greater than the end, which is why readers take min and max. mSelectionEnd is the cursor.
     */
    private int mSelectionStart = 0;
    private int mSelectionEnd = 0;
    /**
     * The largest text length that replace allows; a negative value means no limit.
     */
    private int mTextLimit = -1;

    private boolean mTextInput = false;
    private boolean mViewMode = false;
    private boolean mTouchEnabled = true;
    private boolean mHoverEnabled = false;
    private boolean mShowSoftInputEnable = true;
    /**
     * A one-shot flag: showSoftInput clears it whether or not it showed the keyboard.
     */
    private boolean mNeedSoftInputShow = false;
    private boolean mCheckCursorOnScroll = true;
    private boolean mDisableDoubleTapTextSelection = false;
    /**
     * True only after a shift-arrow selection. Every changeSelection call clears it, so onKeyDown
     * must set it after that call.
     */
    private boolean mSelectByKey = false;
    private boolean mContextMenuVisible = true;
    /**
     * Whether the menu is meant to be up. It is cleared when the selection collapses, when the
     * menu is switched off and when the box hides.
     */
    private boolean mContextMenuShowing = false;

    /**
     * Adds itself to parent at once with the given size and stays hidden until enableTextInput.
     * The cursor is two density-independent pixels wide.
     */
    public SpenTextBox(Context context, ViewGroup parent, int width, int height) {
        super(context);
        mCursorPaint.setColor(0xFF2F80ED);
        mCursorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mSelectionPaint.setColor(0x552F80ED);
        setVisibility(View.INVISIBLE);
        parent.addView(this, new ViewGroup.LayoutParams(width, height));
    }

    // ---- object and listener ----

    public void setObjectText(SpenObjectShape objectShape) {
        // The old selection is kept but clamped to the new text's length, so offsets never point
        // past its end; the listener is not told about this.
        mObject = objectShape;
        int length = getTextLength();
        mSelectionStart = Math.min(mSelectionStart, length);
        mSelectionEnd = Math.min(mSelectionEnd, length);
        measureText();
    }

    public SpenObjectShape getObjectText() {
        return mObject;
    }

    public void setTextBoxListener(TextBoxActionListener listener) {
        mListener = listener;
    }

    public void setContextMenu(SpenContextMenu contextMenu) {
        mContextMenu = contextMenu;
    }

    // ---- modes ----

    /** Editing on: the box shows and takes text, and the canvas stops drawing the object. */
    public void enableTextInput(boolean enable) {
        // Turning editing off only clears the flag, so onDraw stops drawing while the view stays
        // visible; hideTextBox is what hides the view.
        mTextInput = enable;
        if (enable) {
            setVisibility(View.VISIBLE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Focus is needed for the input method to attach and for onDraw to draw the cursor.
            requestFocus();
            if (mListener != null && mObject != null) {
                mListener.onVisibleUpdated(mObject, false, true);
            }
        }
        invalidate();
    }

    public void hideTextBox() {
        mTextInput = false;
        mContextMenuShowing = false;
        setVisibility(View.INVISIBLE);
    }

    /** View mode: the text shows without cursor or selection (while the control is dragged). */
    public void setViewModeEnabled(boolean enable) {
        mViewMode = enable;
        invalidate();
    }

    public void enableTouch(boolean enable) {
        mTouchEnabled = enable;
    }

    public void setHoverEnabled(boolean enable) {
        mHoverEnabled = enable;
    }

    public void setDisableDoubleTapTextSelection(boolean disable) {
        mDisableDoubleTapTextSelection = disable;
    }

    public void setCheckCursorOnScroll(boolean checkCursor) {
        mCheckCursorOnScroll = checkCursor;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        // The text width depends on the side margins, so the layout is built again at once.
        mMargin.set(left, top, right, bottom);
        measureText();
        invalidate();
    }

    // ---- soft input ----

    public void setShowSoftInputEnable(boolean enable) {
        mShowSoftInputEnable = enable;
    }

    /** The next showSoftInput opens the keyboard even where showing it is off (the user tapped). */
    public void needSoftInputShow() {
        mNeedSoftInputShow = true;
    }

    public void showSoftInput() {
        // The keyboard shows only while editing. A pending needSoftInputShow overrides a disabled
        // setting once: with showing off, the call after needSoftInputShow opens the keyboard and
        // the next call does not.
        boolean show = mTextInput && (mShowSoftInputEnable || mNeedSoftInputShow);
        mNeedSoftInputShow = false;
        if (show) {
            requestFocus();
            InputMethodManager imm = getInputMethodManager();
            if (imm != null) {
                imm.showSoftInput(this, 0);
            }
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // The input method treats the view as a text editor only while editing is on.
        return mTextInput;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Declares a plain multi-line text field. The connection gets no editable buffer, so all
        // text reaches the object through the two overrides below.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Committed text replaces the selection. newCursorPosition is ignored, and the
                // cursor always ends up after the insert.
                appendText(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // afterLength is ignored. When there is a selection, only the selection is
                // removed, whatever beforeLength is.
                deleteBeforeCursor(beforeLength);
                return true;
            }
        };
    }

    /** Delete removes before the cursor; left and right move it, with shift they select. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without editing or an object, keys go to the default handling.
        if (!mTextInput || mObject == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteBeforeCursor(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The new end is one step from the current cursor, clamped to 0..length; for example,
            // left at cursor 0 stays at 0.
            int end = Math.max(0, Math.min(getTextLength(), mSelectionEnd + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1)));
            if (event.isShiftPressed()) {
                // Shift keeps the anchor and moves only the end, so the start can end up greater
                // than the end.
                changeSelection(mSelectionStart, end, true);
                // Set after changeSelection because that call clears the flag.
                mSelectByKey = true;
            } else {
                changeSelection(end, end, true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isSelectByKey() {
        return mSelectByKey;
    }

    // ---- text ----

    private String getTextOrEmpty() {
        // A missing object or null text becomes an empty string, so lengths and offsets are always
        // defined.
        String text = (mObject == null) ? null : mObject.getText();
        return (text == null) ? "" : text;
    }

    private int getTextLength() {
        return getTextOrEmpty().length();
    }

    public String getText(boolean selection) {
        if (mObject == null) {
            return null;
        }
        String text = getTextOrEmpty();
        if (!selection) {
            return text;
        }
        // The order is normalised, so a backward selection from 5 to 2 returns characters 2
        // through 4.
        return text.substring(Math.min(mSelectionStart, mSelectionEnd), Math.max(mSelectionStart, mSelectionEnd));
    }

    public void setText(String text) {
        if (mObject == null) {
            return;
        }
        // Goes through replace, so the text limit applies and the cursor ends up after the new
        // text.
        replace(0, getTextLength(), text);
    }

    /** Writes text over the selection (at the cursor), cut to the text limit. */
    public void appendText(String text) {
        if (mObject == null || text == null) {
            return;
        }
        replace(Math.min(mSelectionStart, mSelectionEnd), Math.max(mSelectionStart, mSelectionEnd), text);
    }

    /** Deletes the selected text. */
    public void removeText() {
        if (mObject != null && mSelectionStart != mSelectionEnd) {
            replace(Math.min(mSelectionStart, mSelectionEnd), Math.max(mSelectionStart, mSelectionEnd), "");
        }
    }

    /**
     * With a selection, only the selection goes. Otherwise count characters before the cursor are
     * removed, never going below 0; for example, cursor 2 with count 5 removes 0..2.
     */
    private void deleteBeforeCursor(int count) {
        if (mSelectionStart != mSelectionEnd) {
            removeText();
        } else if (mSelectionEnd > 0) {
            replace(Math.max(0, mSelectionEnd - count), mSelectionEnd, "");
        }
    }

    private void replace(int start, int end, String insert) {
        String text = getTextOrEmpty();
        // room is how many characters fit once the replaced range is gone. With limit 10, text
        // length 8 and range 2..5, room is 10 - (8 - 3) = 5.
        int room = (mTextLimit < 0) ? Integer.MAX_VALUE : mTextLimit - (text.length() - (end - start));
        if (insert.length() > room) {
            // Math.max keeps the cut at 0 when the rest of the text already reaches the limit, so
            // nothing is inserted but the range is still removed.
            insert = insert.substring(0, Math.max(0, room));
            if (mListener != null) {
                mListener.onExceedLimit();
            }
        }
        // The object receives the whole new string. The layout is built again before
        // changeSelection so that the cursor rect it reports matches the new text.
        mObject.setText(text.substring(0, start) + insert + text.substring(end));
        measureText();
        // The cursor goes after the part that was actually inserted, which is shorter than the
        // request if it was cut.
        changeSelection(start + insert.length(), start + insert.length(), true);
        if (mListener != null) {
            mListener.onObjectChanged(mObject);
        }
    }

    public void setTextLimit(int limit) {
        mTextLimit = limit;
    }

    public int getTextLimit() {
        return mTextLimit;
    }

    // ---- cursor and selection ----

    public int getCursorPos() {
        // The cursor is the moving end of the selection.
        return mSelectionEnd;
    }

    public void setCursorPos(int position) {
        changeSelection(position, position, true);
    }

    /** Puts the cursor at a point of the box (touch). */
    public void setCursorPos(float x, float y) {
        if (mTouchEnabled) {
            // The touch point is mapped through the layout. With no layout yet, the cursor goes to
            // the end of the text.
            int offset = getOffsetAt(x, y);
            changeSelection(offset, offset, true);
        }
    }

    public void setSelection(int position, boolean notify) {
        changeSelection(position, position, notify);
    }

    public void setSelection(int start, int end, boolean notify, boolean showContextMenu) {
        changeSelection(start, end, notify);
        if (showContextMenu) {
            // Even when asked, the menu shows only if the selection is not empty.
            updateContextMenuLocation(true);
        }
    }

    /** Selects the word at a point of the box (double tap), unless that is switched off. */
    public void setSelection(float x, float y) {
        if (mTouchEnabled && !mDisableDoubleTapTextSelection) {
            selectWordAt(x, y);
        }
    }

    public void setSelectionAll() {
        changeSelection(0, getTextLength(), true);
    }

    /** A long press selects the word under it and offers the context menu. */
    public void longPress(float x, float y) {
        if (mTouchEnabled) {
            selectWordAt(x, y);
            updateContextMenuLocation(true);
        }
    }

    /** The finger that long-pressed is up: the selection it made is final. */
    public void selectionChange() {
        // Reports only the selection, without the settings and cursor rect that changeSelection
        // also sends.
        if (mListener != null) {
            mListener.onSelectionChanged(mSelectionStart, mSelectionEnd);
        }
        updateContextMenuLocation(true);
    }

    /**
     * Grows outward from the touched offset over letters and digits in both directions; on a space
     * or punctuation it gives an empty selection at the offset. For "ab cd" and offset 4, the
     * start moves back to 3 and the end forward to 5, which selects "cd".
     */
    private void selectWordAt(float x, float y) {
        String text = getTextOrEmpty();
        int start = getOffsetAt(x, y);
        int end = start;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        changeSelection(start, end, true);
    }

    private void changeSelection(int start, int end, boolean notify) {
        int length = getTextLength();
        // Both ends are clamped to 0..length so callers may pass any offsets; their order is kept.
        mSelectionStart = Math.max(0, Math.min(length, start));
        mSelectionEnd = Math.max(0, Math.min(length, end));
        mSelectByKey = false;
        if (mSelectionStart == mSelectionEnd) {
            // A collapsed selection leaves the menu nothing to act on.
            mContextMenuShowing = false;
        }
        if (notify && mListener != null) {
            mListener.onSelectionChanged(mSelectionStart, mSelectionEnd);
            mListener.onSettingTextInfoChanged(getSettingInfoAtCursor(), mTextInput);
            mListener.onUpdateCursorRect(getRelativeCursorRect());
        }
        invalidate();
    }

    private int getOffsetAt(float x, float y) {
        if (mLayout == null) {
            return getTextLength();
        }
        // The point is shifted into the layout's own coordinates by taking off the margin. A y
        // above or below the text falls on the first or last line.
        int line = mLayout.getLineForVertical((int) (y - mMargin.top));
        return mLayout.getOffsetForHorizontal(line, x - mMargin.left);
    }

    /** The cursor on the box, null before the text is laid out. */
    public RectF getRelativeCursorRect() {
        if (mLayout == null) {
            return null;
        }
        // Uses mSelectionEnd, so during a selection the rect follows the end that is being dragged
        // or moved by keys.
        int line = mLayout.getLineForOffset(mSelectionEnd);
        float x = mLayout.getPrimaryHorizontal(mSelectionEnd) + mMargin.left;
        // The rect is as wide as the cursor stroke and as tall as the cursor's whole line, margin
        // included.
        return new RectF(x, mLayout.getLineTop(line) + mMargin.top, x + mCursorPaint.getStrokeWidth(),
                mLayout.getLineBottom(line) + mMargin.top);
    }

    // ---- styles ----

    /** Turns bold (1), italic (2) or underline (4) on or off over the selection, or the whole text. */
    public void setTextStyle(int style, boolean enable) {
        SpenTextSpanBase span;
        // Turning a style off appends a span whose flag is false. Style values other than 1, 2 and
        // 4 do nothing.
        if (style == 1) {
            SpenBoldSpan bold = new SpenBoldSpan();
            bold.setBoldStyleEnabled(enable);
            span = bold;
        } else if (style == 2) {
            SpenItalicSpan italic = new SpenItalicSpan();
            italic.setItalicStyleEnabled(enable);
            span = italic;
        } else if (style == 4) {
            SpenUnderlineSpan underline = new SpenUnderlineSpan();
            underline.setUnderlineStyleEnabled(enable);
            span = underline;
        } else {
            return;
        }
        setTextFont(span);
    }

    /** Applies a span over the selection, or over the whole text when nothing is selected. */
    public void setTextFont(SpenTextSpanBase span) {
        if (mObject == null || span == null) {
            return;
        }
        // An empty selection applies the span to the whole text; for example, a cursor at 3 in 10
        // characters gives 0..10.
        int start = Math.min(mSelectionStart, mSelectionEnd);
        int end = Math.max(mSelectionStart, mSelectionEnd);
        if (start == end) {
            start = 0;
            end = getTextLength();
        }
        span.setPosition(start, end);
        mObject.appendTextSpan(span);
        measureText();
        invalidate();
        if (mListener != null) {
            mListener.onObjectChanged(mObject);
        }
    }

    /** Applies a paragraph setting to the lines (counted by line breaks) that hold the selection. */
    public void setParagraph(SpenTextParagraphBase paragraph) {
        if (mObject == null || paragraph == null) {
            return;
        }
        String text = getTextOrEmpty();
        int first = countBreaks(text, Math.min(mSelectionStart, mSelectionEnd));
        int last = countBreaks(text, Math.max(mSelectionStart, mSelectionEnd));
        paragraph.setPosition(first, last + 1);
        mObject.appendTextParagraph(paragraph);
        measureText();
        if (mListener != null) {
            mListener.onObjectChanged(mObject);
        }
    }

    /**
     * Counts '\n' characters before end, with end capped at the text length; an end of 0 or less
     * gives 0.
     */
    private static int countBreaks(String text, int end) {
        int count = 0;
        for (int i = 0; i < end && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /** The text settings at the cursor: the last span and paragraph of each kind that holds it win. */
    private SpenSettingTextInfo getSettingInfoAtCursor() {
        // Colour, style and paragraph fields keep their SpenSettingTextInfo starting values unless
        // a span or paragraph covers the cursor.
        SpenSettingTextInfo info = new SpenSettingTextInfo();
        info.font = DEFAULT_FONT;
        info.size = DEFAULT_FONT_SIZE;
        if (mObject == null) {
            return info;
        }
        int cursor = mSelectionEnd;
        ArrayList<SpenTextSpanBase> spans = mObject.getTextSpan();
        if (spans != null) {
            for (SpenTextSpanBase span : spans) {
                // A span covers the cursor when start <= cursor <= end, with both ends inclusive,
                // so a span that ends exactly at the cursor still counts.
                if (span == null || span.getStart() > cursor || span.getEnd() < cursor) {
                    continue;
                }
                if (span instanceof SpenFontSizeSpan) {
                    info.size = ((SpenFontSizeSpan) span).getSize();
                } else if (span instanceof SpenForegroundColorSpan) {
                    info.color = ((SpenForegroundColorSpan) span).getColor();
                } else if (span instanceof SpenFontNameSpan) {
                    info.font = ((SpenFontNameSpan) span).getName();
                } else if (span instanceof SpenBoldSpan) {
                    // Each style bit (1 bold, 2 italic, 4 underline) is set or cleared by the
                    // span's flag, so a span later in the list overrides an earlier one for the
                    // same bit.
                    info.style = ((SpenBoldSpan) span).isBoldStyleEnabled() ? info.style | 1 : info.style & ~1;
                } else if (span instanceof SpenItalicSpan) {
                    info.style = ((SpenItalicSpan) span).isItalicStyleEnabled() ? info.style | 2 : info.style & ~2;
                } else if (span instanceof SpenUnderlineSpan) {
                    info.style = ((SpenUnderlineSpan) span).isUnderlineStyleEnabled() ? info.style | 4 : info.style & ~4;
                }
            }
        }
        // Paragraphs use line indices, so the cursor is turned into its line by counting the
        // breaks before it.
        int line = countBreaks(getTextOrEmpty(), cursor);
        ArrayList<SpenTextParagraphBase> paragraphs = mObject.getTextParagraph();
        if (paragraphs != null) {
            for (SpenTextParagraphBase paragraph : paragraphs) {
                // The paragraph end is exclusive, which matches the last + 1 that setParagraph
                // writes.
                if (paragraph == null || paragraph.getStart() > line || paragraph.getEnd() <= line) {
                    continue;
                }
                if (paragraph instanceof SpenAlignmentParagraph) {
                    info.align = ((SpenAlignmentParagraph) paragraph).getAlignment();
                } else if (paragraph instanceof SpenLineSpacingParagraph) {
                    info.lineSpacingType = ((SpenLineSpacingParagraph) paragraph).getLineSpacingType();
                    info.lineSpacing = ((SpenLineSpacingParagraph) paragraph).getLineSpacing();
                } else if (paragraph instanceof SpenBulletParagraph) {
                    info.bulletType = ((SpenBulletParagraph) paragraph).getBulletType();
                }
            }
        }
        return info;
    }

    // ---- context menu ----

    public void setContextMenuVisible(boolean visible) {
        mContextMenuVisible = visible;
        if (!visible) {
            mContextMenuShowing = false;
        }
    }

    public boolean isContextMenuVisible() {
        return mContextMenuVisible;
    }

    public boolean isContextMenuShowing() {
        return mContextMenuShowing;
    }

    /** The menu goes with the selection: it shows (if asked and allowed) while text is selected. */
    public void updateContextMenuLocation(boolean show) {
        boolean selected = mSelectionStart != mSelectionEnd;
        // The menu shows only with a selection, with the menu allowed and with a menu set. With
        // show false the current state is kept, so such a call can hide the menu but never show
        // it.
        mContextMenuShowing = selected && mContextMenuVisible && mContextMenu != null
                && (show || mContextMenuShowing);
    }

    // ---- layout and drawing ----

    public void measureText() {
        measureText(0);
    }

    /** Lays the text out again after a change from character start on (a start past the text leaves it). */
    public void measureText(int start) {
        String text = getTextOrEmpty();
        // The early return applies only once a layout exists. When the method goes ahead, the
        // whole text is laid out again whatever start is.
        if (mLayout != null && start > text.length()) {
            return;
        }
        SpenSettingTextInfo info = getSettingInfoAtCursor();
        // The size and colour come from the settings at the cursor and the size is scaled by the
        // zoom, so one size is used for all the text.
        mTextPaint.setTextSize(info.size * mZoomRatio);
        mTextPaint.setColor(info.color);
        // The width is the box width minus the side margins, kept at least 1 so StaticLayout
        // always gets a positive width.
        int width = Math.max(1, getLayoutWidth() - mMargin.left - mMargin.right);
        mLayout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, width).build();
    }

    private int getLayoutWidth() {
        // Uses the layout params width, which fit sets before calling measureText, because
        // getWidth changes only after the next layout pass.
        ViewGroup.LayoutParams params = getLayoutParams();
        return (params == null) ? getWidth() : params.width;
    }

    /**
     * Lays the box over its object on the view; with checkCursorPosition it asks for a scroll that
     * brings the cursor into the frame, with reportSetting it reports the text settings at the cursor.
     */
    public void fit(boolean checkCursorPosition, boolean reportSetting) {
        if (mObject == null || mListener == null || mObject.getRect() == null) {
            return;
        }
        SpenControlBase.CoordinateInfo info = new SpenControlBase.CoordinateInfo();
        mListener.onRequestCoordinateInfo(info);
        RectF absolute = mObject.getRect();
        // Maps document coordinates to view coordinates by taking off the pan, scaling by the zoom
        // and adding the frame origin. For example, left 100, pan x 20, zoom 2 and frame left 10
        // give (100 - 20) * 2 + 10 = 170.
        RectF rect = new RectF((absolute.left - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (absolute.top - info.pan.y) * info.zoomRatio + info.frameRect.top,
                (absolute.right - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (absolute.bottom - info.pan.y) * info.zoomRatio + info.frameRect.top);
        // Swaps sides as needed so the width and height are never negative, even for a flipped
        // object rect.
        rect.sort();
        mZoomRatio = info.zoomRatio;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Rounding up keeps the view at least as large as the mapped rect.
            params.width = (int) Math.ceil(rect.width());
            params.height = (int) Math.ceil(rect.height());
            setLayoutParams(params);
        }
        setX(rect.left);
        setY(rect.top);
        setRotation(mObject.getRotation());
        measureText();

        RectF cursor = getRelativeCursorRect();
        if (cursor != null) {
            // Moves the cursor from box coordinates into parent coordinates so it can be compared
            // with the frame rect.
            cursor.offset(rect.left, rect.top);
            if (checkCursorPosition && mCheckCursorOnScroll && !info.frameRect.isEmpty()) {
                // dx is negative past the left edge, positive past the right edge and 0 inside.
                // For example, a cursor right of 530 against a frame right of 500 gives 30, which
                // is requested as 30 / zoom.
                float dx = Math.min(0, cursor.left - info.frameRect.left) + Math.max(0, cursor.right - info.frameRect.right);
                float dy = Math.min(0, cursor.top - info.frameRect.top) + Math.max(0, cursor.bottom - info.frameRect.bottom);
                if (dx != 0 || dy != 0) {
                    mListener.onRequestScroll(dx / info.zoomRatio, dy / info.zoomRatio);
                }
            }
            mListener.onUpdateCursorRect(cursor);
        }
        if (reportSetting) {
            mListener.onSettingTextInfoChanged(getSettingInfoAtCursor(), mTextInput);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn outside editing or before there is a layout.
        if (!mTextInput || mLayout == null) {
            return;
        }
        canvas.save();
        // Layout coordinates start at the margin. The cursor rect already includes the margin, so
        // the cursor is drawn after restore.
        canvas.translate(mMargin.left, mMargin.top);
        // The selection highlight is drawn before the text so that it sits underneath.
        if (!mViewMode && mSelectionStart != mSelectionEnd) {
            android.graphics.Path highlight = new android.graphics.Path();
            mLayout.getSelectionPath(Math.min(mSelectionStart, mSelectionEnd), Math.max(mSelectionStart, mSelectionEnd), highlight);
            canvas.drawPath(highlight, mSelectionPaint);
        }
        mLayout.draw(canvas);
        canvas.restore();
        RectF cursor = getRelativeCursorRect();
        // The cursor is drawn only for an empty selection, outside view mode and while the view
        // has focus.
        if (!mViewMode && cursor != null && mSelectionStart == mSelectionEnd && isFocused()) {
            canvas.drawLine(cursor.left, cursor.top, cursor.left, cursor.bottom, mCursorPaint);
        }
    }

    /** The colour the box draws at a point of it, 0 outside. */
    public int getPixel(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }
        // Every call renders the whole view into a new ARGB_8888 bitmap to read one pixel, so each
        // call costs a full draw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(x, y);
        bitmap.recycle();
        return pixel;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mListener != null) {
            mListener.onFocusChanged(gainFocus);
        }
    }

    /** Takes the box off the view; the object keeps the text written into it. */
    public void close() {
        // Runs before removeView while the view still has a window token to hide the keyboard
        // with.
        hideSoftInput();
        // The listener is dropped first, so a focus change during removal reports nothing.
        mListener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mObject = null;
        mLayout = null;
    }
}
