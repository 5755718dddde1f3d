/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.network;

public interface InitListener {
    void onError(String message);

    void onComplete();
}
