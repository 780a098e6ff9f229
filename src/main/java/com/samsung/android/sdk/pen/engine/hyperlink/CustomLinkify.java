/*
 * Runs the composer's link finder on the text and turns every span it returns into an engine
 * SpenTextSpan. Each new span copies the type, range, expansion and hypertext type.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.text.Spannable;

import java.util.ArrayList;

/**
 * The composer's CustomLinkify for the engine's own SpenTextSpan: the same links, handed over as
 * engine spans.
 */
public class CustomLinkify {
    private CustomLinkify() {
    }

    /**
     * Marks the links that the Linkify mask asks for with URLSpans in text and adds one hypertext
     * span per link to spanList. Returns whether a link was found.
     */
    public static boolean addLinks(Spannable text, int mask, ArrayList<SpenTextSpan> spanList) {
        ArrayList<com.samsung.android.sdk.composer.document.textspan.SpenTextSpan> found =
                new ArrayList<com.samsung.android.sdk.composer.document.textspan.SpenTextSpan>();
        // The composer call does the matching and sets the URLSpans; its spans only pass through
        // here, and its return value comes back unchanged.
        boolean result = com.samsung.android.sdk.composer.util.CustomLinkify.addLinks(text, mask, found);
        for (com.samsung.android.sdk.composer.document.textspan.SpenTextSpan link : found) {
            SpenTextSpan span = new SpenTextSpan(link.getType(), link.getStart(), link.getEnd(), link.getExpansion());
            span.setHypertextType(link.getHypertextType());
            // Appends only; spanList is not cleared, so earlier spans stay ahead of the new ones.
            spanList.add(span);
        }
        return result;
    }
}
