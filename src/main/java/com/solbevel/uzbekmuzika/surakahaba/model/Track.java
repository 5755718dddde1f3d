/*
 * Mutable bean for one song, built by ResponseParser's three track parsers and shown by
 * SongListAdapter in SongGridFragment. Every field is private with a getter and setter, except
 * playable, which is public as well. toString returns only the title, so string concatenation or
 * logging of a Track shows the title, or null when no title is set.
 */
package com.solbevel.uzbekmuzika.surakahaba.model;

public class Track {
    private String title;
    /**
     * Built by substituting an id into a template, either {VIEWID} or {TRACK_ID}. parseCollection
     * leaves it as an empty string when it has no template or no id.
     */
    private String viewUrl;
    /**
     * parseTracks may store an empty string here, while parseTopTracks and parseCollection store
     * AppConfig.DEFAULT_ICON instead.
     */
    private String thumb;
    private String artist;
    private int sourceType;
    private long duration;
    private boolean offline = false;
    /**
     * The parsers never set this flag; parseCollection maps the JSON downloadable flag into
     * downloadState instead.
     */
    private boolean downloadable;
    private long updatedAt;
    /**
     * Holds the response's is_download integer as given, or 1 or 0 from parseCollection's boolean.
     */
    private int downloadState;
    private int playbackCount;
    private String itemId;
    /**
     * Filled from favoritings_count or, in parseCollection, from likes_count; it is 0 when the key
     * is missing.
     */
    private int likesCount;
    private int rank;
    private String album;
    private long size;
    /**
     * All three parsers set this to true.
     */
    public boolean playable;

    @Override
    public String toString() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(int playbackCount) {
        this.playbackCount = playbackCount;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
