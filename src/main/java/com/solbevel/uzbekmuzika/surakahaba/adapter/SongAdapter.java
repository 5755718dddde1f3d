package com.solbevel.uzbekmuzika.surakahaba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.ListSongActivity;
import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.model.Playlist;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of online playlists (Playlist) or of albums and saved playlists (MediaItem). A tap on a
 * MediaItem opens its tracks in ListSongActivity with the list type given.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
    private final Context context;
    private final List<?> items;
    private int listType = 0;

    public SongAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = items.get(position);
        holder.thumb.setImageResource(R.drawable.ic_default_albulm);
        if (item instanceof Playlist) {
            final Playlist playlist = (Playlist) item;
            holder.title.setText(playlist.name);
            holder.count.setText(String.valueOf(playlist.playbackCount));
            if (playlist.thumb != null && !playlist.thumb.isEmpty()) {
                Picasso.with(context).load(playlist.thumb).placeholder(R.drawable.ic_holoder_loading).into(holder.thumb);
            }
            holder.itemView.setOnClickListener(null);
        } else {
            final MediaItem mediaItem = (MediaItem) item;
            holder.title.setText(mediaItem.getName());
            holder.count.setText(mediaItem.getCount() + " Tracks");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ListSongActivity.class);
                    intent.putExtra("ALBUM", mediaItem.getName());
                    intent.putExtra("ALBUM_ID", Long.parseLong(mediaItem.getUrl()));
                    intent.putExtra("TYPE", listType);
                    intent.putExtra("TRACK", mediaItem.getCount());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView count;

        ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.playCount);
        }
    }
}
