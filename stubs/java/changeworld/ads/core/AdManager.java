/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.core;

import android.app.Activity;

public class AdManager {
    /** Never reached here, since AdSettings reports no ad. */
    public static void showSplashAd(Activity activity) {
    }
}
