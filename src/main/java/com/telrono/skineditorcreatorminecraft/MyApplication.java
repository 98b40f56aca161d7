package com.telrono.skineditorcreatorminecraft;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * Keeps the skin being worked on across the screens.
 */
public class MyApplication extends Application {
    private Bitmap skinBitmap;

    public Bitmap getSkinBitmap() {
        return skinBitmap;
    }

    public void setSkinBitmap(Bitmap skinBitmap) {
        this.skinBitmap = skinBitmap;
    }
}
