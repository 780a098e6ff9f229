/*
 * Holds string constants for parameter names, attribute names and yes/no values, plus two lookups
 * that turn lowercase underscore keys into a pen name or an ARGB color. Both lookups use
 * compareTo, so matching is exact and case-sensitive, and a null argument throws
 * NullPointerException.
 */
package com.samsung.android.sdk.composer.writing;

class WritingNLG {

    // Parameters Name
    static final String NLG_PREFIX = "SamsungNotes_";
    static final String PARAM_NAME_UNDO = "Undo";
    static final String PARAM_NAME_REDO = "Redo";
    static final String PARAM_NAME_PENSIZE = "PenSize";
    static final String PARAM_NAME_PEN_COLOR = "PenColor";
    /**
     * Differs from PARAM_NAME_PEN_COLOR only in letter case; because string matching is
     * case-sensitive, the two are distinct keys. The same applies to the PenSize and Pensize pair.
     */
    static final String PARAM_NAME_PEN_COLOR2 = "Pencolor";
    static final String PARAM_NAME_RECENTLY_USED_COLOR = "RecentlyUsedColor";
    static final String PARAM_NAME_ERASE = "Erase";
    static final String PARAM_NAME_ERASE_TOUCHEDAREA = "Eraser_touchedarea";
    static final String PARAM_NAME_ERASE_LINEBYLINE = "Eraser_linebyline";
    static final String PARAM_NAME_PEN_MODE = "Penmode";
    static final String PARAM_NAME_ERASE_MODE = "Erasemode";
    static final String PARAM_NAME_SPUIT = "EyedropperTool";
    static final String PARAM_NAME_PEN_SIZE = "Pensize";
    static final String PARAM_NAME_PEN_COLOPICKER = "PencolorPicker";
    static final String PARAM_NAME_RECENT_COLOR_INDEX = "RecentColorIndex";
    static final String PARAM_NAME_PEN_SETTING_OPEN = "PenSettings_open";
    static final String PARAM_NAME_ERASER_SETTING_OPEN = "EraserSettings_open";
    static final String PARAM_NAME_LASSO_SELECTION_MODE = "LassoSelectionMode";
    static final String PARAM_NAME_RECTANGLE_SELECTION_MODE = "RectangleSelectionmode";
    static final String PARAM_NAME_SELECTION_MODE = "Selectionmode";
    static final String PARAM_NAME_SELECTION_MODE_OPEN = "SelectionMode_open";
    static final String PARAM_NAME_EASY_WRITING_PAD = "Open_EasyWritingPad";

    // Parameters Attribute
    static final String PARAM_ATTR_STATE = "State";
    static final String PARAM_ATTR_ALREADY = "Already";
    static final String PARAM_ATTR_ALREADY_OFF = "AlreadyOff";
    static final String PARAM_ATTR_ALREADY_ON = "AlreadyOn";
    static final String PARAM_ATTR_EXIST = "Exist";
    static final String PARAM_ATTR_POSSIBLE = "Possible";
    static final String PARAM_ATTR_MODE_ALREADY = "ModeAlready";
    static final String PARAM_ATTR_SIZEMAX = "Max";
    static final String PARAM_ATTR_SIZEMIN = "Min";
    static final String PARAM_ATTR_VALID = "Valid";
    /**
     * These are the only two values given for yes/no attributes, and they are public.
     */
    public static final String PARAM_ATTR_VAL_YES = "yes";
    public static final String PARAM_ATTR_VAL_NO = "no";

    // Parameters Value
    static final String HANDWRITING = "HandWriting";

    // Parameters Colors
    private static final int COLOR_BLACK = 0xFF252525;
    private static final int COLOR_RED = 0xFFF44336;
    private static final int COLOR_ORANGE = 0xFFFF9800;
    private static final int COLOR_YELLOW = 0xFFFFEB3B;
    private static final int COLOR_LIGHT_GREEN = 0xFF8BC34A;
    private static final int COLOR_BLUE = 0xFF0338D0;
    private static final int COLOR_LIGHT_BLUE = 0xFF03A9F4;
    private static final int COLOR_PURPLE = 0xFFA703D0;
    private static final int COLOR_GREY = 0xFFA5A5A5;

    /**
     * Each recognised key maps to a fixed position in SettingViewDefaultInfo.penName. For example,
     * "pencil" returns penName[3]. Any other key returns null, which callers must check.
     */
    static String convertPenName(String penName) {

        if (penName.compareTo("fountain_pen") == 0) {
            return SettingViewDefaultInfo.penName[0];
        } else if (penName.compareTo("calligraphy_pen") == 0) {
            return SettingViewDefaultInfo.penName[1];
        } else if (penName.compareTo("pen") == 0) {
            return SettingViewDefaultInfo.penName[2];
        } else if (penName.compareTo("pencil") == 0) {
            return SettingViewDefaultInfo.penName[3];
        } else if (penName.compareTo("highlighter_pen") == 0) {
            return SettingViewDefaultInfo.penName[4];
        } else if (penName.compareTo("calligraphy_brush") == 0) {
            return SettingViewDefaultInfo.penName[5];
        }

        return null;
    }

    /**
     * An unknown name returns 0, which is transparent, so a caller can test for 0 to detect a
     * failed lookup.
     */
    public static int convertPenColor(String penColor) {

        if (penColor.compareTo("red") == 0) {
            return COLOR_RED;
        } else if (penColor.compareTo("orange") == 0) {
            return COLOR_ORANGE;
        } else if (penColor.compareTo("yellow") == 0) {
            return COLOR_YELLOW;
        } else if (penColor.compareTo("light_green") == 0) {
            return COLOR_LIGHT_GREEN;
        } else if (penColor.compareTo("light_blue") == 0) {
            return COLOR_LIGHT_BLUE;
        } else if (penColor.compareTo("blue") == 0) {
            return COLOR_BLUE;
        } else if (penColor.compareTo("purple") == 0) {
            return COLOR_PURPLE;
        } else if (penColor.compareTo("grey") == 0) {
            return COLOR_GREY;
        } else if (penColor.compareTo("black") == 0) {
            return COLOR_BLACK;
        } else {
            return 0x00000000;
        }
    }
}
