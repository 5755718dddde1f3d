/*
 * Renders rows for a list whose items are either Playlist or MediaItem objects; anything that is
 * not a Playlist is treated as a MediaItem. A Playlist row loads its thumbnail with Picasso. On a
 * tap it asks the service from ServiceFactory for the playlist's tracks, parses the reply and
 * hands the tracks to the hosting BaseActivity, which replaces the queue with them. A MediaItem
 * row starts ListSongActivity with its name, numeric id, track count and this adapter's listType.
 * The list is held, not copied, so its owner changes it and then notifies the adapter.
 */
package com.solbevel.uzbekmuzika.surakahaba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import changeworld.ads.core.DeviceInfo;

import com.google.gson.Gson;
import com.solbevel.uzbekmuzika.surakahaba.BaseActivity;
import com.solbevel.uzbekmuzika.surakahaba.ListSongActivity;
import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.model.MediaItem;
import com.solbevel.uzbekmuzika.surakahaba.model.Playlist;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.network.ResponseParser;
import com.solbevel.uzbekmuzika.surakahaba.network.ServiceFactory;
import com.solbevel.uzbekmuzika.surakahaba.util.MessageHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONException;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Rows of online playlists (Playlist) or of albums and saved playlists (MediaItem). A tap on a
 * Playlist plays its tracks from the server; a tap on a MediaItem opens its tracks in
 * ListSongActivity with the list type given.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
    /** One page of a playlist's tracks, large enough for the whole playlist. */
    private static final int PLAYLIST_LIMIT = 500;
    private final Context context;
    /**
     * The element type is mixed, hence List<?> and the instanceof check when binding.
     */
    private final List<?> items;
    /**
     * Sent as the TYPE extra; it stays 0 unless setListType is called.
     */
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
        // Reset first because holders are reused; a row with no thumb would otherwise keep the
        // previous row's image.
        holder.thumb.setImageResource(R.drawable.ic_default_albulm);
        if (item instanceof Playlist) {
            final Playlist playlist = (Playlist) item;
            holder.title.setText(playlist.name);
            holder.count.setText(String.valueOf(playlist.playbackCount));
            // Only a non-empty URL is loaded; the loading placeholder shows until Picasso fills in
            // the image.
            if (playlist.thumb != null && !playlist.thumb.isEmpty()) {
                Picasso.with(context).load(playlist.thumb).placeholder(R.drawable.ic_holoder_loading).into(holder.thumb);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the playlist's data URL and id together with PLAYLIST_LIMIT and the
                    // client and device details the service call takes.
                    ServiceFactory.createService(true).getSongs(playlist.dataUrl, AppConfig.CLIENT_ID,
                            AppConfig.CLIENT_TYPE, playlist.playListId, PLAYLIST_LIMIT, 1, context.getPackageName(),
                            DeviceInfo.getDeviceId(context), DeviceInfo.getCountry(context), new Callback<Object>() {
                                @Override
                                public void success(Object result, Response response) {
                                    List<Track> tracks;
                                    try {
                                        // The reply arrives as a generic object, so Gson writes it
                                        // back to JSON text for ResponseParser.
                                        tracks = ResponseParser.parseTracks(new Gson().toJson(result));
                                    } catch (JSONException e) {
                                        tracks = null;
                                    }
                                    // A parse error or an empty result ends the same way as a
                                    // network error: only the empty_list message is shown. The
                                    // context must be a BaseActivity for the playTracks cast that
                                    // follows.
                                    if (tracks == null || tracks.isEmpty()) {
                                        failure(null);
                                        return;
                                    }
                                    ((BaseActivity) context).playTracks(tracks);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    MessageHelper.getInstance(context).show(context.getString(R.string.empty_list));
                                }
                            });
                }
            });
        } else {
            final MediaItem mediaItem = (MediaItem) item;
            holder.title.setText(mediaItem.getName());
            // Example: a count of 12 shows "12 Tracks".
            holder.count.setText(mediaItem.getCount() + " Tracks");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ListSongActivity.class);
                    intent.putExtra("ALBUM", mediaItem.getName());
                    // Here the item's url holds a numeric id, which is parsed and sent as a long.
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

    /**
     * Caches the three views of a row so that binding does no lookups.
     */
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
