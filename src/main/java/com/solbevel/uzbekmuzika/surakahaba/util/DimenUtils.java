/*
 * Three unrelated helpers: dpToPx scales by screen density, share opens a chooser for a plain-text
 * send intent, and convert pulls the data string out of a JSON object.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class DimenUtils {

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Unwraps the payload from the server's answer, {"data": payload}.
     */
    public static String convert(String json) throws JSONException {
        // Throws JSONException if the text is not a JSON object or has no data key.
        return new JSONObject(json).getString("data");
    }
}
