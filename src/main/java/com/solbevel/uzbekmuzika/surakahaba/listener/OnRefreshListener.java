/*
 * Callback with a single onRefresh method that takes no arguments.
 */
package com.solbevel.uzbekmuzika.surakahaba.listener;

public interface OnRefreshListener {
    void onRefresh();
}
