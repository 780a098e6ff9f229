package com.samsung.android.sdk.composer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Helper class to control the writing area.
 */
public class SpenWritingControl {
    /**
     * Set at construction and cleared by close(); after close() most calls do nothing, and getters
     * return null, false or 0.
     */
    private WritingManager mWritingManager = null;

    /**
     * @hide
     */
    protected SpenWritingControl(WritingManager wm) {
        mWritingManager = wm;
    }

    /**
     * @hide
     */
    protected void close() {
        // After this, setWritingControlListener throws a NullPointerException because it alone has
        // no null check.
        mWritingManager = null;
    }

    /**
     * Sets the {@link SpenWritingControlListener}.
     */
    public void setWritingControlListener(SpenWritingControlListener listener) {
        // Unlike the other methods there is no null check here, so this must be called before
        // close().
        mWritingManager.setActionListener(listener);
    }

    /**
     * Closes the setting view(Pen/Eraser/Color picker/Spuit/Setting view of text input/selection).
     */
    public void closeControl() {
        if(mWritingManager != null)
            mWritingManager.getSettingViewManager().closeControl();
    }

    /**
     * Updates canvas view.
     */
    public void updateCanvas() {
        if(mWritingManager != null)
            mWritingManager.updateCanvas();
    }

    /**
     * Returns location where the selected area should be pasted.
     *
     * @return location where the selected area should be pasted.
     */
    public PointF getPasteLocation() {
        return mWritingManager == null ? null : mWritingManager.getPasteLocation();
    }

    /**
     * Returns Bitmap to present selected area.
     *
     * @return Bitmap to present selected area.
     */
    public Bitmap getThumbnail() {
        // Null is returned only when closed; the result depends on getSelectedData() returning a
        // non-null value.
        return mWritingManager == null ? null : mWritingManager.getSelectedData().thumbnail;
    }

    /**
     * Appends text to the end position in the writing area.
     *
     * @param str string to append to the tail of the writing area.
     *
     * @see #removeText()
     */
    public void appendText(String str) {
        // A null string raises the SDK's unchecked exception with code 7 before the manager is
        // touched; the return only runs if that call does not throw.
        if (str == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        if (mWritingManager != null)
            mWritingManager.appendText(str);
    }

    /**
     * Removes all text in the writing area.
     *
     * @see #appendText(String)
     */
    public void removeText() {
        if (mWritingManager != null)
            mWritingManager.removeText();
    }

    /**
     * Returns the selected text string.
     *
     * @return the selected text string.
     */
    public String getSelectedText() {
        return mWritingManager == null ? null : mWritingManager.getSelectedText();
    }

    /**
     * Selects all text strings in the writing area.
     *
     * @see #canSelectAllText()
     */
    public void selectAllText() {
        if (mWritingManager != null)
            mWritingManager.selectAllText();
    }

    /**
     * Checks whether text selection is possible.
     *
     * @return true if text selection available(text selection is in writing area)
     * @see #selectAllText()
     */
    public boolean canSelectAllText() {
        return mWritingManager != null && mWritingManager.canSelectAllText();
    }

    /**
     * Apply a style(color, font, size, etc) of text.
     *
     * @param info text setting information to apply
     * @param type type of text setting information
     */
    public void updateTextSettingInfo(SpenSettingTextInfo info, TextSpanType type) {
        if (mWritingManager != null)
            mWritingManager.setTextSettingInfo(info, type);
    }

    /**
     * @hide
     */
    public RectF getDrawnRect() {
        return mWritingManager == null ? null : mWritingManager.getDrawnRect();
    }

    /**
     * @hide
     */
    public boolean playVideo(SpenObjectBase objectBase) {
        return mWritingManager != null && mWritingManager.playVideo(objectBase);
    }

    /**
     * Stops ActionMode.
     */
    public void stopActionMode() {
        if(mWritingManager != null)
            mWritingManager.stopActionMode();
    }

    /**
     * Appends a text object to the end position in the writing area.
     *
     * @param str string to append to the tail of the writing area.
     *
     * @see #appendText
     */
    public void appendTextObject(String str) {
        // Same null rule as appendText: code 7 is raised for a null string.
        if(str == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        if(mWritingManager != null)
            mWritingManager.appendTextObject(str);
    }

    /**
     * Appends an image object to the end position in the writing area.
     *
     * @param uri The URI of the file to insert as an image object.
     */
    public void appendImageObject(String uri) {
        // Same null rule as appendText: code 7 is raised for a null uri.
        if(uri == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        if(mWritingManager != null)
            mWritingManager.appendImageObject(uri);
    }

    /**
     * Shows toolbar.
     */
    public void showToolbar() {
        if(mWritingManager != null)
            mWritingManager.setToolbarVisible(true);
    }

    /**
     * Hides toolbar.
     */
    public void hideToolbar() {
        if(mWritingManager != null)
            mWritingManager.setToolbarVisible(false);
    }

    /**
     * Performs an undo, if possible.
     */
    public void undo() {
        if(mWritingManager != null)
            mWritingManager.undo();
    }

    /**
     * Performs a redo, if possible.
     */
    public void redo() {
        if(mWritingManager != null)
            mWritingManager.redo();
    }

    /**
     * Checks whether undo operation is possible on the writing area.
     *
     * @return true if undo is possible.
     */
    public boolean isUndoable() {
        return mWritingManager != null && mWritingManager.isUndoable();
    }

    /**
     * Checks whether redo operation is possible on the writing area.
     *
     * @return true if redo is possible.
     */
    public boolean isRedoable() {
        return mWritingManager != null && mWritingManager.isRedoable();
    }

    /**
     * Cancels calculations for selected input area.
     */
    public void cancelToCalculation(int screenLocation) {
        if(mWritingManager != null)
            mWritingManager.cancelToCalculation(screenLocation);
    }

    /**
     * Calculates the result of the user's handwriting.
     */
    public void applyToCalculation(int calMode){
        if(mWritingManager != null)
            mWritingManager.applyToCalculation(calMode);
    }

    /**
     * BixbyType.
     */
    public enum BixbyType {
        /**
         * Values run 1 to 32 with no gaps; value is the number carried with each type, so
         * renumbering changes what callers receive.
         */
        HwPen(1),
        HwPenType(2),
        HwBroadPen(3),
        HwFinePen(4),
        HwPenColor(5),
        HwEraser(6),
        HwStrokeEraser(7),
        HwSelectionEraser(8),
        HwDeleteAll(9),
        HwSelectionMode(10),
        HwFreeSelectionMode(11),
        HwRectSelectionMode(12),
        HwUndo(13),
        HwRedo(14),
        HwPageExpand(15),
        HwOpenPenSetting(16),
        HwClosePenSetting(17),
        HwOpenEraserSetting(18),
        HwCloseEraserSetting(19),
        HwOpenSelectionSetting(20),
        HwCloseSelectionSetting(21),
        HwOpenColorPicker(22),
        HwCloseColorPicker(23),
        HwSpuitToolOn(24),
        HwSpuitToolOff(25),
        HwRecentColor(26),
        HwSelectedRecentColor(27),
        HwPenMaxSize(28),
        HwPenMinSize(29),
        HwPenStep(30),
        HwOpenEasyWritingPad(31),
        HwCloseEasyWritingPad(32);


        public final int value;
        BixbyType(int value) { this.value = value;}
    };

    /**
     * BixbyResult.
     */
    public static class BixbyResult {
        /**
         * Response if this state is handled in SDK.
         */
        public boolean response;

        /**
         * BixbyType.
         */
        public BixbyType type;

        /**
         * Attribute of parameter.
         */
        public String parameterAttribute;

        /**
         * Name of parameter.
         */
        public String parameterName;

        /**
         * Value of parameter.
         */
        public String parameterValue;

        /**
         * State id.
         */
        public String stateId;

        /**
         * BixbyResult
         */
        public BixbyResult(BixbyType _type) {
            type = _type;
        }

    };

    /**
     * TextSpanType
     */
    public enum TextSpanType {
        /**
         * nativeInt numbers run 0 to 10; type is passed unchanged to setTextSettingInfo, so the
         * order and numbers must stay fixed.
         */
        TYPE_NONE(0),
        TYPE_FONT_COLOR(1),
        TYPE_FONT_SIZE(2),
        TYPE_FONT_NAME(3),
        TYPE_FONT_STYLE_BOLD(4),
        TYPE_FONT_STYLE_ITALIC(5),
        TYPE_FONT_STYLE_UNDERLINE(6),
        TYPE_PARAGRAPH_ALIGN(7),
        TYPE_PARAGRAPH_LINE_SPACING(8),
        TYPE_PARAGRAPH_LINE_INDENT(9),
        TYPE_PARAGRAPH_BULLET(10);

        public final int nativeInt;
        TextSpanType(int _nativeInt) {
            this.nativeInt = _nativeInt;
        }
    };

    /**
     * Request the internal function via external string
     *
     * @return Object which is defined by internal function.
     */
    public BixbyResult executeBixby(BixbyType type, String exeKey, Object param, boolean isFinish) {
        // Always returns null: when closed and when open alike, no type is handled here.
        BixbyResult result = null;
        if(mWritingManager == null)
            return result;

        return result;
    }

    /**
     * Execute manual Shape Recognition.
     */
    public void requestShapeRecognition() {
        if(mWritingManager != null)
            mWritingManager.requestShapeRecognition();
    }

    /**
     * Hide ColorPicker Popup.
     */
    public void hideColorPickerPopup() {
        if(mWritingManager != null)
            mWritingManager.getSettingViewManager().hideColorPickerPopup();
    }

    /**
     * Check if the Colorpicker Popup is visible.
     *
     * @return True if the Colorpicker Popup is visible, false otherwise.
     */
    public boolean isColorPickerPopupVisible() {
        return mWritingManager != null && mWritingManager.getSettingViewManager().isColorPickerPopupShown();
    }

    /**
     * CommandType.
     */
    public enum CommandType {
        /**
         * value is private and unread in this class, so only the enum constant is passed to
         * command().
         */
        isPenMode(1),
        setPenMode(2),
        getCurrentPenType(3),
        setPenType(4),
        getCurrentPenColor(5),
        setPenColor(6),
        isSelectionMode(7),
        setSelectionMode(8),
        setSelectionType(9),
        getSelectionType(10),
        isSelectionModePossible(11),
        openSelectionSetting(12),
        closeSelectionSetting(13),
        isSelectionSettingOpened(14),
        isEraserMode(15),
        setEraserMode(16),
        isEraserPossible(17),
        getEraserType(18),
        setEraserType(19),
        deleteAll(20),
        getMaxPenSizeLevel(21),
        getMinPenSizeLevel(22),
        getCurrentPenSizeLevel(23),
        setPenSizeLevel(24),
        openPenSetting(25),
        closePenSetting(26),
        isPenSettingOpened(27),
        openEraserSetting(28),
        closeEraserSetting(29),
        isEraserSettingOpened(30),
        openColorPicker(31),
        closeColorPicker(32),
        isColorPickerOpened(33),
        openSpuit(34),
        closeSpuit(35),
        isSpuitOpened(36),
        selectRecentColorPickerColor(37),
        hasRecentColorPickerColor(38),
        getCurrentColorPickerColor(39),
        getNewColorPickerColor(40),
        openEasyWritingPad(41),
        closeEasyWritingPad(42),
        isEasyWritingPadOpened(43),
        isUndoPossible(44),
        undo(45),
        isRedoPossible(46),
        redo(47);

        private final int value;
        CommandType(int value) { this.value = value;}
    }

    /**
     * Executes the command of the given type.
     *
     * @return result of the command, or null if the command has none.
     */
    public Object command(CommandType type, Object param) {
        // Getter commands return a boxed value; setter and action commands, and every command
        // after close(), return null.
        Object ret = null;
        if(mWritingManager != null) {
            switch (type) {
                case isPenMode :
                    ret = mWritingManager.isPenMode();
                    break;
                case setPenMode :
                    mWritingManager.setPenMode();
                    break;
                case getCurrentPenType :
                    ret = mWritingManager.getSettingViewManager().currentPenType();
                    break;
                case setPenType:
                    // param must be a String here; any other type throws ClassCastException.
                    mWritingManager.getSettingViewManager().setPenType((String) param);
                    break;
                case getCurrentPenColor:
                    ret = mWritingManager.getSettingViewManager().currentPenColor();
                    break;
                case setPenColor:
                    // param must be a boxed Integer; a null or other type fails on the int cast,
                    // as with every (int) param case below.
                    mWritingManager.getSettingViewManager().setPenColor((int) param);
                    break;
                case isSelectionMode:
                    ret = mWritingManager.isSelectionMode();
                    break;
                case setSelectionMode:
                    mWritingManager.setSelectionMode();
                    break;
                case setSelectionType:
                    mWritingManager.getSettingViewManager().setSelectionType((int) param);
                    break;
                case getSelectionType:
                    ret = mWritingManager.getSettingViewManager().getSelectionType();
                    break;
                case isSelectionModePossible:
                    ret = mWritingManager.isSelectionPossible();
                    break;
                case openSelectionSetting:
                    mWritingManager.openSelectionSetting();
                    break;
                case closeSelectionSetting:
                    // Closing the selection, pen, eraser and spuit settings all use the same
                    // closeSetting call, so any of them closes whichever setting is open.
                    mWritingManager.closeSetting();
                    break;
                case isSelectionSettingOpened:
                    ret = mWritingManager.getSettingViewManager().isSelectionSettingViewShown();
                    break;
                case isEraserMode:
                    ret = mWritingManager.isEraserMode();
                    break;
                case setEraserMode:
                    mWritingManager.setEraserMode();
                    break;
                case isEraserPossible:
                    ret = mWritingManager.isEraserPossible();
                    break;
                case getEraserType:
                    ret = mWritingManager.getSettingViewManager().getEraserType();
                    break;
                case setEraserType:
                    mWritingManager.getSettingViewManager().setEraserType((int) param);
                    break;
                case deleteAll:
                    mWritingManager.deleteAll();
                    break;
                case getMaxPenSizeLevel:
                    ret = mWritingManager.getSettingViewManager().getMaxPenSizeLevel();
                    break;
                case getMinPenSizeLevel:
                    ret = mWritingManager.getSettingViewManager().getMinPenSizeLevel();
                    break;
                case getCurrentPenSizeLevel:
                    ret = mWritingManager.getSettingViewManager().getCurrentPenSizeLevel();
                    break;
                case setPenSizeLevel:
                    mWritingManager.getSettingViewManager().setPenSizeLevel((int) param);
                    break;
                case openPenSetting:
                    mWritingManager.openPenSetting();
                    break;
                case closePenSetting:
                    mWritingManager.closeSetting();
                    break;
                case isPenSettingOpened:
                    ret = mWritingManager.getSettingViewManager().isPenSettingViewShown();
                    break;
                case openEraserSetting:
                    mWritingManager.openEraserSetting();
                    break;
                case closeEraserSetting:
                    mWritingManager.closeSetting();
                    break;
                case isEraserSettingOpened:
                    ret = mWritingManager.getSettingViewManager().isRemoverSettingViewShown();
                    break;
                case openColorPicker:
                    mWritingManager.openColorPicker();
                    break;
                case closeColorPicker:
                    // The new picker color is applied to the pen before the picker closes, so
                    // closing it also commits the chosen color.
                    mWritingManager.getSettingViewManager().setPenColor(mWritingManager.getSettingViewManager().getNewColorPickerColor());
                    mWritingManager.closeSetting();
                    break;
                case isColorPickerOpened:
                    ret = mWritingManager.getSettingViewManager().isColorPickerPopupShown();
                    break;
                case openSpuit:
                    mWritingManager.openSpuit();
                    break;
                case closeSpuit:
                    mWritingManager.closeSetting();
                    break;
                case isSpuitOpened:
                    ret = mWritingManager.getSettingViewManager().isColorSpuitShown();
                    break;
                case selectRecentColorPickerColor:
                    mWritingManager.getSettingViewManager().selectRecentColorPickerColor((int) param);
                    break;
                case hasRecentColorPickerColor:
                    // param is the index or color to check and must be a boxed Integer.
                    ret = mWritingManager.getSettingViewManager().hasRecentColorPickerColor((int) param);
                    break;
                case getCurrentColorPickerColor:
                    ret = mWritingManager.getSettingViewManager().getCurrentColorPickerColor();
                    break;
                case getNewColorPickerColor:
                    ret = mWritingManager.getSettingViewManager().getNewColorPickerColor();
                    break;
                case openEasyWritingPad:
                    mWritingManager.openEasyWritingPad();
                    break;
                case closeEasyWritingPad:
                    mWritingManager.closeEasyWritingPad();
                    break;
                case isEasyWritingPadOpened:
                    ret = mWritingManager.isEasyWritingPadOpened();
                    break;
                case isUndoPossible:
                    ret = mWritingManager.isUndoable();
                    break;
                case undo:
                    mWritingManager.undo();
                    break;
                case isRedoPossible:
                    ret = mWritingManager.isRedoable();
                    break;
                case redo:
                    mWritingManager.redo();
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * @hide
     */
    public int getImageObjectCount() {
        // Stays 0 when closed, so 0 cannot tell a closed control from an empty one.
        int ret = 0;
        if(mWritingManager != null) {
            ret = mWritingManager.getImageObjectCount();
        }
        return ret;
    }

    /**
     * Forwards to the manager only while open; cancelStroke is passed through unchanged.
     */
    public void stopTouch(boolean cancelStroke) {
        if(mWritingManager != null) {
            mWritingManager.stopTouch(cancelStroke);
        }
    }
}
