/*
 * Checks recognizer discovery and creation. The manager lists one recognizer, creates it from its
 * listed info or from its class name, and destroys it. Calls that take an info need getInfoList
 * first. The info must then match a listed entry, or creation throws ClassNotFoundException. A
 * null context, info, name or recognizer is refused with IllegalArgumentException.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class SpenRecognizerManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheRecognizersAndCreatesOne() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(mContext);
        List<SpenRecognizerInfo> infos = manager.getInfoList();
        assertEquals(1, infos.size());
        SpenRecognizerInfo info = infos.get(0);
        assertEquals(SpenRecognizerManager.SPEN_RECOGNIZER, info.className);
        // The listed recognizer has no private key hint.
        assertNull(manager.getPrivateKeyHint(info));

        SpenRecognizer recognizer = manager.createRecognizer(info);
        assertNotNull(recognizer.getPluginObject());
        manager.destroyRecognizer(recognizer);
        // The class name alone also creates a recognizer.
        assertNotNull(manager.createRecognizer(SpenRecognizerManager.SPEN_RECOGNIZER));
        manager.close();
    }

    @Test
    public void recognizerMustMatchTheList() throws Exception {
        final SpenRecognizerManager manager = new SpenRecognizerManager(mContext);
        // Built by hand rather than taken from the list.
        final SpenRecognizerInfo info = new SpenRecognizerInfo();
        info.className = SpenRecognizerManager.SPEN_RECOGNIZER;
        // info-based calls need getInfoList first
        assertThrows(IllegalStateException.class, () -> manager.createRecognizer(info));
        assertThrows(IllegalStateException.class, () -> manager.getPrivateKeyHint(info));

        SpenRecognizerInfo listed = manager.getInfoList().get(0);
        info.name = listed.name;
        // Same class name and name as the listed entry but a version one higher, so no entry
        // matches.
        info.version = listed.version + 1;
        assertThrows(ClassNotFoundException.class, () -> manager.createRecognizer(info));
        // An unknown class name is refused the same way.
        assertThrows(ClassNotFoundException.class, () -> manager.createRecognizer("a.b.NoRecognizer"));
    }

    @Test
    public void missingArgumentsAreRejected() {
        final SpenRecognizerManager manager = new SpenRecognizerManager(mContext);
        assertThrows(IllegalArgumentException.class, () -> new SpenRecognizerManager(null));
        // The casts pick which createRecognizer overload gets the null.
        assertThrows(IllegalArgumentException.class, () -> manager.createRecognizer((SpenRecognizerInfo) null));
        assertThrows(IllegalArgumentException.class, () -> manager.createRecognizer((String) null));
        assertThrows(IllegalArgumentException.class, () -> manager.destroyRecognizer(null));
    }
}
