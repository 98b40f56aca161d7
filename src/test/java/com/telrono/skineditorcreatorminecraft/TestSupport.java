package com.telrono.skineditorcreatorminecraft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import skinserver.SkinServer;

/**
 * The stand-in server on a free port over a copy of stubs/server/data, waiting for the work that
 * the app hands to other threads (Retrofit, Glide, AsyncTask) to come back to the main thread, and
 * what the tests of every screen read: assets, PNG files, the network, the snackbar.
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

    static Bitmap asset(String name) {
        return SkinEditorActivity.loadAssetBitmap(RuntimeEnvironment.getApplication(), name);
    }

    static Bitmap readPng(File file) throws IOException {
        byte[] png = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * Connects or disconnects the device's networks, named as a phone names them (Robolectric's
     * have no type name, which the app's network check reads).
     */
    static void network(boolean connected) {
        for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(connected);
        }
    }

    /**
     * The text of the newest snackbar in the activity's window, once the one before has made way;
     * null when none shows.
     */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        String text = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = snackbarText(((ViewGroup) view).getChildAt(i));
            text = inner != null ? inner : text;
        }
        return text;
    }
}
