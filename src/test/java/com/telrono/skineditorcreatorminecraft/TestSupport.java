package com.telrono.skineditorcreatorminecraft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import skinserver.SkinServer;

/**
 * The stand-in server on a free port over a copy of stubs/server/data, and waiting for the work
 * that the app hands to other threads (Retrofit, Glide, AsyncTask) to come back to the main thread.
 */
final class TestSupport {

    static HttpServer server;
    static Path dataDir;

    /**
     * Starts the server once per test JVM and points ApiConfig at it.
     */
    static void useServer() throws IOException {
        if (server == null) {
            Path source = Path.of("stubs/server/data");
            dataDir = Files.createTempDirectory("skinserver").resolve("data");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, dataDir.resolve(source.relativize(file).toString()));
                }
            }
            server = SkinServer.start(0, dataDir);
        }
        ApiConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        ApiConfig.skinSearchUrl = ApiConfig.baseUrl + "player/";
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
