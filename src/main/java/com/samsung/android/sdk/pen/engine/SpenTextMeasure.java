/*
 * Builds a StaticLayout of an object's text at the width of the object's rect minus its base
 * margins, so callers can ask for each character's rect and for the height the text needs.
 * setObjectText must run first and again after the text changes; until then, and for an object
 * without text, every query returns null or 0. Only font-size spans shape the layout, and the
 * default size covers the rest.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import java.util.ArrayList;

/**
 * Lays out the text of a shape or text box in its rect, to tell where each character lies and
 * how high the text needs to be.
 */
public class SpenTextMeasure {
    private static final float DEFAULT_FONT_SIZE = 36.0f;

    private Layout mLayout;
    private float mLeftMargin;
    private float mTopMargin;
    private float mBottomMargin;

    public void setObjectText(SpenObjectShape objectText) {
        mLayout = null;
        if (objectText == null || objectText.getText() == null) {
            return;
        }
        String text = objectText.getText();
        SpannableString spannable = new SpannableString(text);
        ArrayList<SpenTextSpanBase> spans = objectText.getTextSpan();
        if (spans != null) {
            for (SpenTextSpanBase span : spans) {
                // Span ends are clamped into the text and the end is kept at or after the start,
                // so a span past the text becomes empty and is skipped instead of throwing.
                int start = Math.max(0, Math.min(span.getStart(), text.length()));
                int end = Math.max(start, Math.min(span.getEnd(), text.length()));
                if (span instanceof SpenFontSizeSpan && end > start) {
                    // The size becomes an AbsoluteSizeSpan in pixels, cut down to an int.
                    spannable.setSpan(new AbsoluteSizeSpan((int) ((SpenFontSizeSpan) span).getSize()), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        mLeftMargin = objectText.getLeftBaseMargin();
        mTopMargin = objectText.getTopBaseMargin();
        mBottomMargin = objectText.getBottomBaseMargin();
        RectF rect = objectText.getRect();
        // The zoom is not applied, so rects and heights are in the same units as the object rect.
        int width = (int) Math.max(1, rect.width() - mLeftMargin - objectText.getRightBaseMargin());
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DEFAULT_FONT_SIZE);
        mLayout = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, width).build();
    }

    /**
     * The rect of the character at index, relative to the object's top left; null when there is
     * no such character.
     */
    public RectF getTextRect(int index) {
        // An index at or past the text length has no character and gets null.
        if (mLayout == null || index < 0 || index >= mLayout.getText().length()) {
            return null;
        }
        int line = mLayout.getLineForOffset(index);
        float left = mLayout.getPrimaryHorizontal(index);
        // The right edge is where the next character starts on the same line, or the line's right
        // edge for the last character on a line; min and max keep left below right in
        // right-to-left text.
        float right = (index + 1 < mLayout.getLineEnd(line)) ? mLayout.getPrimaryHorizontal(index + 1)
                : mLayout.getLineRight(line);
        // Adds the left and top base margins so the rect is relative to the object's top left.
        return new RectF(mLeftMargin + Math.min(left, right), mTopMargin + mLayout.getLineTop(line),
                mLeftMargin + Math.max(left, right), mTopMargin + mLayout.getLineBottom(line));
    }

    /** The height the whole text needs, margins included. */
    public float getMinHeight() {
        // For example, a top margin of 10, a text height of 120 and a bottom margin of 10 give
        // 140.
        return (mLayout == null) ? 0 : mTopMargin + mLayout.getHeight() + mBottomMargin;
    }

    @Override
    public void finalize() {
        mLayout = null;
    }
}
