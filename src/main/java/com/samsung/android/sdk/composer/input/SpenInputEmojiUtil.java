/*
 * Finds emoji in text and measures how many UTF-16 chars one emoji sequence takes, so that input
 * can be searched or cut without splitting a sequence. The search methods build a regular
 * expression from the entries of SpenInputEmojiList on first use, store it in EMOJI_PATTERN, and
 * reuse it from then on. checkEmoji uses getColorEmojiLength to move a cut point back to the start
 * of any sequence that would not fit. getColorEmojiLength reads a fixed window of chars and walks
 * a tree of code-point tests. Smaller helpers convert a numeric code string to UTF-16, trim
 * unpaired surrogates at either end, and test code points against two numeric ranges.
 */
package com.samsung.android.sdk.composer.input;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and the class is package-private, so it is used without an instance and
 * only from this package.
 */
class SpenInputEmojiUtil {
    /**
     * Inclusive bounds used by isEmoji; they are compared against whole code points, not single
     * UTF-16 chars.
     */
    private static final int emojiStartCodePoint = 127744;
    private static final int emojiEndCodePoint = 128767;
    /**
     * Inclusive bounds used by isEnclosedAlphanumSuppplement, also compared against whole code
     * points.
     */
    private static final int alphanumSupStartCodePoint = 127232;
    private static final int alphanumSupEndCodePoint = 127487;

    /**
     * Compiled alternation of all listed emoticon codes; it stays null until one of the search
     * methods calls getPattern, and every later search reuses the same instance.
     */
    private static Pattern EMOJI_PATTERN = null;

    /**
    * Check whether string includes the emoji character or not.
    * @param chars the input sequence
    * @return Whether string includes the emoji character or not
    */
    public static boolean hasEmojiString(CharSequence chars) {
        boolean bHasEmoji = false;

        try {
            // The list is turned into a regex only when a search actually happens, and only once
            // while the field stays set.
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(chars);
                // find() looks for a match anywhere in chars, not only at index 0; one hit is
                // enough to answer true.
                if (m.find()) {
                    bHasEmoji = true;
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the matcher is reported as no emoji instead of being
            // passed to the caller.
            bHasEmoji = false;
        }

        return bHasEmoji;
    }

    /**
    * Get start position of the emoji string.
    * @param chars the given character sequence to be searched
    * @param start the index, inclusive, to begin the search from
    * @return returns the starting index of the subsequence that matched the given Pattern object,
	* or -1 on no match
    */
    public static int startEmojiString(CharSequence chars, int start) {
        int ret = -1;

        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(chars);
                // find(start) resets the matcher and searches from index start; a start below 0 or
                // above chars.length() makes it throw IndexOutOfBoundsException, which this catch
                // does not handle.
                if (m.find(start)) {
                    // The index is counted from the beginning of chars, not from start; e.g. a
                    // listed code that begins at index 2 gives 2 whether start is 0 or 2.
                    ret = m.start();
                }
            }
        } catch (IllegalStateException e) {
            ret = -1;
        }

        return ret;
    }

    /**
    * Get the index of the character following the last matching character.
    * @param chars the given character sequence to be searched
    * @param start the index, inclusive, to begin the search from
    * @return returns the index of the character following the last matching character,
	* or -1 on no match
    */
    public static int endEmojiString(CharSequence chars, int start) {
        int ret = -1;
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(chars);
                if (m.find(start)) {
                    // end() is exclusive; a two-char match found at index 2 returns 4.
                    ret = m.end();
                }
            }
        } catch (IllegalStateException e) {
            ret = -1;
        }

        return ret;
    }

    /**
    * Get start position of the emoji string.
    * @param chars the given character sequence to be searched
    * @return returns the starting index of the subsequence that matched the given Pattern object,
	* documented in java.util.regex.Pattern class.
	* Or, -1 on no match
    */
    public static int startEmojiString(CharSequence chars) {
        int ret = -1;
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            // Behaves like the two-argument form with start 0, because find() on a fresh matcher
            // begins at the start of the input.
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(chars);
                if (m.find()) {
                    ret = m.start();
                }
            }
        } catch (IllegalStateException e) {
            ret = -1;
        }
        return ret;
    }

    /**
    * Get end position of the emoji string.
    * @param chars the given character sequence to be searched
    * @return returns the index of the character following the last matching character,
	* documented in java.util.regex.Pattern class.
	* Or, -1 on no match
    */
    public static int endEmojiString(CharSequence chars) {
        int ret = -1;
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            // Like the two-argument form with start 0; the result is one past the last char of the
            // first match.
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(chars);
                if (m.find()) {
                    ret = m.end();
                }
            }
        } catch (IllegalStateException e) {
            ret = -1;
        }

        return ret;
    }

    /**
     * Builds one capturing group with one alternative per entry of
     * SpenInputEmojiList.getEmoticonMap(), in list order. Regex alternation takes the first
     * alternative that matches at a position, so an earlier entry that is a prefix of a later one
     * wins, and the list order decides what a search reports. Each call rebuilds and recompiles
     * the pattern; the search methods cache the result in EMOJI_PATTERN.
     */
    public static Pattern getPattern() {
        // The capacity is only a starting size; the builder grows as codes are appended.
        StringBuilder emojiPattern = new StringBuilder(SpenInputEmojiList.getEmoticonMap().length * 2);

        emojiPattern.append('(');

        SpenInputEmojiInfo[] list = SpenInputEmojiList.getEmoticonMap();

        for(int i = 0; i < list.length; i++) {
            // The code must be a string that Integer.decode accepts, such as a 0x-prefixed hex
            // value; otherwise unicodeToUTF16 throws NumberFormatException.
            String str = list[i].getEmoticonCode();
            // Try to handle the regular expression special characters
            emojiPattern.append(Pattern.quote(unicodeToUTF16(str)));
            // A '|' follows every alternative, which leaves one extra '|' at the end.
            emojiPattern.append('|');
        }

        // Replaces that trailing '|' with ')' to close the group; two codes a and b give
        // (\Qa\E|\Qb\E), because Pattern.quote wraps each code in \Q and \E.
        emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");
        return Pattern.compile(emojiPattern.toString());
    }

    public static String unicodeToUTF16(String unicode) {
        int former2byte, rear2byte, convertedUnicode;
        int value = 0;

        String rear2byteString = "";
        String former2byteString = "";
        int rear2byteInt = 0;
        int former2byteInt = 0;
        String convertedUTF16Str = "";

        // Integer.decode accepts a 0x, 0X or # hex prefix, a leading 0 for octal, and plain
        // decimal; a malformed string throws NumberFormatException.
        value = Integer.decode(unicode);

        if ((unicode.length() - 2) > 4) {
            // Low unit: the bottom ten bits of the code point placed under 0xDC00.
            rear2byte = 0xdc00 | (value & 0x3ff);
            rear2byteString = "0x" + Integer.toHexString(rear2byte);

            convertedUnicode = (value & 0x1f0000) >> 16;
            // High unit: bits 10 to 15 go into its low six bits, and the plane minus one goes into
            // the next four bits via the shift by 6.
            former2byte = 0xd800 | ((value & 0xfc00) >> 10);
            former2byte |= ((convertedUnicode - 1) << 6);
            former2byteString = "0x" + Integer.toHexString(former2byte);

            // Parsing the hex strings back gives the same ints as rear2byte and former2byte.
            rear2byteInt = Integer.decode(rear2byteString);
            former2byteInt = Integer.decode(former2byteString);

            convertedUTF16Str = convertedUTF16Str + ((char) former2byteInt) + ((char) rear2byteInt);
        } else {
            // The char cast keeps only the low 16 bits of value.
            convertedUTF16Str = convertedUTF16Str + ((char) value);
        }
        return convertedUTF16Str;
    }

    /**
    * Remove broken emoji character string
    * @param string input string
    * @return removed string
    */
    public static String removeBrokenEmojiChar(String string) {
        int lastIndex;
        char ch;
        String result = string;

        // Both null and "" return "" rather than null.
        if(TextUtils.isEmpty(result)) {
            return "";
        }

        lastIndex = result.length();

        ch = result.charAt(lastIndex - 1);

        // A trailing high surrogate has no low half after it; only that one char is dropped.
        if(Character.isHighSurrogate(ch)) {
            result = result.substring(0, lastIndex - 1);
        }

        if(TextUtils.isEmpty(result)) {
            return "";
        }

        ch = result.charAt(0);

        // A leading low surrogate has no high half before it; at most one char is removed from
        // each end, and unpaired surrogates in the middle are kept.
        if(Character.isLowSurrogate(ch)) {
            result = result.substring(1);
        }

        return result;
    }

    /**
    * check whether alphanumeric supplement
    * @param value character unicode
    * @return true if value is alphanumeric supplement,
    * and false otherwise
    */
    public static boolean isEnclosedAlphanumSuppplement(int value) {
        // Both ends are inclusive; 127232 and 127487 return true, and 127488 returns false.
        return (alphanumSupStartCodePoint <= value) && (value <= alphanumSupEndCodePoint);
    }

    /**
    * check whether emoji
    * @param value character unicode
    * @return true if value is emoji, and false otherwise
    */
    public static boolean isEmoji(int value) {
        // Inclusive test over 127744..128767; a lone surrogate char is at most 0xDFFF and so
        // always returns false, so pass whole code points.
        return (emojiStartCodePoint <= value) && (value <= emojiEndCodePoint);
    }

    /**
    * Trim the inserted text so that it fits into maxLength without splitting a color emoji.
    * @param maxLength the max length of one byte emoji and two bytes emoji
    * @param source the characters being inserted, or null
    * @param start the start index of source for the subsequence to be inserted
    * @param end the end index of source for the subsequence to be inserted
    * @param dest the existing string that will receive the inserted subsequence
	* @param dstart the start index of dest at which the insert will be done
	* @param dend the end index of dest at which the insert will be replaced
    * @return the text to insert instead, or null to accept the original input
    */
    public static CharSequence checkEmoji(int maxLength
                                          , CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is how many chars may still be inserted: maxLength minus what is left of dest once
        // the replaced span is removed. With maxLength 10, dest length 8 and 2 chars replaced,
        // keep = 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            // No room is left, so returning "" rejects the whole insertion.
            return "";
        } else if (keep < end - start) {
            // This runs only when the insertion is longer than keep; it walks the chars that would
            // survive and steps over each emoji sequence as one unit.
            for (int i = start; i < start + keep; i++) {
                // The sequence starting at i is measured against everything up to end, so it can
                // reach past the keep boundary.
                CharSequence temp = source.subSequence(i, end);
                int length = getColorEmojiLength(temp);
                if (length > 0) {
                    // The sequence would cross the cut, so only the chars before it are kept. With
                    // keep 4 and a 3-char sequence at start + 2, 2 + 3 > 4, so chars
                    // start..start+2 are returned.
                    if (i + length > start + keep) {
                        return source.subSequence(start, i);
                    }
                    // Together with the loop's i++, this moves i to the first char after the
                    // sequence.
                    i += length - 1;
                }
            }
            // No sequence crosses the boundary, so a plain cut after keep chars is used.
            return source.subSequence(start, start + keep);
        }

        // null means the whole insertion fits and the original input is accepted.
        return null;
    }

    /**
     * The 0xFC00 mask means only the low 16 bits decide; it is true when they lie in
     * 0xD800..0xDBFF.
     */
    private static boolean isHighSurrogate(int charcode) {
        return (charcode & 0xFC00) == 0xD800;
    }

    /**
     * Same mask test; it is true when the low 16 bits lie in 0xDC00..0xDFFF.
     */
    private static boolean isLowSurrogate(int charcode) {
        return (charcode & 0xFC00) == 0xDC00;
    }

    /**
     * Returns charcode unchanged unless both values, narrowed to char, pass the high and low
     * surrogate tests. In that case the two are combined by a shift and a constant subtraction,
     * and the sum is narrowed to a char. Callers pass String.codePointAt results, which already
     * merge a valid pair into one value, so for a supplementary code point only its low 16 bits
     * reach the test.
     */
    private static int getUnicode(int charcode, int charcode2) {
        if(isHighSurrogate((char) charcode) && isLowSurrogate((char) charcode2)) {
            return (int) ((char) ((charcode << 10) + charcode2 - 56613888));
        } else {
            return charcode;
        }
    }

    /**
    * calculate color emoji string
    * @param textString charcter sequence for calculating color emoji string
    * @return length of color emoji string
    */
    private static int getColorEmojiLength(CharSequence textString) {
        // Returns how many UTF-16 chars the emoji sequence at the front of textString occupies, or
        // 0 when no recognised lead is found. The first code point picks a branch, and each branch
        // checks chars at fixed offsets after it. Then the char at the measured end is checked for
        // 0xFE0E, 0xFE0F or a code point in 0x1F3FB..0x1F3FF, which may adjust the count. Indexes
        // are char positions passed to codePointAt, so a two-char code point at an index is read
        // whole.
        int colorEmojiLength = 0;
        // Set only in the large-set branch; it lets a one-char match survive the final check for
        // lengths of 1 or less.
        boolean isSingleByteEmoji = false;

        if (textString == null) {
            // A null input measures 0.
            return colorEmojiLength;
        }

        // Pad the text so that the look-ahead indexes below stay inside the string
        if (textString.length() < 15) {
            // Appending spaces also makes textString a String; a 2-char input becomes 15 chars
            // with 13 spaces. Space matches none of the tested values, so the padding cannot
            // extend a sequence.
            for (int cnt = 0, val = 15 - textString.length(); cnt < val; cnt++) {
                textString = textString + " ";
            }
        }

        try {
            int unicode = getUnicode(textString.toString().codePointAt(0), textString.toString().codePointAt(1));

            // Base length is 2 chars for a code point above 0xFFFF and 1 otherwise; the branches
            // below replace or extend it.
            if (unicode > 0xFFFF) {
                colorEmojiLength = 2;
            } else {
                colorEmojiLength = 1;
            }

            // Keycap sequences
            if ((unicode == 0x0023 ||
                 unicode == 0x002A ||
                 (0x0030 <= unicode && unicode <= 0x0039))
                    && (textString.toString().codePointAt(0) == 0x20E3
                        || textString.toString().codePointAt(1) == 0xFE0F)) {
                // Keycap form: 2 chars, or 3 when index 2 also holds 0x20E3. It returns at once,
                // so the 0xFE0E/0xFE0F and modifier steps below do not run.
                colorEmojiLength = 2;

                if (textString.toString().codePointAt(2) == 0x20E3) {
                    colorEmojiLength = 3;
                }
                return colorEmojiLength;
            }

            // Large set of lead code points; only a member reaches the nested multi-part checks.
            // 0x1F468, 0x1F469, 0x1F441, 0x1F3F3 and 0x1F3F4 all fall inside ranges here, so their
            // branches below can be reached.
            if (unicode == 0x2049 ||
                unicode == 0x20E3 ||
                unicode == 0x2139 ||
                unicode == 0x21A9 ||
                unicode == 0x21AA ||
                unicode == 0x231A ||
                unicode == 0x231B ||
                unicode == 0x2328 ||
                unicode == 0x23CF ||
                unicode == 0x24C2 ||
                unicode == 0x25AB ||
                unicode == 0x25B6 ||
                unicode == 0x25C0 ||
                unicode == 0x2600 ||
                unicode == 0x2663 ||
                unicode == 0x2665 ||
                unicode == 0x2666 ||
                unicode == 0x2668 ||
                unicode == 0x2702 ||
                unicode == 0x2705 ||
                unicode == 0x2708 ||
                unicode == 0x270F ||
                unicode == 0x2712 ||
                unicode == 0x2714 ||
                unicode == 0x2716 ||
                unicode == 0x2721 ||
                unicode == 0x2728 ||
                unicode == 0x2733 ||
                unicode == 0x2734 ||
                unicode == 0x2744 ||
                unicode == 0x2747 ||
                unicode == 0x274C ||
                unicode == 0x274E ||
                unicode == 0x2753 ||
                unicode == 0x2754 ||
                unicode == 0x2755 ||
                unicode == 0x2757 ||
                unicode == 0x2763 ||
                unicode == 0x2764 ||
                unicode == 0x2795 ||
                unicode == 0x2796 ||
                unicode == 0x2797 ||
                unicode == 0x27A1 ||
                unicode == 0x27B0 ||
                unicode == 0x27BF ||
                unicode == 0x2934 ||
                unicode == 0x2935 ||
                unicode == 0x2B05 ||
                unicode == 0x2B06 ||
                unicode == 0x2B07 ||
                unicode == 0x2B1B ||
                unicode == 0x2B1C ||
                unicode == 0x2B50 ||
                unicode == 0x2B55 ||
                unicode == 0x3030 ||
                unicode == 0x303D ||
                unicode == 0x3297 ||
                unicode == 0x3299 ||
                (0x2194 <= unicode && unicode <= 0x2199) ||
                (0x23E9 <= unicode && unicode <= 0x23F3) ||
                (0x23F8 <= unicode && unicode <= 0x23FA) ||
                (0x25FB <= unicode && unicode <= 0x25FE) ||
                (0x2601 <= unicode && unicode <= 0x2604) ||
                (0x2607 <= unicode && unicode <= 0x2612) ||
                (0x2614 <= unicode && unicode <= 0x2629) ||
                (0x262B <= unicode && unicode <= 0x2660) ||
                (0x2669 <= unicode && unicode <= 0x26FF) ||
                (0x2709 <= unicode && unicode <= 0x270D) ||
                unicode == 0x1F004 ||
                unicode == 0x1F0CF ||
                unicode == 0x1F18E ||
                unicode == 0x1F21A ||
                unicode == 0x1F22F ||
                unicode == 0x1F56D ||
                unicode == 0x1F587 ||
                unicode == 0x1F5A8 ||
                unicode == 0x1F5BC ||
                unicode == 0x1F5E1 ||
                unicode == 0x1F5E3 ||
                unicode == 0x1F5E8 ||
                unicode == 0x1F5EF ||
                unicode == 0x1F5F3 ||
                unicode == 0x1F6E9 ||
                unicode == 0x1F6F0 ||
                unicode == 0x1F9C0 ||
                (0x1F170 <= unicode && unicode <= 0x1F171) ||
                (0x1F17E <= unicode && unicode <= 0x1F17F) ||
                (0x1F191 <= unicode && unicode <= 0x1F19A) ||
                (0x1F201 <= unicode && unicode <= 0x1F202) ||
                (0x1F232 <= unicode && unicode <= 0x1F23A) ||
                (0x1F250 <= unicode && unicode <= 0x1F251) ||
                (0x1F300 <= unicode && unicode <= 0x1F321) ||
                (0x1F323 <= unicode && unicode <= 0x1F38B) ||
                (0x1F38D <= unicode && unicode <= 0x1F393) ||
                (0x1F396 <= unicode && unicode <= 0x1F397) ||
                (0x1F399 <= unicode && unicode <= 0x1F39B) ||
                (0x1F39E <= unicode && unicode <= 0x1F3F0) ||
                (0x1F3F3 <= unicode && unicode <= 0x1F3F5) ||
                (0x1F3F7 <= unicode && unicode <= 0x1F4B8) ||
                (0x1F4BA <= unicode && unicode <= 0x1F4FD) ||
                (0x1F4FF <= unicode && unicode <= 0x1F53D) ||
                (0x1F540 <= unicode && unicode <= 0x1F544) ||
                (0x1F546 <= unicode && unicode <= 0x1F547) ||
                (0x1F549 <= unicode && unicode <= 0x1F54E) ||
                (0x1F550 <= unicode && unicode <= 0x1F56A) ||
                (0x1F56F <= unicode && unicode <= 0x1F570) ||
                (0x1F573 <= unicode && unicode <= 0x1F57A) ||
                (0x1F58A <= unicode && unicode <= 0x1F58E) ||
                (0x1F590 <= unicode && unicode <= 0x1F593) ||
                (0x1F595 <= unicode && unicode <= 0x1F596) ||
                (0x1F5A4 <= unicode && unicode <= 0x1F5A5) ||
                (0x1F5B1 <= unicode && unicode <= 0x1F5B2) ||
                (0x1F5C2 <= unicode && unicode <= 0x1F5C4) ||
                (0x1F5D1 <= unicode && unicode <= 0x1F5D3) ||
                (0x1F5DC <= unicode && unicode <= 0x1F5DE) ||
                (0x1F5FA <= unicode && unicode <= 0x1F5FD) ||
                (0x1F5FF <= unicode && unicode <= 0x1F64F) ||
                (0x1F680 <= unicode && unicode <= 0x1F6C7) ||
                (0x1F6CB <= unicode && unicode <= 0x1F6D2) ||
                (0x1F6E0 <= unicode && unicode <= 0x1F6E5) ||
                (0x1F6EB <= unicode && unicode <= 0x1F6EC) ||
                (0x1F6F3 <= unicode && unicode <= 0x1F6F6) ||
                (0x1F910 <= unicode && unicode <= 0x1F91F) ||
                (0x1F920 <= unicode && unicode <= 0x1F927) ||
                (0x1F930 <= unicode && unicode <= 0x1F93A) ||
                (0x1F93C <= unicode && unicode <= 0x1F93E) ||
                (0x1F940 <= unicode && unicode <= 0x1F945) ||
                (0x1F947 <= unicode && unicode <= 0x1F94B) ||
                (0x1F950 <= unicode && unicode <= 0x1F95E) ||
                (0x1F980 <= unicode && unicode <= 0x1F991) ||
                (0x1F9D1 <= unicode && unicode <= 0x1F9DF) ||
                (0xFE4E5 <= unicode && unicode <= 0xFE4EE)) {
                // True for the BMP members of the set, so their base length of 1 survives the
                // final check; comparing with 0xFFFF is enough because that value is not in the
                // set.
                isSingleByteEmoji = (unicode < 0xFFFF);

                if (unicode == 0x1F468 /*0x01F468*/ ||
                    unicode == 0x1F469 /*0x01F469*/) {
                    // Joiner form: the lead fills chars 0-1, char 2 must be 0x200D, and the code
                    // point at 3 decides the length.
                    if (textString.toString().codePointAt(2) == 0x200D /*0x00200D*/) {
                        int second  = getUnicode(textString.toString().codePointAt(3), textString.toString().codePointAt(4));

                        switch (second) {
                        case 0x2640:
                        case 0x2642:
                        case 0x2695:
                        case 0x2696:
                        case 0x2708:
                            // Lead 2 + 0x200D 1 + one BMP char 1 = 4.
                            colorEmojiLength = 4;
                            break;

                        case 0x2764 /*0x002764*/:
                            // 0x2764 at 3 must be followed by 0xFE0F at 4 and 0x200D at 5. A
                            // person code point at 6-7 then gives 8, or 0x1F48B at 6-7 plus 0x200D
                            // at 8 and a person at 9-10 gives 11; otherwise the length stays 2.
                            if (textString.toString().codePointAt(4) == 0xFE0F /*0x00FE0F*/ && textString.toString().codePointAt(5) == 0x200D /*0x00200D*/) {
                                int third  = getUnicode(textString.toString().codePointAt(6), textString.toString().codePointAt(7));

                                if (third == 0x1F468 /*0x01F468*/ || third == 0x1F469 /*0x01F469*/) {
                                    colorEmojiLength = 8;
                                } else if (third == 0x1F48B /*0x01F48B*/ && textString.toString().codePointAt(8) == 0x200D /*0x00200D*/) {
                                    int fourth  = getUnicode(textString.toString().codePointAt(9), textString.toString().codePointAt(10));

                                    if (fourth == 0x1F468 /*0x01F468*/ || fourth == 0x1F469 /*0x01F469*/) {
                                        colorEmojiLength = 11;
                                    }
                                }
                            }
                            break;

                        case 0x1F33E:
                        case 0x1F373:
                        case 0x1F393:
                        case 0x1F3A4:
                        case 0x1F3A8:
                        case 0x1F3EB:
                        case 0x1F3ED:
                        case 0x1F4BB:
                        case 0x1F4BC:
                        case 0x1F527:
                        case 0x1F52C:
                        case 0x1F680:
                        case 0x1F692:
                            // Lead 2 + 0x200D + a two-char code point at 3-4 = 5; e.g. 0x1F469,
                            // 0x200D, 0x1F4BB measures 5.
                            colorEmojiLength = 5;
                            break;

                        case 0x1F466 /*0x01F466*/:
                        case 0x1F467 /*0x01F467*/:
                        case 0x1F468 /*0x01F468*/:
                        case 0x1F469 /*0x01F469*/:
                            // Family form with a second person at 3-4: 0x200D at 5 and a child
                            // code point at 6-7 give 8, and another 0x200D at 8 with a child at
                            // 9-10 gives 11; without a child at 6-7 the pair alone counts 5.
                            int third = getUnicode(textString.toString().codePointAt(6), textString.toString().codePointAt(7));

                            if (textString.toString().codePointAt(5) == 0x200D /*0x00200D*/ && (
                                        third == 0x1F466 /*0x01F466*/ ||
                                        third == 0x1F467 /*0x01F467*/)) {
                                int fourth  = getUnicode(textString.toString().codePointAt(9), textString.toString().codePointAt(10));

                                colorEmojiLength = 8;

                                if (textString.toString().codePointAt(8) == 0x200D /*0x00200D*/ && (
                                            fourth == 0x1F466 /*0x01F466*/ ||
                                            fourth == 0x1F467 /*0x01F467*/)) {
                                    colorEmojiLength = 11;
                                }
                            } else {
                                colorEmojiLength = 5;
                            }
                            break;

                        default:
                            // Any other code point after the joiner leaves the base length 2.
                            break;
                        }
                    } else if (textString.toString().codePointAt(4) == 0x200D /*0x00200D*/) {
                        // Modified form: a code point in 0x1F3FB..0x1F3FF at 2-3 and 0x200D at 4,
                        // with the second code point at 5.
                        int skinTone  = getUnicode(textString.toString().codePointAt(2), textString.toString().codePointAt(3));

                        if (0x1F3FB /*0x01F3FB*/ <= skinTone && skinTone <= 0x1F3FF /*0x01F3FF*/) {
                            int second  = getUnicode(textString.toString().codePointAt(5), textString.toString().codePointAt(6));

                            switch (second) {
                            case 0x2640:
                            case 0x2642:
                            case 0x2695:
                            case 0x2696:
                            case 0x2708:
                                // 2 + 2 + 1 + one BMP char = 6.
                                colorEmojiLength = 6;
                                break;

                            case 0x1F33E:
                            case 0x1F373:
                            case 0x1F393:
                            case 0x1F3A4:
                            case 0x1F3A8:
                            case 0x1F3EB:
                            case 0x1F3ED:
                            case 0x1F4BB:
                            case 0x1F4BC:
                            case 0x1F527:
                            case 0x1F52C:
                            case 0x1F680:
                            case 0x1F692:
                                // 2 + 2 + 1 + a two-char code point = 7.
                                colorEmojiLength = 7;
                                break;

                            default:
                                // An unlisted second code point counts only the lead, the modifier
                                // and the joiner.
                                colorEmojiLength = 5;
                                break;
                            }
                        }
                    }
                } else if (unicode == 0x1F46E ||
                           unicode == 0x1F471 ||
                           unicode == 0x1F473 ||
                           unicode == 0x1F477 ||
                           unicode == 0x1F482 ||
                           unicode == 0x1F575 ||
                           unicode == 0x26F9 ||
                           unicode == 0x1F3C3 ||
                           unicode == 0x1F3C4 ||
                           unicode == 0x1F3CA ||
                           unicode == 0x1F3CB ||
                           unicode == 0x1F3CC ||
                           unicode == 0x1F46F ||
                           unicode == 0x1F486 ||
                           unicode == 0x1F487 ||
                           unicode == 0x1F6A3 ||
                           unicode == 0x1F6B4 ||
                           unicode == 0x1F6B5 ||
                           unicode == 0x1F6B6 ||
                           unicode == 0x1F938 ||
                           unicode == 0x1F939 ||
                           unicode == 0x1F93C ||
                           unicode == 0x1F93D ||
                           unicode == 0x1F93E ||
                           unicode == 0x1F481 ||
                           unicode == 0x1F645 ||
                           unicode == 0x1F646 ||
                           unicode == 0x1F647 ||
                           unicode == 0x1F64B ||
                           unicode == 0x1F64D ||
                           unicode == 0x1F64E ||
                           unicode == 0x1F926 ||
                           unicode == 0x1F937 ||
                           (0x1F9D6 <= unicode && unicode <= 0x1F9DF)) {
                    // Index right after the first character (one or two chars long)
                    int nextIndex = unicode > 0xFFFF ? 2 : 1;
                    // next is the code point right after the lead, and three tails are accepted.
                    // 0x200D then 0x2640 or 0x2642 gives lead + 2. A code point in
                    // 0x1F3FB..0x1F3FF, 0x200D, then 0x2640 or 0x2642 gives lead + 4. 0xFE0F,
                    // 0x200D, then 0x2640 or 0x2642 gives lead + 3. E.g. 0x26F9, 0xFE0F, 0x200D,
                    // 0x2640 has a one-char lead and measures 4.
                    int next = getUnicode(textString.toString().codePointAt(nextIndex), textString.toString().codePointAt(nextIndex + 1));

                    if (next == 0x200D) {
                        if (textString.toString().codePointAt(nextIndex + 1) == 0x2640
                                || textString.toString().codePointAt(nextIndex + 1) == 0x2642) {
                            colorEmojiLength = nextIndex + 2;
                        }
                    } else if (0x1F3FB <= next && next <= 0x1F3FF
                            && textString.toString().codePointAt(nextIndex + 2) == 0x200D) {
                        if (textString.toString().codePointAt(nextIndex + 3) == 0x2640
                                || textString.toString().codePointAt(nextIndex + 3) == 0x2642) {
                            colorEmojiLength = nextIndex + 4;
                        }
                    } else if (next == 0xFE0F
                            && textString.toString().codePointAt(nextIndex + 1) == 0x200D
                            && (textString.toString().codePointAt(nextIndex + 2) == 0x2640
                                || textString.toString().codePointAt(nextIndex + 2) == 0x2642)) {
                        colorEmojiLength = nextIndex + 3;
                    }
                } else if (unicode == 0x1F441 /*0x01F441*/) {
                    // Two forms are accepted: 0x200D at 2 and 0x1F5E8 at 3-4 gives 5, or one extra
                    // char at 2 with 0x200D at 3 and 0x1F5E8 at 4-5 gives 6.
                    if (textString.toString().codePointAt(2) == 0x200D /*0x00200D*/
                            && getUnicode(textString.toString().codePointAt(3), textString.toString().codePointAt(4)) == 0x1F5E8) {
                        colorEmojiLength = 5;
                    } else if (textString.toString().codePointAt(3) == 0x200D /*0x00200D*/
                            && getUnicode(textString.toString().codePointAt(4), textString.toString().codePointAt(5)) == 0x1F5E8) {
                        colorEmojiLength = 6;
                    }
                } else if (unicode == 0x1F3F3 /*0x01F3F3*/) {
                    // Needs 0xFE0F at 2, 0x200D at 3 and 0x1F308 at 4-5, for a length of 6.
                    int next  = getUnicode(textString.toString().codePointAt(4), textString.toString().codePointAt(5));

                    if (textString.toString().codePointAt(2) == 0xFE0F /*0x00FE0F*/
                            && textString.toString().codePointAt(3) == 0x200D
                            && next == 0x1F308 /*0x01F308*/) {
                        colorEmojiLength = 6;
                    }
                } else if (unicode == 0x1F3F4 /*0x01F3F4*/) {
                    // Subdivision flag tag sequences
                    for (int i = 2; i < 14; i++) {
                        if (i % 2 == 0) {
                            if (textString.charAt(i) != '\uDB40') {
                                break;
                            }
                        } else if (i == 3) {
                            if (textString.charAt(i) != '\uDC67') {
                                break;
                            }
                        } else if (i == 5) {
                            if (textString.charAt(i) != '\uDC62') {
                                break;
                            }
                        } else if (i == 7) {
                            if (textString.charAt(i) != '\uDC65'
                                    && textString.charAt(i) != '\uDC73'
                                    && textString.charAt(i) != '\uDC77') {
                                break;
                            }
                        } else if (i == 9) {
                            if (textString.charAt(i) != '\uDC63'
                                    && textString.charAt(i) != '\uDC6C'
                                    && textString.charAt(i) != '\uDC6E') {
                                break;
                            }
                        } else if (i == 11) {
                            if (textString.charAt(i) != '\uDC67'
                                    && textString.charAt(i) != '\uDC73'
                                    && textString.charAt(i) != '\uDC74') {
                                break;
                            }
                        } else if (i == 13) {
                            if (textString.charAt(i) == '\uDC7F') {
                                // A full match returns 14 directly and skips the 0xFE0E/0xFE0F and
                                // modifier adjustments.
                                return 14;
                            }
                        }
                    }
                }
            } else if (unicode >= 0x1F1E6 /*0x01F1E6*/ &&
                       unicode <= 0x1F1FF) {
                // A lead in 0x1F1E6..0x1F1FF is outside the large set: it counts 2 chars alone, or
                // 4 when the code point at 2-3 is in the same range; a single one keeps 2, which
                // survives the final check.
                colorEmojiLength = 2;

                int next = getUnicode(textString.toString().codePointAt(2), textString.toString().codePointAt(3));

                if (0x1F1E6 /*0x01F1E6*/ <= next && next <= 0x1F1FF /*0x01F1FF*/) {
                    colorEmojiLength = 4;
                }
            }

            // Looks at the char right after the sequence measured so far. 0xFE0E resets the result
            // to the lead's own length and discards any longer match; 0xFE0F counts as one more
            // char.
            if (textString.toString().codePointAt(colorEmojiLength) == 0xFE0E /*0x00FE0E*/) {
                if (unicode > 0xFFFF) {
                    colorEmojiLength = 2;
                } else {
                    colorEmojiLength = 1;
                }
            } else if (textString.toString().codePointAt(colorEmojiLength) == 0xFE0F /*0x00FE0F*/) {
                colorEmojiLength++;
            }

            // A code point in 0x1F3FB..0x1F3FF right after the sequence adds 2. This also catches
            // a 0x1F468 or 0x1F469 lead that the checks above left at 2 with such a code point at
            // 2-3, giving 4.
            int modifier = getUnicode(textString.toString().codePointAt(colorEmojiLength), textString.toString().codePointAt(colorEmojiLength + 1));

            if (0x1F3FB /*0x01F3FB*/ <= modifier && modifier <= 0x1F3FF /*0x01F3FF*/) {
                colorEmojiLength += 2;

                // The second modifier is read at the fixed index 4-5, not relative to
                // colorEmojiLength; a match there adds 2 more.
                int secondModifier  = getUnicode(textString.toString().codePointAt(4), textString.toString().codePointAt(5));

                if (0x1F3FB /*0x01F3FB*/ <= secondModifier && secondModifier <= 0x1F3FF /*0x01F3FF*/) {
                    colorEmojiLength += 2;
                }
            }

            // Unlisted BMP chars go to 0: 'A' measures 1 and, not being in the large set, returns
            // 0, while an unlisted two-char code point keeps 2.
            if (!isSingleByteEmoji && colorEmojiLength <= 1) {
                colorEmojiLength = 0;
            }
        } catch (IndexOutOfBoundsException e) {
            // Any out-of-range read makes the method report 0 instead of throwing.
            colorEmojiLength = 0;
        }

        return colorEmojiLength;
    }

}
