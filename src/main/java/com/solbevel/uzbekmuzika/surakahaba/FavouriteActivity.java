/*
 * Lists either the saved tracks or the latest plays from LocalLibrary in the shared list screen; a
 * tap on a row replaces the queue with that one track.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.os.Bundle;
import android.view.View;

import com.solbevel.uzbekmuzika.surakahaba.adapter.SongListAdapter;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;

import java.util.List;

/**
 * TYPE true: the saved tracks. TYPE false: the recently played ones, as many as the recent
 * quantity setting allows. Newest first; a tap plays one.
 */
public class FavouriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing TYPE extra counts as true, so the saved tracks are shown.
        boolean favourites = getIntent().getBooleanExtra("TYPE", true);
        LocalLibrary library = LocalLibrary.getInstance(this);
        List<Track> tracks = favourites ? library.getAllTracks() : library.getRecentTracks(AppPrefs.getRecentQuantity(this));
        SongListAdapter adapter = newTrackAdapter(tracks);
        initList(favourites ? R.string.favourites : R.string.recently_played, adapter);
        // Neither list takes typed input, so the input bar is hidden.
        findViewById(R.id.inputBar).setVisibility(View.GONE);
        showEmptyIfNone(adapter);
    }
}
