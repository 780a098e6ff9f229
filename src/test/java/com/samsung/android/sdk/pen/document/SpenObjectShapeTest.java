/*
 * Checks that SpenObjectShape.copy gives the copy span objects of its own, so editing the copy's
 * text moves only its spans.
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;

import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenObjectShapeTest {
    @Test
    public void editingACopysTextLeavesTheSourcesSpans() {
        SpenObjectShape source = new SpenObjectShape(1);
        source.setText("hello world");
        SpenBoldSpan bold = new SpenBoldSpan();
        bold.setPosition(6, 11);
        source.appendTextSpan(bold);

        SpenObjectShape copy = new SpenObjectShape(1);
        copy.copy(source);
        // Inserting four characters at 0 moves the span's start 6, which lies past the insertion
        // point, to 10.
        copy.insertText("oh, ", 0);
        SpenTextSpanBase copied = copy.getTextSpan().get(0);
        assertEquals(10, copied.getStart());
        assertEquals(SpenBoldSpan.class, copied.getClass());
        // The source's bold span stays at 6 to 11 because copy cloned it rather than sharing it.
        assertEquals(6, bold.getStart());
        assertEquals(11, bold.getEnd());
    }
}
