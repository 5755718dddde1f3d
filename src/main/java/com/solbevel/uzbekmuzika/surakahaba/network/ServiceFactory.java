package com.solbevel.uzbekmuzika.surakahaba.network;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds the RemoteServices client once and returns that same instance on every later call.
 */
public class ServiceFactory {
    private static RemoteServices cachedService;
    private static final String baseUrl = AppConfig.baseUrl;

    public static RemoteServices createService(boolean isLongTimeout) {
        // Once a client is cached, isLongTimeout has no effect, and the timeouts of the first call
        // apply to everyone.
        if (cachedService != null) {
            return cachedService;
        }

        OkHttpClient client = new OkHttpClient();
        if (isLongTimeout) {
            // Connect and read timeouts are 15 s for the long setting and 10 s otherwise.
            client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        } else {
            client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }

        RemoteServices service = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(baseUrl)
                .build()
                .create(RemoteServices.class);

        cachedService = service;

        return service;

    }
}
