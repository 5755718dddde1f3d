package com.solbevel.uzbekmuzika.surakahaba.model;

/**
 * Snapshot of playback progress: the duration, the current position and the buffered position.
 */
public class PlaybackState {
    /**
     * The track duration
     */
    public long duration;

    /**
     * The current position of playback
     */
    public long position;

    /**
     * The track buffer position
     */
    public long buffered;
}
