package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native canvas behind SpenGLInView, SpenHwuiInView and SpenInfinityInView, for
 * their shadows: it keeps the pen, eraser, remover, selection and shape settings and the tool
 * actions it is given, the page and the neighbours cached for a page drag, and the zoom (1 to 3
 * unless set otherwise) and pan, kept within their limits and reported through the view's onZoom.
 * With the pen (2) or recognition (8) action, a touch drag makes a stroke of the touched points in
 * the pen's settings and appends it to the page, or, while a temporary stroke is started, keeps it
 * among the temporary strokes until it is stopped. A replay runs on the main looper through the
 * page's objects, telling the view of each one. A page capture paints the page's strokes, over its
 * background colour and image where the layers asked for take them; a view capture fills the
 * background colour. It draws nothing else.
 */
final class InViewEngine {
    private static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    private static final int ACTION_PEN = 2;
    private static final int ACTION_RECOGNITION = 8;
    private static final int E_OUT_OF_RANGE = 3;
    private static final int E_INVALID_STATE = 8;
    private static final int REPLAY_STOPPED = 0;
    private static final int REPLAY_PLAYING = 1;
    private static final int REPLAY_PAUSED = 2;

    private static final Map<Long, InViewEngine> sEngines = new HashMap<Long, InViewEngine>();
    private static long sLastHandle = 0;

    Object view;
    SpenPageDoc page;
    SpenPageDoc prevPage;
    SpenPageDoc nextPage;
    final SpenSettingPenInfo pen = new SpenSettingPenInfo();
    float eraserSize = new SpenSettingEraserInfo().size;
    int eraserType = new SpenSettingEraserInfo().type;
    int removerType = new SpenSettingRemoverInfo().type;
    float removerSize = new SpenSettingRemoverInfo().size;
    int selectionType;
    final SpenSettingShapeInfo shape = new SpenSettingShapeInfo();
    final Map<Integer, Integer> actions = new HashMap<Integer, Integer>();
    final EngineZoom zoom = new EngineZoom(this::zoomChanged);
    int replayState = REPLAY_STOPPED;
    int replayPosition;
    ArrayList<PointF> touchPoints;
    ArrayList<SpenObjectStroke> temporaryStrokes;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private InViewEngine() {
        actions.put(MotionEvent.TOOL_TYPE_FINGER, 1);
        actions.put(MotionEvent.TOOL_TYPE_STYLUS, 2);
        actions.put(MotionEvent.TOOL_TYPE_MOUSE, 2);
        actions.put(MotionEvent.TOOL_TYPE_ERASER, 3);
    }

    static long init() {
        sEngines.put(++sLastHandle, new InViewEngine());
        return sLastHandle;
    }

    static InViewEngine get(long handle) {
        return sEngines.get(handle);
    }

    static boolean construct(long handle, Object view) {
        get(handle).view = view;
        return true;
    }

    static void release(long handle) {
        InViewEngine engine = sEngines.remove(handle);
        if (engine != null) {
            engine.mHandler.removeCallbacksAndMessages(null);
        }
    }

    static void reset() {
        sEngines.clear();
    }

    /** The engine count, for tests to see a close release its engine. */
    static int count() {
        return sEngines.size();
    }

    private void call(String method, ClassParameter<?>... parameters) {
        if (view != null) {
            ReflectionHelpers.callInstanceMethod(view, method, parameters);
        }
    }

    /** Shows a page at pan 0 and tells the view once it is set. */
    boolean setPageDoc(SpenPageDoc pageDoc) {
        page = pageDoc;
        zoom.deltaX = 0;
        zoom.deltaY = 0;
        if (pageDoc != null) {
            zoomChanged();
            call("onPageDocCompleted", ClassParameter.from(int.class, 0));
        }
        return true;
    }

    /** Caches the neighbours and tells the view, through its flag, that the drag may start. */
    void setPageDocDrag(SpenPageDoc prev, SpenPageDoc next) {
        prevPage = prev;
        nextPage = next;
        ReflectionHelpers.setField(view, "mIsDrawingCachePageDocCompleted", true);
    }

    /** Turns to the cached neighbour (0 left, 1 right), rotating the three pages as the view does. */
    void loadCachePageDoc(int direction) {
        SpenPageDoc current = page;
        if (direction == 0) {
            page = prevPage;
            prevPage = nextPage;
            nextPage = current;
        } else {
            page = nextPage;
            nextPage = prevPage;
            prevPage = current;
        }
        zoom.deltaX = 0;
        zoom.deltaY = 0;
    }

    void zoomChanged() {
        zoom.changed(view, page == null ? 0 : page.getWidth(), page == null ? 0 : page.getHeight());
    }

    /** Takes the touch, in view coordinates, to the page as a stroke with the pen or recognition action. */
    boolean onTouch(MotionEvent event, int toolType) {
        Integer toolAction = actions.get(toolType);
        if (toolAction == null || (toolAction != ACTION_PEN && toolAction != ACTION_RECOGNITION)) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchPoints = new ArrayList<PointF>();
        }
        if (touchPoints == null) {
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            touchPoints = null;
            return true;
        }
        zoom.addTouchPoints(touchPoints, event, 0, 0);
        if (action == MotionEvent.ACTION_UP) {
            SpenObjectStroke stroke = PageStrokes.stroke(pen, touchPoints);
            if (temporaryStrokes != null) {
                temporaryStrokes.add(stroke);
            } else if (page != null) {
                page.appendObject(stroke);
            }
            touchPoints = null;
        }
        return true;
    }

    /** Keeps the strokes drawn from now on, and those already kept, off the page. */
    void startTemporaryStroke() {
        if (temporaryStrokes == null) {
            temporaryStrokes = new ArrayList<SpenObjectStroke>();
        }
    }

    void getTemporaryStroke(ArrayList<SpenObjectStroke> list) {
        if (temporaryStrokes != null) {
            list.addAll(temporaryStrokes);
        }
    }

    /**
     * The capture commands (2, 6, 9, 11) fill the bitmap handed first. The page captures (6, 9)
     * paint the page's strokes, over its background colour and image unless 6 (transparent) or
     * 9's layer flag leaves out the colour; the view captures (2, 11) fill the background colour.
     */
    ArrayList<Object> command(int command, ArrayList<Object> list) {
        if (command != 2 && command != 6 && command != 9 && command != 11) {
            return null;
        }
        Object target = list.get(0);
        Bitmap bitmap = target instanceof Bitmap ? (Bitmap) target
                : (Bitmap) ReflectionHelpers.getField(target, "bitmap");
        boolean background = command != 6
                && (command != 9 || ((Integer) list.get(1) & CAPTURE_BACKGROUND_COLOR) != 0);
        if (page != null && (command == 6 || command == 9)) {
            PageStrokes.paint(new Canvas(bitmap), page, background);
        } else if (page != null && background) {
            bitmap.eraseColor(page.getBackgroundColor());
        }
        return null;
    }

    /** Leaves the error for SpenError.getError() to answer, as a failed engine call does. */
    private static boolean fail(int error) {
        ShadowSpenError.setError(error);
        return false;
    }

    /** Starts from the first object, or from the set position. */
    boolean startReplay() {
        if (page == null || replayState != REPLAY_STOPPED) {
            return fail(E_INVALID_STATE);
        }
        replayState = REPLAY_PLAYING;
        mHandler.post(mReplayStep);
        return true;
    }

    boolean pauseReplay() {
        if (replayState != REPLAY_PLAYING) {
            return fail(E_INVALID_STATE);
        }
        replayState = REPLAY_PAUSED;
        mHandler.removeCallbacks(mReplayStep);
        return true;
    }

    boolean resumeReplay() {
        if (replayState != REPLAY_PAUSED) {
            return fail(E_INVALID_STATE);
        }
        replayState = REPLAY_PLAYING;
        mHandler.post(mReplayStep);
        return true;
    }

    boolean stopReplay() {
        replayState = REPLAY_STOPPED;
        replayPosition = 0;
        mHandler.removeCallbacks(mReplayStep);
        return true;
    }

    boolean setReplayPosition(int position) {
        if (page == null || position < 0 || position >= page.getObjectCount(true)) {
            return fail(E_OUT_OF_RANGE);
        }
        replayPosition = position;
        return true;
    }

    /**
     * Replays one object a step, telling the view the progress in percent and the object's id,
     * then that the replay completed.
     */
    private final Runnable mReplayStep = new Runnable() {
        @Override
        public void run() {
            ArrayList<SpenObjectBase> objects = page.getObjectList(0xffffffff);
            if (replayPosition < objects.size()) {
                SpenObjectBase object = objects.get(replayPosition++);
                call("onProgressChanged", ClassParameter.from(int.class, replayPosition * 100 / objects.size()),
                        ClassParameter.from(int.class, object.getRuntimeHandle()));
                mHandler.post(this);
            } else {
                stopReplay();
                call("onCompleted");
            }
        }
    };
}
