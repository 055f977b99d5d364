/*
 * Helpers shared by the Robolectric tests: a local HTTP server process started once per JVM and
 * set as the JVM's HTTP proxy, a polling wait that drives the main looper until a condition holds,
 * and a reset of the app's static state. startServer and reset are called from each test class's
 * setUp, and idleUntil replaces fixed sleeps wherever the app finishes work asynchronously.
 */
package com.tallalix.music8d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallalix.music8d.utils.Constants;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in (stubs/server), reached through the JVM's proxy
 * properties as the app would reach its server, and a bounded wait for the main looper.
 */
public final class AppTestSupport {

    /**
     * Shared by all test classes in one JVM; a process that has died is started again on the next
     * startServer call.
     */
    private static Process server;
    private static int port;

    private AppTestSupport() {
    }

    /** Starts `java stubs/server/MusicServer.java PORT` once per JVM and points the app at it. */
    public static synchronized int startServer() throws Exception {
        if (server == null || !server.isAlive()) {
            // Binding port 0 gets a free port from the OS; the socket is closed again so the
            // server can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            server = new ProcessBuilder(java, "stubs/server/MusicServer.java", String.valueOf(port))
                    .inheritIO().start();
            // Destroys the server when the JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Connects every 100 ms for up to 60 s; a server process that exits early fails at
            // once instead of using up the minute.
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (!server.isAlive() || System.currentTimeMillis() > end) {
                        throw new IllegalStateException("the server stand-in did not start", e);
                    }
                    Thread.sleep(100);
                }
            }
        }
        // Set on every call, also when the server was already running, so the app's plain HTTP
        // requests are sent to it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Runs the main looper until cond holds; fails after 20 seconds. */
    public static void idleUntil(BooleanSupplier cond) {
        // The condition is checked after each idle pass, so even an already-true one drains the
        // looper once; the 20 ms sleep gives work on other threads time to post back.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as an assertion so callers need not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    /** Clears the app's static caches, which outlive a test in the same sandbox. */
    public static void reset() {
        // Lists are cleared in place rather than replaced, so code holding them keeps the same
        // objects.
        Constants.songsArrayList.clear();
        Constants.albumsArrayList.clear();
        Constants.mNativeAds.clear();
        Constants.map.clear();
        Constants.suggestedFragmentData = null;
        Constants.adCount = 0;
        Constants.adVideoCount = 0;
        Constants.uploadedDeviceId = false;
    }
}
