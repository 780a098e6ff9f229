/*
 * Command-line runner that passes its arguments through a system property to a single JUnit test,
 * so the steps run inside the environment that the Robolectric runner sets up. Run first copies
 * imported files into the drawings folder and then launches MainActivity. It then performs each
 * step, settles the main looper, follows any activity the top one started, unwinds any that
 * finished, and prints the visible texts. A stack of activity controllers holds the screens, and
 * steps always act on the top one. The touch helper is also used by other tests to send finger
 * events.
 */
package com.zalnevo.freedrawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the launcher activity under Robolectric and performs the steps given
 * on the command line, printing the texts on screen after each one and a PNG of the screen at the end.
 * Steps: import:FILE.png (a drawing in the drawings folder before launch), tap:NAME (an id name or a tag),
 * item:POSITION, drag:ID_NAME, back.
 */
public class Start {

    public static void main(String[] args) {
        // Steps are joined with newlines, so a single step cannot contain one.
        System.setProperty("start.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit code is 0 only when the run passed, which lets scripts check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h700dp")
    public static class Run {
        /**
         * Controllers of the open activities, newest on top. The bottom one is the launched
         * MainActivity and is never popped, because unwinding stops at size 1.
         */
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            // With no property set, this gives a single empty step, which the loop below skips.
            String[] steps = System.getProperty("start.steps", "").split("\n");
            for (String step : steps) {
                // Imports happen before launch so the grid lists them when it first loads, and
                // they are skipped in the second pass. Files.copy throws if a file of that name is
                // already in the folder.
                if (step.startsWith("import:")) {
                    File src = new File(step.substring("import:".length()));
                    Files.copy(src.toPath(), new File(MainActivity.getDrawingsDir(
                            org.robolectric.RuntimeEnvironment.getApplication()), src.getName()).toPath());
                }
            }
            mStack.push(Robolectric.buildActivity(MainActivity.class).setup());
            print("start");
            for (String step : steps) {
                if (step.isEmpty() || step.startsWith("import:")) continue;
                perform(step);
                print(step);
            }
            for (int i = 0; i < 20; i++) { // lets Glide's background loads reach the screen
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The picture is taken from the top activity's window only, so an open dialog's own
            // window is not drawn into it.
            View decor = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bitmap));
            // The output path comes from start.png, and a relative path is resolved against the
            // working directory.
            File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }

        private Activity top() {
            return mStack.peek().get();
        }

        private void perform(String step) {
            // Takes everything after the first colon, so an argument may itself contain colons;
            // back has no argument.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) {
                tap(find(arg));
            } else if (step.startsWith("item:")) {
                AdapterView<?> list = findAdapterView(top().getWindow().getDecorView());
                int position = Integer.parseInt(arg);
                // The child index is the position minus the first visible one, because an adapter
                // view only holds children for items on screen. An off-screen position passes a
                // null view.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            } else if (step.startsWith("drag:")) {
                drag(find(arg));
            } else if (step.equals("back")) {
                top().onBackPressed();
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            // Posted work is settled before the check for a started activity, since a click may
            // start it through the looper.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(top()).getNextStartedActivity();
            // Only one started intent is taken per step.
            if (next != null) {
                mStack.push(Robolectric.buildActivity(activityClass(next), next).setup());
            }
            // Finished activities are torn down one by one, each passing its result code and
            // intent to the one below, which is then resumed.
            while (mStack.size() > 1 && top().isFinishing()) {
                Activity finished = mStack.pop().pause().stop().destroy().get();
                shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                mStack.peek().resume();
                ShadowLooper.idleMainLooper();
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // Only an intent with an explicit component can be followed here.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The view with that id name (in the open dialog first), or else the one whose tag is that name or ends with "." + it. */
        private View find(String name) {
            // getIdentifier returns 0 when no id of that name exists, which skips both id lookups.
            int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = id == 0 || dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
            if (view == null && id != 0) view = top().findViewById(id);
            if (view == null) view = findTagged(top().getWindow().getDecorView(), name);
            if (view == null) throw new IllegalArgumentException("no view " + name);
            return view;
        }

        private static View findTagged(View view, String name) {
            Object tag = view.getTag();
            // Only shown views match, so a hidden view with the same tag is passed over; the "." +
            // name form lets a tag carry a prefix.
            if (view.isShown() && tag instanceof String && (tag.equals(name) || ((String) tag).endsWith("." + name))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = findTagged(((ViewGroup) view).getChildAt(i), name);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** A finger's tap at the view's centre, sent through its window as the screen sends it. */
        private void tap(View view) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The centre in window coordinates, which is what the root view expects.
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
            View decor = view.getRootView();
            long t = SystemClock.uptimeMillis();
            // Down and up share the same down time and are sent at once, so the tap has no
            // duration.
            decor.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
            decor.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x, y));
        }

        private static void drag(View view) {
            long t = SystemClock.uptimeMillis();
            float w = view.getWidth(), h = view.getHeight();
            // The drag goes from a quarter to three quarters of the view on both axes in ten equal
            // moves, in the view's own coordinates, and is sent to the view directly instead of
            // through the window. For a width of 400, x runs from 100 to 300 in steps of 20.
            view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, w / 4, h / 4));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, w / 4 + w / 2 * i / 10, h / 4 + h / 2 * i / 10));
            }
            view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, w * 3 / 4, h * 3 / 4));
        }

        /** A finger's touch event, as the screen sends it. */
        static MotionEvent touch(long downTime, int action, float x, float y) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = x;
            coords.y = y;
            coords.pressure = 1;
            // One pointer with meta state and button state 0, x and y precision 1, and device id,
            // edge flags, source and flags all 0.
            return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                    new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                    0, 0, 1, 1, 0, 0, 0, 0);
        }

        private static AdapterView<?> findAdapterView(View view) {
            // Returns the first adapter view found depth first, or null when the screen has none.
            if (view instanceof AdapterView) return (AdapterView<?>) view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    AdapterView<?> found = findAdapterView(((ViewGroup) view).getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void print(String step) {
            StringBuilder texts = new StringBuilder();
            collectTexts(top().getWindow().getDecorView(), texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Dialog texts are appended after the activity's texts, behind a dialog: marker.
            if (dialog != null && dialog.isShowing()) {
                texts.append(" | dialog:");
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("[" + step + "] " + top().getClass().getSimpleName() + ":" + texts);
        }

        private static void collectTexts(View view, StringBuilder out) {
            // Only the view's own visibility is checked, and an invisible or gone view is skipped
            // together with its children.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(" | ").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
