/* Stand-in for the outside lifecycle hook library, which no registry serves: each hook does nothing. */
package com.app.lifecycle;

import android.app.Activity;

public class LifecycleHooks {
    public static void onCreate(Activity activity) {
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
