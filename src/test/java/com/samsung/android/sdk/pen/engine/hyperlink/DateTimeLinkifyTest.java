/*
 * Tests how DateTimeLinkify.addLinks finds dates and times in a SpannableString and records each
 * as a hypertext SpenTextSpan in a list the caller passes in. addLinks returns true only when it
 * adds a link. The tests cover four cases: a match that pushes out spans it overlaps, English
 * dates and times classed by which comes first, inputs that yield nothing, and a weekday name
 * joined to a time.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DateTimeLinkifyTest {
    @Test
    public void dateTimeReplacesOverlappingSpans() {
        String text = "Meet 2010/4/1 10:25 at www.example.com";
        SpenTextSpan overlapping = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, 10, 16, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
        overlapping.setHypertextType(SpenTextSpan.HYPERTEXT_TYPE_URL);
        SpenTextSpan apart = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, 23, 38, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
        apart.setHypertextType(SpenTextSpan.HYPERTEXT_TYPE_URL);
        ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
        spans.add(overlapping);
        spans.add(apart);

        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));

        // the date alone and the time alone lie inside the date and time, so only that stays
        assertEquals(2, spans.size());
        assertTrue(spans.contains(apart));
        // The overlapping span is gone, so the kept URL span is at index 0 and the date-time span
        // added to the end is at index 1.
        SpenTextSpan date = spans.get(1);
        assertEquals(5, date.getStart());
        assertEquals(19, date.getEnd());
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_DATETIME, date.getHypertextType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_STANDARD_DATE_TIME, date.getDateTimeType());
    }

    @Test
    public void anEnglishDateWithATimeKeepsBothInItsType() {
        ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
        assertTrue(DateTimeLinkify.addLinks(new SpannableString("March 1st 2013 9:05am"), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));
        // Date followed by time gives the ENGLISH_DATE_TIME type.
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_DATE_TIME, spans.get(0).getDateTimeType());

        spans.clear();
        // Swapping the order to time then date gives a different type but still one combined span.
        assertTrue(DateTimeLinkify.addLinks(new SpannableString("9:05am March 1st 2013"), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));
        assertEquals(1, spans.size());
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_TIME_DATE, spans.get(0).getDateTimeType());
    }

    @Test
    public void textWithoutDatesKeepsItsSpans() {
        ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
        assertFalse(DateTimeLinkify.addLinks(new SpannableString("no dates here"), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));
        // A mask of 0 asks for no kind of link, so even a plain date yields false and adds
        // nothing.
        assertFalse(DateTimeLinkify.addLinks(new SpannableString("2010/4/1"), 0,
                RuntimeEnvironment.getApplication(), spans));
        assertEquals(0, spans.size());
    }

    @Test
    public void saturdayWithATimeBecomesOneKeywordLink() {
        ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
        assertTrue(DateTimeLinkify.addLinks(new SpannableString("Saturday 10:25"), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));

        assertEquals(1, spans.size());
        assertEquals(0, spans.get(0).getStart());
        // The span covers the whole 14 characters of "Saturday 10:25": the weekday and the time
        // form one link.
        assertEquals(14, spans.get(0).getEnd());
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_KEYWORD_TIME, spans.get(0).getDateTimeType());
    }
}
