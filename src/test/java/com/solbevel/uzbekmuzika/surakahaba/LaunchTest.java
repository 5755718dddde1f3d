/*
 * Robolectric tests of where the app lands on launch. First run shows the terms screen, and later
 * launches go to the main screen. My Music opens when the catalogue service is off, the server is
 * unreachable, or the server answers with a payload that is not Base64. AppLauncher and the stub
 * CatalogueServer drive the runs, and the stub.status property changes the server's answer.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.app.Activity;

import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import stub.AppLauncher;
import stub.CatalogueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void restoreServer() {
        // Undoes any test's changes so the next test finds the normal stub server running.
        System.clearProperty("stub.status");
        CatalogueServer.start();
    }

    @Test
    public void firstRunPassesTheTermsThenLaunchGoesStraightToTheMainScreen() {
        Activity terms = AppLauncher.launch(false);
        assertEquals(TermAndServiceActivity.class, terms.getClass());
        terms.findViewById(R.id.mytextViewNext).performClick();
        assertTrue(AppPrefs.isTermsAccepted(terms));
        // Following the started activity lands on the main screen, and the terms screen is
        // finishing.
        Activity main = AppLauncher.follow(terms);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(terms.isFinishing());
        AppLauncher.waitUntil(() -> AppLauncher.text(main.getWindow().getDecorView()).contains("Oydin Kecha"));
        // The stored acceptance makes the second launch skip the terms screen.
        assertEquals(MainActivity.class, AppLauncher.launch(false).getClass());
    }

    @Test
    public void serviceOffServerDownAndBadPayloadOpenMyMusic() throws Exception {
        System.setProperty("stub.status", "0");
        assertEquals(MyMusicActivity.class, AppLauncher.launch(true).getClass());
        System.clearProperty("stub.status");
        CatalogueServer.stop();
        assertEquals(MyMusicActivity.class, splash().getClass());
        // A second server on the stub's port, free once the stub is stopped, answers 200 with a
        // data field that is not Base64.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port")), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "{\"data\":\"%%%\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        try {
            assertEquals(MyMusicActivity.class, splash().getClass());
        } finally {
            // This runs in finally so the port is free when restoreServer starts the stub again.
            bad.stop(0);
        }
    }

    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by one second lets the splash screen's delayed work run before
        // its next activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppLauncher.follow(splash);
    }
}
