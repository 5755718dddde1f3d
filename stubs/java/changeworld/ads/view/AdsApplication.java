/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.view;

import android.app.Application;

public class AdsApplication extends Application {
}
