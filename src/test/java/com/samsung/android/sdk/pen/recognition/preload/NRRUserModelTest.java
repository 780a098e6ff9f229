/*
 * Checks the signature user model kept under a temporary folder. Signatures are collected until a
 * minimum count trains the model, later signatures are verified against it, and a new instance on
 * the same path loads the trained model. The tests follow its states EMPTY,
 * TRAINED_FROM_USER_INPUT and LOADED_FROM_FILE. They contrast addSignature, which checks each new
 * signature against the ones held and trains once enough are held, with add followed by apply,
 * which trains only when apply is called.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.Verifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NRRUserModelTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Builds a one-stroke signature with pressure 1 at every point and timestamps 100 apart.
     */
    private static List<SpenObjectStroke> stroke(float... xy) {
        PointF[] points = new PointF[xy.length / 2];
        float[] pressures = new float[points.length];
        int[] timestamps = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
            pressures[i] = 1f;
            timestamps[i] = 100 * i;
        }
        return Collections.singletonList(new SpenObjectStroke("InkPen", points, pressures, timestamps));
    }

    // a "Z", written a little differently each time
    private static List<SpenObjectStroke> signature(float wobble) {
        // wobble only moves the y of the second and last points; for example, wobble 2 gives
        // (100,2) and (100,98).
        return stroke(0, 0, 100, wobble, 0, 100, 100, 100 - wobble);
    }

    /**
     * Three points forming an L, unlike the Z, used wherever a signature must be refused.
     */
    private static final List<SpenObjectStroke> FORGERY = stroke(0, 0, 0, 100, 100, 100);

    private NRRUserModel trainedModel() {
        NRRUserModel model = new NRRUserModel(mFolder.getRoot().getPath());
        // Adds exactly the minimum count, so the model trains on the last add; the loading test
        // expects 3 signatures from this.
        for (int i = 0; i < NRRUserModel.getMinimumRequiredCount(); i++) {
            assertTrue(model.addSignature(signature(i)));
        }
        return model;
    }

    @Test
    public void addsSignaturesUntilTheModelTrainsThenVerifies() {
        NRRUserModel model = new NRRUserModel(mFolder.getRoot().getPath());
        assertTrue(model.addSignature(signature(0)));
        assertTrue(model.addSignature(signature(2)));
        // Two signatures are below the minimum, so the model stays EMPTY while still holding both.
        assertEquals(NRRUserModel.EMPTY, model.getState());
        assertEquals(2, model.getSignaturesNumber());

        assertTrue(model.addSignature(signature(1)));
        // The third signature reaches the minimum and trains the model.
        assertEquals(NRRUserModel.TRAINED_FROM_USER_INPUT, model.getState());
        assertTrue(model.checkRegistration());
        assertTrue(model.verify(Verifier.StrictnessLevel.StrictnessLevel_Medium, signature(1)));
        assertFalse(model.verify(Verifier.StrictnessLevel.StrictnessLevel_Medium, FORGERY));
    }

    @Test
    public void signaturesThatDifferAreRefused() {
        NRRUserModel model = new NRRUserModel(mFolder.getRoot().getPath());
        // null is refused with false, not an exception.
        assertFalse(model.addSignature(null));
        assertTrue(model.addSignature(signature(0)));
        // each next signature must match the ones before
        assertFalse(model.addSignature(FORGERY));
        assertEquals(1, model.getSignaturesNumber());
        // nothing verifies before a model is trained
        assertFalse(model.verify(Verifier.StrictnessLevel.StrictnessLevel_Medium, signature(0)));
    }

    @Test
    public void theSavedModelVerifiesLaterSignatures() {
        // Only what it leaves in the folder matters here; the returned instance is not used.
        trainedModel();
        NRRUserModel loaded = new NRRUserModel(mFolder.getRoot().getPath());
        assertEquals(NRRUserModel.LOADED_FROM_FILE, loaded.getState());
        assertEquals(3, loaded.getSignaturesNumber());
        // once loaded, adding verifies, and an accepted signature joins the model
        assertTrue(loaded.addSignature(signature(1)));
        assertEquals(4, loaded.getSignaturesNumber());
        assertFalse(loaded.addSignature(FORGERY));

        // drop empties the model and what it left in the folder, so a new instance on that path is
        // EMPTY too.
        loaded.drop();
        assertEquals(NRRUserModel.EMPTY, loaded.getState());
        assertFalse(loaded.checkRegistration());
        assertEquals(NRRUserModel.EMPTY, new NRRUserModel(mFolder.getRoot().getPath()).getState());
    }

    @Test
    public void addTrainsOnlyOnApply() {
        NRRUserModel model = new NRRUserModel(mFolder.getRoot().getPath());
        assertTrue(model.add(signature(0)));
        assertTrue(model.add(signature(1)));
        // Two held signatures are too few, so apply fails and nothing is trained.
        assertFalse(model.apply());
        assertTrue(model.add(signature(2)));
        // add alone never trains, even once the minimum count is held.
        assertEquals(NRRUserModel.EMPTY, model.getState());
        assertTrue(model.apply());
        assertEquals(NRRUserModel.TRAINED_FROM_USER_INPUT, model.getState());
    }
}
