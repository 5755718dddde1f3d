/*
 * Two helpers: encrypt returns its bytes as one-line Base64 text, and getKey returns the bytes of
 * the package name in the platform default charset.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.content.Context;
import android.util.Base64;

public class CryptoUtils {

    public static String encrypt(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] getKey(Context context) {
        return context.getPackageName().getBytes();
    }
}
