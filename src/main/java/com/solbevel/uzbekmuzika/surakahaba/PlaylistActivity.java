/*
 * Lists the saved playlists from SongStore with SongAdapter and lets the user save the current
 * PlayerState.queue as a new playlist under a typed name. Each save reloads the whole list from
 * the store, so the rows show what was stored.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solbevel.uzbekmuzika.surakahaba.adapter.SongAdapter;
import com.solbevel.uzbekmuzika.surakahaba.database.SongStore;
import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.util.MessageHelper;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved playlists. The current queue can be saved as a new one under a typed name; a tap
 * opens a playlist's tracks.
 */
public class PlaylistActivity extends BaseActivity {
    private final List<MediaItem> playlists = new ArrayList<>();
    private SongAdapter adapter;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SongAdapter(this, playlists);
        // List type 2 is passed on as the TYPE extra when a row opens ListSongActivity.
        adapter.setListType(2);
        initList(R.string.my_playlist, adapter);
        // The listener reads nameView only when clicked, after this assignment has run.
        nameView = initInput(R.string.playlist_name, R.string.save_queue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlaylist(nameView.getText().toString().trim());
            }
        });
        loadPlaylists();
    }

    private void savePlaylist(String name) {
        // A name that is empty after trimming, such as three spaces, is refused with a message and
        // nothing is saved.
        if (name.isEmpty()) {
            MessageHelper.getInstance(this).show(getString(R.string.msg_playlist_name_empty));
            return;
        }
        // Saves the queue as it stands at this moment.
        SongStore.getInstance(this).addPlaylist(name, PlayerState.queue);
        nameView.setText("");
        loadPlaylists();
    }

    private void loadPlaylists() {
        // Refilled in place because the adapter holds this same list.
        playlists.clear();
        playlists.addAll(SongStore.getInstance(this).getPlaylists());
        adapter.notifyDataSetChanged();
        showEmptyIfNone(adapter);
    }
}
