/*
 * Robolectric test that puts one careful group with two audio files into CleanDataManager, opens
 * CarefulDetailActivity on it and taps the audio rows to follow each file's playing flag and its
 * highlight. Every path gets a MediaInfo so ShadowMediaPlayer can play it, and the Choreographer
 * is paused so the blink advances only as Screens.frames moves the clock. The test checks that a
 * second tap stops playback, that tapping another row moves playback there, that a clip ends with
 * its highlight after its length, and that stopping and destroying the screen end the playback and
 * then all blinks.
 */
package com.brilanor.supercleaner.module.detail;

import static com.brilanor.supercleaner.module.detail.Screens.blinks;
import static com.brilanor.supercleaner.module.detail.Screens.frames;
import static com.brilanor.supercleaner.module.detail.Screens.idle;
import static com.brilanor.supercleaner.module.detail.Screens.item;
import static com.brilanor.supercleaner.module.detail.Screens.list;
import static com.brilanor.supercleaner.module.detail.Screens.shown;
import static com.brilanor.supercleaner.module.detail.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An audio row plays through AudioUtil and blinks while it plays. */
@RunWith(RobolectricTestRunner.class)
public class AudioRowTest {

    /**
     * A row counts as highlighted when its rl_bg_detail_item background is visible.
     */
    private static boolean highlighted(RecyclerView list, int position) {
        return shown(list, position).findViewById(R.id.rl_bg_detail_item).getVisibility() == View.VISIBLE;
    }

    @Test
    public void anAudioRowPlaysItsFileWhileItBlinksUntilTheScreenStops() throws Exception {
        AppProcessState.getInstance().setStage(1);
        CleanDataManager data = CleanDataManager.getInstance();
        // Emptying the shared items first puts the new group at position 0, which the intent's
        // "position" extra points at.
        data.clearAll();
        AppGroup2 media = new AppGroup2();
        media.careful = true;
        CleanItem first = item("voice/a.amr", 100, 2, true);
        CleanItem second = item("voice/b.amr", 200, 2, true);
        media.files.add(first);
        media.files.add(second);
        data.items.add(media);
        // the converter stand-in fails, so only the source files are there to play
        for (CleanItem audio : media.files) {
            // MediaInfo(1000, 0) gives each clip 1000 ms of length and no preparation delay, so
            // playback starts on the tap.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarefulDetailActivity.class).putExtra("position", 0);
        ActivityController<CarefulDetailActivity> controller = Robolectric.buildActivity(CarefulDetailActivity.class, intent).setup();
        idle();
        // the audio tab is the first with files
        assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.vp_careful_desc)).getCurrentItem());
        RecyclerView list = list(controller.get(), 2);
        // the blink repeats without end: frames only as the clock moves
        ShadowChoreographer.setPaused(true);

        // The first tap starts the file and shows the highlight; the same tap again stops it and
        // hides it.
        tap(list, 0);
        assertTrue(first.playing);
        assertTrue(highlighted(list, 0));
        tap(list, 0);
        assertFalse(first.playing);
        assertFalse(highlighted(list, 0));

        tap(list, 0);
        // Rebinding the row while it blinks must not leave a second blink behind, which the count
        // of 1 below checks.
        list.getAdapter().notifyItemChanged(0); // bound again while it blinks
        tap(list, 1);
        assertFalse(first.playing);
        assertTrue(second.playing);
        assertTrue(highlighted(list, 1));
        // 1100 ms of frames runs past the 1000 ms clip, so the second file completes and its
        // highlight goes.
        frames(1100);
        assertFalse(second.playing);
        assertFalse(highlighted(list, 1));
        assertEquals(1, blinks()); // the first row's blinks have ended

        tap(list, 1);
        assertTrue(second.playing);
        // Pause and stop are enough to end playback; the blinks are only expected to be gone once
        // the activity is destroyed.
        controller.pause().stop();
        assertFalse(second.playing);
        controller.destroy();
        assertEquals(0, blinks());
    }
}
