/*
 * Typed getters and setters over one private SharedPreferences file named app_prefs, with one key
 * per value. Every setter makes its own edit with apply, which updates the in-memory values at
 * once and writes to disk in the background, so setters called in a row are separate edits.
 * Getters return fixed defaults for keys that were never written.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and playback state.
 */
public class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        // The file is looked up by name on every call; with MODE_PRIVATE only this app can read
        // it.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInstallVersion(Context context) {
        // -1 means no version has been stored yet.
        return prefs(context).getInt("install_version", -1);
    }

    public static void setInstallVersion(Context context, int version) {
        put(context, "install_version", version);
    }

    public static int getInterval(Context context) {
        return prefs(context).getInt("interval", 0);
    }

    public static void setInterval(Context context, int interval) {
        put(context, "interval", interval);
    }

    public static void setServiceStatus(Context context, int status) {
        put(context, "service_status", status);
    }

    public static boolean isTermsAccepted(Context context) {
        return prefs(context).getBoolean("terms_accepted", false);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        put(context, "terms_accepted", accepted);
    }

    /** The queue index of the current track. */
    public static int getCurrentIndex(Context context) {
        // This is -1 until a track has been chosen. MyMusicTest expects 0 after tapping a single
        // track.
        return prefs(context).getInt("current_index", -1);
    }

    public static void setCurrentIndex(Context context, int index) {
        put(context, "current_index", index);
    }

    public static boolean isPlaybackActive(Context context) {
        return prefs(context).getBoolean("playback_active", false);
    }

    public static void setPlaybackActive(Context context, boolean active) {
        put(context, "playback_active", active);
    }

    public static boolean isShuffleEnabled(Context context) {
        return prefs(context).getBoolean("shuffle", false);
    }

    public static void setShuffleEnabled(Context context, boolean enabled) {
        put(context, "shuffle", enabled);
    }

    public static void setQueue(Context context, String queueJson) {
        // The JSON text is stored as given; PlayerState.save passes the Gson form of its queue.
        prefs(context).edit().putString("queue", queueJson).apply();
    }

    public static int getRecentQuantity(Context context) {
        // This is 10 until another number is stored.
        return prefs(context).getInt("recent_quantity", 10);
    }

    public static void setRecentQuantity(Context context, int quantity) {
        put(context, "recent_quantity", quantity);
    }

    /** The sleep timer's start, in seconds since the epoch. */
    public static long getSleepTimerStart(Context context) {
        // This is 0 until SleepTimerDialog's OK stores a time.
        return prefs(context).getLong("sleep_start", 0);
    }

    public static void setSleepTimerStart(Context context, long seconds) {
        prefs(context).edit().putLong("sleep_start", seconds).apply();
    }

    public static int getSleepTimerMinutes(Context context) {
        // This is 0 until stored; SleepTimerDialog shows 0 as 1.
        return prefs(context).getInt("sleep_minutes", 0);
    }

    public static void setSleepTimerMinutes(Context context, int minutes) {
        put(context, "sleep_minutes", minutes);
    }

    public static boolean isSleepTimerEnabled(Context context) {
        return prefs(context).getBoolean("sleep_enabled", false);
    }

    public static void setSleepTimerEnabled(Context context, boolean enabled) {
        put(context, "sleep_enabled", enabled);
    }
}
