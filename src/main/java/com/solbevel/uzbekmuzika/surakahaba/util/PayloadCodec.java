/*
 * Turns Base64 text into a UTF-8 string. Android's Base64.decode throws IllegalArgumentException
 * on text that is not Base64.
 */
package com.solbevel.uzbekmuzika.surakahaba.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The server sends its JSON text as Base64.
 */
public class PayloadCodec {

    public static String decode(String payload) {
        return new String(Base64.decode(payload, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
