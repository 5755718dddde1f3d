/*
 * Shows short toasts. getInstance builds a new helper on every call, holding whatever context it
 * is given, so nothing is shared between callers.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {
    private final Context context;

    private MessageHelper(Context context) {
        this.context = context;
    }

    public static MessageHelper getInstance(Context context) {
        return new MessageHelper(context);
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
