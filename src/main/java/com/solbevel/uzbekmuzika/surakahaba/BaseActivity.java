/*
 * Runs the player panel that every screen shares, and the one static player behind it. Screens
 * call initViews to bind the panel. playTrack or playTracks then fill PlayerState.queue, store the
 * current index in AppPrefs and go through updatePlayer. playCurrent reads the chosen track on a
 * background thread and, back on the main thread, builds a PcmPlayer whose completion calls
 * playNext, so the queue keeps going with no screen open. The static player, loadCount, current
 * and playContext are shared by all screens, and sleepCheck polls once a second to stop playback
 * when the sleep timer ends.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongListAdapter;
import com.solbevel.uzbekmuzika.surakahaba.componentui.LoadingLayout;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnTrackSelectedListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.soundfile.SoundFile;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen with the player panel. The player itself is shared: one PcmPlayer plays the queue's
 * current track, whichever screen is showing.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null while nothing plays or while the next track is still being read; the play button and
     * the sleep check both test for that.
     */
    static PcmPlayer player;
    /**
     * The resumed screen that finished loads and the sleep timer redraw; null while no screen is
     * in front.
     */
    private static BaseActivity current;
    /**
     * Counts the loads started. A read whose number no longer matches was overtaken by a later one
     * and is dropped.
     */
    private static int loadCount;
    /**
     * The application context of the last playCurrent call, kept so the static sleepCheck can read
     * the timer settings.
     */
    private static Context playContext;
    /**
     * Posts to the main thread, where the player is built and the views are redrawn.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public Context appContext;
    public int screenWidth;
    public SlidingUpPanelLayout slidingPanel;
    protected SmartTabLayout tabLayout;
    private TextView panelTitle;
    private TextView panelArtist;
    private Button panelPlay;
    private CheckBox panelShuffle;
    private SongListAdapter queueAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** Binds the player panel of the layout. */
    protected void initViews() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        panelTitle = (TextView) findViewById(R.id.panelTitle);
        panelArtist = (TextView) findViewById(R.id.panelArtist);
        panelPlay = (Button) findViewById(R.id.panelPlay);
        panelPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no player yet, a tap starts loading the queue's current track; otherwise it
                // toggles pause and play of the loaded one.
                if (player == null) {
                    updatePlayer();
                } else if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
                updateControls();
            }
        });
        panelShuffle = (CheckBox) findViewById(R.id.panelShuffle);
        panelShuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppPrefs.setShuffleEnabled(BaseActivity.this, checked);
            }
        });
        // The adapter holds PlayerState.queue itself, so changes made to the queue show after
        // updateQueueView.
        queueAdapter = new SongListAdapter(this, PlayerState.queue, new OnChangeListener() {
            @Override
            public void onChange(int position) {
                refreshAdapter();
            }
        }, new OnTrackSelectedListener() {
            @Override
            public void onTrackSelected(Track track) {
                // indexOf gives the first equal track, so with duplicates the earlier copy plays.
                // A track not in the queue stores -1, which playCurrent and refreshPlayer treat as
                // out of range.
                AppPrefs.setCurrentIndex(BaseActivity.this, PlayerState.queue.indexOf(track));
                updatePlayer();
            }
        });
        RecyclerView queueView = (RecyclerView) findViewById(R.id.panelQueue);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        queueView.setAdapter(queueAdapter);
        // Fills the panel at once instead of waiting for onResume.
        refreshPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        refreshPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only if no other screen has taken the slot since, so a late pause does not
        // unlink the newer screen.
        if (current == this) {
            current = null;
        }
    }

    /** Shows the current track and the controls. */
    public void refreshPlayer() {
        int index = AppPrefs.getCurrentIndex(this);
        // Before initViews the panel fields are null, and the stored index can point past a queue
        // that was since replaced, so both are checked; the text then keeps its old value.
        if (panelTitle != null && index >= 0 && index < PlayerState.queue.size()) {
            panelTitle.setText(PlayerState.queue.get(index).getTitle());
            panelArtist.setText(PlayerState.queue.get(index).getArtist());
        }
        if (panelShuffle != null) {
            panelShuffle.setChecked(AppPrefs.isShuffleEnabled(this));
        }
        updateControls();
    }

    public void updateControls() {
        if (panelPlay != null) {
            panelPlay.setText(player != null && player.isPlaying() ? R.string.pause : R.string.play);
        }
    }

    public void updateQueueView() {
        if (queueAdapter != null) {
            queueAdapter.notifyDataSetChanged();
        }
    }

    /** Redraws the lists when the playing track changes. */
    protected void refreshAdapter() {
        updateQueueView();
    }

    /** Sets up a screen of activity_list: its title, and its list with the adapter given. */
    protected void initList(int titleResId, RecyclerView.Adapter adapter) {
        // The layout must be set first, because initViews and the lookups below find their views
        // in it.
        setContentView(R.layout.activity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(titleResId);
        initViews();
        RecyclerView list = (RecyclerView) findViewById(R.id.my_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /** Track rows of which a tap plays the track. */
    protected SongListAdapter newTrackAdapter(List<Track> tracks) {
        return new SongListAdapter(this, tracks, new OnChangeListener() {
            @Override
            public void onChange(int position) {
                updateQueueView();
            }
        }, new OnTrackSelectedListener() {
            @Override
            public void onTrackSelected(Track track) {
                playTrack(track);
            }
        });
    }

    /** Shows the input field and the button of activity_list; returns the field. */
    protected EditText initInput(int hintResId, int buttonResId, View.OnClickListener listener) {
        EditText input = (EditText) findViewById(R.id.input);
        input.setHint(hintResId);
        Button button = (Button) findViewById(R.id.action);
        button.setText(buttonResId);
        button.setOnClickListener(listener);
        return input;
    }

    /** Shows the empty message over the list of activity_list when it has no rows. */
    protected void showEmptyIfNone(RecyclerView.Adapter adapter) {
        LoadingLayout loadingLayout = (LoadingLayout) findViewById(R.id.myLoadingLayout);
        loadingLayout.setLoading(false);
        // setLoading(false) switches the layout to its empty message, and the layout is shown only
        // when the adapter has zero rows.
        loadingLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Plays the one track given. */
    public void playTrack(Track track) {
        playTracks(Collections.singletonList(track));
    }

    /** Replaces the queue with the tracks given and plays the first. */
    public void playTracks(List<Track> tracks) {
        // The queue is filled in place because the panel's queue adapter holds this same list.
        // With an empty list, index 0 is out of range, so refreshPlayer leaves the panel text as
        // it was.
        PlayerState.queue.clear();
        PlayerState.queue.addAll(tracks);
        AppPrefs.setCurrentIndex(this, 0);
        updatePlayer();
    }

    /** Plays the queue's current track. */
    public void updatePlayer() {
        // Marks playback as wanted in AppPrefs and hands off to PlayerState.startPlayback, then
        // redraws the panel and the queue list.
        AppPrefs.setPlaybackActive(this, true);
        PlayerState.startPlayback(this);
        refreshPlayer();
        updateQueueView();
    }

    /**
     * Reads the queue's track at the stored current index off the main thread, then plays it. A
     * later call wins over a read still under way.
     */
    public static void playCurrent(Context context) {
        final Context app = context.getApplicationContext();
        playContext = app;
        final int index = AppPrefs.getCurrentIndex(app);
        // An out-of-range index, such as -1 or any index into an empty queue, returns here and
        // leaves the old player as it is.
        if (index < 0 || index >= PlayerState.queue.size()) {
            return;
        }
        final Track track = PlayerState.queue.get(index);
        // Example: a first call gets load 3, and a second call, made before that read ends, gets
        // 4. When read 3 finishes, it finds loadCount at 4 and is dropped.
        final int load = ++loadCount;
        // The old track stops now, not when the new one is ready.
        releasePlayer();
        // Recorded before the read, so a track that then fails to read still counts as recent.
        LocalLibrary.getInstance(app).addRecent(track);
        new Thread() {
            @Override
            public void run() {
                SoundFile read = null;
                try {
                    // Reads the file off the main thread. On failure read stays null and the
                    // posted step below plays nothing.
                    read = SoundFile.create(track.getViewUrl());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final SoundFile soundFile = read;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale or failed loads end here, before any player is built.
                        if (load != loadCount || soundFile == null) {
                            return;
                        }
                        player = new PcmPlayer(soundFile);
                        player.setCompletionListener(new PcmPlayer.PlaybackCompleteListener() {
                            @Override
                            public void onComplete() {
                                // Uses the application context, so moving on does not depend on
                                // any screen still existing.
                                playNext(app);
                            }
                        });
                        player.play();
                        // Removing first keeps a single check loop; otherwise each new track would
                        // add another one-second loop.
                        handler.removeCallbacks(sleepCheck);
                        handler.postDelayed(sleepCheck, 1000);
                        // While no screen is resumed, current is null and the new state is shown
                        // by refreshPlayer at the next onResume.
                        if (current != null) {
                            current.refreshPlayer();
                            current.refreshAdapter();
                        }
                    }
                });
            }
        }.start();
    }

    /** Moves to the next queue track, a random one when shuffle is on. */
    static void playNext(Context context) {
        int size = PlayerState.queue.size();
        if (size == 0) {
            return;
        }
        // Example with 5 tracks and index 4: without shuffle next is (4 + 1) % 5 = 0, so the queue
        // wraps to its start; with shuffle any of 0 to 4 can come, including the same track.
        int next = AppPrefs.isShuffleEnabled(context) ? new Random().nextInt(size)
                : (AppPrefs.getCurrentIndex(context) + 1) % size;
        AppPrefs.setCurrentIndex(context, next);
        // Incremented on every move made through playNext.
        PlayerState.playedCount++;
        playCurrent(context);
    }

    private static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Stops playback when the sleep timer has run out; else looks again in a second. */
    private static final Runnable sleepCheck = new Runnable() {
        @Override
        public void run() {
            // With no player the loop ends here; the next playCurrent starts it again.
            if (player == null) {
                return;
            }
            Context context = playContext;
            // Seconds since the epoch. Example: a start of 1000 with 30 minutes stops once now
            // reaches 1000 + 30 * 60 = 2800. The 60L keeps that product in long.
            long now = Calendar.getInstance().getTimeInMillis() / 1000;
            if (AppPrefs.isSleepTimerEnabled(context) && AppPrefs.getSleepTimerMinutes(context) > 0
                    && now >= AppPrefs.getSleepTimerStart(context) + AppPrefs.getSleepTimerMinutes(context) * 60L) {
                // Turning the timer off keeps it from firing again on the next track.
                AppPrefs.setSleepTimerEnabled(context, false);
                AppPrefs.setPlaybackActive(context, false);
                // Bumping loadCount drops any read still under way, so a track that finishes
                // loading after the timer does not start.
                loadCount++;
                releasePlayer();
                if (current != null) {
                    current.updateControls();
                }
            } else {
                // Looks again in one second for as long as the player lives.
                handler.postDelayed(this, 1000);
            }
        }
    };
}
