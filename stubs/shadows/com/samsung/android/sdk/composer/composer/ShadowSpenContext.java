package com.samsung.android.sdk.composer.composer;

import com.samsung.android.sdk.composer.ShadowSpenComposerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;

/**
 * Stands in for the composer engine's context behind SpenContext's natives: hands out a context
 * and a writing handle, keeps the mode, which it reports to the composer views built on the
 * context, and whether animated GIFs and the PDF detail view are enabled. A new context starts in
 * view mode with both off.
 */
@Implements(className = "com.samsung.android.sdk.composer.composer.SpenContext")
public class ShadowSpenContext {
    private static final int MODE_VIEW = 1;
    private static long sLastHandle = 0x1000;
    private static final HashMap<Long, Integer> sModes = new HashMap<>();
    private static final HashMap<Long, Boolean> sAGifEnabled = new HashMap<>();
    private static final HashMap<Long, Boolean> sPdfViewEnabled = new HashMap<>();

    @Resetter
    public static void reset() {
        sLastHandle = 0x1000;
        sModes.clear();
        sAGifEnabled.clear();
        sPdfViewEnabled.clear();
    }

    @Implementation
    protected static long Native_init(SpenContext spenContext, int screenWidth, int screenHeight, float density) {
        long handle = ++sLastHandle;
        sModes.put(handle, MODE_VIEW);
        return handle;
    }

    @Implementation
    protected static long Native_writingInit(long nativeContext, android.content.Context context) {
        return nativeContext + 0x100000;
    }

    @Implementation
    protected static void Native_setMode(long nativeContext, int mode) {
        Integer old = sModes.put(nativeContext, mode);
        if (old == null || old != mode) {
            ShadowSpenComposerView.onModeChanged(nativeContext, mode);
        }
    }

    @Implementation
    protected static int Native_getMode(long nativeContext) {
        Integer mode = sModes.get(nativeContext);
        return mode == null ? 0 : mode;
    }

    @Implementation
    protected static void Native_setAGifEnabled(long nativeContext, boolean isAGifEnabled) {
        sAGifEnabled.put(nativeContext, isAGifEnabled);
    }

    @Implementation
    protected static boolean Native_isAGifEnabled(long nativeContext) {
        return Boolean.TRUE.equals(sAGifEnabled.get(nativeContext));
    }

    @Implementation
    protected static void Native_setPdfViewEnabled(long nativeContext, boolean isPdfViewEnabled) {
        sPdfViewEnabled.put(nativeContext, isPdfViewEnabled);
    }

    @Implementation
    protected static boolean Native_isPdfViewEnabled(long nativeContext) {
        return Boolean.TRUE.equals(sPdfViewEnabled.get(nativeContext));
    }

    @Implementation
    protected static void Native_finalize(long nativeContext) {
        sModes.remove(nativeContext);
        sAGifEnabled.remove(nativeContext);
        sPdfViewEnabled.remove(nativeContext);
    }
}
