/*
 * Shows a pager of two pages, a grid fragment and then a list fragment, under the shared player
 * panel. The grid fragment is kept in a field so that queue and star changes can redraw it as
 * well. selectTrack plays one track, refreshList redraws the grid and the queue, and showMessage
 * shows text through MessageHelper.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.solbevel.uzbekmuzika.surakahaba.adapter.SongPagerAdapter;
import com.solbevel.uzbekmuzika.surakahaba.fragment.mymusic.SongGridFragment;
import com.solbevel.uzbekmuzika.surakahaba.fragment.mymusic.SongListFragment;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.util.MessageHelper;

import java.util.Arrays;

/**
 * The device's music: its tracks, then its albums.
 */
public class MyMusicActivity extends BaseActivity {
    public SongPagerAdapter adapter;
    private SongGridFragment gridFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_music);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.my_music);
        initViews();
    }

    @Override
    protected void initViews() {
        // super binds the player panel first. Its queue listener calls refreshAdapter, which needs
        // gridFragment, and that is set just below.
        super.initViews();
        gridFragment = new SongGridFragment();
        adapter = new SongPagerAdapter(getSupportFragmentManager());
        // The pages follow this list's order, grid first. A restored copy of either page is
        // swapped for these instances by SongPagerAdapter.
        adapter.setFragments(Arrays.<Fragment>asList(gridFragment, new SongListFragment()));
        ((ViewPager) findViewById(R.id.viewPage)).setAdapter(adapter);
    }

    public void refreshList() {
        gridFragment.refreshAdapter();
        updateQueueView();
    }

    public void selectTrack(Track track) {
        playTrack(track);
    }

    public void showMessage(String text) {
        MessageHelper.getInstance(this).show(text);
    }

    @Override
    protected void refreshAdapter() {
        super.refreshAdapter();
        gridFragment.refreshAdapter();
    }
}
