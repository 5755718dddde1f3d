/*
 * Sends the typed query to the server's search URL with OkHttp and shows the parsed tracks in the
 * shared list screen. The request runs on OkHttp's own thread. Both of its outcomes go through
 * showTracks, which switches to the UI thread before the list is touched. A network error or a
 * parse error ends in an empty list with the empty message.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solbevel.uzbekmuzika.surakahaba.adapter.SongListAdapter;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.network.ResponseParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the server's catalogue (AppConfig.SEARCH_URL) and lists the tracks found; a tap plays
 * one.
 */
public class SearchActivity extends BaseActivity {
    private final List<Track> tracks = new ArrayList<>();
    private SongListAdapter adapter;
    private EditText queryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = newTrackAdapter(tracks);
        initList(R.string.search, adapter);
        // Hidden until the first search so the empty message does not show before anything was
        // searched.
        findViewById(R.id.myLoadingLayout).setVisibility(View.GONE);
        queryView = initInput(R.string.search, R.string.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(queryView.getText().toString().trim());
            }
        });
    }

    private void search(String query) {
        // An empty or blank query sends nothing and keeps the current rows.
        if (query.isEmpty()) {
            return;
        }
        // With no search URL set, the empty result is shown without a request.
        if (AppConfig.SEARCH_URL.isEmpty()) {
            showTracks(new ArrayList<Track>());
            return;
        }
        Request request;
        try {
            // The query is URL-encoded and appended, so "a b" becomes "a+b".
            // UnsupportedEncodingException is an IOException, hence the catch.
            request = new Request.Builder().url(AppConfig.SEARCH_URL + URLEncoder.encode(query, "UTF-8")).build();
        } catch (IOException e) {
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showTracks(new ArrayList<Track>());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // found starts empty, so a failed parse shows no rows rather than the earlier
                // ones.
                List<Track> found = new ArrayList<>();
                try {
                    found = ResponseParser.parseCollection(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showTracks(found);
            }
        });
    }

    private void showTracks(final List<Track> found) {
        // OkHttp calls back off the main thread, and the adapter's list may change only on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tracks is the adapter's own list, so it is refilled in place before the notify.
                tracks.clear();
                tracks.addAll(found);
                adapter.notifyDataSetChanged();
                showEmptyIfNone(adapter);
            }
        });
    }
}
