/*
 * Checks page analysis through SpenDocumentAnalyzer, which offers a blocking analyze and a
 * listener-based requestAnalysis, and through the library DocumentAnalyzer directly. Both are
 * initialized with page width, height and locale before strokes are added as separate x and y
 * arrays. Strokes are numbered in the order they are added. The tests also cover the exceptions
 * for calls made before initialize and for strokes whose point arrays are missing or unequal.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpenDocumentAnalyzerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    // three strokes of a page: x and y of each
    private static final float[][][] PAGE = {
            {{10, 20, 30}, {10, 12, 10}},
            {{40, 50}, {15, 15}},
            {{10, 60, 110}, {80, 80, 80}}};

    @Test
    public void analyzesThePageThroughThePlatformAnalyzer() throws Exception {
        SpenDocumentAnalyzer analyzer = new SpenDocumentAnalyzer(mContext);
        analyzer.initialize(1080, 1920, "en_US");
        for (float[][] stroke : PAGE) {
            analyzer.addStroke(stroke[0], stroke[1]);
        }
        // the platform stand-in finds no group, as on a device without the analyzer
        SpenDocumentAnalyzer.Result result = analyzer.analyze();
        // The wrapper returns no groups for this page.
        assertEquals(0, result.getGroupCount());
        // Index 0 is out of range when there are no groups, yet it gives NONE and an empty list
        // rather than throwing.
        assertEquals(SpenDocumentAnalyzer.Result.GroupType.NONE, result.getGroupType(0));
        assertTrue(result.getGroupStrokes(0).isEmpty());

        // The listener may run on another thread, so a latch waits for it and a one-element array
        // carries the status out of the anonymous class.
        final CountDownLatch done = new CountDownLatch(1);
        final int[] status = {-1};
        analyzer.requestAnalysis(new SpenDocumentAnalyzer.AnalysisListener() {
            @Override
            public void onResult(int s, SpenDocumentAnalyzer.Result r) {
                status[0] = s;
                done.countDown();
            }
        });
        // Fails if no result arrives within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(SpenDocumentAnalyzer.STATUS_SUCCESS, status[0]);
        analyzer.close();
    }

    @Test
    public void analyzesThePageThroughTheLibrary() {
        DocumentAnalyzer analyzer = new DocumentAnalyzer(mContext, false);
        // With false as its second argument the library reports engine type 1.
        assertEquals(1, analyzer.getTypeOfEngineIstance());
        analyzer.initialize(1080, 1920, "en_US");
        for (float[][] stroke : PAGE) {
            analyzer.addStroke(stroke[0], stroke[1]);
        }
        DocumentAnalyzer.Result result = analyzer.analyze();
        // All three strokes form one text group, listed by their add order 0, 1, 2.
        assertEquals(1, result.getGroupCount());
        assertEquals(DocumentAnalyzer.GroupType.TEXT, result.getGroupType(0));
        assertEquals(Arrays.asList(0, 1, 2), result.getGroupStrokes(0));
        // out of range: NONE and null
        assertEquals(DocumentAnalyzer.GroupType.NONE, result.getGroupType(1));
        assertEquals(null, result.getGroupStrokes(1));

        // Clearing strokes keeps the initialization, so analyze still runs and now finds no group.
        analyzer.clearStrokes();
        assertEquals(0, analyzer.analyze().getGroupCount());
        analyzer.close();
    }

    @Test
    public void analysisBeforeInitializeThrowsSpenUninitializedException() {
        final SpenDocumentAnalyzer analyzer = new SpenDocumentAnalyzer(mContext);
        assertThrows(SpenUninitializedException.class, () -> analyzer.analyze());
        // Even with a null listener, the missing initialize is what throws.
        assertThrows(SpenUninitializedException.class, () -> analyzer.requestAnalysis(null));
        // addStroke passes the engine's exception on unchanged
        assertThrows(UninitializedException.class, () -> analyzer.addStroke(PAGE[0][0], PAGE[0][1]));
    }

    @Test
    public void strokesWithoutPointsAreRejected() {
        final DocumentAnalyzer analyzer = new DocumentAnalyzer(mContext, false);
        analyzer.initialize(100, 100, "en_US");
        // An empty x array or a null y array is refused.
        assertThrows(IllegalArgumentException.class, () -> analyzer.addStroke(new float[0], new float[] {1}));
        assertThrows(IllegalArgumentException.class, () -> analyzer.addStroke(new float[] {1}, null));
        // the library pairs x and y by index
        assertThrows(IllegalArgumentException.class, () -> analyzer.addStroke(new float[] {1, 2}, new float[] {1}));
    }
}
