/*
 * One page of the featured pager: it shows a track's title and thumbnail, and a tap on the card or
 * the image makes the pager's track list the play queue. newInstance puts the title, thumbnail URL
 * and view URL in the arguments, and sets the shared track list, the page index and the change
 * listener as fields. playSong updates the saved current index and PlayerState and saves them. It
 * then notifies the listener, which OnlineFragment uses to refresh the host's player and controls.
 */
package com.solbevel.uzbekmuzika.surakahaba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.PlayerState;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.List;

public class SongItemFragment extends Fragment {
    public TextView titleView;
    public RoundedImageView thumbView;
    public CardView cardView;
    public VuMeterView vuMeter;
    /**
     * This page's index within playlist; it becomes the saved current index when this page starts
     * playback.
     */
    public int position;
    /**
     * The whole featured list, the same object for every page built from one response; playSong
     * copies it into the queue.
     */
    public List playlist;
    OnChangeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_song_main, container,
                false);
        final String title = getArguments().getString("title");
        final String thumb = getArguments().getString("thumb");
        final String path = getArguments().getString("path");
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(title);
        thumbView = (RoundedImageView) rootView
                .findViewById(R.id.myImageViewIcon);
        cardView = (CardView) rootView.findViewById(R.id.cardView);
        vuMeter = (VuMeterView) rootView.findViewById(R.id.vumeter);
        // The level meter starts hidden.
        vuMeter.setVisibility(View.INVISIBLE);

        if (thumbView != null) {
            // An empty thumbnail URL sets the placeholder drawable directly; otherwise Picasso
            // loads the URL and shows the same drawable while loading and on error.
            if (!thumb.isEmpty()) {
                Picasso.with(getActivity()).load(thumb)
                        .error(R.drawable.ic_holoder_loading)
                        .placeholder(R.drawable.ic_holoder_loading)
                        .into(thumbView);
            } else {
                thumbView.setImageResource(R.drawable.ic_holoder_loading);
            }
        }
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card and the thumbnail both play the same view URL.
                playSong(path);
            }
        });
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong(path);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the three strings go into the arguments bundle; the list, the index and the listener
     * are set directly on the new instance.
     */
    public static SongItemFragment newInstance(Track track, List playlist, int position, OnChangeListener listener) {
        SongItemFragment f = new SongItemFragment();
        Bundle args = new Bundle();
        args.putString("title", track.getTitle());
        args.putString("thumb", track.getThumb());
        args.putString("path", track.getViewUrl());
        f.playlist = playlist;
        f.position = position;
        f.listener = listener;
        f.setArguments(args);
        return f;
    }

    // Replaces the play queue with this pager's tracks unless the same track is already playing
    private void playSong(String path) {
        // Taken when the saved index does not point inside the queue: with 5 queued tracks, a
        // saved index of 5 or -1 fails the check, so the queue is rebuilt from this pager's
        // tracks.
        if (PlayerState.queue == null
                || PlayerState.queue.size() <= AppPrefs.getCurrentIndex(getActivity()) || AppPrefs.getCurrentIndex(getActivity()) < 0) {
            // The tapped index goes to setCurrentIndex, while trackIndex, pageIndex and offset
            // are all reset to 0.
            AppPrefs.setCurrentIndex(getActivity(), position);
            AppPrefs.setPlaybackActive(getActivity(), true);
            // The tracks are copied before the queue is cleared, so they survive even if playlist
            // and the queue are the same list.
            List tracks = new ArrayList();
            tracks.addAll(playlist);
            PlayerState.queue.clear();
            PlayerState.queue.addAll(tracks);
            PlayerState.trackIndex = 0;
            PlayerState.pageIndex = 0;
            PlayerState.offset = 0;
            PlayerState.save(getActivity());
            // The listener runs only after PlayerState.save, so it sees the new queue and index
            // already stored.
            listener.onChange(position);
        } else {
            // Tapping the track that is already saved as current does nothing while playback is
            // active, e.g. saved index 2 whose view URL equals path. When playback is not active,
            // the queue is rebuilt and playback is marked active.
            if (path.equals(PlayerState.queue
                    .get(AppPrefs.getCurrentIndex(getActivity())).getViewUrl())) {
                if (!AppPrefs.isPlaybackActive(getActivity())) {
                    AppPrefs.setCurrentIndex(getActivity(), position);
                    AppPrefs.setPlaybackActive(getActivity(), true);
                    PlayerState.trackIndex = 0;
                    PlayerState.pageIndex = 0;
                    PlayerState.offset = 0;
                    List tracks = new ArrayList();
                    tracks.addAll(playlist);
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(tracks);
                    PlayerState.save(getActivity());
                    listener.onChange(position);
                }
            } else {
                // Any other track replaces the queue with this pager's list and makes the tapped
                // position current.
                AppPrefs.setCurrentIndex(getActivity(), position);
                AppPrefs.setPlaybackActive(getActivity(), true);
                List tracks = new ArrayList();
                tracks.addAll(playlist);
                PlayerState.queue.clear();
                PlayerState.queue.addAll(tracks);
                PlayerState.trackIndex = 0;
                PlayerState.pageIndex = 0;
                PlayerState.offset = 0;
                PlayerState.save(getActivity());
                listener.onChange(position);
            }
        }
    }
}
