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
import java.util.List;

/**
 * The music on the device, from its MediaStore.
 */
public class MusicLibrary {
    private static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};

    public static List<Track> getTracks(Context context) {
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
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.setTitle(cursor.getString(0));
            track.setArtist(cursor.getString(1));
            track.setViewUrl(cursor.getString(2));
            track.setDuration(cursor.getLong(3));
            track.setAlbum(cursor.getString(4));
            track.setPlayable(true);
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /** The albums: the album id as url and the number of songs as count. */
    public static List<MediaItem> getMediaItems(Context context) {
        List<MediaItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                null, null, MediaStore.Audio.Albums.ALBUM);
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            item.setUrl(cursor.getString(0));
            item.setName(cursor.getString(1));
            item.setCount(cursor.getInt(2));
            items.add(item);
        }
        cursor.close();
        return items;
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
