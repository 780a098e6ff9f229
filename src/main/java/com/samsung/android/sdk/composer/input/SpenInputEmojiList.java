/*
 * Builds, on the first request, one table of every code point in four fixed ranges with its
 * category, and hands the same array to every later caller.
 */
package com.samsung.android.sdk.composer.input;

/**
 * The emoticons the composer's input recognises, each a "0x" code point with its category:
 * 1 faces, 2 nature and objects, 3 transport and places, 4 symbols.
 */
class SpenInputEmojiList {
    private static final int[][] RANGES = {
            {1, 0x1F600, 0x1F64F},
            {2, 0x1F300, 0x1F5FF},
            {3, 0x1F680, 0x1F6FF},
            {4, 0x2600, 0x26FF},
    };

    private static SpenInputEmojiInfo[] mEmoticonMap = null;

    public static synchronized SpenInputEmojiInfo[] getEmoticonMap() {
        if (mEmoticonMap == null) {
            int count = 0;
            for (int[] range : RANGES) {
                // Ranges are inclusive, so the first one counts 0x1F64F - 0x1F600 + 1 = 80
                // entries.
                count += range[2] - range[1] + 1;
            }
            SpenInputEmojiInfo[] map = new SpenInputEmojiInfo[count];
            int index = 0;
            for (int[] range : RANGES) {
                for (int code = range[1]; code <= range[2]; code++) {
                    // toHexString gives lower case, which is upper-cased here, so 0x1F64F becomes
                    // "1f64f" and then the string "0x1F64F".
                    map[index++] = new SpenInputEmojiInfo(range[0], "0x" + Integer.toHexString(code).toUpperCase());
                }
            }
            // Stored only once it is complete, and the method is synchronized, so two first
            // callers never build two tables.
            mEmoticonMap = map;
        }
        return mEmoticonMap;
    }
}
