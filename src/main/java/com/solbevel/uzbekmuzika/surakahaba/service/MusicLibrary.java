/*
 * Reads the device's audio through the content resolver's MediaStore tables. getTracks,
 * getAlbumTracks and getArtistTracks differ only in the filter they pass to queryTracks, which
 * turns each row into a playable Track sorted by title. getMediaItems folds the rows into one item
 * per album, and getAlbumArt loads one album's picture.
 */
package com.solbevel.uzbekmuzika.surakahaba.service;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The music on the device, from its MediaStore.
 */
public class MusicLibrary {
    /**
     * The order of this array fixes the cursor indexes 0 to 4 that queryTracks reads.
     */
    private static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};

    public static List<Track> getTracks(Context context) {
        // Rows whose music flag is 0, such as the ringtone row in the tests, are left out. The
        // album and artist queries apply no such flag.
        return queryTracks(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    public static List<Track> getAlbumTracks(Context context, long albumId) {
        return queryTracks(context, MediaStore.Audio.Media.ALBUM_ID + " = ?", String.valueOf(albumId));
    }

    public static List<Track> getArtistTracks(Context context, long artistId) {
        return queryTracks(context, MediaStore.Audio.Media.ARTIST_ID + " = ?", String.valueOf(artistId));
    }

    private static List<Track> queryTracks(Context context, String selection, String arg) {
        List<Track> tracks = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                selection, arg == null ? null : new String[]{arg}, MediaStore.Audio.Media.TITLE);
        // The resolver returns null when the query cannot run, and the caller then gets an empty
        // list.
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.setTitle(cursor.getString(0));
            track.setArtist(cursor.getString(1));
            // The file path from the DATA column serves as the track's url.
            track.setViewUrl(cursor.getString(2));
            track.setDuration(cursor.getLong(3));
            track.setAlbum(cursor.getString(4));
            track.setPlayable(true);
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /** The albums of the device's tracks: the album id as url and the number of tracks as count. */
    public static List<MediaItem> getMediaItems(Context context) {
        // LinkedHashMap keeps first-seen order, which is the album-name order of the query. Keying
        // on the album id keeps two albums with the same name apart.
        Map<Long, MediaItem> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.ALBUM);
        if (cursor == null) {
            return new ArrayList<>();
        }
        while (cursor.moveToNext()) {
            MediaItem album = albums.get(cursor.getLong(0));
            if (album == null) {
                album = new MediaItem();
                album.setUrl(cursor.getString(0));
                album.setName(cursor.getString(1));
                albums.put(cursor.getLong(0), album);
            }
            // Each row adds one to its album's count. In the tests, the rows for album 10 give
            // Alpha a count of 2, and album 20 gives Beta a count of 1.
            album.setCount(album.getCount() + 1);
        }
        cursor.close();
        return new ArrayList<>(albums.values());
    }

    public static Bitmap getAlbumArt(Context context, long albumId) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
