/* Stand-in for the changeworld.ads SDK, which no registry serves: no ad is shown and loads report failure. */
package changeworld.ads.utils;

import android.content.Context;

import changeworld.ads.core.DeviceInfo;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getCountryCode(Context context) {
        return DeviceInfo.getCountry(context);
    }
}
