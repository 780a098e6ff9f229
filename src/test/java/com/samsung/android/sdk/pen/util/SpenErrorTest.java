package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    @Test
    public void eachCodeRaisesItsKindAndNoErrorRaisesNothing() {
        SpenError.ThrowUncheckedException(SpenError.getError());
        assertThrows(OutOfMemoryError.class, 2, " : fail createBitmap.", "E_OUT_OF_MEMORY : fail createBitmap.");
        assertThrows(IllegalStateException.class, 4, " : HWUI is not initialized yet.", "E_NOT_READY : HWUI is not initialized yet.");
        assertThrows(IllegalArgumentException.class, 7, " info instance must not be null", "E_INVALID_ARG info instance must not be null");
        assertThrows(IllegalStateException.class, 8, "failed native_init", "E_INVALID_STATE : failed native_init");
        assertThrows(UnsupportedOperationException.class, 13, null, "E_UNSUPPORTED_TYPE");
        assertThrows(RuntimeException.class, 19, null, "E_19");
    }

    private static void assertThrows(Class<? extends Throwable> kind, int code, String detail, String message) {
        Throwable thrown = null;
        try {
            SpenError.ThrowUncheckedException(code, detail);
        } catch (Throwable t) {
            thrown = t;
        }
        assertTrue("code " + code + ": " + thrown, thrown != null && thrown.getClass() == kind);
        assertEquals(message, thrown.getMessage());
    }
}
