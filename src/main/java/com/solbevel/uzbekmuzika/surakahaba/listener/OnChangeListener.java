/*
 * Callback carrying a position; SongGridFragment's handler ignores it and refreshes both adapters.
 */
package com.solbevel.uzbekmuzika.surakahaba.listener;

public interface OnChangeListener {
    void onChange(int position);
}
