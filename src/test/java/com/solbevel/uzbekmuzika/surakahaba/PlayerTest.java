/*
 * Robolectric tests that drive playback through MainActivity and check the state it leaves behind.
 * Taps on featured pager pages or playlist rows fill the static PlayerState.queue and the current
 * index in AppPrefs, and the test then waits until BaseActivity.player holds a new PcmPlayer that
 * is playing. The helper play builds a queue of stub-server tracks and starts the first, complete
 * fakes an event on the player's AudioTrack to move to the next player, and started polls for a
 * replacement player. Because the queue and player are statics shared by all tests, tearDown
 * empties and releases them after every test.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.media.AudioTrack;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.adapter.SongPagerAdapter;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.fragment.OnlineFragment;
import com.solbevel.uzbekmuzika.surakahaba.fragment.SongItemFragment;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stub.AppLauncher;
import stub.CatalogueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @After
    public void tearDown() {
        // The player is a static that outlives each activity; if it stayed set and playing,
        // started(null) in the next test would return it at once instead of waiting for a fresh
        // player.
        if (BaseActivity.player != null) {
            BaseActivity.player.release();
            BaseActivity.player = null;
        }
        // Leftover tracks would shift the sizes and indices asserted later, e.g. play(5) would no
        // longer give a queue of exactly T1 to T5.
        PlayerState.queue.clear();
    }

    @Test
    public void tapOnFeaturedTrackPlaysThePagerQueueAndAgainDoesNothing() {
        MainActivity a = (MainActivity) AppLauncher.launch(true);
        // A one-element array lets the wait lambda hand the found fragment out, since a lambda can
        // only capture effectively final locals.
        SongItemFragment[] f = new SongItemFragment[1];
        AppLauncher.waitUntil(() -> {
            ViewPager pager = (ViewPager) a.newFragment.getView().findViewById(R.id.viewPageSong);
            // The assignment inside the condition stores page 2 while the wait polls, so the wait
            // ends only once the pager has all 5 pages and that page's card view exists.
            return pager.getAdapter().getCount() == 5
                    && (f[0] = (SongItemFragment) ((SongPagerAdapter) pager.getAdapter()).getItem(2)).cardView != null;
        });
        f[0].cardView.performClick();
        assertEquals(f[0].playlist, PlayerState.queue);
        assertEquals(2, AppPrefs.getCurrentIndex(a));
        // Passing null accepts any player, as none has played yet in this test.
        PcmPlayer p = started(null);
        assertEquals("Bog'lar Bahori", panel(a));
        // A second tap on the track that is already playing must keep the same player object
        // rather than start it again.
        f[0].cardView.performClick();
        assertSame(p, BaseActivity.player);
    }

    @Test
    public void featuredPagePlaysAfterTheMainScreenIsRecreatedAndTheOldAutoScrollStops() {
        CatalogueServer.start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        OnlineFragment old = c.get().newFragment;
        AppLauncher.waitUntil(() -> ((ViewPager) old.getView().findViewById(R.id.viewPageSong)).getAdapter().getCount() == 5);
        c.recreate();
        // The old fragment's private timer is read after recreation; java.util.Timer.schedule
        // throws IllegalStateException once the timer has been cancelled, so the assertion proves
        // the auto-scroll was stopped.
        Timer timer = ReflectionHelpers.getField(old, "autoScrollTimer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        // "android:switcher:" plus the ViewPager id and the position is the tag
        // FragmentPagerAdapter gives its pages, here the tab at position 0 of the recreated
        // activity.
        OnlineFragment f = (OnlineFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPage + ":0");
        AppLauncher.waitUntil(() -> ((ViewPager) f.getView().findViewById(R.id.viewPageSong)).getAdapter().getCount() == 5);
        // The page is found by its title, since the order of the child fragment list is not tied
        // to the pager positions.
        for (Fragment page : f.getChildFragmentManager().getFragments()) {
            if (((SongItemFragment) page).titleView.getText().toString().equals("Bog'lar Bahori")) {
                ((SongItemFragment) page).cardView.performClick();
            }
        }
        // The same queue of 5 and index 2 as in the first test show the recreated pages are wired
        // to the player.
        assertEquals(5, PlayerState.queue.size());
        assertEquals(2, AppPrefs.getCurrentIndex(c.get()));
        started(null);
        assertEquals("Bog'lar Bahori", panel(c.get()));
    }

    @Test
    public void tapOnPlaylistPlaysItsTracksAndAnEmptyOrFailedOneShowsTheMessage() {
        MainActivity a = (MainActivity) AppLauncher.launch(true);
        RecyclerView list = a.newFragment.getView().findViewById(R.id.my_recycler_view);
        AppLauncher.waitUntil(() -> list.getChildCount() > 2);
        // The index is set to 2 first, so the later check for 0 proves the tap resets it.
        AppPrefs.setCurrentIndex(a, 2);
        list.getChildAt(0).performClick();
        started(null);
        assertEquals("[Yoshlik Qo'shig'i, Oydin Kecha, Tun Navosi]", PlayerState.queue.toString());
        assertEquals(0, AppPrefs.getCurrentIndex(a));
        assertEquals("Yoshlik Qo'shig'i", panel(a));
        // Row 1 is expected to give no tracks and row 2 to fail because the server is stopped
        // before it is tapped; both must show the empty_list toast and leave the 3-track queue
        // from row 0 untouched.
        for (int row = 1; row <= 2; row++) {
            if (row == 2) {
                CatalogueServer.stop();
            }
            // Clearing old toasts lets the wait below see only the toast caused by this tap.
            ShadowToast.reset();
            list.getChildAt(row).performClick();
            AppLauncher.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(a.getString(R.string.empty_list), ShadowToast.getTextOfLatestToast());
            assertEquals(3, PlayerState.queue.size());
        }
        CatalogueServer.start();
    }

    @Test
    public void completedTrackPlaysTheNextOrWithShuffleARandomOneAndIsRecent() throws Exception {
        // The queue is T1 to T5 and T1 is playing at index 0.
        MainActivity a = play(5);
        PcmPlayer p = complete(BaseActivity.player);
        assertEquals(1, AppPrefs.getCurrentIndex(a));
        assertEquals("T2", panel(a));
        List<Track> recent = LocalLibrary.getInstance(a).getRecentTracks(5);
        // Recent tracks come back newest first, so after T1 finished and T2 started the list reads
        // T2, T1.
        assertEquals("[T2, T1]", recent.toString());
        CheckBox shuffle = a.findViewById(R.id.panelShuffle);
        shuffle.performClick();
        boolean jumped = false;
        // With shuffle on, each completion is checked against the sequential successor (i + 1) %
        // 5, e.g. 4 would go to 0. Shuffle may pick that successor by chance, so up to 30
        // completions are tried and the loop stops at the first jump.
        for (int i = 1, k = 0; k < 30 && !jumped; k++) {
            p = complete(p);
            jumped = AppPrefs.getCurrentIndex(a) != (i + 1) % 5;
            i = AppPrefs.getCurrentIndex(a);
        }
        assertTrue(jumped && shuffle.isChecked());
        shuffle.performClick();
        int i = AppPrefs.getCurrentIndex(a);
        complete(p);
        // With shuffle off again the order is sequential and wraps, e.g. from index 4 the next is
        // 0.
        assertEquals((i + 1) % 5, AppPrefs.getCurrentIndex(a));
    }

    @Test
    public void sleepTimerStopsPlaybackOnlyWhenEnabledAndRunOut() {
        MainActivity a = play(1);
        // Times are seconds since the epoch; a 5-minute timer lasts 300 s, so a start 301 s back
        // has run out and one 200 s back has not.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        AppPrefs.setSleepTimerMinutes(a, 5);
        AppPrefs.setSleepTimerStart(a, now - 301);
        // The timer has run out but is not yet enabled, so this idle must not stop playback.
        idle(1500);
        AppPrefs.setSleepTimerStart(a, now - 200);
        AppPrefs.setSleepTimerEnabled(a, true);
        // Enabled with 200 of 300 s used, the player must keep playing.
        idle(1100);
        assertTrue(BaseActivity.player.isPlaying());
        AppPrefs.setSleepTimerStart(a, now - 301);
        idle(1100);
        // Once enabled and run out, the next check releases the player, clears the static and
        // turns the timer off.
        assertNull(BaseActivity.player);
        assertFalse(AppPrefs.isSleepTimerEnabled(a));
    }

    @Test
    public void pcmPlayerSeeksPausesAndResumes() {
        // 16000 samples at 8000 Hz and one channel hold 2000 ms of audio.
        PcmPlayer p = new PcmPlayer(ShortBuffer.allocate(16000), 8000, 1, 16000);
        p.seekTo(1500);
        assertEquals(1500, p.getPositionMs());
        assertFalse(p.isPlaying());
        p.seekTo(5000);
        // A seek past the end is clamped to the 2000 ms length.
        assertEquals(2000, p.getPositionMs());
        p.play();
        p.pause();
        assertTrue(p.isPaused());
        // The feeding thread is captured during pause to prove that resuming reuses it instead of
        // starting another.
        Object feeder = ReflectionHelpers.getField(p, "playThread");
        p.play();
        assertSame(feeder, ReflectionHelpers.getField(p, "playThread"));
        assertTrue(p.isPlaying());
        p.pause();
        p.seekTo(500);
        assertEquals(500, p.getPositionMs());
        // A seek while paused leaves the player neither paused nor playing.
        assertFalse(p.isPaused() || p.isPlaying());
        p.play();
        p.seekTo(1000);
        // A seek during playback keeps it playing.
        assertTrue(p.isPlaying());
        p.release();
    }

    private static MainActivity play(int n) {
        CatalogueServer.start();
        for (int i = 1; i <= n; i++) {
            Track t = new Track();
            t.setTitle("T" + i);
            // Each URL points at a WAV file served by the stub catalogue server.
            t.setViewUrl(AppConfig.baseUrl + "/track/t" + i + ".wav");
            PlayerState.queue.add(t);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPrefs.setCurrentIndex(a, 0);
        a.updatePlayer();
        started(null);
        return a;
    }

    /**
     * Polls until BaseActivity.player is set, differs from old and is playing, then returns it;
     * passing the previous player makes the wait last until it has been replaced.
     */
    private static PcmPlayer started(PcmPlayer old) {
        AppLauncher.waitUntil(() -> BaseActivity.player != null && BaseActivity.player != old
                && BaseActivity.player.isPlaying());
        return BaseActivity.player;
    }

    private static PcmPlayer complete(PcmPlayer p) throws Exception {
        // AudioTrack's private static event entry point is called by reflection with a weak
        // reference to the player's AudioTrack, as the platform would post it.
        Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(ReflectionHelpers.getField(p, "audioTrack")), 3, 0, 0, null);
        // The player reacts to the posted event by moving on, so this waits for and returns the
        // next player.
        return started(p);
    }

    private static String panel(MainActivity a) {
        return ((TextView) a.findViewById(R.id.panelTitle)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper clock by ms and runs every task that falls due in that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
