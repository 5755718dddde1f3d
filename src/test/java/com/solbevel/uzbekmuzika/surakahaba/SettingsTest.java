/*
 * Robolectric tests for the secondary screens: the main menu's navigation and share entries, the
 * favourites and recent lists, saved playlists, search, and the sleep timer dialog and settings
 * page. Static helpers start an activity, click a view and read the intent it started, type into
 * the input field and press the action button, and force a RecyclerView through measure and layout
 * so its rows can be read by position. Tests fill the SQLite-backed stores and AppPrefs through
 * the application context before opening a screen. After each test the static queue and
 * AppConfig.SEARCH_URL are reset because tests change both.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.database.SongStore;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import stub.CatalogueServer;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stub.AppLauncher.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context lets tests seed preferences and the local stores before any activity
     * exists.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @After
    public void clean() {
        PlayerState.queue.clear();
        // SEARCH_URL is a static that the search test overwrites; resetting it keeps that change
        // out of other tests.
        AppConfig.SEARCH_URL = "";
    }

    /**
     * Builds a track titled n whose view URL "u" + n differs for every title.
     */
    static Track t(String n) {
        Track t = new Track();
        t.setTitle(n);
        t.setViewUrl("u" + n);
        return t;
    }

    static <T extends Activity> T start(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Returns the intent the click started, or null if the click started none.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static void go(Activity a, String s) {
        ((EditText) a.findViewById(R.id.input)).setText(s);
        a.findViewById(R.id.action).performClick();
    }

    static RecyclerView list(Activity a) {
        RecyclerView r = a.findViewById(R.id.my_recycler_view);
        // Robolectric does no layout pass by itself, so without this no view holders are bound and
        // findViewHolderForAdapterPosition returns null; the 4000 px height leaves room for every
        // row.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 4000);
        return r;
    }

    static View row(Activity a, int i) {
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    static String titles(Activity a) {
        String s = "";
        // Joins the row titles with a trailing comma each, e.g. "2,1,"; the list is laid out again
        // for each row read.
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) {
            s += ((TextView) row(a, i).findViewById(R.id.title)).getText() + ",";
        }
        return s;
    }

    static int empty(Activity a) {
        // The loading layout doubles as the empty state: VISIBLE when there is nothing to show,
        // GONE once rows are listed.
        return a.findViewById(R.id.myLoadingLayout).getVisibility();
    }

    Activity fav(boolean type) {
        // The TYPE extra picks the list: true for favourites, false for recently played, matching
        // the menu entries.
        return start(FavouriteActivity.class, new Intent(c, FavouriteActivity.class).putExtra("TYPE", type));
    }

    @Test
    public void settingsTabOpensEachScreenSharesAndShowsTheSleepTimer() {
        // Stored before launch so the dialog opened later must show 45 minutes.
        AppPrefs.setSleepTimerMinutes(c, 45);
        MainActivity m = start(MainActivity.class, null);
        assertEquals(MyMusicActivity.class.getName(), click(m, R.id.nav_my_music).getComponent().getClassName());
        assertEquals(PlaylistActivity.class.getName(), click(m, R.id.nav_my_playlist).getComponent().getClassName());
        Intent i = click(m, R.id.nav_favourites);
        assertEquals(FavouriteActivity.class.getName(), i.getComponent().getClassName());
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra also fails.
        assertTrue(i.getBooleanExtra("TYPE", false));
        i = click(m, R.id.nav_recently_played);
        assertEquals(FavouriteActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("TYPE", true));
        i = click(m, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the application_url string followed by the package name.
        assertEquals(m.getString(R.string.application_url) + m.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        m.findViewById(R.id.nav_time).performClick();
        assertTrue(m.sleepTimerDialog.isShowing());
        assertSame(m.sleepTimerDialog, ShadowDialog.getLatestDialog());
        assertEquals(45, ((NumberPicker) m.sleepTimerDialog.findViewById(R.id.minutesPicker)).getValue());
    }

    @Test
    public void favouritesAndRecentListNewestFirstWithinTheQuantityAndPlayOnTap() {
        // With nothing saved yet the favourites screen shows its empty state.
        assertEquals(VISIBLE, empty(fav(true)));
        LocalLibrary lib = LocalLibrary.getInstance(c);
        lib.addTrack(t("1"));
        lib.addTrack(t("2"));
        // Recents are added as 1, 2, 3, 1; with a quantity of 2 the list must read 1, 3, so the
        // repeated 1 moves to the front instead of appearing twice and older entries are cut off.
        for (String n : "1,2,3,1".split(",")) {
            lib.addRecent(t(n));
        }
        AppPrefs.setRecentQuantity(c, 2);
        Activity a = fav(true);
        assertEquals(GONE, empty(a));
        assertEquals("2,1,", titles(a));
        a = fav(false);
        assertEquals("1,3,", titles(a));
        // Tapping row 1, titled 3, replaces the queue with that single track.
        row(a, 1).performClick();
        assertEquals(1, PlayerState.queue.size());
        assertEquals("3", PlayerState.queue.get(0).getTitle());
    }

    @Test
    public void playlistSavesTheQueueUnderANameAndOpensItsTracks() {
        SongStore store = SongStore.getInstance(c);
        // One saved playlist exists before the screen opens.
        store.addPlaylist("Old", Arrays.asList(t("3")));
        PlayerState.queue.addAll(Arrays.asList(t("1"), t("2")));
        Activity a = start(PlaylistActivity.class, null);
        assertEquals("Old,", titles(a));
        // A name of only a space is rejected with a toast and nothing is saved.
        go(a, " ");
        assertEquals(c.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.getPlaylists().size());
        go(a, "Mix");
        // "Mix" saves the two-track queue and new playlists list first.
        assertEquals("Mix,Old,", titles(a));
        row(a, 0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("TYPE", 0));
        // The playlist's URL field holds its numeric id, which the intent passes as ALBUM_ID along
        // with TYPE 2.
        assertEquals(Long.parseLong(store.getPlaylists().get(0).getUrl()), i.getLongExtra("ALBUM_ID", 0));
        ListSongActivity l = start(ListSongActivity.class, i);
        waitUntil(() -> l.songAdapter.getItemCount() == 2);
        // Opening the song list with that intent shows the two tracks saved under Mix.
        assertEquals("1,2,", titles(l));
    }

    @Test
    public void searchListsTheServersMatchesAndPlaysOneOnTap() {
        CatalogueServer.start();
        Activity a = start(SearchActivity.class, null);
        // A blank query leaves the empty state hidden.
        go(a, " ");
        assertEquals(GONE, empty(a));
        // With no search URL set, a real query ends in the empty state.
        go(a, "ova");
        assertEquals(VISIBLE, empty(a));
        // The query text is appended to this URL on the stub server.
        AppConfig.SEARCH_URL = AppConfig.baseUrl + "/search?q=";
        go(a, "ova");
        waitUntil(() -> list(a).getAdapter().getItemCount() > 0);
        assertEquals(GONE, empty(a));
        // The stub server returns two matches for "ova"; tapping the second queues only that
        // track.
        assertEquals("Oydin Kecha,Yoshlik Qo'shig'i,", titles(a));
        row(a, 1).performClick();
        assertEquals(1, PlayerState.queue.size());
        assertEquals("Yoshlik Qo'shig'i", PlayerState.queue.get(0).getTitle());
    }

    @Test
    public void sleepTimerDialogStoresTheChoiceAndSettingsShowIt() {
        // A recent quantity of 25 shows as spinner position 2, and position 4 stores 40 later in
        // this test.
        AppPrefs.setRecentQuantity(c, 25);
        AppPrefs.setSleepTimerEnabled(c, true);
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = sc.get();
        Spinner spinner = s.findViewById(R.id.mySpinner);
        assertEquals(2, spinner.getSelectedItemPosition());
        CompoundButton sw = s.findViewById(R.id.mySwitchCompatTimer);
        assertTrue(sw.isChecked());
        // Turning the switch off writes the disabled state at once.
        sw.performClick();
        assertFalse(AppPrefs.isSleepTimerEnabled(c));
        s.findViewById(R.id.myLayoutSleepTimer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        NumberPicker p = d.findViewById(R.id.minutesPicker);
        CompoundButton on = d.findViewById(R.id.timerSwitch);
        assertEquals(1, p.getValue());
        assertFalse(on.isChecked());
        p.setValue(90);
        on.setChecked(true);
        // Captured before OK so the stored start can be checked to within 2 s.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        d.findViewById(R.id.ok).performClick();
        assertEquals(90, AppPrefs.getSleepTimerMinutes(c));
        assertTrue(AppPrefs.isSleepTimerEnabled(c));
        assertTrue(Math.abs(AppPrefs.getSleepTimerStart(c) - now) <= 2);
        TextView left = s.findViewById(R.id.mytextViewSleepTimer);
        // 90 minutes show as hours and minutes, "01:30", or "01:29" if a minute passes during the
        // test.
        waitUntil(() -> left.getText().toString().matches("01:(30|29)"));
        assertTrue(sw.isChecked());
        spinner.setSelection(4);
        waitUntil(() -> AppPrefs.getRecentQuantity(c) == 40);
        sc.pause().stop().destroy();
        AppPrefs.setSleepTimerStart(c, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the activity is destroyed the label keeps its old text even though the start was
        // moved to 0, showing its updates stop.
        assertTrue(left.getText().toString().startsWith("01:"));
    }
}
