package com.samsung.android.sdk.pen.document;

/**
 * A text box: a shape made to hold text, with its auto-fit option.
 */
public class SpenObjectTextBox extends SpenObjectShape {
    private int mAutoFitOption = 0;

    public SpenObjectTextBox(boolean isTemplateObject) {
        super(TYPE_TEXT_BOX, 0, isTemplateObject);
    }

    public SpenObjectTextBox(String text) {
        super(TYPE_TEXT_BOX, 0, false);
        setText(text);
    }

    /** How the box follows its text: 0 fixed, other values as SpenControlUtil sets them. */
    public int getAutoFitOption() {
        return mAutoFitOption;
    }

    public void setAutoFitOption(int option) {
        mAutoFitOption = option;
    }

    /** A box shows no hint text where it is empty. */
    public boolean isHintTextEnabled() {
        return false;
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        mAutoFitOption = ((SpenObjectTextBox) source).mAutoFitOption;
    }
}
