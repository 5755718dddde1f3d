/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad-free purchase status: unpaid (0, "") unless something stored another. */
public class AdPrefs {
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ads", Context.MODE_PRIVATE);
    }

    public static int getAdFreeStatus(Context context) {
        return prefs(context).getInt("ad_free_status", 0);
    }

    public static String getAdFreeCode(Context context) {
        return prefs(context).getString("ad_free_code", "");
    }
}
