package com.brilanor.supercleaner.module.detail;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.calbevex.simpletools.memoryoptimize.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Scanned files and the rows and tabs of the cleaner's list screens. */
public class Screens {

    /**
     * Runs what is due on the paused main looper now; the clock does not move, so delayed posts
     * stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The animators that are running: the frame callbacks of the thread's AnimationHandler. */
    public static List<ValueAnimator> animators() throws Exception {
        Field handlers = AnimationHandler.class.getDeclaredField("sAnimatorHandler");
        Field callbacks = AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
        handlers.setAccessible(true);
        callbacks.setAccessible(true);
        // The handler lives in a static ThreadLocal. It is null on a thread that never started an
        // animator, and then the list is empty.
        AnimationHandler handler = ((ThreadLocal<AnimationHandler>) handlers.get(null)).get();
        List<ValueAnimator> running = new ArrayList<>();
        // The callback list can hold other frame callbacks and null entries; instanceof keeps only
        // ValueAnimators.
        for (Object callback : handler == null ? List.of() : (List<?>) callbacks.get(handler)) {
            if (callback instanceof ValueAnimator) {
                running.add((ValueAnimator) callback);
            }
        }
        return running;
    }

    /** How many blinks of highlighted rows are running. */
    public static int blinks() throws Exception {
        int blinks = 0;
        for (ValueAnimator animator : animators()) {
            Object target = animator instanceof ObjectAnimator ? ((ObjectAnimator) animator).getTarget() : null;
            // Only ObjectAnimators aimed at a row background view count. Animators on other views,
            // or with no target, add 0.
            blinks += target instanceof View && ((View) target).getId() == R.id.rl_bg_detail_item ? 1 : 0;
        }
        return blinks;
    }

    /** The clock moved on frame by frame, so animations run as they would on a screen. */
    public static void frames(long millis) {
        // Moves in 20 ms steps so each frame is handled on its own. A length that is not a
        // multiple of 20 rounds up: 50 gives three steps (60 ms), and 0 gives none.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The row as the window lays it out, frame by frame, while animations run. */
    public static View shown(RecyclerView list, int position) {
        frames(20);
        // A position with no laid-out row has no view holder, and this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(RecyclerView list, int position) {
        // Runs 200 ms of frames first, so animations started by an earlier tap have moved on
        // before this click.
        frames(200);
        shown(list, position).performClick();
    }

    /** A scanned file: plain junk is checked, the user's own media (careful) is not. */
    public static CleanItem item(String path, int size, int category, boolean careful) throws Exception {
        CleanItem item = new CleanItem(CleanerDevice.file(path, size));
        item.packageName = "com.app";
        item.category = category;
        item.careful = careful;
        item.selected = !careful;
        return item;
    }

    /** The row's view once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        idle();
        // An exact 480 by 3000 pixel box lays the rows out without a window; a row below that
        // height gets no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the screen's tab that shows the given type. */
    public static ListFragment tab(FragmentActivity screen, int type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Every fragment of the screen is cast, so one that is not a ListFragment throws
            // ClassCastException. The first matching type wins.
            if (((ListFragment) fragment).fragmentType == type) {
                return (ListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static RecyclerView list(FragmentActivity screen, int type) {
        // getView() is null until the tab's view is created.
        return tab(screen, type).getView().findViewById(R.id.rv_list_fragment);
    }
}
