/*
 * Checks that TextRecognizerLibSdl passes its settings, strokes and requests on to its engine and
 * turns each call into an IllegalStateException once the engine is gone. The first test uses a
 * working recognizer: it configures it, adds a stroke and checks the empty result, the empty
 * language list and the id delivered by request. The second clears the private mRecognizer field
 * by reflection and expects every engine call to throw.
 */
package com.samsung.android.sdk.handwriting.text.sdl;

import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.handwriting.text.interfaces.TextRecognizerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextRecognizerLibSdlTest {
    /**
     * X and Y together give a three-point stroke: (1, 2), (5, 2), (9, 3).
     */
    private static final float[] X = {1, 5, 9};
    private static final float[] Y = {2, 2, 3};

    @Test
    public void forwardsToItsEngine() throws Exception {
        TextRecognizerLibSdl recognizer = new TextRecognizerLibSdl(RuntimeEnvironment.getApplication(), true);
        recognizer.setLanguage("en_US");
        recognizer.setRecognitionType(TextRecognizer.RecognitionType.EMAIL);
        recognizer.setRecognitionMode(TextRecognizer.RecognitionMode.SINGLE_LINE);
        recognizer.addStroke(X, Y);

        // the platform stand-in recognizes nothing, as a device without the recognizer
        TextRecognizerInterface.ResultInterface result = recognizer.recognize();
        assertEquals(0, result.getCandidates().length);
        assertTrue(recognizer.getSupportedLanguages().isEmpty());

        final int[] ids = {0};
        recognizer.setListener(new TextRecognizerInterface.EventListener() {
            @Override
            public void onResult(int id, TextRecognizerInterface.ResultInterface r) {
                ids[0] = id;
            }
        });
        // The listener has already run when request returns, with id 1 for this first request.
        recognizer.request();
        assertEquals(1, ids[0]);
        // Dispose ends the test so the engine is released.
        recognizer.dispose();
    }

    @Test
    public void throwsIllegalStateExceptionWhileItHasNoEngine() {
        final TextRecognizerLibSdl recognizer = new TextRecognizerLibSdl(RuntimeEnvironment.getApplication(), false);
        // Setting the private field to null makes every call below find no engine.
        ReflectionHelpers.setField(recognizer, "mRecognizer", null);

        // Each call checks for the engine before doing anything, so settings, strokes,
        // recognition, request, cancel and dictionary calls all throw the same exception.
        assertThrows(IllegalStateException.class, () -> recognizer.setLanguage("en_US"));
        assertThrows(IllegalStateException.class,
                () -> recognizer.setRecognitionType(TextRecognizer.RecognitionType.URL));
        assertThrows(IllegalStateException.class,
                () -> recognizer.setRecognitionMode(TextRecognizer.RecognitionMode.OVERLAY));
        assertThrows(IllegalStateException.class, () -> recognizer.addStroke(X, Y));
        assertThrows(IllegalStateException.class, () -> recognizer.clearStrokes());
        assertThrows(IllegalStateException.class, () -> recognizer.recognize());
        assertThrows(IllegalStateException.class, () -> recognizer.request());
        assertThrows(IllegalStateException.class, () -> recognizer.cancel());
        assertThrows(IllegalStateException.class, () -> recognizer.getSupportedLanguages());
        assertThrows(IllegalStateException.class,
                () -> recognizer.setUserDictionary(Collections.singletonList("word")));

        // these never reach the engine
        recognizer.addStroke(new int[] {1}, new int[] {2});
        // Clearing the listener and disposing must not throw either.
        recognizer.setListener(null);
        recognizer.dispose();
    }
}
