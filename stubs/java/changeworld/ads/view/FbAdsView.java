/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.m;

/** The native ad slot: it asks for an ad, and none comes, so it stays empty. */
public class FbAdsView extends FrameLayout {
    public FbAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadNativeAd(m.a_2 size, String placementId) {
    }
}
