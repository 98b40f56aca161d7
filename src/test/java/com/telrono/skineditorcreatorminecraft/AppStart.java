/*
 * Starts the local skin server on port 8080 with the data under stubs/server/data. It then
 * launches CategoryActivity through the package's launch intent and idles until either the skin
 * pager or the no-skin panel is visible. Finally it draws the window's decor view into a bitmap
 * and saves it as a PNG. The finally block stops the server whether or not these steps fail.
 */
package com.telrono.skineditorcreatorminecraft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import skinserver.SkinServer;

/**
 * Starts the app as a user would (README: mvn test -Dtest=AppStart): the stand-in server on
 * ApiConfig's address, then the manifest's launcher activity in Robolectric, and writes what its
 * screen shows to target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = SkinServer.start(8080, Path.of("stubs/server/data"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
            View pages = activity.findViewById(R.id.viewPager);
            // Either view being visible means the first list request has been answered, so the
            // capture comes after loading in both outcomes.
            TestSupport.idleUntil(() -> pages.getVisibility() == View.VISIBLE
                    || activity.findViewById(R.id.relativeNoSkin).getVisibility() == View.VISIBLE);
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out, which setup() does. A zero width or height
            // would make createBitmap throw.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Skin browser's screen: target/screen.png");
        } finally {
            server.stop(0);
        }
    }
}
