/*
 * Runs every test on three 400 x 400 SpenSurfaceViews that differ only in backend: GL as the
 * constructor picks it, then Hwui and Infinity swapped into mSpenInView. Tests loop over mViews,
 * so each assertion must hold on all three. page() builds pages. draw() sends a stylus stroke
 * point by point. idle() moves the main looper clock on so animations, page turns and replays can
 * finish. mDragListener and replay listeners write to mLog, and tests that read mLog clear it
 * first because it outlives each loop pass. The recognition test also sleeps in real time, since
 * its work starts on a timer thread.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenSurfaceViewTest {
    private Activity mActivity;
    private FrameLayout mParent;
    /**
     * Callback trace shared by the listeners, for example "release1 finish1 ".
     */
    private final StringBuilder mLog = new StringBuilder();
    private final List<SpenSurfaceView> mViews = new ArrayList<SpenSurfaceView>();

    /** The view over GL, as it comes on a host without hardware canvas, and over the other two. */
    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mParent = new FrameLayout(mActivity);
        mActivity.setContentView(mParent);
        for (int i = 0; i < 3; i++) {
            SpenSurfaceView view = new SpenSurfaceView(mActivity);
            // A freshly built view always starts on GL here, which is why the other two backends
            // must be swapped in.
            assertTrue(view.mSpenInView instanceof SpenGLInView);
            if (i > 0) {
                // The GL backend is closed before it is replaced. Index 1 then gets Hwui and index
                // 2 gets Infinity.
                view.mSpenInView.close();
                view.mSpenInView = (i == 1) ? new SpenHwuiInView(mActivity, view) : new SpenInfinityInView(mActivity, view);
            }
            mParent.addView(view, new FrameLayout.LayoutParams(400, 400));
            // A forced layout gives each view its 400 x 400 size before any page is set.
            view.layout(0, 0, 400, 400);
            mViews.add(view);
        }
    }

    /**
     * Pages are always 400 high. Only the width varies, and it tells pages apart in the drag
     * tests. Each page holds the given number of empty "pen" strokes.
     */
    private static SpenPageDoc page(int width, int strokes) {
        SpenPageDoc page = new SpenNoteDoc(width, 400).appendPage();
        page.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < strokes; i++) {
            page.appendObject(new SpenObjectStroke("pen"));
        }
        return page;
    }

    private void idle() {
        // Advances the looper's clock by two seconds and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Draws with the stylus through the points {x0, y0, x1, y1, ...}. */
    private static void draw(SpenSurfaceView view, float... xy) {
        long down = SystemClock.uptimeMillis();
        int pen = MotionEvent.TOOL_TYPE_STYLUS;
        // Index of the last x. draw(view, 50, 200, 200, 200, 350, 200) gives last = 4, so the
        // stroke is down at (50, 200), move at (200, 200) and up at (350, 200).
        int last = xy.length - 2;
        view.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_DOWN, xy[0], xy[1], pen));
        for (int i = 2; i < last; i += 2) {
            view.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], pen));
        }
        view.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_UP, xy[last], xy[last + 1], pen));
    }

    /**
     * Logs only release and finish, each with its direction; drags in progress are ignored.
     */
    private final SpenPageDragListener mDragListener = new SpenPageDragListener() {
        public void onDrag() {
        }
        public void onRelease(int direction) {
            mLog.append("release").append(direction).append(' ');
        }

        public void onFinish(int direction) {
            mLog.append("finish").append(direction).append(' ');
        }
    };

    @Test
    public void pageAndSettingsReadBack() {
        for (SpenSurfaceView view : mViews) {
            final SpenPageDoc page = page(400, 0);
            final SpenPageDoc[] completed = new SpenPageDoc[1];
            view.setSetPageDocListener(new SpenSetPageDocListener() {
                public void onCompleted(SpenPageDoc pageDoc) {
                    completed[0] = pageDoc;
                }
            });
            assertTrue(view.setPageDoc(page, true));
            // The completion listener has already run by the time setPageDoc returns.
            assertSame(page, completed[0]);

            SpenSettingPenInfo pen = new SpenSettingPenInfo();
            pen.color = Color.RED;
            pen.size = 6;
            pen.advancedSetting = "soft";
            view.setPenSettingInfo(pen);
            SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
            eraser.size = 42;
            eraser.type = 1;
            view.setEraserSettingInfo(eraser);
            SpenSettingShapeInfo shape = new SpenSettingShapeInfo();
            shape.lineSize = 3;
            shape.lineColor = Color.BLUE;
            shape.isStroke = false;
            shape.fillColor = Color.GREEN;
            shape.isFillEnabled = true;
            view.setShapeSettingInfo(shape);
            SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
            remover.size = 30;
            view.setRemoverSettingInfo(remover);
            SpenSettingTextInfo text = new SpenSettingTextInfo();
            text.size = 24;
            view.setTextSettingInfo(text);
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 3);

            assertEquals(Color.RED, view.getPenSettingInfo().color);
            assertEquals(6, view.getPenSettingInfo().size, 0);
            assertEquals("soft", view.getPenSettingInfo().advancedSetting);
            assertEquals(42, view.getEraserSettingInfo().size, 0);
            assertEquals(1, view.getEraserSettingInfo().type);
            shape = view.getShapeSettingInfo();
            assertEquals(3, shape.lineSize, 0);
            assertEquals(Color.BLUE, shape.lineColor);
            assertFalse(shape.isStroke);
            assertEquals(Color.GREEN, shape.fillColor);
            assertTrue(shape.isFillEnabled);
            assertEquals(30, view.getRemoverSettingInfo().size, 0);
            assertEquals(24, view.getTextSettingInfo().size, 0);
            assertEquals(3, view.getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER));
        }
    }

    @Test
    public void zoomAndPanStayWithinLimits() {
        for (SpenSurfaceView view : mViews) {
            view.setPageDoc(page(400, 0), true);
            final float[] zoom = new float[2];
            view.setZoomListener(new SpenZoomListener() {
                public void onZoom(float deltaX, float deltaY, float ratio) {
                    zoom[0] = deltaY;
                    zoom[1] = ratio;
                }
            });
            assertTrue(view.setMaxZoomRatio(2));
            // A minimum of 3 is refused because it is above the maximum of 2. The request for 5 is
            // then clamped to 2.
            assertFalse(view.setMinZoomRatio(3));
            view.setZoom(0, 0, 5);
            assertEquals(2, view.getZoomRatio(), 0);

            // at ratio 2 a 400 wide view shows 200 of the page, so the pan goes from 0 to 200
            view.setPan(new PointF(150, 500));
            assertEquals(new PointF(150, 200), view.getPan());
            // The zoom listener reports the clamped pan y of 200 as deltaY, together with ratio 2.
            assertEquals(200, zoom[0], 0);
            assertEquals(2, zoom[1], 0);
            view.setPan(new PointF(-10, 0));
            assertEquals(0, view.getPan().x, 0);
        }
    }

    @Test
    public void pageDragTurnsToTheNeighbour() {
        for (SpenSurfaceView view : mViews) {
            mLog.setLength(0);
            view.setPageDragListener(mDragListener);
            // The previous page is 300 wide, the current one 400 and the next one 500, so
            // getCanvasWidth shows which page ends up current.
            assertTrue(view.setPageDocDrag(page(300, 0), page(400, 0), page(500, 0), false));
            // No new page is given and the turn goes right. After the animation, the log shows
            // direction 1 and the 500 wide next page is current.
            assertTrue(view.setPageDocDrag(null, SpenGLInView.PAGE_TRANSITION_EFFECT_RIGHT));
            idle();
            assertEquals("release1 finish1 ", mLog.toString());
            assertEquals(500, view.getCanvasWidth());
        }
    }

    @Test
    public void replayReportsEachObject() {
        for (SpenSurfaceView view : mViews) {
            mLog.setLength(0);
            view.setPageDoc(page(400, 2), true);
            view.setReplayListener(new SpenReplayListener() {
                public void onProgressChanged(int progress, int id) {
                    mLog.append(progress).append(' ');
                }
                public void onCompleted() {
                    mLog.append("completed");
                }
            });
            view.startReplay();
            // Replay is already playing when startReplay returns; the objects are reported only as
            // the looper runs.
            assertEquals(SpenGLInView.REPLAY_STATE_PLAYING, view.getReplayState());
            idle();
            // With two objects, progress is reported after each one as a percentage, 50 and then
            // 100, before completion.
            assertEquals("50 100 completed", mLog.toString());
            assertEquals(SpenGLInView.REPLAY_STATE_STOPPED, view.getReplayState());
        }
    }

    @Test
    public void captureHasThePageSizeAndItsLayers() {
        for (SpenSurfaceView view : mViews) {
            view.setPageDoc(page(400, 0), true);
            // Scale 0.5 on a 400 wide page gives 200. Pixel (100, 100) is page point (200, 200),
            // which shows the white background.
            Bitmap page = view.capturePage(0.5f);
            assertEquals(200, page.getWidth());
            assertEquals(Color.WHITE, page.getPixel(100, 100));
            // without the background colour layer the page stays transparent
            assertEquals(0, view.capturePage(0.5f, SpenGLInView.CAPTURE_STROKE).getPixel(100, 100));
            // captureCurrentView follows the view's own size, 400 high.
            assertEquals(400, view.captureCurrentView(true).getHeight());
        }
    }

    @Test
    public void animatedPageChangeTakesTheNewPageSize() {
        // Index 2 holds the Infinity backend.
        SpenSurfaceView view = mViews.get(2);
        view.setPageDoc(page(400, 0), true);
        // The new page is 300 wide, so a capture at 0.5 gives 150.
        assertTrue(view.mSpenInView.setPageDoc(page(300, 0), 1, 0, 0));
        assertEquals(150, view.capturePage(0.5f).getWidth());
    }

    @Test
    public void closeReleasesTheBackend() {
        // counted from here, as the engines of earlier tests' views stay (Robolectric runs no
        // resetter of a shadow listed in robolectric.properties)
        int engines = InViewEngine.count();
        for (SpenSurfaceView view : mViews) {
            view.close();
        }
        // a hardware canvas backend still attached waits for its view to leave the window
        assertEquals(engines - 1, InViewEngine.count());
        mParent.removeAllViews();
        idle();
        assertEquals(engines - 3, InViewEngine.count());
        for (SpenSurfaceView view : mViews) {
            // Every closed view reports zoom ratio 0, whichever backend it had.
            assertEquals(0, view.getZoomRatio(), 0);
        }
    }

    @Test
    public void replayRefusesWhatItsStateForbids() {
        for (SpenSurfaceView view : mViews) {
            view.setPageDoc(page(400, 2), true);
            // Pausing before playing is refused. Position 2 is out of range on a two-object page,
            // while 1 is accepted.
            assertThrows(IllegalStateException.class, view::pauseReplay);
            assertThrows(IllegalArgumentException.class, () -> view.setReplayPosition(2));
            view.setReplayPosition(1);
            view.startReplay();
            view.pauseReplay();
            idle();
            // A pause straight after start holds through two seconds of looper time.
            assertEquals(SpenGLInView.REPLAY_STATE_PAUSED, view.getReplayState());
            // Starting again while paused is refused; only resumeReplay continues.
            assertThrows(IllegalStateException.class, view::startReplay);
            view.resumeReplay();
            idle();
            // The resumed replay runs to the end and stops.
            assertEquals(SpenGLInView.REPLAY_STATE_STOPPED, view.getReplayState());
        }
    }

    @Test
    public void pageDragRules() {
        for (SpenSurfaceView view : mViews) {
            mLog.setLength(0);
            // no drag without a listener, nor a turn towards a missing neighbour
            assertFalse(view.setPageDocDrag(null, page(400, 0), page(500, 0), false));
            view.setPageDragListener(mDragListener);
            assertTrue(view.setPageDocDrag(null, page(400, 0), page(500, 0), false));
            // Turning left has no previous page here, so it is refused.
            assertFalse(view.setPageDocDrag(null, SpenGLInView.PAGE_TRANSITION_EFFECT_LEFT));
            // a page zoomed wider than the view turns at once, without the animation
            view.setZoom(0, 0, 2);
            assertTrue(view.setPageDocDrag(null, SpenGLInView.PAGE_TRANSITION_EFFECT_RIGHT));
            // The log is full without idle(), so this turn completed inside the call.
            assertEquals("release1 finish1 ", mLog.toString());
            assertEquals(500, view.getCanvasWidth());
        }
    }

    @Test
    public void penDragAddsStrokeThatCaptureShows() {
        for (SpenSurfaceView view : mViews) {
            SpenPageDoc page = page(400, 0);
            view.setPageDoc(page, true);
            SpenSettingPenInfo pen = new SpenSettingPenInfo();
            pen.color = Color.RED;
            pen.size = 6;
            view.setPenSettingInfo(pen);
            // Three points give one down, one move and one up, and the stroke keeps all three
            // points.
            draw(view, 50, 200, 200, 200, 350, 200);

            assertEquals(1, page.getObjectCount(true));
            assertEquals(3, ((SpenObjectStroke) page.getObject(0)).getPoints().length);
            // At scale 0.5, pixel (100, 100) is page point (200, 200), the middle of the red line
            // at y 200.
            assertEquals(Color.RED, view.capturePage(0.5f).getPixel(100, 100));
        }
    }

    @Test
    public void aBoxDrawnWithTheRecognitionActionEndsAsOneShape() throws InterruptedException {
        for (SpenSurfaceView view : mViews) {
            SpenPageDoc page = page(400, 0);
            view.setPageDoc(page, true);
            // Action 8 on the stylus; the comment below shows it recognises shapes.
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS, 8);
            // A roughly square outline from 100 to 300 with small wobbles, ending near its start
            // at (100, 106).
            draw(view, 100, 100, 200, 102, 300, 100, 298, 200, 300, 300, 200, 298, 100, 300, 102, 200, 100, 106);
            // Nothing is added to the page while the recognition waits for its timer.
            assertEquals(0, page.getObjectCount(true));

            // the recognition starts on a timer thread 600 ms after the pen lifts, then morphs
            for (int i = 0; i < 50 && page.getObjectCount(true) == 0; i++) {
                Thread.sleep(100);
                idle();
            }
            assertEquals(1, page.getObjectCount(true));
            SpenObjectBase shape = page.getObject(0);
            assertEquals(SpenObjectBase.TYPE_SHAPE, shape.getType());
            // The recognised shape snaps to the exact square, with the wobbles gone.
            assertEquals(new RectF(100, 100, 300, 300), shape.getRect());
        }
    }
}
