package com.samsung.android.sdk.composer.document;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the composer engine's web content: keeps its title, body and URI.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentWeb")
public class ShadowSpenContentWeb extends ShadowSpenContentBase {
    private String mTitle = null;
    private String mBody = null;
    private String mUri = null;

    @Implementation
    protected boolean ContentWeb_setTitle(String title) {
        mTitle = title;
        return true;
    }

    @Implementation
    protected String ContentWeb_getTitle() {
        return mTitle;
    }

    @Implementation
    protected boolean ContentWeb_setBody(String body) {
        mBody = body;
        return true;
    }

    @Implementation
    protected String ContentWeb_getBody() {
        return mBody;
    }

    @Implementation
    protected boolean ContentWeb_setUri(String uri) {
        mUri = uri;
        return true;
    }

    @Implementation
    protected String ContentWeb_getUri() {
        return mUri;
    }
}
