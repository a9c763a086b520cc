package com.selrano.paizhuli;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper until a screen starts the next one, and saves what a screen shows. */
public final class Screens {

    /**
     * Static helpers only.
     */
    private Screens() {
    }

    /** Lets the main looper and background work run until the activity starts another one. */
    public static Intent waitForStart(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        // On timeout next is still null, so callers get null rather than an exception.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 100 ms so delayed posts run; the sleep gives
            // background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }

    /** Lets the main looper and background work (requests to the stand-in server) run until the condition holds. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checked before the deadline, so a condition already true returns at once; a timeout
        // returns false for the caller to assert.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** A tap at the centre of target (a row or a view in it), sent to the list as touches (its item touch listener sees it). */
    public static void tap(RecyclerView list, View target) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        // Target centre relative to the list, e.g. list at (0, 200), 100x50 target at (540, 400)
        // gives (590, 225).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 20 ms apart at one point, so the listener sees a tap, not a long press or a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a user sees the view: shown, of a size (width and height over 0), and not under another view at its centre. */
    public static boolean shown(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View top = topmost(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        // Walks up from the topmost hit; a hit on one of the view's own children still counts as
        // the view being seen.
        while (top != view && top.getParent() instanceof View) {
            top = (View) top.getParent();
        }
        return top == view;
    }

    private static View topmost(View view, int x, int y) {
        int[] at = new int[2];
        // Searches children from last to first because later children draw on top; a plain View
        // starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            child.getLocationInWindow(at);
            // Only VISIBLE children can cover the point; bounds include the left and top edge and
            // exclude the right and bottom.
            if (child.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1] && x < at[0] + child.getWidth() && y < at[1] + child.getHeight()) {
                return topmost(child, x, y);
            }
        }
        return view;
    }

    /** Writes the visible views as text (and returns it) and, where the platform draws, a PNG, under target/start. */
    public static String save(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        dump(root, "", text);
        Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // A root of zero size gives no bitmap, so only the text file is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return text.toString();
    }

    private static void dump(View view, String indent, StringBuilder text) {
        // Invisible or gone views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        text.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                text.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        text.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", text);
            }
        }
    }
}
