/*
 * Process-wide player state kept in static fields that any class reads and changes. Only the queue
 * is persisted, by save writing its Gson JSON through AppPrefs.setQueue; the index and position
 * fields live in memory only. startPlayback hands off to BaseActivity.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.content.Context;

import com.google.gson.Gson;
import com.solbevel.uzbekmuzika.surakahaba.BaseActivity;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue and the position fields of the player.
 */
public class PlayerState {
    public static List<Track> queue = new ArrayList<>();
    public static int currentIndex;
    public static int currentPosition;
    public static int playedCount;
    public static int trackIndex;
    public static int pageIndex;
    public static int offset;

    public static void save(Context context) {
        AppPrefs.setQueue(context, new Gson().toJson(queue));
    }

    /** Plays the queue's track at the stored current index. */
    public static void startPlayback(Context context) {
        BaseActivity.playCurrent(context);
    }
}
