/*
 * Stores playlists in one SQLite file. The playlist table gets its id from the database, and
 * playlist_track holds one row per track with the playlist id and the track's position.
 * addPlaylist writes a playlist and its tracks, getPlaylists reads them back with track counts,
 * and getTracksForAlbum returns one playlist's tracks in stored order. Track columns are built and
 * read with LocalLibrary's toValues and toTrack.
 */
package com.solbevel.uzbekmuzika.surakahaba.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists and their tracks.
 */
public class SongStore extends SQLiteOpenHelper {
    private static SongStore instance;
    private final Context appContext;

    private SongStore(Context appContext) {
        super(appContext, "song_store.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized SongStore getInstance(Context context) {
        // Same rule as LocalLibrary: the helper is rebuilt when the application context changes.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SongStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_track (playlist_id INTEGER, position INTEGER, url TEXT, title TEXT, artist TEXT, thumb TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new playlist holding the given tracks, in order. */
    public long addPlaylist(String name, List<Track> tracks) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The new row's id becomes the playlist_id of every track row written below.
        long id = db.insert("playlist", null, values);
        for (int i = 0; i < tracks.size(); i++) {
            values = LocalLibrary.toValues(tracks.get(i));
            values.put("playlist_id", id);
            // position is the list index, so the tracks [/x/2, /x/1] are stored at 0 and 1 and
            // read back in that order.
            values.put("position", i);
            db.insert("playlist_track", null, values);
        }
        return id;
    }

    /** The playlists, newest first: the id as url and the track count as count. */
    public List<MediaItem> getPlaylists() {
        List<MediaItem> playlists = new ArrayList<>();
        // The LEFT JOIN keeps playlists with no tracks, and those get a count of 0. COUNT(t.url)
        // counts only track rows whose url is not null. Grouping by id gives one row per playlist,
        // highest id first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT p.id, p.name, COUNT(t.url) FROM playlist p"
                + " LEFT JOIN playlist_track t ON t.playlist_id = p.id GROUP BY p.id ORDER BY p.id DESC", null);
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            item.setUrl(cursor.getString(0));
            item.setName(cursor.getString(1));
            item.setCount(cursor.getInt(2));
            playlists.add(item);
        }
        cursor.close();
        return playlists;
    }

    public List<Track> getTracksForAlbum(long playlistId) {
        List<Track> tracks = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("playlist_track", new String[]{"url", "title", "artist", "thumb"},
                "playlist_id = ?", new String[]{String.valueOf(playlistId)}, null, null, "position");
        while (cursor.moveToNext()) {
            tracks.add(LocalLibrary.toTrack(cursor));
        }
        cursor.close();
        return tracks;
    }
}
