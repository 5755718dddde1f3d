/*
 * Builds RemoteServices clients over OkHttp with Retrofit and caches them in static fields, one
 * per timeout setting. Both clients point at AppConfig.baseUrl and have request logging turned
 * off.
 */
package com.solbevel.uzbekmuzika.surakahaba.network;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds the RemoteServices client once for each timeout and returns that same instance on every
 * later call with that timeout.
 */
public class ServiceFactory {
    private static RemoteServices cachedService;
    private static RemoteServices cachedLongService;
    /**
     * Copied once when ServiceFactory is initialised, so every client built later uses this value.
     */
    private static final String baseUrl = AppConfig.baseUrl;

    public static RemoteServices createService(boolean isLongTimeout) {
        // One client is cached for each timeout setting.
        RemoteServices cached = isLongTimeout ? cachedLongService : cachedService;
        if (cached != null) {
            return cached;
        }

        OkHttpClient client = new OkHttpClient();
        // The long setting allows 15 seconds for both connect and read; the short one allows 10
        // seconds.
        if (isLongTimeout) {
            client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        } else {
            client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }

        // OkClient wraps the client configured above, so its timeouts apply to every call made
        // through this service.
        RemoteServices service = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(baseUrl)
                .build()
                .create(RemoteServices.class);

        // Storing the new service by flag lets the next call with the same flag return early at
        // the cache check.
        if (isLongTimeout) {
            cachedLongService = service;
        } else {
            cachedService = service;
        }

        return service;

    }
}
