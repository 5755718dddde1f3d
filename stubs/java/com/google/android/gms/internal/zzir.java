/* Stand-in for the Play services internal helper, which no registry serves: runs a task on the main thread. */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzir {
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
