/*
 * Tests SpenNoteFileSignature, which locks a note file behind a handwritten signature. Signatures
 * are built from synthetic strokes: a zigzag over an underline stands for the owner's signature
 * and a circle for a different one. A signature must be registered several consistent times before
 * lock succeeds, only a matching signature unlocks, and non-stroke objects or a signature that
 * does not match the registered ones are refused.
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenNoteFileSignatureTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private String mPath;

    @Before
    public void createNote() throws Exception {
        // An empty note file is enough; the signature works on its path.
        File note = new File(mContext.getFilesDir(), "note.spd");
        note.createNewFile();
        mPath = note.getAbsolutePath();
    }

    /** A stroke through the points, 10 ms apart. */
    private static SpenObjectStroke stroke(float... xy) {
        // Coordinates come in x, y pairs, so 10 values make 5 points at times 0, 10, 20, 30 and 40
        // ms, all with pressure 0.5.
        int n = xy.length / 2;
        PointF[] points = new PointF[n];
        float[] pressures = new float[n];
        int[] timestamps = new int[n];
        for (int i = 0; i < n; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
            pressures[i] = 0.5f;
            timestamps[i] = i * 10;
        }
        return new SpenObjectStroke("pen", points, pressures, timestamps);
    }

    /** A zigzag signed over an underline. */
    private static ArrayList<SpenObjectBase> zigzag() {
        ArrayList<SpenObjectBase> strokes = new ArrayList<SpenObjectBase>();
        // The zigzag's five points swing between y 0 and 60 across x 0 to 160; the underline runs
        // at y 80 under it.
        strokes.add(stroke(0, 0, 40, 60, 80, 0, 120, 60, 160, 0));
        strokes.add(stroke(0, 80, 160, 80));
        return strokes;
    }

    private static ArrayList<SpenObjectBase> circle() {
        // 25 points at steps of PI / 12 go from 0 to 2 PI, so the last point repeats the first and
        // the stroke closes a circle of radius 60 about (80, 40).
        float[] xy = new float[2 * 25];
        for (int i = 0; i < 25; i++) {
            xy[2 * i] = 80 + 60 * (float) Math.cos(i * Math.PI / 12);
            xy[2 * i + 1] = 40 + 60 * (float) Math.sin(i * Math.PI / 12);
        }
        ArrayList<SpenObjectBase> strokes = new ArrayList<SpenObjectBase>();
        strokes.add(stroke(xy));
        return strokes;
    }

    @Test
    public void aLockedNoteOpensOnlyForTheRegisteredSignature() throws Exception {
        SpenNoteFileSignature signature = new SpenNoteFileSignature(mContext, mPath);
        // The same signature is registered three times before locking.
        for (int i = 0; i < 3; i++) {
            signature.register(zigzag());
        }
        signature.lock();
        assertTrue(SpenNoteFileSignature.isLocked(mPath));

        try {
            // A different signature throws and the note stays locked.
            signature.unlock(circle());
            fail();
        } catch (SpenInvalidPasswordException expected) {
        }
        assertTrue(SpenNoteFileSignature.isLocked(mPath));

        signature.unlock(zigzag());
        assertFalse(SpenNoteFileSignature.isLocked(mPath));
    }

    @Test
    public void registrationTakesOnlyConsistentStrokeSignatures() throws Exception {
        SpenNoteFileSignature signature = new SpenNoteFileSignature(mContext, mPath);
        ArrayList<SpenObjectBase> notStrokes = new ArrayList<SpenObjectBase>();
        notStrokes.add(new SpenObjectShape());
        try {
            // A shape among the objects is refused as not being strokes.
            signature.register(notStrokes);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        signature.register(zigzag());
        try {
            // After one zigzag, a circle does not match and is refused; the count stays 1.
            signature.register(circle());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(1, signature.getRegisteredCount());
        try {
            // With only one registration lock throws, while the three in the first test were
            // enough.
            signature.lock();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aNoteThatIsNotLockedRefusesToUnlock() throws Exception {
        SpenNoteFileSignature signature = new SpenNoteFileSignature(mContext, mPath);
        try {
            // Unlocking a note that was never locked throws the same exception as a wrong
            // signature.
            signature.unlock(zigzag());
            fail();
        } catch (SpenInvalidPasswordException expected) {
        }
    }
}
