/*
 * Tests ResponseParser against a live page from the stub catalogue server and against hand-built
 * payloads. The list, playlist and top-track parsers read JSON that is Base64-encoded inside a
 * "data" field, which wrap builds, while parseCollection takes plain JSON. The tests pin down
 * defaults for missing fields, URL templates and skipping of bad or missing input.
 */
package com.solbevel.uzbekmuzika.surakahaba.network;

import android.util.Base64;

import com.google.gson.Gson;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.model.Playlist;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.AppLauncher;
import stub.CatalogueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private static String wrap(String json) {
        // NO_WRAP keeps the Base64 text on one line, so it sits inside a single JSON string value.
        return "{\"data\":\"" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + "\"}";
    }

    @Test
    public void getDataPostsToTheServerAndItsPageParsesIntoPlaylistsAndFeaturedTracks() throws Exception {
        CatalogueServer.start();
        String[] answer = new String[1];
        // The callback stores the Gson JSON of the result or "failed", and the wait below ends on
        // either.
        ServiceFactory.createService(true).getData("", "", "", "hot", 1, AppConfig.PAGE_SIZE, "pkg", "id", "UZ",
                new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        answer[0] = new Gson().toJson(o);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        answer[0] = "failed";
                    }
                });
        AppLauncher.waitUntil(() -> answer[0] != null);
        List<Playlist> playlists = ResponseParser.parsePlaylists(answer[0]);
        assertEquals(AppConfig.PAGE_SIZE, playlists.size());
        assertEquals("Various Artists", playlists.get(0).artist);
        // Playlists arrive ordered by playback count, highest first.
        assertTrue(playlists.get(0).playbackCount > playlists.get(1).playbackCount);
        List<Track> featured = ResponseParser.parseTopTracks(answer[0]);
        assertEquals(5, featured.size());
        // The featured tracks point at the stub server's WAV files.
        assertEquals(AppConfig.baseUrl + "/track/t1.wav", featured.get(0).getViewUrl());
    }

    @Test
    public void payloadParsersFillDefaultsAndSkipMissingLists() throws Exception {
        // Top tracks with an empty thumb take this default icon.
        AppConfig.DEFAULT_ICON = "icon.png";
        // Track A has an empty artist, a view_id and is_download; track B has no thumb, no view_id
        // and no download flag.
        List<Track> tracks = ResponseParser.parseTracks(wrap("{\"view_now\":\"play/{VIEWID}\",\"list_items\":["
                + "{\"title\":\"A\",\"artist\":\"\",\"view_id\":42,\"is_download\":1},{\"title\":\"B\",\"artist\":\"Sevara\"}]}"));
        assertEquals("Various Artists", tracks.get(0).getArtist());
        // The {VIEWID} placeholder in view_now is filled with the track's view_id.
        assertEquals("play/42", tracks.get(0).getViewUrl());
        assertEquals(1, tracks.get(0).getDownloadState());
        assertEquals("Sevara", tracks.get(1).getArtist());
        // A missing thumb in the list items becomes an empty string, not the default icon.
        assertEquals("", tracks.get(1).getThumb());
        assertTrue(ResponseParser.parseTracks(wrap("{}")).isEmpty());
        assertTrue(ResponseParser.parsePlaylists(wrap("{}")).isEmpty());
        assertTrue(ResponseParser.parseTopTracks(wrap("{\"list_items\":[]}")).isEmpty());
        // Input without the Base64 envelope gives an empty list instead of an exception.
        assertTrue(ResponseParser.parseTracks("not wrapped").isEmpty());
        List<Track> top = ResponseParser.parseTopTracks(wrap("{\"top_play\":{\"view_now\":\"v/{VIEWID}\",\"list_items_top\":["
                + "{\"title\":\"C\",\"thumb\":\"\",\"view_id\":\"7\"},{\"title\":\"D\",\"thumb\":\"d.png\"}]}}"));
        assertEquals("icon.png", top.get(0).getThumb());
        // A view_id sent as the string "7" fills the template the same way as a number.
        assertEquals("v/7", top.get(0).getViewUrl());
        assertEquals("d.png", top.get(1).getThumb());
    }

    @Test
    public void collectionFillsTheTrackUrlTemplateAndDownloadState() throws Exception {
        AppConfig.SEARCH_PLAY_URL = "t/{TRACK_ID}";
        // The collection mixes a full entry, one without id, a bare string and one with only an
        // id.
        List<Track> tracks = ResponseParser.parseCollection("{\"collection\":[{\"id\":\"7\",\"title\":\"A\",\"downloadable\":true},"
                + "{\"title\":\"B\",\"artist\":\"X\"},\"not an object\",{\"id\":\"9\"}]}");
        // The bare string and the id-only entry are dropped, leaving A and B in order.
        assertEquals(2, tracks.size());
        assertEquals("t/7", tracks.get(0).getViewUrl());
        assertEquals(1, tracks.get(0).getDownloadState());
        assertEquals("Various Artists", tracks.get(0).getArtist());
        // With no id the track URL stays empty and the download state defaults to 0.
        assertEquals("", tracks.get(1).getViewUrl());
        assertEquals(0, tracks.get(1).getDownloadState());
        assertTrue(ResponseParser.parseCollection("{}").isEmpty());
    }
}
