package com.samsung.android.sdk.composer.writing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;

/**
 * Stands in for the composer engine's handwriting side behind WritingManager's natives: keeps
 * each writing handle's action (2 pen, 4 eraser, 6 selection), the action of each tool type,
 * pen-only mode and whether the easy writing pad is open, so modes set are read back.
 */
@Implements(className = "com.samsung.android.sdk.composer.writing.WritingManager")
public class ShadowWritingManager {
    private static final int ACTION_PEN = 2;
    private static final HashMap<Long, Integer> sActions = new HashMap<>();
    private static final HashMap<String, Integer> sToolTypeActions = new HashMap<>();
    private static final HashMap<Long, Boolean> sPenOnly = new HashMap<>();
    private static final HashMap<Long, Boolean> sEasyWritingPadOpen = new HashMap<>();

    @Resetter
    public static void reset() {
        sActions.clear();
        sToolTypeActions.clear();
        sPenOnly.clear();
        sEasyWritingPadOpen.clear();
    }

    @Implementation
    protected static void Native_setAction(long handler, int action) {
        sActions.put(handler, action);
    }

    @Implementation
    protected static int Native_getAction(long handler) {
        Integer action = sActions.get(handler);
        return action == null ? ACTION_PEN : action;
    }

    @Implementation
    protected static void Native_setToolTypeAction(long handler, int toolType, int action) {
        sToolTypeActions.put(handler + ":" + toolType, action);
    }

    @Implementation
    protected static int Native_getToolTypeAction(long handler, int toolType) {
        Integer action = sToolTypeActions.get(handler + ":" + toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static void Native_setPenOnlyMode(long handler, boolean enable) {
        sPenOnly.put(handler, enable);
    }

    @Implementation
    protected static boolean Native_isPenOnlyMode(long handler) {
        return Boolean.TRUE.equals(sPenOnly.get(handler));
    }

    @Implementation
    protected static void Native_setEasyWritingPadEnabled(long handler, boolean enable) {
        sEasyWritingPadOpen.put(handler, enable);
    }

    @Implementation
    protected static boolean Native_isEasyWritingPadEnabled(long handler) {
        return Boolean.TRUE.equals(sEasyWritingPadOpen.get(handler));
    }

    @Implementation
    protected static void Native_finalize(long handler) {
        sActions.remove(handler);
        sPenOnly.remove(handler);
        sEasyWritingPadOpen.remove(handler);
    }
}
