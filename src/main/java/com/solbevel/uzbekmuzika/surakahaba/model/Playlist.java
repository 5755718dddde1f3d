/*
 * Public-field record that ResponseParser.parsePlaylists fills with one instance per list_items
 * entry; downloadState starts at 0.
 */
package com.solbevel.uzbekmuzika.surakahaba.model;

public class Playlist {
    public String name;
    public String thumb;
    public String artist;
    public String playListId;
    public String dataUrl;
    public int downloadState = 0;
    public int playbackCount;
    public long updatedAt;

    public Playlist() {
    }
}
