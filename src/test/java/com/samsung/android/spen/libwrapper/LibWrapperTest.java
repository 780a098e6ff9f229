/*
 * Tests the platform wrappers on stock Robolectric Android. The pointer icon test shows that
 * PointerIconWrapper gives the icon to a view's semSetPointerIcon with the stylus tool type when
 * the view has that method, and otherwise sets a plain Android pointer icon. The second test
 * checks that the property and feature wrappers answer from stock Android, and that creating a
 * wrapper without a context throws PlatformException.
 */
package com.samsung.android.spen.libwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;


import com.samsung.android.spen.libwrapper.utils.PlatformException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibWrapperTest {
    /** A view of a device whose platform has the pen's own pointer icon call. */
    public static class PlatformView extends View {
        /**
         * These stay -1 and null until semSetPointerIcon is called, which lets the test tell
         * whether the wrapper used it.
         */
        int mToolType = -1;
        PointerIcon mIcon = null;

        public PlatformView(Context context) {
            super(context);
        }

        public void semSetPointerIcon(int toolType, PointerIcon icon) {
            mToolType = toolType;
            mIcon = icon;
        }
    }

    @Test
    public void aViewWithThePlatformCallGetsThePenIconThereAnyOtherThroughPlainAndroid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PointerIconWrapper wrapper = PointerIconWrapper.create(context);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        PlatformView platformView = new PlatformView(context);
        wrapper.setHoveringSpenIcon(platformView, drawable, new Point(50, 100));
        assertEquals(MotionEvent.TOOL_TYPE_STYLUS, platformView.mToolType);
        assertNotNull(platformView.mIcon);
        // The plain Android icon stays unset, so the platform call was used instead of the
        // standard one, not in addition to it.
        assertNull(platformView.getPointerIcon());

        View view = new View(context);
        wrapper.setHoveringSpenIcon(view, drawable, new Point(50, 100));
        assertEquals(PointerIcon.TYPE_CUSTOM, view.getPointerIcon().getType());
        // A named icon constant replaces the custom bitmap; the cursor constant gives the text
        // pointer type.
        wrapper.setHoveringSpenIcon(context, view, PointerIconWrapper.HOVERING_SPENICON_CURSOR);
        assertEquals(PointerIcon.TYPE_TEXT, view.getPointerIcon().getType());
        // Sets a custom icon again with no hotspot and then removes it, which leaves the view with
        // no pointer icon.
        wrapper.setHoveringSpenIcon(view, drawable, null);
        wrapper.removeHoveringSpenCustomIcon();
        assertNull(view.getPointerIcon());
    }

    @Test
    public void plainAndroidAnswersForTheDevicePlatform() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(String.valueOf(Build.VERSION.SDK_INT),
                SystemPropertiesWrapper.create(context).get("ro.build.version.sdk"));
        // Here the feature lookups return an empty string and the passed default of true.
        assertEquals("", FloatingFeatureWrapper.create(context).getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"));
        assertTrue(CscFeatureWrapper.create(context).getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", true));
        try {
            PointerIconWrapper.create(null);
            fail();
        } catch (PlatformException e) {
            // no context, no wrapper
        }
    }
}
