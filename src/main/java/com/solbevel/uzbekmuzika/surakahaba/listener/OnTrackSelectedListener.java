/*
 * Callback that hands over a chosen Track; SongGridFragment forwards it to activity.selectTrack.
 */
package com.solbevel.uzbekmuzika.surakahaba.listener;

import com.solbevel.uzbekmuzika.surakahaba.model.Track;

public interface OnTrackSelectedListener {
    void onTrackSelected(Track track);
}
