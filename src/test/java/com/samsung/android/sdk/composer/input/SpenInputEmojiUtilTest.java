/*
 * Checks SpenInputEmojiUtil. It finds emoji in strings by char index, turns "0x" code point
 * strings into UTF-16, and provides checkEmoji, which trims an insertion so it fits a maximum
 * length without splitting a surrogate pair or a flag. checkEmoji takes the maximum, the source
 * and its range, the destination and the range being replaced. It returns null to take the insert
 * unchanged, or else the text to insert instead.
 */
package com.samsung.android.sdk.composer.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenInputEmojiUtilTest {
    private static final String GRIN = "\uD83D\uDE00";

    @Test
    public void findsEmojiInText() {
        assertTrue(SpenInputEmojiUtil.hasEmojiString("hi " + GRIN));
        assertFalse(SpenInputEmojiUtil.hasEmojiString("hi :)"));
        assertEquals(2, SpenInputEmojiUtil.startEmojiString("ab" + GRIN + "c"));
        // The emoji occupies chars 2 and 3, so its exclusive end is 4.
        assertEquals(4, SpenInputEmojiUtil.endEmojiString("ab" + GRIN + "c"));
        // Searching from offset 4 starts past the only emoji, so none is found.
        assertEquals(-1, SpenInputEmojiUtil.startEmojiString("ab" + GRIN + "c", 4));
        // the sun is a one-char emoji of the symbols range
        assertEquals(1, SpenInputEmojiUtil.startEmojiString("a\u2600"));
    }

    @Test
    public void codePointsBecomeUtf16() {
        assertEquals(GRIN, SpenInputEmojiUtil.unicodeToUTF16("0x1F600"));
        assertEquals("\u2600", SpenInputEmojiUtil.unicodeToUTF16("0x2600"));
        assertTrue(SpenInputEmojiUtil.isEmoji(0x1F600));
        // isEmoji rejects 0x2600 even though the string search above treats that char as an emoji,
        // so the two checks cover different sets.
        assertFalse(SpenInputEmojiUtil.isEmoji(0x2600));
    }

    @Test
    public void aCutNeverSplitsAnEmoji() {
        SpannableString dest = new SpannableString("abc");
        // everything fits: the insert is taken as it is
        assertNull(SpenInputEmojiUtil.checkEmoji(5, GRIN, 0, 2, dest, 3, 3));
        // one char left: the emoji would be cut in half, so nothing goes in
        assertEquals("", SpenInputEmojiUtil.checkEmoji(4, GRIN, 0, 2, dest, 3, 3).toString());
        // two chars left: the text before the emoji goes in, the emoji does not
        assertEquals("x", SpenInputEmojiUtil.checkEmoji(5, "x" + GRIN, 0, 3, dest, 3, 3).toString());
        // no room at all, unless the insert replaces text
        assertEquals("", SpenInputEmojiUtil.checkEmoji(3, "x", 0, 1, dest, 3, 3).toString());
        // Replacing offsets 2-3 frees one char, so 3 - 1 + 1 = 3 fits the maximum of 3.
        assertNull(SpenInputEmojiUtil.checkEmoji(3, "x", 0, 1, dest, 2, 3));
        // A low surrogate with no partner at the start and a high surrogate with no partner at the
        // end are both dropped.
        assertEquals("ab", SpenInputEmojiUtil.removeBrokenEmojiChar("\uDE00ab\uD83D"));
    }

    @Test
    public void aCutKeepsAWholeFlagBeforeTheNextOne() {
        // Each flag is two surrogate pairs, four chars in all.
        String korea = "\uD83C\uDDF0\uD83C\uDDF7";
        String japan = "\uD83C\uDDEF\uD83C\uDDF5";
        // four chars left: the first flag goes in whole, the second not at all
        assertEquals(korea, SpenInputEmojiUtil.checkEmoji(7, korea + japan, 0, 8, new SpannableString("abc"), 3, 3).toString());
    }
}
