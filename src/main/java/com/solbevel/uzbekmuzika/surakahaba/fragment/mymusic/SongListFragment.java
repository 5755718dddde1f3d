/*
 * Loads MediaItem entries from MusicLibrary.getMediaItems on an AsyncTask and shows them through a
 * SongAdapter in a grid inside MyMusicActivity. setupRecyclerView has to run before loadItems,
 * because the task's result is copied into the list and adapter created there. Unlike
 * SongGridFragment, the adapter gets no change or selection callbacks, and there is no
 * refreshAdapter method.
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
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongAdapter;
import com.solbevel.uzbekmuzika.surakahaba.componentui.SpacingItemDecoration;
import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.service.MusicLibrary;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends Fragment {
    View rootView;
    public SongAdapter adapter;
    private RecyclerView recyclerView;
    private List<MediaItem> items;
    private LinearLayoutManager layoutManager;
    private AsyncTask<Void, Void, List<MediaItem>> loadTask;
    private MyMusicActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);
        // The host must be a MyMusicActivity or this cast throws; setupRecyclerView and the task
        // both read this field.
        activity = (MyMusicActivity) getActivity();
        setupRecyclerView(rootView);
        loadItems();
        return rootView;
    }

    /**
     * Builds the adapter over an empty list that the load task fills later.
     */
    protected void setupRecyclerView(View view) {
        items = new ArrayList<>();
        adapter = new SongAdapter(activity, items);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Narrower columns than the track grid: a screenWidth of 1080 gives 6. Any width under 160
        // gives a span count of 0, which GridLayoutManager rejects.
        layoutManager = new GridLayoutManager(activity, activity.screenWidth / 160);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, DimenUtils.dpToPx(activity, 2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    public void loadItems() {
        // The background step queries the library off the main thread, and the result is applied
        // on the main thread in onPostExecute.
        loadTask = new AsyncTask<Void, Void, List<MediaItem>>() {
            @Override
            protected List<MediaItem> doInBackground(Void... voids) {
                return loadData(voids);
            }

            @Override
            protected void onPostExecute(List<MediaItem> mediaItems) {
                updateItems(mediaItems);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<MediaItem> loadData(Void... voids) {
                return MusicLibrary.getMediaItems(activity);
            }

            protected void updateItems(List<MediaItem> mediaItems) {
                // On a null or empty result only the empty_list message is shown and the previous
                // items stay; otherwise the list is replaced in place and the adapter is redrawn.
                if (mediaItems != null && mediaItems.size() > 0) {
                    items.clear();
                    items.addAll(mediaItems);
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showMessage(activity.getString(R.string.empty_list));
                }
                super.onPostExecute(mediaItems);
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
     * Passing true interrupts an unfinished load, and a cancelled AsyncTask skips onPostExecute,
     * so nothing is written to the view after it is gone.
     */
    @Override
    public void onDestroyView() {
        // The next view loads the list again in onCreateView.
        loadTask.cancel(true);
        super.onDestroyView();
    }
}
