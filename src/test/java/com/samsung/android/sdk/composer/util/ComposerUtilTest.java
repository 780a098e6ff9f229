/*
 * Checks ComposerUtil.getWord, which returns the start and exclusive end of the word around an
 * offset, and setHighlightText, which puts a BackgroundColorSpan over each match of a search term.
 * The highlight helper passes a width of 1 for every char and renders the resulting spans as
 * "start-end" pairs for comparison.
 */
package com.samsung.android.sdk.composer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;

import com.samsung.android.sdk.composer.document.SpenContentText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComposerUtilTest {
    private static final int YELLOW = 0xFFFFFF00;

    /** The highlighted ranges as "start-end" strings. */
    private static String highlight(String text, String term) {
        // setHighlightText takes one width per char of the text, so the array must match the text
        // length.
        float[] widths = new float[text.length()];
        Arrays.fill(widths, 1f);
        SpannableString result = ComposerUtil.setHighlightText(new SpannableString(text), term, new TextPaint(), YELLOW, widths);
        StringBuilder ranges = new StringBuilder();
        for (BackgroundColorSpan span : result.getSpans(0, result.length(), BackgroundColorSpan.class)) {
            ranges.append(result.getSpanStart(span)).append('-').append(result.getSpanEnd(span)).append(' ');
        }
        return ranges.toString().trim();
    }

    @Test
    public void wordBoundsAndSearchHighlighting() {
        SpenContentText text = new SpenContentText();
        text.setText("hello brave world");
        // Offset 8 lies inside "brave", which spans 6 to 11 with an exclusive end.
        assertArrayEquals(new int[] {6, 11}, ComposerUtil.getWord(text, 8));
        assertArrayEquals(new int[] {0, 5}, ComposerUtil.getWord(text, 0));

        // The case is ignored and the space in the term dropped: "lo W" matches 3-7 in "Hello
        // World", and "low" matches 14-17 in "slow".
        assertEquals("3-7 14-17", highlight("Hello World, slow", "LO W"));
    }

    @Test
    public void searchTermsMatchLiterallyAndAcrossSpaces() {
        // regex characters in the term are matched as they are
        assertEquals("4-7", highlight("axb a.b", "a.b"));
        assertEquals("0-3", highlight("(1) 1", "(1)"));
        // spaces in the term are dropped, and the text may hold spaces between its letters
        assertEquals("0-5", highlight("a b c", "abc"));
        // a one-letter term needs no spaces and matches every occurrence
        assertEquals("0-1 2-3", highlight("a a", "a"));
        // an empty term highlights nothing
        assertEquals("", highlight("abc", ""));
    }
}
