/*
 * Shows the tracks returned by MusicLibrary.getTracks as a grid inside MyMusicActivity.
 * onCreateView first attaches a SongListAdapter over an empty list to the RecyclerView. It then
 * starts an AsyncTask that loads the tracks off the main thread and copies them into that same
 * list on the main thread. Tapping a track calls activity.selectTrack, and a change event
 * refreshes the activity's list, this adapter and activity.adapter. The load task is cancelled
 * when the view is destroyed.
 */
package com.solbevel.uzbekmuzika.surakahaba.fragment.mymusic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevel.uzbekmuzika.surakahaba.MyMusicActivity;
import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongListAdapter;
import com.solbevel.uzbekmuzika.surakahaba.componentui.SpacingItemDecoration;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnTrackSelectedListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.service.MusicLibrary;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SongGridFragment extends Fragment {
    View rootView;
    /**
     * Public so that other code can reach it; it stays null until onCreateView has run, which is
     * why refreshAdapter checks it.
     */
    public SongListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The list the adapter is constructed with; a finished load fills it in place.
     */
    private List<Track> items;
    private LinearLayoutManager layoutManager;
    private AsyncTask<Void, Void, List<Track>> loadTask;
    private MyMusicActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);
        // The host must be a MyMusicActivity or this cast throws ClassCastException; both
        // setupRecyclerView and the load task read this field, so it is set first.
        activity = (MyMusicActivity) getActivity();
        // Must run before loadItems, because updateItems writes into items and notifies the
        // adapter, and both are created here.
        setupRecyclerView(rootView);
        loadItems();
        return rootView;
    }

    protected void setupRecyclerView(View view) {
        items = new ArrayList<>();
        // Both callbacks reach back into the activity, so this adapter only works while the
        // fragment is attached to a MyMusicActivity.
        adapter = new SongListAdapter(activity, items, new OnChangeListener() {
            @Override
            public void onChange(int position) {
                activity.refreshList();
                adapter.notifyDataSetChanged();
                activity.adapter.notifyDataSetChanged();
            }
        }, new OnTrackSelectedListener() {
            @Override
            public void onTrackSelected(Track track) {
                activity.selectTrack(track);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again on each notify.
        recyclerView.setHasFixedSize(true);

        // Columns come from integer division, for example a screenWidth of 1080 gives 3 and 719
        // gives 2. A width under 320 gives 0, and GridLayoutManager rejects a span count below 1.
        layoutManager = new GridLayoutManager(activity, activity.screenWidth / 320);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtils.dpToPx(activity, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    public void loadItems() {
        // doInBackground runs on a worker thread, and onPostExecute runs on the main thread, where
        // touching the adapter is allowed.
        loadTask = new AsyncTask<Void, Void, List<Track>>() {
            @Override
            protected List<Track> doInBackground(Void... voids) {
                return loadData(voids);
            }

            @Override
            protected void onPostExecute(List<Track> tracks) {
                updateItems(tracks);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<Track> loadData(Void... voids) {
                // Runs on the worker thread, so the library query does not block the UI.
                return MusicLibrary.getTracks(activity);
            }

            protected void updateItems(List<Track> tracks) {
                // A null or empty result shows the empty_list message and leaves the current items
                // untouched; otherwise the contents are replaced and the whole adapter is redrawn.
                if (tracks != null && tracks.size() > 0) {
                    items.clear();
                    items.addAll(tracks);
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showMessage(activity.getString(R.string.empty_list));
                }
                super.onPostExecute(tracks);
            }
        };
        loadTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passing true interrupts a load that is still running, and a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so updateItems does not reach a destroyed view.
     */
    @Override
    public void onDestroyView() {
        // The next view loads the list again in onCreateView.
        loadTask.cancel(true);
        super.onDestroyView();
    }

    /**
     * Does nothing when called before onCreateView has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
