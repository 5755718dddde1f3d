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

/**
 * Turns server JSON into Track and Playlist lists. Every exception is caught and logged, so
 * callers always get a list, which may be empty or hold only the entries parsed before a failure.
 */
public final class ResponseParser {

    public static List<Track> parseTracks(String data) throws JSONException {
        List<Track> mListUrls = new ArrayList<>();
        try {
            // The raw text goes through DimenUtils.convert, then PayloadCodec.decode, before
            // JSON parsing. parseCollection skips both steps.
            data = PayloadCodec.decode(DimenUtils.convert(data));


            JSONObject rootOjd = new JSONObject(data);
            String viewNow = rootOjd.optString("view_now");
            JSONArray list_items = rootOjd.optJSONArray("list_items");
            // If list_items is missing, optJSONArray returns null and the length call throws. The
            // exception is caught, so the result is an empty list.
            if (list_items.length() > 0) {
                for (int i = 0; i < list_items.length(); i++) {
                    Track track = new Track();
                    track.setTitle(list_items.getJSONObject(i).optString("title"));
                    String artist = list_items.getJSONObject(i).optString("artist");
                    // optString returns "" for a missing key, so the empty check is what catches a
                    // missing artist.
                    if (artist == null || artist.equals("")) {
                        artist = "Various Artists";
                    }
                    track.setArtist(artist);
                    track.setThumb(list_items.getJSONObject(i).optString("thumb"));
                    track.setPlaybackCount(list_items.getJSONObject(i).optInt("playback_count"));
                    track.setLikesCount(list_items.getJSONObject(i).optInt("favoritings_count"));
                    // view_id replaces {VIEWID} in the view_now template, so "play/{VIEWID}" with
                    // view_id 42 gives "play/42". If view_now is missing, the URL is "".
                    track.setViewUrl(viewNow.replace("{VIEWID}", list_items.getJSONObject(i).optString("view_id") + ""));
                    track.setItemId(list_items.getJSONObject(i).optString("item_id"));
                    // The is_download value is stored as an int, and a missing key gives 0.
                    track.setDownloadState(list_items.getJSONObject(i).optInt("is_download"));
                    track.setPlayable(true);
                    mListUrls.add(track);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListUrls;
    }

    public static List<Playlist> parsePlaylists(String data) throws JSONException {
        List<Playlist> listPlaylist = new ArrayList<>();
        try {
            data = PayloadCodec.decode(DimenUtils.convert(data));
            JSONObject rootObj = new JSONObject(data);
            JSONArray listItem = rootObj.optJSONArray("list_items");
            if (listItem.length() > 0) {
                for (int i = 0; i < listItem.length(); i++) {
                    Playlist url = new Playlist();
                    url.dataUrl = listItem.getJSONObject(i).optString("get_data");
                    // Every playlist gets "Various Artists". No artist field is read from the
                    // response.
                    url.artist = "Various Artists";
                    url.name = listItem.getJSONObject(i).optString("name");
                    url.thumb = listItem.getJSONObject(i).optString("thumb");
                    url.downloadState = listItem.getJSONObject(i).optInt("is_download");
                    url.playListId = listItem.getJSONObject(i).optString("play_list_id");
                    url.playbackCount = listItem.getJSONObject(i).optInt("playback_count");
                    listPlaylist.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPlaylist;
    }

    public static List<Track> parseTopTracks(String data) throws JSONException {
        List<Track> listTracks = new ArrayList<>();
        try {
            data = PayloadCodec.decode(DimenUtils.convert(data));
            JSONObject rootObj = new JSONObject(data);
            JSONObject topPlay = rootObj.optJSONObject("top_play");
            // A response without a top_play object yields an empty list.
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
                        String artst = songObj.optString("artist");
                        if (artst == null || artst.equals("")) {
                            artst = "Various Artists";
                        }
                        track.setArtist(artst);
                        String th = songObj.optString("thumb");
                        // An empty thumb falls back to AppConfig.DEFAULT_ICON. parseTracks keeps
                        // the empty string instead.
                        if (th.equals(""))
                            th = AppConfig.DEFAULT_ICON;
                        track.setViewUrl(viewNow.replace("{VIEWID}", songObj.optString("view_id")));
                        track.setThumb(th);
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

    public static List<Track> parseCollection(String data) throws JSONException {
        List<Track> listTracks = new ArrayList<>();
        try {
            // The collection JSON is parsed as-is, without transform or PayloadCodec.
            JSONObject rootObj = new JSONObject(data);
            JSONArray listItem = rootObj.optJSONArray("collection");
            if (listItem.length() > 0) {
                for (int i = 0; i < listItem.length(); i++) {
                    // An entry that is not an object makes getJSONObject throw. Parsing then stops
                    // and the tracks collected so far are returned.
                    JSONObject songObj = listItem.getJSONObject(i);
                    if (songObj != null) {
                        Track track = new Track();
                        track.setTitle(songObj.optString("title"));
                        String artst = songObj.optString("artist");
                        if (artst == null || artst.equals("")) {
                            artst = "Various Artists";
                        }
                        track.setArtist(artst);
                        String viewUrl = AppConfig.SEARCH_PLAY_URL;
                        String trackId = songObj.optString("id");
                        // The id replaces {TRACK_ID}, so "t/{TRACK_ID}" with id "7" gives "t/7".
                        // The URL is "" when the template is null or id is missing.
                        track.setViewUrl(viewUrl != null && !trackId.equals("") ? viewUrl.replace("{TRACK_ID}", trackId) : "");
                        // The thumb is always the default. Thumbs in the response are not read.
                        track.setThumb(AppConfig.DEFAULT_ICON);
                        track.setPlaybackCount(songObj.optInt("playback_count"));
                        track.setLikesCount(songObj.optInt("likes_count"));
                        track.setItemId(songObj.optString("item_id"));
                        // The downloadable boolean becomes downloadState 1 for true and 0 for
                        // false or missing.
                        track.setDownloadState(songObj.optBoolean("downloadable") ? 1 : 0);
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
}
