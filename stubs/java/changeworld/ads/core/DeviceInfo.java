/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.core;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
