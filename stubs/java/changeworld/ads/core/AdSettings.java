/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.core;

import android.content.Context;

/** No ad is configured: status 0 and no unit id. */
public class AdSettings {
    public static int getAdStatus(Context context) {
        return 0;
    }

    public static String getAdUnitId(Context context) {
        return "";
    }
}
