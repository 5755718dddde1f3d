/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import changeworld.ads.network.AdListener;

public class AdLoader {
    /** A real load answers after its network round trip; this one fails after the same wait. */
    static final long LOAD_MILLIS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(Activity activity) {
    }

    public void load(final AdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed();
            }
        }, LOAD_MILLIS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
