/*
 * Sets up the process when it starts. It installs MultiDex, runs the ads base class setup, then
 * fills the static AppConfig fields with values passed through CryptoUtils.encrypt, beginning with
 * the key from CryptoUtils.getKey. It also sets default HTTP headers with a fixed browser-style
 * User-Agent and turns off automatic banner hiding.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.support.multidex.MultiDex;

import changeworld.ads.config.AdsConfig;
import changeworld.ads.view.AdsApplication;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.util.CryptoUtils;

import java.util.HashMap;

public class MyApplication extends AdsApplication {

    @Override
    public void onCreate() {
        // MultiDex is installed before super.onCreate so that classes in secondary dex files can
        // be loaded while the base class sets up.
        MultiDex.install(getApplicationContext());
        super.onCreate();
        AppConfig.encryptionKey = CryptoUtils.encrypt(CryptoUtils.getKey(this));
        AppConfig.serverUrl = CryptoUtils.encrypt("".getBytes());
        AppConfig.serverToken = CryptoUtils.encrypt("".getBytes());
        AppConfig.analyticsKey = CryptoUtils.encrypt("".getBytes());
        AppConfig.analyticsSecret = CryptoUtils.encrypt("".getBytes());
        AppConfig.mediaUrl = CryptoUtils.encrypt("".getBytes());
        AppConfig.mediaToken = CryptoUtils.encrypt("".getBytes());
        AppConfig.updateUrl = CryptoUtils.encrypt("".getBytes());
        AppConfig.updateToken = CryptoUtils.encrypt("".getBytes());
        // A new header map replaces any earlier one each time the application is created.
        AppConfig.httpHeaders = new HashMap<>();
        AppConfig.httpHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1");
        AdsConfig.autoHideBanner = false;
    }

}
