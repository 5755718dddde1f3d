/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdNetwork {
    private static AdNetwork instance;

    public static AdNetwork getInstance(Context context) {
        if (instance == null) {
            instance = new AdNetwork();
        }
        return instance;
    }

    /** There is no ad network here, so init reports an error on the main thread. */
    public void init(final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("no ad network");
            }
        });
    }
}
