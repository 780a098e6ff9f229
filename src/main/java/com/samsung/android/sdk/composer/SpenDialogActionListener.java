package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;

/**
 * Callback interface which defines the events that occurred in SDK.
 */
public class SpenDialogActionListener {

    /**
     * Called when request showing a confirm message removing item dialog.
     *
     * @param contentBase content object that is removed.
     */
    public void onRequestShowConfirmRemoveDialog(SpenContentBase contentBase) {
    }

    /**
     * Called when request showing a dialog for removing the recording voice.
     */
    public void onRequestShowRemoveRecordingVoiceDialog() {
    }

    /**
     * Called when request showing a dialog for cancelling the voice.
     */
    public void onRequestShowCancelVoiceDialog() {
    }

    /**
     * Called when request showing dialog arise at dialog not enough space
     */
    public void onRequestShowNotEnoughSpaceDialog() {
    }

    /**
     * Called when request showing a device not supported dialog.
     */
    public void onRequestShowDeviceNotSupportedDialog() {
    }
}
