/*
 * Binds Track rows that show a title, an artist and a star whose image follows the track's offline
 * flag. Both taps go to the owner. A row tap goes to OnTrackSelectedListener. A star tap first
 * updates LocalLibrary and the flag, then reports to OnChangeListener. The track list is the
 * caller's own, so when the caller refills it, the rows follow after a notify.
 */
package com.solbevel.uzbekmuzika.surakahaba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.database.LocalLibrary;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnTrackSelectedListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import java.util.List;

/**
 * Track rows. A tap selects the track; the star saves it to or removes it from LocalLibrary.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {
    private final Context context;
    private final List<Track> tracks;
    private final OnChangeListener changeListener;
    private final OnTrackSelectedListener selectedListener;

    public SongListAdapter(Context context, List<Track> tracks, OnChangeListener changeListener,
                           OnTrackSelectedListener selectedListener) {
        this.context = context;
        this.tracks = tracks;
        this.changeListener = changeListener;
        this.selectedListener = selectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Track track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // A filled star marks a track that is saved offline.
        holder.save.setImageResource(track.isOffline() ? R.drawable.icon_star_press : R.drawable.icon_star);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedListener.onTrackSelected(track);
            }
        });
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The library is updated from the old flag before the flag is flipped: a saved
                // track is removed and an unsaved one is added.
                if (track.isOffline()) {
                    LocalLibrary.getInstance(context).removeTrack(track);
                } else {
                    LocalLibrary.getInstance(context).addTrack(track);
                }
                track.setOffline(!track.isOffline());
                // Uses getAdapterPosition rather than the bound position, because rows may have
                // moved since this one was bound.
                notifyItemChanged(holder.getAdapterPosition());
                // Lets the owner redraw other lists that may show the same track.
                changeListener.onChange(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final ImageView save;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.myTextViewAlbumDes);
            save = (ImageView) view.findViewById(R.id.save);
        }
    }
}
