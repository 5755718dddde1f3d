/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.config;

public class AdsConfig {
    public static boolean autoHideBanner;
}
