/*
 * Runs up to three regex searches over a Spannable and collects every match with its hypertext
 * type and a URL built from a scheme. It then removes overlaps and marks each kept link on the
 * text. gatherLinks fills one shared list, pruneOverlaps sorts and thins it, and only then does
 * addLinks set spans. No span is set until every search has run.
 */
package com.samsung.android.sdk.composer.util;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web urls, e-mail and street addresses in a text like Linkify does, and also hands each
 * link to the caller as a hypertext SpenTextSpan.
 */
public class CustomLinkify {
    /**
     * One match: its [start, end) range in the text, its hypertext type and the URL its URLSpan
     * opens.
     */
    private static class LinkSpec {
        int mStart;
        int mEnd;
        int mHypertextType;
        String mUrl;
    }

    private CustomLinkify() {
    }

    /**
     * Marks the links that the Linkify mask asks for (WEB_URLS, EMAIL_ADDRESSES, MAP_ADDRESSES)
     * with URLSpans in text and adds one span per link to spanList. Where two links overlap the
     * longer one is kept. Returns whether a link was found.
     */
    public static boolean addLinks(Spannable text, int mask, ArrayList<SpenTextSpan> spanList) {
        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        if ((mask & Linkify.WEB_URLS) != 0) {
            // When two matches cover the same range, the one gathered first is kept: the sort is
            // stable and pruneOverlaps drops the second of two equal links. So a web url wins over
            // an e-mail address or a street address with the identical range.
            gatherLinks(links, text, android.util.Patterns.WEB_URL, SpenTextSpan.HYPERTEXT_TYPE_URL, "http://");
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, android.util.Patterns.EMAIL_ADDRESS, SpenTextSpan.HYPERTEXT_TYPE_EMAIL, "mailto:");
        }
        if ((mask & Linkify.MAP_ADDRESSES) != 0) {
            gatherLinks(links, text, Patterns.STREET_ADDRESS, SpenTextSpan.HYPERTEXT_TYPE_ADDRESS, "geo:0,0?q=");
        }
        pruneOverlaps(links);
        for (LinkSpec link : links) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
            text.setSpan(new URLSpan(link.mUrl), link.mStart, link.mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanList != null) {
                // Given the same range and flags as the URLSpan, so both spans cover the same
                // characters.
                SpenTextSpan span = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, link.mStart, link.mEnd,
                        SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setHypertextType(link.mHypertextType);
                spanList.add(span);
            }
        }
        // An empty mask, or text with no match, returns false and leaves the text unchanged.
        return !links.isEmpty();
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, Spannable text, Pattern pattern, int type,
                                    String scheme) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            LinkSpec link = new LinkSpec();
            link.mStart = m.start();
            link.mEnd = m.end();
            link.mHypertextType = type;
            String found = m.group(0);
            link.mUrl = (type == SpenTextSpan.HYPERTEXT_TYPE_URL && found.contains("://")) ? found : scheme + found;
            links.add(link);
        }
    }

    /**
     * Sorts by start (longer first on a tie) and drops a link that lies inside or overlaps a
     * longer one, as in "mail@example.com", whose domain alone also reads as a web url.
     */
    private static void pruneOverlaps(ArrayList<LinkSpec> links) {
        Collections.sort(links, new Comparator<LinkSpec>() {
            @Override
            public int compare(LinkSpec a, LinkSpec b) {
                if (a.mStart != b.mStart) {
                    return a.mStart < b.mStart ? -1 : 1;
                }
                // Equal starts sort the longer link first, so a link nested at the same start
                // follows the link that contains it.
                return Integer.compare(b.mEnd, a.mEnd);
            }
        });
        int i = 0;
        // Only neighbours are compared. After a removal the index stays put, so the survivor is
        // checked against the next link, and one long link can swallow a run of shorter ones.
        while (i < links.size() - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            if (a.mEnd > b.mStart) {
                // Example: a = [0,16) e-mail and b = [5,16) url, so b ends inside a and is
                // removed. With a = [0,5) and b = [3,10), b is longer and ends past a, so a is
                // removed. With a = [0,6) and b = [3,8), a is as long or longer, so b goes.
                if (b.mEnd <= a.mEnd || (a.mEnd - a.mStart) >= (b.mEnd - b.mStart)) {
                    links.remove(i + 1);
                } else {
                    links.remove(i);
                }
                continue;
            }
            i++;
        }
    }
}
