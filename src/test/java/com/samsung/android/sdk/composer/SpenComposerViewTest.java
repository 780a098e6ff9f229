/*
 * Robolectric tests of SpenComposerView cover typing through its InputConnection, the text limit,
 * saving and restoring state through a Parcel, scrolling, long press, context menus, pen-only mode
 * and view settings. SpenComposerState and SpenContext are also tested on their own. setUp builds
 * a fresh activity whose content is a RelativeLayout, plus a document holding one empty text
 * content, mText, at index 0. Most tests get their view from newView, which lays it out at 480 by
 * 800, sets the document and switches to edit mode. Listener callbacks append strings to mEvents,
 * so a test can check their exact order with one comparison.
 */
package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.SpenWritingControl.CommandType;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpenComposerViewTest {
    private Activity mActivity;
    private RelativeLayout mRoot;
    private SpenSDoc mDoc;
    private SpenContentText mText;
    /**
     * Filled by the listener callbacks of one test; each test starts with it empty, since JUnit
     * makes a new instance per test.
     */
    private final ArrayList<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new RelativeLayout(mActivity);
        mActivity.setContentView(mRoot);
        mDoc = new SpenSDoc(mActivity, new File(mActivity.getFilesDir(), "note.sdoc").getPath(), null, null);
        mText = new SpenContentText();
        // mText starts empty so the typing tests can compare its whole text with what they
        // committed.
        mText.setText("");
        mDoc.appendContent(mText);
    }

    private SpenComposerView newView() {
        SpenComposerView view = new SpenComposerView(mActivity);
        mRoot.addView(view, new RelativeLayout.LayoutParams(480, 800));
        view.setSettingContainer(mRoot);
        // Runs the tasks queued while the view was added, so they are done before setDocument is
        // called.
        ShadowLooper.idleMainLooper();
        assertTrue(view.setDocument(mDoc));
        view.setMode(SpenComposerView.MODE_EDIT);
        return view;
    }

    /**
     * Opens a fresh input connection and commits text with the caret placed after it (new cursor
     * position 1). It then idles the looper so the view's queued updates have run before the test
     * reads anything back.
     */
    private static InputConnection type(SpenComposerView view, String text) {
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        ic.commitText(text, 1);
        ShadowLooper.idleMainLooper();
        return ic;
    }

    @Test
    public void typedTextGoesToTheFocusedText() {
        // This view is built by hand rather than through newView, so the listeners are in place
        // before setDocument and the view can be seen starting in MODE_VIEW.
        SpenComposerView view = new SpenComposerView(mActivity);
        mRoot.addView(view);
        view.setActionListner(new SpenActionListener() {
            @Override
            public void onModeChanged(int mode) {
                mEvents.add("mode " + mode);
            }

            @Override
            public void onTextChanged() {
                mEvents.add("text");
            }
        });
        view.setCursorChangedListener(new SpenCursorChangedListener() {
            @Override
            public void onChanged() {
                mEvents.add("cursor");
            }
        });
        assertTrue(view.setDocument(mDoc));
        assertEquals(SpenComposerView.MODE_VIEW, view.getMode());
        view.setMode(SpenComposerView.MODE_EDIT);
        assertEquals(SpenComposerView.MODE_EDIT, view.getMode());

        view.setFocus(mText);
        InputConnection ic = type(view, "hello");
        ic.commitText(" world", 1);

        assertEquals("hello world", ic.getTextBeforeCursor(100, 0).toString());
        assertEquals("hello world", mText.getText());
        // The expected order is one mode event carrying 2 from setMode(MODE_EDIT), one cursor
        // event from setFocus, then one text event for each of the two commits.
        assertEquals("[mode 2, cursor, text, text]", mEvents.toString());
    }

    @Test
    public void theInputFilterKeepsToTheTextLimit() {
        // With a limit of 8 characters, the 11 of "hello world" are cut to "hello wo".
        mDoc.setTextMaxCount(8);
        SpenComposerView view = newView();
        view.setFocus(mText);
        InputConnection ic = type(view, "hello world");
        assertEquals("hello wo", ic.getTextBeforeCursor(100, 0).toString());
        assertEquals("Maximum number of characters (30000) reached", ShadowToast.getTextOfLatestToast());

        // an emoji that does not fit whole is not put in half
        ic.deleteSurroundingText(2, 0);
        // After the delete the text is "hello " (6 characters). "x" plus the two-char surrogate
        // pair would make 9, so only "x" fits and the pair is dropped whole, giving 7.
        ic.commitText("x\uD83D\uDE00", 1);
        assertEquals("hello x", ic.getTextBeforeCursor(100, 0).toString());
    }

    @Test
    public void aNewViewTakesBackTheSavedState() throws Exception {
        SpenContentText second = new SpenContentText();
        second.setText("second");
        // The second content sits at index 1, which the restored state must report as its centre.
        mDoc.appendContent(second);
        SpenComposerView view = newView();
        view.setFocus(second);
        view.getWritingControl().command(SpenWritingControl.CommandType.setEraserMode, null);
        view.getWritingControl().command(SpenWritingControl.CommandType.openPenSetting, null);
        // Writing the state into a Parcel and reading it back through CREATOR means the restored
        // view gets only what survives parceling.
        Parcel parcel = Parcel.obtain();
        view.saveState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SpenComposerState state = SpenComposerState.CREATOR.createFromParcel(parcel);
        view.close();

        SpenComposerView restored = newView();
        restored.restoreState(state);
        SpenComposerState again = restored.saveState();
        // The centre is the focused second content at index 1, with ratio 0.5.
        assertEquals(1, again.mCenterIndex);
        assertEquals(0.5f, again.mCenterVerticalRatio, 0f);
        SpenWritingControl control = restored.getWritingControl();
        assertEquals(true, control.command(SpenWritingControl.CommandType.isEraserMode, null));
        assertEquals(true, control.command(SpenWritingControl.CommandType.isPenSettingOpened, null));
        // The whole writing state list must survive the round trip, not only the eraser mode and
        // open pen setting checked above.
        assertEquals(state.mWritingState, again.mWritingState);
    }

    @Test
    public void scrollingLongPressAndTheContextMenuReport() {
        SpenComposerView view = newView();
        view.setScrollListener(new SpenScrollListener() {
            @Override
            public boolean onScrollChanged(int y) {
                mEvents.add("scroll " + y);
                return true;
            }
        });
        view.setItemLongPressListener(new SpenItemLongPressListener() {
            @Override
            public void onEmptyTextAreaLongPressed() {
                mEvents.add("long press");
            }
        });
        view.setContextMenuListener(new SpenContextMenuListener() {
            @Override
            public boolean onCreateActionMode(Object mode, Menu menu) {
                assertNotNull(menu);
                mEvents.add("menu");
                return true;
            }
        });

        // setPan(300) is the first scroll reported, as "scroll 300".
        assertTrue(view.setPan(300));
        assertEquals(300f, view.getPan(), 0f);
        // a drag of 100 px upwards scrolls on by 100
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // The moves from y 500 to 450 to 400 each scroll by 50, giving the reports 350 and 400 and
        // a final pan of 400.
        view.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 450, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(400f, view.getPan(), 0f);

        // held still, a touch on the clickable view becomes a long press that asks for the menu
        view.setClickable(true);
        down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Advancing the looper past the long-press timeout with no move in between lets the
        // pending long press fire before ACTION_UP.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 500, 0));
        // Runs whatever is still queued before the events are compared.
        ShadowLooper.idleMainLooper();

        // No scroll event follows the hold, since the touch never moved.
        assertEquals("[scroll 300, scroll 350, scroll 400, long press, menu]", mEvents.toString());
    }

    @Test
    public void theContextMenuOfAFocusedHandwritingGoesToTheWritingListener() throws Exception {
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        mDoc.appendContent(handWriting);
        SpenComposerView view = newView();
        view.getWritingControl().setWritingControlListener(new SpenWritingControlListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu) {
                mEvents.add("writing menu");
            }
        });
        view.setContextMenuListener(new SpenContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu) {
                mEvents.add("composer menu");
            }
        });

        // While the handwriting is focused, the menu goes to the writing control's listener. A
        // focused text, or a focus cleared after the handwriting was focused, sends it to the
        // composer's listener.
        view.setFocus(handWriting);
        view.showContextMenu();
        view.setFocus(mText);
        view.showContextMenu();
        view.setFocus(handWriting);
        view.clearFocus();
        view.showContextMenu();

        assertEquals("[writing menu, composer menu, composer menu]", mEvents.toString());
    }

    @Test
    public void penOnlyModeAndTheEasyWritingPadReadBack() {
        SpenComposerView view = newView();
        SpenWritingControl control = view.getWritingControl();
        // Pen-only mode starts off in a new view.
        assertFalse(view.isSpenOnlyMode());
        view.setSpenOnlyMode(true);
        assertTrue(view.isSpenOnlyMode());

        control.command(CommandType.openPenSetting, null);
        control.command(CommandType.openEasyWritingPad, null);
        assertEquals(true, control.command(CommandType.isEasyWritingPadOpened, null));
        // the open pad is saved in place of the open pen setting (6 for the pad, 1 for the pen setting)
        assertEquals(6, (int) view.saveState().mWritingState.get(0));
        // Closing the pad brings the open pen setting back as the saved first entry.
        control.command(CommandType.closeEasyWritingPad, null);
        assertEquals(false, control.command(CommandType.isEasyWritingPadOpened, null));
        assertEquals(1, (int) view.saveState().mWritingState.get(0));
    }

    @Test
    public void theViewsSettingsReadBack() {
        SpenComposerView view = newView();
        // Each text setter returns true when the view takes the value. The AGIF, PDF detail and
        // resize handle flags are read back after being set, and the handle again after being
        // turned off.
        assertTrue(view.setCategoryName("Ideas"));
        assertTrue(view.setContentHintText("Write here"));
        assertTrue(view.setLastModifiedTime("12:30"));
        view.setAGifEnabled(true);
        view.setPdfDetailViewEnabled(true);
        view.setResizeHandleVisible(true);
        assertTrue(view.isAGifEnabled());
        assertTrue(view.isPdfDetailViewEnabled());
        assertTrue(view.isResizeHandleVisible());
        view.setResizeHandleVisible(false);
        assertFalse(view.isResizeHandleVisible());
    }

    @Test
    public void typingAfterMovingTheCaretBackLandsThere() {
        SpenComposerView view = newView();
        view.setFocus(mText);
        InputConnection ic = type(view, "He there");
        // the keyboard moves the caret back behind "He", then takes back the "e" and commits "ey"
        ic.setSelection(2, 2);
        ic.deleteSurroundingText(1, 0);
        // After the delete the text is "H there" with the caret at 1; committing "ey" there gives
        // "Hey there" with the caret after "Hey".
        ic.commitText("ey", 1);
        assertEquals("Hey there", mText.getText());
        assertEquals("Hey", ic.getTextBeforeCursor(100, 0).toString());
    }

    @Test
    public void aStateWithAnEmptyWritingListKeepsItsCenter() {
        // A hand-built state with an empty writing list must still carry its centre index and
        // ratio through parceling.
        SpenComposerState state = new SpenComposerState();
        state.mWritingState = new ArrayList<Integer>();
        state.mCenterIndex = 3;
        state.mCenterVerticalRatio = 0.25f;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Resetting the data position to 0 makes CREATOR read from the start of what was written.
        parcel.setDataPosition(0);
        SpenComposerState back = SpenComposerState.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.mCenterIndex);
        assertEquals(0.25f, back.mCenterVerticalRatio, 0f);
    }

    @Test
    public void aContextClosesTwice() {
        // Closing a SpenContext a second time must not throw.
        SpenContext context = new SpenContext(new View(mActivity), mActivity);
        context.close();
        context.close();
    }
}
