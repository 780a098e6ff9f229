/*
 * Setting views pass SpenSettingPenInfo objects to and from the canvas through this interface.
 * They also register a nested listener, paired with a caller object, for changes in the
 * background's transparency.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas whose pen settings the pen setting view reads and sets.
 */
public interface SpenSettingViewPenInterface {
    /** Told when the background behind the pen turns transparent or back. */
    interface SpenBackgroundColorChangeListener {
        void onChanged(boolean transparent);
    }

    void setPenSettingInfo(SpenSettingPenInfo info);

    SpenSettingPenInfo getPenSettingInfo();

    void setBackgroundColorChangeListener(Object caller, SpenBackgroundColorChangeListener listener);
}
