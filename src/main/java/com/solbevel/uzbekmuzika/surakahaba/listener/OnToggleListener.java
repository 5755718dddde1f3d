/*
 * Callback whose onToggle method receives one boolean status.
 */
package com.solbevel.uzbekmuzika.surakahaba.listener;

public interface OnToggleListener {
    void onToggle(boolean status);
}
