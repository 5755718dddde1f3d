/*
 * Turns server response strings into lists of Track or Playlist. The parsers read a list_items
 * array, a top_play object or a collection array, and fill a model for each entry. A missing key
 * falls back to an empty string or to 0. Each parser catches every exception, prints its stack
 * trace and returns what it had added up to that point. A bad or cut-off payload therefore yields
 * an empty or partial list rather than an error, and the declared JSONException is never thrown
 * out.
 */
package com.solbevel.uzbekmuzika.surakahaba.network;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.model.Playlist;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;
import com.solbevel.uzbekmuzika.surakahaba.util.PayloadCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Each list_items entry becomes a playable Track, and an empty artist becomes "Various
     * Artists".
     */
    public static List<Track> parseTracks(String data) throws JSONException {
        List<Track> tracks = new ArrayList<>();
        try {
            // The raw text goes through DimenUtils.convert, then PayloadCodec.decode, before
            // JSON parsing. parseCollection skips both steps.
            data = PayloadCodec.decode(DimenUtils.convert(data));


            JSONObject rootObj = new JSONObject(data);
            // A missing view_now gives an empty string, and every viewUrl built from it is then
            // empty too.
            String viewNow = rootObj.optString("view_now");
            // A missing or non-array list_items gives null, so the length call below throws and
            // the catch returns the empty list.
            JSONArray listItem = rootObj.optJSONArray("list_items");
            if (listItem.length() > 0) {
                for (int i = 0; i < listItem.length(); i++) {
                    Track track = new Track();
                    track.setTitle(listItem.getJSONObject(i).optString("title"));
                    String artist = listItem.getJSONObject(i).optString("artist");
                    if (artist == null || artist.equals("")) {
                        artist = "Various Artists";
                    }
                    track.setArtist(artist);
                    track.setThumb(listItem.getJSONObject(i).optString("thumb"));
                    track.setPlaybackCount(listItem.getJSONObject(i).optInt("playback_count"));
                    track.setLikesCount(listItem.getJSONObject(i).optInt("favoritings_count"));
                    // Template substitution, for example a view_now of play/{VIEWID} with a
                    // view_id of 77 gives play/77.
                    track.setViewUrl(viewNow.replace("{VIEWID}", listItem.getJSONObject(i).optString("view_id")));
                    track.setItemId(listItem.getJSONObject(i).optString("item_id"));
                    // The is_download integer is stored unchanged, or 0 when absent.
                    track.setDownloadState(listItem.getJSONObject(i).optInt("is_download"));
                    track.setPlayable(true);
                    tracks.add(track);
                }
            }

        } catch (Exception e) {
            // Tracks added before the failure stay in the returned list.
            e.printStackTrace();
        }
        return tracks;
    }

    /**
     * Every playlist gets the fixed artist "Various Artists" whatever the response holds, and
     * dataUrl is taken from get_data.
     */
    public static List<Playlist> parsePlaylists(String data) throws JSONException {
        List<Playlist> listPlaylist = new ArrayList<>();
        try {
            data = PayloadCodec.decode(DimenUtils.convert(data));
            JSONObject rootObj = new JSONObject(data);
            JSONArray listItem = rootObj.optJSONArray("list_items");
            if (listItem.length() > 0) {
                for (int i = 0; i < listItem.length(); i++) {
                    Playlist playlist = new Playlist();
                    playlist.dataUrl = listItem.getJSONObject(i).optString("get_data");
                    playlist.artist = "Various Artists";
                    playlist.name = listItem.getJSONObject(i).optString("name");
                    playlist.thumb = listItem.getJSONObject(i).optString("thumb");
                    playlist.downloadState = listItem.getJSONObject(i).optInt("is_download");
                    playlist.playListId = listItem.getJSONObject(i).optString("play_list_id");
                    playlist.playbackCount = listItem.getJSONObject(i).optInt("playback_count");
                    listPlaylist.add(playlist);
                }
            }
        } catch (Exception e) {
            // Playlists parsed before the failure are still returned.
            e.printStackTrace();
        }
        return listPlaylist;
    }

    /**
     * Reads list_items_top inside a top_play object. Without top_play the result is an empty list,
     * and no stack trace is printed.
     */
    public static List<Track> parseTopTracks(String data) throws JSONException {
        List<Track> listTracks = new ArrayList<>();
        try {
            data = PayloadCodec.decode(DimenUtils.convert(data));
            JSONObject rootObj = new JSONObject(data);
            JSONObject topPlay = rootObj.optJSONObject("top_play");
            if (topPlay != null) {
                String viewNow = topPlay.optString("view_now");
                if (viewNow == null)
                    viewNow = "";
                JSONArray listItem = topPlay.optJSONArray("list_items_top");
                if (listItem.length() > 0) {
                    for (int i = 0; i < listItem.length(); i++) {
                        JSONObject songObj = listItem.getJSONObject(i);
                        Track track = new Track();
                        track.setTitle(songObj.optString("title"));
                        String artist = songObj.optString("artist");
                        if (artist == null || artist.equals("")) {
                            artist = "Various Artists";
                        }
                        track.setArtist(artist);
                        String thumb = songObj.optString("thumb");
                        // An empty thumb falls back to AppConfig.DEFAULT_ICON. parseTracks keeps
                        // the empty string instead.
                        if (thumb.equals(""))
                            thumb = AppConfig.DEFAULT_ICON;
                        // Uses the view_now inside top_play, not a root-level one.
                        track.setViewUrl(viewNow.replace("{VIEWID}", songObj.optString("view_id")));
                        track.setThumb(thumb);
                        track.setPlaybackCount(songObj.optInt("playback_count"));
                        track.setLikesCount(songObj.optInt("favoritings_count"));
                        track.setItemId(songObj.optString("item_id"));
                        track.setDownloadState(songObj.optInt("is_download"));
                        track.setPlayable(true);
                        listTracks.add(track);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTracks;
    }

    /**
     * Reads the collection array. The thumb is always AppConfig.DEFAULT_ICON, and likes come from
     * likes_count instead of favoritings_count.
     */
    public static List<Track> parseCollection(String data) throws JSONException {
        List<Track> listTracks = new ArrayList<>();
        try {
            JSONObject rootObj = new JSONObject(data);
            JSONArray listItem = rootObj.optJSONArray("collection");
            if (listItem.length() > 0) {
                for (int i = 0; i < listItem.length(); i++) {
                    JSONObject songObj = listItem.getJSONObject(i);
                    if (songObj != null) {
                        Track track = new Track();
                        track.setTitle(songObj.optString("title"));
                        String artist = songObj.optString("artist");
                        if (artist == null || artist.equals("")) {
                            artist = "Various Artists";
                        }
                        track.setArtist(artist);
                        String viewUrl = AppConfig.SEARCH_PLAY_URL;
                        String trackId = songObj.optString("id");
                        // With SEARCH_PLAY_URL null or an empty id the viewUrl is an empty string;
                        // otherwise an id of 123 replaces {TRACK_ID} with 123.
                        track.setViewUrl(viewUrl != null && !trackId.equals("") ? viewUrl.replace("{TRACK_ID}", trackId) : "");
                        track.setThumb(AppConfig.DEFAULT_ICON);
                        track.setPlaybackCount(songObj.optInt("playback_count"));
                        track.setLikesCount(songObj.optInt("likes_count"));
                        track.setItemId(songObj.optString("item_id"));
                        // true maps to 1, and false or a missing key maps to 0, so this fits the
                        // integer downloadState used by the other parsers.
                        track.setDownloadState(songObj.optBoolean("downloadable") ? 1 : 0);
                        track.setPlayable(true);
                        listTracks.add(track);
                    }
                }

            }
        } catch (Exception e) {
            // Tracks parsed before the failure are still returned.
            e.printStackTrace();
        }
        return listTracks;
    }
}
