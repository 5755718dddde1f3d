/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.util;

import android.app.Activity;
import android.content.Context;

public class AdHelper {
    public static void init(Context context) {
    }

    /** The SDK would show an interstitial here; no ad is shown. */
    public static void onBackPressed(Activity activity) {
    }
}
