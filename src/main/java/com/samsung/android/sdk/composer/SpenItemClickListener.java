package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;

/**
 * Callback interface which informs user click event.
 * <br/>
 * Event type is like below.
 * <ul>
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_NONE}
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_URL}
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_EMAIL}
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_PHONE}
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_ADDRESS}
 * <li>{@link SpenItemClickListener#HYPERTEXT_TYPE_DATETIME}
 * </ul>
 */
public class SpenItemClickListener {
    /**
     * Values passed as hypertextType to onHyperTextClicked and onHyperActionLinkClicked; NONE (0)
     * is not listed as a click event type, but it is the value zero, so receivers should check for
     * it.
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    public static final int HYPERTEXT_TYPE_URL = 1;
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    public static final int HYPERTEXT_TYPE_DATETIME = 5;

    /**
     * Called when content is clicked.
     *
     * @param contentBase    clicked content.
     */
    public void onClicked(SpenContentBase contentBase) {
    }

    /**
     * Call when category is clicked in thumbnail view.
     */
    public void onCategoryClicked() {
    }

    /**
     * Call when title is clicked in thumbnail view.
     *
     * @param content    content object about title.
     */
    public void onTitleClicked(SpenContentText content) {
    }

    /**
     * Call when empty area is clicked in thumbnail view.
     */
    public void onEmptyAreaClicked() {
        // Implementation is empty !!
    }
    
    /**
     * Send informs hyper text event.
     * <pre>
     * Type of event is
     *  {@link #HYPERTEXT_TYPE_URL}
     *  {@link #HYPERTEXT_TYPE_EMAIL}
     *  {@link #HYPERTEXT_TYPE_ADDRESS}
     *  {@link #HYPERTEXT_TYPE_PHONE}
     *  {@link #HYPERTEXT_TYPE_DATETIME}
     * </pre>
     *
     * @param hypertext         hyper text value.
     * @param hypertextType     hyper text event type
     * @param datetimeType      date-time type of the hyper text.
     */
    public void onHyperTextClicked(String hypertext, int hypertextType, int datetimeType) {
    }

    /**
     * Informs hyper text action event.
     * <pre>
     * Type of event is
     *  {@link #HYPERTEXT_TYPE_URL}
     *  {@link #HYPERTEXT_TYPE_EMAIL}
     *  {@link #HYPERTEXT_TYPE_ADDRESS}
     *  {@link #HYPERTEXT_TYPE_PHONE}
     *  {@link #HYPERTEXT_TYPE_DATETIME}
     * </pre>
     *
     * @param hypertext         hyper text value.
     * @param hypertextType     hyper text event type.
     */
    public void onHyperActionLinkClicked(String hypertext, int hypertextType) {
    }

}
