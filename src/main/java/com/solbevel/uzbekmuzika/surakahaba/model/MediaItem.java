/*
 * Mutable holder for a name, url, count and duration, reached only through getters and setters.
 * SongListFragment receives lists of these from MusicLibrary.getMediaItems and passes them to
 * SongAdapter.
 */
package com.solbevel.uzbekmuzika.surakahaba.model;

public class MediaItem {
    String name;
    String url;
    int count;
    long duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
