package com.samsung.android.sdk.composer;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.writing.ShadowWritingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;

/**
 * Stands in for the composer engine behind SpenComposerView's natives, without drawing: it keeps
 * the document, the focused content, the pan, the centred holder, the category name, the last
 * modified time, the content hint text and the resize handle's visibility of each canvas, and
 * calls the view back as the engine does: a focus move is reported with the content left and the
 * content focused, the cursor goes to the end of a focused content, a pan change reports the
 * scroll, a long press reports itself and asks for the context menu, starting the action mode
 * shows that menu, and a mode change of the context is reported to its views. While a handwriting
 * content has the focus, the touches go to the writing engine's stand-in, which also hears when
 * such a content takes the focus.
 */
@Implements(className = "com.samsung.android.sdk.composer.SpenComposerView")
public class ShadowSpenComposerView extends ShadowView {
    private static class Canvas {
        SpenComposerView view;
        long context;
        SpenContext spenContext;
        SpenSDoc doc;
        SpenContentBase focus;
        float pan;
        int centerIndex;
        float centerRatio;
        float centerUnderLineRatio;
        String categoryName;
        String lastModifiedTime;
        String hintText;
        boolean resizeHandleVisible;
    }

    private static long sLastHandle = 0x2000;
    private static final HashMap<Long, Canvas> sCanvases = new HashMap<>();

    private static void call(SpenComposerView view, String method, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = args[i] instanceof Boolean ? ClassParameter.from(boolean.class, args[i])
                    : ClassParameter.from(int.class, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(view, method, params);
    }

    @Resetter
    public static void reset() {
        sLastHandle = 0x2000;
        sCanvases.clear();
    }

    /** Moves the focus and, when it changed, tells the view the content left and the one focused. */
    private static void moveFocus(Canvas c, SpenContentBase content) {
        SpenContentBase old = c.focus;
        c.focus = content;
        if (old != content) {
            ReflectionHelpers.callInstanceMethod(c.view, "onFocusChanged",
                    ClassParameter.from(SpenContentBase.class, old),
                    ClassParameter.from(SpenContentBase.class, content));
            if (content instanceof SpenContentHandWriting) {
                ShadowWritingManager.onFocus(c.spenContext.getWriting());
            }
        }
    }

    /** The context's mode changed: each view built on it hears of it. */
    public static void onModeChanged(long context, int mode) {
        for (Canvas canvas : sCanvases.values()) {
            if (canvas.context == context && canvas.view != null) {
                call(canvas.view, "onModeChanged", mode);
            }
        }
    }

    @Implementation
    protected static long Native_init() {
        long handle = ++sLastHandle;
        sCanvases.put(handle, new Canvas());
        return handle;
    }

    @Implementation
    protected static boolean Native_construct(long canvas, SpenComposerView composerView, SpenContext spenContext,
            SpenDrawLoop drawLoop) {
        Canvas c = sCanvases.get(canvas);
        if (c == null || composerView == null || spenContext == null) {
            return false;
        }
        c.view = composerView;
        c.context = ReflectionHelpers.<Long>getField(spenContext, "nativeContext");
        c.spenContext = spenContext;
        return true;
    }

    @Implementation
    protected static void Native_finalize(long canvas) {
        sCanvases.remove(canvas);
    }

    @Implementation
    protected static boolean Native_setDocument(long canvas, SpenSDoc doc) {
        Canvas c = sCanvases.get(canvas);
        c.doc = doc;
        c.focus = null;
        return true;
    }

    /**
     * Puts the cursor at the end of the content and centres its holder on screen.
     */
    @Implementation
    protected static void Native_setFocus(long canvas, SpenContentBase content) {
        Canvas c = sCanvases.get(canvas);
        moveFocus(c, content);
        if (content == null || c.doc == null) {
            return;
        }
        int index = content.equals(c.doc.getTitle()) ? -1 : c.doc.getContentIndex(content);
        if (index < -1) {
            return;
        }
        c.centerIndex = index;
        c.centerRatio = 0.5f;
        c.centerUnderLineRatio = 0.5f;
        int pos = content.getLength();
        call(c.view, "onCursorChanged", index, pos, index, pos);
    }

    @Implementation
    protected static SpenContentBase Native_getFocusItem(long canvas) {
        return sCanvases.get(canvas).focus;
    }

    @Implementation
    protected static void Native_clearFocus(long canvas) {
        moveFocus(sCanvases.get(canvas), null);
    }

    @Implementation
    protected static boolean Native_setCategoryName(long canvas, String categoryName) {
        sCanvases.get(canvas).categoryName = categoryName;
        return true;
    }

    @Implementation
    protected static boolean Native_setLastModifiedTime(long canvas, String modifiedTime) {
        sCanvases.get(canvas).lastModifiedTime = modifiedTime;
        return true;
    }

    @Implementation
    protected static boolean Native_setContentHintTextString(long canvas, String hintText) {
        sCanvases.get(canvas).hintText = hintText;
        return true;
    }

    @Implementation
    protected static void Native_setResizeHandleVisible(long canvas, boolean isVisible) {
        sCanvases.get(canvas).resizeHandleVisible = isVisible;
    }

    @Implementation
    protected static boolean Native_isResizeHandleVisible(long canvas) {
        return sCanvases.get(canvas).resizeHandleVisible;
    }

    @Implementation
    protected static float Native_getPan(long canvas) {
        return sCanvases.get(canvas).pan;
    }

    /**
     * Scrolls to y (not above the top) and reports it with a page one screen longer than y.
     */
    @Implementation
    protected static boolean Native_setPan(long canvas, float y) {
        Canvas c = sCanvases.get(canvas);
        c.pan = Math.max(0, y);
        call(c.view, "onScrollChanged", (int) c.pan, (int) c.pan + c.view.getHeight());
        return true;
    }

    @Implementation
    protected static boolean Native_onScroll(long canvas, MotionEvent e1, int toolType1, MotionEvent e2,
            int toolType2, float distanceX, float distanceY) {
        return Native_setPan(canvas, sCanvases.get(canvas).pan + distanceY);
    }

    /** The writing engine takes the touches while a handwriting content has the focus. */
    @Implementation
    protected static boolean Native_onTouch(long canvas, MotionEvent event, int toolType) {
        Canvas c = sCanvases.get(canvas);
        return c.focus instanceof SpenContentHandWriting
                && ShadowWritingManager.onTouch(c.spenContext.getWriting(), event);
    }

    @Implementation
    protected static boolean Native_onLongPress(long canvas, MotionEvent event, int toolType) {
        Canvas c = sCanvases.get(canvas);
        call(c.view, "onItemLongPressed");
        call(c.view, "onShowMenu", true);
        return true;
    }

    @Implementation
    protected static boolean Native_onContextMenuCreated(long canvas) {
        call(sCanvases.get(canvas).view, "onShowMenu", true);
        return true;
    }

    /** The menu stands over the whole view. */
    @Implementation
    protected static RectF Native_getContextMenuRect(long canvas) {
        SpenComposerView view = sCanvases.get(canvas).view;
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }

    @Implementation
    protected static void Native_setCenterHolder(long canvas, int centerIndex, float centerVerticalRatio,
            float centerVerticalUnderLineRatio) {
        Canvas c = sCanvases.get(canvas);
        c.centerIndex = centerIndex;
        c.centerRatio = centerVerticalRatio;
        c.centerUnderLineRatio = centerVerticalUnderLineRatio;
    }

    @Implementation
    protected static int Native_getCenterIndex(long canvas) {
        return sCanvases.get(canvas).centerIndex;
    }

    @Implementation
    protected static float Native_getCenterVerticalRatio(long canvas) {
        return sCanvases.get(canvas).centerRatio;
    }

    @Implementation
    protected static float Native_getCenterVerticalUnderLineRatio(long canvas) {
        return sCanvases.get(canvas).centerUnderLineRatio;
    }
}
