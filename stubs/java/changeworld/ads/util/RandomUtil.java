/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    /** A random int from min (inclusive) to max (exclusive). */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
