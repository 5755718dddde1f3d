/*
 * Robolectric tests of My Music and the song-list detail screen, fed by a test media provider
 * instead of the device's MediaStore. Each test fills the provider's in-memory table and builds
 * the activities. It then checks the rows, rendered as text by rows(), against the play queue,
 * AppPrefs, LocalLibrary and SongStore. A latch on the provider holds queries so a test can act
 * while loads are still pending.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.database.SongStore;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stub.AppLauncher.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {
    /**
     * Registered under the media authority, so MusicLibrary's MediaStore queries land here. The
     * table is named by the URI's last path segment, which is media.
     */
    public static class Media extends ContentProvider {
        /**
         * A count of 0 lets queries pass at once. A test swaps in a count-1 latch to hold them
         * until it counts down, or for at most five seconds.
         */
        static CountDownLatch gate = new CountDownLatch(0);
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lasts until tearDown closes
         * it.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            // The column names match the MediaStore ones MusicLibrary asks for; the untyped
            // columns hold whatever is inserted.
            db.execSQL("CREATE TABLE media(_id INTEGER PRIMARY KEY,title,artist,_data,duration INT,album,album_id INT,artist_id INT,is_music INT)");
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The selection, its arguments and the sort order go straight to SQLite, so
            // MusicLibrary's filters and ordering run as real SQL.
            return db.query(u.getLastPathSegment(), p, s, a, null, null, o);
        }

        public Uri insert(Uri u, ContentValues v) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Media media;

    @Before
    public void setUp() {
        // The queue is static and outlives each test, so it is emptied first.
        PlayerState.queue.clear();
        media = Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        media.db.close();
    }

    private void fill() {
        // Rows 1 to 3 are music in albums 10 and 20, and artist 100 has B and C. Row 4 has the
        // music flag 0, so the tracks and album lists leave it out.
        media.db.execSQL("INSERT INTO media VALUES(1,'B song','Art1','/m/b',1,'Alpha',10,100,1),"
                + "(2,'A song','Art2','/m/a',2,'Alpha',10,200,1),(3,'C song','Art1','/m/c',3,'Beta',20,100,1),"
                + "(4,'Ring','Sys','/r/r',4,'Tones',30,300,0)");
    }

    /**
     * The title equals the url, so rows() prints the url.
     */
    private static Track track(String url) {
        Track t = new Track();
        t.setViewUrl(url);
        t.setTitle(url);
        return t;
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.my_recycler_view);
    }

    private static RecyclerView page(MyMusicActivity a, int i) {
        return list(a.adapter.getItem(i).getView());
    }

    /**
     * Builds one entry per visible row: the title, then /count for album rows, then * when the
     * save icon is the pressed star, each entry followed by a comma.
     */
    private static String rows(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView c = v.findViewById(R.id.playCount);
            ImageView star = v.findViewById(R.id.save);
            s.append(((TextView) v.findViewById(R.id.title)).getText())
                    .append(c == null ? "" : "/" + c.getText())
                    .append(star == null || shadowOf(star.getDrawable()).getCreatedFromResId() != R.drawable.icon_star_press ? "" : "*")
                    .append(',');
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String queue() {
        StringBuilder s = new StringBuilder();
        for (Track t : PlayerState.queue) {
            s.append(t.getTitle()).append(',');
        }
        return s.toString();
    }

    private static String saved() {
        StringBuilder s = new StringBuilder();
        for (Track t : LocalLibrary.getInstance(RuntimeEnvironment.getApplication()).getAllTracks()) {
            s.append(t.getViewUrl());
        }
        return s.toString();
    }

    private static ListSongActivity detail(Intent i) {
        // Holds the provider while the activity is built and set up, releases it, then waits for
        // the list to get rows.
        Media.gate = new CountDownLatch(1);
        ListSongActivity d = Robolectric.buildActivity(ListSongActivity.class, i).setup().get();
        Media.gate.countDown();
        waitUntil(() -> list(d.getWindow().getDecorView()).getChildCount() > 0);
        return d;
    }

    @Test
    public void myMusicListsPlaysAndSaves() {
        fill();
        MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        // Three music rows appear on the tracks page and two albums on the album page; the
        // ringtone row appears in neither.
        waitUntil(() -> page(a, 0).getChildCount() == 3 && page(a, 1).getChildCount() == 2);
        // Tracks sort by title and albums by name, with counts taken from the album rows.
        assertEquals("A song,B song,C song,", rows(page(a, 0)));
        assertEquals("Alpha/2 Tracks,Beta/1 Tracks,", rows(page(a, 1)));

        // Tapping B song makes it the whole queue, so the stored index is 0.
        page(a, 0).getChildAt(1).performClick();
        assertEquals("B song,", queue());
        assertEquals(0, AppPrefs.getCurrentIndex(a));
        assertEquals("B song", text(a, R.id.panelTitle));

        // The first tap saves /m/c and the row gains the star; the second tap removes it and the
        // star goes.
        page(a, 0).getChildAt(2).findViewById(R.id.save).performClick();
        assertEquals("/m/c", saved());
        waitUntil(() -> rows(page(a, 0)).equals("A song,B song,C song*,"));
        page(a, 0).getChildAt(2).findViewById(R.id.save).performClick();
        assertEquals("", saved());
        waitUntil(() -> rows(page(a, 0)).equals("A song,B song,C song,"));
    }

    @Test
    public void emptyDeviceShowsMessage() {
        MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        // With no rows, each of the two pages shows a toast, and the latest is the empty-list
        // message.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(a.getString(R.string.empty_list), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(a, 0).getAdapter().getItemCount() + page(a, 1).getAdapter().getItemCount());
        Media.gate = new CountDownLatch(1);
        // An activity destroyed while its queries are held must finish both load tasks without
        // adding toasts, so the count stays at 2.
        MyMusicActivity gone = Robolectric.buildActivity(MyMusicActivity.class).setup().pause().stop().destroy().get();
        Media.gate.countDown();
        for (int i = 0; i < 2; i++) {
            AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(gone.adapter.getItem(i), "loadTask");
            waitUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void albumOpensDetailThatShufflesAll() {
        fill();
        // Saving /m/b first makes B song show the star in the album detail.
        LocalLibrary.getInstance(RuntimeEnvironment.getApplication()).addTrack(track("/m/b"));
        MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        waitUntil(() -> page(a, 1).getChildCount() == 2);
        page(a, 1).getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ListSongActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Alpha", i.getStringExtra("ALBUM"));
        assertEquals(10L, i.getLongExtra("ALBUM_ID", 0));
        assertEquals(0, i.getIntExtra("TYPE", -1));
        // TYPE 0 marks an album, and TRACK carries the album's count of 2.
        assertEquals(2, i.getIntExtra("TRACK", 0));

        ListSongActivity d = detail(i);
        assertEquals("A song,B song*,", rows(list(d.getWindow().getDecorView())));
        assertEquals("Alpha", text(d, R.id.myTextViewAlbumTitle));
        assertEquals("2 Tracks", text(d, R.id.myTextViewAlbumDes));
        // Shuffle all queues both tracks in list order, turns shuffle on in AppPrefs and in the
        // panel checkbox, and stores a current index within the two tracks.
        d.findViewById(R.id.shuffAll).performClick();
        assertEquals("A song,B song,", queue());
        assertTrue(AppPrefs.isShuffleEnabled(d));
        assertTrue(((android.widget.CheckBox) d.findViewById(R.id.panelShuffle)).isChecked());
        assertTrue(AppPrefs.getCurrentIndex(d) >= 0 && AppPrefs.getCurrentIndex(d) < 2);
    }

    @Test
    public void detailListsArtistAndPlaylist() {
        fill();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListSongActivity.class)
                .putExtra("ALBUM", "Art1").putExtra("ALBUM_ID", 100L).putExtra("TYPE", 1).putExtra("ARTIST", "Art1");
        ListSongActivity d = detail(i);
        assertEquals("B song,C song,", rows(list(d.getWindow().getDecorView())));
        assertEquals("Art1", text(d, R.id.myTextViewAlbumTitle));
        assertEquals("Art1", text(d, R.id.myTextViewAlbumDes));

        long id = SongStore.getInstance(d).addPlaylist("Mix", Arrays.asList(track("/x/2"), track("/x/1")));
        LocalLibrary.getInstance(d).addTrack(track("/x/1"));
        // ARTIST is dropped before the playlist run, whose description is the track count.
        i.removeExtra("ARTIST");
        d = detail(i.putExtra("ALBUM", "Mix").putExtra("ALBUM_ID", id).putExtra("TYPE", 2).putExtra("TRACK", 2));
        // TYPE 2 reads the playlist from SongStore in stored position order, /x/2 then /x/1, and
        // the star marks /x/1 as saved in LocalLibrary.
        assertEquals("/x/2,/x/1*,", rows(list(d.getWindow().getDecorView())));
        assertEquals("Playlist: Mix", text(d, R.id.myTextViewAlbumTitle));
        assertEquals("2 Tracks", text(d, R.id.myTextViewAlbumDes));
    }
}
