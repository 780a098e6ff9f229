/*
 * Static helpers for the composer: device checks, free storage, the input method window height,
 * word boundaries, keyword highlighting and image view sizing. Device facts (the SEM_INT build
 * field, Wi-Fi-only status, the pointer icon id and the reflected input method getter) are looked
 * up lazily and cached in static fields. Highlighting flows from setHighlightText to
 * createSearchHightlightPattern and then highlightMessage; for matches that contain
 * combined-script characters, highlightRegional and getPrefixCharForSpan widen the span, sharing
 * the static cursor startHighlightingFrom, which highlightMessage resets on each call.
 * getImageViewSize and calculateDefaultRatioOnScreen call each other, but the inner call always
 * gets a non-negative ratio, so the recursion stops after one level.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.composer.document.SpenContentText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposerUtil {

    private static final String TAG = "ComposerUtil";
    /**
     * Stays null unless the static block finds Build.VERSION.SEM_INT; isSemDevice treats null as a
     * non-SEM device.
     */
    private static Integer SEM_INT = null;
    // Text position from which the next regional highlight search starts
    private static int startHighlightingFrom;

    static {
        // Reflection lets the class load on builds that lack the field; any failure leaves SEM_INT
        // null.
        try {
            Field intVersionField = Build.VERSION.class.getField("SEM_INT");
            SEM_INT = intVersionField.getInt(Build.VERSION.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // fail silently
        }
    }

    /**
     * Free bytes on the data partition are available blocks times block size, for example
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000. Both values are long, so the product does
     * not overflow int.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Returns {start, end} of the word around text_index. following moves to the first boundary
     * after the index, previous steps back to the boundary at or before it, and next returns to
     * the end. For "hello world" and index 2 the boundaries 0, 5, 6 and 11 give following=5,
     * previous=0, next=5, so {0, 5}. Below API 24 java.text is used, otherwise android.icu.
     */
    public static int[] getWord(SpenContentText contentText, int text_index) {
        int start;
        int finish;

        int[] data = new int[2];

        if (Build.VERSION.SDK_INT < 24) {
            BreakIterator breakIterator = BreakIterator.getWordInstance();
            breakIterator.setText(contentText.getText());
            breakIterator.following(text_index);
            start = breakIterator.previous();
            finish = breakIterator.next();
            data[0] = start;
            data[1] =  finish;

        } else {

            android.icu.text.BreakIterator breakIterator =  android.icu.text.BreakIterator.getWordInstance();
            breakIterator.setText(contentText.getText());
            breakIterator.following(text_index);
            start = breakIterator.previous();
            finish = breakIterator.next();
            data[0] = start;
            data[1] =  finish;
        }
        return data;
    }

    private static String toLowerCase(String src) {
        // Uses the default locale's case rules.
        return src.toLowerCase();
    }

    /**
     * Return true if the device is S-device.
     *
     * @return  If S-device, true is returned.
     */
    public static final boolean isSemDevice() {
        return SEM_INT != null;
    }

    /**
     * Tri-state cache: -1 not yet known, 0 telephony present, 1 Wi-Fi-only. If getPackageManager
     * returns null the cache stays -1, the call returns false, and the next call tries again.
     */
    private static int mIsWifiOnlyModel = -1;
    public static boolean isWifiOnlyModel(Context context) {
        if (mIsWifiOnlyModel == -1) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                mIsWifiOnlyModel = pm.hasSystemFeature("android.hardware.telephony") ? 0 : 1;
            }
        }

        return mIsWifiOnlyModel == 1 ? true : false;
    }

    /**
     * -1 means the reflected value has not been read yet.
     */
    private static int HOVERING_SPENICON_CURSOR = -1;

    /**
     * Reads PointerIcon.HOVERING_SPENICON_CURSOR by reflection and caches it. When the lookup
     * fails, the method logs and returns 20002 without caching, so the reflection is retried on
     * every later call.
     */
    public static int getTextIconType() {
        if (HOVERING_SPENICON_CURSOR != -1) {
            return HOVERING_SPENICON_CURSOR;
        } else {
            try {
                Class<?> PointerIconClazz = Class.forName("android.view.PointerIcon");
                Field field = PointerIconClazz.getField("HOVERING_SPENICON_CURSOR");
                HOVERING_SPENICON_CURSOR = field.getInt(PointerIconClazz);
                return HOVERING_SPENICON_CURSOR;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return 20002;
        }
    }

    /**
     * Filled by initMethod only when the lookup succeeds.
     */
    private static Method getInputMethodWindowVisibleHeight = null;

    /**
     * This method is for getting the InputMethodWindowVisibleHeight
     *
     * @param context
     *            The Context representing all information in your application directory
     *
     * @return the height of the IME
     */
    public static int getInputMethodWindowVisibleHeight(Context context) {
        // Result is 0 for a null context or any handled failure. If initMethod could not find the
        // method, the field stays null and invoke throws NullPointerException, which the catch
        // below logs before 0 is returned.
        int inputMethodWindowVisibleHeight = 0;

        if (context != null) {
            if (getInputMethodWindowVisibleHeight == null) {
                initMethod(context);
            }
            try {
                inputMethodWindowVisibleHeight = (Integer) getInputMethodWindowVisibleHeight
                        .invoke(context.getSystemService(Context.INPUT_METHOD_SERVICE));
            } catch (InvocationTargetException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return inputMethodWindowVisibleHeight;
    }

    /**
     * Looks up a public no-argument getInputMethodWindowVisibleHeight on the runtime class of the
     * input method service.
     */
    private static void initMethod(Context context) {
        Log.d(TAG, "initMethod");
        try {
            getInputMethodWindowVisibleHeight = context.getSystemService(Context.INPUT_METHOD_SERVICE).getClass()
                    .getMethod("getInputMethodWindowVisibleHeight");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Always false on non-SEM devices. Otherwise true when the floating feature flag is set or,
     * failing that, when the sales code equals one of the three listed codes.
     */
    static boolean isLDUModel() {
        boolean ldu = false;
        if (isSemDevice()) {
            ldu = com.samsung.android.feature.SemFloatingFeature.getInstance()
                    .getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_UNPACK");
            if (!ldu) {
                String salesCode = SemSystemProperties.getSalesCode();
                if (!TextUtils.isEmpty(salesCode)) {
                    ldu = "PAP".equals(salesCode) || "FOP".equals(salesCode)
                            || "LDU".equals(salesCode);
                }
            }
        }

        return ldu;
    }

    static boolean isShopDemo(Context context) {
        // A missing setting reads as 0, and only the value 1 counts as shop demo.
        return Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1;
    }

    public static boolean isShopDemoDevice(Context context) {
        boolean isShopDemoDevice = isLDUModel() || isShopDemo(context);
        Log.d(TAG, "isShopDemoDevice : " + isShopDemoDevice);
        return isShopDemoDevice;
    }

    /**
     * Returns a per-character mask of the text, with 1 where the keyword is highlighted. The color
     * evaluates to 0xFFFFFF00, and only spans of that color are read back. For text "abcabc" and
     * keyword "bc" the matches 1–3 and 4–6 give {0,1,1,0,1,1}. Mask indexes come from span
     * positions in a copy of the same text, so they stay within its length.
     */
    private static int[] setHighlightText(String text, String keyword, float[] widthArray) {
        SpannableString mSpannableStringForMessageBody = new SpannableString(text);
        final int SEARCH_HIGHLIGHTING_BACKGROUND_COLOR = (0xFF << 24) | (0xFF << 16) | (0xFF << 8) | 0x00;
        TextPaint textPaint = new TextPaint();

        mSpannableStringForMessageBody = ComposerUtil.setHighlightText(mSpannableStringForMessageBody, keyword,
                textPaint,
                SEARCH_HIGHLIGHTING_BACKGROUND_COLOR, widthArray);
        BackgroundColorSpan[] spans = (BackgroundColorSpan[]) mSpannableStringForMessageBody.getSpans(0,
                mSpannableStringForMessageBody.length(), BackgroundColorSpan.class);

        int[] list = new int[text.length()];
        for (BackgroundColorSpan span : spans) {
            if (span.getBackgroundColor() == SEARCH_HIGHLIGHTING_BACKGROUND_COLOR) {
                int start = mSpannableStringForMessageBody.getSpanStart(span);
                int end = mSpannableStringForMessageBody.getSpanEnd(span);
                for (int i = start; i < end; i++) {
                    list[i] = 1;
                }
            }
        }

        return list;
    }

    public static SpannableString setHighlightText(SpannableString spannableStringForMessageBody, String constraint,
            TextPaint textPaint, final int BACKGROUND_COLOR, float[] widthArray) {
        // An empty constraint returns the input unchanged. Otherwise the text is copied into a
        // builder, highlighted, and wrapped back with SpannableString.valueOf.
        if (!TextUtils.isEmpty(constraint)) {
            // Empty smiley ranges, so no match is excluded as a smiley
            final int[] smileylasttpos = new int[0];
            final int[] smileylastbpos = new int[0];
            Pattern hightlightSearch = createSearchHightlightPattern(constraint);
            SpannableStringBuilder buf = new SpannableStringBuilder();
            buf.append(spannableStringForMessageBody);
            spannableStringForMessageBody = SpannableString.valueOf(highlightMessage(hightlightSearch, smileylasttpos,
                    smileylastbpos,
                    buf, BACKGROUND_COLOR, textPaint, widthArray));
        }
        return spannableStringForMessageBody;
    }

    /**
     * Builds a regex that ignores spaces typed in the keyword and allows any whitespace run
     * between its characters in the text. Returns null only for null or empty input. A constraint
     * made only of spaces becomes empty after trimming and compiles to a pattern that matches the
     * empty string.
     */
    private static Pattern createSearchHightlightPattern(String constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        Pattern pattern;

        constraint = constraint.trim();
        constraint = constraint.replaceAll(" ", "");
        boolean isNeedWhiteSpace = true;
        if (constraint.length() == 1) {
            isNeedWhiteSpace = false;
        }
        Pattern specialInRegex = Pattern.compile("[$*()+|<>?{}\\[\\]\\{\\}\\^\\\\\\.]");
        StringBuilder s = new StringBuilder(constraint);

        // Walks backwards so that inserting into s never shifts positions still to be visited.
        // Example "a.b": pos 2 gives "a.[\s]{0,}b", and pos 1 first escapes the dot and then
        // inserts the whitespace run before the backslash, giving "a[\s]{0,}\.[\s]{0,}b".
        for (int pos = constraint.length() - 1; pos >= 0; pos--) {
            if (specialInRegex.matcher(constraint.subSequence(pos, pos + 1)).find()) {
                s.insert(pos, "\\");
            }
            // No whitespace is allowed before a low surrogate, so a surrogate pair in the keyword
            // must stay adjacent in the text.
            if (isNeedWhiteSpace && !Character.isLowSurrogate(constraint.charAt(pos)) && pos != 0) {
                s.insert(pos, "[\\s]{0,}");
            }
        }

        // Without UNICODE_CASE, Java folds case for ASCII only.
        pattern = Pattern.compile(s.toString(), Pattern.CASE_INSENSITIVE);

        return pattern;
    }

    /**
     * Highlights every match of the pattern in buf, skipping matches that overlap a smiley range.
     * Returns buf itself, with spans added in place. An IllegalArgumentException from span
     * placement stops the loop, and the spans set so far remain.
     */
    private static SpannableStringBuilder highlightMessage(Pattern hightlightSearch, int[] smileylasttpos,
            int[] smileylastbpos,
            SpannableStringBuilder buf, final int BACKGROUND_COLOR, TextPaint textPaint, float[] widthArray) {
        int end;
        char[] prestrChar;

        if (hightlightSearch != null && smileylasttpos != null && smileylastbpos != null && buf != null) {
            String text;

            try {
                text = buf.toString();
                boolean issmileyhighlight = false;
                Matcher m = hightlightSearch.matcher(text);
                // Reset on each call because the cursor is static state shared with
                // highlightRegional and would otherwise carry over from an earlier text.
                startHighlightingFrom = 0;
                while (m.find()) {
                    issmileyhighlight = false;
                    int smileystartLength = smileylasttpos.length;
                    for (int j = 0; j < smileystartLength; j++) {
                        // A (0,0) pair ends the smiley list. A match counts as a smiley when its
                        // start or end falls inside the range from tpos to bpos.
                        if (smileylasttpos[j] == 0 && smileylastbpos[j] == 0) {
                            break;
                        } else if (((m.start() >= smileylasttpos[j]) && (m.start() < smileylastbpos[j])) ||
                                ((m.end() > smileylasttpos[j]) && (m.end() <= smileylastbpos[j]))) {
                            issmileyhighlight = true;
                            break;
                        }
                    }
                    if (!issmileyhighlight) {
                        int prestart = 0;
                        end = m.end();
                        // Clamps the span end so setSpan never goes past the buffer.
                        if (buf.length() < end) {
                            end = buf.length();
                            Log.v(TAG, "highligh end=" + end);
                        }
                        // Extend the end over a combined character sequence
                        prestrChar = getPrefixCharForSpan(text, m.start(), m.group().toCharArray(), widthArray);
                        if (prestrChar != null) {
                            // Uses the widened sequence's length, measured from the match start.
                            end = m.start() + prestrChar.length;
                        }
                        // Combined character sequences are highlighted by highlightRegional
                        if (!highlightRegional(buf, text, m, false, textPaint, BACKGROUND_COLOR, widthArray)) {
                            // Plain matches are spanned only while no regional highlight has moved
                            // the cursor past 0 in this call; after that, plain matches get no
                            // span here.
                            if (startHighlightingFrom <= 0) {
                                buf.setSpan(new BackgroundColorSpan(BACKGROUND_COLOR), m.start() + prestart,
                                        end,
                                        0);
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            }
        }
        return buf;
    }

    /**
     * Widens the matched text to its full combined-character sequence, searching from the text
     * start or from the cursor, compiles that sequence as a new pattern, and spans its first
     * occurrence at or after the cursor. It then moves the cursor to that occurrence's end, so the
     * next outer match targets the following occurrence. isBufTextReplaced clamps the end to the
     * buffer length.
     */
    private static boolean highlightRegional(SpannableStringBuilder buf, String text, Matcher m,
            boolean isBufTextReplaced,
            TextPaint textPaint, final int BACKGROUND_COLOR, float[] widthArray) {
        int start;
        int end;
        char[] prestrChar;

        if (startHighlightingFrom <= 0) {
            prestrChar = getPrefixCharForSpan(text, 0, m.group().toCharArray(), widthArray);
        } else {
            prestrChar = getPrefixCharForSpan(text, startHighlightingFrom, m.group().toCharArray(), widthArray);
        }
        if (prestrChar != null) {
            String mKeyString = new String(prestrChar);
            Pattern highlightSearch = createSearchHightlightPattern(mKeyString);

            if (highlightSearch != null) {
                Matcher mRegional = highlightSearch.matcher(text);
                while (mRegional.find()) {
                    if (mRegional.start() >= startHighlightingFrom) {
                        start = mRegional.start();
                        end = mRegional.end();
                        if (isBufTextReplaced) {
                            buf.setSpan(new BackgroundColorSpan(BACKGROUND_COLOR), start,
                                    Math.min(buf.length(), end),
                                    0);
                        } else {
                            buf.setSpan(new BackgroundColorSpan(BACKGROUND_COLOR), start, end,
                                    0);
                        }
                        startHighlightingFrom = end;
                        break;
                    }
                }
            }
            // True whenever a sequence was found, even if no occurrence lay at or after the cursor
            // and no span was added; the caller then adds no plain span either.
            return true;
        }
        return false;
    }

    //This method returns the prestartChar of sequence, if any,
    // based on combined code logic.
    private static char[] getPrefixCharForSpan(CharSequence spanText, int prestart, char[] word, float[] widthArray) {
        char[] filterStr = null;
        int presize = 0;
        char[] highlightStr;

        if (prestart < 0) {
            prestart = 0;
        }
        // Number of characters from prestart to the end of the text; highlightStr holds that tail.
        int spanSize = spanText.length() - prestart;
        int sizePreWord = word.length;
        for (presize = 0; presize < sizePreWord; presize++) {
            if (isCombinedCode(word[presize])) {
                break;
            }
        }
        if (presize != sizePreWord) {
            highlightStr = new char[spanSize];
            TextUtils.getChars(spanText, prestart, spanSize + prestart, highlightStr, 0);
            //Create filtered string
            int indexOfWord = indexOfWordPrefix(highlightStr, word);
            if (indexOfWord >= 0 && indexOfWord < spanSize) {
                int pre_pos_halant = indexOfWord;
                int j;
                // The script of the first combined character picks the rule for widening the
                // start.
                if (isIndianChar(word[presize])) {
                    //get prefix position skipping halant sequence
                    while (pre_pos_halant > 0 && isHalant(highlightStr[pre_pos_halant - 1])) {
                        pre_pos_halant = pre_pos_halant - 2;
                    }
                    if (pre_pos_halant < 0) {
                        return filterStr;
                    }
                } else {
                    //get prefix position skipping zwj sequence
                    while (indexOfWord > 0 && widthArray[prestart + indexOfWord] == 0) {
                        indexOfWord--;
                    }
                    pre_pos_halant = indexOfWord;
                }
                //Set the end count as the presarch text ends
                indexOfWord += sizePreWord;
                // Extends the end while the next character has zero width or the previous one is a
                // halant, so a trailing consonant cluster is kept whole.
                while (indexOfWord < spanSize && (widthArray[prestart + indexOfWord] == 0 ||
                        isHalant(highlightStr[indexOfWord - 1]))) {
                    //get suffix position skipping zwj sequence and halant sequence
                    indexOfWord++;
                }
                //Set the original sequence to filter array
                int length1 = indexOfWord - pre_pos_halant;
                filterStr = new char[length1];
                for (j = 0; j < length1; j++) {
                    filterStr[j] = highlightStr[pre_pos_halant + j];
                }
            }
        }

        return filterStr;
    }

    private static boolean isSurrogate(char ch) {
        // The mask matches 0xD800–0xDBFF, so only high surrogates count; a low surrogate alone is
        // not combined code.
        return (ch & 0xFC00) == 0xD800;
    }

    private static boolean isIndianChar(char ch) {
        // Covers the Unicode blocks from Devanagari through Sinhala, 0x0900 to 0x0DFE.
        return (ch >= 0x0900 && ch < 0x0dff);
    }

    private static boolean isThaiChar(char ch) {
        return (ch >= 0x0E01 && ch < 0x0E5B);
    }

    private static boolean isKhmerChar(char ch) {
        return (ch >= 0x1780 && ch <= 0x17F9);
    }

    private static boolean isMyanmarChar(char ch) {
        return (ch >= 0x1000 && ch <= 0x1097);
    }

    private static boolean isLaoChar(char ch) {
        // Also accepts the separate range 0xE001–0xE018.
        return (ch >= 0x0E81 && ch <= 0x0EDD) || (ch >= 0xE001 && ch <= 0xE018);
    }

    /**
     * True decides that a match needs widening in getPrefixCharForSpan.
     */
    public static boolean isCombinedCode(char ch) {
        return (isSurrogate(ch) || isIndianChar(ch) || isThaiChar(ch) || isKhmerChar(ch) || isMyanmarChar(ch) ||
                isLaoChar(ch));
    }

    private static boolean isHalant(char ch) {
        // These characters are treated as halants when widening spans.
        return ch == '\u094D' || ch == '\u09CD' || ch == '\u0A4D' || ch == '\u0ACD' || ch == '\u0BCD' ||
                ch == '\u0C4D' || ch == '\u0CCD' || ch == '\u0D4D' || ch == '\u0DDF' ||
                ch == '\u0B4D';
    }

    /**
     * Plain substring search, but before each comparison it skips characters that are neither
     * alphabetic nor space, so a match can only start on such a character. For text "1ab" and word
     * "ab", index 0 is skipped and 1 is returned. Returns -1 when the word is longer than the text
     * or no room is left.
     */
    private static int indexOfWordPrefix(char[] text, char[] word) {
        final int amount = text.length;
        final int subCount = word.length;
        if (amount >= subCount) {
            int i, j;
            for (i = 0; i < amount; i++) {
                while (i < amount && !Character.isAlphabetic(text[i]) && !Character.isSpaceChar(text[i])) {
                    i++;
                }
                if (i + subCount > amount) {
                    return -1;
                }
                for (j = 0; j < subCount; j++) {
                    if (text[i + j] != word[j]) {
                        break;
                    }
                }
                if (j == subCount) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Width starts at IMAGE_MIN_SIZE dp, is widened by the aspect ratio for landscape images, and
     * then moves toward maxWidthOnScreen by resizeRatio; height is width times h/w. Example:
     * density 2, image 400x200, ratio 0.5, max 1000: 148 becomes 296, then 296+352=648, and height
     * is 324. A negative sessionResizeRatio asks for the default ratio.
     */
    public static RectF getImageViewSize(int screenWidthPixel, float density, int originalImageWidth,
            int originalImageHeight, float sessionResizeRatio,
            int maxWidthOnScreen, boolean taskStatusDone) {
        Log.d(TAG, "getImageViewSize screenWidthPixel:" + screenWidthPixel + ",density:" + density + "bitmap W:"
                + originalImageWidth + ",H:" + originalImageHeight + ", resizeRatio:" +
                sessionResizeRatio + ", maxWidth:" + maxWidthOnScreen + ", done?"
                + taskStatusDone);

        int minSize = (int) (IMAGE_MIN_SIZE * density);
        float resizeRatio = sessionResizeRatio;
        if (resizeRatio < 0) {
            resizeRatio = calculateDefaultRatioOnScreen(density, screenWidthPixel, originalImageWidth,
                    originalImageHeight);
        }

        if (resizeRatio > 1) {
            resizeRatio = 1;
        }

        if (originalImageWidth > originalImageHeight) {
            minSize = (int) (minSize * ((float) originalImageWidth / (float) originalImageHeight));
        }

        RectF bitmapSize = new RectF();
        float heightRitio = 0f;
        // A zero width leaves the ratio at 0, so the height comes out 0.
        if (originalImageWidth != 0) {
            heightRitio = (float) ((float) originalImageHeight / (float) originalImageWidth);
        }
        if (taskStatusDone) {
            // The done state shrinks the share of the extra width to 70%.
            resizeRatio *= TASK_STATUS_DONE_RATIO;
        }
        if (minSize < maxWidthOnScreen) {
            minSize = minSize + (int) ((maxWidthOnScreen - minSize) * resizeRatio);
        }
        int imageDstHeight = (int) (minSize * heightRitio);

        bitmapSize.set(0, 0, minSize, imageDstHeight);
        Log.d(TAG, "getImageViewSize result - W:" + minSize + ",H:" + imageDstHeight);

        return bitmapSize;
    }

    /**
     * Finds the ratio at which the view width equals the image's pixel width, capped by the
     * screen, and limits portrait images to 0.7. It then checks the resulting height; if the
     * height exceeds MAX_TEXTURE_SIZE and the width exceeds 180 dp, it recomputes the ratio for
     * the width that keeps the height at 8192, using 180 dp as the lower limit. Returns 1 when
     * either dimension or the screen width is not positive.
     */
    private static float calculateDefaultRatioOnScreen(float density, int screenWidthPixel, int originalImageWidth,
            int originalImageHeight) {
        float resizeRatio = 1f;

        if (originalImageWidth > 0 && originalImageHeight > 0) {
            float originalSizeRatio = (float) originalImageHeight / (float) originalImageWidth;

            int allowableMaxWidth = screenWidthPixel;
            if (allowableMaxWidth > 0) {
                resizeRatio = calculateEditedResizeRatioOnScreen(density, originalImageWidth, originalSizeRatio,
                        allowableMaxWidth, false);
                if (originalImageHeight > originalImageWidth && resizeRatio > 0.7f) {
                    resizeRatio = 0.7f;
                }
                // The ratio here is never negative, so getImageViewSize does not call back into
                // this method.
                RectF bitmapSize = getImageViewSize(screenWidthPixel, density, originalImageWidth,
                        originalImageHeight, resizeRatio, allowableMaxWidth, false);
                if (bitmapSize.height() > MAX_TEXTURE_SIZE) {
                    int resizeEnableWidth = (int) (IMAGE_RESIZE_MIN_WIDTH * density);
                    if (bitmapSize.width() > resizeEnableWidth) {
                        int originalWidth = (int) ((float) originalImageWidth * (float) MAX_TEXTURE_SIZE
                                / (float) originalImageHeight);
                        if (originalWidth < resizeEnableWidth) {
                            originalWidth = resizeEnableWidth;
                        }
                        resizeRatio = calculateEditedResizeRatioOnScreen(density, originalWidth, originalSizeRatio,
                                allowableMaxWidth, false);
                    }
                }

                Log.d(TAG, "calculateDefaultRatioOnScreen result - resizeRatio:" + resizeRatio);
            }
        }

        return resizeRatio;
    }

    /**
     * Inverts the interpolation in getImageViewSize: ratio = (current − min) / (max − min), with
     * min widened for landscape and capped at max. Example: density 2, width 648, h/w 0.5, max
     * 1000: min 296 gives 352/704 = 0.5, matching the getImageViewSize example. Done divides by
     * 0.7, and the result is clamped to 1.
     */
    private static float calculateEditedResizeRatioOnScreen(float density, int currentContentWidth,
            float originalSizeRatio, int maxAllowableWidth, boolean taskStatusDone
    ) {

        int imageMinSize = (int) (IMAGE_MIN_SIZE * density);
        if (originalSizeRatio < 1f) {
            imageMinSize = (int) (imageMinSize / originalSizeRatio);
        }

        if (imageMinSize > maxAllowableWidth) {
            imageMinSize = maxAllowableWidth;
        }

        float resizeRatio;
        if (maxAllowableWidth <= currentContentWidth) {
            resizeRatio = 1f;
        } else if (currentContentWidth <= imageMinSize) {
            resizeRatio = 0f;
        } else {
            resizeRatio = (float) (currentContentWidth - imageMinSize) / (float) (maxAllowableWidth - imageMinSize);
        }

        if (taskStatusDone) {
            resizeRatio = resizeRatio / TASK_STATUS_DONE_RATIO;
        }

        if (resizeRatio > 1) {
            resizeRatio = 1;
        }

        Log.d(TAG, "calculateEditedResizeRatioOnScreen result - ratio:" + resizeRatio);
        return resizeRatio;
    }

    /**
     * The texture limit is in pixels; the two size constants are in dp and are multiplied by
     * density where used.
     */
    private static int MAX_TEXTURE_SIZE = 8192;
    private static int IMAGE_RESIZE_MIN_WIDTH = 180;
    private static int IMAGE_MIN_SIZE = 74;
    private static float TASK_STATUS_DONE_RATIO = 0.7f;
}
