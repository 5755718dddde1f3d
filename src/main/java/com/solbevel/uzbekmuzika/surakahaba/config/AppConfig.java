/*
 * Global settings kept in public static fields that any class reads and overwrites; nothing in
 * this class fills them. baseUrl is read once, when the class loads, from the baseUrl system
 * property and is blank if that is unset. The other strings start blank or null until something
 * assigns them.
 */
package com.solbevel.uzbekmuzika.surakahaba.config;

import java.util.HashMap;

/**
 * Static settings. The server values come from its answers; the hidden ones stay blank.
 */
public class AppConfig {
    /** The catalogue server, a setting: runs and tests point it at the stub server. */
    public static String baseUrl = System.getProperty("baseUrl", "");
    public static final int PAGE_SIZE = 10;

    public static String CLIENT_ID = "";
    public static String CLIENT_TYPE = "";

    public static String encryptionKey;
    public static String serverUrl;
    public static String serverToken;
    public static String analyticsKey;
    public static String analyticsSecret;
    public static String mediaUrl;
    public static String mediaToken;
    public static String updateUrl;
    public static String updateToken;
    public static HashMap<String, String> httpHeaders;

    public static String DEFAULT_ICON = "";
    /**
     * The service-off test sets this to a non-empty value and expects it to be empty after the
     * server has answered.
     */
    public static String SEARCH_URL = "";
    public static String SEARCH_NEXT_URL = "";
    public static String SEARCH_PLAY_URL = "";
}
