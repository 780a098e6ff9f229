/*
 * Checks how DateTimeLinkify.addLinks with the DATE_TIME mask adds date-time hypertext spans to a
 * caller's list of SpenTextSpan: which pattern type each match records, which earlier hypertext
 * spans it drops, and when it returns false. The list is edited in place and read back by index,
 * so the tests also fix the order of surviving and new spans.
 */
package com.samsung.android.sdk.composer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DateTimeLinkifyTest {
    /**
     * The application context passed to every addLinks call; the Config qualifier on the Korean
     * test sets its locale for that test only.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds an earlier hypertext span with exclusive-exclusive flags; its range and hypertext
     * type together decide whether addLinks drops it.
     */
    private static SpenTextSpan hyperSpan(int start, int end, int hypertextType) {
        SpenTextSpan span = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, start, end, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setHypertextType(hypertextType);
        return span;
    }

    /**
     * Runs addLinks on a fresh SpannableString with the DATE_TIME mask, ignores its result and
     * returns the same list, so a test can index into the spans added.
     */
    private ArrayList<SpenTextSpan> link(String text, ArrayList<SpenTextSpan> spans) {
        DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, mContext, spans);
        return spans;
    }

    @Test
    public void dateTimeReplacesTheNumberSpansItOverlaps() {
        // The date takes characters 5 to 15 and the time 16 to 21, so the match is 5 to 21;
        // example.com takes 29 to 40, clear of it.
        String text = "Call 2013/05/01 14:30 or see example.com";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        // This phone span lies exactly on the date, inside the match, so it is expected to be
        // dropped.
        SpenTextSpan phone = hyperSpan(5, 15, SpenTextSpan.HYPERTEXT_TYPE_PHONE);
        SpenTextSpan url = hyperSpan(29, 40, SpenTextSpan.HYPERTEXT_TYPE_URL);
        spans.add(phone);
        spans.add(url);

        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, mContext, spans));

        // the date alone and the time alone lie inside the longer date-time match and are pruned
        assertEquals(2, spans.size());
        // Survivors keep their place and the new date-time span is appended after them.
        assertSame(url, spans.get(0));
        SpenTextSpan date = spans.get(1);
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_DATETIME, date.getHypertextType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_STANDARD_DATE_TIME, date.getDateTimeType());
        assertEquals("2013/05/01 14:30", text.substring(date.getStart(), date.getEnd()));
    }

    @Test
    public void eachKindOfDateKeepsItsPatternType() {
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_DATE,
                link("on March 1st 2013", new ArrayList<SpenTextSpan>()).get(0).getDateTimeType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_DATE_TIME,
                link("on March 1st 2013 9:05am", new ArrayList<SpenTextSpan>()).get(0).getDateTimeType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_TIME_DATE,
                link("at 9:05am March 1st 2013", new ArrayList<SpenTextSpan>()).get(0).getDateTimeType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_KEYWORD_DATE,
                link("see you Tomorrow 9 pm", new ArrayList<SpenTextSpan>()).get(0).getDateTimeType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_STANDARD_TIME,
                link("at 9:05am", new ArrayList<SpenTextSpan>()).get(0).getDateTimeType());
        // 1799 is outside the years the patterns know
        assertEquals(0, link("in 1799/05/01", new ArrayList<SpenTextSpan>()).size());
    }

    @Test
    public void onlySpansInsideOrCoveringTheStartAreRemoved() {
        String text = "2013/05/01 was fine";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        // starts inside the date and ends past it: kept
        SpenTextSpan tail = hyperSpan(5, 14, SpenTextSpan.HYPERTEXT_TYPE_PHONE);
        // an e-mail span (type 2) shares a bit with the mask 3 too, and covers the start: removed
        SpenTextSpan head = hyperSpan(0, 4, SpenTextSpan.HYPERTEXT_TYPE_EMAIL);
        // an address (type 4) shares no bit with 3: kept although it overlaps
        SpenTextSpan address = hyperSpan(0, 10, SpenTextSpan.HYPERTEXT_TYPE_ADDRESS);
        spans.add(tail);
        spans.add(head);
        spans.add(address);

        link(text, spans);

        // Only head is gone; tail and address keep their order and the new date span comes last.
        assertEquals(3, spans.size());
        assertSame(tail, spans.get(0));
        assertSame(address, spans.get(1));
        assertEquals(SpenTextSpan.DATETIME_TYPE_STANDARD_DATE, spans.get(2).getDateTimeType());
    }

    @Test
    public void noMaskOrNoMatchLeavesTheListAlone() {
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        spans.add(hyperSpan(0, 4, SpenTextSpan.HYPERTEXT_TYPE_PHONE));
        // A mask of 0 gives false even though the text holds a date, and text without a date gives
        // false too; neither call removes the phone span.
        assertFalse(DateTimeLinkify.addLinks(new SpannableString("2013/05/01"), 0, mContext, spans));
        assertFalse(DateTimeLinkify.addLinks(new SpannableString("no dates"), DateTimeLinkify.DATE_TIME, mContext, spans));
        assertEquals(1, spans.size());
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanWeekdayWithATimeIsOneKeywordLink() {
        // Friday in Korean, then a time
        ArrayList<SpenTextSpan> spans = link("\uAE08\uC694\uC77C 14:30", new ArrayList<SpenTextSpan>());
        // The weekday and the time form one span rather than two.
        assertEquals(1, spans.size());
        assertEquals(SpenTextSpan.DATETIME_TYPE_KOREAN_KEYWORD_TIME, spans.get(0).getDateTimeType());
        assertEquals(0, spans.get(0).getStart());
    }
}
