/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.network;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();

    void onAdSkipped();
}
