/*
 * Checks that a value SpenTextSpan.setExpansion refuses, here 7 on a bold span, reaches the caller
 * as an IllegalArgumentException whose message is E_OUT_OF_RANGE. The fail call catches the case
 * where nothing is thrown.
 */
package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenErrorTest {
    @Test
    public void aRefusedValueReachesTheCallerAsAnArgumentError() {
        SpenTextSpan span = new SpenTextSpan(SpenTextSpan.TYPE_BOLD);
        try {
            span.setExpansion(7);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("E_OUT_OF_RANGE", e.getMessage());
        }
    }
}
