package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stands in for the composer engine's text content: keeps its spans in the order they came.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentText")
public class ShadowSpenContentText extends ShadowSpenContentBase {
    private final ArrayList<SpenTextSpan> mSpans = new ArrayList<>();

    @Implementation
    protected boolean ContentText_setSpan(ArrayList<SpenTextSpan> textSpans) {
        mSpans.clear();
        if (textSpans != null) {
            mSpans.addAll(textSpans);
        }
        return true;
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_getSpan() {
        return new ArrayList<>(mSpans);
    }

    @Implementation
    protected boolean ContentText_appendSpan(SpenTextSpan textSpan) {
        mSpans.add(textSpan);
        return true;
    }
}
