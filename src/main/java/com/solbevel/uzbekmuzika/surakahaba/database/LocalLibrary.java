/*
 * Keeps two SQLite tables with the same columns, saved and recent, in one database file opened
 * through one shared helper. Writes go through put, which replaces any row with the same url.
 * Reads go through list, which returns the highest rowid first and marks only saved tracks as
 * offline. toValues and toTrack fix the column order url, title, artist, thumb, and SongStore
 * relies on that same order.
 */
package com.solbevel.uzbekmuzika.surakahaba.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks the user saved, and the recently played ones, newest first: a track stored again is a new row.
 */
public class LocalLibrary extends SQLiteOpenHelper {
    private static final String SAVED = "saved";
    private static final String RECENT = "recent";
    private static LocalLibrary instance;
    private final Context appContext;

    private LocalLibrary(Context appContext) {
        super(appContext, "local_library.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized LocalLibrary getInstance(Context context) {
        // A new helper is built when none exists or when the application context differs from the
        // one the held helper was made with, so a new application never reuses a helper bound to
        // an older one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalLibrary(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{SAVED, RECENT}) {
            // url is the primary key, so each table holds at most one row per url.
            db.execSQL("CREATE TABLE " + table + " (url TEXT PRIMARY KEY, title TEXT, artist TEXT, thumb TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void put(String table, Track track) {
        // CONFLICT_REPLACE deletes the old row with the same url and inserts a new one. The new
        // row gets a higher rowid, so a track stored again moves to the front of list's order.
        getWritableDatabase().insertWithOnConflict(table, null, toValues(track), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The url, title, artist and thumb columns of a track's row. */
    static ContentValues toValues(Track track) {
        ContentValues values = new ContentValues();
        values.put("url", track.getViewUrl());
        values.put("title", track.getTitle());
        values.put("artist", track.getArtist());
        values.put("thumb", track.getThumb());
        return values;
    }

    private List<Track> list(String table, String limit) {
        List<Track> tracks = new ArrayList<>();
        // All columns come back in table order, newest rowid first. A null limit returns every
        // row; otherwise the limit string caps the count, so a quantity of 0 gives an empty list.
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid DESC", limit);
        while (cursor.moveToNext()) {
            Track track = toTrack(cursor);
            track.setOffline(SAVED.equals(table));
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /** A track from a row whose first columns are url, title, artist and thumb. */
    static Track toTrack(Cursor cursor) {
        Track track = new Track();
        track.setViewUrl(cursor.getString(0));
        track.setTitle(cursor.getString(1));
        track.setArtist(cursor.getString(2));
        track.setThumb(cursor.getString(3));
        return track;
    }

    public void addTrack(Track track) {
        put(SAVED, track);
    }

    public void removeTrack(Track track) {
        getWritableDatabase().delete(SAVED, "url = ?", new String[]{track.getViewUrl()});
    }

    public List<Track> getAllTracks() {
        return list(SAVED, null);
    }

    public void addRecent(Track track) {
        put(RECENT, track);
    }

    public List<Track> getRecentTracks(int quantity) {
        return list(RECENT, String.valueOf(quantity));
    }
}
