/*
 * Shows the tracks of one album, artist or playlist picked by the launching Intent and lets the
 * user start shuffled playback of them. onCreate reads the Intent extras before calling initViews,
 * because initViews uses them to choose the header art and titles and then calls loadSongs.
 * loadSongs fetches tracks on a worker thread, choosing the source by listType. It then updates,
 * on the main thread, the one songs list the adapter was built on, flags entries also found in the
 * local library, and refreshes the adapter. Playback goes through PlayerState's static queue,
 * which playAll fills with the whole list.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import changeworld.ads.util.AdHelper;
import changeworld.ads.util.RandomUtil;

import com.app.lifecycle.LifecycleHooks;
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongListAdapter;
import com.solbevel.uzbekmuzika.surakahaba.componentui.LoadingLayout;
import com.solbevel.uzbekmuzika.surakahaba.componentui.SpacingItemDecoration;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.database.SongStore;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnTrackSelectedListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.service.MusicLibrary;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class ListSongActivity extends BaseActivity {
    /**
     * Holds the AsyncTask started by the most recent loadSongs call.
     */
    private AsyncTask<Void, Void, List<Track>> loadTask;
    RecyclerView recyclerView;
    private RoundedImageView roundedThumb;
    private LoadingLayout loadingLayout;
    /**
     * Created once in initViews and handed to songAdapter; loads change it in place so the adapter
     * keeps reading the same instance.
     */
    private List<Track> songs;
    /**
     * Taken from the ALBUM_ID extra. It serves as the album id for type 0, is passed to
     * getArtistTracks for type 1, and goes to songStore for any other type.
     */
    private long albumId;
    /**
     * Selects the track source in loadFromSource (0 album, 1 artist, anything else songStore) and
     * the header style in initViews, where 2 means playlist.
     */
    private int listType;
    private Bitmap albumArt;
    private String albumName;
    String artistName;
    private ImageView thumbView;
    private String thumbUrl;
    private TextView albumTitleView;
    private TextView artistView;
    private SongStore songStore;
    private LocalLibrary libraryStore;
    /**
     * Shown as "N Tracks" under the title when there is no artist name.
     */
    private int trackCount;
    private TextView shuffleButton;
    private LinearLayoutManager layoutManager;
    FloatingActionButton fab;
    private Context context;
    public SongListAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LifecycleHooks.onCreate(this);
        setContentView(R.layout.activity_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setupToolbar();
        // The extras must be read before initViews, which uses thumbUrl, listType, albumId and the
        // names.
        Bundle extras = getIntent().getExtras();
        libraryStore = LocalLibrary.getInstance(this);
        songStore = SongStore.getInstance(this);

        if (extras != null) {
            thumbUrl = extras.getString("THUMB");
            albumId = extras.getLong("ALBUM_ID");
            listType = extras.getInt("TYPE");
            albumName = extras.getString("ALBUM");
            artistName = extras.getString("ARTIST");
            trackCount = extras.getInt("TRACK");
        } else {
            // finish() only schedules the close, so the rest of onCreate still runs with the
            // fields at their defaults (listType 0, albumId 0, null names).
            finish();
        }
        // Must be set before initViews, because getAlbumArt, the load task and playAll all use
        // context.
        this.context = this;
        initViews();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button stays hidden but is still wired to playAll and enabled or disabled by
        // applyResult; shuffleButton is the visible way to start playback.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAll();
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAll();
            }
        });
    }


    /**
     * Replaces the player queue with every loaded song and starts shuffled playback. The random
     * start index is saved only to AppPrefs, while PlayerState.currentIndex, position and play
     * count are reset to 0.
     */
    private void playAll() {
        // With a null or empty list nothing happens. A one-song list skips the random call and
        // uses index 0.
        if (songs != null && songs.size() > 0) {
            int index = songs.size() == 1 ? 0 : RandomUtil.randomInt(0, songs.size());
            AppPrefs.setCurrentIndex(context, index);
            AppPrefs.setShuffleEnabled(context, true);
            PlayerState.currentIndex = 0;
            PlayerState.currentPosition = 0;
            PlayerState.playedCount = 0;
            // Clearing first leaves the queue holding exactly this list, with nothing left from
            // earlier playback.
            PlayerState.queue.clear();
            PlayerState.queue.addAll(songs);

            PlayerState.startPlayback(context);
            refreshPlayer();
            updateQueueView();

        }
    }

    /**
     * Post creation stuff.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LifecycleHooks.onPostCreate(this);
    }

    /**
     * Initialize the toolbar.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A blank title keeps the collapsing title hidden while the bar is expanded.
        collapsingToolbarLayout.setTitle(" ");

        AppBarLayout appbarlayout = (AppBarLayout) findViewById(R.id.app_bar);
        appbarlayout.setExpanded(true);
        // Show the album name as title only while the app bar is fully collapsed
        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // mIsShow records whether the album name is currently shown. mScrollRange is -1 until
            // the first callback measures the total scroll range.
            boolean mIsShow = false;
            int mScrollRange = -1;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                if (mScrollRange == -1) {
                    mScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded down to minus the range when fully
                // collapsed. With a range of 300 and an offset of -300 the sum is 0, so the name
                // is shown.
                if (mScrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(albumName);
                    mIsShow = true;
                } else if (mIsShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    mIsShow = false;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        albumTitleView = (TextView) findViewById(R.id.myTextViewAlbumTitle);
        artistView = (TextView) findViewById(R.id.myTextViewAlbumDes);
        ((View) findViewById(R.id.playCount).getParent()).setVisibility(View.GONE);
        roundedThumb = (RoundedImageView) findViewById(R.id.myImageViewIcon);
        shuffleButton = (TextView) findViewById(R.id.shuffAll);
        // Created before the adapter so both refer to the same list that applyResult later fills.
        songs = new ArrayList<>();
        // Create an instance of the tracks adapter
        songAdapter = new SongListAdapter(
                ListSongActivity.this,
                songs,
                new OnChangeListener() {
                    @Override
                    public void onChange(int index) {
                        // Called by the adapter when the list changes, so the player controls and
                        // queue view follow it.
                        refreshPlayer();
                        updateQueueView();
                    }
                },
                new OnTrackSelectedListener() {
                    @Override
                    public void onTrackSelected(Track track) {
                        playTrack(track);
                    }
                }
        );


        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Integer division sets the column count, so a 1080-pixel-wide screen gets 3 columns and a
        // 720-pixel one gets 2.
        layoutManager = new GridLayoutManager(this, screenWidth / 320);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtils.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);
        thumbView = (ImageView) findViewById(R.id.thumb);
        // Type 2 is a playlist
        if (listType == 2) {
            // For playlists the same URL is loaded twice, into the banner and into the rounded
            // thumbnail, each resized to 200x200. The placeholder drawable shows while loading and
            // on error.
            if (thumbUrl != null && !thumbUrl.equals("")) {
                com.squareup.picasso.Picasso.with(this)
                        .load(thumbUrl)
                        .error(R.drawable.ic_holoder_loading)
                        .placeholder(R.drawable.ic_holoder_loading)
                        .resize(200, 200)
                        .into(thumbView);
                com.squareup.picasso.Picasso.with(this)
                        .load(thumbUrl)
                        .error(R.drawable.ic_holoder_loading)
                        .placeholder(R.drawable.ic_holoder_loading)
                        .resize(200, 200)
                        .into(roundedThumb);
            } else {
                thumbView.setImageResource(R.drawable.ic_holoder_loading);
                roundedThumb.setImageResource(R.drawable.ic_holoder_loading);
            }
        } else {
            // Non-playlist lists look up device album art by albumId. The banner always uses a
            // fixed drawable, and the rounded view falls back to the default album image when no
            // art is found.
            albumArt = MusicLibrary.getAlbumArt(context, albumId);
            thumbView.setImageResource(R.drawable.nav_header_bg);
            if (albumArt != null) {
                roundedThumb.setImageBitmap(albumArt);
            } else {
                roundedThumb.setImageResource(R.drawable.ic_default_albulm);
            }
        }
        if (listType == 2) {
            albumTitleView.setText("Playlist: " + albumName);
        } else {
            albumTitleView.setText(albumName);

        }
        // Without an artist name the line shows the count instead, e.g. trackCount 12 gives "12
        // Tracks".
        if (artistName != null && !artistName.equals("")) {
            artistView.setText(artistName);
        } else {
            artistView.setText(trackCount + " Tracks");
        }

        loadingLayout = (LoadingLayout) findViewById(R.id.myLoadingLayout);
        // The loading layout is hidden before the load starts and is not shown again during it.
        hideLoading();
        // Runs last, once the adapter and views exist. applyResult also uses fab, which onCreate
        // assigns right after initViews returns; onPostExecute is posted to the main thread, so it
        // runs after onCreate has finished.
        loadSongs();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and search are consumed here; every other item goes to the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes this screen instead of navigating to a parent activity.
                finish();
                break;
            case R.id.action_search:
                openSearch();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void openSearch() {
        Intent intent = new Intent(ListSongActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    public void loadSongs() {
        loadTask = new AsyncTask<Void, Void, List<Track>>() {
            @Override
            protected List<Track> doInBackground(Void... params) {
                // Runs on the worker thread. The result reaches applyResult through onPostExecute
                // on the main thread, where the views can be touched.
                return loadFromSource();
            }

            @Override
            protected void onPostExecute(List<Track> items) {
                applyResult(items);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<Track> loadFromSource(Void... params) {
                List<Track> trackList;
                // Type 0 reads album tracks and type 1 artist tracks from MusicLibrary; every
                // other type, including playlists, reads from songStore by albumId.
                if (listType == 0) {
                    trackList = MusicLibrary.getAlbumTracks(context, albumId);
                } else if (listType == 1) {
                    trackList = MusicLibrary.getArtistTracks(context, albumId);
                } else {
                    trackList = songStore.getTracksForAlbum(albumId);
                }

                return trackList;
            }

            protected void applyResult(List<Track> result) {
                // The local library is read here, on the main thread, so the offline flags can be
                // set before the adapter refresh.
                List<Track> tracks = libraryStore.getAllTracks();
                // Empties the list in place rather than replacing it, so songAdapter still holds
                // the same reference.
                songs.removeAll(songs);
                songs.addAll(result);
                // Mark songs that are also stored locally
                for (int i = 0; i < songs.size(); i++) {
                    for (Track track : tracks) {
                        if (track.getViewUrl().equals(songs.get(i).getViewUrl())) {
                            songs.get(i).setOffline(true);
                            break;
                        }
                    }
                }
                // The play button is enabled only when at least one song loaded.
                if (songs != null && songs.size() > 0) {
                    fab.setEnabled(true);
                } else {
                    fab.setEnabled(false);
                }
                refreshAdapter();
                super.onPostExecute(result);
            }
        };
        loadTask.execute();
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resume the activity.
     */
    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleHooks.onDestroy(this);
    }

    /**
     * Handle the back button.
     */
    @Override
    public void onBackPressed() {
        // An expanded or anchored player panel is collapsed first. Otherwise the ad helper runs
        // before the normal back handling closes the screen.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            AdHelper.onBackPressed(this);
            super.onBackPressed();

        }
    }

    @Override
    protected void refreshAdapter() {
        super.refreshAdapter();
        songAdapter.notifyDataSetChanged();
    }
}
